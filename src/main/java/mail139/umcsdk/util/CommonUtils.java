/*
 * Static helpers for the login flow. They sign a timestamp with HMAC-SHA256 and Base64, make a
 * dash-free random UUID, map the current network state to a login-type code, and start
 * AuthActivity with the extras that its onCreate reads.
 */
package mail139.umcsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.UUID;

import mail139.umcsdk.activity.AuthActivity;

public class CommonUtils {

    /**
     * appKey is the HMAC key and timestamp is the message, both as default-charset bytes. The
     * digest goes through Base64Codec.encode with flag 2 and comes back as a String.
     */
    public static String encodeSignature(String appKey, String timestamp) {
        byte[] response  = CryptoUtils.hmacSha256(appKey.getBytes(), timestamp.getBytes());
        return new String(Base64Codec.encode(response, 2));
    }

    public static String generateUuid() {
        // A standard UUID string has 36 characters; removing its four dashes leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String getLoginType(Context context) {
        String loginType;
        // The checks run in order, so the first match wins: no network gives "-1", network type 4
        // gives "3", any other mobile network gives "4", and anything else gives "5".
        if(!DeviceIdGenerator.isNetworkAvailable(context)){
            loginType = "-1";
            UmcLogger.logInfo("LoginType", "无网络");
        }else if(4 == DeviceIdGenerator.getNetworkType(context)){
        	loginType = "3";// WAP接入
        	UmcLogger.logInfo("LoginType", "wap接入");
        }else if(DeviceIdGenerator.isMobileNetwork(context)){
            loginType = "4";
            UmcLogger.logInfo("LoginType", "数据短信");
        }else{
            loginType = "5";
            UmcLogger.logInfo("LoginType", "UP方式");
        } 
        return loginType;
    }

    public static int getConnectionType(Context context) {
		// Anything that is not mobile is reported as TYPE_WIFI, including having no network at
		// all.
		return DeviceIdGenerator.isMobileNetwork(context) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
    }
    
    /**
     * The extra keys must match those read in AuthActivity.onCreate; simPhoneNumber is stored
     * under "account".
     */
    public static void startAuthActivity(Context mContext,String loginType,String appId,String appKey,String accessToken,String uniqueid,String simPhoneNumber) {
    	Intent intent = new Intent(mContext, AuthActivity.class);
		intent.putExtra("loginType", loginType);
		intent.putExtra("appId", appId);
		intent.putExtra("appKey", appKey);
		intent.putExtra("accessToken", accessToken);
		intent.putExtra("uniqueid", uniqueid);
		intent.putExtra("account", simPhoneNumber);
    	mContext.startActivity(intent);
    }
}
