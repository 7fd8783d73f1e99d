/*
 * Stands in for the music service's servers, which can't be had here (the app names them by *.example hosts and
 * one fixed IP): the online library (quku), search and search tips, radio, the song and MV URL answer
 * ("anti-stealing"), the MVs' sizes and the song and MV files on the CDN hosts (each as long as its song or MV at the
 * quality's bitrate), lyrics and their search, the artists' pictures. Its data is catalogue.txt beside this file.
 *
 * The app reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. Each request then
 * carries the absolute URL, and the server answers by host and path (ROUTES). Later routes (account, VIP, push
 * log, upgrade, play-list cloud) go into ROUTES the same way. https URLs (what carries a password, a session or a
 * token: login, finding and resetting a password, the play-list cloud, the avatar upload) come through it as the HTTPS
 * proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<tunnelPort> takes the CONNECT and pipes the bytes to a TLS
 * server with the same routes, which notes each host and path it served (TLS). Its key and certificate (for those
 * hosts, HOSTS) are made by the JDK's keytool into target/stub-tls when it holds none for them; a client
 * trusts it with -Djavax.net.ssl.trustStore=target/stub-tls/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * By hand, from the project folder:  java stubs/server/MusicServer.java [port [catalogue]] (prints both ports)
 * In tests: src/test/java/cn/zenrevik/StubServer.java compiles this file and calls start(port, catalogue).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MusicServer {
    interface Route {
        void answer(HttpExchange ex, Map<String, String> q) throws IOException;
    }

    /** One catalogue row: an item of the library, a page section, a song or an MV. */
    static class Row {
        String kind, name;
        long id;
        List<String> parents;
        Map<String, String> f = new LinkedHashMap<>();
    }

    /** "host/first path segment" -> route. */
    static final Map<String, Route> ROUTES = new HashMap<>();
    static final Map<Long, Row> rows = new LinkedHashMap<>();
    static final Map<Long, StringBuilder> lyrics = new HashMap<>();
    static final String LIBRARY = "mobi.music.example", CDN = "dl.cdn.music.example", IMAGES = "img.music.example";
    /** The key LyricsProtocolImpl decodes verbatim (LRCX) lyrics with. */
    static final String LYRICS_KEY = "LYRICS_KEY_PLACEHOLDER";

    static {
        ROUTES.put(LIBRARY + "/q.k", MusicServer::library);
        ROUTES.put(LIBRARY + "/s.s", MusicServer::search);
        ROUTES.put(LIBRARY + "/tips.s", MusicServer::tips);
        ROUTES.put(LIBRARY + "/lrc.s", MusicServer::lyric);
        ROUTES.put(LIBRARY + "/pic.s", MusicServer::picture);
        ROUTES.put(IMAGES + "/pic", MusicServer::image);
        ROUTES.put("radio.example/newradio.nr", MusicServer::radio);
        ROUTES.put("antiserver.musicsite.example/anti.s", MusicServer::songUrl);
        ROUTES.put("link.example/anti.s", MusicServer::songUrl);
        ROUTES.put(LIBRARY + "/mobi.s", MusicServer::qualities);
        ROUTES.put(LIBRARY + "/mvsize.s", MusicServer::mvSize);
        ROUTES.put("datacenter.example/d.c", MusicServer::mvPicture);
        for (String host : new String[] {"img1.cdn.example", "img2.cdn.example", "img3.cdn.example"}) {
            ROUTES.put(host + "/wmvpic", MusicServer::image);
        }
        for (String host : new String[] {CDN, "aacdl.cdn.music.example", "mp3dl.cdn.music.example"}) {
            ROUTES.put(host + "/resource", MusicServer::file);
        }
        Accounts.routes();
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/server/catalogue.txt");
        System.out.println("MusicServer on 127.0.0.1:" + port + ", CONNECT (https) on 127.0.0.1:" + tunnelPort);
        Thread.currentThread().join();
    }

    /**
     * Loads the catalogue and listens on the loopback address; returns the port (0 picks a free one). All its
     * threads are daemons, so it never keeps a JVM (a test run) alive.
     */
    public static synchronized int start(int port, String catalogue) throws IOException, InterruptedException {
        for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (c[0].equals("lrc")) {
                lyrics.computeIfAbsent(Long.parseLong(c[1]), k -> new StringBuilder()).append(c[2]).append("\r\n");
                continue;
            }
            Row r = new Row();
            r.kind = c[0];
            r.id = Long.parseLong(c[1]);
            r.parents = c[2].equals("-") ? List.of() : Arrays.asList(c[2].split(","));
            r.name = c[3];
            for (int i = 4; i < c.length; i++) {
                r.f.put(c[i].substring(0, c[i].indexOf('=')), c[i].substring(c[i].indexOf('=') + 1));
            }
            rows.put(r.id, r);
        }
        return listen(port);
    }

    /**
     * The servers listening now and their ports: server (plain HTTP, the http proxy), tunnel (the https proxy: it
     * takes CONNECT, answers 200 and pipes the bytes to tls, which serves the same routes over TLS). setUp(false) stops
     * them, setUp(true) listens on those ports again.
     */
    static HttpServer server;
    static HttpsServer tls;
    static ServerSocket tunnel;
    static int listenPort;
    public static int tunnelPort;
    /** The hosts the app asks over https, the host and path of each request served over TLS. */
    static final String[] HOSTS = {"i.musicapp.example", "user.musicservice.example", "i.music.example", "playlist-server.example",
            "upload.example"};
    public static final Set<String> TLS = ConcurrentHashMap.newKeySet();
    /** The key and certificate of HOSTS and a trust store holding the certificate. */
    public static final String KEYSTORE = "target/stub-tls/server.p12", TRUSTSTORE = "target/stub-tls/trust.p12", STOREPASS = "changeit";

    /** Stops listening, so a request finds no server (the app's network error), or with up listens again. */
    public static synchronized void setUp(boolean up) throws IOException, InterruptedException {
        if (up) {
            listen(listenPort);
        } else {
            server.stop(0);
            tls.stop(0);
            tunnel.close();
        }
    }

    static int listen(int port) throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ExecutorService pool = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "MusicServer");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[] {server, tls}) {
            s.createContext("/", MusicServer::handle);
            s.setExecutor(pool);
        }
        tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getLoopbackAddress());
        ServerSocket on = tunnel;
        int to = tls.getAddress().getPort();
        Thread starter = new Thread(() -> { // the dispatcher threads take the starter's daemon flag
            server.start();
            tls.start();
            pool.execute(() -> connect(on, to, pool));
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        tunnelPort = tunnel.getLocalPort();
        return listenPort = server.getAddress().getPort();
    }

    /** The https proxy: each connection's "CONNECT host:443" head is answered 200, then its bytes go both ways to port to. */
    static void connect(ServerSocket on, int to, ExecutorService pool) {
        while (!on.isClosed()) {
            try {
                Socket in = on.accept();
                pool.execute(() -> {
                    try (in; Socket out = new Socket(InetAddress.getLoopbackAddress(), to)) {
                        InputStream head = in.getInputStream();
                        for (int c, seen = 0; seen < 4; seen = c == "\r\n\r\n".charAt(seen) ? seen + 1 : c == '\r' ? 1 : 0) {
                            if ((c = head.read()) < 0) {
                                return;
                            }
                        }
                        in.getOutputStream().write(text("HTTP/1.1 200 Connection established\r\n\r\n"));
                        pool.execute(() -> pipe(out, in));
                        pipe(in, out);
                    } catch (IOException e) {
                        // the client left, or the TLS server stopped
                    }
                });
            } catch (IOException e) {
                // closed by setUp(false)
            }
        }
    }

    /** Copies from's bytes to to until either side closes, then closes both. */
    static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other direction closed them
        }
    }

    /**
     * The TLS server's context: the key in KEYSTORE, which the JDK's keytool makes on the first start (with TRUSTSTORE,
     * which the test JVM trusts: StubServer).
     */
    static SSLContext sslContext() throws IOException, InterruptedException {
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), cer = "target/stub-tls/server.cer";
        String[][] steps = {
                {"-genkeypair", "-keystore", KEYSTORE, "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=i.musicapp.example", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS)},
                {"-exportcert", "-keystore", KEYSTORE, "-alias", "server", "-file", cer},
                {"-importcert", "-noprompt", "-keystore", TRUSTSTORE, "-alias", "server", "-file", cer}};
        Files.createDirectories(Paths.get(KEYSTORE).getParent());
        // made again when a store from before names other hosts
        Path named = Paths.get("target/stub-tls/hosts.txt");
        if (!Files.exists(Paths.get(TRUSTSTORE)) || !Files.exists(named) || !Files.readString(named).equals(String.join(",", HOSTS))) {
            Files.deleteIfExists(Paths.get(TRUSTSTORE));
            Files.deleteIfExists(Paths.get(KEYSTORE));
            Files.deleteIfExists(Paths.get(cer));
            for (String[] step : steps) {
                List<String> cmd = new ArrayList<>(List.of(keytool));
                cmd.addAll(Arrays.asList(step));
                cmd.addAll(List.of("-storetype", "PKCS12", "-storepass", STOREPASS));
                if (new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
                    throw new IOException("keytool failed: " + cmd);
                }
            }
            Files.writeString(named, String.join(",", HOSTS));
        }
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STOREPASS.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(ks, STOREPASS.toCharArray());
            // the first provider's TLS: in a Robolectric test JVM that is Conscrypt, whose EC parameters the JDK's TLS can't start with
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        URI u = ex.getRequestURI();
        String host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = u.getRawPath();
        int cut = path.indexOf('/', 1);
        Route route = ROUTES.get(host + (cut < 0 ? path : path.substring(0, cut)));
        if (ex instanceof HttpsExchange) {
            TLS.add(host + path);
        }
        try {
            Map<String, String> q = new HashMap<>();
            for (String p : u.getRawQuery() == null ? new String[0] : u.getRawQuery().split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) {
                    q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (route == null) {
                send(ex, 404, text("no route: " + host + path));
            } else {
                route.answer(ex, q);
            }
        } catch (RuntimeException e) {
            send(ex, 500, text(e.toString()));
        } finally {
            ex.close();
        }
    }

    // ---- online library: one JSON page of sections, read by the app's OnlineParser --------------------------------

    /**
     * q.k?type=<OnlineType request type>&id=&offset=&rn=&key=&digest=&link=&tag=. Answers
     * {"sections":[{type, desc, count, order (= total), timestamp (= section id), ..., "items":[{type, id, name, ...}]}]}.
     */
    static void library(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", ""), id = q.getOrDefault("id", "0"), key = q.getOrDefault("key", "");
        int offset = num(q.get("offset"), 0), rn = num(q.get("rn"), 30);
        List<Object> sections = new ArrayList<>();
        if (type.equals("recommend") || type.equals("fan_Home") || type.equals("get_qz_data")) {
            // Sectioned page: every section on the first page, then further pages of the last section only.
            List<Row> parts = children(type.equals("recommend") ? "recommend" : type.equals("fan_Home") ? "fan" : "qz" + id);
            for (int i = offset > 0 ? parts.size() - 1 : 0; i < parts.size(); i++) {
                Row s = parts.get(i);
                boolean paged = i == parts.size() - 1;
                sections.add(section(s.f.get("type"), s, children("" + s.id), paged ? offset : 0, paged ? rn : 1000));
            }
        } else {
            List<Row> list = type.equals("musiclib") ? children("0")
                    : type.equals("album_list") ? byArtist("album", id)
                    : type.equals("music_list") && key.equals("artist") ? byArtist("music", id)
                    : type.equals("music_list") && key.equals("mv") ? byArtist("mv", id)
                    : type.equals("get_autotag_data") ? tagged(q.getOrDefault("link", ""), children(null))
                    : type.equals("fan_List") && !q.getOrDefault("tag", "").isEmpty() ? tagged(q.get("tag"), children(id))
                    : children(id);
            String kind = list.isEmpty() ? "list" : list.get(0).kind;
            sections.add(section(kind.equals("music") || kind.equals("mv") ? kind : "list", rows.get((long) num(id, 0)), list, offset, rn));
        }
        send(ex, 200, json(Map.of("sections", sections)).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> section(String type, Row row, List<Row> all, int offset, int rn) {
        Map<String, Object> s = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        for (Row r : all.subList(Math.min(offset, all.size()), Math.min(offset + rn, all.size()))) {
            items.add(item(r));
        }
        if (row != null) {
            s.putAll(row.kind.equals("section") ? row.f : Map.of());
            s.put("desc", row.name);
            s.put("timestamp", row.id);
        }
        s.put("type", type);
        s.put("count", items.size());
        s.put("order", all.size());
        s.put("items", items);
        return s;
    }

    /** A row as the app's bean fields, with the fields the server works out itself. */
    static Map<String, Object> item(Row r) {
        Map<String, Object> m = new LinkedHashMap<>(r.f);
        m.put("type", r.kind);
        m.put("id", r.id);
        m.put("name", r.name);
        if (r.kind.equals("music") || r.kind.equals("mv")) {
            m.put("songId", r.id);
            m.put("rid", r.id);
            m.put("artist", artistName(r));
            m.put("album", albumName(r));
        } else if (r.kind.equals("album")) {
            m.put("artist", artistName(r));
            m.put("albumId", r.f.get("artistid"));
        } else if (r.kind.equals("artist")) {
            // ArtistInfo is read as: albumCount = songs, mvCount = albums, fans = MVs (as SearchParse fills it).
            m.put("albumCount", byArtist("music", "" + r.id).size());
            m.put("mvCount", byArtist("album", "" + r.id).size());
            m.put("fans", byArtist("mv", "" + r.id).size());
        } else if (r.kind.equals("Billboard")) {
            List<Object> tabs = new ArrayList<>();
            for (Row tab : children("" + r.id)) {
                tabs.add(item(tab));
            }
            m.put("items", tabs);
        }
        return m;
    }

    // ---- search: 8-byte head + zlib(UTF-8 JSON), read by SearchParse; tips by prefix, read by SearchTipsRunner ----

    /** s.s?ft=all|artist|album|mv&all=<keyword>&pn=&rn= */
    static void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String ft = q.getOrDefault("ft", "all"), word = q.getOrDefault("all", "").toLowerCase();
        String kind = ft.equals("artist") || ft.equals("album") || ft.equals("mv") ? ft : "music";
        List<Row> hits = new ArrayList<>();
        for (Row r : rows.values()) {
            if (r.kind.equals(kind) && !word.isEmpty() && (r.name + "\t" + artistName(r) + "\t" + albumName(r)).toLowerCase().contains(word)) {
                hits.add(r);
            }
        }
        int rn = num(q.get("rn"), 30), from = Math.min(num(q.get("pn"), 0) * rn, hits.size());
        List<Object> list = new ArrayList<>();
        for (Row r : hits.subList(from, Math.min(from + rn, hits.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            String id = "" + r.id, artist = artistName(r), tags = r.f.getOrDefault("tags", "");
            if (kind.equals("music")) {
                m.putAll(Map.of("MUSICID", "MUSIC_" + id, "SONGNAME", r.name, "ARTIST", artist, "ALBUM", albumName(r),
                        "FORMAT", "mp3", "DURATION", r.f.getOrDefault("duration", "0"), "TAG", "", "MVFLAG", r.f.getOrDefault("mv", "0"),
                        "MVQUALITY", "", "MINFO", ""));
                m.put("KMARK", "128");
            } else if (kind.equals("artist")) {
                m.putAll(Map.of("ARTISTID", id, "ARTIST", r.name, "PICPATH", "", "MUSICCNT", "" + byArtist("music", id).size(),
                        "ALBUMCNT", "" + byArtist("album", id).size(), "MVCNT", "" + byArtist("mv", id).size(), "RADIO_ID", "0"));
            } else if (kind.equals("album")) {
                m.putAll(Map.of("ALBUMID", id, "ARTISTID", r.f.get("artistid"), "NAME", r.name, "ARTIST", artist,
                        "RELEASEDATE", r.f.getOrDefault("introduction", ""), "PIC", "", "MUSICNUM", "" + children(id).size(),
                        "COMPANY", r.f.getOrDefault("publisher", ""), "HOT", "0"));
            } else {
                m.putAll(Map.of("MUSICRID", "MUSIC_" + id, "SONGNAME", r.name, "ARTIST", artist, "RELEASEDATE", "",
                        "MVPIC", "", "ALBUM", albumName(r), "MVQUALITY", tags));
            }
            list.add(m);
        }
        byte[] body = json(Map.of("Hit", hits.size(), "BASEPICPATH", "", kind.equals("music") ? "musiclist" : kind + "list", list))
                .getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(body);
        }
        // Bytes 0-3: the JSON length, 4-7: the zlib length, both little-endian (IOUtils.parseInteger(b, false)).
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int n : new int[] {body.length, zipped.size()}) {
            all.write(new byte[] {(byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)});
        }
        zipped.writeTo(all);
        send(ex, 200, all.toByteArray());
    }

    /** tips.s?word=<prefix>: up to 10 names of songs, artists and albums starting with it. */
    static void tips(HttpExchange ex, Map<String, String> q) throws IOException {
        String word = q.getOrDefault("word", "").toLowerCase();
        StringBuilder out = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (Row r : rows.values()) {
            if ((r.kind.equals("music") || r.kind.equals("artist") || r.kind.equals("album")) && !word.isEmpty()
                    && r.name.toLowerCase().startsWith(word) && !seen.contains(r.name) && seen.size() < 10) {
                seen.add(r.name);
                int songs = 0;
                for (Row s : rows.values()) {
                    songs += s.kind.equals("music") && (s.name + "\t" + artistName(s) + "\t" + albumName(s)).contains(r.name) ? 1 : 0;
                }
                out.append("RELWORD=").append(r.name).append("\r\nSNUM=").append(songs).append("\r\nRNUM=").append(seen.size()).append("\r\n");
            }
        }
        send(ex, 200, text(out.toString()));
    }

    // ---- radio: a head line, then GBK lines "rid TAB artist TAB name TAB duration TAB format" and "fid TAB size TAB next offset"

    /** newradio.nr?type=4&fid=<cid>&size=&offset=: the radio's songs from offset on, round and round. */
    static void radio(HttpExchange ex, Map<String, String> q) throws IOException {
        String fid = q.getOrDefault("fid", "").split(",")[0];
        List<Row> songs = children(fid);
        int size = Math.min(num(q.get("size"), 20), songs.size()), offset = num(q.get("offset"), 0);
        StringBuilder out = new StringBuilder("RADIO=" + fid + "\n");
        for (int i = 0; i < size; i++) {
            Row r = songs.get((offset + i) % songs.size());
            out.append(r.id).append('\t').append(artistName(r)).append('\t').append(r.name).append('\t')
                    .append(r.f.getOrDefault("duration", "0")).append("\tmp3\n");
        }
        if (size > 0) {
            out.append(fid).append('\t').append(size).append('\t').append((offset + size) % songs.size()).append('\n');
        }
        send(ex, 200, out.toString().getBytes(Charset.forName("GBK")));
    }

    // ---- song and MV URL, then the files with Range -------------------------------------------------------------

    /**
     * anti.s?type=convert_url&rid=MUSIC_<id>&format=mp3&br=<kbps> (a song) or &format=MP4|MP4L (an MV, or a song's MV). Answers
     * "format=..\r\nbitrate=..\r\nurl=..\r\n"; a song gets the best of 48/128/320 kbps not above br (128 when br is absent or 0).
     * type=convert_url2 (the share's stream address) answers that song's file as {"mp3base":"http://<cdn>","mp3url":<file>}.
     */
    static void songUrl(HttpExchange ex, Map<String, String> q) throws IOException {
        Row r = rows.get((long) num(q.getOrDefault("rid", "").replace("MUSIC_", ""), 0));
        String format = q.getOrDefault("format", "mp3");
        boolean mv = format.startsWith("MP4");
        // a song with mv=1 has an MV under its own id
        if (r == null || !(mv ? r.kind.equals("mv") || "1".equals(r.f.get("mv")) : r.kind.equals("music"))) {
            send(ex, 404, text("res=no such " + (mv ? "mv" : "song")));
            return;
        }
        int br = num(q.getOrDefault("br", "128").replaceAll("\\D", ""), 128);
        int bitrate = mv ? mvKbps(format) : br >= 320 ? 320 : br >= 128 || br == 0 ? 128 : 48;
        String file = mv ? r.id + "." + format + ".mp4" : r.id + "." + bitrate + ".mp3";
        if ("convert_url2".equals(q.get("type"))) {
            send(ex, 200, text(json(Map.of("mp3base", "http://" + CDN, "mp3url", file))));
            return;
        }
        send(ex, 200, text("format=" + (mv ? "mp4" : "mp3") + "\r\nbitrate=" + bitrate + "\r\nurl=http://" + CDN + "/resource/" + file + "\r\n"));
    }

    /**
     * /resource/<id>.<kbps>.mp3: silent MPEG-1 layer III frames (44.1 kHz) as long as the song; /resource/<id>.<q>.mp4:
     * an MP4 head (ftyp, then a free box over the rest) as big as the MV at that quality's bitrate (mp4Size). Made on the
     * fly, byte by byte, so Range requests cost nothing.
     */
    static void file(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] name = ex.getRequestURI().getPath().substring("/resource/".length()).split("\\.");
        Row r = name.length == 3 ? rows.get((long) num(name[0], 0)) : null;
        if (r == null) {
            send(ex, 404, text("no such file"));
            return;
        }
        boolean mp3 = name[2].equals("mp3");
        int kbps = mp3 ? num(name[1], 128) : 0;
        long total = mp3 ? mp3Size(r, kbps) : mp4Size(r, name[1]), frame = 144000 * kbps / 44100, free = total - 24;
        byte[] head = mp3
                ? new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) ((kbps >= 320 ? 14 : kbps >= 128 ? 9 : 3) << 4), 0x64}
                : new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                        (byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e'};
        long from = 0, to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] ab = range.substring(6).split("-", -1);
            from = Long.parseLong(ab[0]);
            to = ab[1].isEmpty() ? to : Math.min(to, Long.parseLong(ab[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", mp3 ? "audio/mpeg" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > to) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        boolean head0 = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(partial ? 206 : 200, head0 ? -1 : to - from + 1);
        if (!head0) {
            try (OutputStream out = ex.getResponseBody()) {
                byte[] buf = new byte[8192];
                for (long p = from; p <= to; ) {
                    int n = (int) Math.min(buf.length, to - p + 1);
                    for (int i = 0; i < n; i++, p++) {
                        long at = mp3 ? p % frame : p;
                        buf[i] = at < head.length ? head[(int) at] : 0;
                    }
                    out.write(buf, 0, n);
                }
            }
        }
    }

    // ---- lyrics (read by LyricsProtocolImpl) and the artists' pictures (read by KwImage) ------------------------

    /**
     * lrc.s?type=lyric&rid=&id=&name=&artist=: the lyrics of the song with that rid, else of the one picked by hand
     * (id = its PATH in a list), else of the song with that name (and artist): "TP=content\r\nlrcx=0|1\r\n\r\n" and
     * zlib(UTF-8 text); verbatim lyrics (with a [kuwo:] tag) are sent as lrcx=1, Base64 of the text XORed with the key.
     * "TP=none" when there are none. type=list&name=&artist=: the songs with lyrics whose name holds name (and whose
     * artist holds artist), "TP=list\r\n" and a record "NAME=\r\nARTIST=\r\nPATH=<id>\r\n\r\n" a song.
     */
    static void lyric(HttpExchange ex, Map<String, String> q) throws IOException {
        String name = q.getOrDefault("name", ""), artist = q.getOrDefault("artist", "");
        if ("list".equals(q.get("type"))) {
            StringBuilder out = new StringBuilder();
            for (Row r : rows.values()) {
                if (lyrics.containsKey(r.id) && !name.isEmpty() && r.name.contains(name) && artistName(r).contains(artist)) {
                    out.append("NAME=").append(r.name).append("\r\nARTIST=").append(artistName(r)).append("\r\nPATH=").append(r.id).append("\r\n\r\n");
                }
            }
            send(ex, 200, text(out.length() == 0 ? "TP=none\r\n" : "TP=list\r\n" + out));
            return;
        }
        StringBuilder lrc = lyrics.get((long) num(q.get("rid"), 0));
        lrc = lrc != null ? lrc : lyrics.get((long) num(q.get("id"), 0));
        for (Row r : rows.values()) {
            lrc = lrc == null && r.name.equals(name) && (artist.isEmpty() || artistName(r).equals(artist)) ? lyrics.get(r.id) : lrc;
        }
        if (lrc == null) {
            send(ex, 200, text("TP=none\r\n"));
            return;
        }
        boolean lrcx = lrc.indexOf("[kuwo:") >= 0;
        byte[] body = text(lrc.toString()), key = text(LYRICS_KEY);
        for (int i = 0; lrcx && i < body.length; i++) {
            body[i] ^= key[i % key.length];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text("TP=content\r\nlrcx=" + (lrcx ? 1 : 0) + "\r\n\r\n"));
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(lrcx ? text(java.util.Base64.getEncoder().encodeToString(body)) : body);
        }
        send(ex, 200, out.toByteArray());
    }

    /**
     * pic.s?type=small&rid=&name=&artist=&album=: the bare URL of the artist's head picture, or NO_PIC.
     * pic.s?type=big&rid=|artistid=&artist=&file=&vertical=0|1: {"array":[{"url":..}]}, the artist's three background
     * pictures, landscape or upright; an empty array when there are none. The artist is the song's (rid), the one
     * with that id, or the one with that name.
     */
    static void picture(HttpExchange ex, Map<String, String> q) throws IOException {
        Row song = rows.get((long) num(q.get("rid"), 0)), a = rows.get((long) num(q.get("artistid"), 0));
        a = a != null ? a : song != null ? rows.get((long) num(song.f.get("artistid"), 0)) : null;
        for (Row r : rows.values()) {
            a = a == null && r.kind.equals("artist") && r.name.equals(q.get("artist")) ? r : a;
        }
        String base = "http://" + IMAGES + "/pic/" + (a == null ? 0 : a.id) + "_";
        if ("small".equals(q.get("type"))) {
            send(ex, 200, text(a == null ? "NO_PIC" : base + "0_48x48.png"));
            return;
        }
        List<Object> urls = new ArrayList<>();
        for (int i = 1; a != null && i <= 3; i++) {
            urls.add(Map.of("url", base + i + ("1".equals(q.get("vertical")) ? "_90x160.png" : "_160x90.png")));
        }
        send(ex, 200, text(json(Map.of("array", urls))));
    }

    /** /pic/<artist id>_<n>_<w>x<h>.png: a plain PNG of that size, in a colour of its own. */
    static void image(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceAll(".*/|\\.png$", "").split("[_x]");
        BufferedImage img = new BufferedImage(num(p[2], 1), num(p[3], 1), BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((num(p[0], 0) * 3 + num(p[1], 0)) / 13f, 0.5f, 0.8f);
        for (int i = 0; i < img.getWidth() * img.getHeight(); i++) {
            img.setRGB(i % img.getWidth(), i / img.getWidth(), rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, 200, out.toByteArray());
    }

    /** The bytes of the song's file at kbps: whole MPEG frames (1152 samples at 44.1 kHz) as long as the song. */
    static long mp3Size(Row r, int kbps) {
        return (long) num(r.f.get("duration"), 1) * 44100 / 1152 * (144000 * kbps / 44100);
    }

    /**
     * mobi.s?f=music&q=Base64(DES-CBC("type=audio_res&rid=<id>")) with the key and iv the app shares with the service:
     * the song's resources, "QUALITY,kbps,FORMAT,bytes" a line (Music.parseQualities), one a bitrate songUrl serves.
     */
    static void qualities(HttpExchange ex, Map<String, String> q) throws IOException {
        String query;
        try {
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            des.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(text("musickey"), "DES"),
                    new javax.crypto.spec.IvParameterSpec(text("musicsiv")));
            query = new String(des.doFinal(java.util.Base64.getMimeDecoder().decode(q.getOrDefault("q", "").replace(' ', '+'))),
                    StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            send(ex, 400, text("bad query"));
            return;
        }
        Row r = rows.get((long) num(query.replaceFirst(".*rid=(\\d+).*", "$1"), 0));
        if (r == null || !r.kind.equals("music") || !query.contains("type=audio_res")) {
            send(ex, 404, text("no such song"));
            return;
        }
        send(ex, 200, text("FLUENT,48,MP3," + mp3Size(r, 48) + "\r\nHIGHQUALITY,128,MP3," + mp3Size(r, 128)
                + "\r\nPERFECT,320,MP3," + mp3Size(r, 320) + "\r\n"));
    }

    /** An MV's bitrate in kbps at a quality: MP4L (fluent) 400, MP4 (high) 800. */
    static int mvKbps(String format) {
        return format.equals("MP4L") ? 400 : 800;
    }

    /** The bytes of the MV's file at a quality: its duration at that quality's bitrate. */
    static long mp4Size(Row r, String format) {
        return (long) num(r.f.get("duration"), 1) * mvKbps(format) * 1000 / 8;
    }

    /**
     * mvsize.s?rid=MUSIC_<id>: "MP4L:<size>,MP4:<size>", each its file's size in kb ("10498.0kb"; 0.0kb for a quality the
     * MV lacks), as MVQualityDialogFragment reads.
     */
    static void mvSize(HttpExchange ex, Map<String, String> q) throws IOException {
        Row r = rows.get((long) num(q.getOrDefault("rid", "").replace("MUSIC_", ""), 0));
        List<String> tags = Arrays.asList(r == null ? new String[0] : r.f.getOrDefault("tags", "").split(","));
        StringJoiner sizes = new StringJoiner(",");
        for (String format : new String[] {"MP4L", "MP4"}) {
            sizes.add(format + ":" + String.format(Locale.ROOT, "%.1fkb", tags.contains(format) ? mp4Size(r, format) / 1024.0 : 0));
        }
        send(ex, r == null ? 404 : 200, text(sizes.toString()));
    }

    /** d.c?ft=music&ids=<id>&cmkey=music_mvpic: {"id":..,"mvpic":"<picture>"}, the MV's cover on the img<n>.cdn hosts (image). */
    static void mvPicture(HttpExchange ex, Map<String, String> q) throws IOException {
        long id = num(q.get("ids"), 0);
        send(ex, rows.containsKey(id) ? 200 : 404, text("{\"id\":" + id + ",\"mvpic\":\"" + id + "_0_160x100.png\"}"));
    }

    // ---- catalogue look-ups and writing -----------------------------------------------------------------------

    /** The rows listed under parent, in file order; all songs for null. */
    static List<Row> children(String parent) {
        List<Row> list = new ArrayList<>();
        for (Row r : rows.values()) {
            if (parent == null ? r.kind.equals("music") : r.parents.contains(parent)) {
                list.add(r);
            }
        }
        return list;
    }

    static List<Row> byArtist(String kind, String artistId) {
        List<Row> list = new ArrayList<>();
        for (Row r : rows.values()) {
            if (r.kind.equals(kind) && artistId.equals(r.f.get("artistid"))) {
                list.add(r);
            }
        }
        return list;
    }

    static List<Row> tagged(String tag, List<Row> from) {
        List<Row> list = new ArrayList<>();
        for (Row r : from) {
            if (tag.equals(r.f.get("tag"))) {
                list.add(r);
            }
        }
        return list;
    }

    static String artistName(Row r) {
        Row a = rows.get((long) num(r.f.get("artistid"), 0));
        return a == null ? "" : a.name;
    }

    static String albumName(Row r) {
        for (String p : r.parents) {
            Row a = rows.get((long) num(p, 0));
            if (a != null && a.kind.equals("album")) {
                return a.name;
            }
        }
        return "";
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String json(Object o) {
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                j.add(map ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            }
            return j.toString();
        } else if (o instanceof Number) {
            return o.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return s.append('"').toString();
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- account, play-list cloud and VIP: plain stand-ins, kept in memory (Accounts) -------------------------------

    /**
     * Sign-in (user.musicservice.example, i.music.example, i.musicapp.example, all under /US/2014/api/): accounts kept
     * in memory, answered in the JSON that LoginResultHandler, SignResultHandler and the find-password pages read
     * ({"result":"succ"|"fail","msg","enum",...}; logout.jsp answers "result=ok"). Nothing is mailed or texted: an SMS
     * code is printed, and the answer's msg (tm) is Base64 of "<millis><code>", which the app hands back with the code.
     * Play-list cloud (playlist-server.example/pl.svc?op=chkdev|adddev|ucheck): each user's lists, in CloudMgrImpl's
     * key=value lines, the ucheck answer zlib-compressed GBK. VIP (checkdcserver.example/u.dc): always "not VIP".
     */
    static class Accounts {
        static class User {
            int uid;
            String account, password, nick;
        }

        static class PList {
            int pid, ver;
            String name, type;
            List<Long> rids = new ArrayList<>();
        }

        static final Map<String, User> users = new HashMap<>();
        static final Map<String, Integer> sessions = new HashMap<>();
        static final Map<String, String> smsCodes = new HashMap<>();
        static final Map<Integer, List<PList>> lists = new HashMap<>();
        static final Map<Integer, List<String>> devices = new HashMap<>();
        static final Charset GBK = Charset.forName("GBK");
        static int nextId = 1000;

        static void routes() {
            for (String host : new String[] {"user.musicservice.example", "i.music.example", "i.musicapp.example"}) {
                ROUTES.put(host + "/US", Accounts::user);
            }
            ROUTES.put("playlist-server.example/pl.svc", Accounts::cloud);
            ROUTES.put("checkdcserver.example/u.dc", (ex, q) -> send(ex, 200, text("result=fail\r\nreason=not vip\r\n")));
        }

        static synchronized void user(HttpExchange ex, Map<String, String> q) throws IOException {
            String path = ex.getRequestURI().getRawPath(), op = path.substring(path.lastIndexOf('/') + 1);
            if ("1".equals(q.get("urlencode"))) { // user, password and nick come URL-encoded twice
                for (String k : new String[] {"username", "password", "nick", "email", "mobile"}) {
                    q.computeIfPresent(k, (key, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            String account = q.containsKey("username") ? q.get("username") : q.containsKey("email") ? q.get("email") : q.get("mobile");
            User u = account == null ? null : users.get(account);
            String sms = q.get("mobile") == null ? null : smsCodes.get(q.get("mobile"));
            Map<String, Object> a = new LinkedHashMap<>();
            if (op.equals("logout.jsp")) {
                sessions.remove(q.get("sid"));
                send(ex, 200, text("result=ok"));
                return;
            } else if (op.equals("send_sms.jsp") || op.equals("find_pwd_sms.jsp")) {
                if ((u != null) == op.equals("send_sms.jsp")) {
                    fail(a, u != null ? "该手机号已注册" : "该手机号未注册", "4");
                } else {
                    String code = String.format("%05d", new java.util.Random().nextInt(100000));
                    smsCodes.put(account, code);
                    System.out.println("SMS to " + account + ": " + code);
                    a.put("result", "succ");
                    a.put("msg", java.util.Base64.getEncoder().encodeToString(text(System.currentTimeMillis() + code)));
                }
            } else if (op.startsWith("sign_")) {
                if (u != null) {
                    fail(a, op.equals("sign_mobile.jsp") ? "该手机号已注册" : "该账号已注册", op.equals("sign_mobile.jsp") ? "4" : "10");
                } else if (op.equals("sign_mobile.jsp") && (sms == null || !sms.equals(q.get("code")))) {
                    fail(a, "验证码错误", "5");
                } else {
                    u = new User();
                    u.uid = nextId++;
                    u.account = account;
                    u.password = q.get("password");
                    u.nick = q.getOrDefault("nick", account);
                    users.put(account, u);
                    smsCodes.remove(account);
                    a.put("result", "succ");
                    a.put("msg", "注册成功");
                }
            } else if (op.equals("find_pwd_email.jsp")) {
                if (u == null) {
                    fail(a, "该邮箱未注册", "3");
                } else {
                    a.put("result", "succ");
                    a.put("msg", "");
                }
            } else if (op.equals("find_pwd_mobile.jsp")) {
                if (sms == null || !sms.equals(q.get("code"))) {
                    fail(a, "验证码错误", "4");
                } else {
                    u.password = q.get("password");
                    smsCodes.remove(account);
                    a.put("result", "succ");
                }
            } else if (op.equals("login_kw_2014.jsp") || op.equals("auto_login.jsp")) {
                boolean auto = op.equals("auto_login.jsp");
                for (User v : auto && u == null ? users.values() : new ArrayList<User>()) { // by uid and sid alone
                    u = Integer.valueOf(v.uid).equals(sessions.get(q.get("sid"))) ? v : u;
                }
                if (u == null) {
                    fail(a, "用户不存在", "3");
                } else if (!u.password.equals(q.get("password"))
                        && !(auto && Integer.valueOf(u.uid).equals(sessions.get(q.get("sid"))))) {
                    fail(a, "密码错误", "4");
                } else {
                    String sid = Long.toHexString(new java.util.Random().nextLong() & Long.MAX_VALUE);
                    sessions.put(sid, u.uid);
                    a.put("result", "succ");
                    a.put("uid", "" + u.uid);
                    a.put("uname", u.account);
                    a.put("sid", sid);
                    a.put("lev", "1");
                    a.put("nick", u.nick);
                    a.put("vip_lev", "0"); // not VIP: no vip_type, vip_expire or quota
                    a.put(auto ? "dcmp3" : "mp3", "0");
                }
            } else {
                send(ex, 404, text("no account route: " + op));
                return;
            }
            send(ex, 200, text(json(a)));
        }

        static void fail(Map<String, Object> a, String msg, String code) {
            a.put("result", "fail");
            a.put("msg", msg);
            a.put("enum", code);
        }

        static synchronized void cloud(HttpExchange ex, Map<String, String> q) throws IOException {
            int uid = num(q.get("uid"), 0);
            boolean valid = uid != 0 && Integer.valueOf(uid).equals(sessions.get(q.get("sid")));
            List<PList> mine = lists.computeIfAbsent(uid, k -> new ArrayList<>());
            List<String> devs = devices.computeIfAbsent(uid, k -> new ArrayList<>());
            String op = q.get("op");
            if ("chkdev".equals(op)) {
                send(ex, 200, text("result=" + (valid ? "ok" : "fail") + "\r\nexist=" + (mine.isEmpty() ? "no" : "yes")
                        + "\r\nenrolled=" + (devs.contains(q.get("devkey")) ? "yes" : "no") + "\r\n"));
                return;
            } else if ("adddev".equals(op)) {
                if (valid && !devs.contains(q.get("devkey"))) {
                    devs.add(q.get("devkey"));
                }
                send(ex, 200, text("result=ok\r\n"));
                return;
            }
            // ucheck: one request line a list, "name=;pid=;ver=;type=;op=ADD|UPDATE|DEL|CHECK;tmpid=;data=rid,..[;sig=]"
            StringBuilder out = new StringBuilder(valid ? "result=ok\r\n\r\n" : "result=fail\r\nreason=USER_INVALID\r\n\r\n");
            List<PList> answered = new ArrayList<>();
            for (String line : valid ? new String(ex.getRequestBody().readAllBytes(), GBK).split("\r\n") : new String[0]) {
                Map<String, String> f = new HashMap<>();
                for (String kv : line.split(";")) {
                    f.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), kv.substring(kv.indexOf('=') + 1));
                }
                String type = f.get("type"), cliop = f.get("op"), ret = "OK";
                if (type == null || cliop == null) {
                    continue;
                }
                int pid = num(f.get("pid"), 0), ver = num(f.get("ver"), 0);
                PList l = null;
                for (PList p : mine) {
                    l = type.equals("GENERAL") ? (p.pid == pid && pid != 0 ? p : l) : (p.type.equals(type) ? p : l);
                }
                if (cliop.equals("DEL")) {
                    mine.remove(l);
                    l = null;
                } else if (cliop.equals("CHECK")) {
                    ret = l == null ? (type.equals("GENERAL") ? "OK_DEL" : "OK") : l.ver != ver ? "OK_MOD"
                            : checksum(l.rids) != Long.parseLong(f.getOrDefault("sig", "0")) ? "OK_SIGDIFF" : "OK";
                } else { // ADD or UPDATE: the client's list as it is now
                    if (l == null) {
                        l = new PList();
                        l.pid = cliop.equals("ADD") || pid == 0 ? nextId++ : pid;
                        l.type = type;
                        mine.add(l);
                    }
                    l.ver++;
                    l.name = f.get("name").replace("%3B", ";").replace("%3D", "=").replace("%25", "%");
                    l.rids.clear();
                    for (String rid : f.getOrDefault("data", "").split(",")) {
                        if (!rid.isEmpty()) {
                            l.rids.add(Long.parseLong(rid));
                        }
                    }
                }
                answered.add(l);
                appendList(out, l, f.get("name"), l == null ? pid : l.pid, l == null ? Math.max(ver, 1) : l.ver, type, cliop, ret,
                        f.get("tmpid"), ret.startsWith("OK_") && l != null);
            }
            for (PList l : valid ? mine : new ArrayList<PList>()) { // lists made elsewhere: sent without an operation
                if (!answered.contains(l)) {
                    appendList(out, l, l.name, l.pid, l.ver, l.type, "", "", "0", true);
                }
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zip)) {
                z.write(out.toString().getBytes(GBK));
            }
            send(ex, 200, zip.toByteArray());
        }

        static void appendList(StringBuilder out, PList l, String name, int pid, int ver, String type, String cliop, String ret,
                String tmpid, boolean songs) {
            out.append("name=").append(l != null ? l.name : name.replace("%3B", ";").replace("%3D", "=").replace("%25", "%"))
                    .append("\r\npid=").append(pid).append("\r\ntmpid=").append(tmpid).append("\r\nver=").append(ver)
                    .append("\r\ncliop=").append(cliop).append("\r\nopret=").append(ret).append("\r\ntype=").append(type).append("\r\n");
            for (long rid : songs ? l.rids : new ArrayList<Long>()) {
                Row r = rows.get(rid);
                out.append("info=songrid=").append(rid).append(",album=").append(r == null ? "" : albumName(r).replace(",", " "))
                        .append(",name=").append(r == null ? "" : r.name.replace(",", " ")).append(",artist=")
                        .append(r == null ? "" : artistName(r).replace(",", " ")).append(",duration=")
                        .append(r == null ? "0" : r.f.getOrDefault("duration", "0")).append("\r\n");
            }
            out.append("\r\n");
        }

        /** MusicListInner.computeChecksum over the song ids. */
        static long checksum(List<Long> rids) {
            long ret = 0;
            for (long id : rids) {
                ret = ret ^ id;
                ret = ((ret & 1) << 31) | ((ret >> 1) & 0x7fffffff);
            }
            return ret;
        }
    }
}
