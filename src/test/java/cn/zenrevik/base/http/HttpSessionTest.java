/*
 * Serves a fixed UTF-8 body at /lyric from a JDK HttpServer on a free loopback port, started
 * before and stopped after each test. Against it the tests check that a blocking get returns the
 * body, that a get to a closed port fails with no data, and that asyncGet's callbacks run on the
 * main looper in order.
 */
package cn.zenrevik.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpSession against a loopback server: a sync body, a refused port, and an async request whose
 * callbacks arrive on the main thread in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpSessionTest {
    /**
     * Mixing ASCII and Chinese makes the byte length differ from the character count, so the
     * length checks and text comparisons depend on UTF-8 handling.
     */
    private static final byte[] BODY = "[ti:歌名]\n[00:01.00]第一句".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose; the chosen port is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lyric", exchange -> {
            // The exact length becomes the Content-Length that the async test expects as
            // contentLength in the start callback.
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lyric";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getFetchesBody() {
        HttpResult result = new HttpSession().get(url);
        assertTrue(result.isOk());
        assertEquals(200, result.code);
        assertEquals(new String(BODY, StandardCharsets.UTF_8), result.dataToString());
    }

    @Test
    public void getReportsFailureForRefusedPort() throws Exception {
        // A port that is bound and then released is most likely closed when the request runs, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        HttpResult result = new HttpSession().get("http://127.0.0.1:" + port + "/lyric");
        assertFalse(result.isOk());
        assertNull(result.data);
        assertNotNull(result.errorDescription);
    }

    @Test
    public void asyncGetNotifiesOnMainThread() throws Exception {
        final List<String> calls = new ArrayList<>();
        final HttpResult[] done = new HttpResult[1];
        IHttpNotify notify = new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result) {
                calls.add("start " + contentLength + main());
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int current, int total, byte[] data, int length) {
                calls.add("progress " + current + "/" + total + main());
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                calls.add("finish" + main());
                done[0] = result;
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                calls.add("failed" + main());
                done[0] = result;
            }
        };
        assertTrue(new HttpSession().asyncGet(url, notify));
        // Pumps the main looper every 10 ms until finish or failed stores a result, for at most 10
        // seconds; on timeout done[0] stays null and the checks below fail.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        int n = BODY.length;
        assertEquals("start " + n + " main", calls.get(0));
        // contains allows any number of progress calls, as long as one of them reports the full
        // length as both current and total.
        assertTrue(calls.contains("progress " + n + "/" + n + " main"));
        assertEquals("finish main", calls.get(calls.size() - 1));
        assertEquals(new String(BODY, StandardCharsets.UTF_8), done[0].dataToString());
    }

    /**
     * Tags each callback with the looper it ran on, so a callback on a worker thread breaks the
     * expected strings.
     */
    private static String main() {
        return Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker";
    }
}
