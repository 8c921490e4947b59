package com.dormetia.odm.kissfit.logic.bean.weight;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 
* @Description : 体重建议
*/
@DatabaseTable(tableName = "Standard")
public class WeightStandard {
	/**
	 * The primary key comes with the data and is not generated. Fields are public and also have
	 * accessors, so both paths write the same field and no setter is guaranteed to run.
	 */
	@DatabaseField(columnName = "Id", id = true)
	public int id;

	@DatabaseField(columnName = "Type")
	public int type;

	@DatabaseField(columnName = "Name")
	public String name;

	@DatabaseField(columnName = "Sex")
	public int sex;

	/**
	 * startAge/endAge, startHeight/endHeight, startData/endData and startWeight/endWeight are
	 * paired bounds. Nothing here checks that a start is not above its end.
	 */
	@DatabaseField(columnName = "StartAge") 
	public int startAge;

	@DatabaseField(columnName = "EndAge")
	public int endAge;

	/**
	 * Height bounds are ints while weight bounds are floats, so height ranges only resolve to
	 * whole units.
	 */
	@DatabaseField(columnName = "StartHeight")
	public int startHeight;

	@DatabaseField(columnName = "EndHeight")
	public int endHeight;

	@DatabaseField(columnName = "StartData")
	public float startData;

	@DatabaseField(columnName = "EndData")
	public float endData;

	/**
	 * "Index" is an SQL keyword. ORMLite escapes column names in the SQL it generates, but
	 * hand-written queries must quote it themselves.
	 */
	@DatabaseField(columnName = "Index")
	public int index;

	@DatabaseField(columnName = "Count")
	public int count;

	@DatabaseField(columnName = "StartWeight")
	public float startWeight;

	@DatabaseField(columnName = "EndWeight")
	public float endWeight;

	@DatabaseField(columnName = "BriefText")
	public String briefText;
	
	@DatabaseField(columnName = "LongText")
	public String longText;
	
	@DatabaseField(columnName = "lang")
	public int lang;

 

	/**
	 * @return the briefText
	 */
	public String getBriefText() {
		return briefText;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the endAge
	 */
	public int getEndAge() {
		return endAge;
	}

	/**
	 * @return the endData
	 */
	public float getEndData() {
		return endData;
	}

	/**
	 * @return the endHeight
	 */
	public int getEndHeight() {
		return endHeight;
	}

	public float getEndWeight() {
		return endWeight;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the lang
	 */
	public int getLang() {
		return lang;
	}

	/**
	 * @return the longText
	 */
	public String getLongText() {
		return longText;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @return the startAge
	 */
	public int getStartAge() {
		return startAge;
	}

	public float getStartData() {
		return startData;
	} 

	/**
	 * @return the startHeight
	 */
	public int getStartHeight() {
		return startHeight;
	}

	public float getStartWeight() {
		return startWeight;
	}
	public int getType() {
		return type;
	}

	/**
	 * @param briefText the briefText to set
	 */ 
	public void setBriefText(String briefText) {
		this.briefText = briefText;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param endAge the endAge to set
	 */
	public void setEndAge(int endAge) {
		this.endAge = endAge;
	}

	/**
	 * @param endData the endData to set
	 */
	public void setEndData(float endData) {
		this.endData = endData;
	}

	/**
	 * @param endHeight the endHeight to set
	 */
	public void setEndHeight(int endHeight) {
		this.endHeight = endHeight;
	}
	public void setEndWeight(float endWeight) {
		this.endWeight = endWeight;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(int lang) {
		this.lang = lang;
	}
	
	/**
	 * @param longText the longText to set
	 */
	public void setLongText(String longText) {
		this.longText = longText;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	/**
	 * @param startAge the startAge to set
	 */
	public void setStartAge(int startAge) {
		this.startAge = startAge;
	}

	public void setStartData(float startData) {
		this.startData = startData;
	} 

	/**
	 * @param startHeight the startHeight to set
	 */
	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

	public void setStartWeight(float startWeight) {
		this.startWeight = startWeight;
	}



	public void setType(int type) {
		this.type = type;
	}



	/**
	 * toString includes briefText and longText in full, so a logged record can be long.
	 */
	@Override
	public String toString() {
		return "WeightStandard [id=" + id + ", type=" + type + ", name="
				+ name + ", sex=" + sex + ", startAge=" + startAge
				+ ", endAge=" + endAge + ", startHeight=" + startHeight
				+ ", endHeight=" + endHeight + ", startData=" + startData
				+ ", endData=" + endData + ", index=" + index + ", count="
				+ count + ", startWeight=" + startWeight + ", endWeight="
				+ endWeight + ", briefText=" + briefText + ", longText="
				+ longText + ", lang=" + lang + "]";
	}
	
}
