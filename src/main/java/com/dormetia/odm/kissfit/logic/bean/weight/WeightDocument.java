package com.dormetia.odm.kissfit.logic.bean.weight;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** 
* @Description : 体重体脂文档表
*/
@DatabaseTable(tableName = "document")
public class WeightDocument {
	/**
	 * id = true makes this the primary key. The caller supplies it and nothing generates it, so
	 * inserting a second row with the same id fails.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "sex")
	private int sex;

	@DatabaseField(columnName = "health")
	private String health;

	/**
	 * Each row carries an age range, a BMI range and a fat range together. Nothing in this class
	 * checks that a begin value is not above its end value.
	 */
	@DatabaseField(columnName = "beginage")
	private int beginage;
	
	@DatabaseField(columnName = "endage")
	private int endage;

	@DatabaseField(columnName = "beginbmi")
	private float beginbmi;
	
	@DatabaseField(columnName = "endbmi")
	private float endbmi;

	@DatabaseField(columnName = "beginfat")
	private float beginfat;
	
	@DatabaseField(columnName = "endfat")
	private float endfat;

	/** 文档 */
	@DatabaseField(columnName = "document")
	private String document= "";
	
	/**
	 * updateTime uses ORMLite's default Date handling. WeightInfo.syncCloudTime, by contrast, sets
	 * an explicit format.
	 */
	@DatabaseField(columnName = "updateTime")
	private Date updateTime;

	/**
	 * @return the beginage
	 */
	public int getBeginage() { 
		return beginage;
	}

	public float getBeginbmi() {
		return beginbmi;
	}

	public float getBeginfat() {
		return beginfat;
	}

	/**
	 * @return the document
	 */
	public String getDocument() {
		return document;
	}

	public int getEndage() { 
		return endage;
	}

	public float getEndbmi() {
		return endbmi;
	}

	public float getEndfat() {
		return endfat;
	}

 
	public String getHealth() {
		return health;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}


	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}


	/**
	 * @param beginage the beginage to set
	 */
	public void setBeginage(int beginage) {
		this.beginage = beginage;
	}


	public void setBeginbmi(float beginbmi) {
		this.beginbmi = beginbmi;
	}


	/**
	 * @param beginfat the beginfat to set
	 */
	public void setBeginfat(float beginfat) {
		this.beginfat = beginfat;
	}


	/**
	 * @param document the document to set
	 */
	public void setDocument(String document) {
		this.document = document;
	}


	/**
	 * @param endage the endage to set
	 */
	public void setEndage(int endage) {
		this.endage = endage;
	}

 
	public void setEndbmi(float endbmi) {
		this.endbmi = endbmi;
	}


	/**
	 * @param endfat the endfat to set
	 */
	public void setEndfat(float endfat) {
		this.endfat = endfat;
	}

 

	/**
	 * @param health the health to set
	 */
	public void setHealth(String health) {
		this.health = health;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}


	/**
	 * @param sex the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}


	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}


	@Override
	public String toString() {
		return "WeightDocument [id=" + id + ", sex=" + sex + ", health="
				+ health + ", beginage=" + beginage + ", endage=" + endage
				+ ", beginbmi=" + beginbmi + ", endbmi=" + endbmi
				+ ", beginfat=" + beginfat + ", endfat=" + endfat
				+ ", document=" + document + ", updateTime=" + updateTime
				+ "]";
	}

}
