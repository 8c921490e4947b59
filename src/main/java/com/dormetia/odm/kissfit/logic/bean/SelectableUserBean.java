/*
 * Holds one user entry in a selectable list: id, avatar, name, relevance and sex, plus an int view
 * type and a select flag. The flag starts false and changes only through setSelect. Nothing is
 * validated.
 */
package com.dormetia.odm.kissfit.logic.bean;

public class SelectableUserBean {
	private int viewType;
	private int userId;
	private String avatar;
	private String userName;
	private String relevance;
	/**
	 * sex is a plain int with no codes defined here.
	 */
	private int sex;
	private boolean select;

	public String getAvatar() {
		return avatar;
	}

	public String getRelevance() {
		return relevance;
	}

	public int getSex() {
		return sex;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getViewType() {
		return viewType;
	}

	public boolean isSelect() {
		return select;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRelevance(String relevance) {
		this.relevance = relevance;
	}

	/**
	 * Changes only this object. Nothing here clears the flag on other entries, so single selection
	 * has to be kept by the caller.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
