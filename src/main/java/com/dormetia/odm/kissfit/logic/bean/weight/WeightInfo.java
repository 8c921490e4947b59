/*
 * Persists one weight measurement as a row of the ORMLite table table_11 and converts it into the
 * two shapes other code consumes, a WeightChart and a ServerWeightInfo. Each column name sits in a
 * public CN_ constant next to its field, so queries can name columns without repeating the c_NN
 * strings. timeStamp, a count of seconds, is the single time source: entityToWeightChart derives a
 * chart's date, year, quarter, month, week and day numbers from it, and getUploadWeightinfo
 * formats it as the upload's createTime. matchError is the only field without a column, so it is
 * not saved and a reloaded row reads false.
 */
package com.dormetia.odm.kissfit.logic.bean.weight;

import com.alibaba.fastjson.annotation.JSONField;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.EnumDateFormatter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 体重信息实体类
 */
@DatabaseTable(tableName = "table_11")
public class WeightInfo implements Serializable {
 
	public static final String CN_ID = "id";
	/**
	 * generatedId lets the database assign this key on insert; it is 0 before the first insert,
	 * and entityToWeightChart copies it into the chart's weightInfoId.
	 */
	@DatabaseField(generatedId = true, columnName = CN_ID)
	private long id;

	public static final String CN_WEIGHT_ID = "c_01";
	/**
	 * canBeNull = false plus a default of 0 means rows written without a weightId or userId still
	 * satisfy the NOT NULL columns.
	 */
	@DatabaseField(canBeNull = false, columnName = CN_WEIGHT_ID , defaultValue = "0")
	protected long weightId = 0;
	
	public static final String CN_USER_ID = "c_02";
	@DatabaseField(canBeNull = false, columnName = CN_USER_ID, defaultValue = "0")
	protected int userId = 0;
	
	public static final String CN_DEVICE_NO = "c_03";
	@DatabaseField(columnName = CN_DEVICE_NO, defaultValue = "")
	protected String deviceNo;
	
	public static final String CN_DEVICE_NAME = "c_04";
	@DatabaseField(columnName = CN_DEVICE_NAME, defaultValue = "")
	protected String deviceName;
	
	public static final String CN_DEVICE_UUID = "c_05";
	@DatabaseField(columnName = CN_DEVICE_UUID, defaultValue = "")
	protected String deviceUUID;
	
	public static final String CN_MAC_NO = "c_06";
	@DatabaseField(columnName = CN_MAC_NO, defaultValue = "")
	protected String macNo;
	
	public static final String CN_WEIGHT = "c_07";
	@DatabaseField(columnName = CN_WEIGHT, defaultValue = "0.0")
	protected float weight = 0;

	
	public static final String CN_BMI = "c_08";
	@DatabaseField(columnName = CN_BMI, defaultValue = "0.0")
	protected float bmi = 0;
	
	
	public static final String CN_BMR = "c_09";
	@DatabaseField(columnName = CN_BMR, defaultValue = "0.0")
	protected float bmr = 0;
	
	public static final String CN_FAT = "c_10";
	@DatabaseField(columnName = CN_FAT, defaultValue = "0.0")
	protected float fat = 0;
	
	public static final String CN_BONE = "c_11";
	@DatabaseField(columnName = CN_BONE, defaultValue = "0.0")
	protected float bone = 0;
	
	public static final String CN_MUSCLE = "c_12";
	@DatabaseField(columnName = CN_MUSCLE, defaultValue = "0.0")
	protected float muscle = 0;
	
	/**
	 * Two separate columns hold viscera-fat values: c_13 behind the deprecated accessors and c_24
	 * behind getVisfat/setVisfat. entityToWeightChart copies both, and getUploadWeightinfo sends
	 * neither.
	 */
	public static final String CN_VISCERAFAT = "c_13";
	@DatabaseField(columnName = CN_VISCERAFAT, defaultValue = "0")
	protected int visceraFat = 0;
	
	public static final String CN_WATER = "c_14";
	@DatabaseField(columnName = CN_WATER, defaultValue = "0.0")
	protected float water =0;

	public static final String CN_KCAL = "c_15";
	@DatabaseField(columnName = CN_KCAL, defaultValue = "0")
	protected int kcal = 0;
	
	/**
	 * Column suffixes do not follow field order: c_17 to c_20 are assigned out of sequence and
	 * c_16 does not appear here, so refer to columns through the constants, not by counting.
	 */
	public static final String CN_SOMA_AGE = "c_20";
	@DatabaseField(columnName = CN_SOMA_AGE, defaultValue = "0")
	protected int somaAge = 0;
	
	public static final String CN_SYNC_CLOUD_TIME = "c_19";
	/**
	 * syncCloudTime has no initializer and stays null until setSyncCloudTime is called.
	 */
	@DatabaseField(columnName = CN_SYNC_CLOUD_TIME, format ="yyyy-MM-dd HH:mm:ss")
	protected Date syncCloudTime;
	
	public static final String CN_RESISTANCE = "c_18";
	@DatabaseField(columnName = CN_RESISTANCE, defaultValue = "0")
	protected int resistance = 0;//电阻
	
	public static final String CN_IS_CLOUD = "c_17";
	/**
	 * The field initializer makes a new object report isSyncCloud() true until setSyncCloud(false)
	 * is called.
	 */
	@DatabaseField(columnName = CN_IS_CLOUD, defaultValue = "1")
	protected boolean syncCloud = true;//是否已经上传到服务器

	public static final String CN_DATA_SOURCE = "c_21";
	@DatabaseField(columnName = CN_DATA_SOURCE, defaultValue = "0")
	protected short dataSource;
	
	public static final String CN_DEVICE_VERSION = "c_22";
	/**
	 * Stored as text, yet getUploadWeightinfo parses it as an integer, so values written here must
	 * be integer strings for uploads to work.
	 */
	@DatabaseField(columnName = CN_DEVICE_VERSION, defaultValue = "")
	protected String deviceVersion;
	
	public static final String CN_PROTEIN = "c_23";
	@DatabaseField(columnName = CN_PROTEIN, defaultValue = "0.0")
	protected float protein = 0;
	
	public static final String CN_VISCERALFAT = "c_24";
	@DatabaseField(columnName = CN_VISCERALFAT, defaultValue = "0")
	protected int visfat = 0;
	
	public static final String CN_TIMESTAMP = "c_25";
	/**
	 * JSONField fixes the fastjson key as timeStamp. The value is in seconds, and every reader in
	 * this class multiplies it by 1000L before building a Date.
	 */
	@JSONField(name="timeStamp")
	@DatabaseField(columnName = CN_TIMESTAMP, defaultValue = "0")
	protected int timeStamp = 0;

	/**
	 * No DatabaseField annotation, so this flag exists only in memory; it defaults to false and
	 * changes only through setIsmatchError.
	 */
	private boolean matchError = false;
	
	/**
	 * Copies every measurement field into a new WeightChart and fills its calendar buckets from
	 * timeStamp. Raw fields are used, not the getters, so bmr and fat skip the CalcUtils.toFloat
	 * step that getBmr and getFat apply.
	 */
	public WeightChart entityToWeightChart(){ 
		WeightChart mWeightChart = new WeightChart();
		mWeightChart.setWeightInfoId( id);
		mWeightChart.setWeightId(weightId);
		mWeightChart.setUserId( userId);
		mWeightChart.setWeight(weight);
		mWeightChart.setBmi(bmi);
		mWeightChart.setBmr(bmr);
		mWeightChart.setResistance(resistance);
		mWeightChart.setFat(fat);
		mWeightChart.setBone( bone);
		mWeightChart.setMuscle(muscle);
		mWeightChart.setVisceraFat(visceraFat);
		mWeightChart.setWater(water);
		mWeightChart.setKcal( kcal);
		mWeightChart.setSomaAge(somaAge);
		// timeStamp*1000L is computed as a long: 1,600,000,000 seconds gives 1,600,000,000,000 ms,
		// which would overflow if both operands were int. A timeStamp of 0 maps to the epoch
		// instant.
		mWeightChart.setDateNum(DateUtils.parseDateNum(new Date(timeStamp*1000L), EnumDateFormatter.DATE_NUM));
		mWeightChart.setNumYear(DateUtils.parseDateNum(new Date(timeStamp*1000L), EnumDateFormatter.DATE_YEAR_NUM));
		mWeightChart.setNumQuarter(DateUtils.dateToNumQuarter(new Date(timeStamp*1000L)));
		// Short.valueOf parses the formatted text and throws NumberFormatException unless the
		// formatter yields a plain integer within short range; the day number below has the same
		// requirement.
		mWeightChart.setNumMonth(Short.valueOf(DateUtils.parseDateByFormatter(new Date(timeStamp*1000L), EnumDateFormatter.DATE_MOTH_NUM)));
		mWeightChart.setNumWeek(DateUtils.dateToNumWeek(new Date(timeStamp*1000L)));
		mWeightChart.setNumDay(Short.valueOf(DateUtils.parseDateByFormatter(new Date(timeStamp*1000L), EnumDateFormatter.DATE_DAY_NUM)));
		mWeightChart.setSyncCloud(syncCloud);
		mWeightChart.setDeviceVersion(deviceVersion);
		mWeightChart.setDataSource( dataSource);
		mWeightChart.setProtein(protein);
		mWeightChart.setVisfat(visfat);
		mWeightChart.setTimeStamp(timeStamp);
		return mWeightChart;
		
	}
	
	public float getBmi() {
		return bmi;
	}


	/**
	 * Returns the stored bmr passed through CalcUtils.toFloat with 2, so the result can differ
	 * from the raw field that toString and entityToWeightChart use.
	 */
	public float getBmr() {
		return CalcUtils.toFloat(bmr, 2);
	}

	public float getBone() {
		return bone;
	}

	public short getDataSource() {
		return dataSource;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	public String getDeviceNo() {
		return deviceNo;
	}
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}
	/**
	 * Same CalcUtils.toFloat step as getBmr; getUploadWeightinfo and entityToWeightChart send the
	 * raw fat instead.
	 */
	public float getFat() {
		return  CalcUtils.toFloat(fat, 2);
	}
	public long getId() {
		return id;
	}
	public int getKcal() {
		return kcal;
	}


	public String getMacNo() {
		return macNo;
	}

	public float getMuscle() {
		return muscle;
	}

	public float getProtein() {
		return protein;
	}

	public int getResistance() {
		return resistance;
	}
	public int getSomaAge() {
		return somaAge;
	}

	public Date getSyncCloudTime() {
		return syncCloudTime;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	/**
	 * 获取需要上传服务器的WEIGHT json
	 * @param is10timesIn 是否10倍存在
	 */
	public ServerWeightInfo getUploadWeightinfo(boolean is10timesIn){
		// Builds the upload object from the device identity, weight, fat, resistance, user and
		// time; bmi, bmr, bone, muscle, water and the other body values are not copied.
		ServerWeightInfo uploadInfo = new ServerWeightInfo();
		uploadInfo.setMacNo(macNo);
		uploadInfo.setDeviceName(deviceName);
		uploadInfo.setDeviceNo( deviceNo);
		uploadInfo.setDeviceUUID(deviceUUID);
		// Integer.valueOf throws NumberFormatException if deviceVersion is null or not integer
		// text, so the whole upload build fails in that case.
		uploadInfo.setDeviceVer(Integer.valueOf(deviceVersion));
		uploadInfo.setDataType(getDataSource());
		uploadInfo.setWeight( weight);
		uploadInfo.setFat(fat);
		uploadInfo.setResistance( resistance);
		uploadInfo.setUserId(userId);
		// The upload's visceraFat slot carries 100 when is10timesIn is true and 200 otherwise,
		// never this record's visceraFat or visfat.
		if(is10timesIn){
			uploadInfo.setVisceraFat(100);
		}else{
			uploadInfo.setVisceraFat(200);
		}
		// createTime is text formatted from timeStamp, and the raw seconds are sent alongside it.
		uploadInfo.setCreateTime(DateUtils.parseDateByFormatter(new Date(timeStamp*1000L),EnumDateFormatter.DATE_TIME_STR));
		uploadInfo.setTimeStamp(timeStamp);
		return uploadInfo;
	}
	
	public int getUserId() {
		return userId;
	}
	
	@Deprecated
	public int getVisceraFat() { 
		return visceraFat;
	}
	public int getVisfat() {
		return visfat;
	}
	public float getWater() {
		return  water;
	}
	public float getWeight() {
		return weight;
	}
	public long getWeightId() {
		return weightId;
	}
	public boolean isSyncCloud() {
		return syncCloud;
	}
	public void setBmi(float bmi) {
		this.bmi = bmi;
	}
	public void setBmr(float bmr) {
		this.bmr = bmr;
	}
		
	public boolean ismatchError() { 
		return matchError;
	}
	public void setBone(float bone) {
		this.bone = bone;
	}

	public void setDataSource(short dataSource) {
		this.dataSource = dataSource;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}	
	public void setFat(float fat) {
		this.fat = fat;
	}	

	public void setId(long id) {
		this.id = id;
	}
	
	public void setIsmatchError(boolean isMatchError) { 
		this.matchError = isMatchError;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}
	
	public void setMacNo(String macNo) {
		this.macNo = macNo;
	}

	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}

	public void setProtein(float protein) {
		this.protein = protein;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}

	public void setSomaAge(int somaAge) {
		this.somaAge = somaAge;
	}

	public void setSyncCloud(boolean isSyncCloud) {
		this.syncCloud = isSyncCloud;
	}	
	

	public void setSyncCloudTime(Date syncCloudTime) {
		this.syncCloudTime = syncCloudTime;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
	
	@Deprecated
	public void setVisceraFat(int visceraFat) { 
		this.visceraFat = visceraFat;
	}

	public void setVisfat(int visfat) {
		this.visfat = visfat;
	}

	public void setWater(float water) {
		this.water = water;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setWeightId(long weightId) {
		this.weightId = weightId;
	}

	@Override
	public String toString() {
		// deviceVersion, dataSource and matchError are left out of this text.
		return "WeightInfo [id=" + id + ", weightId=" + weightId + ", userId="
				+ userId + ", deviceNo=" + deviceNo + ", deviceName="
				+ deviceName + ", deviceUUID=" + deviceUUID + ", macNo="
				+ macNo + ", weight=" + weight + ", resistance=" + resistance
				+ ", bmi=" + bmi + ", bmr=" + bmr + ", fat=" + fat + ", bone="
				+ bone + ", muscle=" + muscle + ", visceraFat=" + visceraFat
				+ ", water=" + water + ", kcal=" + kcal + ", somaAge="
				+ somaAge + ", isSyncCloud=" + syncCloud + ", syncCloudTime="
				+ syncCloudTime + ", visfat="+visfat+",protein="+protein+",timeStamp="+timeStamp+"]";
	}
	
}
