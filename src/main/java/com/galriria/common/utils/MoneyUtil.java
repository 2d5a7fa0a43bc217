/*
 * Converts money between whole cents and yuan, held as BigDecimal or double, using a factor of
 * 100.
 */
package com.galriria.common.utils;

import java.math.BigDecimal;

public class MoneyUtil
{
	/** 将分转换为元,例:100 -> 1.00 */
	public static BigDecimal pennyToBigDecimal(int penny)
    {
        BigDecimal result = new BigDecimal(penny);
        return result.divide(new BigDecimal(100));
    }
    
    /** 将BigDecimal转换成分,例:BigDecimal = 1.00 -> 100 */
    public static int bigDecimalToPenny(BigDecimal aMoney)
    {
    	if( aMoney==null ){return 0;}
        // intValue truncates toward zero, so 1.239 gives 123, whereas doubleToPenny rounds.
        return aMoney.multiply(new BigDecimal(100)).intValue();
    }
    
    /** 将1.00转换为100  */
    public static long doubleToPenny(double yuan)
    {
    	return ( Math.round(Double.valueOf(yuan)*100) );
    }
    
    /** 将100转换为1.00  */
    public static double pennyToDouble(int penny)
    {
    	return ( penny/100.0 );
    }
}
