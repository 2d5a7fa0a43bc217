package com.galriria.common.utils;

/** IP地址工具类
 */
public class IPAddrUtil
{
    /**
     * Input that does not split into exactly four parts gives an empty result, and a part that is
     * not a number throws NumberFormatException.
     */
    public  static String format(String aIPV4)
    {
        String result = "";
        String[] tmp = StringUtil.doSplit(aIPV4, ".");
        if( tmp!=null && tmp.length==4 )
        {
            for(int i=0;i<tmp.length;i++)
            {
                result += NumberUtil.toAligning(3,Integer.valueOf(tmp[i]));
                if( (i+1)<tmp.length ){result+=".";}
            }
        }
        return result;
    }

    public static boolean compare(String aIPV4, String bIPV4)
    {
        if( aIPV4==null && bIPV4==null ){return true;}
        return format(aIPV4).equals(format(bIPV4));
    }

    public static boolean isValid(String aIPV4)
    {
        return !StringUtil.isEmpty(aIPV4);
    }
    
    public static void main(String[] args) 
    {
        System.out.println(format("010.000.000.172"));        
    }
}
