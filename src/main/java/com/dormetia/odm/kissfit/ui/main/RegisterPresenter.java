/*
 * Registers an account through the contract's RegisterPresenterImpl and reports the outcome to
 * RegisterView. A progress indicator is shown once the request is issued. The inner callback hides
 * it on both success and failure, turning numeric error codes into toast messages.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.contract.impl.RegisterPresenterImpl;
import com.dormetia.odm.kissfit.ui.view.RegisterView;
import com.dormetia.odm.kissfit.ui.main.model.callback.RegisterCallback;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

public class RegisterPresenter extends BasePresenter{
	private RegisterView view = null;
	/**
	 * Shares its simple name with this class, hence the fully qualified type.
	 */
	private com.dormetia.odm.kissfit.ui.contract.RegisterPresenter registerModel = null;


	public RegisterPresenter(BaseView baseView,RegisterView view) {
		super(baseView);
		this.view = view;
		registerModel=new RegisterPresenterImpl();
	}

	/**
	 * Does nothing when registerModel is null. When view is null the request still goes out but no
	 * progress is shown.
	 */
	public void registerUser(final String userName, final String passwd) {

		if (registerModel != null) {
			registerModel.register(userName, passwd, new RegisterHandler());
			if (view != null) {
				view.onShowProgress();
			}
		}
	}
	
	private class RegisterHandler implements RegisterCallback {

		@Override
		public void onSuccess(Object data) {

			// The toast, the hiding of progress and the navigation through onIntent all run only
			// while a view is attached.
			if (view != null) {
				String msg = getContext().getString(R.string.register_success);
				ToastUtil.showToast(msg);
				view.onHideProgress();
				view.onIntent();
			}
		}

		@Override
		public void onError(int code) {
			String msg="";
			// Each known code maps to a message. For example, 112 gives the fail text followed by
			// has_register, while -1 uses register_fail alone. Unknown codes show no toast but
			// still hide the progress below.
			switch (code) {
			case -1:
				msg = getContext().getString(R.string.register_fail);
				ToastUtil.showToast(msg);
				break;
			case 112:
				msg = getContext().getString(R.string.fail) + getContext().getString(R.string.has_register);
				ToastUtil.showToast(msg);
				break;
			case 115:
				msg = getContext().getString(R.string.fail) + getContext().getString(R.string.account_is_error);
				ToastUtil.showToast(msg);
				break;
			case 116:
				msg = getContext().getString(R.string.fail) + getContext().getString(R.string.pwd_error);
				ToastUtil.showToast(msg);
				break;
			case 113:
				msg = getContext().getString(R.string.fail) + getContext().getString(R.string.email_format_error);
				ToastUtil.showToast(msg);
				break;
			case 1:
				msg = getContext().getString(R.string.fail) + getContext().getString(R.string.server_error);
				ToastUtil.showToast(msg);
				break;
			default:
				break;
			}
			if (view != null) {
				view.onHideProgress();
			}
		}
	}

}
