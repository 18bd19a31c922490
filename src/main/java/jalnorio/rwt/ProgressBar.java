package jalnorio.rwt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Bevelled bar that fills the given percentage of its width in its foreground colour, with the
 * percentage written over it. Bevel style 1 is sunken, any other style raised.
 */
public class ProgressBar extends Canvas {
	private static final int BOX_WIDTH = 8;

	int bevelStyle;
	int percent;
	boolean drawBoxes;
	Color borderedColor = Color.black;
	Color textColor = Color.white;

	public ProgressBar() {
		this(1, 0, 0);
	}

	public ProgressBar(int bevelStyle, int percent, int drawBoxes) {
		this.bevelStyle = bevelStyle;
		this.percent = percent;
		this.drawBoxes = drawBoxes != 0;
	}

	public void setBevelStyle(int bevelStyle) { this.bevelStyle = bevelStyle; }

	public void setBorderedColor(Color color) { borderedColor = color; }

	public void setProgressBarTextColor(Color color) { textColor = color; }

	public void setDrawBoxes(boolean drawBoxes) { this.drawBoxes = drawBoxes; }

	public void updateProgress(int percent) {
		this.percent = percent;
		repaint();
	}

	public void paint(Graphics g) {
		int w = size().width, h = size().height;
		g.setColor(getBackground());
		// Style 1 passes raised = false, so the bevel is drawn sunken.
		g.fill3DRect(0, 0, w, h, bevelStyle != 1);
		g.setColor(borderedColor);
		// The border spans x = 2 to w - 3, so a fill that starts at 3 and is at most w - 6 wide
		// stays inside it.
		g.drawRect(2, 2, w - 5, h - 5);
		// The fill covers percent of the inner width, as one bar or as blocks one pixel apart.
		int fill = (w - 6) * Math.max(0, Math.min(percent, 100)) / 100;
		g.setColor(getForeground());
		// Worked example: w = 106 at 37% gives a fill of 37. Boxes start at 0, 9, 18, 27 and 36,
		// and the last one is cut to 1 pixel.
		if (drawBoxes)
			for (int x = 0; x < fill; x += BOX_WIDTH + 1) g.fillRect(3 + x, 3, Math.min(BOX_WIDTH, fill - x), h - 6);
		else g.fillRect(3, 3, fill, h - 6);
		// The text shows percent as given, while the fill clamps it to 0..100.
		String text = percent + "%";
		FontMetrics fm = g.getFontMetrics();
		g.setColor(textColor);
		// Placing the baseline at (h + ascent - descent) / 2 centres the glyphs vertically.
		g.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
	}
}
