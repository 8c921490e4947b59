/*
 * Tags where a weight record's values came from; each constant pairs a short code, which
 * FormulaCalculator stores through getVal, with a label.
 */
package com.dormetia.odm.kissfit.common;

public enum EnumDataSource {
    TYPE_DEFAULT((short)0,"正常数据"),
    TYPE_RESISTANCE_ZERO((short)1,"电阻抗为0"),
    TYPE_YOUNG((short)2,"未成年人"),
    TYPE_MANUALLY_ADD((short)3,"手动添加");

    private short val;
    private String name;
    private EnumDataSource(short val,String name) {
        this.val = val;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public short getVal() {
        return val;
    }
}
