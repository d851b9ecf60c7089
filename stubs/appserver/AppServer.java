// Stand-in for the app's web server (the real one can't be had here): a small working server on
// this machine that answers every call of the app from its own data (data.txt beside it), computing
// each answer from the request and keeping what the app writes while it runs. The app reaches it
// through the url_* strings of res/values/strings.xml, which name this port.
// Start it alone: java -cp target/classes appserver.AppServer
package appserver;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AppServer {
	public static final int PORT = 18089;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	public static Data data;
	/** Pictures by name: the ones members upload; any other name gets a generated one. */
	static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private static ServerSocket server;
	private static final Ops[] OPS = { new MainOps(), new PlaceOps(), new PageOps(), new MemberOps(), new ClubOps(), new NewsOps() };

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("server at " + BASE);
	}

	/**
	 * Starts the server, with the data of data.txt, unless it runs already. Each Robolectric
	 * sandbox loads a copy of this class: a copy that starts takes the port over from the one that
	 * holds it, and the system properties tell which that is.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get("appserver.running");
		if (server != null && running == server) return;
		if (running instanceof ServerSocket) ((ServerSocket) running).close();
		reset();
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", PORT));
		server = socket;
		new Thread(() -> {
			try {
				while (true) {
					Socket connection = socket.accept();
					new Thread(() -> handle(connection)).start();
				}
			} catch (IOException closed) {
				// taken over by another copy
			}
		}, "appserver").start();
		System.getProperties().put("appserver.running", server);
	}

	/** Forgets what the app wrote: the data as data.txt gives it. */
	public static synchronized void reset() throws IOException {
		data = Data.load();
		pictures.clear();
	}

	/** Reads one request of the connection, answers it and closes the connection. */
	private static void handle(Socket connection) {
		try (Socket c = connection; OutputStream out = c.getOutputStream()) {
			Object reply;
			String type = "text/plain; charset=UTF-8";
			try {
				Request r = new Request(new BufferedInputStream(c.getInputStream()));
				synchronized (AppServer.class) {
					reply = r.path.startsWith("/pic/") ? picture(r.path.substring(5).replaceAll("\\.\\w+$", "")) : answer(r);
				}
				if (!r.path.equals("/data")) type = "text/html; charset=UTF-8";
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = null;
			}
			if (reply instanceof byte[]) type = "image/png";
			byte[] body = reply instanceof byte[] ? (byte[]) reply : reply == null ? new byte[0] : ((String) reply).getBytes(StandardCharsets.UTF_8);
			out.write(("HTTP/1.1 " + (reply == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
		} catch (IOException e) {
			// the client went away before it sent a whole request, or before it read the answer
		}
	}

	private static Object answer(Request r) {
		for (Ops ops : OPS) {
			Object reply = ops.answer(r);
			if (reply != null) return reply;
		}
		return null;
	}

	/** The absolute address of a picture. */
	static String pictureUrl(String name) {
		return BASE + "/pic/" + name + ".png";
	}

	/** A member's upload, or a plain picture of one colour that the name picks. */
	static byte[] picture(String name) {
		byte[] stored = pictures.get(name);
		if (stored != null) return stored;
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
