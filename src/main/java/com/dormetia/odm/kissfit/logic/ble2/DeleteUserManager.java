/*
 * Watches BLE replies for the scale's storage-full code (1015), reads the scale's user list and
 * then offers a dialog leading to DelUserActivity with those ids. init clears state and registers
 * this listener; connect, disconnect and fail events call init again. A 1015 reply clears the ids,
 * sets collecting and sends the list request, and each following 1005 entry adds its id and
 * restarts a 1000 ms showDialogTask, so the dialog opens once entries stop arriving. Pressing Yes
 * starts DelUserActivity with the ids and clears collecting.
 */
package com.dormetia.odm.kissfit.logic.ble2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.ui.activity.DelUserActivity;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.widget.widget.CustomDialog;
import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.bluetooh.BleCommandManager;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;

import java.util.ArrayList;

public class DeleteUserManager implements BleResponseListener {
	/** 用户列表 */
	private final ArrayList<Integer> userIds = new ArrayList<Integer>();
	private Context context;
	private boolean collecting = false; //正在获取用户数据
	private CustomDialog deleteDialog;
	/** 是否应该显示删除用户dialog */
	private boolean shouldShowDialog = true;
	private int fullDataResponses = 0; 
	private Activity activity;

	public DeleteUserManager(Context context) {
		this.context = context;
	}

	public void init() {
		// unInit removes this listener and resets the ids and flags, so every init starts empty
		// with a single add.
		unInit();
		ClientBleFactory.getInstance().addBleBusinessListener(this);
	}

    @Override
    public void onResponse(BleResponse response) {
    	if (response == null) return;
		BleDevice device = response.getBean();
		// smart type 2 devices are ignored
		if (device == null || device.getSmartType() == 2) return;
    	// Each connection event restarts from empty state, discarding a half-collected list.
    	if(response.getCode() == BleResponse.BleResponseCode.CONNECTED){
    		init();
    	} else if (response.getCode() == BleResponse.BleResponseCode.DISCONNECT
    			|| response.getCode() == BleResponse.BleResponseCode.FAIL) {
    		init(); // clears the state and keeps listening for the next connection
    	} else if (response.getCode() == BleResponse.BleResponseCode.SUCCESS){
    		String result = device.getResult();
			if(result!=null && result.length() >0){
				int cmd = BleByteUtils.positionToInt(result);
				switch (cmd) {
				case 1005: // user list entry
					try {
						// Entries are taken only after a 1015 reply set collecting, so list
						// replies triggered elsewhere, such as AllWeightInfoManager's request, are
						// ignored here.
						if (collecting) {
							AppLogger.debug("CleanUserModel", "WHAT_BLE_GET_USER_LIST");
							String countStr = result.substring(8, 10);
							int total = Integer.parseInt(countStr, 16);
							
							int userKey = Integer.parseInt(result.substring(10,12),16);	
							Integer userId = Integer.parseInt(result.substring(12,20),16);
							AppLogger.debug("CleanUserModel", "用户："+userId+"  当前为第："+userKey+" 个用户，用户总数："+total+" 个!");
							if(!userIds.contains(userId)){
								userIds.add(userId);
							}
							// Unlike AllWeightInfoManager, a duplicate entry also restarts the
							// 1000 ms timer here, since the list is non-empty either way.
							if(userIds.size() > 0){
								// Re-arms the flag that showDialog clears, so the pending task is
								// allowed to open the dialog.
								shouldShowDialog = true;
								ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showDialogTask);
								ActivityHandlerManager.getInstance().getHandler().postDelayed(showDialogTask, 1000);
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				case 1015: // device user storage full
					fullDataResponses++;
					// While the dialog is open, further full replies are only counted; the list
					// behind the open dialog is not cleared or re-requested.
					if(deleteDialog != null && deleteDialog.isShowing()){
						return;
					}
					AppLogger.debug("CleanUserModel", "WHAT_BLE_GET_FULL_USER_DATA");
					userIds.clear();
					collecting = true;
					new BleCommandManager(context).startHandleData(3, null, null);
					break;
				default:
					break;
				}
			}
    	}
    }

	Runnable showDialogTask = new Runnable() {
		
		@Override
		public void run() {
			showDialog();
		}
	};
	/**
	 * shouldShowDialog is cleared after showing, so a second pending task cannot open another
	 * dialog. An open dialog is dismissed before a new one replaces it.
	 */
	public void showDialog() {
		if (shouldShowDialog) {
			if (deleteDialog != null && deleteDialog.isShowing()) {
				deleteDialog.dismiss();
				shouldShowDialog = false;
			}
			// The dialog attaches to whichever activity is on top when the task runs; the Yes
			// handler starts DelUserActivity from that same activity.
			activity = ActivityHandlerManager.getInstance().getTopActivity();
			deleteDialog = new CustomDialog.DialogBuilder(
					activity,
					activity.getResources().getString(R.string.deluser_dialog_title),
					activity.getResources().getString(R.string.deluser_dialog_message))
					.setButtonText(activity.getResources().getString(R.string.btnYes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									if (activity == null)
										return;
									deleteDialog.dismiss();
									shouldShowDialog = false;
									Intent intent = new Intent(activity, DelUserActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The id list travels as a Serializable extra under
									// "userlist_key".
									intent.putExtra("userlist_key", userIds);
									activity.startActivity(intent);
									// Further 1005 entries are ignored until the next 1015 reply
									// sets collecting again.
									collecting = false;
								}
							}).create();
			deleteDialog.show();
			shouldShowDialog = false;
		}
	}

    public void unInit() {
    	ClientBleFactory.getInstance().removeBleBusinessListener(this);
    	if(userIds != null){
    		userIds.clear();
    	}
    	collecting = false;
    	// A showDialogTask still queued on the handler finds this flag false and opens nothing.
    	shouldShowDialog = false;
    }
}
