/*
 * Hosts the editor applet for tests by acting as both its AppletStub and its AppletContext. The
 * applet reads its params, code base and images from this object, and each showDocument call is
 * recorded in shownDocuments instead of opening a page. start creates the applet by reflection on
 * the event thread, puts it in a Frame, and waits until the board has offscreen graphics. applet
 * and frame stay null until then, so start must come before any other helper. The mouse helpers
 * send AWT events on the event thread and pause with settle between steps. The lookup helpers walk
 * the shown windows and component trees to reach the board, toolbars and dialogs, and close
 * disposes every window.
 */
package jalnorio.StructureDrawing;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jalnorio.rwt.BoxPanel;
import jalnorio.rwt.ImageButton;
import jalnorio.rwt.ServiceWindow;
import jalnorio.rwt.ToolbarBox;

/**
 * The test side of the browser plug-in: an AppletStub and AppletContext that start the applet in a
 * shown Frame with the given params, and drive it with the mouse events a user makes.
 */
class EditorHost implements AppletStub, AppletContext {
	/**
	 * The default code base is the webapp folder as a file URL, so images and data load from the
	 * source tree. The path is relative, so it depends on the directory the tests run from.
	 */
	static final URL WEBAPP = url(new File("src/main/webapp/").toURI().toString());

	/**
	 * Applet params by name; getParameter answers null for any name not put here.
	 */
	final Map<String, String> params = new HashMap<>();
	/**
	 * Holds each showDocument call as "url target", in call order. It is a synchronized list, so
	 * adds from the applet's threads and reads from the test thread don't race.
	 */
	final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<>());
	final URL codeBase;
	Applet applet;
	Frame frame;

	/**
	 * Params come as flat name, value pairs. An odd count makes the last name read past the end
	 * and throw ArrayIndexOutOfBoundsException. When a name repeats, its last value wins, which
	 * lets extra params override earlier ones.
	 */
	EditorHost(URL codeBase, String... nameValues) {
		this.codeBase = codeBase;
		for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
	}

	EditorHost(String... nameValues) { this(WEBAPP, nameValues); }

	/**
	 * Wraps the checked URL exception in an unchecked one, so the static WEBAPP initializer can
	 * use it.
	 */
	static URL url(String s) {
		try { return new URL(s); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Starts the applet as its host does: sized, in a shown frame, init() then start(). */
	EditorHost start() { return start(600, 450); }

	/**
	 * Every step from creating the applet to validate runs as one event-thread task, so no AWT
	 * event reaches the applet before init and start have run. The frame is 40 by 60 pixels larger
	 * than the applet to leave room for its insets. The applet class is loaded by name from the
	 * default package.
	 */
	EditorHost start(int w, int h) {
		onEdt(() -> {
			try { applet = (Applet) Class.forName("StructureEditorApplet").getDeclaredConstructor().newInstance(); }
			catch (Exception e) { throw new RuntimeException(e); }
			applet.setStub(this);
			frame = new Frame("host");
			frame.setLayout(null);
			frame.add(applet);
			frame.setSize(w + 40, h + 60);
			frame.setVisible(true);
			// Bounds are set after setVisible because the frame's insets are known only once it is
			// shown. With the null layout, the applet keeps these bounds.
			applet.setBounds(frame.getInsets().left, frame.getInsets().top, w, h);
			applet.init();
			applet.start();
			applet.validate();
		});
		// Polls, within the waitFor limit, until the board has offscreen graphics, so no test
		// draws on a board that lacks them.
		waitFor(() -> editor().drawPlace.offscreenGraphics != null);
		return this;
	}

	/**
	 * Stops and destroys the applet, then disposes every window, floated boards and dialogs
	 * included, so none carries over to the next test.
	 */
	void close() {
		onEdt(() -> {
			applet.stop();
			applet.destroy();
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	// ---- what the page's script calls ----
	Object call(String method, Object... args) {
		// Uses the first public method with this name and argument count, as the page's script
		// would, without checking argument types. Errors from the invoke come back wrapped in
		// RuntimeException, and no match gives IllegalArgumentException.
		try {
			for (java.lang.reflect.Method m : applet.getClass().getMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(applet, args);
		} catch (Exception e) { throw new RuntimeException(e); }
		throw new IllegalArgumentException(method);
	}

	String mol() { return (String) call("getMolDescription"); }

	/** One of the applet's own fields, as the page cannot reach it. */
	Object field(String name) {
		// getDeclaredField sees only fields declared on the applet's own class, not inherited
		// ones; setAccessible lets private ones be read.
		try {
			java.lang.reflect.Field f = applet.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(applet);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	// ---- the editor's parts ----
	/** The applet's BoxPanel, wherever it is docked. */
	BoxPanel boardPanel() {
		// A BoxPanel that is a direct child of a shown window wins, which is where a floated board
		// is found. Only then is the applet searched, and the result is null when neither holds
		// one.
		for (Window w : Window.getWindows())
			if (w.isShowing()) for (Component c : w.getComponents()) if (c instanceof BoxPanel) return (BoxPanel) c;
		for (Component c : applet.getComponents()) if (c instanceof BoxPanel) return (BoxPanel) c;
		return null;
	}

	/**
	 * Reaches the editor through the board's structureEditor field, so it follows whichever board
	 * is found now.
	 */
	StructureEditor editor() { return board().structureEditor; }

	DrawPlace board() {
		// The first DrawPlace directly inside the board panel, or null.
		for (Component c : boardPanel().getComponents()) if (c instanceof DrawPlace) return (DrawPlace) c;
		return null;
	}

	// ---- the mouse ----
	void mouse(Component c, int id, int x, int y) {
		// One left-button event on the event thread with click count 1. A move carries no
		// modifiers; any other id carries the button-1 down mask.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * The move is settled before the press, so the component has handled the pointer at that spot
	 * first. Press and release then follow with no pause between them.
	 */
	void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_MOVED, x, y);
		settle();
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		settle();
	}

	/**
	 * Points are x, y pairs. The first pair is where the button goes down, each later pair is one
	 * drag step followed by a settle, and the release lands on the last pair. For example, drag(c,
	 * 100,100, 130,110, 160,120) presses at 100,100, drags to 130,110 and then 160,120, and
	 * releases at 160,120.
	 */
	void drag(Component c, int... points) {
		mouse(c, MouseEvent.MOUSE_MOVED, points[0], points[1]);
		settle();
		mouse(c, MouseEvent.MOUSE_PRESSED, points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, points[i], points[i + 1]);
			settle();
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, points[points.length - 2], points[points.length - 1]);
		settle();
	}

	void click(int x, int y) { click(board(), x, y); }

	/** Clicks a toolbar button, in its popup panel when it sits in one, where the user sees it. */
	void press(ToolbarBox toolbar, int id) { press(toolbar, id, 5, 5); }

	/**
	 * Starts from the button's getAbsolute point plus the offset. If a nested BoxPanel holds this
	 * toolbar, its position is added. findComponentAt then gives the component on top at that
	 * point, which can be a popup panel over the board. When that is not the board panel, the
	 * point is shifted by the found component's own position before the click.
	 */
	void press(ToolbarBox toolbar, int id, int dx, int dy) {
		ImageButton b = toolbar.getButton((short) id);
		if (b == null) throw new IllegalArgumentException("no button " + id);
		BoxPanel panel = boardPanel();
		Point p = b.getAbsolute();
		p.translate(dx, dy);
		for (Component c : panel.getComponents()) if (c instanceof BoxPanel && ((BoxPanel) c).box == toolbar) p.translate(c.getX(), c.getY());
		Component top = panel.findComponentAt(p);
		if (top != panel) p.translate(-top.getX(), -top.getY());
		click(top, p.x, p.y);
	}

	/** Opens a corner button's popup and picks one of its entries. */
	void pick(ToolbarBox toolbar, int cornerId, ToolbarBox popup, int id) {
		// Presses 3 pixels in from the corner button's lower-right edge to open its popup, then
		// presses the entry inside the popup toolbar.
		ImageButton corner = toolbar.getButton((short) cornerId);
		press(toolbar, cornerId, corner.width - 3, corner.height - 3);
		press(popup, id);
	}

	void pressButton(java.awt.Button b) {
		// Sends ACTION_PERFORMED straight to the button, with its label as the command, then
		// settles.
		onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
		settle();
	}

	/** The shown ServiceWindow with a label holding the given text, or null. */
	ServiceWindow window(String text) {
		// Only showing ServiceWindows count. The text may be any part of a label, searched through
		// nested containers, and the first match in getWindows order is returned.
		for (Window w : Window.getWindows())
			if (w instanceof ServiceWindow && w.isShowing() && holds((Container) w, text)) return (ServiceWindow) w;
		return null;
	}

	static boolean holds(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof java.awt.Label && ((java.awt.Label) k).getText().contains(text)) return true;
			if (k instanceof Container && holds((Container) k, text)) return true;
		}
		return false;
	}

	/**
	 * Searches depth-first. A null label takes the first component of the type. Otherwise only a
	 * Button whose label equals it exactly can match, so asking for a non-Button type with a label
	 * finds nothing.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String label) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (label == null || (k instanceof java.awt.Button && ((java.awt.Button) k).getLabel().equals(label)))) return type.cast(k);
			if (k instanceof Container) { T t = find((Container) k, type, label); if (t != null) return t; }
		}
		return null;
	}

	// ---- the board's content ----
	List<Atom> atoms() {
		// Reads the board's first am_atomCnt slots and skips null ones, so the list holds only
		// live atoms, in slot order.
		List<Atom> list = new ArrayList<>();
		DrawPlace b = board();
		for (int i = 0; i < b.am_atomCnt; i++) if (b.am_set[i] != null) list.add(b.am_set[i]);
		return list;
	}

	List<Link> links() {
		// Same walk over lm_set up to lm_linkCnt, skipping empty slots.
		List<Link> list = new ArrayList<>();
		DrawPlace b = board();
		for (int i = 0; i < b.lm_linkCnt; i++) if (b.lm_set[i] != null) list.add(b.lm_set[i]);
		return list;
	}

	// ---- waiting ----
	static void onEdt(Runnable r) {
		try {
			// Runs inline when already on the event thread, where invokeAndWait would throw;
			// otherwise it blocks until the task has run. Any failure comes back as a
			// RuntimeException.
			if (EventQueue.isDispatchThread()) r.run(); else EventQueue.invokeAndWait(r);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Lets the editor's 20 ms timer thread apply what the events queued. */
	static void settle() {
		// The empty task returns only after every event queued before it has been handled. The 80
		// ms sleep then spans several ticks of that timer.
		onEdt(() -> {});
		try { Thread.sleep(80); } catch (InterruptedException e) { }
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 50 ms on the calling thread, not the event thread, and fails with
		// AssertionError after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}

	// ---- AppletStub ----
	public boolean isActive() { return true; }
	/**
	 * Document base and code base are the same URL, so names the applet resolves against either
	 * land in one folder.
	 */
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Resize requests are ignored; the applet keeps the bounds given in start.
	 */
	public void appletResize(int width, int height) { }

	// ---- AppletContext ----
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
	/**
	 * Any name answers the one applet.
	 */
	public Applet getApplet(String name) { return applet; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	/**
	 * A call without a target is recorded with _self.
	 */
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { shownDocuments.add(url + " " + target); }
	public void showStatus(String status) { }
	/**
	 * No stream is kept: setStream drops its data, getStream always gives null, and there are no
	 * keys.
	 */
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
