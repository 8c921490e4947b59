/*
 * Checks that UserBase.toString leaves out the password and both tokens, and that clone returns a
 * separate object with the same user id.
 */
package com.dormetia.odm.kissfit.logic.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class UserBaseTest {

    @Test
    public void printedUserKeepsItsSecrets() {
        UserBase user = new UserBase();
        user.setPassword("secret1");
        user.setAccessToken("access-1");
        user.setRefreshToken("refresh-1");
        String text = user.toString();
        // The printed text is also the assertion message, so a failure shows exactly what was
        // printed.
        assertFalse(text, text.contains("secret1") || text.contains("access-1") || text.contains("refresh-1"));
    }

    @Test
    public void cloneCopiesTheUser() throws Exception {
        UserBase user = new UserBase();
        user.setUserId(7);
        UserBase copy = (UserBase) user.clone();
        assertNotSame(user, copy);
        assertEquals(7, copy.getUserId());
    }
}
