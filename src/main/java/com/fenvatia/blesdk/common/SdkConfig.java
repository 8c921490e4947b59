package com.fenvatia.blesdk.common;

/**
 * 当前SDK状态
 */
public class SdkConfig {

	//默认启用
	public static boolean enabled = true;

	//前台时断线或蓝牙打开后重连
	public static boolean isForeground = true;
}
