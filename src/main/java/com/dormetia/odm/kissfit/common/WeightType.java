/*
 * Enum with two constants and no fields or methods.
 */
package com.dormetia.odm.kissfit.common;

public enum WeightType {
    weightChar,
    weightInfo
    ;
}
