/*
 * Sends a request over TCP or UDP and turns the raw reply into a PushResponseData, retrying a
 * failed exchange up to five times. requestTcp resolves the address once, then calls exchangeTcp
 * in a loop, waiting PushHandler.interval between failed attempts. exchangeTcp opens a new socket
 * for each attempt and reads until it has exactly the length that the reply's own header declares.
 * When every attempt fails, the last IOException is rethrown through sneakyThrow as an unchecked
 * exception.
 */
package cn.zenrevik.mod.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PushTCPClient {

    /**
     * Returns the first reply that exchanges and parses without an IOException; an unknown host
     * fails in getByName before the loop and is rethrown without any retry.
     */
    public static PushResponseData requestTcp(byte[] data, String ip, int port) {
        int retryCount = 5;
        IOException exception = null;
        PushResponseData response = null;
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
            // The post-decrement runs the body five times for a start value of 5; after the fifth
            // failure retryCount is already 0.
            while (retryCount-- > 0) {
                try {
                    byte[] responseData = exchangeTcp(data, socketAddress);
                    response = PushResponseData.fromBytes(responseData);
                    break;
                } catch (IOException e) {
                    // Sleeps only when another attempt follows, so the last failure is reported
                    // without a wait.
                    if (retryCount > 0) {
                        try {
                            Thread.sleep(PushHandler.interval);
                        } catch (InterruptedException e1) {
                            // Catching the interrupt clears the thread's interrupt flag, so it is
                            // set again and no further attempt is made.
                            e1.printStackTrace();
                            Thread.currentThread().interrupt();
                            retryCount = 0;
                        }
                    }
                    exception = e;
                }
            }
            // A null response here means every attempt failed, and exception holds the last
            // failure.
            if (response == null) {
                throw exception;
            }
        } catch (IOException e) {
            // Lets the checked IOException leave a method that declares no throws clause.
            throw sneakyThrow(e);
        }
        return response;
    }

    /**
     * Each call opens, uses and closes its own socket, so one failed exchange leaves no state for
     * the next attempt.
     */
    private static byte[] exchangeTcp(byte[] data, InetSocketAddress socketAddress) throws IOException {
        Socket socket = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        int totalLength = 0;
        boolean isFirstDataRecv = false;
        OutputStream os = null;
        InputStream is = null;
        try {
            socket = new Socket();
            // Both the read timeout and the connect timeout are 30 seconds; a stalled read throws
            // SocketTimeoutException, which is an IOException, so it counts as a failed attempt.
            socket.setSoTimeout(30000);
            socket.connect(socketAddress, 30000);
            os = socket.getOutputStream();
            os.write(data, 0, data.length);
            os.flush();
            is = socket.getInputStream();
            boolean isFinish = false;
            byte[] temp = new byte[2048];
            while (!isFinish) {
                int len = is.read(temp, 0, temp.length);
                if (len > 0) {
                    outputStream.write(temp, 0, len);
                    // The header is parsed only once, from the first 8 or more buffered bytes, and
                    // that sets the expected total.
                    if (outputStream.size() >= 8) {
                        if (!isFirstDataRecv) {
                            isFirstDataRecv = true;
                            PushHeaderData header = PushHeaderData.fromBytes(outputStream.toByteArray());
                            // the header has to carry the protocol's magic value
                            if (header.getFlags() != 17305) {
                                throw new IOException("tcp连接，有非法数据");
                            }
                            // For example, with a body length of 100, reading stops once the
                            // buffer holds exactly headerSize() + 100 bytes.
                            totalLength = PushHeaderData.headerSize() + header.getBodyLength();
                        }
                        // Completion needs exact equality; if a read pushes the buffer past
                        // totalLength, the loop goes on until end of stream, and then the mismatch
                        // branch throws.
                        if (isFirstDataRecv && outputStream.size() == totalLength) {
                            isFinish = true;
                        }
                    }
                } else if (len == 0) {
                    continue;
                } else if (outputStream.size() == totalLength) {
                    isFinish = true;
                } else {
                    throw new IOException("tcp连接，实际收到的长度和服务器给的长度不一致");
                }
            }
            if (outputStream.size() > 0) {
                return outputStream.toByteArray();
            }
            throw new IOException("tcp连接，没有收到任何数据");
        } finally {
            // Runs on success and on every exception, so the socket is closed before a retry opens
            // a new one.
            outputStream.close();
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (socket != null) {
                socket.close();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
