/*
 * Maps one body-measurement record to the ORMLite table table_12, whose opaque column names live
 * in the CN_ constants that the @DatabaseField annotations reference. The long constructor takes
 * the measured values plus a measurement time in seconds. It derives the year, quarter, month,
 * week, day and date-number fields from that time through DateUtils, and stamps syncTime with the
 * current date. Getters return fields as stored, except getBmr and getFat, which pass through
 * CalcUtils.toFloat. toWeightInfo copies the body values into a fresh WeightInfo, and toString
 * prints most fields.
 */
package com.dormetia.odm.kissfit.logic.bean.weight;

import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.EnumDateFormatter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Table and column names are the names stored in the database, so changing any of these strings
 * points the mapping at a different table or column than existing databases hold.
 */
@DatabaseTable(tableName = "table_12")
public class WeightChart implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization stable across compatible field changes;
     * changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6517634294595335400L;

    public static final String CN_ID = "id";
    public static final String CN_USER_ID = "c_01";// user_id
    public static final String CN_WCHART_ID = "c_02";// weightchart_id to
    // server
    public static final String CN_WEIGHT_INFO_ID = "c_03";// weightinfo_id
    public static final String CN_WEIGHT_ID = "c_00";// weight_id to server
    public static final String CN_WEIGHT = "c_04";// weight
    public static final String CN_INDEX = "c_05";// 指数
    public static final String CN_FAT = "c_06";// 脂肪率
    public static final String CN_BMI = "c_07";// bmi
    public static final String CN_BMR = "c_19";// 代谢
    public static final String CN_RESISTANCE = "c_18";// 阻抗
    public static final String CN_BONE = "c_20";
    public static final String CN_MUSCLE = "c_21";
    /**
     * CN_VISCERAFAT (c_22) backs the deprecated visceraFat field, while CN_VISCERALFAT (c_30)
     * backs visfat; they are two separate columns, and nothing in this class keeps them equal.
     */
    public static final String CN_VISCERAFAT = "c_22";
    public static final String CN_WATER = "c_23";
    public static final String CN_KCAL = "c_24";
    public static final String CN_SOMA_AGE = "c_25";
    public static final String CN_SYNC_TYPE = "c_26";
    public static final String CN_NUMYEAR = "c_08";// 年份数字
    public static final String CN_NUMQUARTE = "c_09";// 季度数字
    public static final String CN_NUMMONTH = "c_10";// 月份数字
    public static final String CN_NUMWEEK = "c_11";// 周数字
    public static final String CN_NUMDAY = "c_12";// 天数字
    public static final String CN_DATENUM = "c_13";// 日期数字
    public static final String CN_SYNCTIME = "c_15";// 同步时间
    public static final String CN_DELETE = "c_16";// 删除标志
    public static final String CN_SYNC_CLOUD = "c_17";// 是否上传到云
    public static final String CN_DATA_SOURCE = "c_27";//数据来源
    public static final String CN_DEVICE_VERSION = "c_28";
    public static final String CN_VISCERALFAT="c_30";//内脏脂肪
    public static final String CN_PROTEIN="c_29";//蛋白质
    /**
     * The TYPE_ values are the byte codes stored in syncType; TYPE_SERVER is the default both for
     * the field initializer and for the column.
     */
    public static final byte TYPE_SERVER=0;
    public static final byte TYPE_QQHEALTH =1;
    public static final byte TYPE_BAIDU=2;
    public static final byte TYPE_WEIBO=3;
    public static final String CN_TIMESTAMP = "c_31";

    /**
     * generatedId lets ORMLite assign the row id on insert; because it is a Long, it stays null on
     * a new object until the row is saved, loaded or setId is called.
     */
    @DatabaseField(columnName = CN_ID, generatedId = true)
    private Long rowId;

    /**
     * defaultValue sets each column's default in the created table, while the Java initializers
     * set the in-memory default for objects built with the no-argument constructor.
     */
    @DatabaseField(columnName = CN_USER_ID, defaultValue = "0")
    private int userId;

    @DatabaseField(columnName = CN_WCHART_ID, defaultValue = "0")
    private long wChartId = 0;// weightchart_id to server

    @DatabaseField(columnName = CN_WEIGHT_INFO_ID, defaultValue = "0")
    private long weightInfoId;// weightinfo_id

    @DatabaseField(columnName = CN_WEIGHT_ID, defaultValue = "0")
    private long weightId;// weight_id to server

    @DatabaseField(columnName = CN_INDEX, defaultValue = "0.0")
    private float index = 0;// 指数

    @DatabaseField(columnName = CN_WEIGHT, defaultValue = "0.0")
    private float weight = 0;// 体重

    @DatabaseField(columnName = CN_RESISTANCE, defaultValue = "0")
    private int resistance;// 阻抗

    @DatabaseField(columnName = CN_BMI, defaultValue = "0.0")
    private float bmi = 0;// bmi

    @DatabaseField(columnName = CN_BMR, defaultValue = "0.0")
    private float bmr = 0;// bmr

    @DatabaseField(columnName = CN_FAT, defaultValue = "0.0")
    private float fat = 0;// 脂肪率

    @DatabaseField(columnName = CN_BONE, defaultValue = "0.0")
    private float bone = 0;

    @DatabaseField(columnName = CN_MUSCLE, defaultValue = "0.0")
    private float muscle = 0;//肌肉率

    @DatabaseField(columnName = CN_VISCERAFAT, defaultValue = "0")
    private int visceraFat;//内脏指数

    @DatabaseField(columnName = CN_WATER, defaultValue = "0.0")
    private float water = 0;//水分率

    @DatabaseField(columnName = CN_KCAL, defaultValue = "0")
    private int kcal;//卡路里量

    @DatabaseField(columnName = CN_SOMA_AGE, defaultValue = "0")
    private int somaAge;//身体年龄

    /**
     * numYear, the other num fields and dateNum are filled only by the long constructor from the
     * measurement time; setTimeStamp later does not recompute them.
     */
    @DatabaseField(columnName = CN_NUMYEAR, defaultValue = "0")
    private int numYear = 0;

    @DatabaseField(columnName = CN_NUMQUARTE, defaultValue = "0")
    private short numQuarter = 0;

    @DatabaseField(columnName = CN_NUMMONTH, defaultValue = "0")
    private short numMonth = 0;

    @DatabaseField(columnName = CN_NUMWEEK, defaultValue = "0")
    private short numWeek = 0;

    @DatabaseField(columnName = CN_NUMDAY, defaultValue = "0")
    private short numDay = 0;

    @DatabaseField(columnName = CN_DATENUM, defaultValue = "0")
    private int dateNum = 0;

    /**
     * Starts as DateUtils.defualtDateTime() for the no-argument constructor, but the long
     * constructor overwrites it with the current date rather than the measurement time; the format
     * attribute gives the pattern ORMLite uses for this date column.
     */
    @DatabaseField(columnName = CN_SYNCTIME, format = "yyyy-MM-dd HH:mm:ss")
    private Date syncTime = DateUtils.defualtDateTime();

    @DatabaseField(columnName = CN_DELETE, defaultValue = "0")
    private boolean deleted = false;

    /**
     * Neither constructor sets deleted or syncCloud, so every new record starts with both false.
     */
    @DatabaseField(columnName = CN_SYNC_CLOUD, defaultValue = "0")
    private boolean syncCloud = false;

    @DatabaseField(columnName = CN_SYNC_TYPE, defaultValue = "0")
    private byte syncType=TYPE_SERVER;

    @DatabaseField(columnName = CN_PROTEIN, defaultValue = "0.0")
    private float protein=0;

    @DatabaseField(columnName = CN_VISCERALFAT, defaultValue = "0")
    private int visfat=0;
    @DatabaseField(columnName = CN_DATA_SOURCE, defaultValue = "0")
    private short dataSource;
    /**
     * The column default is an empty string, but the Java field stays null unless the long
     * constructor or setDeviceVersion assigns it.
     */
    @DatabaseField(columnName = CN_DEVICE_VERSION, defaultValue = "")
    private String deviceVersion;
    /**
     * Holds the measurement time in seconds as an int; the long constructor fills it from
     * DateUtils.dateToTimeStamp rather than copying its parameter.
     */
    @DatabaseField(columnName = CN_TIMESTAMP, defaultValue = "0")
    private int timeStamp=0;

    /**
     * ORMLite needs this to build instances when reading rows; every field keeps its initializer
     * value.
     */
    public WeightChart() {
    }

    /**
     * @param timeStamp 测量时间，单位秒
     */
    public WeightChart(int userId, long wChartId, long weightInfoId, long weightId, float weight, int resistance,
            float bmi, float bmr, float fat, float bone, float muscle, int visceraFat, float water, int kcal,
            int somaAge, int timeStamp, String deviceVersion) {
        // The 1000L operand makes the product a long, so seconds become milliseconds without int
        // overflow; for example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which an int
        // multiply would wrap.
        Date date = new Date(timeStamp * 1000L);
        this.userId = userId;
        this.wChartId = wChartId;
        this.weightInfoId = weightInfoId;
        this.weightId = weightId;
        this.weight = weight;
        this.resistance = resistance;
        this.bmi = bmi;
        this.bmr = bmr;
        this.fat = fat;
        this.bone = bone;
        this.muscle = muscle;
        // The visceraFat argument goes only into the deprecated field; visfat, protein, index,
        // dataSource and syncType keep their defaults and must be set afterwards if needed.
        this.visceraFat = visceraFat;
        this.water = water;
        this.kcal = kcal;
        this.somaAge = somaAge;
        // Every date field is derived from the same Date, so they agree with each other; the exact
        // form of each number is decided by DateUtils and the EnumDateFormatter constants.
        this.dateNum = DateUtils.parseDateNum(date, EnumDateFormatter.DATE_NUM);
        this.numYear = DateUtils.parseDateNum(date, EnumDateFormatter.DATE_YEAR_NUM);
        this.numQuarter = DateUtils.dateToNumQuarter(date);
        // Short.valueOf parses the formatted month text, so a formatter result that is not a
        // number in short range throws NumberFormatException; the same holds for numDay below.
        this.numMonth = Short.valueOf(DateUtils.parseDateByFormatter(date, EnumDateFormatter.DATE_MOTH_NUM));
        this.numWeek = DateUtils.dateToNumWeek(date);
        this.numDay = Short.valueOf(DateUtils.parseDateByFormatter(date, EnumDateFormatter.DATE_DAY_NUM));
        this.syncTime = DateUtils.getCurrentDate();
        this.deviceVersion = deviceVersion;
        // Recomputed from the Date instead of copying the parameter, so the stored value is
        // whatever DateUtils.dateToTimeStamp returns for that Date.
        this.timeStamp = DateUtils.dateToTimeStamp(date);
    }

    public float getBmi() {
        return bmi;
    }

    public float getBmr() {
        // Unlike most getters, this returns bmr passed through CalcUtils.toFloat with 2, while
        // toString and toWeightInfo read the raw field and skip that conversion.
        return CalcUtils.toFloat(bmr, 2);
    }

    public float getBone() {
        return bone;
    }

    public short getDataSource() {
        return dataSource;
    }

    public int getDateNum() {
        return dateNum;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public float getFat() {
        // Uses the same CalcUtils.toFloat(…, 2) conversion as getBmr, while setFat still stores
        // the raw value.
        return CalcUtils.toFloat(fat, 2);
    }

    public long getId() {
        // Unboxes rowId into a long, so the record needs an id from a save, a load or setId before
        // this is called; a null rowId throws NullPointerException.
        return rowId;
    }

    public float getIndex() {
        return index;
    }

    public int getKcal() {
        return kcal;
    }

    public float getMuscle() {
        return muscle;
    }

    public short getNumDay() {
        return numDay;
    }

    public short getNumMonth() {
        return numMonth;
    }

    public short getNumQuarter() {
        return numQuarter;
    }

    public short getNumWeek() {
        return numWeek;
    }

    public int getNumYear() {
        return numYear;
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

    public Date getSyncTime() {
        return syncTime;
    }

    public byte getSyncType() {
        return syncType;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * @deprecated 建议调用{@link #getVisfat()}
     */
    @Deprecated
    public int getVisceraFat() {
        // Reads the c_22 column, which is separate from visfat; the deprecation points callers to
        // getVisfat.
        return visceraFat;
    }

    public int getVisfat() {
        return visfat;
    }

    public float getWater() {
        return water;
    }

    public float getWeight() {
        return weight;
    }

    public long getWeightId() {
        return weightId;
    }

    public long getWeightInfoId() {
        return weightInfoId;
    }

    public long getwChartId() {
        return wChartId;
    }

    public boolean isDeleted() {
        return deleted;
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

    public void setBone(float bone) {
        this.bone = bone;
    }

    public void setDataSource(short dataSource) {
        this.dataSource = dataSource;
    }

    public void setDateNum(int dateNum) {
        this.dateNum = dateNum;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setId(long id) {
        this.rowId = id;
    }

    public void setIndex(float index) {
        this.index = index;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public void setNumDay(short numDay) {
        this.numDay = numDay;
    }

    public void setNumMonth(short numMonth) {
        this.numMonth = numMonth;
    }

    public void setNumQuarter(short numQuarter) {
        this.numQuarter = numQuarter;
    }

    public void setNumWeek(short numWeek) {
        this.numWeek = numWeek;
    }

    public void setNumYear(int numYear) {
        this.numYear = numYear;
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

    public void setSyncCloud(boolean syncCloud) {
        this.syncCloud = syncCloud;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public void setSyncType(byte syncType) {
        this.syncType = syncType;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @deprecated 建议调用{@link #setVisfat(int)}
     */
    @Deprecated
    public void setVisceraFat(int visceraFat) {
        // Writes only visceraFat and leaves visfat untouched, so callers moving to getVisfat must
        // also call setVisfat.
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

    public void setWeightInfoId(long weightInfoId) {
        this.weightInfoId = weightInfoId;
    }

    public void setwChartId(long wChartId) {
        this.wChartId = wChartId;
    }

    @Override
    public String toString() {
        // Lists every field except dataSource and deviceVersion, and prints bmr and fat raw rather
        // than through their getters.
        return "WeightChart [id=" + rowId + ", userId=" + userId
                + ", wChartId=" + wChartId + ", weightInfoId=" + weightInfoId
                + ", weightId=" + weightId + ", index=" + index + ", weight="
                + weight + ", resistance=" + resistance + ", bmi=" + bmi
                + ", bmr=" + bmr + ", fat=" + fat + ", bone=" + bone
                + ", muscle=" + muscle + ", visceraFat=" + visceraFat
                + ", water=" + water + ", kcal=" + kcal + ", somaAge="
                + somaAge + ", numYear=" + numYear + ", numQuarter="
                + numQuarter + ", numMonth=" + numMonth + ", numWeek="
                + numWeek + ", numDay=" + numDay + ", dateNum=" + dateNum
                + ", syncTime=" + syncTime + ", deleted=" + deleted
                + ", syncCloud=" + syncCloud + ", syncType=" + syncType
                + ", visFat=" + visfat + ", protein=" + protein+ ",timeStamp=" + timeStamp+"]";
    }

    /**
     * Builds a new WeightInfo on each call from the body values, deviceVersion and timeStamp; the
     * row and server ids, index, date numbers, syncTime, flags, syncType and dataSource are not
     * copied.
     */
    public WeightInfo toWeightInfo() {
        WeightInfo info = new WeightInfo();
        info.setUserId(userId);
        info.setWeight(weight);
        info.setBmi(bmi);
        // Copies the raw bmr and fat fields, not the results of getBmr and getFat.
        info.setBmr(bmr);
        info.setResistance(resistance);
        info.setFat(fat);
        info.setBone(bone);
        info.setMuscle(muscle);
        // Copies both viscera fields, so the WeightInfo keeps whichever of the two was set on this
        // record.
        info.setVisceraFat(visceraFat);
        info.setWater(water);
        info.setKcal(kcal);
        info.setSomaAge(somaAge);
        info.setDeviceVersion(deviceVersion);
        info.setProtein(protein);
        info.setVisfat(visfat);
        info.setTimeStamp(timeStamp);
        return info;
    }
}
