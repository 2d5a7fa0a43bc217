/*
 * Classifies the active network into the constants below and turns Wi-Fi on or off. getNetworkType
 * maps Wi-Fi and Ethernet to NETWORK_TYPE_WIFI and mobile links to 2G, 3G or 4G through
 * getMobileNetType. Other connected types become NETWORK_TYPE_UNKNOWN, and no connection or any
 * error becomes NETWORK_TYPE_UNCONNECT. isNetworkAvailable reads the application-wide context
 * instead of taking one as a parameter. disableWifi and enableWifi return true whenever a
 * WifiManager was obtained, whether or not the state had to change, and false on a null context or
 * an error.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import hk.com.misalin.SaveCallApplication;

public class NetworkUtil
{
    public static final int NETWORK_TYPE_2_G = 2;
    public static final int NETWORK_TYPE_3_G = 3;
    public static final int NETWORK_TYPE_4_G = 4;
    /**
     * These are the app's own codes, not Android constants; -1 means no connection and 0 an
     * unrecognised type.
     */
    public static final int NETWORK_TYPE_WIFI= 1;
    public static final int NETWORK_TYPE_UNCONNECT =-1;
    public static final int NETWORK_TYPE_UNKNOWN =0;
    
    /**
     * Returns false on any error, including a null application context.
     */
    public static boolean isNetworkAvailable()
    {
        boolean result = false;
        try
        {
            Context context=SaveCallApplication.appContext;
            ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info =conn.getActiveNetworkInfo();
            if( info!=null && info.isConnected() ){result=true;}
        }
        catch (Exception e) {e.printStackTrace();}
        return result;
    }
    
    /** 关闭WiFi */
    public static boolean disableWifi(Context aContext)
    {
        boolean result = false;
        if( aContext!=null )
        {
            try
            {
                WifiManager wifi = (WifiManager)aContext.getSystemService(Context.WIFI_SERVICE);
                if(wifi!=null)
                {
                    if( wifi.isWifiEnabled() )
                    {
                        wifi.setWifiEnabled(false);
                    }
                    result=true;
                }
            }
            catch (Exception e) { }
        }
        return result;
    }
    
    /** 打开WiFi */
    public static boolean enableWifi(Context aContext)
    {
        boolean result = false;
        if( aContext!=null )
        {
            try
            {
                WifiManager wifi = (WifiManager)aContext.getSystemService(Context.WIFI_SERVICE);
                if(wifi!=null)
                {
                    if( !wifi.isWifiEnabled() )
                    {
                        wifi.setWifiEnabled(true);
                    }
                    result=true;
                }
            }
            catch (Exception e) { }
        }
        return result;
    }

    public static int getNetworkType(Context aContext)
    {
        // The initial value is always overwritten, since every path below assigns networkType.
        int networkType = NETWORK_TYPE_WIFI;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo!=null && activeNetInfo.isConnected())
            {
                //当前接入的网络类型：TYPE_MOBILE、TYPE_WIFI、TYPE_WIMAX、TYPE_ETHERNET、TYPE_BLUETOOTH
                int activeNetworkType = activeNetInfo.getType();
                switch (activeNetworkType)
                {
                    case ConnectivityManager.TYPE_WIFI :                    //wifi
                    case ConnectivityManager.TYPE_ETHERNET :
                                                        networkType = NETWORK_TYPE_WIFI;
                                                        break;
                    // A mobile subtype that getMobileNetType does not know yields
                    // NETWORK_TYPE_UNKNOWN, the same as other link types.
                    case ConnectivityManager.TYPE_MOBILE:       //移动网络
                        {
                            //移动网络接入詳情：EDGE、GPRS、UMTS
                            int type = activeNetInfo.getSubtype();
                            networkType = getMobileNetType(type);
                            break;
                        }
                    // Other connected types, such as WiMAX or Bluetooth, land here.
                    default:                networkType = NETWORK_TYPE_UNKNOWN;break;
                }
            }
            else
            {
                networkType = NETWORK_TYPE_UNCONNECT;           //未连接网络
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            networkType = NETWORK_TYPE_UNCONNECT;               //取网络类型异常，认为未连接网络
        }
        return networkType;
    }

    /**
     * 将移动网络子类型映射为2G/3G/4G。
     */
    public static int getMobileNetType(int aSubtype)
    {
        int mobileNetType;
        // The literal cases match the values of the TelephonyManager constants named in their
        // comments, so subtype 7 gives NETWORK_TYPE_2_G and subtype 15 gives NETWORK_TYPE_3_G.
        switch (aSubtype)
        {
            // 2G网络:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case 4: //NETWORK_TYPE_CDMA:
            case 11://NETWORK_TYPE_IDEN:
            case 7: //NETWORK_TYPE_1xRTT:
                mobileNetType = NETWORK_TYPE_2_G;
                break;
            // 3G网络:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case 6:// NETWORK_TYPE_EVDO_A:
            case 5:// NETWORK_TYPE_EVDO_0:
            case 9:// NETWORK_TYPE_HSUPA:
            case 12:// NETWORK_TYPE_EVDO_B:
            case 14:// NETWORK_TYPE_EHRPD:
            case 15:// NETWORK_TYPE_HSPAP:
                mobileNetType = NETWORK_TYPE_3_G;
                break;
            // 4G网络
            case TelephonyManager.NETWORK_TYPE_LTE:     //4G
                mobileNetType = NETWORK_TYPE_4_G;
                break;
            // Any subtype not listed, such as 0 for an unknown network, yields
            // NETWORK_TYPE_UNKNOWN.
            default:
                mobileNetType = NETWORK_TYPE_UNKNOWN;
        }
        return mobileNetType;
    }
}
