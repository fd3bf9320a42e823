/*
 * Builds and parses push packets: a write-mode instance collects bytes for toArray, and a
 * read-mode instance wraps a received datagram and reads fields in order. Each instance is for one
 * direction only, so write methods need the no-argument constructor and read methods need the
 * wrapping one.
 */
package com.ixnevio.io;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 推送协议的数据包：数字占一个字节，long 占八个字节（高位在前），
 * 字符串为两个字节的长度加 UTF-8 内容。
 */
public class UDPByteBuffer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private ByteArrayOutputStream out;
	private ByteBuffer in;

	public UDPByteBuffer() {
		out = new ByteArrayOutputStream();
	}

	public UDPByteBuffer(byte[] bytes, int offset, int length) {
		in = ByteBuffer.wrap(bytes, offset, length);
	}

	public void writeUDPByte(int value) {
		// Only the low eight bits are written, e.g. 260 goes out as 4.
		out.write(value);
	}

	public void writeUDPUTF(String value) {
		byte[] bytes = value.getBytes(UTF8);
		// The length is two bytes, high first, so it must fit in 16 bits; e.g. "m1" writes 0x00
		// 0x02 followed by its two bytes.
		out.write(bytes.length >> 8);
		out.write(bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	public void writeUDPLong(long value) {
		for (int shift = 56; shift >= 0; shift -= 8) {
			// Bytes go from the highest down, e.g. 10001 (0x2711) writes six zero bytes, then 0x27
			// and 0x11.
			out.write((int) (value >> shift));
		}
	}

	public byte[] toArray() {
		return out.toByteArray();
	}

	public int readUDPNumber() {
		// Masking makes the result 0..255, so a byte of 0xFF reads as 255, not -1.
		return in.get() & 0xFF;
	}

	public String readUDPUTF() {
		// The length is read as unsigned, 0..65535, matching writeUDPUTF.
		byte[] bytes = new byte[in.getShort() & 0xFFFF];
		in.get(bytes);
		return new String(bytes, UTF8);
	}

	public long readUDPLong() {
		// ByteBuffer is big-endian by default, which matches the order writeUDPLong uses.
		return in.getLong();
	}
}
