/*
 * Binds one family member bean into a row. It shows a check mark for selection, picks the avatar
 * and sex icon from the sex, and then sets the name and relation text. The five views are looked
 * up once in the constructor and reused each time the recycled row is bound to another bean.
 */
package com.dormetia.odm.kissfit.ui.family;

import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.SelectableUserBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;

public class FamilyMemberHolder extends BaseViewHolder<SelectableUserBean> {

    protected FenvatiaDraweeView  avatarView;         // 头像
    protected TextView          nameView;           // 名字
    protected FenvatiaDraweeView  sexView;            // 性别
    protected TextView          relevanceView;      // 关系
    protected FenvatiaDraweeView  checkView;          // 选中

    public FamilyMemberHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        avatarView      = (FenvatiaDraweeView) view.findViewById(R.id.avatar_iv);
        nameView        = (TextView)view.findViewById(R.id.family_member_name);
        sexView         = (FenvatiaDraweeView) view.findViewById(R.id.sex_iv);
        relevanceView   = (TextView) view.findViewById(R.id.family_member_relevance);
        checkView       = (FenvatiaDraweeView) view.findViewById(R.id.check_iv);
    }

    @Override
    public void refreshItem(SelectableUserBean bean) {
        // The selection is read from the bean on every bind, so a reused row never keeps the
        // previous member's check state.
        if (bean.isSelect()) {
            checkView.displayImage(R.drawable.family_member_check_p);
        } else {
            checkView.displayImage(R.drawable.family_member_check_n);
        }

        // Any sex other than FEMALE falls into the male images. The default image is shown first,
        // and then the avatar is requested with that same default drawable passed as both extra
        // arguments.
        if (bean.getSex() == UserBase.FEMALE){
              avatarView.displayImage(R.drawable.woman_normal);
              avatarView.displayImage(bean.getAvatar(), R.drawable.woman_normal,R.drawable.woman_normal);
        } else {
            avatarView.displayImage(R.drawable.man_normal);
            avatarView.displayImage(bean.getAvatar(), R.drawable.man_normal,R.drawable.man_normal);
        }

        // The sex icon follows the same FEMALE-or-else rule as the avatar.
        if (bean.getSex() == UserBase.FEMALE) {
            sexView.displayImage(R.drawable.ic_female);
        } else {
            sexView.displayImage(R.drawable.ic_male);
        }

        // Text comes straight from the bean; no formatting is applied to the name or relation.
        nameView.setText(bean.getUserName());
        relevanceView.setText(bean.getRelevance());

    }
}
