/*
 * User operations, each paired with the byte code sent for add/update, query or delete.
 */
package com.fenvatia.blesdk.common;

public enum EnumBleUserOpt {

	USER_ADD_OR_UPDATE((byte)0x01),  //更新用户
	USER_ADD_OR_QUERY((byte)0x03),  //查找用户  
	USER_DELETE((byte)0x02);  //删除用户
	private byte val;
	
	private EnumBleUserOpt(byte val) {
		this.val = val;
	}
	
	public byte getVal(){
		return this.val;
	}
}
