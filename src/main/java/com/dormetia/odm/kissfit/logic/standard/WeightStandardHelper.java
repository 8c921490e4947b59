/*
 * Looks up body-composition reference bands (WeightStandard rows) in a local ORMLite database.
 * getStandard normalises sex, age and language, builds a per-type filter matching the measured
 * value against each row's StartData/EndData range, and returns the first matching row or a blank
 * WeightStandard. getTypeList uses a per-type filter without the value range and maps each row's
 * Index to its EndData, giving the upper bound of every band. Both fetch the StandardDbManager
 * singleton lazily and catch every exception, returning their empty defaults.
 */
package com.dormetia.odm.kissfit.logic.standard;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dormetia.odm.kissfit.common.EnumStandardDateType;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.data.StandardDbManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightStandard;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightStandardHelper {
    /**
     * Caps for getStandard's over-range retry: a value above its cap that matches no row is looked
     * up again at the cap itself, e.g. BMI 75 is given the band that contains 60.
     */
    private final float bmiDataLimit = 60f;
    private final float fatDataLimit = 60f;
    private final float waterDataLimit = 100f;
    private final float muscleDataLimit = 100f;
    private final float boneWeightLimit = 10f;
    private Context context;

    private StandardDbManager databaseHelper = null;

    /**
     * Fetched on first use and reused by both lookups.
     */
    private StandardDbManager getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = StandardDbManager.getInstance(context);
        }
        return databaseHelper;
    }

    public WeightStandardHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取规则
     */
    public WeightStandard getStandard(EnumStandardDateType type, UserBase user, float data, float weight) {
        // Returned unchanged when no row matches or the query throws.
        WeightStandard basestandard = new WeightStandard();
        // A null user is treated as sex 1, age 20.
        short sex = 1;
        int age = 20;
        if (user != null) {
            sex = user.getSex();
            age = user.getAge();
            user.getHeight();
        }

        // Ages outside 18–120 become 18, e.g. both 15 and 130 look up the 18-year-old band.
        if (age < 18 || age > 120) {
            age = 18;
        }

        // Sex values outside 0–3 fall back to 0.
        if (sex < 0 || sex > 3) {
            sex = 0;
        }
        // languages other than 2 and 4 fall back to code 1
        int info_lang = CommonUtil.getLanguageCode();
        if (info_lang != 2 && info_lang != 4) {
            info_lang = 1;
        }
        try {
            Dao<WeightStandard, Integer> dao = getDatabaseHelper().getWeightStandardDao();
            QueryBuilder<WeightStandard, Integer> queryBuilder = dao.queryBuilder();
            // Most types match StartData < data <= EndData; VISCERAL and BMI include both ends,
            // and PROTEIN uses StartData <= data < EndData. Where ranges share an endpoint, an
            // inclusive match can hit two rows and the first returned is used.
            switch (type) {
                case TYPE_FAT:
                    // Fat bands are also selected by age, StartAge <= age <= EndAge.
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().le("StartAge", age).and().ge("EndAge", age).and()
                            .lt("StartData", data).and().ge("EndData", data);
                    // This query only decides whether to retry; the final clause is queried again
                    // after the switch.
                    List<WeightStandard> listFat = dao.query(queryBuilder.prepare());
                    // E.g. fat 65 with no row: the clause is rebuilt with 60, which must satisfy
                    // StartData < 60 <= EndData.
                    if (data > fatDataLimit && listFat.size() == 0) {
                        listFat.clear();
                        // clear() drops the first clause so the retry clause replaces it instead
                        // of being combined with it.
                        queryBuilder.clear();
                        queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().le("StartAge", age).and().ge("EndAge", age).and()
                                .lt("StartData", fatDataLimit).and().ge("EndData", fatDataLimit);
                    }
                    break;
                case TYPE_WATER:
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().lt("StartData", data).and().ge("EndData", data);
                    List<WeightStandard> listWater = dao.query(queryBuilder.prepare());
                    if (data > waterDataLimit && listWater.size() == 0) {
                        listWater.clear();
                        queryBuilder.clear();
                        queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().lt("StartData", waterDataLimit).and().ge("EndData", waterDataLimit);
                    }
                    break;
                case TYPE_VISCERAL:
                    // Visceral bands ignore sex and age.
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().le("StartData", data).and().ge("EndData", data);
                    break;
                case TYPE_MUSCLE:
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().lt("StartData", data).and().ge("EndData", data);
                    List<WeightStandard> listMuscle = dao.query(queryBuilder.prepare());
                    if (data > muscleDataLimit && listMuscle.size() == 0) {
                        listMuscle.clear();
                        queryBuilder.clear();
                        queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().lt("StartData", muscleDataLimit).and().ge("EndData", muscleDataLimit);
                    }
                    break;
                case TYPE_GETMAXVISCERAL:
                    // Takes no measured value; it selects the row with Index 2 for the user's sex
                    // and age.
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().le("StartAge", age).and().ge("EndAge", age).and().eq("Index", 2);
                    break;
                case TYPE_BMI:
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().le("StartData", data).and().ge("EndData", data);
                    List<WeightStandard> listBmi = dao.query(queryBuilder.prepare());
                    if (data > bmiDataLimit && listBmi.size() == 0) {
                        listBmi.clear();
                        queryBuilder.clear();
                        queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().le("StartData", bmiDataLimit).and().ge("EndData", bmiDataLimit);
                    }

                    break;
                case TYPE_BONE:
                    // Bone rows are matched on body weight and measured value together, both with
                    // exclusive lower bounds.
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().lt("StartWeight", weight).and().ge("EndWeight", weight)
                            .and().lt("StartData", data).and().ge("EndData", data);
                    break;
                case TYPE_PROTEIN:
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().le("StartData", data).and().gt("EndData", data);
                    break;
                default:
                    queryBuilder.where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).lt("StartData", data).and().ge("EndData", data);
                    break;
            }
            // Runs the clause left by the switch, which is the cap-based one if a retry was built.
            List<WeightStandard> list = dao.query(queryBuilder.prepare());

            if (list != null && list.size() > 0) {
                // No ordering is set, so with several matches the first row the database returns
                // wins.
                basestandard = list.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return basestandard;
    }

    /**
     * 获取规则
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Float> getTypeList(EnumStandardDateType type, UserBase user, float data) {
        short sex = 1;
        // A null user gives sex 1 and age 18; unlike getStandard there is no upper age bound and
        // sex is not range-checked.
        int age = 0;
        Map<Integer, Float> mapList = new HashMap<Integer, Float>();
        if (user != null) {
            sex = user.getSex();
            age = user.getAge();
            user.getHeight();
        }

        if (age < 18) {
            age = 18;
        }
        int info_lang = CommonUtil.getLanguageCode();

        try {
            // Same language fallback as getStandard: codes other than 2 and 4 become 1.
            if (info_lang != 2 && info_lang != 4) {
                info_lang = 1;
            }
            Dao<WeightStandard, Integer> dao = getDatabaseHelper().getWeightStandardDao();
            // Ascending Index puts the bands in order from lowest to highest.
            QueryBuilder<WeightStandard, Integer> queryBuilder = dao.queryBuilder().orderBy("Index", true);
            switch (type) {
                case TYPE_FAT:
                    // Only fat bands are narrowed to the user's age here; the other types return
                    // every band for the language (and sex where filtered).
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().le("StartAge", age).and().ge("EndAge", age);
                    break;
                case TYPE_WATER:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex);
                    break;
                case TYPE_VISCERAL:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang);
                    break;
                case TYPE_PROTEIN:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang);
                    break;
                case TYPE_MUSCLE:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex);
                    break;
                case TYPE_BMI:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang);
                    break;
                case TYPE_BONE:
                    // For bone, data is the body weight, matched StartWeight <= data <= EndWeight,
                    // not a measured value.
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex).and().le("StartWeight", data).and().ge("EndWeight", data);
                    break;
                default:
                    queryBuilder.orderBy("Index", true).where().eq("Type", type.getVal()).and().eq("lang", info_lang).and().eq("Sex", (int) sex);
                    break;
            }
            List<WeightStandard> list = dao.query(queryBuilder.prepare());

            if (list != null && list.size() > 0) {
                for (WeightStandard bean : list) {
                    // Keys are band indexes and values their upper bounds, e.g. rows (1, 18.5) and
                    // (2, 24) give {1=18.5, 2=24}; a repeated Index keeps the later row.
                    mapList.put(bean.getIndex(), bean.getEndData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty when nothing matches or the query fails.
        return mapList;
    }
}
