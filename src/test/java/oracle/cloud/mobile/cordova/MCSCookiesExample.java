package oracle.cloud.mobile.cordova;

import android.util.Xml;

import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Does the host's part of a Cordova app, and no more: Cordova's own PluginManager, built from
 * plugin.xml's feature, runs each line of the file named by -Dcalls ("SERVICE ACTION JSON-ARGS",
 * as cordova.exec hands them over). The web view is a stand-in that prints each result it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MCSCookiesExample {

    static PluginManager host(Consumer<String> results) throws Exception {
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);
        // Every other web view method returns null, so a call to one with a primitive return type
        // would throw NullPointerException.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                new Class<?>[] { CordovaWebView.class }, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        PluginResult result = (PluginResult) args[0];
                        // args[1] is the callback id. The status number indexes
                        // PluginResult.StatusMessages, so each line reads "ID STATUS MESSAGE".
                        results.accept(args[1] + " " + PluginResult.StatusMessages[result.getStatus()] + " "
                                + result.getMessage());
                    }
                    return null;
                });
        return new PluginManager(webView, null, config.getPluginEntries());
    }

    @Test
    public void run() throws Exception {
        PluginManager host = host(System.out::println);
        int callbackId = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 3 keeps spaces inside the JSON arguments. A line with fewer than two
            // spaces fails at call[2].
            String[] call = line.split(" ", 3);
            // The pre-increment numbers the callback ids from 1 upward, for example "MCSCookies1"
            // and then "MCSCookies2".
            host.exec(call[0], call[1], call[0] + ++callbackId, call[2]);
        }
    }
}
