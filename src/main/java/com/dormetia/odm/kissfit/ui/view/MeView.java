/*
 * Screen contract for this screen: the avatar comes from a resource id or a URL, plus the sex
 * icon, the unit text and the name.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 我的界面
 */
public interface MeView extends BaseView {

    void showAvatar(int resId);

    void showAvatar(String avatarUrl, int placeHolder, int errorDrawable);

    void showAvatarWithListener(String avatarUrl, int placeHolder, int errorDrawable);

    void showSexIcon(int resId);

    void showUnitText(String unit);

    void showUserName(String userName);
}
