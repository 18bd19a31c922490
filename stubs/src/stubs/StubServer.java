// Stand-in for the page's web server and for the clean and print servers the applet posts to.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.IChemObjectReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One HTTP server on one port: it serves the code base (the web content and the built jar), lays
 * out structures posted to /clean, and turns GIFs posted to /print into pages it serves.
 * Usage: StubServer [port] (8080 by default), run from the project folder.
 */
public class StubServer {
	static final File[] CODE_BASE = {new File("src/main/webapp"), new File("target")};

	/** Printed GIFs and their pages, by path. */
	final Map<String, byte[]> printed = new ConcurrentHashMap<>();
	final HttpServer server;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.createContext("/clean", this::clean);
		server.createContext("/print", this::print);
		server.start();
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Serving http://127.0.0.1:" + s.port() + "/");
	}

	/** Code base files; a JNLP file names this server as its code base. */
	void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = printed.get(path);
		for (int i = 0; body == null && i < CODE_BASE.length; i++) {
			File f = new File(CODE_BASE[i], path);
			if (f.isFile() && !path.contains("..")) body = Files.readAllBytes(f.toPath());
		}
		if (body == null) { answer(x, 404, "text/plain", "Not found: " + path); return; }
		if (path.endsWith(".jnlp"))
			body = new String(body, StandardCharsets.UTF_8).replace("http://127.0.0.1:8080/",
				"http://" + x.getRequestHeaders().getFirst("Host") + "/").getBytes(StandardCharsets.UTF_8);
		answer(x, 200, path.endsWith(".jnlp") ? "application/x-java-jnlp-file" : path.endsWith(".html") ? "text/html"
			: path.endsWith(".gif") ? "image/gif" : "application/octet-stream", body);
	}

	/** STRUCTURE.MOL=<url-encoded MOL> in, the laid out MOL out. */
	void clean(HttpExchange x) throws IOException {
		String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
		String mol = URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.ISO_8859_1);
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(mol), IChemObjectReader.Mode.RELAXED)) {
			IAtomContainer molecule = reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
			new StructureDiagramGenerator().generateCoordinates(molecule);
			StringWriter out = new StringWriter();
			try (MDLV2000Writer writer = new MDLV2000Writer(out)) { writer.write(molecule); }
			answer(x, 200, "chemical/x-mdl-molfile", out.toString());
		} catch (Exception e) {
			answer(x, 400, "text/plain", "Unreadable structure: " + e);
		}
	}

	/** A GIF in, with HTML_TITLE and HTML_CAPTION headers; the path of a page showing it out. */
	void print(HttpExchange x) throws IOException {
		String name = "/pages/" + (printed.size() / 2 + 1);
		printed.put(name + ".gif", x.getRequestBody().readAllBytes());
		String title = x.getRequestHeaders().getFirst("HTML_TITLE"), caption = x.getRequestHeaders().getFirst("HTML_CAPTION");
		printed.put(name + ".html", ("<html><head><title>" + title + "</title></head><body><p>" + caption
			+ "</p><img src=\"" + name + ".gif\"></body></html>").getBytes(StandardCharsets.UTF_8));
		x.getResponseHeaders().set("Returned-URL", "http://" + x.getRequestHeaders().getFirst("Host") + name + ".html");
		answer(x, 200, "text/plain", name + ".html");
	}

	static void answer(HttpExchange x, int status, String type, String body) throws IOException {
		answer(x, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void answer(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) { if (!head) out.write(body); }
	}
}
