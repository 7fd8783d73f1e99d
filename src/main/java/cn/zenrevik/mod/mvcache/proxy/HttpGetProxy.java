package cn.zenrevik.mod.mvcache.proxy;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.mvcache.cache.IHttpCacheFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * A loopback HTTP server that plays the MV to the video player: it fetches the MV's address and
 * passes the bytes on. A request from the start is written through the cache filter as well; an
 * unfinished cache file is served first and only the rest is fetched. A request for a later part
 * (a seek) is only relayed.
 */
public class HttpGetProxy implements HttpRequestHandler {
    private static final String TAG = "HttpGetProxy";
    private ServerSocket serverSocket;
    private HttpService httpService;
    /**
     * These three are set on the caller's thread and read on connection threads, hence volatile.
     */
    private volatile String remoteUrl;
    private volatile Music music;
    private volatile IHttpCacheFilter cacheFilter;

    public HttpGetProxy() {
        UriHttpRequestHandlerMapper handlers = new UriHttpRequestHandlerMapper();
        // The "*" pattern sends every path to handle; the path in the proxy address never picks
        // the stream.
        handlers.register("*", this);
        // The processors add the Date, Connection and Content-Length or chunked Transfer-Encoding
        // headers to each response.
        httpService = new HttpService(new ImmutableHttpProcessor(new ResponseDate(), new ResponseContent(),
                new ResponseConnControl()), handlers);
        try {
            // Port 0 lets the system pick a free port, read back in getProxyUrl; binding to
            // loopback keeps the server local to the device.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            LogMgr.e(TAG, "no server socket: " + e);
            // serverSocket stays null, so getProxyUrl returns null and close does nothing.
            return;
        }
        Thread listener = new Thread("HttpGetProxy") {
            @Override
            public void run() {
                // close() makes accept throw and ends this loop; an accept error while the socket
                // is still open just loops again.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection, so a seek can open a second connection while
                        // the first one is still streaming.
                        new Thread("HttpGetProxy-conn") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        LogMgr.d(TAG, "accept ended: " + e);
                    }
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
    }

    private void serve(Socket socket) {
        DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8192);
        try {
            conn.bind(socket);
            HttpContext context = new BasicHttpContext();
            // Handles keep-alive requests on the same connection until it closes or handleRequest
            // throws.
            while (conn.isOpen()) {
                httpService.handleRequest(conn, context);
            }
        } catch (Exception e) {
            LogMgr.d(TAG, "connection ended: " + e);
        } finally {
            try {
                conn.shutdown();
            } catch (IOException e) {
            }
        }
    }

    /** The cache the stream of this music goes to. */
    public void setCache(Music music, IHttpCacheFilter filter) {
        this.music = music;
        this.cacheFilter = filter;
    }

    /** The loopback address that serves remoteUrl; null when the proxy could not start. */
    public String getProxyUrl(String remoteUrl) {
        if (serverSocket == null) {
            return null;
        }
        this.remoteUrl = remoteUrl;
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
    }

    public void close() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Read once, so a setCache during this request cannot mix one music with another filter.
        final Music m = music;
        final IHttpCacheFilter filter = cacheFilter;
        String range = request.getFirstHeader("Range") != null ? request.getFirstHeader("Range").getValue() : "";
        // "bytes=1000-" gives 1000; no Range header or another unit gives 0.
        long from = range.startsWith("bytes=") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
        final boolean caching = from == 0 && filter != null;
        final File part = caching ? filter.getCacheFile(m) : null;
        final long have = part != null ? part.length() : 0;
        // With 500 bytes already cached the remote is asked from 500; without caching, from the
        // player's own offset.
        long start = caching ? have : from;
        final HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        final int code = conn.getResponseCode();
        final long length = conn.getContentLength();
        // Any other remote status goes to the player with no body.
        if (code != 200 && code != 206) {
            response.setStatusCode(code);
            conn.disconnect();
            return;
        }
        // Only a 206 continues the partial file; a 200 brings the whole MV again, so the partial
        // file is deleted and caching restarts.
        final boolean resume = caching && have > 0 && code == 206;
        if (caching && have > 0 && !resume) {
            part.delete();
        }
        // With 500 bytes cached and a 206 of 1500 bytes, total is 2000; -1 when the remote gives
        // no length.
        final long total = length < 0 ? -1 : resume ? have + length : length;
        // A cached request was asked from byte 0 and gets the whole file from byte 0, so it is
        // always 200 without Content-Range.
        response.setStatusCode(caching ? 200 : code);
        response.setHeader("Accept-Ranges", "bytes");
        if (!caching && conn.getHeaderField("Content-Range") != null) {
            response.setHeader("Content-Range", conn.getHeaderField("Content-Range"));
        }
        // The body can be written once; HttpService only calls writeTo, so getContent is never
        // needed.
        AbstractHttpEntity entity = new AbstractHttpEntity() {
            @Override
            public boolean isRepeatable() {
                return false;
            }

            @Override
            public long getContentLength() {
                return total;
            }

            @Override
            public InputStream getContent() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isStreaming() {
                return true;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                byte[] buffer = new byte[16384];
                int n;
                try {
                    if (resume) {
                        InputStream cached = new FileInputStream(part);
                        try {
                            while ((n = cached.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            cached.close();
                        }
                        // The cached bytes go out first; the filter then goes on writing after
                        // them.
                        filter.resumeCacheFile(m, code, total);
                    } else if (caching) {
                        // The first chunk is passed as null; every chunk arrives through
                        // writeCacheData instead.
                        filter.createCacheFile(m, null, total);
                    }
                    InputStream in = conn.getInputStream();
                    while ((n = in.read(buffer)) > 0) {
                        if (caching) {
                            // Each chunk reaches the cache before the player, so the file holds at
                            // least what the player got.
                            filter.writeCacheData(m, buffer, n);
                        }
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                    if (caching) {
                        filter.saveFinishedCache(m);
                    }
                } catch (IOException e) {
                    if (caching) {
                        // A failed remote read or a closed player keeps the partial file for the
                        // next request from the start; rethrowing ends the connection.
                        filter.saveUnfinishedCache(m);
                    }
                    throw e;
                } finally {
                    // The remote connection is closed on success and on failure alike.
                    conn.disconnect();
                }
            }
        };
        entity.setContentType(conn.getContentType());
        response.setEntity(entity);
    }
}
