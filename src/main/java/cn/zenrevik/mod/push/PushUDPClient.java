/*
 * Sends one datagram and waits for one reply datagram, retrying up to five times, and returns the
 * reply parsed as PushResponseData. requestUdp builds the outgoing packet once and passes it to
 * exchangeUdp on every attempt. exchangeUdp checks the reply header's flags against the protocol
 * value and returns only the received bytes. Failures from all attempts end in the last
 * IOException, rethrown unchecked.
 */
package cn.zenrevik.mod.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class PushUDPClient {

    /**
     * Unlike the TCP client, this sleeps after every failed attempt, including the fifth, before
     * it gives up.
     */
    public static PushResponseData requestUdp(byte[] data, String ip, int port) {
        int tryCount = 5;
        IOException exception = null;
        PushResponseData response = null;
        try {
            InetAddress udpAddress = InetAddress.getByName(ip);
            InetSocketAddress udpSocketAddress = new InetSocketAddress(udpAddress, port);
            // The same packet object is sent on every attempt; only the receive buffer is new each
            // time.
            DatagramPacket packet = new DatagramPacket(data, data.length, udpSocketAddress);
            while (tryCount-- > 0) {
                try {
                    byte[] responseData = exchangeUdp(data, udpSocketAddress, packet);
                    response = PushResponseData.fromBytes(responseData);
                    break;
                } catch (IOException e2) {
                    try {
                        Thread.sleep(PushHandler.interval);
                    } catch (InterruptedException e1) {
                        // Setting the interrupt flag again keeps the interrupt visible to callers,
                        // and zeroing the counter ends the loop after this failure is recorded.
                        Thread.currentThread().interrupt();
                        tryCount = 0;
                    }
                    exception = e2;
                }
            }
            if (response == null) {
                throw exception;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return response;
    }

    /**
     * Waits up to 30 seconds for a single reply of at most 4096 bytes; a longer datagram is cut to
     * the buffer size by DatagramPacket.
     */
    public static byte[] exchangeUdp(byte[] data, InetSocketAddress address, DatagramPacket sendPacket) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DatagramSocket udpSocket = new DatagramSocket();
            try {
                udpSocket.setSoTimeout(30000);
                udpSocket.send(sendPacket);
                byte[] responseData = new byte[4096];
                DatagramPacket recvPacket = new DatagramPacket(responseData, responseData.length);
                udpSocket.receive(recvPacket);
                // The header is parsed from the whole 4096-byte buffer, while the copy below keeps
                // only getLength() bytes.
                PushHeaderData header = PushHeaderData.fromBytes(recvPacket.getData());
                // the header has to carry the protocol's magic value
                if (header.getFlags() != 17305) {
                    throw new IOException("udu连接，收到非法数据");
                }
                byteArrayOutputStream.write(recvPacket.getData(), 0, recvPacket.getLength());
            } catch (IOException e) {
                throw e;
            } finally {
                // The socket is closed on both paths, so each attempt uses a fresh local port.
                udpSocket.close();
                byteArrayOutputStream.close();
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // The sneakyThrow here covers the socket constructor and the rethrown receive errors,
            // so requestUdp's catch block still sees them as IOExceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
