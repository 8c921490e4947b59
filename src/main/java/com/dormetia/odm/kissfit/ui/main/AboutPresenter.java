/*
 * Presenter for the about screen that asks the about model for contact information as soon as it
 * is built, then hands the result to the about view through a single callback object.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.ContactInfoBean;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.contract.impl.AboutPresenterImpl;
import com.dormetia.odm.kissfit.ui.main.model.callback.AboutCallback;
import com.dormetia.odm.kissfit.ui.view.AboutKissFitView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

public class AboutPresenter extends BasePresenter{

    /**
     * Fully qualified because the contract interface has the same simple name as this class.
     */
    private com.dormetia.odm.kissfit.ui.contract.AboutPresenter aboutModel = null;
    private AboutKissFitView aboutView = null;

    public AboutPresenter(BaseView view, AboutKissFitView aboutView) {
        super(view);
        this.aboutView = aboutView;
        aboutModel = new AboutPresenterImpl();
        // Runs inside the constructor, so aboutCallback must already be set; Java runs field
        // initializers before the constructor body, which makes this order work.
        requestAboutInfo();
    }

    private void requestAboutInfo() {
        aboutModel.getAboutKissFitInfo(aboutCallback);
    }

    private AboutCallback aboutCallback = new AboutCallback() {
        @Override
        public void onAboutKissFitError(int errorCode) {
            // Only -1 produces a message; every other error code is dropped without feedback.
            switch (errorCode) {
                case -1:
                    ToastUtil.showToast(getContext().getString(R.string.http_fail));
                    break;

                default:
                    break;

            }
        }

        @Override
        public void aboutKissFitInfo(ContactInfoBean contactInfoBean) {
            // aboutView comes straight from the caller and may be null. In that case the result is
            // discarded.
            if (aboutView != null) {
                aboutView.showAboutKissFitInfo(contactInfoBean);
            }
        }
    };
}
