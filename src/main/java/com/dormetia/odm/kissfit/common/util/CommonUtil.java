/*
 * Static helpers shared across the app: lenient text-to-number conversion with fallbacks,
 * null-like string checks, emoji detection and removal, display-width counting for text,
 * MAC-to-number conversion, locale lookups, weight-unit labels, MD5 hex digests and a short
 * time-based code. The numeric converters all go through defIfEmpty, so a null or empty input
 * yields the default, while non-numeric text still reaches the parser. Resource lookups use the
 * application-wide context in MainApplication.mContext rather than a caller's context, so that
 * static field must be set before getString or showUnitStr run.
 */
package com.dormetia.odm.kissfit.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Null is turned into an empty string so that null and "" both fall back to def; any other
     * object is judged by its toString, so an object whose toString is empty also gets def.
     */
    public static String defIfEmpty(Object obj, String def) {
        if (obj == null) {
            obj = "";
        }
        return StringUtils.defaultIfEmpty(obj.toString(), def);
    }

    /**
     * Only null or empty input uses def; text such as "abc" still reaches Float.valueOf, which
     * throws NumberFormatException. Example: null with def 1.5 becomes "1.5" and then 1.5f.
     */
    public static float floatValue(Object obj, float def) {
        return Float.valueOf(defIfEmpty(obj, String.valueOf(def)));
    }

    public static float floatValue(String str, float def) {
        return Float.valueOf(defIfEmpty(str, String.valueOf(def)));
    }

    public static String getString(@StringRes int id) {
        Resources r = MainApplication.mContext.getResources();
        return r.getString(id);
    }

    public static boolean hasEmoji(String content) {
        // The pattern is compiled on every call; find() returns true as soon as any character in
        // the listed ranges appears anywhere in the string.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * Same lenient rule as floatValue. Example: "42" gives 42, "" with def 7 gives 7, and "4.2"
     * throws NumberFormatException.
     */
    public static int intValue(Object obj, Integer def) {
        return Integer.valueOf(defIfEmpty(obj, String.valueOf(def)));
    }

    public static int intValue(String str, Integer def) {
        return Integer.valueOf(defIfEmpty(str, String.valueOf(def)));
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isNull(String value) {
        // The null check comes first so length() is never called on null; the literal texts "null"
        // and "NULL" also count as absent, but other casings such as "Null" count as present.
        return value == null || "null".equals(value) || value.length() < 1 || "NULL".equals(value);
    }

    public static long longValue(String str, int def) {
        return Long.valueOf(defIfEmpty(str, String.valueOf(def)));
    }

    public static long longValue(String str, String def) {
        // The default is passed as text, so when str is empty a non-numeric def makes Long.valueOf
        // throw.
        return Long.valueOf(defIfEmpty(str, def));
    }

    public static String removeEmojiInString(String content) {
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        // Each match is replaced by nothing; because the surrogate ranges match both halves of a
        // pair together, a paired emoji is removed whole.
        return matcher.replaceAll("");
    }

    //transfer mac to device id
    public static String macNoToDevceNo(String mac) {
        if (isNull(mac)) {
            return "";
        }
        StringBuffer sb = null;
        String devceNo = "";
        // Colon-separated groups are appended in reverse order and the joined text is read as one
        // hex number, returned in decimal. Example: "01:02" becomes "0201", which is 513. Input
        // without a colon leaves sb null, so the result is "". Non-hex groups or a value above
        // Long.MAX_VALUE make parseLong throw NumberFormatException.
        if (mac.contains(":")) {
            String[] macArr = mac.split(":");
            sb = new StringBuffer();

            for (int i = macArr.length - 1; i >= 0; i--) {
                sb.append(macArr[i]);
            }
        }

        if (null != sb && sb.length() > 0) {
            devceNo = String.valueOf(Long.parseLong(sb.toString(), 16));
        }

        return devceNo;
    }

    public static short shortValue(String str, short def) {
        // Unlike the other converters, any parse failure is caught and def returned, so both "abc"
        // and "70000", which is beyond short range, give def.
        try {
            return Short.valueOf(defIfEmpty(str, "" + def));
        } catch (Exception e) {
            return def;
        }
    }

    public static EnumWeightUnit getCurrentUnit(Context context) {
        EnumWeightUnit unit;

        // A null context short-circuits to kilograms; otherwise the unit stored by UserManager is
        // used, and any exception while reading it also falls back to kilograms.
        if (null == context) {
            unit = EnumWeightUnit.UNIT_KG;
        } else {
            try {
                unit = UserManager.getInstance().getCurrentUnit();

            } catch (Exception e) {
                unit = EnumWeightUnit.UNIT_KG;
            }
        }

        return unit;
    }

    public static String showUnitStr(Context context) {
        String unit = "";
        // Maps the current unit to its label string for kg, lb or jin; a null context and any unit
        // not listed both give the kg label.
        if (null == context) {
            unit = MainApplication.mContext.getResources().getString(R.string.setting_kg);
        } else {
            switch (getCurrentUnit(context)) {
                case UNIT_KG:
                    unit = MainApplication.mContext.getResources().getString(R.string.setting_kg);
                    break;
                case UNIT_LB:
                    unit = MainApplication.mContext.getResources().getString(R.string.setting_lb);
                    break;
                case UNIT_JING:
                    unit = MainApplication.mContext.getResources().getString(R.string.setting_jin);
                    break;
                default:
                    unit = MainApplication.mContext.getResources().getString(R.string.setting_kg);
            }
        }
        return unit;
    }

    /**
     * 获得当前手机的语言
     */

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();           //获得语言
    }

    /**
     * 获得当前手机的国家
     */

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static int getLanguageCode() {
        // Starts at 2, which stays for English and for any language or zh country not matched. zh
        // with CN gives 1, zh with TW or HK gives 3, ko 4, ja 5, ru 6, es 7. Example: zh with
        // country SG keeps 2. Country matching ignores case through toLowerCase.
        int code = 2;

        try {

            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (language == null || language.equals("en")) {
                code = 2;
            } else if (language.equals("zh")) {
                if (country != null) {
                    if (country.toLowerCase().equals("cn")) {
                        code = 1;
                    } else if (country.toLowerCase().equals("tw") || country.toLowerCase().equals("hk")) {
                        code = 3;
                    }
                } else {
                    code = 2;
                }

            } else if (language.equals("ko")) {
                code = 4;
            } else if (language.equals("ja")) {
                code = 5;
            } else if (language.equals("ru")) {
                code = 6;
            } else if (language.equals("es")) {
                code = 7;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    // 计算字符串所占的字节数 両バイト
    public static int getTextLength(String input) {

        // Each char inside the pattern's range counts 2 units and any other char 1. Example: "a中"
        // is 1 + 2 = 3. Chars are taken one UTF-16 unit at a time, and both halves of a surrogate
        // pair fall inside the range, so such a pair counts 4.
        int length = 0;

        for (int i = 0; i < input.length(); i++) {
            boolean doubleWidth = String.valueOf(input.substring(i, i + 1)).matches("[\u0391-\uffe5]");
            if (doubleWidth) {
                length += 2;

            } else {
                length += 1;

            }
        }
        return length;
    }

    // 根据字节数计算换算成相应的字符
    public static int getTextIndex(String input, int maxWidth) {

        int length = 0;
        int index = 0;

        // Returns how many leading chars fit within maxWidth units. For "a中b" with maxWidth 2, the
        // result is 1, because '中' would bring the width to 3.
        for (int i = 0; i < input.length(); i++) {
            boolean doubleWidth = String.valueOf(input.substring(i, i + 1)).matches("[\u0391-\uffe5]");

            if (doubleWidth) {
                length += 2;

            } else {
                length += 1;
            }

            // The check comes after the current char is added, so a double-width char that would
            // pass maxWidth is left out rather than split; a maxWidth of 0 or less returns 0.
            if (length > maxWidth)
                break;

            index++;
        }

        return index;
    }

    public static String getCode() {
        String code = "";

        // The result is "1" followed by the last three digits of the current millisecond time, so
        // it always lies from "1000" to "1999". Example: a time ending in 045 gives "1045".
        String times = System.currentTimeMillis() + "";

        if (times.length() > 3) {
            code = "1" + times.substring(times.length() - 3, times.length());
        } else {
            code = times;
        }

        return code;
    }

    public static String getMD5(String str) {
        String key = "";

        try {
            // Returns the lowercase hex MD5 digest of 32 chars, or "" for null input or when MD5
            // is unavailable. Each char is cast to byte, keeping only its low 8 bits, so text
            // outside ISO-8859-1 is hashed from truncated values rather than its UTF-8 bytes.
            MessageDigest md = MessageDigest.getInstance("MD5");

            if (str == null) {
                return "";
            }

            char[] chars = str.toCharArray();

            byte[] bs = new byte[chars.length];

            for (int i = 0; i < chars.length; i++) {
                bs[i] = (byte) chars[i];
            }

            byte[] b = md.digest(bs);

            StringBuffer stringBuffer = new StringBuffer();

            // Java bytes are signed, so 256 is added to negatives, and values below 16 get a
            // leading zero so each byte writes exactly two hex digits. Example: byte -5 becomes
            // 251, written "fb"; byte 10 becomes "0a".
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];

                if (i < 0)
                    i += 256;
                if (i < 16)
                    stringBuffer.append("0");

                stringBuffer.append(Integer.toHexString(i));
            }

            key = stringBuffer.toString();

        } catch (Exception e) {

            return key;
        }

        return key;
    }

    public static String getUpLoadPics(String str){
        // Strips brackets and double quotes and turns commas into semicolons, so ["a.jpg","b.jpg"]
        // becomes a.jpg;b.jpg; null gives "".
        return  defIfEmpty(str, "").replace("[", "").replace("]", "").replace("\"", "").replace(",", ";");
    }

}
