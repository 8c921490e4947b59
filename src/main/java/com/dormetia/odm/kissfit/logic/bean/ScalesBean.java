/*
 * Maps a scale device to ORMLite table "table_05", with each column name held in a public constant
 * so queries can use the same names as the annotations. The database generates the id. The other
 * columns carry defaults, except the bind flag. Objects can be serialized or cloned, and clone
 * copies fields as they are.
 */
package com.dormetia.odm.kissfit.logic.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "table_05")
public class ScalesBean implements Serializable, Cloneable {

	private final String tag = "ScalesBean";
	
	public static final String C_ID = "c-01";
	public static final String C_DEVICEID = "c-02";
	public static final String C_PRODUCTMODEL = "c-03";
	public static final String C_NAME = "c-04";
	public static final String C_PRODUCTPICTUREURL = "c-06";
	public static final String C_PRODUCTBUYURL = "c-07";
	public static final String C_PRODUCTDESC = "c-011";
	public static final String C_DEVICENAME = "c-012";
	public static final String C_ISMYBINDDEVICE = "c-010";
	
	/**
	 * With generatedId the database assigns id when the row is created, so a new object's id stays
	 * 0 until then.
	 */
	@DatabaseField(columnName = C_ID, generatedId = true)
	private int id;
	
	/**
	 * The default is given as a string, which ORMLite converts to the int column type.
	 */
	@DatabaseField(columnName = C_DEVICEID, defaultValue = "0")
	private int deviceId;
	
	@DatabaseField(columnName = C_PRODUCTMODEL, defaultValue = "")
	private String productModel;
	
	@DatabaseField(columnName = C_NAME, defaultValue = "")
	private String name;
	
	
	@DatabaseField(columnName = C_PRODUCTDESC, defaultValue = "")
	private String productDesc;
	
	@DatabaseField(columnName = C_DEVICENAME, defaultValue = "")
	private String deviceName;
	
	@DatabaseField(columnName = C_PRODUCTPICTUREURL, defaultValue = "")
	private String productPictureUrl;
	
	/**
	 * This field and its accessors say devicePictureUrl, but the value is stored in the
	 * C_PRODUCTBUYURL column.
	 */
	@DatabaseField(columnName = C_PRODUCTBUYURL, defaultValue = "")
	private String devicePictureUrl;
	
	/**
	 * No column default is declared. New objects start at false from the initializer, but the
	 * Boolean wrapper can hold null if setMyBindDevice passes one.
	 */
	@DatabaseField(columnName = C_ISMYBINDDEVICE)
	private Boolean myBindDevice = false;
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public ScalesBean() {
		
	}
	
	/*
	   * (non-Javadoc)
	   * 
	   * @see java.lang.Object#clone()
	   */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies every field value directly. Since all fields are int, String or
		// Boolean, the copy shares those immutable values with the source.
		return super.clone();
	}
	
	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDevicePictureUrl() {
		return devicePictureUrl;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the wrapper, which is null if null was set, so unboxing it can throw.
	 */
	public Boolean getMyBindDevice() {
		return myBindDevice;
	}

	public String getName() {
		return name;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductModel() {
		return productModel;
	}

	public String getProductPictureUrl() {
		return productPictureUrl;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDevicePictureUrl(String devicePictureUrl) {
		this.devicePictureUrl = devicePictureUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMyBindDevice(Boolean myBindDevice) {
		this.myBindDevice = myBindDevice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public void setProductPictureUrl(String productPictureUrl) {
		this.productPictureUrl = productPictureUrl;
	}

	@Override
	public String toString() {
		// Leaves out id, productDesc, devicePictureUrl and myBindDevice.
		return "ScalesBean deviceId=" + deviceId + " productModel=" + productModel + " deviceName="
		        + deviceName + " productPictureUrl=" + productPictureUrl + " name=" + name ;
	}

	

}
