/*
 * Keeps one TCP connection to the server and writes command bytes to it. setServer and sendPackage
 * only queue work on a single worker thread, so sends leave in call order and never block the
 * caller. The worker alone reads and changes the socket, server name and port, so these need no
 * locks. A setServer queued before a send takes effect before that send connects, and a new server
 * closes the old connection.
 */
package com.peldatra.udp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.peldatra.utils.LogUtil;

/**
 * Sends commands to the server over one TCP connection, opened when first needed, off the UI
 * thread and in the order given.
 */
public class TCPExchanger {
	private static TCPExchanger instance = null;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private String serverName;
	private int serverPort;
	private Socket socket;

	public static synchronized TCPExchanger getInstance() {
		if (instance == null) {
			instance = new TCPExchanger();
		}
		return instance;
	}

	/**
	 * Points the exchanger at a server. A connection to another server is closed.
	 */
	public void setServer(final String name, final int port) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!name.equals(serverName) || port != serverPort) {
					close();
					serverName = name;
					serverPort = port;
				}
			}
		});
	}

	/**
	 * A failed connection or write is logged, and the next send connects again.
	 */
	public void sendPackage(byte[] bytes) {
		// Copied at the call, so a caller may refill its buffer as soon as this returns.
		final byte[] data = bytes.clone();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (socket == null) {
						socket = new Socket();
						// Connects on the first send that finds no open socket: at start, after a
						// failed send, or after setServer changed the server; the connect waits at
						// most 5000 ms.
						socket.connect(new InetSocketAddress(serverName, serverPort), 5000);
					}
					OutputStream out = socket.getOutputStream();
					out.write(data);
					out.flush();
				} catch (Exception e) {
					LogUtil.printError("tcp send to " + serverName + ":" + serverPort + " failed: " + e);
					close();
				}
			}
		});
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LogUtil.printError(e.toString());
			}
			socket = null;
		}
	}
}
