/*
 * Checks that an environment query sends every AdConfig field, the spot's ids and test mode as
 * query parameters, adds gaid only once it is set, and returns the parsed JSON answer.
 */
package ad.spot.core;

import static org.junit.Assert.assertEquals;

import com.lanvaza.loupe.LocalWeb;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The endpoint is served from this machine through the URL handler that LocalWeb installs. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentQueryTaskTest {
    @Test
    public void callSendsTheSpotConfigAndTestModeAndReturnsTheParsedAnswer() throws Exception {
        LocalWeb.clear();
        LocalWeb.serve("https://resource.example/app/apiRich/ad_spot_environment.ashx", 200, "{\"env\":7}");
        AdConfig config = new AdConfig(RuntimeEnvironment.getApplication());
        config.appId = "app";
        config.sdkVersion = "9";
        config.language = "ja";
        config.os = "15";
        config.networkKey = "k";
        config.deviceBrand = "b";
        config.deviceName = "n";
        config.pixelRatio = 2;
        config.pixelWidth = 720;
        config.pixelHeight = 1280;
        // Building a SpotManager makes it the instance, and that instance's testMode shows up as
        // test=true.
        new SpotManager(null).testMode = true;
        AdSpot spot = new AdSpot("p", "m", "a");
        // This first call runs while gaid is still empty, so its query carries no gaid parameter.
        Object answer = new EnvironmentQueryTask(null, spot).call();
        config.gaid = "g";
        new EnvironmentQueryTask(null, spot).call();

        assertEquals(7, ((JSONObject) answer).getInt("env"));
        // The authority is the bare host: the endpoint names no port.
        String query = "resource.example/app/apiRich/ad_spot_environment.ashx?pid=p&mid=m&asid=a&spt=android"
                + "&appid=app&sdkv=9&lang=ja&os=15&nk=k&dvbrand=b&dvname=n&";
        // pixelRatio is a float, so the 2 set above is sent as 2.0.
        String screen = "dpr=2.0&dpw=720&dph=1280&test=true";
        assertEquals(List.of(query + screen, query + "gaid=g&" + screen), LocalWeb.requests());
    }
}
