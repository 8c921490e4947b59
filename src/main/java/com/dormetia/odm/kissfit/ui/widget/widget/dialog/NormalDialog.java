/*
 * Confirmation dialog with an image, a top line, a text line, a divider, and close, cancel and OK
 * controls, inflated from dialog_normal. The constructor inflates and binds the views before
 * attaching one shared click listener, and callers then fill the dialog through the setters. Taps
 * report back through OnNotarizeListener with a yes-or-no flag plus the object given to
 * setReturnObj.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;

public class NormalDialog extends Dialog{
    private Context context = null;
    private LayoutInflater inflater = null;

    private View rootView = null;
    private FenvatiaDraweeView draweeView = null;
    private TextView nameTv = null;
    private TextView topTv = null;
    private ImageView closeIv = null;
    private TextView cancelTv = null;
    private TextView okTv = null;
    /**
     * Handed back unchanged in every onNotarize call. It stays null unless setReturnObj is called.
     */
    private Object returnObj = null;

    private TextView lineView = null;

    private OnNotarizeListener listener = null;

    public NormalDialog(@NonNull Context context) {
        super(context, R.style.normal_dialog);
        this.context = context;
        initViews();
        initData();
        bindListeners();
    }

    /**
     * sure is true only for the OK control; cancel and the close icon report false.
     */
    public interface OnNotarizeListener {
        void onNotarize(boolean sure, Object returnObj);
    }

    private void initViews() {
        inflater = LayoutInflater.from(this.context);
        rootView = inflater.inflate(R.layout.dialog_normal, null);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is as wide as the screen width stored in MainApplication, minus the sizeDP20
        // dimension.
        params.width = MainApplication.mScreenWidth - getContext().getResources().getDimensionPixelOffset(R.dimen.sizeDP20);
        window.setAttributes(params);
        draweeView = (FenvatiaDraweeView) rootView.findViewById(R.id.id_iv);
        nameTv = (TextView) rootView.findViewById(R.id.id_name_tv);
        topTv = (TextView) rootView.findViewById(R.id.id_top_tv);
        closeIv = (ImageView) rootView.findViewById(R.id.id_close_iv);
        cancelTv = (TextView) rootView.findViewById(R.id.id_cancel_tv);
        okTv = (TextView) rootView.findViewById(R.id.id_ok_tv);
        lineView = (TextView) rootView.findViewById(R.id.id_line);
    }

    private void initData() {

    }

    private void bindListeners() {
        closeIv.setOnClickListener(clickListener);
        cancelTv.setOnClickListener(clickListener);
        okTv.setOnClickListener(clickListener);
    }

    public void setIv(int resId ){
        draweeView.displayImage( resId );
    }

    public void setIv(String iv ){
        draweeView.displayImage( iv );
    }

    /**
     * Only hides: passing true does not make a hidden image visible again.
     */
    public void setIvShowing( boolean show){
        if (!show){
            draweeView.setVisibility(View.GONE);
        }
    }

    /**
     * As with setIvShowing, true leaves the current visibility as it is.
     */
    public void setLineShowing( boolean show){
        if (!show){
            lineView.setVisibility(View.GONE);
        }
    }

    public void setOkTv(String okTv) {
        this.okTv.setText( okTv );
    }

    public void setOnBtnClickResultListener( OnNotarizeListener listener ){
        this.listener = listener;
    }

    public void setReturnObj(Object returnObj) {
        this.returnObj = returnObj;
    }

    public void setTopText( String top ){
        topTv.setText( top );
    }

    public void setTv(String tv ){
        nameTv.setText( tv );
    }

    @Override
    public void show() {
        super.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_ok_tv:
                    // The isShowing check keeps repeated taps after dismissal from reporting
                    // twice. OK calls the listener before dismissing.
                    if( isShowing() ){
                        if ( listener != null ){
                            listener.onNotarize( true, returnObj);
                        }
                        dismiss();
                    }
                    break;

                // Cancel and the close icon share one path: the dialog is dismissed first, and the
                // listener then gets false.
                case R.id.id_cancel_tv:
                case R.id.id_close_iv:
                    if ( isShowing() ){
                        dismiss();
                        if ( listener != null ){
                            listener.onNotarize( false, returnObj );
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    };


}
