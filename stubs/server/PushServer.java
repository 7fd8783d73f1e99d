/*
 * Stands in for the push service and its log targets, which can't be had here, and for the server config that
 * carries the newest version for the upgrade check:
 *  - msg.push.example:7788, UDP and TCP (mod.push.PushHandler, PushUDPClient, PushTCPClient): answers each
 *    heartbeat in the app's byte layout (big-endian, magic 17305) and hands out one message (push.json beside
 *    this file), once: a heartbeat that already carries its id as the last message id gets "no new message".
 *  - HTTP routes added to MusicServer.ROUTES: the push logs (log.push.example/music.yl and the fixed IP's
 *    uplog.lct, which the app reaches through the HTTP proxy like every other host) answer "ok"; conf.s answers
 *    serverconf.ini beside this file as the app's ConfMgrImpl reads it (Base64 of GBK text).
 * The sockets listen on loopback only; the app finds them by the JVM's -Djdk.net.hosts.file=stubs/hosts.
 *
 * By hand, from the project folder: javac -d /tmp/stub-server stubs/server/*.java && java -cp /tmp/stub-server PushServer
 * In tests: compile both files, MusicServer.start(0, catalogue), then PushServer.start(7788, pushJsonOrNull).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

public class PushServer {
    static final short MAGIC = 17305;
    static final String DIR = "stubs/server/";
    /** The one message (JSON as PushHandler.parseMsgBody reads it) and its id; null sends none. */
    static volatile String message;
    static volatile int messageId;
    /** Heartbeats answered, for tests. */
    static volatile int heartbeats;

    static {
        MusicServer.ROUTES.put("log.push.example/music.yl", (ex, q) -> MusicServer.send(ex, 200, MusicServer.text("ok")));
        MusicServer.ROUTES.put("203.0.113.13/uplog.lct", (ex, q) -> MusicServer.send(ex, 200, MusicServer.text("ok")));
        MusicServer.ROUTES.put(MusicServer.LIBRARY + "/conf.s", (ex, q) -> MusicServer.send(ex, 200, MusicServer.text(Base64
                .getEncoder().encodeToString(Files.readString(Paths.get(DIR + "serverconf.ini")).getBytes(Charset.forName("GBK"))))));
    }

    public static void main(String[] args) throws Exception {
        int port = MusicServer.start(0, DIR + "catalogue.txt");
        start(7788, new String(Files.readAllBytes(Paths.get(DIR + "push.json")), StandardCharsets.UTF_8).trim());
        System.out.println("MusicServer (HTTP proxy) on 127.0.0.1:" + port + ", push on 127.0.0.1:7788");
        Thread.currentThread().join();
    }

    /** Listens for UDP and TCP on the loopback port; the message's id is its "id". */
    public static synchronized void start(int port, String json) throws IOException {
        message = json;
        messageId = json == null ? 0 : Integer.parseInt(json.replaceAll("(?s).*\"id\"\\s*:\\s*(\\d+).*", "$1"));
        InetAddress lo = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(lo, port));
        ServerSocket tcp = new ServerSocket(port, 50, lo);
        daemon(() -> {
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] reply = answer(ByteBuffer.wrap(buf, 0, p.getLength()));
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            }
        });
        daemon(() -> {
            while (true) {
                try (Socket s = tcp.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] head = new byte[8];
                    in.readFully(head);
                    byte[] req = new byte[8 + ByteBuffer.wrap(head).getShort(4)];
                    System.arraycopy(head, 0, req, 0, 8);
                    in.readFully(req, 8, req.length - 8);
                    byte[] reply = answer(ByteBuffer.wrap(req));
                    if (reply != null) {
                        s.getOutputStream().write(reply);
                    }
                } catch (IOException e) {
                    // a broken connection ends only itself
                }
            }
        });
    }

    /**
     * Request: header (version, type, body length, flags), sequence, uid, command, status, reserved1, reserved2,
     * last message id, then the fixed-width device fields. Reply: header, result code, server time (s), reserved1,
     * interval (ms), has-message, deflated flag, message id, deflated payload.
     */
    static byte[] answer(ByteBuffer req) throws IOException {
        if (req.remaining() < 28 || req.getShort(6) != MAGIC) {
            return null;
        }
        heartbeats++;
        boolean send = message != null && req.getInt(24) != messageId;
        byte[] payload = new byte[0];
        if (send) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
                out.write(message.getBytes(StandardCharsets.UTF_8));
            }
            payload = z.toByteArray();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(20 + payload.length);
        out.writeShort(MAGIC);
        out.writeInt(0);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeShort(0);
        out.writeShort(5000);
        out.writeShort(send ? 1 : 0);
        out.writeShort(send ? 1 : 0);
        out.writeInt(messageId);
        out.write(payload);
        return bytes.toByteArray();
    }

    interface Loop {
        void run() throws IOException;
    }

    static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // the socket was closed
            }
        }, "PushServer");
        t.setDaemon(true);
        t.start();
    }
}
