/*
 * Stand-in for the scale maker's native body-composition library (FormulaJNI, a .so that cannot
 * be had). Same calls, computed in Java from published bioimpedance formulas:
 * - fat-free mass: Sun et al., Am J Clin Nutr 2003;77:331-340 (NHANES III BIA equations);
 * - skeletal muscle mass: Janssen et al., J Appl Physiol 2000;89:465-471;
 * - water: FFM hydration 73.2% (Pace & Rathbun 1945); bone mineral: 6.8% of FFM (Brozek 1963);
 * - BMR: Katch-McArdle (370 + 21.6 * FFM); body age: the age at which Mifflin-St Jeor gives
 *   that BMR (metabolic age).
 */
package com.fenvatia.scale.logic.config;

public class FormulaJNI {

    /**
     * @return 体脂率 %, 0 when height or impedance is missing
     */
    public static float formFat(int height, int age, short sex, float weight, int resistance,
                                int scaleVer, short bodyType, String lang) {
        if (height <= 0 || resistance <= 0 || weight <= 0) {
            return 0;
        }
        float index = (float) height * height / resistance;
        float ffm = sex == 1 ? -10.678f + 0.652f * index + 0.262f * weight + 0.015f * resistance
                : -9.529f + 0.696f * index + 0.168f * weight + 0.016f * resistance;
        return (weight - ffm) / weight * 100;
    }

    /**
     * @return [0] fat %, [1] BMI, [2] muscle %, [3] bone kg, [4] water %, [5] BMR kcal, [6] body age;
     * all but BMI are 0 when the impedance or fat is missing
     */
    public static float[] formValue(int height, int age, short sex, float weight, int resistance,
                                    float fat, int scaleVer, short bodyType, String lang) {
        float[] values = new float[7];
        if (height <= 0 || weight <= 0) {
            return values;
        }
        values[1] = weight / (height / 100f) / (height / 100f);
        if (resistance <= 0 || fat <= 0 || fat >= 100) {
            return values;
        }
        float ffm = weight * (1 - fat / 100);
        float muscle = 0.401f * height * height / resistance + (sex == 1 ? 3.825f : 0) - 0.071f * age + 5.102f;
        float bmr = 370 + 21.6f * ffm;
        float bodyAge = (10 * weight + 6.25f * height + (sex == 1 ? 5 : -161) - bmr) / 5;
        values[0] = fat;
        values[2] = muscle / weight * 100;
        values[3] = 0.068f * ffm;
        values[4] = 0.732f * ffm / weight * 100;
        values[5] = bmr;
        values[6] = Math.max(18, Math.min(90, bodyAge));
        return values;
    }
}
