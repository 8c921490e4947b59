/*
 * Screen contract for showing an avatar from a URL, with the placeholder and error images passed
 * as int ids.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 编辑资料界面
 */
public interface EditInformationView extends BaseView {

    void showAvatar(String avatarUrl, int placeHolder, int errorDrawable);

    void showAvatarWithListener(String avatarUrl, int placeHolder, int errorDrawable);
}
