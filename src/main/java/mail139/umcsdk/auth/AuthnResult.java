/*
 * Builds the JSONObject results handed back to callers in three shapes: a code-only error result,
 * a token result with camel-case keys, and a map result that copies arbitrary token fields after
 * its code and description. Each builder puts its fixed keys inside one try block and only logs a
 * JSONException, so callers always get an object back, which may be only partly filled if a put
 * fails.
 */
package mail139.umcsdk.auth;

import android.util.Log;

import java.util.Map;

import mail139.umcsdk.util.UmcLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnResult {
	
	/**
	 * Error result for a code: result is -1 and token is the literal string "null", not a JSON
	 * null.
	 */
	public static JSONObject codeResult(int errorcode, String codetype)
	{
		return buildResult(-1, errorcode, "null", codetype);
	}

	private static JSONObject buildResult(int result, int errorcode, String token, String codetype)
	{
		JSONObject json = new JSONObject();
	     try {
	    	 json.put("result", result);
	    	 json.put("errorcode", errorcode);
	    	 json.put("token", token);
	    	 json.put("codetype", codetype);	
	    	 Log.d("AuthnResult", "json = " + json.toString());
	     } catch (JSONException e) {
	         Log.e("AuthnResult", "JSONException", e);
	     }
	    return json;	
	}
	
	public static JSONObject successResult(String errorCode, String accessToken,
			String uniqueid, String expiresIn, String desc){
		
		return buildTokenResult(0,errorCode,accessToken,uniqueid,expiresIn,desc);
		
	}
	
	/**
	 * Fills accessToken, uniqueid and expiresIn with the string "null" so a failure has the same
	 * key set as successResult, differing in result (-1 instead of 0).
	 */
	public static JSONObject failureResult(String errorCode, String desc){
		
		return buildTokenResult(-1,errorCode,"null","null","null",desc);
	}
	
	private static JSONObject buildTokenResult(int result, String errorCode, String accessToken,
			String uniqueid, String expiresIn, String desc){
		
		JSONObject json = new JSONObject();
	     try {
	    	 json.put("result", result);
	    	 json.put("errorCode", errorCode);
	    	 json.put("accessToken", accessToken);
	    	 json.put("uniqueid", uniqueid);
	    	 json.put("expiresIn", expiresIn);	
	    	 json.put("desc", desc);	
	     } catch (JSONException e) {
	         Log.e("AuthnResult", "JSONException", e);
	     }
	    return json;	
		
	}
	
	/**
	 * Uses lowercase keys resultcode and resultdesc; tokenData entries are put after them, so a
	 * tokenData key named resultcode would replace that value. Null or empty tokenData adds no
	 * keys.
	 */
	public static JSONObject mapResult(Object resultCode, Object resultDesc, Map<String, String> tokenData)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("resultcode", resultCode);
			json.put("resultdesc", resultDesc);
			if (tokenData != null && tokenData.size() > 0)
			{
				for (String key : tokenData.keySet()) {
					json.put(key, tokenData.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UmcLogger.logError("AuthnResult", "json = " + json.toString());
		return json;
	}
}
