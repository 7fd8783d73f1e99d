/*
 * Parses an incoming message into its header, a fixed block of result code, server time, four
 * reserved shorts and checksum, and whatever bytes follow as payload. fromBytes reads that layout
 * front to back. saveToFile and loadFromFile keep a parsed response on disk with Java
 * serialization, writing the header and then the response and reading them back in that order.
 */
package cn.zenrevik.mod.push;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class PushResponseData implements Serializable
{
    /**
     * The fixed part takes 28 bytes (8 header, 4 + 4, four shorts of 2, 4 checksum); everything
     * after it becomes payload, so a 40-byte array yields a 12-byte payload and a 28-byte one
     * leaves payload null.
     */
    public static PushResponseData fromBytes(final byte[] array) throws IOException {
        final PushResponseData data = new PushResponseData();
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        final byte[] headerBytes = new byte[PushHeaderData.headerSize()];
        final byte[] shortBytes = new byte[2];
        final byte[] intBytes = new byte[4];
        byteArrayInputStream.read(headerBytes, 0, PushHeaderData.headerSize());
        data.setHeader(PushHeaderData.fromBytes(headerBytes));
        byteArrayInputStream.read(intBytes, 0, 4);
        data.resultCode = ByteUtil.bytesToInt(intBytes);
        byteArrayInputStream.read(intBytes, 0, 4);
        data.serverTime = ByteUtil.bytesToInt(intBytes);
        byteArrayInputStream.read(shortBytes, 0, 2);
        data.reserved1 = ByteUtil.bytesToShort(shortBytes);
        byteArrayInputStream.read(shortBytes, 0, 2);
        data.reserved2 = ByteUtil.bytesToShort(shortBytes);
        byteArrayInputStream.read(shortBytes, 0, 2);
        data.reserved3 = ByteUtil.bytesToShort(shortBytes);
        byteArrayInputStream.read(shortBytes, 0, 2);
        data.reserved4 = ByteUtil.bytesToShort(shortBytes);
        byteArrayInputStream.read(intBytes, 0, 4);
        data.checksum = ByteUtil.bytesToInt(intBytes);
        final int available = byteArrayInputStream.available();
        if (available > 0) {
            data.payload = new byte[available];
            byteArrayInputStream.read(data.payload, 0, data.payload.length);
        }
        byteArrayInputStream.close();
        return data;
    }

    public static PushResponseData loadFromFile(final String path) throws IOException, ClassNotFoundException {
        final FileInputStream fileInputStream = new FileInputStream(path);
        try {
            final ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    final String name = desc.getName();
                    // Accepts only the classes saveToFile writes: the response, its header and
                    // byte arrays, "[B" being the JVM name for byte[]; any other name fails with
                    // InvalidClassException before its class is resolved. A new field of another
                    // non-primitive type must be added here or loading fails.
                    if (!PushResponseData.class.getName().equals(name)
                            && !PushHeaderData.class.getName().equals(name)
                            && !"[B".equals(name)) {
                        throw new InvalidClassException(name, "unexpected class in push data file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Objects come back in the order saveToFile wrote them; changing the order on either
            // side makes these casts throw ClassCastException.
            final PushHeaderData header = (PushHeaderData) objectInputStream.readObject();
            final PushResponseData response = (PushResponseData) objectInputStream.readObject();
            response.setHeader(header);
            objectInputStream.close();
            return response;
        } finally {
            // The file stream is closed even when reading or casting throws.
            fileInputStream.close();
        }
    }

    public int getChecksum() {
        return this.checksum;
    }

    public PushHeaderData getHeader() {
        return this.header;
    }

    public short getReserved2() {
        return this.reserved2;
    }

    public short getReserved3() {
        return this.reserved3;
    }

    public short getReserved4() {
        return this.reserved4;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getServerTime() {
        return this.serverTime;
    }

    public void saveToFile(final String path) throws IOException {
        final FileOutputStream fileOutputStream = new FileOutputStream(path);
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // The header goes first so loadFromFile can read it before the response.
            objectOutputStream.writeObject(this.header);
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            objectOutputStream.close();
        } finally {
            fileOutputStream.close();
        }
    }

    public void setHeader(final PushHeaderData header) {
        this.header = header;
    }

    private byte[] payload;
    private PushHeaderData header;
    private int resultCode;
    private int serverTime;
    private short reserved1;
    private short reserved2;
    private short reserved3;
    private short reserved4;
    private int checksum;
}
