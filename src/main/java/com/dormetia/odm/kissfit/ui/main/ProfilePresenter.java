/*
 * Presenter that extends the base presenter with a second view reference, of body composition
 * type, which the caller passes in next to the base view and which is kept for the presenter's
 * lifetime.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.view.BodyCompositionView;

public class ProfilePresenter extends BasePresenter {

    private BodyCompositionView bodyCompositionView = null;

    /**
     * The constructor only stores the view. No request starts here.
     */
    public ProfilePresenter(BaseView view, BodyCompositionView bodyCompositionView) {
        super(view);
        this.bodyCompositionView = bodyCompositionView;
    }



}
