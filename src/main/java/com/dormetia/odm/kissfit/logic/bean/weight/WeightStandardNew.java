/*
 * Maps one row of the ORMLite table StandardNew: a type, a sex, an age range and a data range,
 * plus a name, a title and brief and long texts. ORMLite fills instances through the no-argument
 * constructor, and each of the eleven fields has a plain getter and setter with no checks.
 * toString lists all of them and puts the text ones in quotes.
 */
package com.dormetia.odm.kissfit.logic.bean.weight;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description :   新建议表
 */
@DatabaseTable(tableName = "StandardNew")
public class WeightStandardNew {

    /**
     * id = true makes Id the primary key ORMLite uses for lookups and updates by id. It is not
     * generated, so every row must be given its value before it is written.
     */
    @DatabaseField(columnName = "Id", id = true)
    private int id;

    @DatabaseField(columnName = "Type")
    private int type;

    @DatabaseField(columnName = "Name")
    private String name;

    @DatabaseField(columnName = "Sex")
    private int sex;

    /**
     * Nothing here checks that startAge is not above endAge or that startData is not above
     * endData. Whether the bounds are inclusive is decided by the code that compares values
     * against them.
     */
    @DatabaseField(columnName = "StartAge")
    private int startAge;

    @DatabaseField(columnName = "EndAge")
    private int endAge;

    @DatabaseField(columnName = "StartData")
    private float startData;

    @DatabaseField(columnName = "EndData")
    private float endData;

    @DatabaseField(columnName = "Title")
    private String title;

    @DatabaseField(columnName = "BriefText")
    private String briefText;

    /**
     * The column name is spelled LONGTEXT, unlike the mixed-case names of the other columns, and
     * it must match the table's actual column for this field to load.
     */
    @DatabaseField(columnName = "LONGTEXT")
    private String longText;



    public String getBriefText() {
        return briefText;
    }

    public int getEndAge() {
        return endAge;
    }

    public float getEndData() {
        return endData;
    }

    public int getId() {
        return id;
    }

    public String getLongText() {
        return longText;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public int getStartAge() {
        return startAge;
    }

    public float getStartData() {
        return startData;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBriefText(String briefText) {
        this.briefText = briefText;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public void setEndData(float endData) {
        this.endData = endData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public void setStartData(float startData) {
        this.startData = startData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, so a null name, title or text prints as
        // 'null'.
        return "WeightStandardNew{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", startAge=" + startAge +
                ", endAge=" + endAge +
                ", startData=" + startData +
                ", endData=" + endData +
                ", title='" + title + '\'' +
                ", briefText='" + briefText + '\'' +
                ", longText='" + longText + '\'' +
                '}';
    }
}
