package cn.zenrevik.mod.push;

import java.nio.ByteBuffer;

/**
 * Numbers of the push protocol's header and body, in network byte order (big-endian).
 */
final class ByteUtil {
	static byte[] shortToBytes(short value) {
		return ByteBuffer.allocate(2).putShort(value).array();
	}

	static byte[] intToBytes(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	static short bytesToShort(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getShort();
	}

	static int bytesToInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}
}
