/*
 * Fills one body-composition card: an icon, title, intro text and a progress view whose content
 * depends on the composition type. For types 0 to 5 initData fetches a standard and a
 * key-to-boundary map from the calculator, then setupProgress derives the boundary list, the track
 * width and the position of the value, and starts the animation. Types 6 to 8 instead show a
 * single section with one text line and clear the standard. initView must run before initData,
 * because initData writes to the views it binds, and startProgressAnim replays the width and
 * position left by the last setupProgress.
 */
package com.dormetia.odm.kissfit.ui.composition;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.EnumStandardDateType;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightStandard;
import com.dormetia.odm.kissfit.logic.standard.WeightStandardHelper;
import com.dormetia.odm.kissfit.ui.widget.view.BodyCompositionProgressView;

import java.util.ArrayList;
import java.util.Map;

public class BodyCompositionHolder {
    private static final String TAG = "TrueLies" + BodyCompositionHolder.class.getName();

    private ImageView icon = null;
    private TextView titleView = null;
    private TextView introView = null;
    private BodyCompositionProgressView progressView = null;

    /**
     * Standard for the current value; set to null for types 6 to 8, which have no graded ranges.
     */
    private WeightStandard standard = null;
    /**
     * Map from section key to boundary value, as returned by calculator.getTypeList; read by
     * findTypeKey and setupProgress.
     */
    private Map<Integer, Float> typeList = null;
    private String[] drawStrings = null;

    private Context context = null;

    // 体脂、肌肉、水、蛋白质、内脏脂肪年龄用于渐变色的MAX值
    private ArrayList<Float> compositionIndexes = null;
    // 渐变色的总宽度
    private float sectionTotalWidth = 0;
    // 要展示的值的当前位置
    private float compositionValue = 0;

    // 通过initData传入的数据
    private WeightChart weightChart = null;      // 用户的体脂数据
    private WeightStandardHelper calculator = null;
    private UserBase user = null;                // 用户信息

    // 根据值查找对应的类型键，找不到时返回0
    private int findTypeKey(float value){
        // Compares floats exactly, so the value must equal a stored entry; with duplicate values
        // the first entry in the map's iteration order wins.
        for(Map.Entry<Integer, Float> entry : typeList.entrySet()){
            float typeValue = entry.getValue();
            if(typeValue == value)
                return entry.getKey();
        }
        return 0;
    }

    private String getLocalString(int resId){
        return context.getResources().getString(resId);
    }

    // 设置进度条的分段、当前值和位置，然后开始动画
    private void setupProgress(WeightStandard cmpStandard, float value, int startIndex, boolean isShowIndex, boolean isNeedFormatPercent, int type){
        // 拿到类型值列表
        compositionIndexes  = new ArrayList<>();

        // Collects boundaries for keys startIndex through startIndex + size - 1, skipping keys the
        // map lacks.
        for (int i = startIndex; i < typeList.size() + startIndex; i++){
            if(typeList.containsKey(i))
                compositionIndexes.add(typeList.get(i));
        }
        // When every key was found, the last boundary is dropped, leaving one value fewer than the
        // map; e.g. {0:18.5, 1:25, 2:30} becomes [18.5, 25].
        if (compositionIndexes.size() >= typeList.size()) {
            compositionIndexes.remove(compositionIndexes.size() - 1);
        }

        // Full track width is the section width times the count (as set below). For example, 4
        // sections of 100 px give 400.
        sectionTotalWidth = progressView.getCompositionSectionWidth() * (cmpStandard.getCount() != 0 ? cmpStandard.getCount() : typeList.size());
        // 设置当前的值
        compositionValue = value;

        progressView.setCompositionVal(value, isNeedFormatPercent, isNeedFormatPercent);
        progressView.setCompositionIndexArray(compositionIndexes, isShowIndex);

        if (value > 0){
            progressView.setTrilateralAndVernier(true);
        }else{
            progressView.setTrilateralAndVernier(false);
        }

        // 当前进度值
        float index = cmpStandard.getEndData() - cmpStandard.getStartData();
        float delt = value - cmpStandard.getStartData();
        float total = delt / index;
        int ckey = -1;

        // ckey is the zero-based section holding the value, taken from the key of the range's
        // upper boundary; type 5 subtracts 2, matching the startIndex of 2 that initData passes
        // for it.
        switch(type){
            case 5:
                ckey = findTypeKey(cmpStandard.getEndData()) - 2;
                break;
            default:
                ckey = findTypeKey(cmpStandard.getEndData()) - 1;
                break;
        }
        // Pixel position is whole sections before the value plus a fraction of one; e.g. width
        // 100, range 18.5 to 25 whose end has key 2, value 22: ckey 1, total 3.5 / 6.5 ≈ 0.54,
        // section ≈ 153.8, stored as 153.
        float section = ckey * progressView.getCompositionSectionWidth() + total * progressView.getCompositionSectionWidth();
        // Overwrites the raw value stored above, so startProgressAnim animates to this pixel
        // position.
        this.compositionValue = (int)section;
        // A nonzero count from the standard takes priority over the map size, matching the width
        // computed above.
        if (cmpStandard.getCount() != 0){
            progressView.setCompositionCount(cmpStandard.getCount());
        }else{
            progressView.setCompositionCount(typeList.size());
        }

        startProgressAnim();
    }

    /**
     * compositionType picks the metric; a type outside 0 to 8 only sets the icon and texts.
     */
    public void initData(int resId, String title, String introduce, int compositionType,
                         WeightChart userFenvatiaData, UserBase theUser, WeightStandardHelper calculator) {
        weightChart = userFenvatiaData;
        this.calculator = calculator;
        this.user = theUser;
        icon.setImageResource(resId);
        titleView.setText(title);
        introView.setText(introduce);

        // Values are formatted to one decimal with floatToStringDown and parsed back before use.
        switch (compositionType) {
            case 0: {
                // 拿到身体组织的标准
                standard = calculator.getStandard(EnumStandardDateType.TYPE_BMI, user, userFenvatiaData.getBmi(),
                        userFenvatiaData.getWeight());
                // 拿到类型值列表
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_BMI, user, userFenvatiaData.getWeight());
                // 初始化进度条
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getBmi(), 1)), 0, false, false, compositionType);

            }
            break;
            case 1: {
                standard = calculator.getStandard(EnumStandardDateType.TYPE_FAT, user, userFenvatiaData.getFat(),
                        userFenvatiaData.getWeight());
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_FAT, user, userFenvatiaData.getWeight());
                // Turned off here for types 1 to 5; setupProgress sets it again from the value.
                progressView.setTrilateralAndVernier(false);
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getFat(), 1)), 0, true, true, compositionType);
            }
            break;
            case 2: {
                standard = calculator.getStandard(EnumStandardDateType.TYPE_MUSCLE,  user, userFenvatiaData.getMuscle(),
                        userFenvatiaData.getWeight());
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_MUSCLE,  user, userFenvatiaData.getWeight());
                progressView.setTrilateralAndVernier(false);
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getMuscle(), 1)), 0, true, true, compositionType);
            }
            break;
            case 3: {
                standard = calculator.getStandard(EnumStandardDateType.TYPE_WATER,  user, userFenvatiaData.getWater(),
                        userFenvatiaData.getWeight());
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_WATER,  user, userFenvatiaData.getWeight());
                progressView.setTrilateralAndVernier(false);
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getWater(), 1)), 0, true, true, compositionType);
            }
            break;
            case 4: {
                standard = calculator.getStandard(EnumStandardDateType.TYPE_PROTEIN,  user, userFenvatiaData.getProtein(),
                        userFenvatiaData.getWeight());
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_PROTEIN,  user, userFenvatiaData.getWeight());
                progressView.setTrilateralAndVernier(false);
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getProtein(), 1)), 0, true, true, compositionType);
            }
            break;
            case 5: {
                standard = calculator.getStandard(EnumStandardDateType.TYPE_VISCERAL, user, userFenvatiaData.getVisfat(),
                        userFenvatiaData.getWeight());
                typeList = calculator.getTypeList(EnumStandardDateType.TYPE_VISCERAL, user, userFenvatiaData.getWeight());
                progressView.setTrilateralAndVernier(false);
                // Visceral data reads its keys from 2 onward and shows neither index labels nor a
                // percent format.
                setupProgress(standard, Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getVisfat(), 1)), 2, false, false, compositionType);
            }
            break;
            // Bone is shown as a share of weight, e.g. bone 3 and weight 60 give 5.0; a zero
            // weight skips the division and passes 0.
            case 6:
                // 计算骨量占体重比
                if (userFenvatiaData.getWeight() != 0)
                    progressView.setCompositionVal(Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getBone() / userFenvatiaData.getWeight() * 100, 1)), true, true);
                else
                    progressView.setCompositionVal(0, true, true);

                String boneLabel = getLocalString(R.string.userbone);
                String boneInfo = getLocalString(R.string.userboneinfo);
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(boneLabel);

                float boneWeight = userFenvatiaData.getBone();
                if (boneWeight <= 0){
                    stringBuilder.append(" --");
                }else{
                    // Bone weight is converted to the current user's unit and shown with one
                    // decimal and the unit's name.
                    stringBuilder.append(" " + CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(UserManager.getInstance().getCurrentUser().getUnit()), userFenvatiaData.getBone(), 1) + EnumWeightUnit.get(UserManager.getInstance().getCurrentUser().getUnit()).getName());
                }

                stringBuilder.append(boneInfo);

                float ratio = 0;

                // ratio stays 0 for a non-positive weight, which the next check turns into --.
                if (userFenvatiaData.getWeight() > 0) {
                    ratio = Float.parseFloat(CalcUtils.floatToStringDown(userFenvatiaData.getBone() / userFenvatiaData.getWeight() * 100, 1));
                }

                if (ratio <= 0) {
                    stringBuilder.append(" --");
                }else{
                    stringBuilder.append(" " + String.valueOf(ratio) + "%");
                }

                // One text string and a count of 1 replace the graded track.
                drawStrings = new String[]{stringBuilder.toString()};
                progressView.setDrawStringArray(drawStrings);
                progressView.setCompositionCount(1);

                this.standard = null;
                break;
            case 7:
                // 如果数据算不出来，则显示"--"
                int metabolism = 0;
                // BMR is shown only when the fat value converts to a positive int; otherwise
                // metabolism stays 0 and the text shows --.
                if (CalcUtils.toInt(userFenvatiaData.getFat()) <= 0) {
                    metabolism = 0;
                } else {
                    metabolism = (int) userFenvatiaData.getBmr();
                }
                progressView.setCompositionVal(metabolism, false, true);
                String bmr = getLocalString(R.string.userbmr);
                String desc = getLocalString(R.string.userbmrinfo);
                final StringBuilder sb = new StringBuilder();
                sb.append(bmr);
                if (metabolism <= 0)
                    sb.append(" --");
                else
                    sb.append(" " + String.valueOf(metabolism));

                sb.append(" " + desc);

                drawStrings = new String[]{sb.toString()};
                progressView.setDrawStringArray(drawStrings);
                progressView.setCompositionCount(1);

                this.standard = null;
                break;
            // Body age is shown as an int; zero or less shows -- in the text.
            case 8:
                progressView.setCompositionVal(CalcUtils.toInt(userFenvatiaData.getSomaAge()), false, true);
                String bodyAge = getLocalString(R.string.userbodyage);
                final StringBuilder bodyAgeBuilder = new StringBuilder();
                bodyAgeBuilder.append(bodyAge);
                int somaAge = CalcUtils.toInt(userFenvatiaData.getSomaAge());
                if (somaAge <= 0)
                    bodyAgeBuilder.append(" --");
                else
                    bodyAgeBuilder.append(" " + String.valueOf(somaAge));
                drawStrings = new String[]{bodyAgeBuilder.toString()};
                progressView.setDrawStringArray(drawStrings);
                progressView.setCompositionCount(1);

                this.standard = null;
                break;
        }
    }

    public void initView(View rootView, Context context) {
        // The context is kept for getLocalString.
        this.context = context;
        icon = (ImageView) rootView.findViewById(R.id.id_iv);
        titleView = (TextView) rootView.findViewById(R.id.id_tv);
        introView = (TextView) rootView.findViewById(R.id.id_introduce_tv);
        progressView = (BodyCompositionProgressView) rootView.findViewById(R.id.id_body_composition_view);
    }

    public void startProgressAnim(){
        progressView.progressVal(sectionTotalWidth, compositionValue);
    }
}
