package cn.zenrevik;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * Starts the stand-in servers (stubs/server: MusicServer, and PushServer on 7788) once per test JVM and makes it the HTTP
 * and HTTPS proxy of every HttpURLConnection, so the app's *.example hosts are answered on loopback; https URLs reach
 * its TLS side through CONNECT, and this JVM trusts its certificate (made by keytool into target/stub-tls). The server
 * is compiled with the JDK's compiler into target/stub-server and runs in this JVM.
 */
public final class StubServer {
    private StubServer() {
    }

    private static ClassLoader loader;

    /** Stops the music server (requests then find no server) or, with up, starts it again on its port. */
    public static void setUp(boolean up) throws Exception {
        loader.loadClass("MusicServer").getMethod("setUp", boolean.class).invoke(null, up);
    }

    /** Whether a request for host and path was served over TLS since the last time this asked. */
    public static boolean overTls(String hostPath) throws Exception {
        return ((java.util.Set<?>) loader.loadClass("MusicServer").getField("TLS").get(null)).remove(hostPath);
    }

    /** The server's port. */
    public static synchronized int start() throws Exception {
        String port = System.getProperty("http.proxyPort");
        if (port != null) {
            return Integer.parseInt(port);
        }
        File dir = new File("stubs/server"), out = new File("target/stub-server");
        out.mkdirs();
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
                new File(dir, "MusicServer.java").getPath(), new File(dir, "PushServer.java").getPath()) != 0) {
            throw new IllegalStateException("stubs/server does not compile");
        }
        loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
        int p = (Integer) loader.loadClass("MusicServer").getMethod("start", int.class, String.class)
                .invoke(null, 0, new File(dir, "catalogue.txt").getPath());
        loader.loadClass("PushServer").getMethod("start", int.class, String.class).invoke(null, 7788,
                new String(Files.readAllBytes(new File(dir, "push.json").toPath()), StandardCharsets.UTF_8));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(p));
        Class<?> music = loader.loadClass("MusicServer");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(music.getField("tunnelPort").get(null)));
        // before the first TLS use: the JVM's default trust store becomes the one holding the server's certificate
        System.setProperty("javax.net.ssl.trustStore", new File((String) music.getField("TRUSTSTORE").get(null)).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", (String) music.getField("STOREPASS").get(null));
        return p;
    }
}
