/*
 * Number helpers for zero-padding, a digits-only check, a time-based random string, and a serial
 * number that prefers a fixed test value, then the IMSI, then a cached random value.
 */
package com.galriria.common.utils;

import com.galriria.helper.GlobalVariable;

import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 *  
 *  常用的数字工具方法整理
 */
public class NumberUtil {
	
	/** 
     * Description:数字位对齐 
     *
     * @param length 对齐后的最小位数
     * @param number 要对齐的数字
     * @return 前面补0后的字符串
     */ 
    public static String toAligning( int length, int number )
    { 
        String bitString = Integer.valueOf(number).toString(); 
        //前0对齐:
        while( length > bitString.length() )
        {
            bitString = "0" + bitString;
        }
        return bitString;
    } 
	
	/** 判断str是否为数字 */
	public static boolean isNumeric(String str)
	{
		// Only the digits 0 to 9 match, so "-1" and "1.5" give false; a null str throws
		// NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	
	
	/**
	 * @return 当前时间毫秒数加上10~98的随机数
	 */
	public static String getRandomNumber1()
	{
		return (new Date().getTime()+(new Random().nextInt(89)+10))+"";
	}
	
	/** 序列号：优先取IMSI，否则同getRandomNumber1生成 */
	public static String getRandomSerialNumber()
	{
		String serialNumber=null;
		// Non-release builds always get the fixed test serial.
		if(!GlobalVariable.RELEASE)
		{
			serialNumber="460001234567890";
			return serialNumber;
		}
		if(!StringUtil.isEmpty(GlobalVariable.IMSI))
		{
			serialNumber=GlobalVariable.IMSI;
			return serialNumber;
		}
		
		// The random value is made once and cached in GlobalVariable.SerialNumber, so later calls
		// reuse it for as long as the IMSI stays empty.
		if(StringUtil.isEmpty(GlobalVariable.SerialNumber))
		{
			GlobalVariable.SerialNumber=getRandomNumber1();
			serialNumber=GlobalVariable.SerialNumber;
		}
		else
		{
			serialNumber=GlobalVariable.SerialNumber;
		}
		return serialNumber;
	}
}
