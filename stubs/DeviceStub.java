package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in device (the Wi-Fi appliance is hardware and is not rebuilt): one small TCP server that
 * speaks the app's frame protocol. Frame, both ways: 41 5A | cmd | payload length | 75 0A | 16-byte
 * device id | payload. It answers login 0x0101 (checks the password; on success also sends the
 * 0x0108 state), heartbeat 0x010D, command 0x0106 and Wi-Fi settings 0x0110, prints each command it
 * receives as hex, and pushes each 8-byte hex line typed on standard input as a 0x0107 state frame.
 *
 * Run: java stubs/DeviceStub.java PORT PASSWORD STATE_HEX, e.g. java stubs/DeviceStub.java 8600 1234 710102012500005A
 */
public class DeviceStub {
	public static final int HEADER_LENGTH = 24;

	private final ServerSocket server;
	private final String password;
	private byte[] state;
	private final List<Client> clients = new ArrayList<Client>();
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private int logins;
	private final Thread accept;

	public DeviceStub(int port, String password, byte[] state) throws IOException {
		this.server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.password = password;
		this.state = state;
		accept = new Thread(new Runnable() {

			@Override
			public void run() {
				accept();
			}
		}, "device-stub");
		accept.setDaemon(true);
		accept.start();
	}

	public static void main(String[] args) throws IOException {
		DeviceStub stub = new DeviceStub(Integer.parseInt(args[0]), args[1], hex(args[2]));
		System.out.println("device stand-in on port " + stub.server.getLocalPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 16) {
				stub.push(hex(line));
			} else if (line.length() > 0) {
				System.out.println("type 8 bytes as 16 hex digits");
			}
		}
		stub.close();
	}

	/** Sends a 0x0107 state frame to every logged-in client. */
	public synchronized void push(byte[] newState) {
		state = newState;
		for (Client client : clients) {
			if (client.loggedIn) {
				client.send(0x0107, newState);
			}
		}
	}

	/** Drops every connection, as a device that restarts. */
	public synchronized void dropClients() {
		for (Client client : clients) {
			client.close();
		}
		clients.clear();
	}

	/** Every frame received so far (whole frames, header included). */
	public synchronized List<byte[]> frames() {
		return new ArrayList<byte[]>(frames);
	}

	/** The payloads of the received frames with this command. */
	public synchronized List<byte[]> payloads(int cmd) {
		List<byte[]> result = new ArrayList<byte[]>();
		for (byte[] frame : frames) {
			if (cmd(frame) == cmd) {
				byte[] payload = new byte[frame.length - HEADER_LENGTH];
				System.arraycopy(frame, HEADER_LENGTH, payload, 0, payload.length);
				result.add(payload);
			}
		}
		return result;
	}

	public synchronized int logins() {
		return logins;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops the device; its port is free again when this returns. */
	public void close() {
		dropClients();
		try {
			server.close();
			accept.join();
		} catch (IOException e) {
			// already closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static int cmd(byte[] frame) {
		return ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Client client = new Client(socket);
				synchronized (this) {
					clients.add(client);
				}
				Thread thread = new Thread(client, "device-stub-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void received(Client client, byte[] frame) {
		frames.add(frame);
		int cmd = cmd(frame);
		int len = frame.length - HEADER_LENGTH;
		if (cmd == 0x0101) {
			logins++;
			String given = new String(frame, HEADER_LENGTH, len);
			if (given.equals(password)) {
				client.loggedIn = true;
				client.send(0x0101, new byte[] { 0 });
				client.send(0x0108, state);
			} else {
				client.send(0x0101, new byte[] { -2 });
			}
		} else if (!client.loggedIn) {
			client.send(cmd, new byte[] { -1 });
		} else if (cmd == 0x010D) {
			client.send(0x010D, new byte[] { 0 });
		} else if (cmd == 0x0106) {
			System.out.println("command " + hex(java.util.Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length)));
			client.send(0x0106, new byte[] { 0 });
		} else if (cmd == 0x0110) {
			System.out.println("wifi settings " + hex(java.util.Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length)));
			client.send(0x0110, java.util.Arrays.copyOfRange(frame, HEADER_LENGTH, HEADER_LENGTH + 32));
		}
	}

	private class Client implements Runnable {
		private final Socket socket;
		private final byte[] did = new byte[16];
		volatile boolean loggedIn;

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] header = new byte[HEADER_LENGTH];
					in.readFully(header);
					int len = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
					byte[] frame = new byte[HEADER_LENGTH + len];
					System.arraycopy(header, 0, frame, 0, HEADER_LENGTH);
					in.readFully(frame, HEADER_LENGTH, len);
					System.arraycopy(header, 8, did, 0, 16);
					received(this, frame);
				}
			} catch (IOException e) {
				close();
			}
		}

		void send(int cmd, byte[] payload) {
			byte[] frame = new byte[HEADER_LENGTH + payload.length];
			frame[0] = 0x41;
			frame[1] = 0x5A;
			frame[2] = (byte) (cmd >> 8);
			frame[3] = (byte) cmd;
			frame[4] = (byte) (payload.length >> 8);
			frame[5] = (byte) payload.length;
			frame[6] = 0x75;
			frame[7] = 0x0A;
			System.arraycopy(did, 0, frame, 8, 16);
			System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
