/*
 * Static entry points for the SDK's network and SMS login steps. Each request is wrapped with a
 * response handler and handed to executeRequest, which runs it on a new thread. freeLogin returns
 * early when a token is stored for the SIM's IMSI; otherwise it registers an SMS-sent receiver and
 * sends an SMS, and unregisterReceivers undoes the registration. getAccessTokenByQA chains two
 * requests: a QA token request, then, on success, an access-token request built from the returned
 * token and api ids. Non-WAP types resend that second request on result 212.
 */
package mail139.umcsdk.util;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;

import mail139.umcsdk.account.AccountHelper;
import mail139.umcsdk.broadcastreceiver.SmsReceiver;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.callback.AccessTokenCallback;
import mail139.umcsdk.callback.AccountCallback;
import mail139.umcsdk.callback.AuthListener;
import mail139.umcsdk.callback.LoginCallback;
import mail139.umcsdk.net.AccessTokenRequest;
import mail139.umcsdk.net.LoginRequest;
import mail139.umcsdk.net.QaTokenRequest;
import mail139.umcsdk.net.RequestTask;
import mail139.umcsdk.net.SimpleRequest;
import mail139.umcsdk.net.WapRequest;
import mail139.umcsdk.net.auth.AccessTokenHandler;
import mail139.umcsdk.net.auth.AuthCallback;
import mail139.umcsdk.net.auth.DefaultResponseHandler;
import mail139.umcsdk.net.auth.RelayStateHandler;
import mail139.umcsdk.net.auth.RelayStateHandler.RelayCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import umcsdk.base.net.request.BaseRequest;

public class LoginManager {
	
	/**
	 * Kept static so unregisterReceivers can remove it later. smsReceiver is public and is never
	 * assigned in this class.
	 */
	private static SmsSendReceiver sendReceiver;
	public static SmsReceiver smsReceiver;
	
	/**
	 * Holds the latest access-token request. The 212 retry re-executes whatever is stored here, so
	 * a newer sendAccessTokenRequest call would change what a pending retry sends.
	 */
	static BaseRequest pendingRequest = null;
    public static void requestToken(String url, AuthListener callback) {
        executeRequest(new SimpleRequest(url, new DefaultResponseHandler(callback)));
    }
    
    public static void freeLogin(Context context, LoginCallback callback) {
    	String IMSI = PhoneInfo.getInstance(context).getSubscriberId();
    	UmcLogger.logInfo("", "doFreeLogin IMSI: " + IMSI);
		// Without an IMSI, the login fails with "error" before any receiver is registered.
		if("".equals(IMSI)) {
			callback.onError("error");
			return;
		}
		
		String token = AccountStore.getInstance().getValue(context, "KEY_IMSI" + IMSI);
		// Any non-empty value stored under "KEY_IMSI" plus the IMSI counts as already logged in,
		// and "000" is reported with the IMSI.
		if(!"".equals(token)) {
			callback.onLoginResult(true, "000", "", IMSI);
			return;
		}
		
		// Registered before sendSms so that the "umc_sent_sms_action" broadcast for this SMS can
		// be received.
		sendReceiver = SmsSendReceiver.getInstance(context, callback);
		context.registerReceiver(sendReceiver, new IntentFilter("umc_sent_sms_action"));
		SmsSender.getInstance(context).sendSms();
    }
    
    public static void unregisterReceivers(Context context) {
		// Unregistering a receiver that is not registered throws on Android; every exception here
		// is swallowed.
		try {
			if(sendReceiver != null) context.unregisterReceiver(sendReceiver);
			if(smsReceiver != null) context.unregisterReceiver(smsReceiver);
		} catch (Exception e) {}
	}
    
    public static Account[] getAccounts(Context context) {
    	return new AccountHelper(context).getAccounts();
    }
    
    public static void queryAccount(Context context, Account account, AccountCallback callback) {
    	new AccountHelper(context).queryAccount(account, callback);
    }
    
    /**
     * Single-step token request. The result is logged and passed unchanged to the caller, and the
     * app's package name and signature MD5 are sent with the request.
     */
    public static void getAccessToken(Context context, String appId, String appKey, String loginType, String simPhoneNumber, final AccessTokenCallback callback) {
    	AuthCallback authCallback = new AuthCallback() {
			@Override
			public void onAuthResult(boolean success, String resultCode, String loginName, String alias,
					String accessToken, String msisdn, String accountRegFlag) {
				UmcLogger.logDebug("[doGetAccessToken][CallbackGetAccessToken]", "[success]" + success);
				callback.onCallback(success, resultCode, loginName, alias, accessToken, msisdn, accountRegFlag);
			}
		};
		AccessTokenHandler tokenHandler = new AccessTokenHandler(authCallback);
		String packageName = AppInfo.getInstance(context).getPackageName();
		String signatureMd5 = AppInfo.getInstance(context).getSignatureMd5();
    	executeRequest(new AccessTokenRequest(appId, appKey, loginType, simPhoneNumber, packageName, signatureMd5, tokenHandler));
    }
    
    public static void getAccessTokenByQA(final Context context, final String appId, final String appKey, final String loginType, 
    		final String simPhoneNumber, final String uid, final String uniqueid, final AccessTokenCallback callback) {
    	// First step: the QA request yields a relay token and an "assess" JSON. On success both
    	// feed sendAccessTokenRequest; on failure the caller gets 102113 with no token.
    	executeQaRequest(simPhoneNumber, uniqueid, loginType, new RelayCallback(){
				@Override
				public void onRelayResult(boolean success, String code, String message, String token, String assess){
					UmcLogger.logError("BusinessUtils", "[doGetAccessTokenByQA][success]" + success);
					if (success) {
						String appIds = parseApiIds(assess);
						String package_name = AppInfo.getInstance(context).getPackageName();
						String signatureMd5 = AppInfo.getInstance(context).getSignatureMd5();
						sendAccessTokenRequest(appId, appKey, loginType, simPhoneNumber, uid, uniqueid, token, appIds.toString(), package_name, signatureMd5, callback);
						
					} else {
						callback.onCallback(false, "102113", "appid is not exist, you have no access to this", null, null, null, null);
					}
				}
				
				// Joins the "id" of each entry in the "apis" array with commas. For example,
				// {"apis":[{"id":"a"},{"id":"b"}]} gives "a,b", and null gives "". On a JSON
				// error, the ids appended so far are returned.
				private String parseApiIds(String assess) {
					StringBuilder appIds = new StringBuilder();
					if (assess == null)
						return appIds.toString();
					try {
						JSONObject jsonBody = new JSONObject(assess);
						JSONArray apisArr = jsonBody.getJSONArray("apis");
						for (int i = 0; i < apisArr.length(); i++) {
							JSONObject apiObj = apisArr.getJSONObject(i);
							appIds.append(apiObj.getString("id"));
							if (i < apisArr.length() - 1)
								appIds.append(",");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return appIds.toString();
				}
    		});
    }
	
    /**
     * The single path every request in this class takes.
     */
    private static void executeRequest(BaseRequest request){
    	runAsync(request);
    }
    
    private static void runAsync(BaseRequest request){
        // Each request gets its own new Thread calling RequestTask.execute, so the caller returns
        // before any result.
        final RequestTask requestTask = new RequestTask(request);
        new Thread(new Runnable() {
			@Override
			public void run() {
				requestTask.execute();
			}
		}).start();
    }
    
   private static void sendAccessTokenRequest(String appId, String appKey, String loginType, String account, String uid, String uniqueid, String token, String apis, String appPackage, String appKeyMD5, final AccessTokenCallback callback ){
    	 // WAP (type "3") sends a WapRequest with no retry; every other type sends a LoginRequest
    	 // that retries on 212.
    	 if(loginType.equals("3")){
    		    pendingRequest = new WapRequest(appId, appKey, loginType, account, uid, uniqueid, token, apis, appPackage, appKeyMD5, new AccessTokenHandler(new AuthCallback(){
					@Override
					public void onAuthResult(boolean success, String resultCode, String loginName, String alias, String accessToken, String msisdn, String accountRegFlag) {
						callback.onCallback(success, resultCode, loginName, alias, accessToken, msisdn, accountRegFlag);
					}}));
				executeRequest(pendingRequest);
			}else{
	    		pendingRequest = new LoginRequest(appId, appKey, loginType, account, uid, uniqueid, token, apis, appPackage, appKeyMD5, 
	    				new AccessTokenHandler(new AuthCallback() {
						
						// count lives in this one handler, which stays attached to pendingRequest
						// across retries. For example, with three 212 replies, the counts are 1
						// and 2 (resend) and then 3 (forwarded), so there are at most three sends.
						private int count = 0;
						@Override
						public void onAuthResult(boolean success, String resultCode, String loginName, String alias, String accessToken, String msisdn, String accountRegFlag) {
							count++;
							// resend the same request on result 212, at most twice
		    				  if ("212".equals(resultCode)&&count<3) {
						        	UmcLogger.logInfo("", "Repeat count:"+count);
						        	executeRequest(pendingRequest);
		    				  } else {
		    				  	callback.onCallback(success, resultCode, loginName, alias, accessToken, msisdn, accountRegFlag);
		    				  }
						}}));
				executeRequest(pendingRequest);
			}
	}
    
    /**
     * Wraps the callback in a RelayStateHandler that parses the QA response; loginType is not
     * sent.
     */
    private static void executeQaRequest(String simPhoneNumber, String uniqueid, String loginType, RelayCallback callback){
		executeRequest(new QaTokenRequest(simPhoneNumber, uniqueid, new RelayStateHandler(callback)));
	}
}
