/*
 * Builds the byte packets sent to the device and turns received hex strings into action codes.
 * Most outgoing packets share one layout: byte 0 is 0x0D, byte 1 the total length, byte 2 a
 * command type, then the payload, and a last byte that XORs every byte after the header. The two
 * offline-data builders end in a constant byte instead. Multi-byte numbers pass through
 * intTobyteArr as big-endian bytes, and small ints through intToByte. The hex helpers convert
 * between byte arrays and uppercase hex text, and positionToInt classifies a received hex packet.
 * Every method is static and no state is shared; bleSetBaseWeight is the only one that changes its
 * argument.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.common.EnumBleUserOpt;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
  * @Description: builds and parses the byte packets exchanged with the device
 */
public class BleByteUtils {
    /**
     * 
     * @Title: globalSetting
     * @Description:  global setting
     * @param utcSecond  utc second
     * @param tzOffset   time zone offset
     * @return byte[]
     */
    public static byte[] globalSetting(int utcSecond , float tzOffset) {
    	byte[] resData ;
         // The device offset is read from the JVM default time zone, not from tzOffset. Zone and
         // DST offsets arrive in milliseconds and are divided down to seconds.
         Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
         
         int zone  = calendar.get(Calendar.ZONE_OFFSET) / 1000;
         int dstOffset = (calendar.get(Calendar.DST_OFFSET)/1000);        

         // Example: UTC+8 with no DST gives 28800 s = 0x007080, so bytes 9..11 become 00 70 80 and
         // byte 8 is 0. UTC-5 gives the magnitude 18000 = 0x004650, with byte 8 set to 0x80.
         int total_tzoffset = zone + dstOffset;
         resData = new byte[13];
         // intTobyteArr returns big-endian bytes, so byte 3 of the packet holds the most
         // significant byte of the UTC seconds.
         byte[] utcSecondByte = intTobyteArr(utcSecond,4);
         byte[] tzOffsetByte = intTobyteArr((int) tzOffset,4);
         byte[] total_tzoffset_Byte = intTobyteArr(Math.abs(total_tzoffset),4);
         
         resData[0] = 0x0d; // soh
         resData[1] = 0x0d; // len
         resData[2] = 0x11; // type
         resData[3] = utcSecondByte[0]; //  秒
         resData[4] = utcSecondByte[1]; //  秒
         resData[5] = utcSecondByte[2]; //  秒
         resData[6] = utcSecondByte[3]; //  秒
         // Only the low byte of tzOffset is sent. The float is first truncated toward zero, so 5.5
         // becomes 5.
         resData[7] = tzOffsetByte[3]; //时区
         // 时区偏移的符号位
         if (total_tzoffset < 0) {
            resData[8] = ((byte) 0x80);
        }else{
            resData[8] = 0; 
        }
         
         // Only the three low bytes of the magnitude are sent. The top byte is dropped, and 24
         // bits already cover any zone offset in seconds.
         resData[9] = total_tzoffset_Byte[1];
         resData[10] = total_tzoffset_Byte[2];
         resData[11] = total_tzoffset_Byte[3];
         // Checksum is the XOR of bytes 1 through 11; the 0x0D header is left out, as in the other
         // packets here.
         resData[12] = (byte)(resData[1] ^ resData[2] ^ resData[3] 
         		^ resData[4] ^ resData[5] ^ resData[6] ^ resData[7]^ resData[8]^ resData[9]^ resData[10]^ resData[11]); // bbc
         
         return resData;

    }


    /**
     * 
     * @Title: decodeOfflineOhterData
     * @Description: decode offline data to byte array
     * @param userId
     * @param weight
     * @param timestamp
     * @return byte[] data
     */
    public static byte[] decodeOfflineOhterData(int userId, double weight,
            int timestamp) {
    	byte[] data = null;
    	 // Builds an 18-byte offline record: mode bytes at 3 and 4, a big-endian timestamp at
    	 // 5..8, a fixed uid at 9..12, then the low two bytes of weight and of userId. The last
    	 // byte is the constant 0x44, not a checksum.
    	 data = new byte[18];
         byte[] timestampByte = intTobyteArr(timestamp,4);
         // The uid field is a fixed constant and does not depend on userId.
         byte[] uid = intTobyteArr(100164100,4);     
         // Weight is scaled by 100 and truncated, and only bytes 2 and 3 are sent. So 65.5 becomes
         // 6550 = 0x1996, and weights of 655.36 or more lose their high part.
         byte[] weightByte = intTobyteArr((int)(weight*100),4);     
         int assessId = userId*100;
         byte[] userIdByte = intTobyteArr(userId,4);
         data[0] = 0x0d; //soh
         data[1] = 0x15; // len
         data[2] = 0x12; // type
         data[3] = 2; // 吞吐模式
         data[4] = 0x01; 
         data[5] = timestampByte[0]; //秒
         data[6] = timestampByte[1]; //秒
         data[7] = timestampByte[2]; //秒
         data[8] = timestampByte[3]; //秒
         data[9] = uid[0]; //uid
         data[10] = uid[1]; //uid
         data[11] = uid[2]; //uid
         data[12] = uid[3]; //uid
         data[13] =  weightByte[2]; //weight
         data[14] = weightByte[3]; //weight

         // userId is cut to its low 16 bits here.
         data[15] = userIdByte[2];// userId
         data[16] = userIdByte[3];// userId
         data[17] = 0x44;
         
         return data;
    }

    /**
     * byte转字符串
     * 
     * @param bs
     * @return 字节数组转换为String类型，空或null时返回空串
     */
    public static String byteToStr(byte[] bs) {
        String str = "";
        // Null or empty input returns the empty string. Otherwise each byte becomes two uppercase
        // hex digits, so {0x0D, 0xFF} gives "0DFF".
        if (bs != null && bs.length > 0) {
            StringBuilder strbuffer = new StringBuilder(bs.length);
            for (byte every : bs) {
                strbuffer.append(String.format("%02X", every)); // 大写X表示输出的是大写 16进制；小写x表示输出小写的16进制
            }
            str = strbuffer.toString();
        }
        return str;

    }

    /**
     * @Title: bytes2Hex
     * @Description: byte to HexString
     * @param bs
     * @return HexString
     */
    public static String bytes2Hex(byte[] bs) {
        // Gives the same output as byteToStr but uses a lookup table. Masking with 0xF0 and
        // shifting unsigned keeps negative bytes from indexing out of range. A null array throws
        // NullPointerException instead of returning an empty string.
        char[] chars = "0123456789ABCDEF".toCharArray();
        char[] cs = new char[2 * bs.length];
        for (int i = 0; i < bs.length; i++) {
            cs[2 * i] = chars[(bs[i] & 0xF0) >>> 4];
            cs[2 * i + 1] = chars[bs[i] & 0x0F];
        }
        return new String(cs);
    }
    public static String str2HexStr(String str)
	{  
      
	    char[] chars = "0123456789ABCDEF".toCharArray();  
	    StringBuilder sb = new StringBuilder("");  
	    // getBytes uses the platform default charset, so non-ASCII text can give different hex on
	    // different platforms; ASCII "AB" gives "4142".
	    byte[] bs = str.getBytes();   
	    int bit;  
	      
	    for (int i = 0; i < bs.length; i++)  
	    {  
	        bit = (bs[i] & 0x0f0) >> 4;  
	        sb.append(chars[bit]);  
	        bit = bs[i] & 0x0f;  
	        sb.append(chars[bit]);  
	    }  
	    return sb.toString().trim();  
	} 
    /**
     * Manual check that prints results of the hex helpers, a chunking loop and a clock packet
     * builder to standard output. No other method in this class calls it.
     */
    public static void main(String[] args){
    	try {
    		
    		byte[] test ="examplepassword123".getBytes("UTF-8");
    		test = str2HexStr("examplepassword123").getBytes();
    		str2HexStr("examplepassword123");
    		ArrayList<byte[]> data = new ArrayList();
    		byte[] d = new byte[5];
    		int ii = 0;
    		for(int j = 0 ;j<test.length;j++){
    			
    		    d[ii] = test[j];
    			ii++;
    			if(j%5 == 0){
    				data.add(d);
    				 d = new byte[5];
    				 ii = 0;

    			}
    			System.out.println("llll 333333 :"+data.size());

    		}
    		
    		for(byte[] ss:data){
    			if(ss.length > 0){
    				for(int i = 0 ;i<ss.length ;i++){
    					System.out.println("llll  444444 :"+i+" :"+ss[i]);
    				}
    			}
    		}
    		for(byte s: str2HexStr("examplepassword123").getBytes()){
    			System.out.println("llll  bbbbbb7777777 :"+s);
    		}
    		for(byte s: hex2Bytes(str2HexStr("examplepassword123"))){
    			System.out.println("llll  bbbbbb666666 :"+s+"intToByte:"+intToByte(s));
    		}
    		for(byte s:hex2Bytes(Integer.toHexString(64)))
       		{ System.out.println("llll intToByte:"+s);
        	}
    		System.out.print("zzzzzzzt: 64 byte:"+intToByte(64)+" hex2Bytes:"+hex2Bytes(64+""));

    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
	
    	for(byte s:setWifiClockToDevicesRawHour( true,83, 10, 35, 0))
   		{ System.out.println("llll intToByte11010011010tttt:"+s);
    	}
    	  String[] spiltWifiClockStrlist = "07:30".split(":");
          int hours = Integer.valueOf(spiltWifiClockStrlist[0]);
          int minute = Integer.valueOf(spiltWifiClockStrlist[1]);
          System.out.println("llll intToByte11010011010tttt:"+hours+" minute:"+minute
       );
          String a ="soafwe092039402300LAFJSL";
          String[] testdata = a.split("00");
          System.out.println("llll testdata:"+testdata[0]+" "+testdata[1]);
         String packetHex="0D1F1E31021100E58594E585ABE593A54D6163420E6F6F6B2050726F00D317";
         // lastIndexOf returns a character index into the hex string. Halving it gives the byte
         // offset when the match starts on an even position.
         int ss =  packetHex.lastIndexOf("0E");
         System.out.println("llll testdata1:"+ss/2);

    }
    public static ArrayList<byte[]> getPasswrodByte(int wifitype, String password){
    	ArrayList<byte[]> data = null; 
    	// A null or empty password returns null, not an empty list.
    	if(password == null || password.equals("")){
    		return data;
    	}
    	// The hex round trip yields the password's bytes in the default charset.
    	byte[] passwordbyte = getHex2Bytes(password);
    	// The five extra bytes hold header, length, type, wifi type and the trailing checksum. The
    	// password fills indices 4 to length-2.
    	byte[] wifiData = new byte[passwordbyte.length+5];
    	AppLogger.debug("ByteUtils", "tttt:length:"+wifiData.length);
    	wifiData[0]= 13;
    	// intToByte returns 0 for lengths above 256, so a password longer than 251 bytes gets a
    	// zero length byte.
    	wifiData[1]= intToByte(wifiData.length);
    	wifiData[2]= 34; //type
        wifiData[3]= intToByte(wifitype); //wifitype

    	
    	int passwordtemp;
    	for(int i = 0;i < passwordbyte.length;i++){
    		passwordtemp = 4 + i;
    		wifiData[passwordtemp] = passwordbyte[i];
    		AppLogger.debug("ByteUtils", "tttt:length i:"+passwordtemp+" data:"+passwordbyte[i]);

    	}
    	int length = wifiData.length;
        // 算出校验字节
        byte bbcByte = 0x00;
        // Skipping the last index keeps the checksum slot, still zero here, out of the XOR. The
        // result is the XOR of bytes 1 to length-2.
        for (int i = 0; i < length; i++) {
            // 不校验标识位
            if (i == 0 || i == length - 1) {
                continue;
            }
            bbcByte = (byte) (bbcByte ^ wifiData[i]);
        }
        
        wifiData[length-1] = bbcByte;
        byte[] wifiDataItem = null;
        
        // 按20字节分包
        if (length >= 20) {
            wifiDataItem = new byte[20];
        } else if (length < 20) {
            wifiDataItem = new byte[length];
        } 
        
        int position = 0;
        data = new ArrayList<byte[]>();
        for (int i = 0; i < length; i++) {
            wifiDataItem[position] = wifiData[i];
            position++;
            if (position == 20) {
                data.add(wifiDataItem);

                // The next buffer is sized to what is left, so a 35-byte packet gives chunks of 20
                // and 15. For a 40-byte packet the last buffer made has length 0 and is never
                // added, because position stays 0.
                if ((length - i - 1) > 20) {
                    wifiDataItem = new byte[20];
                } else {
                    wifiDataItem = new byte[(length - i - 1)];
                }
                position = 0;
            } 
            
            // Adds the last partial chunk. A full last chunk was already added above, which is why
            // position must be greater than 0.
            if (i + 1 == length && position > 0) {
                data.add(wifiDataItem);
            }
        }

    	return data;
    	
    }

    /**
     * Convert hex string to byte[]
     * 
     * @param hex the hex string
     * @return byte[]
     */
    public static byte[] hexStringToByte(String hex) {
        // With odd-length input the last digit is ignored. Example: "0D1F" gives {0x0D, 0x1F}.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] ahex = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int j = i * 2;
            // hexCharToInt only knows uppercase digits, so callers must pass uppercase hex; any
            // other character maps to -1.
            int high = hexCharToInt(ahex[j]) << 4;
            int low = hexCharToInt(ahex[j + 1]);
            int every = high | low;
            result[i] = (byte) every;
        }
        return result;
    }

    /**
     * Returns the character's position in the uppercase digit table, 0 to 15, or -1 when it is not
     * found.
     */
    private static int hexCharToInt(char c) {
        String string = "0123456789ABCDEF";
        return (byte) string.indexOf(c);
    }

    
    public static int positionToInt(String str) {
        // 999 is returned when the string is null, has 6 or fewer characters, or matches none of
        // the cases below.
        int ACTION_TYPE = 999;
        if (str != null && str.length() > 6) {
            // 长度字段
            int length = Integer.valueOf(new String(str.substring(4, 6)), 16).intValue();
            String head = new String(str.substring(0, 2));
            String action_type = new String(str.substring(6, 8));
            if (str.length() == length * 2 && str.length() > 8) {
                if ("01".equals(action_type)) {
                    ACTION_TYPE = 1013;

                } else if ("02".equals(action_type)) {
                    ACTION_TYPE = 1014;
                } else if ("03".equals(action_type)) {
                    ACTION_TYPE = 1005;
                } else if ("04".equals(action_type)) {
                    ACTION_TYPE = 1015;
                } else if ("05".equals(action_type)) {
                    ACTION_TYPE = 1019;

                } else if ("06".equals(action_type)) {
                	// Type 06 maps to 1017 only when byte 1 is at least 21 decimal (0x15);
                	// otherwise the result stays 999.
                	int function = Integer.parseInt(new String(str.substring(2, 4)), 16);
                	if(function >=21){
                		ACTION_TYPE = 1017;
                	}
                } else if ("17".equals(action_type)) {
                    ACTION_TYPE = 1016;

                } else if ("30".equals(action_type)) {
                        ACTION_TYPE = 1030;

                } else if ("31".equals(action_type)) {
                    ACTION_TYPE = 1031;
                } else if ("32".equals(action_type)) {
                    ACTION_TYPE =  1032;
                    
                } else if ("33".equals(action_type)) {
                    ACTION_TYPE = 1033;
                    
                }else if ("34".equals(action_type)) {
                    ACTION_TYPE = 1034;                  
                }else if ("35".equals(action_type)) {
                    ACTION_TYPE = 1035;                  
                }else if ("36".equals(action_type)) {
                    ACTION_TYPE = 1036;   
                }else if ("37".equals(action_type)) {
                    ACTION_TYPE =1037;
                }
            }else if("0E".equals(head) || "0F".equals(head)){
            	  ACTION_TYPE = 1031;
            	  AppLogger.debug("ByteUtils", "tttt:positionToInt:data wifiresultwifiresult123123123123:"+head+" str:"+str);
            }else if(str.startsWith("0D")&&"31".equals(action_type)){
            	ACTION_TYPE = 1031;  
            	AppLogger.debug("ByteUtils", "tttt:positionToInt:data wifiresultwifiresult123123123123:"+head+" str:"+str);
            }else if(str.startsWith("0D")&&"30".equals(action_type)){
            	AppLogger.debug("ByteUtils", "tttt:positionToInt:data 303030303003030 :"+head+" str:"+str);
            	ACTION_TYPE = 1030;  
            }

        }

        return ACTION_TYPE;

    }
   

    /**
     * 
     * @Title: getHex2Bytes
     * @Description: get bytes of a string through its hex form
     * @param hexStr
     * @return byte[]
     */
    public static byte[] getHex2Bytes(String hexStr) {
        // Yields the string's default-charset bytes, by way of an uppercase hex string.
        return hex2Bytes(str2HexStr(hexStr));

    }

    /**
     * 
     * @Title: getOfflineData
     * @Description: offline data byte[]
     * @param userId
     * @param weight
     * @param fat
     * @param timestamp
     * @return byte[] data
     */

    public static byte[] getOfflineData(int userId, int weight, double fat,
            int timestamp) {
      	byte[] data = null;
   	 data = new byte[18];
        // Same 18-byte layout as decodeOfflineOhterData, but bytes 9..12 carry the full userId.
        // Bytes 13..14 carry the low 16 bits of fat times 100 (22.5 gives 2250 = 0x08CA). Bytes
        // 15..16 carry the low 16 bits of weight as passed, without scaling.
        byte[] timestampByte = intTobyteArr(timestamp,4);
        byte[] userIdByte = intTobyteArr(userId,4);
        byte[] fatByte =  intTobyteArr((int)(fat*100),4);
        int weightTimes100 =  weight*100;    
        byte[] weightByte =  intTobyteArr(weight,4);     
        data[0] = 0x0d; //soh
        data[1] = 0x15; // len
        data[2] = 0x12; // type
        data[3] = 2; // 吞吐模式
        data[4] = 0x01; 
        data[5] = timestampByte[0]; //秒
        data[6] = timestampByte[1]; //秒
        data[7] = timestampByte[2]; //秒
        data[8] = timestampByte[3]; //秒
        data[9] = userIdByte[0]; //uid
        data[10] = userIdByte[1]; //uid
        data[11] = userIdByte[2]; //uid
        data[12] = userIdByte[3]; //uid
        data[13] =  fatByte[2]; //fat
        data[14] =  fatByte[3]; //fat

        data[15] = weightByte[2];//weight
        data[16] = weightByte[3];//weight
        data[17] = 0x44;
        return data;
        
    }
    public static byte[] hex2Bytes(String str) {
        // Accepts upper- or lowercase digits, since Integer.parseInt parses radix 16. The input
        // must have an even length, because a lone trailing digit makes new String(ascii, i, 2)
        // throw an index exception. Example: "0d1F" gives {13, 31}.
        byte[] bytes = new byte[str.length() / 2];
        char[] ascii = str.toCharArray();
        for (int i = 0, offset = 0; i < ascii.length; offset++, i += 2) {
            String a = new String(ascii, i, 2);
            bytes[offset] = (byte) Integer.parseInt(a, 16);
        }
        return bytes;
    }

    /**
     * 
     * @Title: intTobyteArr @ param i : the int input @ return byte[] 数组，长度为Len
     */
    public static byte[] intTobyteArr(int i, int Len) {
        // The int is written big-endian into the first four bytes, and any bytes past the fourth
        // stay zero. Len must be at least 4, or put throws BufferOverflowException. Example: 300
        // gives {0x00, 0x00, 0x01, 0x2C}.
        byte[] s = new byte[Len];
        ByteBuffer bb = ByteBuffer.wrap(s);
        IntBuffer ib = bb.asIntBuffer();
        ib.put(i);
        return bb.array();
    }

    /**
     * 
     * @Title: intToByte
     * @Description: to byte by int number
     * @param i
     * @return byte
     */
    public static byte intToByte(int i) {
        byte result = 0;

        // Values above 256 return 0. For all other inputs the result equals the low 8 bits: 200
        // becomes -56 (0xC8), 256 becomes 0 and -200 becomes 56.
        if (i <= 256) {
            int tempByte = i % 256;
            if (i < 0) {
                tempByte = tempByte < -128 ? tempByte + 256 : tempByte;
            }
            else {
                tempByte = tempByte > 127 ? tempByte - 256 : tempByte;
            }
            result = (byte) tempByte;
        }

        return result;
    }

    public static byte unitIntToByte(int i) {
        // 1 and 2 pass through; every other value, including 0 and negatives, maps to 3.
        byte result = 3;

        switch (i) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                break;
        }

        return result;
    }

    public static byte[] getBTBData(){
    	byte[] data = new byte[5];
    	 // Fixed 5-byte request of type 0x13 with a zero payload byte. Like the other short
    	 // packets, its last byte XORs every byte after the 0x0D header.
    	 data[0] = 0x0d;
         data[1] = 0x5; 
         data[2] = 0x13;
         data[3] = 0x00;  
         data[4] = (byte)(data[1]^data[2]^data[3]);
 
    	return data;
    	
    }
    public static byte[] checkScreenFlash(){
    	byte[] data = new byte[5];
        // Fixed request of type 0x16 with payload 0x03.
        data[0] = 0x0D;
        data[1] = 5;
        data[2] = 0x16;
        data[3] = 0x03;
        data[4] = (byte) (data[1] ^ data[2] ^ data[3]);
    	return data;
    }
    public static byte[] checkScreenFlashInpro(int pro) {
    	byte[] data = new byte[5];
        data[0] = 0x0D;
        data[1] = 5;
        data[2] = 0x24;
        // pro goes through intToByte, so values above 256 are sent as 0.
        data[3] = intToByte(pro);
        data[4] = (byte) (data[1] ^ data[2] ^ data[3]);
    	return data;
    }
    public static byte[] checkWifiBasicState() {
        byte[] data = new byte[4];
        data[0] = 0x0D;
        data[1] = 4;
        data[2] = 0x20;
        // Example: 0x04 ^ 0x20 gives a checksum of 0x24.
        data[3] = (byte) (data[1] ^ data[2]);
        return data;
    }
    public static byte[] listenWifiClockMusic(int Wificlockmode) {
        byte[] data = new byte[5];
        data[0] = 0x0D;
        data[1] = 5;
        data[2] = 0x27;
    	// The mode is sent as one byte under type 0x27; values above 256 become 0.
    	data[3] = intToByte(Wificlockmode);
        data[4] = (byte) (data[1] ^ data[2] ^ data[3]);
        return data;
    }
    public static byte[] getWifiConnData(int WifiConnMode) {
    	byte[] data = new byte[5];
        data[0] = 0x0D;
        data[1] = 5;
        data[2] = 0x23;
    	data[3] = intToByte(WifiConnMode);
        data[4] = (byte) (data[1] ^ data[2] ^ data[3]);
        return data;
    }
    public static byte[] getWifilist(int startIndex, int endIndex) {
        byte[] data = new byte[7];
        data[0] = 0x0D;
        data[1] = 7;
        data[2] = 0x21;
        data[3] = 0x01;
        // With a negative endIndex both index bytes stay 0. With startIndex 0 or below, both carry
        // endIndex, so (0, 5) sends 05 05 while (2, 5) sends 02 05.
        if (endIndex >= 0) {
            data[4] = intToByte(endIndex);
            data[5] = intToByte(endIndex);
        }
        if (endIndex >= 0 && startIndex > 0) {
            data[4] = intToByte(startIndex);
            data[5] = intToByte(endIndex);
        }
        data[6] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5]);
        return data;
    }
    public static byte[] setWifiClockToDevices(boolean isOpen, int hours, int minute,
            int second ,int jingezhengdian) {
        int openHourValue = 0;
        byte[] data =  new byte[9];
    	data[0] = 0x0D;
        data[1] = 9;
        data[2] = 0x25;
    	if(isOpen){
    	    // When the clock is open, the hour byte is 80 plus the hour, so 7 becomes 87 and 10
    	    // becomes 90.
    	    openHourValue= 80 + hours;
    	    data[3] = intToByte(openHourValue);

    	}else{
    	    data[3] = intToByte(hours);

    	}
        // Byte 4 repeats the open flag as 1 or 0, byte 5 carries jingezhengdian, and bytes 6 and 7
        // carry minute and second. Values above 256 become 0.
        data[4] =  isOpen ? intToByte(0x01):intToByte(0);
        data[5] = intToByte(jingezhengdian);
        data[6] = intToByte(minute);
        data[7] = intToByte(second);
        data[8] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7]);
        return data;
    }
    public static byte[] setWifiClockToDevicesRawHour(boolean isOpen, int hours, int minute,
            int second ,int jingezhengdian) {
    	byte[] data =  new byte[9];
        data[0] = 0x0D;
        data[1] = 9;
        data[2] = 0x25;
        // Unlike setWifiClockToDevices, the hour is not offset by 80 when isOpen is true; the
        // caller supplies the final hour byte.
        data[3] = intToByte(hours);
        data[4] = isOpen ? intToByte(0x01):intToByte(0);
        data[5] = intToByte(jingezhengdian);
        data[6] = intToByte(minute);
        data[7] = intToByte(second);
        data[8] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7]);
        return data;
    }
    
    public static byte[] respBTBReset() {
        byte[] data = new byte[4];
        // Fixed 4-byte reply of type 0x15 with no payload; respBTBRecFinish differs only in its
        // type, 0x14.
        data[0] = 0x0D;
        data[1] = 4;
        data[2] = 0x15;
        data[3] = (byte) (data[1] ^ data[2]);
        return data;
    }

    public static byte[] respBTBRecFinish() {
        byte[] data = new byte[4];
        data[0] = 0x0D;
        data[1] = 4;
        data[2] = 0x14;
        data[3] = (byte) (data[1] ^ data[2]);
        return data;
    }

    /*
     * 用户信息数据包，长度为18byte
     */
    public static byte[] setUserInfo(byte userOpt, UserProfile c) {
    	byte[] data = null;
    	 // Weight is scaled by 100 and truncated, and only its low two bytes go into bytes 13 and
    	 // 14; 70.25 gives 7025 = 0x1B71.
    	 int weight100 = (int) (c.getBasisWeight()*100);
    	byte[] weightByte = intTobyteArr(weight100,4);
    	byte[] userIdbyte = intTobyteArr(c.getUserId(),4);
    	data = new byte[18];
        data[0] = 0x0d; // skip
        data[1] = 18; // len
        data[2] = 0x10; // type
        data[3] = userOpt; // option
        data[4] = userIdbyte[0];
        data[5] = userIdbyte[1];
        data[6] = userIdbyte[2];
        data[7] = userIdbyte[3];
        // Height, sex, waist and bust each go into one byte through intToByte, which sends 0 for
        // values above 256.
        data[8] = intToByte(c.getHeight()); // height 1(uint)
        data[9] = intToByte(c.getSex()); // sex 1(uint)
        // Ages under 18 are sent as 0.
        if(c.getAge()<18){
            data[10] = intToByte(0); // age 1(uint)
        } else{
            data[10] = intToByte(c.getAge()); // age 1(uint)
        } 
        data[11] = intToByte(c.getWaistLine()); // waist 1(uint)
        data[12] = intToByte(c.getBust()); // bust 1(uint)
        data[13] = weightByte[2];
        data[14] =  weightByte[3];//basisWeight
        // unitIntToByte limits unit and body type to 1, 2 or 3.
        data[15] = unitIntToByte(c.getUnit()); // unit 1(uint)
        data[16] = unitIntToByte(c.getBodyType()); // body type
        // XOR of bytes 1 through 16, header excluded.
        data[17] = (byte)(data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]          
                          ^ data[11] ^ data[12] ^ data[13] ^ data[14] ^ data[15] ^ data[16]);// bbc
        return data;
    }

    /*
     * 获取用户列表
     */
    public static byte[] getUserList() {
        byte[] data = new byte[4];
        data[0] = 0x0d;
        data[1] = 4;
        // Uses type 0x12 like the offline data packets, but is only four bytes long with no
        // payload.
        data[2] = 0x12;
        data[3] = (byte) (data[1] ^ data[2]);
        return data;
    }
    /**
      *    通知wifi设备同步时间
      * @Title: getDeviceTime
      * @Description: request the device time.
      * @return byte[]
      */
    public static byte[] getDeviceTime(){
    	   byte[] data = new byte[4];
           data[0] = 0x0d;
           data[1] = 4;
           data[2] = 0x17;
           data[3] = (byte) (data[1] ^ data[2]);
           return data;
    	
    }
    
    /**
      * @Title: getWifiClockFromDevices
      * @Description: get wifi clock from the device.
      * @return byte[]
      */
    public static byte[] getWifiClockFromDevices(){
 	   byte[] data = new byte[4];
        data[0] = 0x0d;
        data[1] = 4;
        data[2] = 0x26;
        data[3] = (byte) (data[1] ^ data[2]);
        return data;
 }

/**
 * 体重基础初始化同步给蓝牙设备 
 * @param mCurrentUser 当前用户
 * @param weight 基础体重
 * @return 同步的字节数组
 */
public static byte[] bleSetBaseWeight(UserProfile mCurrentUser , float weight) {
    byte[] respByte = null;
    // opt stays -1 and null is returned when the user is null or the basis weight is negative,
    // since the four branches only cover zero and positive weights.
    int opt = -1;
    if (null != mCurrentUser) {
    
        // The passed weight is stored only when the profile has no basis weight and was never
        // synced. An unsynced profile gets add-or-update and an already synced one gets
        // add-or-query. Every matched branch marks the profile as synced, so later calls with a
        // zero or positive weight yield add-or-query.
        if (mCurrentUser.getBasisWeight() == 0 && !mCurrentUser.isSyncBle()) {
            mCurrentUser.setBasisWeight(weight);
            mCurrentUser.setSyncBle(true);
            opt = EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal();
        } else if (mCurrentUser.getBasisWeight() > 0 && mCurrentUser.isSyncBle()) {
            mCurrentUser.setSyncBle(true);
            opt = EnumBleUserOpt.USER_ADD_OR_QUERY.getVal();
        } else if (mCurrentUser.getBasisWeight() > 0 && !mCurrentUser.isSyncBle()) {
            mCurrentUser.setSyncBle(true);
            opt = EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal();
        } else if (mCurrentUser.getBasisWeight() == 0 && mCurrentUser.isSyncBle()) {
            mCurrentUser.setSyncBle(true);
           opt = EnumBleUserOpt.USER_ADD_OR_QUERY.getVal();
        }
        if(opt != -1){
            // setUserInfo reads the profile after the updates above, so a newly stored weight is
            // the one sent.
            respByte = BleByteUtils.setUserInfo((byte)opt, mCurrentUser);
        }
    }
    return respByte;

}

}
