package com.dormetia.odm.kissfit.common;

import com.dormetia.odm.kissfit.logic.bean.UserBase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Pattern;

public class CalcUtils {


	/**
	 * 精确的加法运算  由于一些float 类型的运算  会出现误差，借助BigDecimal 进行float 类型运算
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float add(float d1, float d2) {
		// Float.toString gives the short decimal text, so 0.1f becomes exactly 0.1 rather than its
		// binary expansion.
		BigDecimal b1 = new BigDecimal(Float.toString(d1));
		BigDecimal b2 = new BigDecimal(Float.toString(d2));

		// The exact sum is converted back to float, so the result is only as exact as a float.
		return b1.add(b2).floatValue();
	}
	
	
	/**
	 * 精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 用默认精度为10  保留10为小数 四舍五入
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float div(float d1, float d2) {
		return div(d1, d2, 10);
	}
	
	/**
	 * 精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param d1 被除数
	 * @param d2 除数
	 * @param scale 精度
	 * @return 两个参数的商
	 */
	public static float div(float d1, float d2, int scale) {
		// 如果精度小于0，抛出异常
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Float.toString(d1));
		BigDecimal b2 = new BigDecimal(Float.toString(d2));
		// A zero divisor throws ArithmeticException. Example: div(1, 3) keeps 0.3333333333 before
		// the float conversion.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	/**
	 * 精确的乘法 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static float mul(float v1,float v2){
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.multiply(b2).floatValue();
	}
	
	
	/**
	 * 精确的差值
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static float sub(float v1,float v2){
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.subtract(b2).floatValue();
	}


	/**
	 * 精确的取余
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static float remainder(float d1,float d2){
		BigDecimal b1 = new BigDecimal(Float.toString(d1));
		BigDecimal b2 = new BigDecimal(Float.toString(d2));
		return b1.remainder(b2).floatValue();
	}
	
	
	/**
	 * 将String  转换为 float，转换失败返回0
	 * 
	 * @param number
	 * @return
	 */
	public static float strToFloat(String number){
		return strToFloat(number, 0.0f);
	}
	
	public static float strToFloat(String number , float defaultValue){
		try{
			// Any parse failure, null included, returns defaultValue.
			defaultValue = Float.valueOf(number);
		}catch(Exception e){
			
		}
		
		return defaultValue;
	}
	
	public static float intToFloat(int value,int scale){
		float ret ;
		try{
			ret = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
		}catch(NumberFormatException e){
			ret = Float.valueOf(value);
		}
		
		return ret;
	}
	
	/**
	 * number 四舍五入保留整数
	 * @param number
	 * @return
	 */
	public static String floatToStr(float number){
		return String.valueOf(toInt(number));
	}

	public static String floatToStr(int number , int scale){
		// number is in tenths: floatToStr(123, 1) gives "12.3".
		return String.valueOf( new BigDecimal(number / 10f).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue());
	}

	/**
	 * number 四舍五入保留多少位小数  
	 * @param number
	 * @param scale 保留多少位小数
	 * @return
	 */
	public static String floatToString(float number , int scale){
		// new BigDecimal(float) takes the exact binary value, so 2.675f at scale 2 gives 2.67,
		// because it is stored just below 2.675.
		return String.valueOf( new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue());
	}

	/**
	 * Truncates on the decimal text. It returns "" when the text has fewer than scale decimals.
	 * Example: 3.14159 at scale 2 gives "3.14"; 3.5 at scale 2 gives "".
	 */
	public static String floatToStringDown(float number , int scale){
		StringBuffer buffer = new StringBuffer();
		String[] numberArr = String.valueOf(number).split("\\.");
		if(numberArr.length > 1 && numberArr[1].length() >= scale){
			buffer.append(numberArr[0]).append(".");
			buffer.append(String.valueOf(numberArr[1]).substring(0,scale));
		}
		return buffer.toString();
	}

	/**
	 * number 截断保留多少位小数
	 * @param number
	 * @param scale 保留多少位小数
	 * @return
	 */
	public static String doubleToStringDown(double number , int scale){
		// Truncation works on the decimal text, so 1.99 at scale 2 stays 1.99.
		BigDecimal ret = BigDecimal.valueOf(number);
		ret = ret.setScale(scale, BigDecimal.ROUND_DOWN);

		return String.valueOf(ret.doubleValue());
	}
	
	public static float riceToMile(int meter){
		// Divides by 1609.31 metres per mile; 3218 gives about 2.0.
		return meter/1609.31f;
	}
	
	public static int mileToRice(float mile){
		// The cast truncates: 1.5 gives 2413.965, returned as 2413.
		return (int) ((mile)*1609.31f);
	}
	
	/***
	 * 根据用户的信息 计算得到基础代谢率
	 * @param weight
	 * @param user
	 * @return 基础代谢率（卡路里）
	 */
	public static int weightToBmr(float weight , UserBase user ) {
		double ret = 0;
		float height = user.getHeight();
		float age = user.getAge();
		// Sex 1 uses +5; every other value uses -161.
		if(user.getSex() == UserBase.MALE){
			ret = 10.0f * weight + height * 6.25 - 5.0f * age + 5.0;
		}else{
			ret = 10.0f * weight + height * 6.25 - 5.0f * age - 161.0;
		}
		
		int k = (int)ret;
		
		// Results above 100 are floored to whole hundreds. Example: weight 70, height 175, age 30,
		// sex 1 gives 1648.75, so 1600. Values of 100 or less are kept.
		if( k > 100 ){
			k = (k / 100) *100;
		}
		
		return k;
	}
	
	/**
	 * 判断今天的时间占用bmr多少
	 * @return bmr
	 */
	public static float getTodayBmr(int bmr) {
		Date date = new Date();
		// getTimezoneOffset is in minutes, positive west of UTC, so subtracting it turns UTC
		// millis into local millis.
		int offset = date.getTimezoneOffset()*60*1000;
		// Millis since local midnight; below 86,400,000, so it fits in int.
		int time = (int) ((date.getTime() - offset)%(24*60*60*1000));
		int min = time/(60*1000);
		// Scales bmr by the share of the day elapsed: at 12:00, 720/1440 gives half of bmr.
		return min/1440f*bmr;
	}
	
	/***********************************
	 * 将float 四舍五入保留整数   防止出现0.5的情况
	 */
	public static int toInt(float number){
		// Built from the decimal text so that 2.5f rounds to 3 without binary error.
		BigDecimal bd =new BigDecimal(""+number);
		return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
	
	/**
	 * 将string  转换为int
	 * @param string
	 * @return
	 */
	public static int toInt(String string,int defaultVal){
		int ret = defaultVal;
		try{
			// Any failure, including null or overflow, returns defaultVal.
			ret = Integer.valueOf(string);
		}catch(Exception e){
			
		}
		
		return ret;
	}
	
	public static int getInteger(String exp){
		return getInteger(exp, 0);
	}
	
	public static int getInteger(String exp,int defaultValue){
		// Only unsigned digit strings are parsed; "-5" returns defaultValue.
		if(isDigitString(exp,0)){
			return Integer.valueOf(exp);
		}else{
			return defaultValue;
		}
	}

	public static int toIntRound(float number,int defaultValue) {
		int r  = defaultValue;
		try {
			r = CalcUtils.toInt(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 保留小数点后scale位    并且去掉后面的0
	 * @param number
	 * @param scale
	 * @return
	 */
	public static float toFloatDown(float number, int scale) {
		// NaN and zero are returned unchanged. Truncation uses the decimal text: 1.99 at scale 1
		// gives 1.9.
		if (Float.isNaN(number) || number == 0) {
			return number;
		} else {
			BigDecimal b = new BigDecimal("" + number);
			return b.setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
		}
	}
	
	/**
	 * 保留小数点后scale位  超过4舍五入
	 * @param number
	 * @param scale
	 * @return
	 */
	public static float toFloat(float number, int scale) {
		// Half-up on the decimal text, so 2.675f at scale 2 gives 2.68, unlike floatToString.
		if (Float.isNaN(number) || number == 0) {
			return number;
		} else {
			BigDecimal b = new BigDecimal("" + number);
			return b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
		}
	}

	/**
	 * weight is in the display unit. Jin is halved and lb is divided by 2.2046; kg and UNIT_NO
	 * return unrounded. Example: 154.3 lb with scale 1 gives 70.0.
	 */
	public static float showWeightToKG(EnumWeightUnit unit, float weight, int scale) {
		float result = weight;
		switch (unit) {
		case UNIT_JING:
			result = toFloat(weight/2, scale);
			break;
		case UNIT_LB:
			result = toFloat(weight/2.2046f, scale);
			break;
		}
		return result;
	}

	/**
	 * Converts kg to the display unit and rounds every unit, to one decimal when scale is null. NaN
	 * passes through. Example: 70 kg in lb gives 154.3.
	 */
	public static float showWeightByUnitFloat(EnumWeightUnit unit, float weight, Integer scale) {
		float showWeight = weight;
		if (scale == null) {
			scale = 1;
		}
		if (!Float.isNaN(showWeight)) {
			switch (unit) {
			case UNIT_LB:
				showWeight = CalcUtils.toFloat(weight * 2.2046f, scale);
				break;
			case UNIT_JING:
				showWeight = CalcUtils.toFloat(weight * 2, scale);
				break;
			case UNIT_KG:
				showWeight = CalcUtils.toFloat(weight, scale);
				break;
			default:
				showWeight = CalcUtils.toFloat(weight, scale);
				break;
			}
		}
		return showWeight;
	}

	/**
	 * <p>
	 * Whether the specified string is the number format.
	 * </p>
	 * 
	 * @param exp the string to be checked.
	 * @return true if the specified string is the number format, otherwise return false.
	 */
	private static boolean isDecimalString(String exp) {
		// An optional minus, then digits with at most one dot; "-", "." and "1.2.3" do not match.
		return null != exp && Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)").matcher(exp).matches();
	}

	/**
	 * <p>
	 * Whether the specified string is the number format.
	 * </p>
	 * 
	 *
	 * @param exp the string to be checked.
	 * @param digit number of digits in the number. if digit &gt; 0 then the number of digits in the number are limited to
	 *            'digit'; if digit &lt;= 0 then the number of digits in the number is unlimited.
	 * @return true if the specified string is the number format, otherwise return false.
	 */
	private static boolean isDigitString(String exp, int digit) {
		if (null == exp) {
			return false;
		}

		// digit > 0 requires exactly that many digits; otherwise one or more.
		return Pattern.compile(digit <= 0 ? "[0-9]+" : "[0-9]{" + digit + "}").matcher(exp).matches();
	}

	public static double getDouble(String exp) {
		return getDouble(exp, 0.0D);
	}

	public static double getDouble(String exp, double defaultValue) {
		if (isDecimalString(exp)) {
			return Double.valueOf(exp);
		} else {
			return defaultValue;
		}
	}
	
	public static float getFloat(String exp){
		return getFloat(exp, 0f);
	}
	
	public static float getFloat(String exp, float defaultValue) {
		if (isDecimalString(exp)) {
			return Float.valueOf(exp);
		} else {
			return defaultValue;
		}
	}
}
