/*
 * Builds an outgoing message from a PushHeaderData followed by a body of sequence, timestamp,
 * command, status, two reserved shorts, a data length and four fixed-size byte fields for token,
 * imei, mac and app key. Callers fill it through setters and then call toBytes, which writes every
 * part in that order. setHeader must come before toBytes, since toBytes reads the header first and
 * a missing header throws NullPointerException.
 */
package cn.zenrevik.mod.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PushHeartData
{
    public static short heartSize() {
        return 108;
    }

	private PushHeaderData header;
	private int sequence;
	private int timestamp;
	private short command;
	private short status;
	private short reserved1;
	private short reserved2;
	private int dataLength;
	private byte[] tokenBytes;
	private byte[] imeiBytes;
	private byte[] macBytes;
	private byte[] appKeyBytes;
	private byte[] extraBytes;

	/**
	 * The four arrays have fixed lengths, 88 bytes together, so their share of the output never
	 * changes size; bytes no setter reaches stay 0.
	 */
	public PushHeartData() {
		this.tokenBytes = new byte[24];
		this.imeiBytes = new byte[32];
		this.macBytes = new byte[16];
		this.appKeyBytes = new byte[16];
		this.extraBytes = null;
	}

	public int getDataLength() {
		return this.dataLength;
	}

	/**
	 * Copies at most appKeyBytes.length bytes: a 20-byte key keeps only its first 16, a 10-byte
	 * key fills 10 and leaves the last 6 as they were. The token, imei and mac setters follow the
	 * same rule with their own lengths.
	 */
	public void setAppKeyBytes(final byte[] array) {
		for (int i = 0; i < array.length && i != this.appKeyBytes.length; ++i) {
			this.appKeyBytes[i] = array[i];
		}
	}

	public void setCommand(final short command) {
		this.command = command;
	}

	public void setDataLength(final int dataLength) {
		this.dataLength = dataLength;
	}

	public void setHeader(final PushHeaderData header) {
		this.header = header;
	}

	public void setImeiBytes(final byte[] array) {
		for (int i = 0; i < array.length && i != this.imeiBytes.length; ++i) {
			this.imeiBytes[i] = array[i];
		}
	}

	public void setMacBytes(final byte[] array) {
		for (int i = 0; i < array.length && i != this.macBytes.length; ++i) {
			this.macBytes[i] = array[i];
		}
	}

	public void setReserved1(final short reserved1) {
		this.reserved1 = reserved1;
	}

	public void setReserved2(final short reserved2) {
		this.reserved2 = reserved2;
	}

	public void setSequence(final int sequence) {
		this.sequence = sequence;
	}

	public void setStatus(final short status) {
		this.status = status;
	}

	public void setTimestamp(final int timestamp) {
		this.timestamp = timestamp;
	}

	public void setTokenBytes(final byte[] array) {
		for (int i = 0; i < array.length && i != this.tokenBytes.length; ++i) {
			this.tokenBytes[i] = array[i];
		}
	}

	public byte[] toBytes() throws IOException {
		// The header bytes lead the output, ahead of every body field.
		final byte[] bytes = this.header.toBytes();
		final byte[] sequenceBytes = ByteUtil.intToBytes(this.sequence);
		final byte[] timestampBytes = ByteUtil.intToBytes(this.timestamp);
		final byte[] commandBytes = ByteUtil.shortToBytes(this.command);
		final byte[] statusBytes = ByteUtil.shortToBytes(this.status);
		final byte[] reserved1Bytes = ByteUtil.shortToBytes(this.reserved1);
		final byte[] reserved2Bytes = ByteUtil.shortToBytes(this.reserved2);
		final byte[] dataLengthBytes = ByteUtil.intToBytes(this.dataLength);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byteArrayOutputStream.write(bytes);
		byteArrayOutputStream.write(sequenceBytes);
		byteArrayOutputStream.write(timestampBytes);
		byteArrayOutputStream.write(commandBytes);
		byteArrayOutputStream.write(statusBytes);
		byteArrayOutputStream.write(reserved1Bytes);
		byteArrayOutputStream.write(reserved2Bytes);
		byteArrayOutputStream.write(dataLengthBytes);
		byteArrayOutputStream.write(this.tokenBytes);
		byteArrayOutputStream.write(this.imeiBytes);
		byteArrayOutputStream.write(this.macBytes);
		byteArrayOutputStream.write(this.appKeyBytes);
		// extraBytes is written only when non-null, after the four fixed arrays, adding a
		// variable-length tail.
		if (this.extraBytes != null) {
			byteArrayOutputStream.write(this.extraBytes);
		}
		byteArrayOutputStream.flush();
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}
}
