/*
 * Sends command bytes to DEVICE_PORT at a device's address, one datagram per call. A single worker
 * thread does the sends in the order they were queued, so the caller never blocks on the network.
 * Each send opens and closes its own socket, so nothing stays open between sends.
 */
package com.peldatra.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.peldatra.utils.LogUtil;

/**
 * Sends commands by UDP to the devices on the local network, off the UI thread and in the order
 * given.
 */
public class UdpSender {
	/** The port that the devices listen on, for commands and for the search. */
	public static final int DEVICE_PORT = 9000;

	private static UdpSender instance = null;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized UdpSender getInstance() {
		if (instance == null) {
			instance = new UdpSender();
		}
		return instance;
	}

	/**
	 * Sends the bytes as one datagram to the device port at ip. The bytes are copied first, since
	 * the callers reuse their buffer.
	 */
	public void sendPackage(byte[] bytes, final String ip) {
		final byte[] data = bytes.clone();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.send(new DatagramPacket(data, data.length,
							InetAddress.getByName(ip), DEVICE_PORT));
				} catch (Exception e) {
					// A failed send, such as one to an address that does not resolve, is logged
					// and dropped; nothing retries it.
					LogUtil.printError("udp send to " + ip + " failed: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		});
	}
}
