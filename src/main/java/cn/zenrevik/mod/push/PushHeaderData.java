/*
 * Packs and unpacks an 8-byte message header made of four 2-byte fields: version, message type,
 * body length and flags. toBytes writes them in that order and fromBytes reads them back in the
 * same order, so the two must change together. A new header starts at version 1 with the other
 * fields 0. PushResponseData parses the front of each incoming message through fromBytes.
 */
package cn.zenrevik.mod.push;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class PushHeaderData implements Serializable
{
    /**
     * Only the first headerSize() bytes of array are read, so a whole message can be passed in;
     * each 2-byte read reuses the same buffer before converting it.
     */
    public static PushHeaderData fromBytes(final byte[] array) throws IOException {
        final PushHeaderData data = new PushHeaderData();
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array, 0, headerSize());
        final byte[] buffer = new byte[2];
        byteArrayInputStream.read(buffer, 0, 2);
        data.version = ByteUtil.bytesToShort(buffer);
        byteArrayInputStream.read(buffer, 0, 2);
        data.messageType = ByteUtil.bytesToShort(buffer);
        byteArrayInputStream.read(buffer, 0, 2);
        data.bodyLength = ByteUtil.bytesToShort(buffer);
        byteArrayInputStream.read(buffer, 0, 2);
        data.flags = ByteUtil.bytesToShort(buffer);
        byteArrayInputStream.close();
        return data;
    }

    /**
     * Matches the four 2-byte fields; adding a field to toBytes and fromBytes needs this raised by
     * the same amount.
     */
    public static short headerSize() {
        return 8;
    }

    public short getBodyLength() {
        return this.bodyLength;
    }

    public short getFlags() {
        return this.flags;
    }

    public void setBodyLength(final short bodyLength) {
        this.bodyLength = bodyLength;
    }

    public void setFlags(final short flags) {
        this.flags = flags;
    }

    public void setMessageType(final short messageType) {
        this.messageType = messageType;
    }

    public void setVersion(final short version) {
        this.version = version;
    }

    public byte[] toBytes() throws IOException {
        final byte[] versionBytes = ByteUtil.shortToBytes(this.version);
        final byte[] messageTypeBytes = ByteUtil.shortToBytes(this.messageType);
        final byte[] bodyLengthBytes = ByteUtil.shortToBytes(this.bodyLength);
        final byte[] flagsBytes = ByteUtil.shortToBytes(this.flags);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(versionBytes);
        byteArrayOutputStream.write(messageTypeBytes);
        byteArrayOutputStream.write(bodyLengthBytes);
        byteArrayOutputStream.write(flagsBytes);
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    private short bodyLength;
    private short flags;
    private short messageType;
    private short version;

    public PushHeaderData() {
        this.version = 1;
    }
}
