/*
 * Three constants with no fields; callers compare them by identity.
 */
package com.dormetia.odm.kissfit.common;

/**
 * 体重数据的来源,决定FormulaCalculator写入visceraFat的标记
 */
public enum EnumFormulaFromType {
    FROM_MAIN,
    FROM_OFFLINE,
    FROM_INPUT
}
