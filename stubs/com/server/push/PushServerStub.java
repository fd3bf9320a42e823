/*
 * A daemon thread reads UDP commands with UDPByteBuffer and replies from the same socket. A login
 * records the sender's address with the first user id of its '|'-separated list, replacing any
 * earlier entry for that address. push sends to every recorded address with a rising message id
 * m1, m2. Packets that fail to parse are printed and skipped.
 */
package com.server.push;

import com.ixnevio.io.UDPByteBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server, UDP on 127.0.0.1. It answers a login (command 1) with command 1,
 * state 1 and a text, a ping (command 0) with command 0, state 1 and a text, prints each acknowledgement (command 2),
 * and pushes a message (command 4: user id, message id, text) to every client that has logged in,
 * for each line typed at it or each call of push(text).
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=com.server.push.PushServerStub
 * (argument: port, default 18651).
 */
public class PushServerStub extends Thread {
	public static final int PORT = 18651;
	private final DatagramSocket socket;
	private final Map<SocketAddress, Long> clients = new ConcurrentHashMap<SocketAddress, Long>();
	private int messageId = 0;

	public PushServerStub(int port) throws IOException {
		super("push-server");
		setDaemon(true);
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
	}

	public void run() {
		byte[] buf = new byte[65500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				UDPByteBuffer in = new UDPByteBuffer(packet.getData(), packet.getOffset(), packet.getLength());
				UDPByteBuffer out = new UDPByteBuffer();
				int cmd = in.readUDPNumber();
				if (cmd == 1) {
					String sign = in.readUDPUTF();
					long time = in.readUDPLong();
					String users = in.readUDPUTF();
					System.out.println("push server: login " + users + " sign " + sign + " time " + time);
					clients.put(packet.getSocketAddress(), Long.parseLong(users.split("\\|")[0]));
					out.writeUDPByte(1);
					out.writeUDPByte(1);
					out.writeUDPUTF("登录成功");
				} else if (cmd == 0) {
					out.writeUDPByte(0);
					out.writeUDPByte(1);
					out.writeUDPUTF("pong");
				} else if (cmd == 2) {
					String sign = in.readUDPUTF();
					long time = in.readUDPLong();
					long userid = in.readUDPLong();
					System.out.println("push server: ack " + in.readUDPUTF() + " from " + userid + " sign " + sign + " time " + time);
					continue;
				} else {
					continue;
				}
				send(out, packet.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 推送给每个已登录的客户端 */
	public synchronized void push(String text) throws IOException {
		messageId++;
		for (Map.Entry<SocketAddress, Long> client : clients.entrySet()) {
			UDPByteBuffer out = new UDPByteBuffer();
			out.writeUDPByte(4);
			out.writeUDPLong(client.getValue());
			out.writeUDPUTF("m" + messageId);
			out.writeUDPUTF(text);
			send(out, client.getKey());
			System.out.println("push server: pushed m" + messageId + " to " + client.getValue() + ": " + text);
		}
	}

	private void send(UDPByteBuffer data, SocketAddress to) throws IOException {
		byte[] bytes = data.toArray();
		socket.send(new DatagramPacket(bytes, bytes.length, to));
	}

	public void close() {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		PushServerStub server = new PushServerStub(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		server.start();
		System.out.println("push server on udp 127.0.0.1:" + server.socket.getLocalPort() + "; type a line to push it");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			server.push(line);
		}
		server.join();
	}
}
