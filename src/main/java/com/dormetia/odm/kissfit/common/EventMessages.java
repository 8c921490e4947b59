/*
 * Groups small message classes, each a plain value holder. Some carry nothing and are told apart
 * by type alone; others hold a flag, a count, a type code or one or two users, all set in the
 * constructor and exposed through getters with no setters.
 */
package com.dormetia.odm.kissfit.common;

import com.dormetia.odm.kissfit.logic.bean.UserBase;

/**
 * 事件集合
 */
public class EventMessages {

    /**
     * 首次称重事件
     */
    public static class FirstWeightEvent {
        /**
         * Package-private rather than private, so code in this package can still change it after
         * construction.
         */
        boolean firstWeight;
        public FirstWeightEvent(boolean isFirst){
            firstWeight = isFirst;
        }

        public boolean isFirstWeight() {
            return firstWeight;
        }
    }

    public static class RefreshEvent {

    }

    public static class ChangeCountEvent {
        int changeCount;
        public ChangeCountEvent(int changeCount){
            this.changeCount = changeCount;
        }

        public int getChangeCount() {
            return changeCount;
        }
    }

    public static class SyncEvent {

    }

    public static class LoginEvent {

    }

    /**
     * type is a bare int code; nothing here checks its range.
     */
    public static class TypeEvent {
        private int type;

        public TypeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class LogoutEvent {

    }

    public static class UserEvent {

        private UserBase user;

        public UserEvent(UserBase user) {
            this.user = user;
        }

        public UserBase getUser() {
            return user;
        }
    }

    public static class ExitEvent {

    }

    public static class UserPairEvent {

        /**
         * fromUser and toUser are stored as given; the constructor does not check them for null.
         */
        private UserBase fromUser;
        private UserBase toUser;

        public UserPairEvent(UserBase fromUser, UserBase toUser) {
            this.fromUser = fromUser;
            this.toUser = toUser;
        }

        public UserBase getFromUser() {
            return fromUser;
        }

        public UserBase getToUser() {
            return toUser;
        }
    }
}
