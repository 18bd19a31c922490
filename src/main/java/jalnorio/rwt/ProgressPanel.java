/*
 * Shows a bordered panel with an optional centred title, a checklist of item strings and an
 * optional Cancel button, and fills a box for each item up to a marked index. The caller
 * constructs it and then calls add(Container), which inserts, sizes and centres it in the parent.
 * markItem then advances the marks and removes the panel through close once the last item is
 * marked. Painting is done at once on a fetched Graphics rather than queued. The closed flag
 * starts true and turns false only after add, so close runs from markItem only while the panel is
 * attached.
 */
package jalnorio.rwt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

public class ProgressPanel extends Panel {
	int borderSize = 15;
	Font textFont = new Font("宋体", Font.PLAIN, 12);
	Color backgroundColor = Color.lightGray;
	Color borderColor = Color.lightGray;
	Color textColor = Color.black;
	Color markColor = Color.blue;
	boolean raised = true;
	int markSize = 10;
	int cancelHeight = 17;
	int separatorHeight = 12;
	int minBorder = 4;
	EventHandler eventHandler;
	String title;
	String items[];
	/**
	 * Index of the highest marked item, -1 for none; every item whose index is at or below it is
	 * drawn filled.
	 */
	int markedItem;
	boolean haveCancel;
	Button cancelButton;
	boolean closed;
	Graphics storedGraphics;
	Container parent;

	public ProgressPanel(EventHandler eh, String t, String i[], boolean hc) {
		setLayout(null);
		title = t;
		items = i;
		haveCancel = hc;
		closed = true;
		markedItem = -1;
		setBackground(backgroundColor);
		if (haveCancel) {
			cancelButton = new Button();
			add(cancelButton);
			cancelButton.setFont(textFont);
			cancelButton.setLabel("Cancel");
		}
	}

	/**
	 * The panel is put into the parent before center runs, because center measures getParent() and
	 * needs a Graphics; if none can be had yet, getSize throws Error "PP1".
	 */
	public void add(Container c) {
		parent = c;
		parent.add(this);
		center();
		_repaint();
		closed = false;
	}

	/**
	 * With three items, markItem(2) fills all three boxes and then removes the panel; a later call
	 * does not close again, since closed is already true.
	 */
	public void markItem(int number) {
		markedItem = number;
		_repaint();
		if (markedItem >= items.length - 1 && !closed)
			close();
	}

	public void close() {
		parent.remove(this);
		parent.layout();
		parent.repaint();
		closed = true;
	}

	/**
	 * Skips the default clear before painting, because paint fills the whole background itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Paints straight away on a new Graphics and disposes it; before the panel has a Graphics, for
	 * example when it is not yet displayed, it does nothing.
	 */
	void _repaint() {
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
			g.dispose();
		}
	}

	/**
	 * Width is the wider of the title and each item plus markSize for its box, plus a border on
	 * both sides. For a title and two items with font height 14 and no cancel, height is
	 * 14+12+14+14 = 54 plus 15+15 = 84. With cancel, 17+12 is added and the bottom border shrinks
	 * to minBorder.
	 */
	Dimension getSize(Graphics g) {
		if (g == null)
			g = getGraphics();
		if (g == null)
			throw new Error("PP1");
		g.setFont(textFont);
		FontMetrics FM = g.getFontMetrics();
		int width = 0, height = 0, i;
		if (title != null) {
			width = FM.stringWidth(title);
			height = FM.getHeight() + separatorHeight;
		}
		if (items != null)
			for (i = 0; i < items.length; i++) {
				width = Math.max(width, FM.stringWidth(items[i]) + markSize);
				height += FM.getHeight();
			}
		if (haveCancel)
			height += cancelHeight + separatorHeight;
		return new Dimension(width + borderSize * 2,
				height
						+ (borderSize + (haveCancel ? minBorder : borderSize)));
	}

	/**
	 * Integer halves centre the panel in its parent; the cancel button takes the right half of the
	 * width and ends minBorder pixels from the right and bottom edges.
	 */
	void center() {
		Component C = getParent();
		Graphics g = getGraphics();
		Dimension D = getSize(g);
		if (g != null) g.dispose();
		reshape((C.size().width - D.width) / 2,
				(C.size().height - D.height) / 2, D.width, D.height);
		if (cancelButton != null) {
			cancelButton.move(D.width - minBorder - (D.width / 2), D.height
					- minBorder - cancelHeight);
			cancelButton.resize(D.width / 2, cancelHeight);
		}
	}

	public void paint(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, size().width, size().height);
		g.setFont(textFont);
		int FH = g.getFontMetrics().getHeight();
		// y is the top of the current row; text is drawn on the baseline y+FH, with the title 3
		// pixels higher.
		int y = borderSize, i;
		if (title != null) {
			g.setColor(borderColor);
			if (raised)
				g.draw3DRect(minBorder, minBorder, size().width - minBorder * 2,
						FH + borderSize, false);
			else
				g.drawRect(minBorder, minBorder, size().width - minBorder * 2,
						FH + borderSize);
			g.setColor(textColor);
			g.drawString(title, (size().width - g.getFontMetrics()
					.stringWidth(title))
					/ 2, y + FH - 3);
			y += FH + separatorHeight;
		}
		if (items != null)
			for (i = 0; i < items.length; i++) {
				// Items up to markedItem are filled first; the outline and label that follow are
				// drawn for every item.
				if (i <= markedItem) {
					g.setColor(markColor);
					g.fillRect(borderSize, y + FH - markSize, markSize - 2,
							markSize - 1);
				}
				g.setColor(textColor);
				g.drawRect(borderSize, y + FH - markSize, markSize - 2,
						markSize - 1);
				g.drawString(items[i], borderSize + markSize + 1, y + FH);
				y += FH;
			}
		// The outer border is drawn last so it stays on top of the content.
		g.setColor(borderColor);
		if (raised)
			g.draw3DRect(0, 0, size().width - 1, size().height - 1, true);
		else
			g.drawRect(0, 0, size().width - 1, size().height - 1);
	}
}
