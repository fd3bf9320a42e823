/*
 * A UDP client bound to one server host and port. `connect` lazily creates the socket and one
 * reusable receive packet. `send` writes datagrams to the server, and `recive` reads one datagram,
 * drops it unless it came from that server, and dispatches it. Dispatch reads a leading command
 * number and calls the handler registered for it, which reads the rest of the same buffer. `close`
 * discards the socket and packet, so `connect` must be called again before the next send or
 * receive.
 */
package com.ixnevio.udp;

import com.ixnevio.io.UDPByteBuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;

public class UDPConnect {

	/**
	 * Read timeout, in milliseconds, applied to the socket. The `send` overloads also pass it on.
	 */
	public static int DEFAULT_RECIVE_TIMEOUT = 10000;
	/**
	 * Receive buffer size in bytes; longer datagrams are truncated to fit.
	 */
	public static int DEFAULT_RECIVE_LENGTH = 65500;
	
	/**
	 * Maps a command number to its handler. Commands with no entry are silently dropped.
	 */
	private HashMap<Integer, IMessageHandler> handlerMap = new HashMap<Integer, IMessageHandler>();

	private DatagramSocket ds;

	private String ip;
	private int port;
	private int reciveLength;

	private byte[] reciveBuffer;
	private DatagramPacket reciveDP;

	public UDPConnect(String host, int port) {
		this.ip = host;
		this.port = port;
		this.reciveLength = DEFAULT_RECIVE_LENGTH;
		initReciveBuffer();
	}

	public UDPConnect(String host, int port, int reciveBufferLength) {
		this.ip = host;
		this.port = port;
		this.reciveLength = reciveBufferLength;
		initReciveBuffer();
	}

	/**
	 * Safe to call repeatedly: the socket and packet are created only while they are null.
	 */
	public void connect() throws SocketException {
		if (ds == null) {
			this.ds = new DatagramSocket();
			ds.setSoTimeout(DEFAULT_RECIVE_TIMEOUT);
		}
		if (reciveDP == null)
			this.reciveDP = new DatagramPacket(reciveBuffer, reciveBuffer.length);
	}

	/**
	 * The datagram is sent from a new thread, and the caller blocks on `join` until it ends. Any
	 * failure is stored in the one-element array, because the inner class cannot assign to a local
	 * variable, and is rethrown wrapped in an `IOException`.
	 */
	public void send(final byte[] bytes, final int timeOut) throws IOException {
		final Exception[] error = new Exception[1];
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DatagramPacket sendDP = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port);

					ds.send(sendDP);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		}, "udpsend");
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		if (error[0] != null)
			throw new IOException(error[0]);
	}

	public void send(byte[] bytes) throws IOException {
		send(bytes, DEFAULT_RECIVE_TIMEOUT);
	}

	public void send(UDPByteBuffer data) throws IOException {
		send(data.toArray(), DEFAULT_RECIVE_TIMEOUT);
	}

	/**
	 * Blocks until a datagram arrives or the timeout expires. A timeout is an `IOException`, which
	 * is printed and then the method returns.
	 */
	public void recive() {
		try {
			ds.receive(reciveDP);
			if (!isFromServer(reciveDP))
				return;
			UDPByteBuffer data = new UDPByteBuffer(reciveDP.getData(),
					reciveDP.getOffset(), reciveDP.getLength());
			int cmd = data.readUDPNumber();
			if (handlerMap.containsKey(cmd)) {
				IMessageHandler handler = handlerMap.get(cmd);
				if (handler != null)
					handler.read(this, data);
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		ds.close();
		ds = null;
		reciveDP = null;
	}

	public int getLocalPort() {
		return ds == null ? 0 : ds.getLocalPort();
	}
	
	/**
	 * The first handler registered for a command wins; later registrations for the same command
	 * are ignored.
	 */
	public void setHandler(int cmd, IMessageHandler handler)
	{
		if (handlerMap.containsKey(cmd))
			return;
		
		handlerMap.put(cmd, handler);
	}

	private void initReciveBuffer() {
		reciveBuffer = new byte[reciveLength];
	}

	/**
	 * Resolves the host on every packet and accepts only an exact match of both address and port.
	 */
	private boolean isFromServer(DatagramPacket dp) throws IOException {
		InetAddress server = InetAddress.getByName(ip);
		return server.equals(dp.getAddress()) && dp.getPort() == port;
	}

}
