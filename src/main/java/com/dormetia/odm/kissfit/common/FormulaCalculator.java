/*
 * Turns a raw scale reading into a body-composition record for a user. fromWeightInfo takes a fat
 * value, either the one the scale reports or one computed by FormulaJNI. It gets the other
 * measures from FormulaJNI.formValue, derives visceral fat through the user's standard and protein
 * from BMI, then either keeps every value or zeroes most of them for minors and failed readings.
 * getBmr and getVisFat are standalone formulas; getVisFat is also the last step of the viscera
 * path.
 */
package com.dormetia.odm.kissfit.common;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.logic.standard.WeightStandardHelper;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.fenvatia.scale.logic.config.FormulaJNI;

import java.util.Locale;

public class FormulaCalculator {
    private static final String logTag = null;

    /**
     * Fat outside 5 to 75 becomes 0, which fromWeightInfo then treats as a failed reading: 4.9 and
     * 80 give 0, while 30 stays 30.
     */
    private static float clampFat(float fat) {
        if (fat < 5.0f) {
            fat = 0.0f;
        } else if (fat > 75.0f) {
            fat = 0.0f;
        }

        return fat;
    }

    /**
     * Uses the measured user's sex and standard. The end value of the viscera standard is the
     * reference fat passed to getVisFat.
     */
    private static int getVisFatFromStandard(UserBase user, float fat, float weight) {
        short sex = user.getSex();
        AppLogger.debug(logTag, "");
        WeightStandardHelper standardHelper = new WeightStandardHelper(MainApplication.mContext);
        // The standard is fetched with the already clamped fat, so a fat of 0 still triggers a
        // lookup.
        return getVisFat(fat,
                standardHelper.getStandard(
                        EnumStandardDateType.TYPE_GETMAXVISCERAL,
                        user, fat, weight).getEndData(),
                sex);
    }

    /**
     * The long expression reduces to proteinStage + 18, because the weight/100, /100*100 and
     * /weight*100 steps cancel. The result therefore lies between 15.5 and 20.5 whatever the
     * weight: BMI 25 gives 18 - 3^0.25 = 16.68, and BMI 14 gives 18 + 2 = 20.00. A weight of 0
     * yields NaN, which toFloat returns unchanged.
     */
    public static float calcProtein(float bmi, float weight) {
        double proteinStage = 0;
        if (bmi > 22.0f) {
            proteinStage = 0 - Math.pow(bmi - 22, 0.25);
        } else {
            proteinStage = Math.pow(22 - bmi, 1 / 3f);
        }
        // The ±2.5 limits are reached only above BMI 61.06 or below BMI 6.375.
        if (proteinStage <= -2.5) {
            proteinStage = -2.5;
        }

        if (proteinStage >= 2.5) {
            proteinStage = 2.5f;
        }

        float protein = CalcUtils.toFloat((float) ((proteinStage + 18) * (weight / 100) / 100 * 100) / weight * 100, 2);
        return protein;
    }

    public static WeightInfo fromWeightInfo(UserBase user, WeightBle weightBle, EnumFormulaFromType fromType) {

        WeightInfo w = new WeightInfo();
        float weight = weightBle.getWeight();

        float fat = 0;
        int devicesVer = weightBle.getScaleDevicesVer();
        // From device version 30 on, the scale's own fat is used when it lies within 5 to 75.
        // Otherwise, and always for older versions, fat is computed from height, age, sex, weight
        // and resistance.
        if (devicesVer >= 30) {
            fat = weightBle.getFat();
            if (fat < 5 || fat > 75) {
                fat = FormulaJNI.formFat(user.getHeight(), user.getAge(), user.getSex(), weight, weightBle.getResistance(), devicesVer, user.getBodyType(), Locale.getDefault().getLanguage());
            }
        } else {
            fat = FormulaJNI.formFat(user.getHeight(), user.getAge(), user.getSex(), weight, weightBle.getResistance(), devicesVer, user.getBodyType(), Locale.getDefault().getLanguage());
        }

        // formValue receives the fat before clamping. Results are read by position, and index 0 is
        // not used here.
        float[] data = FormulaJNI.formValue(user.getHeight(), user.getAge(), user.getSex(), weight, weightBle.getResistance(), fat, devicesVer, user.getBodyType(), Locale.getDefault().getLanguage());
        //bmi
        float bmi = data[1];
        //bmr
        float bmr = data[5];

        //fat ,water,muscle,bone
        fat = clampFat(fat);
        float water = data[4];
        float muscle = data[2];
        float bone = data[3];

        //somaAge
        int somaAge = CalcUtils.toInt(data[6]);

        // Visceral fat and protein are computed before the branch, so they run even for records
        // that end up zeroed.
        int visceralFat = getVisFatFromStandard(user, fat, weight);
        float proteinRate = calcProtein(bmi, weight);

        // A clamped fat of 0 also lands here; in that case neither data source below is set.
        if (user.getAge() < 18 || fat <= 0 || weightBle.getResistance() <= 0) {
            w.setBmi(bmi);
            w.setBmr(0);
            w.setSomaAge(0);
            w.setBone(0);
            w.setFat(0);
            w.setId(0);
            w.setKcal(0);
            w.setMuscle(0);
            w.setResistance(0);
            w.setUserId(user.getUserId());
            w.setVisceraFat(0);
            w.setWater(0);
            w.setProtein(0);
            w.setVisfat(0);

            // Weight, timestamp and device identity are kept in the zeroed record, as is the BMI.
            w.setWeight(weightBle.getWeight());
            w.setTimeStamp(DateUtils.dateToTimeStamp(weightBle.getCreateTime()));
            w.setDeviceName(weightBle.getDeviceName());
            w.setDeviceNo(weightBle.getDeviceNo());
            w.setDeviceUUID(weightBle.getDeviceUUID());
            w.setMacNo(weightBle.getMacNo());
            w.setDeviceVersion(String.valueOf(weightBle.getScaleDevicesVer()));

            if(user.getAge() < 18) {
                w.setDataSource(EnumDataSource.TYPE_YOUNG.getVal());
            } else if(weightBle.getResistance() <= 0) {
                w.setDataSource(EnumDataSource.TYPE_RESISTANCE_ZERO.getVal());
            }

            w.setProtein(0);
            w.setVisfat(0);
        } else {
            w.setBmi(bmi);
            w.setBmr(bmr);
            w.setSomaAge(somaAge);
            w.setBone(bone);

            w.setTimeStamp(DateUtils.dateToTimeStamp(weightBle.getCreateTime()));
            w.setDeviceName(weightBle.getDeviceName());
            w.setDeviceNo(weightBle.getDeviceNo());
            w.setDeviceUUID(weightBle.getDeviceUUID());
            w.setMacNo(weightBle.getMacNo());

            w.setFat(fat);
            w.setId(0);
            w.setKcal(0);
            w.setMuscle(muscle);
            w.setResistance(weightBle.getResistance());
            w.setUserId(user.getUserId());
            // visceraFat holds 1 when the reading's user id matches this user and holds that other
            // id otherwise; the fromType check below may overwrite it.
            if (weightBle.getUserId() == user.getUserId()) {
                w.setVisceraFat(1);
            } else {
                w.setVisceraFat(weightBle.getUserId());
            }

            w.setWater(water);
            w.setWeight(weightBle.getWeight());
            w.setDeviceVersion(String.valueOf(weightBle.getScaleDevicesVer()));
            w.setDataSource(EnumDataSource.TYPE_DEFAULT.getVal());
            w.setProtein(proteinRate);
            w.setVisfat(visceralFat);

        }
        // For FROM_OFFLINE this replaces visceraFat with 200, and for FROM_MAIN or FROM_INPUT with
        // 100; every other type keeps the value set in the branch.
        if (fromType == EnumFormulaFromType.FROM_OFFLINE) {
            w.setVisceraFat(200);
        } else if (fromType == EnumFormulaFromType.FROM_MAIN || fromType == EnumFormulaFromType.FROM_INPUT) {
            w.setVisceraFat(100);
        }

        // Each new record starts unsynced.
        w.setSyncCloud(false);

        return w;
    }

    /**
     * 重新计算基础代谢率
     */
    public static int getBmr(UserBase userInfo, float value) {
        // Uses the Mifflin-St Jeor form, then truncates and rounds down to the hundred. Male,
        // value 70, height 175, age 30: 700 + 1093.75 - 150 + 5 = 1648.75, truncated to 1648, then
        // 1600. Results of 100 or less are kept as they are.
        float height = userInfo.getHeight();
        double baseMetabolism = 0;
        if (userInfo.getSex() == UserBase.MALE) {
            baseMetabolism = 10.0f * value + height * 6.25 - 5.0f * userInfo.getAge() + 5.0;
        } else {
            baseMetabolism = 10.0f * value + height * 6.25 - 5.0f * userInfo.getAge() - 161.0;
        }

        int k = (int) baseMetabolism;
        if (k > 100) {
            k = (k / 100) * 100;
        }
        return k;
    }

    /**
     * The rating is 9 plus the fat's distance from the standard over a divisor. The divisor is 1.1
     * above the standard; at or below it, 1.4 for male or any other sex code and 1.8 for female.
     * The result is rounded half up and clamped to 1..30. Fat 29 with standard 21 gives 9 + 8/1.1
     * = 16.27, so 16.
     */
    public static int getVisFat(float fat, float standard, int sex) {
        int visFat = 0;
        float base = 9;
        float divisor = 1.4f;
        float diff = fat - standard;
        if (diff > 0) {
            divisor = 1.1f;
        } else if (sex == UserBase.MALE) {
            divisor = 1.4f;
        } else if (sex == UserBase.FEMALE) {
            divisor = 1.8f;
        }

        float visFloat = base + diff / divisor;

        visFat = (int) (visFloat + 0.5);
        if (visFat < 1) {
            visFat = 1;
        } else if (visFat > 30) {
            visFat = 30;
        }
        System.out.println("visFat:" + visFat);
        return visFat;
    }

    /**
     * Runs getVisFat on fat 29, standard 21 and sex code 1, so "visFat:16" prints twice, once
     * inside getVisFat.
     */
    public static void main(String[] args) {
        FormulaCalculator formulaCalculator = new FormulaCalculator();
        int visFat = getVisFat(29.0f, 21.0f, 1);
        System.out.println("visFat:" + visFat);
    }
}
