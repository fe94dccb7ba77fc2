/*
 * Keeps one socket per device id in a map, plus one registered listener, in a shared singleton.
 * login replaces any earlier connection and queues the connect and the login write on that
 * connection's own single-thread worker, so every later write, and the close, runs after the
 * connect in call order. A reader thread per socket cuts the stream into frames, turns the login
 * answer into an onLiveStatus code and delivers every frame. When the socket ends and the close
 * was not asked for, it reports either a failed login or a need to log in again. The map, the
 * listener and the handle counter are guarded by this object's lock.
 */
package com.zalravo.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalravo.R;
import com.zalravo.util.DBLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The link to the devices: one TCP connection per device id to the address set in
 * res/values/config.xml. Writes and closing go through one worker per connection, in order; a
 * reader thread hands every whole frame to the listener. Every listener call is made on the main
 * thread.
 */
public class IotManager {
	/** sendCmd / sendHeartCmd without a connection, or the write failed. */
	public static final int ERROR_NO_CONNECTION = -2;
	/** login could not connect, or the connection ended before the device accepted the login. */
	public static final int ERROR_CONNECT = -6;

	/**
	 * In milliseconds; connect gives up with an IOException after this.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int HEADER_LENGTH = 24;
	private static final int CMD_LOGIN = 0x0101;
	/** onLiveStatus when the device answers the login with -2. */
	public static final int LOGIN_WRONG_PASSWORD = -200;

	public interface IotDataChangeListener {
		/**
		 * The login result: the handle (>= 0) once the device accepts the login, -200 for a wrong
		 * password, or another negative code.
		 */
		void onLiveStatus(int deviceHandler);

		/** The handle after a command was written, or a negative code; event_id as given. */
		void clickEvent(int deviceHandler, int event_id);

		/** The device dropped a connection that was logged in. */
		void reLogin();

		/** One whole frame from the device. */
		void recvData(byte[] recData);
	}

	/**
	 * Created once from the first context passed in; later calls get the same instance whatever
	 * context they pass.
	 */
	private static IotManager iotManager;

	private final String host;
	private final int port;
	/**
	 * At most one live connection per device id; replaced entries are closed before they leave the
	 * map.
	 */
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	private IotDataChangeListener listener;
	/**
	 * Increases on every login, so each connection of the same device gets a new handle: 0, 1, 2
	 * and so on.
	 */
	private int nextHandle;

	private IotManager(Context context) {
		host = context.getString(R.string.iot_server_host);
		port = context.getResources().getInteger(R.integer.iot_server_port);
	}

	public static synchronized IotManager getIotManager(Context context) {
		if (iotManager == null) {
			iotManager = new IotManager(context);
		}
		return iotManager;
	}

	/**
	 * Only one listener is held; registering replaces the previous one.
	 */
	public synchronized void registerListener(IotDataChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Connects off the main thread and sends the login frame; onLiveStatus follows the device's
	 * answer. An earlier connection of the same device is closed first.
	 */
	public void login(String did, final byte[] loginData) {
		final Connection connection;
		synchronized (this) {
			// close ignores null, so the first login of a device needs no separate check.
			close(connections.remove(did));
			connection = new Connection(did, nextHandle++);
			connections.put(did, connection);
		}
		connection.worker.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					// Runs on the worker, never on the main thread, because connect blocks for up
					// to 5 s.
					socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
					connection.socket = socket;
				} catch (IOException e) {
					DBLog.sysout("connect failed: " + e);
					// remove drops the entry only if it is still this connection, so a newer login
					// of the same device is not undone.
					remove(connection);
					liveStatus(ERROR_CONNECT);
					return;
				}
				// The reader starts before the login is written, so the device's answer is read as
				// soon as it comes.
				new Thread(new Reader(connection), "iot-reader-" + connection.did).start();
				// report is false, so the login write triggers no clickEvent; its outcome shows up
				// as onLiveStatus from the reader.
				write(connection, loginData, -1, false);
			}
		});
	}

	public void sendCmd(String did, byte[] data, int eventId) {
		send(did, data, eventId);
	}

	public void sendHeartCmd(String did, byte[] data, int eventId) {
		send(did, data, eventId);
	}

	public void offline(String did, int deviceHandle) {
		closeDevice(did);
	}

	public void relogout(String did) {
		closeDevice(did);
	}

	/**
	 * Closes the connection, then clears the listener only if it is the one passed in, so an
	 * exiting screen does not unregister a screen that registered after it.
	 */
	public void exit(String did, int deviceHandle, IotDataChangeListener listener) {
		closeDevice(did);
		synchronized (this) {
			if (this.listener == listener) {
				this.listener = null;
			}
		}
	}

	/** The network changed: every connection is closed; the screens log in again. */
	public void networkChange() {
		synchronized (this) {
			// Each connection is marked closed first, so their readers end without calling reLogin
			// or onLiveStatus.
			for (Connection connection : new ArrayList<Connection>(connections.values())) {
				close(connection);
			}
			connections.clear();
		}
	}

	private void send(String did, final byte[] data, final int eventId) {
		final Connection connection;
		synchronized (this) {
			connection = connections.get(did);
		}
		// An unknown device gets ERROR_NO_CONNECTION, posted to the main thread like every other
		// result.
		if (connection == null) {
			clickEvent(ERROR_NO_CONNECTION, eventId);
			return;
		}
		try {
			connection.worker.execute(new Runnable() {

				@Override
				public void run() {
					write(connection, data, eventId, true);
				}
			});
		} catch (RejectedExecutionException e) {
			clickEvent(ERROR_NO_CONNECTION, eventId);
		}
	}

	/** Runs on the connection's worker. */
	private void write(Connection connection, byte[] data, int eventId, boolean report) {
		try {
			// The socket stays null when connect failed, which sends the write down the same
			// failure path as a broken socket.
			if (connection.socket == null) {
				throw new IOException("not connected");
			}
			OutputStream out = connection.socket.getOutputStream();
			out.write(data);
			out.flush();
			if (report) {
				clickEvent(connection.handle, eventId);
			}
		} catch (IOException e) {
			DBLog.sysout("write failed: " + e);
			if (report) {
				clickEvent(ERROR_NO_CONNECTION, eventId);
			}
		}
	}

	private void closeDevice(String did) {
		synchronized (this) {
			close(connections.remove(did));
		}
	}

	/**
	 * Compares by identity, so a stale connection ending late leaves a newer entry for the same
	 * device in place.
	 */
	private synchronized void remove(Connection connection) {
		if (connections.get(connection.did) == connection) {
			connections.remove(connection.did);
		}
	}

	/** Queues the close behind the connection's pending writes. */
	private void close(final Connection connection) {
		if (connection == null) {
			return;
		}
		// Set before the socket is closed, so the reader sees it when its read fails and stays
		// silent.
		connection.closed = true;
		// Queued behind writes already submitted, so those still go out before the socket closes.
		connection.worker.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (connection.socket != null) {
						connection.socket.close();
					}
				} catch (IOException e) {
					DBLog.sysout("close failed: " + e);
				}
			}
		});
		// Lets queued tasks finish and then ends the worker thread; after this, execute throws
		// RejectedExecutionException.
		connection.worker.shutdown();
	}

	private synchronized IotDataChangeListener getListener() {
		return listener;
	}

	/**
	 * Main-looper handlers run posts in order, so results reach the listener in the order they
	 * were posted.
	 */
	private void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private void liveStatus(final int deviceHandler) {
		post(new Runnable() {

			@Override
			public void run() {
				// The listener is read when the task runs, not when it was posted, so a listener
				// cleared meanwhile gets nothing.
				IotDataChangeListener l = getListener();
				if (l != null) {
					l.onLiveStatus(deviceHandler);
				}
			}
		});
	}

	private void clickEvent(final int deviceHandler, final int eventId) {
		post(new Runnable() {

			@Override
			public void run() {
				IotDataChangeListener l = getListener();
				if (l != null) {
					l.clickEvent(deviceHandler, eventId);
				}
			}
		});
	}

	private class Connection {
		final String did;
		final int handle;
		/**
		 * One thread per connection keeps connect, writes and close in strict call order.
		 */
		final ExecutorService worker = Executors.newSingleThreadExecutor();
		/**
		 * Volatile because the worker writes these fields while the reader thread and the main
		 * thread read them.
		 */
		volatile Socket socket;
		volatile boolean closed;
		volatile boolean loggedIn;

		Connection(String did, int handle) {
			this.did = did;
			this.handle = handle;
		}
	}

	/** Reads whole frames (24-byte header, then the payload length it gives) until the socket ends. */
	private class Reader implements Runnable {
		private final Connection connection;

		Reader(Connection connection) {
			this.connection = connection;
		}

		@Override
		public void run() {
			try {
				// The socket is set on the worker before this thread starts, so it is never null
				// here.
				DataInputStream in = new DataInputStream(connection.socket.getInputStream());
				while (true) {
					byte[] header = new byte[HEADER_LENGTH];
					in.readFully(header);
					// Bytes 4-5, high byte first, give a payload length of 0..65535; e.g. 00 60
					// means 96 bytes follow the header.
					int len = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
					final byte[] frame = new byte[HEADER_LENGTH + len];
					System.arraycopy(header, 0, frame, 0, HEADER_LENGTH);
					// readFully blocks until the whole payload is in, or throws an EOFException if
					// the stream ends midway.
					in.readFully(frame, HEADER_LENGTH, len);
					int cmd = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
					// A login answer with no payload, or one arriving after close, changes no
					// state and reports no status.
					if (cmd == CMD_LOGIN && len > 0 && !connection.closed) {
						byte result = frame[HEADER_LENGTH];
						connection.loggedIn = result >= 0;
						// The first payload byte is signed: 0 or more gives the connection's
						// handle, -2 gives -200, and any other negative value is passed on as it
						// is.
						liveStatus(result >= 0 ? connection.handle : result == -2 ? LOGIN_WRONG_PASSWORD : result);
					}
					// Every frame, login answers included, also goes to recvData, unless the
					// connection was closed by the time the task runs.
					post(new Runnable() {

						@Override
						public void run() {
							IotDataChangeListener l = getListener();
							if (l != null && !connection.closed) {
								l.recvData(frame);
							}
						}
					});
				}
			} catch (IOException e) {
				DBLog.sysout("connection ended: " + e);
			}
			// Reached only when the stream ended or failed; a close that was asked for has already
			// set closed, so nothing is reported then.
			if (!connection.closed) {
				remove(connection);
				close(connection);
				// A connection that never got a positive login answer reports ERROR_CONNECT rather
				// than asking for a new login.
				if (!connection.loggedIn) {
					liveStatus(ERROR_CONNECT);
					return;
				}
				post(new Runnable() {

					@Override
					public void run() {
						IotDataChangeListener l = getListener();
						if (l != null) {
							l.reLogin();
						}
					}
				});
			}
		}
	}
}
