/*
 * Checks the applet as the JNLP file starts it, with its code base on a stub server that answers
 * the clean, print and file requests. The server runs once for the whole class. Each test builds
 * its host from the JNLP params followed by its own, and close tears it down.
 */
package jalnorio.StructureDrawing;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnorio.rwt.Box;
import jalnorio.rwt.ToolbarBox;
import stubs.StubServer;

/** The applet with its code base, clean and print servers on the stub server, params as the JNLP gives them. */
public class HostTest {
	static StubServer server;
	static URL base;
	EditorHost host;

	@BeforeClass public static void startServer() throws Exception {
		server = new StubServer(0);
		// The base URL is built from the port the server reports.
		base = new URL("http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass public static void stopServer() { server.stop(); }

	/**
	 * host stays null when a test fails before building one, hence the check.
	 */
	@After public void close() { if (host != null) host.close(); }

	/** The params of the JNLP file's applet-desc, then the given ones. */
	static EditorHost jnlpHost(String... more) throws Exception {
		// A regex pulls each name, value pair from the param tags, in file order. A tag with other
		// spacing or attribute order is not matched. The extra pairs go last, so in EditorHost's
		// map they override same-named JNLP params.
		String jnlp = new String(Files.readAllBytes(Paths.get("src/main/webapp/structure-editor.jnlp")), StandardCharsets.UTF_8);
		List<String> params = new ArrayList<>();
		Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"/>").matcher(jnlp);
		while (m.find()) { params.add(m.group(1)); params.add(m.group(2)); }
		for (String s : more) params.add(s);
		return new EditorHost(base, params.toArray(new String[0]));
	}

	static String read(URL url) throws Exception {
		// The stream is closed whether or not the read succeeds, and the bytes are decoded as
		// UTF-8.
		try (InputStream in = url.openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	@Test public void startsWithToolbarsAtomBarAndBoardFromTheCodeBase() throws Exception {
		host = jnlpHost().start();
		StructureEditor editor = host.editor();
		EditorHost.waitFor(() -> ToolbarBox.getStandartImageArchive().imageReady(0));
		assertNotNull(editor.fileToolbar.getButton((short) 13));
		assertNotNull(editor.zoomToolbar.getButton((short) 32));
		assertNotNull(editor.structureToolbar.getButton((short) 45));
		assertNotNull(editor.atomToolbar.getButton((short) 1017));
		assertTrue(host.board().isShowing());
		// Board width plus its x position plus the scrollbar size must come to the 600-pixel
		// applet width, within 30.
		assertEquals(600, host.board().getWidth() + host.board().getX() + editor.scrollerSize, 30);
	}

	@Test public void cleanLaysOutTheStructureAndEmptyBoardSaysNothingDrawn() throws Exception {
		host = jnlpHost().start();
		// The drags make three atoms and two bonds. Clean (32) goes to the server, and the test
		// waits until the MOL text changes, then checks that no atom or bond was lost. After New
		// clears the board, clean must show the no-structure window.
		host.drag(host.board(), 100, 100, 200, 110);
		host.drag(host.board(), 200, 110, 200, 300);
		String before = host.mol();
		host.press(host.editor().zoomToolbar, 32);
		EditorHost.waitFor(() -> !host.mol().equals(before));
		assertEquals(3, host.atoms().size());
		assertEquals(2, host.links().size());

		host.press(host.editor().fileToolbar, 10);
		host.press(host.editor().zoomToolbar, 32);
		assertNotNull(host.window("No structure drawn."));
	}

	@Test public void printPostsTheBoardAsGifAndShowsThePage() throws Exception {
		host = jnlpHost().start();
		host.drag(host.board(), 100, 100, 200, 110);
		// Print (13) posts the board to the server, which must lead to a page shown in _blank
		// whose GIF is exactly the board panel's size.
		host.press(host.editor().fileToolbar, 13);
		EditorHost.waitFor(() -> !host.shownDocuments.isEmpty());
		String page = host.shownDocuments.get(0);
		assertTrue(page, page.matches("http://127\\.0\\.0\\.1:\\d+/pages/\\d+\\.html _blank"));
		String html = read(new URL(page.split(" ")[0]));
		assertTrue(html, html.contains("<title>StructureDrawingApplet v1.30</title>") && html.contains("Print this page in File/Print menu"));
		Matcher gif = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
		assertTrue(gif.find());
		BufferedImage image = ImageIO.read(new URL(base, gif.group(1)));
		assertEquals(host.boardPanel().getSize(), new java.awt.Dimension(image.getWidth(), image.getHeight()));
	}

	@Test public void onLoadUrlAndAboutLinkAreShown() throws Exception {
		// onLoadURL is resolved against the code base and shown with its target as the applet
		// starts. Clicking the tip box then records the about page.
		host = jnlpHost("onLoadURL", "welcome.html", "onLoadTarget", "_top").start();
		assertEquals(base + "welcome.html _top", host.shownDocuments.get(0));
		Point p = ((Box) host.field("tipBox")).getAbsolute();
		host.click(host.boardPanel(), p.x + 5, p.y + 5);
		assertEquals("http://www.acme.example/products/java/sda/ _blank", host.shownDocuments.get(1));
	}

	@Test public void molFileLoadsFromTheCodeBaseAndAMissingOneShowsItsErrorWindow() throws Exception {
		// A missing molFile opens the error window. After a stop and start on the event thread,
		// setMolFile must load 12 + 15 + 18 atoms.
		host = jnlpHost("molFile", "data/missing.mol").start();
		EditorHost.waitFor(() -> host.window("Unable to load file.") != null);
		EditorHost.onEdt(() -> { host.applet.stop(); host.applet.start(); });
		host.call("setMolFile", "data/templates/ethers.mol");
		EditorHost.waitFor(() -> host.atoms().size() == 12 + 15 + 18);
	}

	@Test public void failingToolbarActionOpensFatalWindowWhoseResetRebuildsTheEditor() throws Exception {
		// A cleanPath that points nowhere makes the clean button fail, which opens the fatal
		// window and hides the board.
		host = jnlpHost("cleanPath", "nowhere").start();
		StructureEditor editor = host.editor();
		host.click(100, 100);
		host.press(editor.zoomToolbar, 32);
		jalnorio.rwt.ServiceWindow fatal = editor.fatalWindow;
		assertTrue(fatal.isShowing());
		assertFalse(editor.drawPlace.isShowing());
		host.pressButton(EditorHost.find(fatal, java.awt.Button.class, "\u91cd\u7f6e"));
		assertFalse(fatal.isShowing());
		// host.editor() is read again here, so the wait checks the board found after reset rather
		// than the editor saved above.
		EditorHost.waitFor(() -> host.board().isShowing() && host.editor().drawPlace.offscreenGraphics != null);
		host.click(100, 100);
		assertEquals(1, host.atoms().size());
	}

	@Test public void templateGroupLoadsAndItsFragmentAttachesToABoardAtom() throws Exception {
		// Two template groups are listed. Selecting the first leaves the template view hidden and
		// its slot empty. Selecting the second loads rings of 3 through 8 atoms, 33 in all.
		host = jnlpHost("templatesList", "Nothing:none.mol;Rings:rings.mol").start();
		StructureEditor editor = host.editor();
		host.click(100, 100);
		host.press(editor.structureToolbar, 47);
		assertTrue(editor.ts_templateDialog.isShowing());
		java.awt.List groups = EditorHost.find(editor.ts_templateDialog, java.awt.List.class, null);
		for (int i = 0; i < 2; i++) {
			int item = i;
			EditorHost.onEdt(() -> {
				groups.select(item);
				groups.dispatchEvent(new java.awt.event.ItemEvent(groups, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, item, java.awt.event.ItemEvent.SELECTED));
			});
			if (i == 0) assertFalse(editor.ts_templatePlace.isVisible());
		}
		assertNull(editor.templatePanel.structures[0]);
		assertEquals(3 + 4 + 5 + 6 + 7 + 8, editor.ts_templatePlace.am_getCnt());

		Atom ringAtom = editor.ts_templatePlace.am_set[0];
		// Clicking the first ring atom picks the fragment and closes the dialog. The click on the
		// board atom must then leave 4 atoms and 4 bonds, and the MOL text must start with the
		// expected header and counts.
		host.click(editor.ts_templatePlace, ringAtom.x, ringAtom.y);
		assertFalse(editor.ts_templateDialog.isShowing());
		host.click(100, 100);
		assertEquals(4, host.atoms().size());
		assertEquals(4, host.links().size());
		assertTrue(host.mol().startsWith("\r\n  -editor.example-  \r\n\r\n  4  4"));
	}
}
