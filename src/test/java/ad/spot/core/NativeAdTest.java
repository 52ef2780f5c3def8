/*
 * Tests NativeAd against a local HTTP server that serves a 3x2 PNG and counts requests. One test
 * checks the fields read from the JSON and a report made on a thread other than the caller's. The
 * other checks that a null callback is refused before any download starts.
 */
package ad.spot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NativeAdTest {
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private JSONObject data;

    @Before
    public void serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 asks for a free port, and the image URL below is built from the port actually
        // chosen.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/i.png", x -> {
            downloads.incrementAndGet();
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        data = new JSONObject().put("title", "T").put("description", "D").put("sponsored", "S")
                .put("advertisementId", "42").put("imageUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void readsItsFieldsAndReportsOnceTheImageIsDownloadedOnItsOwnThread() throws Exception {
        CompletableFuture<Thread> reported = new CompletableFuture<>();
        // The callback completes the future with the thread it runs on.
        NativeAd ad = new NativeAd(data, null, loaded -> reported.complete(Thread.currentThread()));
        assertEquals(List.of("T", "D", "S", "42"), List.of(ad.title, ad.description, ad.sponsored, ad.advertisementId));
        // Waits up to 10 s for the report before failing.
        assertNotSame(Thread.currentThread(), reported.get(10, TimeUnit.SECONDS));
        // The decoded image is 3x2 and the server saw exactly one request.
        assertEquals(List.of(3, 2, 1), List.of(ad.image.getWidth(), ad.image.getHeight(), downloads.get()));
    }

    @Test
    public void refusesANullCallbackBeforeAnyDownload() throws Exception {
        assertThrows(NullPointerException.class, () -> new NativeAd(data, null, null));
        // Gives any download the constructor started 200 ms to reach the server before the count
        // is read.
        Thread.sleep(200);
        assertEquals(0, downloads.get());
    }
}
