package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.view.BodyCompositionView;

public class ProfilePresenter extends BasePresenter {

    private BodyCompositionView view4 = null;

    /**
     * The constructor argument view3 is stored in field view4. No request starts here.
     */
    public ProfilePresenter(BaseView view, BodyCompositionView view3) {
        super(view);
        this.view4 = view3;
    }



}
