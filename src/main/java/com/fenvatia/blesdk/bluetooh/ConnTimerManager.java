/*
 * Schedules delayed connect and disconnect actions on the handler shared by BleManager. Three
 * reusable ConnTimerTask instances cover delayed connect, background disconnect, and one-time
 * disconnect for a client type. Each start method cancels all three before posting its own, so a
 * new request replaces whatever was pending. The methods are synchronized so the cancel-then-post
 * steps of two threads do not interleave.
 */
package com.fenvatia.blesdk.bluetooh;

import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.core.DissConnectType;
import com.fenvatia.blesdk.core.DisconnectInfo;
import com.dormetia.odm.kissfit.common.log.AppLogger;

public class ConnTimerManager {
	
	private ConnTimerTask connTask = new ConnTimerTask(1);
	private ConnTimerTask dissConnTask = new ConnTimerTask(2);
	private ConnTimerTask oneDissConnTask = new ConnTimerTask(3);
	/**
	 * Read once, when the manager is created; if BleManager has no handler at that point, every
	 * start method does nothing.
	 */
	private Handler handler = BleManager.getInstance().getHandler();
	
	public synchronized void startConnTimer(int timerTime) {
		if (handler != null) {
			handler.removeCallbacks(dissConnTask);
			handler.removeCallbacks(connTask);
			handler.removeCallbacks(oneDissConnTask);
			handler.postDelayed(connTask, timerTime);
		}
	}
	
	public synchronized void startOnedissConnTimer(int clienttype, int TimerTime) {
		if (handler != null) {
			handler.removeCallbacks(dissConnTask);
			handler.removeCallbacks(connTask);
			handler.removeCallbacks(oneDissConnTask);
			// The client type is stored on the shared task before it is posted, so a second call
			// before it fires replaces both the delay and the client type.
			oneDissConnTask.setClientType(clienttype);
			handler.postDelayed(oneDissConnTask, TimerTime);
		}
	}
	
	public synchronized void startdissConnTimer(int timerTime) {
		if (handler != null) {
			handler.removeCallbacks(dissConnTask);
			handler.removeCallbacks(connTask);
			handler.removeCallbacks(oneDissConnTask);
			handler.postDelayed(dissConnTask, timerTime);
		}
	}

	class ConnTimerTask implements Runnable {

		/**
		 * Chooses the branch in run; the boolean constructor leaves it at 0, which matches no
		 * branch.
		 */
		private int timerType = 0;// 1.延时连接定时器类型，2.延时断开定时器类型，3.一次断开定时器类型
		boolean isStopped = false;
		int clientType = -1; // 连接客户端

		public ConnTimerTask(int type) {
			timerType = type;
		}

		public ConnTimerTask(boolean stopped) {
			isStopped = stopped;
		}

		@Override
		public void run() {
			if (timerType == 1) {
				BleManager.getInstance().startConnectBle();// 延时连接定时任务
				AppLogger.debug("maya", "tttt:bleconnTimer connect!" + timerType);
			} else if (timerType == 2) {
				boolean isStop = BleManager.getInstance().stopDevicesScaner();
				BleManager.getInstance().disConnect(new DisconnectInfo(DissConnectType.DISSTYPE_BACKGROUND, -1));
				AppLogger.verbose("BleConnTimer", "timer dissconnect!"
						+ "isstop:" + isStop);
			} else if (timerType == 3) {
				// 一次断开
				boolean isStop = BleManager.getInstance().stopDevicesScaner();
				// Client types 1 and 2 pick the kind of disconnect; any other value, including the
				// default -1, only stops the scanner.
				if (clientType == 1) {
					BleManager.getInstance().disConnect(new DisconnectInfo(DissConnectType.DISSTYPE_ONE_DISSCONNECT, 1));
				} else if (clientType == 2) {
					BleManager.getInstance().disConnect(new DisconnectInfo(DissConnectType.DISSTYPE_ONE_SMARTBAND_DISSCONNECT, 2));
				}
				AppLogger.verbose("BleConnTimer", "tttt:connTask 一次断开，再次重连!" + "isstop:" + isStop);
			}
		}
		
		public void setClientType(int clienttype) {
			clientType = clienttype;
		}

	}

	
}
