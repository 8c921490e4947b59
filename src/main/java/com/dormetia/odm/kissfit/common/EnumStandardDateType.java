/*
 * Lists the body measures a standard can be looked up for, each with a numeric code and a display
 * label; get maps a code back to a constant.
 */
package com.dormetia.odm.kissfit.common;

public enum EnumStandardDateType {
    TYPE_BMI(1,"BMI"),
    TYPE_FAT(2,"脂肪"),
    TYPE_WATER(3,"水分"),
    TYPE_MUSCLE(4,"肌肉"),
    TYPE_BONE(5,"骨量"),
    TYPE_BMR(6,"基础代谢率"),
    TYPE_VISCERAL(7,"内脏脂肪"),
    TYPE_PROTEIN(8,"蛋白质"),
    /**
     * FormulaCalculator passes this to WeightStandardHelper.getStandard to fetch the viscera
     * reference; its code 2 duplicates TYPE_FAT's.
     */
    TYPE_GETMAXVISCERAL(2,"内脏脂肪获取最大值"),

    ;

    private int val;
    private String name;

    private EnumStandardDateType(int val, String name)
    {
        this.val = val;
        this.name = name;
    }

    /**
     * Only codes 1 to 4 resolve, and any other value throws IllegalArgumentException. Code 2 gives
     * TYPE_FAT, never TYPE_GETMAXVISCERAL.
     */
    public static EnumStandardDateType get(int val) {
        EnumStandardDateType enumStandardDateType;
        switch (val) {
            case 1:
                enumStandardDateType = TYPE_BMI;
                break;
            case 2:
                enumStandardDateType = TYPE_FAT;
                break;
            case 3:
                enumStandardDateType = TYPE_WATER;
                break;
            case 4:
                enumStandardDateType = TYPE_MUSCLE;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return enumStandardDateType;
    }

    public String getName() {
        return name;
    }

    public int getVal() {
        return val;
    }
}
