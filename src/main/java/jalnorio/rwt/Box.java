package jalnorio.rwt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A Box is a rectangle whose x and y are relative to its parent container. Painting and event
 * dispatch go through the parent, and getAbsolute() adds up the parent offsets to get absolute
 * coordinates.
 */
public class Box extends Rectangle implements EventHandler {
	
	public boolean valid;
	protected boolean invalidDirect;
	public boolean mouseIn;
	protected boolean mousePressed;
	protected boolean alwaysFocused;
	
	protected boolean buffered;
	protected Image bufferImage;
	protected Graphics bufferGraphics;

	public boolean transparent;
	public boolean paintAll;

	protected BoxContainer parentBoxContainer;
	protected BoxPanel parentBoxPanel;
	
	public boolean enable;
	public boolean visible;
	
	public String about;
	
	/**
	 * Compared by reference elsewhere. A name counts as the about link only when it is this exact
	 * constant object, as setName() stores it.
	 */
	static final String ABOUT_STRING = "关于";
	
	public String name;
	public boolean centered;
 
	public Font nameFont;
	public Color nameColor;
 
	public Color backgroundColor;
	public Color borderColor;
	public boolean border3D;
	public boolean raisedBorder;
	public boolean fitable;
	
	public int nameFontHeight;
	
	private static final int MAX_NAME_LINE_CNT = 10;
	private static final int BORDER_X = 3;
	private String[] nameLines;
	private int nameLineCnt;
	/**
	 * Set on each paint by paintName(). updateName() does nothing until the box has been painted
	 * once.
	 */
	private Graphics sampleGraphics;
	
	protected static final String notImplementedYet = "Not implemented yet";
	
	public Box() {
		init();
		nameFontHeight = nameFont.getSize();
		invalidate();
	}

	public void invalidate() {
		valid = false;
		invalidDirect = false;
	}
 
	public void invalidateDirect() {
		valid = false;
		invalidDirect = true;
	}
 
	public boolean isValid() {
		return valid;
	}
 
	public void validate() {
		valid = true;
		paintAll = false;
	}
 
	public void setName(String name) {
		// An empty name on a box with an about URL is replaced by the shared constant. This makes
		// later identity checks recognise it as the link caption.
		if ((about != null) && (name.length() == 0)) {
			name = ABOUT_STRING;
		}
		this.name = name;
		updateName();
		paintAll = true;
		invalidate();
	}
 
	public String getName() {
		return name;
	}
 
	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}
 
	/**
	 *   If the box is a container,
	 * it overrides this method to re-bound content
	 * and calls super.resize() in the overriding method.
	 */
	public void resize(int w, int h) {
		// The line breaks depend on the width, and the old buffer has the old size. Both are
		// recomputed, and the buffer is rebuilt on the next systemPaint().
		super.resize(w, h);
		updateName();
		if (bufferGraphics != null) bufferGraphics.dispose();
		bufferImage = null;
		invalidate();
	}
	
	public void reshape(int x, int y, int w, int h) {
		move(x, y);
		resize(w, h);
		invalidate();
	}
	
	public void prefferedResize(int w, int h) {
		if (fitable) {
			resize(w, h);
		}
	}
	
	/**
	 * 设置名称字体、名称对齐方式等属性。
	 */
 
	public void distributeProperties(Font font, boolean centered) {
		if (font != null) {
			nameFont = font;
		}
		this.centered = centered;
		nameFontHeight = nameFont.getSize();
		paintAll = true;
		invalidate();
	}
	
	/**
	 * 返回box绝对位置的坐标，即把box所在的所有容器的坐标累加后得到的坐标。
	 */

	public Point getAbsolute() {
		Point pt = new Point(x, y);
		BoxContainer bc = parentBoxContainer;
		while (bc != null) {
			pt.x += bc.x;
			pt.y += bc.y;
			bc = bc.parentBoxContainer;
		}
		return pt;
	}
		
	/**
	 * This function creates buffer image if buffered is true,
	 *   and calls paint() for drawing. Every box container
	 *   component must use systemPaint() to call paint() of
	 *   contained box objects, rather than calling paint()
	 *   directly.
	 */
	 
	void systemPaint(Graphics g, boolean paintAll) {
		// Boxes that have no area or are hidden are skipped completely, so no buffer is created
		// for them.
		if (!((width > 0) && (height > 0)) || !visible) {
			return;
		}
		if (buffered) {
			// A new buffer starts empty, so it is always painted in full regardless of paintAll.
			if ((bufferImage == null) || (bufferGraphics == null)) {
				// The image comes from the applet when one is running, otherwise from the frame.
				Component ca = PlatformServiceProvider.serviceApplet;
				if (ca == null) {
					ca = PlatformServiceProvider.serviceFrame;
				}
				bufferImage = ca.createImage(width, height);
				bufferGraphics = bufferImage.getGraphics();
				paint(bufferGraphics, true);
			} else {
				paint(bufferGraphics, paintAll);
			}
			if (bufferImage != null) {
				g.drawImage(bufferImage, 0, 0, null);
			}
		} else {
			paint(g, paintAll);
		}
	}

	/**
	 * The method constructs MuscatEvent event object for invoking handleEvent(Event).
	 * There are few boxes to handle regular AWT events ,so this method
	 * is useful to save overhead of contructing regular AWT event object.
	 */
	 
	public boolean handleEvent(short id, Event e, Object argument) {
		return handleEvent(new MuscatEvent(this, id, e, argument));
	}

	/**
	 *    The method handles those events sent from its parent components.
	 * Events must be sent from parent component to children component
	 * when handleEvent() of parent component is called.
	 *    It is very easy to create new user-defined event object,
	 * just subclass MuscatEvent, rather than subclass Event.
	 */
 
	public boolean handleEvent(Event e) {
		// Only an applet has a page to show the about link in; in a frame the click does nothing.
		if (!(e instanceof MuscatEvent) && (about != null) && (name == ABOUT_STRING) && (e.id == Event.MOUSE_DOWN)
				&& (PlatformServiceProvider.serviceApplet != null)) {
			try {
				URL url = new URL(about);
				PlatformServiceProvider.serviceApplet.getAppletContext().showDocument(url, "_blank");
			} catch (MalformedURLException ex) {
				System.out.println("Unable to parse About URL.\n" + ex);
			}
		}
		return false;
	}
	 
	public void paint(Graphics g, boolean paintAll) {
		// Nothing is drawn unless the caller or the box itself asks for a full repaint.
		if (!paintAll && !this.paintAll) {
			return;
		}
		this.paintAll = false;
		if (!transparent) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width - 1, height - 1);
		}
		paintName(g);
		paintBorder(g);
	}
	
	/**
	 *   从 textStart 开始查找空格或 '`'，返回它的下标；找不到时返回字符串最后一个
	 * 字符的下标；textStart 超出字符串长度时返回 -1。
	 */
 
	public int getDevisorPos(String stringName, int textStart) {
		// Example with "ab cd": start 0 returns 2, start 3 returns 4 (the last index, no separator
		// found), and start 5 returns -1.
		int textEnd = stringName.length();
		if (textStart >= textEnd) {
			return -1;
		}
		for (int i = textStart; i < textEnd; i++) {
			char ch = stringName.charAt(i);
			if ((ch == ' ') || (ch == '`')) {
				return i;
			}
		}
		return textEnd - 1;
	}
	
	/**
	 * 除去字符串尾部的指定字符
	 */
	
	public String cutString(String s, char nl) {
		int len = s.length();
		// An empty s, as a lone backquote leaves, is returned as it is.
		if ((len > 0) && (s.charAt(len - 1) == nl)) {
			return s.substring(0, len - 1);
		}
		return s;
	}
	
	private void init() {
		parentBoxContainer = null;
		parentBoxPanel = null;
		name = null;
		mouseIn = false;
		mousePressed = false;
		alwaysFocused = false;
		buffered = false;
		invalidDirect = false;
		paintAll = true;
		transparent = false;
		fitable = false;
		enable = true;
		visible = true;
		setDefaultProperties();
	}
	 
	private void setDefaultProperties() {
		name = null;
		nameFont = new Font("system", Font.PLAIN, 10);
		nameColor = Color.black;
		backgroundColor = Color.lightGray;
		borderColor = Color.lightGray;
		border3D = true;
		raisedBorder = true;
	}
	
	private void updateProperties() {
		nameFontHeight = nameFont.getSize();
	}
	
	protected void paintBorder(Graphics g) {
		if (borderColor != null) {
			g.setColor(borderColor);
			if (border3D) {
				g.draw3DRect(0, 0, width - 1, height - 1, raisedBorder);
			} else {
				g.drawRect(0, 0, width - 1, height - 1);
			}
		}
	}
	
	/**
	 * Splits name into lines that fit within width minus BORDER_X. A space or a backquote ends a
	 * word; backquotes are dropped and trailing spaces are trimmed before measuring. A word wider
	 * than the box still gets a line of its own. Lines past MAX_NAME_LINE_CNT are dropped.
	 */
	void updateName() {
		if ((name == null) || (sampleGraphics == null)) {
			return;
		}
		nameLines = new String[MAX_NAME_LINE_CNT];
		nameLineCnt = 0;
		int textEnd = 0; // 当前要取的字符串的结尾下标
		int textStart = 0;

		FontMetrics fontMetrics = sampleGraphics.getFontMetrics(nameFont);

		String thisLine = "";
		// part becomes null once the name is used up. That last pass flushes the pending line and
		// ends the loop.
		while (thisLine != null) {
			// 取得从 textStart 开始的换句的结尾字符下标
			textEnd = getDevisorPos(name, textStart);
			String part = null;
			if (textEnd != -1) {
				// 取得从 textStart 开始的换句
				part = cutString(name.substring(textStart, textEnd + 1), '`');
			}
			textStart = textEnd + 1;
			// 检查这个字符串的宽带是否在最大宽带之内
			if ((part != null) && (fontMetrics.stringWidth(thisLine +
				cutString(part, ' ')) <= width - BORDER_X)) {
				// 一个换句可以在一行里显示
				thisLine += part;
			} else {
				// 一个换句在一行里显示不下
				if ((thisLine.length() != 0) && (nameLineCnt < MAX_NAME_LINE_CNT)) {
					nameLines[nameLineCnt++] = cutString(thisLine, ' ');
				}
				thisLine = part;
			}
		}
	}
	
	private void paintName(Graphics g) {
		if (g == null) {
			return;
		}
		sampleGraphics = g;
 
		if (name == null) {
			return;
		}
 
		if (nameLines == null) {
			updateName();
		}

		if ((about != null) && (name == ABOUT_STRING)) {
			g.setColor(Color.blue);
		} else {
			g.setColor(nameColor);
		}
		g.setFont(nameFont);
		FontMetrics fontMetrics = g.getFontMetrics();
		int height = fontMetrics.getHeight();
		int y = 0;
		if (centered) {
			// Centres the block of lines vertically. Example: height 40, line height 12, 2 lines
			// gives a start of (40-24)/2 = 8.
			y = (this.height - height * nameLineCnt) / 2;
		}
		for (int i = 0; i < nameLineCnt; i++) {
			// y is a baseline. Each line moves down by the font height minus 3 pixels.
			y += height - 3;
			String thisLine = nameLines[i];
			if (centered) {
				int xLen = fontMetrics.stringWidth(thisLine);
				g.drawString(thisLine, (width - xLen) / 2, y);
				if ((about != null) && (name == ABOUT_STRING)) {
					// The about link is underlined 2 pixels below the baseline, across the text
					// width.
					g.drawLine((width - xLen) / 2, y + 2, 
								(width - xLen) / 2 + xLen, y + 2);
				}
			} else {
				g.drawString(thisLine, BORDER_X, y);
			}
		}
	}
	
	
}
