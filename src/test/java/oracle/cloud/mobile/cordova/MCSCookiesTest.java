/*
 * Runs the MCSCookies plugin the way Cordova would and checks both sides of each call. Every exec
 * builds a fresh host through MCSCookiesExample.host, then compares the "callbackId status
 * message" line with what CookieManager then holds.
 */
package oracle.cloud.mobile.cordova;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls the plugin as Cordova does, through plugin.xml's entry and PluginManager.exec. */
@RunWith(RobolectricTestRunner.class)
public class MCSCookiesTest {

    private static final String URL = "https://shop.example/";

    private String exec(String action, String... args) throws Exception {
        List<String> results = new ArrayList<>();
        MCSCookiesExample.host(results::add).exec("MCSCookies", action, "id",
                new JSONArray(Arrays.asList(args)).toString());
        return String.join("\n", results);
    }

    @Test
    public void setStoresTheCookie() throws Exception {
        assertEquals("id OK \"\"", exec("set", URL, "sessionid", "abc"));
        assertEquals("sessionid=abc", CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void removeClearsTheCookiesWhoseNameMatches() throws Exception {
        CookieManager.getInstance().setCookie(URL, "sessionid=abc");
        CookieManager.getInstance().setCookie(URL, "theme=dark");
        assertEquals("id OK \"From 2 where removed 1 cookies\"", exec("remove", URL, "^SESSION"));
        // The expected string keeps sessionid with an empty quoted value after theme, rather than
        // dropping it.
        assertEquals("theme=dark; sessionid=''", CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void errorPaths() throws Exception {
        assertEquals("id OK \"Cookie not found\"", exec("remove", URL, "id"));
        CookieManager.getInstance().setCookie(URL, "theme=dark");
        assertEquals("id Error \"Cookies was not found for domain: https:\\/\\/shop.example\\/ and regEx pattern:^cart$\"",
                exec("remove", URL, "^cart$"));
        // Only two arguments are sent, so reading index 2 fails, and that exception's message
        // comes back as an Error result.
        assertEquals("id Error \"Index 2 out of range [0..2)\"", exec("set", URL, "theme"));
        assertEquals("id Invalid action \"Invalid action\"", exec("list", URL));
    }
}
