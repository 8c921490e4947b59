/*
 * Holds the add-member button row; it shows no bean data, so refreshItem leaves the inflated
 * layout unchanged.
 */
package com.dormetia.odm.kissfit.ui.family;

import android.view.View;

import com.dormetia.odm.kissfit.logic.bean.SelectableUserBean;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;

public class AddMemberHolder extends BaseViewHolder<SelectableUserBean> {


    public AddMemberHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void refreshItem(SelectableUserBean bean) {
    }
}
