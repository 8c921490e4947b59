/*
 * Weight display units, each with a code and a label read from Android string resources; CalcUtils
 * switches on these constants to convert between kilograms and the shown unit.
 */
package com.dormetia.odm.kissfit.common;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;

public enum EnumWeightUnit {
    /**
     * Labels are resolved once, when the enum class initialises, so MainApplication.mContext must
     * be set before first use, and a later language change does not update them. UNIT_NO uses the
     * kg label.
     */
    UNIT_NO(0, MainApplication.mContext.getResources().getString(R.string.setting_kg)),
    UNIT_KG(1,MainApplication.mContext.getResources().getString(R.string.setting_kg)),
    UNIT_LB(2,MainApplication.mContext.getResources().getString(R.string.setting_lb)),
    UNIT_JING(3,MainApplication.mContext.getResources().getString(R.string.setting_jin));

    private int val;
    private String name;
    private EnumWeightUnit(int val,String name) {
        this.val = val;
        this.name = name;
    }

    /**
     * Codes 0 and 1, and any unknown value, give UNIT_KG, so get never returns UNIT_NO.
     */
    public static EnumWeightUnit get(int val) {
        EnumWeightUnit unit;
        switch (val) {
            case 0:
                unit = UNIT_KG;
                break;
            case 1:
                unit = UNIT_KG;
                break;
            case 2:
                unit = UNIT_LB;
                break;
            case 3:
                unit = UNIT_JING;
                break;
            default:
                unit = UNIT_KG;
        }
        return unit;
    }

    public String getName() {
        return name;
    }

    public int getVal() {
        return val;
    }
}
