/*
 * Runs a local HTTP relay that fetches each request upstream through a configured HTTP proxy.
 * RequestListenerThread accepts sockets and hands each one to a daemon WorkerThread, which keeps
 * calling HttpService.handleRequest while its connection is open. HttpFileHandler adds the request
 * URI to baseUrl, fetches it with a fresh client through proxyHost:proxyPort, copies some headers
 * both ways and streams the body back. The threads share static state: workers count connections
 * under the class lock, proxyClient holds the newest upstream client, and running keeps
 * MonitorThread polling until it shuts the relay down after idling.
 */
package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.log.LogMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

public class WoHttpService {
    public static String logTag = "WoHttpService";

    /**
     * Keeps MonitorThread looping; the monitor clears it when it shuts the relay down.
     */
    public static boolean running = false;
    private static String localUrl = "http://localhost";
    private static int localPort = 12123;
    /**
     * Prefix for every forwarded URI.
     */
    private static String baseUrl = null;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static volatile boolean proxyEnabled = false;
    /**
     * Read on every request to build the proxy route, so a change applies to the next request;
     * volatile so handler threads see writes from other threads.
     */
    public static volatile String proxyHost = "";
    public static volatile int proxyPort = 0;

    /**
     * Changed only under the WoHttpService.class lock; volatile so the monitor can read it without
     * that lock.
     */
    static volatile int connectionCount = 0;
    /**
     * Replaced on every request, so it always holds the newest upstream client.
     */
    static volatile HttpClient proxyClient;
    static RequestListenerThread listenerThread = null;
    private static MonitorThread monitorThread = null;

    public static OnSetProxyListener proxyListener = null;

    /**
     * Stops the server after several idle checks without an open connection.
     */
    static class MonitorThread extends Thread {
        /**
         * Grows on each poll that finds no connection; after sleeping about 20 s since the first
         * such poll, the check sees 4 and stops the relay.
         */
        private int idleCount = 0;

        public MonitorThread() {
            super();
        }

        public void run() {

            LogMgr.d(logTag, "start monitor thread");
            while(WoHttpService.running) {
                // Idle means no open worker and at least one request already made, since
                // proxyClient stays null until then.
                if(WoHttpService.connectionCount == 0 && WoHttpService.proxyClient != null) {

                    if(this.idleCount > 3) {
                        LogMgr.d(logTag, "no connection for 20s, close server");
                        this.idleCount = 0;
                        WoHttpService.proxyClient.getConnectionManager().shutdown();
                        // The listener's interrupt also closes its server socket, which ends the
                        // blocked accept.
                        listenerThread.interrupt();
                        WoHttpService.running = false;
                        WoHttpService.connectionCount = 0;
                        break;
                    } else {
                        this.idleCount ++;
                    }
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogMgr.d(logTag, "shutdown monitor thread");
        }

    }

    /**
     * Handle the HTTP request.
     *
     */
    static class HttpFileHandler implements HttpRequestHandler  {

        public HttpFileHandler() {
            super();
        }

        public void handle(final HttpRequest request,
                final HttpResponse response,
                final HttpContext context) throws HttpException, IOException {
            // HEAD and POST pass this check, but upstream is always asked with a GET.
            String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
                throw new MethodNotSupportedException(method + " method not supported");
            }

            String origin_url = WoHttpService.getBaseUrl() + request.getRequestLine().getUri();

            LogMgr.d(logTag, "origen url=" + origin_url);

            // Each request uses its own client, so a response still streaming from an earlier one
            // keeps running; it is shut down once its response is written. The latest client is kept
            // in proxyClient for idle shutdown.
            final HttpClient client = new DefaultHttpClient();
            proxyClient = client;
            LogMgr.d(logTag, "create new proxy connection");
            HttpHost proxy = new HttpHost(WoHttpService.proxyHost, WoHttpService.proxyPort, "http");
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            LogMgr.d(logTag, "set proxy " + proxyHost + ":" + proxyPort);

            HttpGet httpost = new HttpGet(origin_url);

            boolean withRange = false;
            Header [] headers = request.getAllHeaders();
            // Only connection, user-agent, accept-encoding and range are sent upstream; every
            // other request header is dropped.
            for(Header header: headers) {
                String name = header.getName();
                if(name.equalsIgnoreCase("connection") || name.equalsIgnoreCase("user-agent") || name.equalsIgnoreCase("accept-encoding")) {
                    httpost.setHeader(header);
                    LogMgr.d(logTag, "add request header " + header.getName() + "=" + header.getValue());
                } else if (name.equalsIgnoreCase("range")) {
                    httpost.setHeader(header);
                    withRange = true;
                }
            }

            HttpResponse proxyResp = client.execute(httpost);
            int status = proxyResp.getStatusLine().getStatusCode();
            LogMgr.d(logTag, "proxy return status code " + status);

            // The status becomes 206 when the client asked for a range and upstream answered
            // 200 with a Content-Range header.
            if(withRange && status == 200 && proxyResp.containsHeader("Content-Range")) {
                status = 206;
                LogMgr.d(logTag, "changed status code to 206" );
            }
            response.setStatusCode(status);

            headers = proxyResp.getAllHeaders();

            for(Header header: headers) {

                // Left out because the ResponseContent interceptor sets the length from the entity
                // and rejects a response that already has one.
                if(header.getName().equalsIgnoreCase("Content-Length"))
                    continue;
                response.setHeader(header);
                LogMgr.d(logTag, "add response header " + header.getName() + "=" + header.getValue());
            }

            InputStream proxyInputStream = proxyResp.getEntity().getContent();

            // Takes the upstream length, which is -1 when unknown. Its writeTo shuts the client
            // down once the body has been written or writing has failed.
            InputStreamEntity respEntity = new InputStreamEntity(proxyInputStream, proxyResp.getEntity().getContentLength()) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    try {
                        super.writeTo(out);
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                }
            };
            response.setEntity(respEntity);
        }
    }

    /**
     * Serves one accepted connection on its own thread.
     */
    static class WorkerThread extends Thread {

        private final HttpService httpservice;
        private final HttpServerConnection conn;

        public WorkerThread(
                final HttpService httpservice,
                final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        @Override
        public void run() {
            LogMgr.d(logTag, "start new connection thread");

            HttpContext context = new BasicHttpContext(null);
            try {
                // Counted under the class lock, paired with the decrement in finally, so the
                // monitor sees an active connection.
                synchronized (WoHttpService.class) {
                    ++connectionCount;
                }
                // Keep-alive loop: several requests can share one connection until it closes or
                // the thread is interrupted.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                System.err.println("Client closed connection");

            } catch (IOException ex) {
                System.err.println("I/O error: " + ex.getMessage());
            } catch (HttpException ex) {
                System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                try {
                    synchronized (WoHttpService.class) {
                        --connectionCount;
                        // The last worker to finish shuts down the newest upstream client.
                        if(connectionCount == 0 && proxyClient != null) {
                            LogMgr.d(logTag, "no connection, close proxy connection");
                            proxyClient.getConnectionManager().shutdown();
                        }
                    }
                    this.conn.shutdown();
                } catch (IOException ignore) {
                }
            }

        }

    }

    /**
     * Listener slot for the relay's upstream proxy; nothing calls into it yet.
     */
    public interface OnSetProxyListener {
    }

    /**
     * Accepts local connections on localPort and serves each on its own WorkerThread.
     */
    static class RequestListenerThread extends Thread {
        private final ServerSocket serversocket;
        private final HttpService httpService;

        /**
         * The socket binds here, so a busy port throws to the creator before the thread starts.
         * The "*" pattern sends every URI to HttpFileHandler, and the interceptors add Date,
         * Server, content-length or chunked and Connection headers.
         */
        public RequestListenerThread(int port) throws IOException {
            this.serversocket = new ServerSocket(port);
            UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
            registry.register("*", new HttpFileHandler());
            this.httpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate())
                    .add(new ResponseServer()).add(new ResponseContent()).add(new ResponseConnControl())
                    .build(), registry);
        }

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    // accept blocks and ignores the interrupt flag, so stopping relies on the
                    // overridden interrupt closing this socket, which makes accept throw.
                    Socket socket = this.serversocket.accept();
                    DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
                    conn.bind(socket);
                    Thread t = new WorkerThread(this.httpService, conn);
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                LogMgr.d(logTag, "listener stopped: " + e.getMessage());
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            try {
                this.serversocket.close();
            } catch (IOException ignore) {
            }
        }
    }

}
