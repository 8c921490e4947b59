package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.core.BleDevice;

import java.util.Comparator;

/**
 * 
 *<br>类描述: 信号强度比较器
 */
public class BleRssiComparator implements Comparator<BleDevice>   {
	/**
	 * 比较两个设备对应信号强度
	 * @param lhs  设备1
	 * @param rhs  设备2
	 */
	
	@Override
	public int compare(BleDevice lhs,BleDevice rhs){
		// Sorts the strongest signal first: -50 comes before -70 because -50 - (-70) = 20 > 0,
		// which returns -1.
		int rssiDiff = lhs.getBleRssi() - rhs.getBleRssi();
		return rssiDiff > 0 ? -1 : rssiDiff == 0 ? 0 : 1;
	}

}
