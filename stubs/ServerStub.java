/*
 * Stand-in for the server that reaches devices outside the local network, for runs on this
 * machine. It listens on a TCP port on 127.0.0.1 (default 9001) and prints each command that the
 * app sends, one line each: "REMOTE_CONTROL,<mac>,<hex>". It passes nothing on.
 *
 *   java stubs/ServerStub.java [PORT]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerStub {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("server on 127.0.0.1:" + port);
			while (true) {
				final Socket client = server.accept();
				new Thread(() -> {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"))) {
						String line;
						while ((line = in.readLine()) != null) {
							String[] parts = line.split(",");
							if (parts.length == 3 && parts[0].equals("REMOTE_CONTROL")) {
								System.out.println("server: command " + parts[2] + " for " + parts[1]);
							} else {
								System.out.println("server: unknown " + line);
							}
						}
					} catch (Exception e) {
						System.out.println("server: " + e);
					}
				}).start();
			}
		}
	}
}
