/*
 * Builds and parses the byte and hex data exchanged with a Bluetooth scale, and shortens user
 * names for display. bleSetBaseWeight turns a UserBase into a user-info command through
 * BleByteUtils and marks the user as synced. getStabilityData reads a hex measurement string into
 * a WeightBle, while createWeightBle builds a WeightBle from a bare weight with fixed device
 * fields. showUserName goes through truncateName to substrChinese, which cuts by display width
 * rather than character count.
 */
package com.dormetia.odm.kissfit.common;

import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.common.EnumBleUserOpt;

import org.apache.commons.lang.StringUtils;

import java.util.Date;

public class BleWeightUtil {

    /**
     * Returns null for a null user or a negative basis weight, since no branch matches those. The
     * other four cases cover every pairing of basis weight zero or positive with the sync flag.
     * Only the zero-and-unsynced case stores the given weight. Every matching branch sets the sync
     * flag to true. Unsynced users get the add-or-update opcode and synced users get add-or-query,
     * so the next call for the same user always sends a query.
     */
    public static byte[] bleSetBaseWeight(UserBase user, float weight) {

        byte[] data = null;
        if (user != null) {

            if (user.getBasisWeight() == 0 && !user.isSyncBle()) {
                user.setBasisWeight(weight);
                user.setSyncBle(true);
                data = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal(), user.getBleUserbase());
            } else if (user.getBasisWeight() > 0 && user.isSyncBle()) {
                user.setSyncBle(true);
                data = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_ADD_OR_QUERY.getVal(), user.getBleUserbase());

            } else if (user.getBasisWeight() > 0 && !user.isSyncBle()) {
                user.setSyncBle(true);
                data = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal(), user.getBleUserbase());
            } else if (user.getBasisWeight() == 0 && user.isSyncBle()) {
                user.setSyncBle(true);
                data = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_ADD_OR_QUERY.getVal(), user.getBleUserbase());
            }

        }
        return data;
    }

    /**
     * Gives the record the fixed device number, name, MAC and UUID below, sets only the user and
     * weight, stamps the current time, and zeroes resistance, history flag, fat and scale version.
     */
    public static WeightBle  createWeightBle(int userId,float weight){

        WeightBle weightBle = new WeightBle();
        weightBle.setUserId(userId);
        weightBle.setDeviceNo("100000000000000");
        weightBle.setDeviceName("FENVATIA-UNKOWN");
        weightBle.setMacNo("00:00:00:00:00:10");
        weightBle.setDeviceUUID("9ABFC1D3-EA97-1758-7FBC-000000000010");
        weightBle.setCreateTime(DateUtils.getCurrentDate());
        weightBle.setWeight(weight);
        weightBle.setResistance(0);
        weightBle.setHistorydata(0);
        weightBle.setFat(0);
        weightBle.setScaleDevicesVer(0);
        return weightBle;
    }


    /**
     * Content is a hex string indexed by character: type 2-4, record flag 8-10, timestamp 10-18,
     * user 18-26, weight 26-30, resistance 30-34, fat 34-38.
     */
    public static WeightBle getStabilityData(String content,String deviceName,String macNo){
        // All setters run after every field has parsed, so a NumberFormatException returns this
        // object with no fields set. Only that exception is caught: content shorter than 34
        // characters, or 38 when type is 30 or more, makes substring throw out of the method.
        WeightBle weightBle = new WeightBle();

        int userId = 0;
        int type = 0;
        int historydata = 0;
        int resistance = 0;
        Date createTime = null;
        float weight = 0;
        float fat = 0;
        try {
            type = Integer.parseInt(content.substring(2,4),16);
            historydata = Integer.parseInt(content.substring(8,10),16);
            createTime = DateUtils.timeStampToDate(Integer.parseInt(content.substring(10,18),16));
            userId = Integer.parseInt(content.substring(18,26),16);
            // The four hex characters are hundredths of a unit, so "1F40" = 8000 gives 80.00, then
            // rounded to two places by CalcUtils.toFloat.
            weight = CalcUtils.toFloat(Integer.parseInt(content.substring(26, 30), 16) * 0.01f ,2);
            resistance = Integer.parseInt(content.substring(30,34),16);
            // Fat is read only when the type byte is at least 30 and is otherwise left at 0. The
            // type byte is also stored as the scale version.
            fat =   type>=30 ? Integer.parseInt(content.substring(34,38),16) * 0.01f : 0;


            weightBle.setUserId(userId);
            // A null or empty MAC becomes "" before it is turned into a device number, and the
            // same number forms the tail of the device UUID.
            weightBle.setDeviceNo(com.dormetia.odm.kissfit.common.util.CommonUtil.macNoToDevceNo(StringUtils.defaultIfEmpty(macNo, "")));
            weightBle.setDeviceName(StringUtils.defaultIfEmpty(deviceName, ""));
            weightBle.setMacNo(StringUtils.defaultIfEmpty(macNo, ""));
            weightBle.setDeviceUUID("9ABFC1D3-EA97-1758-7FBC-"+com.dormetia.odm.kissfit.common.util.CommonUtil.macNoToDevceNo(StringUtils.defaultIfEmpty(macNo, "")));

            weightBle.setCreateTime(createTime);
            weightBle.setWeight(weight);
            weightBle.setResistance(resistance);
            weightBle.setHistorydata(historydata);
            weightBle.setFat(fat);
            weightBle.setScaleDevicesVer(type);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return weightBle;
    }


    public static void main(String[] args){

        // Runs the parser on a fixed sample with a null name and MAC, which the defaults turn into
        // empty strings.
        String content="0d1110013b9a77c4b0011e555a000001b3";

        WeightBle weightBle = getStabilityData(content,null,null);
    }


    /**
     * Uses a width budget of 5, which is 10 half-width units in substrChinese.
     */
    public static String showUserName(String userName) {

        userName = truncateName(userName,"",5);
        return userName;
    }
    public static String showUserName(String userName,int length) {

        userName = truncateName(userName,"",length);
        return userName;
    }


    /**
     * Blank or null names become "". Names no longer than lenth characters are returned as they
     * are. Only longer names go through substrChinese, with the label in brackets in front when it
     * is not empty.
     */
    private static String truncateName(String userName,String label,int lenth) {
      if (StringUtils.isNotBlank(userName)) {
          if (userName.length() > lenth) {
              if (StringUtils.isNotEmpty(label))
                  userName =  "[" + label + "]" + substrChinese(userName,lenth);
              else {
                  userName = substrChinese(userName,lenth);
              }
          }
      } else {
          userName = "";
      }
      return userName;
    }

    public static String substrChinese(String value, Integer num) {
        if (StringUtils.isNotBlank(value)) {
            String ch = "";
            String cuted = "";
            //判断各个字符的unicode编码 用汉字表达的话 首先计算为2个字节
            int sumLength = 2 * num;
            for (int i = 0; i < value.length(); i++) {//循环取出每个字符对应的编码
                ch = value.substring(i, i + 1);
                if (ch.matches("[\u0391-\uFFE5]")) {
                    sumLength = sumLength - 2;//汉字算两个字节
                } else {
                    sumLength--;
                }
                cuted = cuted + ch;
                // The character that pushes the budget below zero is appended before the cut, so
                // the result can be one character over the budget.
                if (sumLength<0) {
                    return cuted +"...";
                }
            }
            return cuted;
        }
        return value;
    }
}
