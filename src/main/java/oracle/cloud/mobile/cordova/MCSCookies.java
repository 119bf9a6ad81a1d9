/*
 * Exposes two Cordova actions that change the Android WebView's shared cookie store: "set" writes
 * one name=value cookie for a URL, and "remove" blanks every cookie whose name matches a regex.
 * Both go through execute, which reads the positional JSON arguments and reports success or the
 * exception message to the JavaScript callback.
 */
package oracle.cloud.mobile.cordova;

import android.util.Log;
import android.webkit.CookieManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper class to manipulate cookies.
 */
public class MCSCookies extends CordovaPlugin {

	public static final String REMOVE_METHOD_NAME = "remove";
	public static final String SET_METHOD_NAME = "set";
	
	private static String mAppLogTag = "OmcClient";
	

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) {

        if (action.equals(REMOVE_METHOD_NAME)) {
            try {
            	// Arguments are url then name regex; a missing or non-string argument throws
            	// JSONException, which the catch turns into an ERROR result.
            	String data = remove(args.getString(0), args.getString(1));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, data));
            } catch (Exception ex) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
            }
            // Returning true marks the action as handled even when it failed, so the error result
            // is what the caller receives.
            return true;
        } else if (action.equals(SET_METHOD_NAME)) {
            try {
            	set(args.getString(0), args.getString(1), args.getString(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
            } catch (Exception ex) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
            }
            return true;

        }

        // False tells Cordova the action name is unknown.
        return false;
    }

    /**
     * Set a cookie.
     * @param url address the cookie belongs to
     * @param name cookie's key
     * @param value cookie's value
     */
    public void set(String url, String name, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, name + "=" + value);       
    }

    /**
     * Remove cookie from CookieManager.
     * @param url URI
     * @param name cookie's key regex
     * @return status message, something like "From 10 where removed 2 cookies"
     */
    public String remove(String url, String name) throws JSONException {
    	
    	// The name is a regex used with find(), so it matches anywhere in a key, ignoring case:
    	// "ID" matches "sessionId".
    	Pattern cookieKeyRegEx = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesInput = cookieManager.getCookie(url);
        String result = "";
        
        Log.i(mAppLogTag, "====before clearance, the cookies for " + url + " are " + cookiesInput);
        
        if (cookiesInput == null) {
        	result = "Cookie not found";
        	return  result;
        }
        
        String[] arrCookiesInput = cookiesInput.split(";");
        int removedCookiesCount = 0;
        for(String currentCookie: arrCookiesInput) {
        	int indexEquals = currentCookie.indexOf('=');
        	// A piece with no '=' gives indexOf -1, so substring throws and execute reports ERROR.
        	String cookieKey = currentCookie.substring(0, indexEquals).trim();
        	Log.d(mAppLogTag, " cookie key is " + cookieKey );
        	Matcher cookieKeyRegExMatcher = cookieKeyRegEx.matcher(cookieKey);
        	boolean removeThisCookie = cookieKeyRegExMatcher.find();
        	if(removeThisCookie) {
        		Log.d(mAppLogTag, " clear cookie with key " + cookieKey);
        		// The cookie is not deleted; its value is overwritten with two single quotes.
        		cookieManager.setCookie(url, cookieKey + "=''");
        		removedCookiesCount++;
        	}
        }
        
        // Re-read only so the log shows the state after clearing.
        cookiesInput = cookieManager.getCookie(url);
        
        Log.i(mAppLogTag, "====after clearance, the cookies for " + url + " are " + cookiesInput);
        
        if(removedCookiesCount == 0) {
        	result = "Cookies was not found for domain: " + url + " and regEx pattern:" + name;
        	// Zero matches is treated as failure, so execute sends ERROR with this message.
        	throw new RuntimeException(result);
        }
        
        // For "a=1; sessionId=2; b=3" and regex "sess" this yields "From 3 where removed 1
        // cookies".
        result = "From " + arrCookiesInput.length + " where removed " + removedCookiesCount + " cookies";
        

        return result;
   }
    
}
