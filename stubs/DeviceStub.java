/*
 * Stand-in for a WiFi device, for runs on this machine. It listens on the device port, 9000, on
 * 127.0.0.1, answers the app's search ("CC3X_SEARCH") with the name, MAC and mode given on its
 * command line ("CC3X_DEVICE,<mac>,<mode>,<name>"), and prints each command that it receives as hex.
 *
 *   java stubs/DeviceStub.java NAME MAC MODE
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class DeviceStub {
	public static void main(String[] args) throws Exception {
		String name = args[0], mac = args[1], mode = args[2];
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 9000))) {
			System.out.println("device " + name + " (" + mac + ", mode " + mode + ") on 127.0.0.1:9000");
			byte[] buf = new byte[512];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String text = new String(buf, 0, packet.getLength(), "UTF-8");
				if (text.equals("CC3X_SEARCH")) {
					byte[] answer = ("CC3X_DEVICE," + mac + "," + mode + "," + name).getBytes("UTF-8");
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
					System.out.println("device: answered the search from " + packet.getSocketAddress());
				} else {
					StringBuilder hex = new StringBuilder();
					for (int i = 0; i < packet.getLength(); i++) {
						hex.append(String.format("%02X", buf[i] & 0xFF));
					}
					System.out.println("device: command " + hex);
				}
			}
		}
	}
}
