/*
 * Holds static helpers for the UI layer: screen position and natural size of a view, a six-digit
 * random code, email and mobile-number checks, an installed-package check and a
 * relation-code-to-text lookup. The lookup shares the static relationMap, which setmap refills
 * from string resources on every call, so labels follow the current locale.
 */
package com.dormetia.odm.kissfit.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.dormetia.odm.kissfit.R;

import org.apache.commons.lang.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * Shared by all callers and filled only by setmap. It is empty until setmap or
	 * shortToRelationDesc has run once.
	 */
	public static final  Map<Integer, String> relationMap = new LinkedHashMap<>();

	private static boolean matchesRegex(String rule, String text){
		Pattern mPattern = Pattern.compile(rule);
		Matcher mMatcher = mPattern.matcher(text);
		return mMatcher.matches();
	}

	/**
	 * Returns {x, y, width, height}. x and y are the view's screen position. The size comes from
	 * measuring with UNSPECIFIED specs, which gives the view's natural size and can differ from
	 * its laid-out size.
	 */
	public static int[] getLocation(View target){
		int[] location = new int[4];

		int[] loc = new int[2];
		target.getLocationOnScreen(loc);
		location[0] = loc[0];
		location[1] = loc[1];

		target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = target.getMeasuredWidth();
		int height = target.getMeasuredHeight();

		location[2] = width;
		location[3] = height;
		return location;
	}

	/**
	 *  生成六位随机数
	 * @return
	 */
	public static String getRandomData(){

		// Math.random()*9 + 1 lies in [1, 10), so max lies in [100000, 999999]. For example 0.5
		// gives 550000. Only exactly 100000 takes the second branch and becomes 200000, so the
		// result always has six digits.
		int max = (int) (((Math.random()*9 + 1) * (100000)));
		if (max>100000){
			return String.valueOf(max);
		}else {
			return String.valueOf(max + 100000);
		}
	}

	//常用正则匹配

	/**
	 * 验证邮箱
	 */
	public static boolean isEmail(String email){
		String regex = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
		// A null or blank address returns true, so only a non-blank address is checked against the
		// pattern.
		if (email == null || email.trim().length() < 1){
			return true;
		}
		return email.matches(regex);
	}


	public static boolean isEmpty(String str){
		// True for null, empty or whitespace-only text.
		return StringUtils.isBlank(str) || StringUtils.isEmpty(StringUtils.trimToEmpty(str));
	}
	/**
	 * 判断指定包名的应用是否安装
	 * @param context
	 * @return
	 */
	public static boolean isInstallWeibo(Context context,String weiPackName){
		PackageInfo info = null;
		//获取packageManager
		PackageManager packageManager = context.getPackageManager();
		//获取指定程序的包信息
		try {
			// A missing package throws NameNotFoundException, leaving info null and the result
			// false.
			info = packageManager.getPackageInfo(weiPackName,0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info != null;
	}


	/**
	 * 验证电话号码
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles){
		// Accepts exactly 11 digits starting with 1, with a second digit of 2, 3, 4, 5, 7 or 8.
		return matchesRegex("^[1][234578][0-9]{9}$", mobiles);
	}


	/**
	 * put overwrites existing keys, so repeated calls keep one entry per code. Code 88 is the
	 * fallback that shortToRelationDesc uses.
	 */
	public static void setmap(Context context){
		relationMap.put(1, context.getResources().getString(R.string.familyRelationDad));
		relationMap.put(2, context.getResources().getString(R.string.familyRelationMom));
		relationMap.put(3, context.getResources().getString(R.string.familyRelationHusband));
		relationMap.put(4, context.getResources().getString(R.string.familyRelationWife));
		relationMap.put(5, context.getResources().getString(R.string.familyRelationSon));
		relationMap.put(6, context.getResources().getString(R.string.familyRelationDaughter));
		relationMap.put(7, context.getResources().getString(R.string.familyRelationGranddad));
		relationMap.put(8, context.getResources().getString(R.string.familyRelationGrandma));

		relationMap.put(9, context.getResources().getString(R.string.familyRelationYbrother));
		relationMap.put(10, context.getResources().getString(R.string.familyRelationYsister));

		relationMap.put(88, context.getResources().getString(R.string.familyRelationOthers));
	}
	/**
	 * 将关系代码转换为关系描述
	 * @param relationCode
	 * @return
	 */
	public static String shortToRelationDesc(int relationCode, Context context) {
		setmap(context);
		// 语言代码为2时，11、12分别映射为9、10
		if (com.dormetia.odm.kissfit.common.util.CommonUtil.getLanguageCode() == 2) {
			if (relationCode == 11) {
				relationCode = 9;
			}
			if (relationCode == 12) {
				relationCode = 10;
			}
		}


		// Any code without an entry, such as 11 when the language code is not 2, gets the code-88
		// text.
		return relationMap.containsKey(relationCode) ? relationMap.get(relationCode) : relationMap.get(88);
	}
}
