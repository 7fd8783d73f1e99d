package cn.zenrevik.mod.push;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.zip.Inflater;

import cn.zenrevik.StubServer;

/**
 * The heartbeat the app builds goes to the push stand-in (stubs/server/PushServer.java, started by StubServer) over
 * UDP and TCP, and its answer comes back through PushResponseData: one new message first, then "nothing new" once its
 * id is known.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLayoutTest {
    private static final int PORT = 7788;

    private static byte[] heartbeat(int lastMsgId) throws Exception {
        PushHeaderData header = new PushHeaderData();
        header.setFlags((short) 17305);
        header.setBodyLength(PushHeartData.heartSize());
        PushHeartData heart = new PushHeartData();
        heart.setHeader(header);
        heart.setCommand((short) 1);
        heart.setStatus((short) 5);
        heart.setDataLength(lastMsgId);
        heart.setTokenBytes("2.6.5.0".getBytes());
        heart.setMacBytes("kwplayer_ar".getBytes());
        return heart.toBytes();
    }

    @Test
    public void heartbeatAndAnswerRoundTrip() throws Exception {
        StubServer.start(); // its push stand-in sends stubs/server/push.json
        byte[] request = heartbeat(0);
        assertEquals(8 + 108, request.length);
        assertEquals(108, PushHeaderData.fromBytes(request).getBodyLength());

        PushResponseData first = PushUDPClient.requestUdp(request, "127.0.0.1", PORT);
        assertEquals(17305, first.getHeader().getFlags());
        assertEquals(1, first.getReserved3());
        assertEquals(1001, first.getChecksum());
        assertEquals(5000, first.getReserved2());
        Inflater inflater = new Inflater();
        inflater.setInput(first.getPayload());
        byte[] text = new byte[4096];
        JSONObject msg = new JSONObject(new String(text, 0, inflater.inflate(text), "UTF-8"));
        assertEquals("新歌抢先听", msg.getString("title"));

        PushResponseData again = PushTCPClient.requestTcp(heartbeat(1001), "127.0.0.1", PORT);
        assertEquals(0, again.getReserved3());
        assertEquals(20, again.getHeader().getBodyLength());
        assertEquals(1001, again.getChecksum());
    }
}
