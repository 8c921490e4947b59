package com.fenvatia.blesdk.common;

/**
 * 当前SDK状态
 */
public class SdkConfig {

	//默认启用
	public static boolean enabled = true;
}
