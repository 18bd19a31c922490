/*
 * Checks moving the editor between the applet and a window of its own through the attach button.
 * It covers starts that float the editor at once or leave the button out. Each test builds its own
 * host, since each needs a different size or different params.
 */
package jalnorio.StructureDrawing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;

import org.junit.After;
import org.junit.Test;

import jalnorio.rwt.BoxContainer;
import jalnorio.rwt.ImageButton;

/** Floating the editor out of the page into its own window and docking it back. */
public class FloatTest {
	EditorHost host;

	@After public void close() { host.close(); }

	/**
	 * Clicks 5 pixels inside the given point, in that panel's coordinates.
	 */
	void pressAttach(Component panel, Point at) { host.click(panel, at.x + 5, at.y + 5); }

	@Test public void attachButtonFloatsTheEditorAndDocksItBack() {
		host = new EditorHost().start();
		ImageButton attach = (ImageButton) host.field("attachButton");
		// The first press floats the board, so its panel's parent is no longer the applet, and
		// drawing still works there. The second press docks it back.
		pressAttach(host.boardPanel(), attach.getAbsolute());
		assertNotSame(host.applet, host.boardPanel().getParent());
		host.click(200, 200);
		assertEquals(1, host.atoms().size());
		pressAttach(host.boardPanel(), attach.getAbsolute());
		assertSame(host.applet, host.boardPanel().getParent());
		assertTrue(host.board().isShowing());
	}

	@Test public void tinyEmbedAreaAlwaysFloatsAndHiddenButtonIsNotOffered() {
		// A 2 by 2 area always floats the board and leaves the attach button out of the top
		// toolbar. This host is closed before the next one is built.
		host = new EditorHost().start(2, 2);
		assertNotSame(host.applet, host.boardPanel().getParent());
		assertFalse(((BoxContainer) host.field("topToolbar")).haveBox((ImageButton) host.field("attachButton")));
		host.close();

		host = new EditorHost("FloatButtonInvisable", "yes").start();
		assertFalse(((BoxContainer) host.field("topToolbar")).haveBox((ImageButton) host.field("attachButton")));
		assertFalse(host.editor().hScroller.isVisible());
	}

	@Test public void maximizedBoardIsLockedUntilFloated() {
		// With maximizeScreen, board clicks draw nothing until the attach panel is pressed; after
		// that, the top toolbar sits in the box container.
		host = new EditorHost("maximizeScreen", "yes").start();
		host.click(200, 200);
		assertEquals(0, host.atoms().size());
		pressAttach((Component) host.field("attachButtonPanel"), new Point(0, 0));
		host.click(200, 200);
		assertEquals(1, host.atoms().size());
		assertTrue(((BoxContainer) host.field("boxContainer")).haveBox((BoxContainer) host.field("topToolbar")));
	}
}
