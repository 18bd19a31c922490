/*
 * Exercises the rwt toolkit without an applet: the @BeforeClass call puts PlatformServiceProvider
 * in frame mode before any test runs. Box names are painted onto white BufferedImages, and inked
 * scans them for non-white pixels, so a test can tell whether anything was drawn below a given
 * row. Flow layout, toolbar state, the image archive, BoxPanel's timer, and the Utils and
 * UniConnection helpers are checked through their public calls.
 */
package jalnorio.rwt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The editor's widget toolkit: box names and layout, toolbars, the image archive, the timer, helpers. */
public class ToolkitTest {

	/** The frame mode: no applet, as PlatformServiceProvider.init allows. */
	@BeforeClass public static void frameMode() {
		PlatformServiceProvider.init(null, new Frame(), "test", "1.0", PlatformServiceProvider.packageVersion);
	}

	static BufferedImage image(int w, int h) {
		// Filled white so that inked can treat any other pixel as drawn.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return image;
	}

	/**
	 * Scans the rows from fromY down and returns true at the first non-white pixel.
	 */
	static boolean inked(BufferedImage image, int fromY) {
		for (int y = fromY; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) != Color.white.getRGB()) return true;
		return false;
	}

	static BufferedImage paintName(Box box) {
		BufferedImage image = image(box.width, box.height);
		// Transparent with no border, so only the name text can ink the image.
		box.transparent = true;
		box.borderColor = null;
		box.paint(image.getGraphics(), true);
		return image;
	}

	@Test public void namesWrapByTheNameFontAndOddNamesStillPaint() {
		Box box = new Box();
		box.resize(60, 80);
		box.distributeProperties(new Font("Dialog", Font.PLAIN, 24), false);
		// At 24 points, 'Zoom in' needs a second line in a 60-wide box, which inks rows from 40
		// down.
		box.setName("Zoom in");
		assertTrue("second line", inked(paintName(box), 40));

		box.distributeProperties(new Font("Dialog", Font.PLAIN, 10), false);
		// Backquotes, and many words in a 4-pixel-wide box, only have to paint without throwing.
		box.setName("a `b``c");
		paintName(box);
		box.resize(4, 80);
		box.setName("a b c d e f g h i j k l m");
		paintName(box);
	}

	@Test public void aboutLinkInAFrameDoesNothing() {
		Box box = new Box();
		box.about = "http://www.acme.example/";
		box.setName("");
		// In frame mode, a mouse down on a box with an about link must not throw.
		box.handleEvent(new Event(box, 0, Event.MOUSE_DOWN, 1, 1, 0, 0));
	}

	@Test public void wrappedFlowRowStartsBelowTheTallestBox() {
		// Three 40-wide boxes in a 100-wide row with zero borders: the first two fit, and the
		// third wraps to y 30, the height of the tallest box before it.
		BoxContainer row = new BoxContainer(3);
		row.borderX = row.borderY = 0;
		int[] heights = {30, 10, 10};
		Box[] boxes = new Box[3];
		for (int i = 0; i < 3; i++) {
			boxes[i] = new Box();
			boxes[i].resize(40, heights[i]);
			row.addFlowBox(boxes[i], BoxContainer.FLOW_HORIZONTAL, 0);
		}
		row.resize(100, 100);
		assertEquals(0, boxes[1].y);
		assertEquals(30, boxes[2].y);
	}

	@Test public void toolbarSetsEveryButton() {
		short[] ids = {1, 2, 3};
		short[] sizes = {20, 20, 20};
		short[] types = {ImageButton.CHECK, ImageButton.CHECK, ImageButton.CHECK};
		short[] noImages = {-1, -1, -1};
		// Three CHECK buttons with no images; setStateAll(true) must reach each of them.
		ToolbarBox toolbar = new ToolbarBox(new Box(), ids, sizes, sizes, types, new short[][] {{}},
			new String[] {"a", "b", "c"}, null, noImages, null);
		toolbar.setStateAll(true);
		for (short id : ids) assertTrue(toolbar.getButton(id).state);
	}

	@Test public void archivePaintsOnlyTheImageAtItsPlaceAndButtonsGetTheirOwnImage() throws Exception {
		// Loads the toolbar GIF from the web folder, then polls for up to 10 seconds until image 0
		// is ready.
		ToolbarBox.initImageArchive(new BoxPanel(new Box()), new File("src/main/webapp/images/toolbars.gif").toURI().toString());
		SimpleImageArchive archive = ToolbarBox.getStandartImageArchive();
		long end = System.currentTimeMillis() + 10000;
		while (!archive.imageReady(0) && System.currentTimeMillis() < end) Thread.sleep(50);
		BufferedImage image = image(120, 120);
		// FILE_NEW painted at 60,60 inks 70,70, while 10,10 and 90,90 stay white.
		archive.paintImage(image.getGraphics(), ToolbarBox.FILE_NEW, 60, 60);
		assertEquals(Color.white.getRGB(), image.getRGB(10, 10));
		assertNotEquals(Color.white.getRGB(), image.getRGB(70, 70));
		assertEquals(Color.white.getRGB(), image.getRGB(90, 90));

		ToolbarBox spectrum = new ToolbarBox(new Box(), ToolbarBox.SPECTRUM_VIEWER, null, null);
		// Each spectrum viewer button gets the image whose id equals its own.
		for (short id : ToolbarBox.spectrumIds) assertEquals(id, spectrum.getButton(id).imageId);
	}

	static class Ticks extends Box {
		/**
		 * Volatile because the timer thread increments it while the test thread reads it.
		 */
		volatile int ticks;
		public boolean handleEvent(Event e) { if (e.id == MuscatEvent.TIMER_TICK) ticks++; return true; }
	}

	@Test public void timerWakesForAShorterHandlerAddedWhileItSleeps() throws Exception {
		BoxPanel panel = new BoxPanel(new Box());
		// A one-minute handler puts the timer to sleep. The 50 ms handler added 300 ms later must
		// wake it and produce more than five ticks within a second.
		panel.setTimerHandler(new Ticks(), 60000);
		Thread.sleep(300);
		Ticks fast = new Ticks();
		panel.setTimerHandler(fast, 50);
		Thread.sleep(1000);
		assertTrue(fast.ticks > 5);
	}

	@Test public void helpersKeepTheirWholeInputAndDirectConnectionSaves() throws Exception {
		// charsToString stops at the first zero char and also handles arrays without one.
		assertEquals("ab", Utils.charsToString(new char[] {'a', 'b', 0, 'c'}));
		assertEquals("ab", Utils.charsToString(new char[] {'a', 'b'}));
		Graphics g = image(2, 2).getGraphics();
		g.setColor(Color.black);
		Utils.setXORMode(g, Color.white);

		File file = File.createTempFile("direct", ".mol");
		file.deleteOnExit();
		// A DIRECT connection's save writes to the named local file, so the bytes sent to the
		// returned stream land there.
		UniConnection connection = new UniConnection(null, UniConnection.DIRECT);
		connection.addStringField("STRUCTURE.MOL", "x");
		DataOutputStream out = connection.save(file.getPath());
		out.writeBytes("saved");
		out.close();
		assertEquals("saved", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
	}
}
