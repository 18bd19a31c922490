/*
 * Represents one drawn atom or free-text label of a structure, holding its position, element or
 * label, charge, valence choice and bond counts, and painting itself straight onto the shared
 * drawing surface of its DrawPlace. Every state change follows one pattern: erase with the old
 * cached text and sizes, change the fields, recompute the caches in updateFastAccessVariables,
 * then draw again. Mouse events are routed by the editor's current draw state to a per-mode
 * handler that calls back into DrawPlace. The class also writes and reads one fixed-width MOL atom
 * line and the label property lines that go with it.
 */
package jalnorio.StructureDrawing;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import jalnorio.rwt.ToolbarBox;
import jalnorio.rwt.Utils;

public class Atom
{
/**
 * Builds an atom from the next line of a stream; only MOL input is accepted, and any other type
 * throws Error.
 */
Atom(DataInputStream in, int type) throws IOException
{
	switch(type)
	{
		case MOL:
		{
			readMolContent(in);
			init();
			break;
		}
		case SK2:
		default:
		{
			throw new Error();
		}
	}
}
Atom(int nom, int el_x, int el_y, DrawPlace pl, int grp)
{
	element = new Element(nom);
	drawPlace = pl;
	x = el_x;
	y = el_y;
	group = grp;
	fixedCharge = false;
	fixedValence = false;
	init();
}
/**
 * Resets the bond counters and, for element atoms only, lets charge and valence follow those
 * counters unless they are fixed.
 */
private void init()
{
	linkCnt = 0;
	connectionCnt = 0;
	minLinkLength = 0;
	lineLengthCycle = 0;
	if (element != null)
	{
		setChargeAndValenceAutomatic();
	}
}

/**
 * Builds a free-text label atom with no element, so init leaves charge and valence untouched.
 */
Atom(String labelString, int el_x, int el_y, DrawPlace pl, int grp)
{
	drawPlace = pl;
	x = el_x;
	y = el_y;
	group = grp;
	label = labelString;
	init();
}
/**
 * Unlike the other in-memory constructors, this one also computes the cached sizes and paints the
 * atom at once.
 */
Atom(int nom, int el_x, int el_y, DrawPlace pl)
{
	element = new Element(nom);
	drawPlace = pl;
	x = el_x;
	y = el_y;
	group = 0;
	linkCnt = 0;
	init();
	
	updateFastAccessVariables();
	setFocused(false);
	setVisible(true);
}
/**
 * Sets num on both this atom and the copy, and carries charge, valence, fixed flags, counters and
 * H0 across so the copy needs no recalculation.
 */
Atom getReplica(int num)
{
	numerator = num;
	Atom atom;
	if (element == null) atom = new Atom(label, x, y, drawPlace, group);
	else atom = new Atom(element.nomber, x, y, drawPlace, group);
	atom.charge = charge;
	atom.valenceIndex = valenceIndex;
	atom.fixedCharge = fixedCharge;
	atom.fixedValence = fixedValence;
	atom.connectionCnt = connectionCnt;
	atom.linkCnt = linkCnt;
	atom.numerator = num;
	atom.minLinkLength = minLinkLength;
	atom.h0 = h0;
	return atom;
}
/**
 * The old text is erased before the label replaces the element, because erasing needs the old
 * cached sizes.
 */
void setLabel(String labelString)
{
	setVisible(false);
	label = labelString;
	element = null;
	fixedCharge = false;
	fixedValence = false;
	updateFastAccessVariables();
	setVisible(true);

}
void setVisible(boolean visibleNow)
{
	setVisible(graphics, DrawPlace.ALL, visibleNow);
}
/**
 * Draws when visibleNow is true and erases when it is false, by painting the same shapes in the
 * background colour.
 */
void setVisible(Graphics g, int mode, boolean visibleNow)
{
	if ((g == null) || (drawPlace == null)) return;
	if (drawPlace.noPaint) return;
	// FRAMEWORK mode draws only a small marker box
	if (mode == DrawPlace.FRAMEWORK)
	{
		g.setColor(boundColor);
		g.drawRect(x-2, y - 2, 4, 4);
		return;
	}
	// The focus box is drawn only for atoms outside a group, unless groups are shown (fs_hideGroup
	// == fs_STANDART).
	if (visibleNow && focused && ((group == 0) || (drawPlace.fs_hideGroup == DrawPlace.fs_STANDART))) g.setColor(boundColor);
	else  g.setColor(DrawPlace.backgroundColor);
	// The box outline is always painted, in focus colour or background colour, so losing focus
	// wipes the old box.
	g.drawRect(x-w-3, y - h + 1, 2*w + 4, 2*h + 2);
	// A grouped atom is painted in the group colour while groups are collapsed, as long as it is
	// not hidden or is invalid.
	if (visibleNow && (group != 0) && (drawPlace.fs_hideGroup != DrawPlace.fs_STANDART) && ((hidden == false) || (valid == false)))
	{
		g.setColor(DrawPlace.groupColor);
	}
	else
	{
		if (visibleNow && ((group == 0) || (drawPlace.fs_hideGroup == DrawPlace.fs_STANDART)) && (focused || (hidden == false) || (valid == false) || (chargeString != null) || (h0 == true)))
		{
			g.setColor((label == null) && (h0 == false) ? normalColor : labelColor);
		}
		else
		{
		 	g.setColor(DrawPlace.backgroundColor);
		}
	}
	g.setFont(drawPlace.fm_getLinkFont(minLinkLength));
	g.drawString((label != null ? label : name), x-w, y + h);
	g.setFont(drawPlace.fm_getLinkIndexFont(minLinkLength));
	if (index != null)
	{
		g.drawString(index, x-w + nameWidth, y + h + 2);
	};
	if(chargeString != null)
	{
		// A trailing minus is drawn as a short line after the other characters, about five pixels
		// per character, rather than as text.
		if (chargeString.endsWith("-") == true)
		{
			int len = x - w + nameWidth;
			len += (chargeString.length() - 1) * 5;
			g.drawString(chargeString.substring(0, chargeString.length() - 1), x - w + nameWidth, y);
			g.drawLine(len, y - h / 2, len + 3, y - h / 2);
		}
		else
		{
			g.drawString(chargeString, x - w + nameWidth, y);
		}
	}
	if (h0 == true)
	{
		g.drawString("H0", x-w, y + 2 * h + 2);
	}
	// An invalid atom is crossed out with two doubled diagonals across its text box.
	if (valid == false)
	{
		if (visibleNow) g.setColor(novalidColor);
		else  g.setColor(DrawPlace.backgroundColor);
		g.drawLine(x - w, y - h, x + w, y + h);
		g.drawLine(x - w + 1, y - h, x + w + 1, y + h);
		g.drawLine(x - w, y + h, x + w, y - h);
		g.drawLine(x - w + 1, y + h, x + w + 1, y - h);
	}
	// A collapsed group's hidden, valid atom shows only a small group-coloured square.
	if ((group != 0) && (hidden == true) && (valid == true) && (drawPlace.fs_hideGroup != DrawPlace.fs_STANDART))
	{
		g.setColor(DrawPlace.groupColor);
		g.drawRect(x-2, y - 2, 4, 4);
	}
}
/**
 * Both selection hooks see every event before the draw-state switch; states without a case fall
 * through to onDefault.
 */
boolean handleEvent(Event ev)
{
	drawPlace.ms_WAIT_FOR_SELECTION_STATE_ATOM(this, ev);
	drawPlace.structureEditor.ts_atomSelectedAgain(ev, this);
	drawPlace.structureEditor.ts_atomSelected(ev, this);
	switch (StructureEditor.drawState)
	{
		// delete
		case StructureEditor.DELETE:
		{
			return onDelete(ev.id, ev.x, ev.y);
		}
		// move
		case StructureEditor.MOVE:
		{
			return onMove(ev.id, ev.x, ev.y);
		}
		// positive / negative charge
		case StructureEditor.CHARGE_PLUS:
		case StructureEditor.CHARGE_MINUS:
		{
			return onCharge(ev.id, ev.x, ev.y, StructureEditor.drawState);
		}
		// any-atom mode
		case StructureEditor.ANY_ATOM:
		{
			return onAny(ev.id, ev.x, ev.y);
		}
	}
	return onDefault(ev.id, ev.x, ev.y);
}

/**
 * needUpdateCharge clears both fixed flags so charge and valence are recomputed from the new
 * counts; links are refreshed only when the atom has connections.
 */
void updateConnectionParametrs(int deltaLink, int deltaConn, boolean needUpdateCharge)
{
	setVisible(false);
	if (needUpdateCharge)
	{
		fixedCharge = false;
		fixedValence = false;
	}
	linkCnt += deltaLink;
	connectionCnt += deltaConn;
	if ((element != null) && (!fixedCharge)) setChargeAndValenceAutomatic();
	if (drawPlace != null)
	{
		updateFastAccessVariables();
		if (connectionCnt != 0) drawPlace.lm_updateAll(this);
	}
	setVisible(true);
}
void destroy()
{
	drawPlace.fs_destroyAtomNotify(this);
	setFocused(false);
	setVisible(false);
}
/**
 * Returns 0 when nothing visible is drawn: no charge text, hidden, valid, not H0, and either
 * unfocused or inside a collapsed group.
 */
int getRadius()
{
	if ((chargeString == null) && (hidden == true) && (valid == true) && (h0 == false) && ((focused == false) || ((group != 0) && (drawPlace.fs_hideGroup != DrawPlace.fs_STANDART)))) return 0;
	if (label == null) return Math.max(w, h) * 4 / 3;	
	else return h * 2;
}
void setElement(Element el)
{
	setVisible(false);
	element = el;
	label = null;
	fixedCharge = false;
	fixedValence = false;
	valenceIndex = 0;
	if (element != null) setChargeAndValenceAutomatic();
	updateFastAccessVariables();
	setVisible(true);
}
/**
 * Metals start at valence index 1 and other elements at 0; the charge then comes from Element for
 * the current counts.
 */
void setChargeAndValenceAutomatic()
{
	if (fixedValence == false)
	{	
		if (element.metal()) valenceIndex = 1;
		else valenceIndex = 0;
	}
	if (fixedCharge == false)
	{
		charge = element.updateCharge(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
	}
}
/**
 * Must run after any change to element, label, charge or counts, since setVisible and inside use
 * these cached values.
 */
void updateFastAccessVariables()
{
	if (drawPlace.noPaint) return;
	Font font = drawPlace.fm_getLinkFont(minLinkLength);
	graphics = drawPlace.getGraphics();
	if (label != null)
	{
		valid = true;
		hidden = false;
		index = null;
		chargeString = null;
		nameWidth = graphics.getFontMetrics(font).stringWidth(label);
	}
	else
	{
		valid = element.isValid(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
		hidden = element.isHidden(connectionCnt);
		name = element.getHName(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
		index = element.getIndex(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
		chargeString = element.getReversed(charge);
		nameWidth = graphics.getFontMetrics(font).stringWidth(name);
	}
	if (index != null) indexWidth = graphics.getFontMetrics(drawPlace.fm_getLinkIndexFont(minLinkLength)).stringWidth(index);
	else indexWidth = 0;
	// w and h are half-extents; for example nameWidth 14 and indexWidth 6 give w 10 and w32 12, so
	// the hit box is 25 percent wider than the text.
	w = (nameWidth + indexWidth) / 2;
	h = graphics.getFontMetrics(font).getHeight() / 2;
	w32 = w * 5 / 4;
	h32 = h * 5 / 4;
}
boolean inside(int el_x, int el_y)
{
	return ((el_x >= (x - w32)) && (el_y >= (y - h32) && (el_x <= (x + w32)) && (el_y <= (y + h32))));
}
/**
 * An unfocused atom is repainted before the links are updated and a focused one after them.
 */
void setFocused(boolean focus)
{	
	drawPlace.gls_hide();
	setVisible(false);	
	focused = focus;
	if (focused == false) setVisible(true) ;
	drawPlace.lm_updateAll(this);
	if (focused == true) setVisible(true);
	drawPlace.gls_show();
}
boolean onDefault(int id, int x, int y)
{
	switch (id)
	{
		case Event.MOUSE_DOWN:
		{
			drawPlace.dss_startDrawFromAtom(this, x, y);
			return true;
		}
		case Event.MOUSE_UP:
		{
			drawPlace.dss_up(this, x, y);
			drawPlace.dss_stopDrawLinkOnAtom(this, x, y);
			return true;
		}
	}
	return true;
}
/**
 * Links go first so atoms left without connections can be removed before this atom itself is
 * removed.
 */
boolean onDelete(int id, int x, int y)
{
	switch (id)
	{
		case Event.MOUSE_DOWN:
		{
			drawPlace.lm_destroyLinks(this);
			drawPlace.am_destroyAloneAtoms();
			drawPlace.am_remove(this);
			drawPlace.dss_trigger();
			drawPlace.um_fix();
			return true;
		}
	}
	return true;
}
boolean onMove(int id, int x, int y)
{
	switch (id)
	{
		case Event.MOUSE_DOWN:
		{
			drawPlace.ds_init(this);
			return true;
		}
	}
	return true;
}
/**
 * Metals step through valence indices and fix the valence; other elements step the charge and fix
 * it.
 */
boolean onCharge(int id, int x, int y, int mode)
{
	switch (id)
	{
		case Event.MOUSE_DOWN:
		{
			if ((mode == StructureEditor.CHARGE_PLUS) && (element != null))
			{
				if (element.metal())
				{
					valenceIndex = element.nextValenceIndex(valenceIndex + 1);
					charge = element.updateCharge(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
					fixedValence = true;
				}
				else
				{
					charge++;
					if (charge > 3) charge = 0;
					fixedCharge = true;
				}
			}
			if ((mode == StructureEditor.CHARGE_MINUS) && (element != null))
			{
				if (element.metal())
				{
					valenceIndex = element.nextValenceIndex(valenceIndex - 1);
					charge = element.updateCharge(linkCnt, connectionCnt, charge, valenceIndex, fixedCharge, fixedValence);
					fixedValence = true;
				}
				else
				{
					charge--;
					if (charge < -3) charge = 0;
					fixedCharge = true;
				}
			}
			setVisible(false);
			updateFastAccessVariables();
			if (connectionCnt != 0) drawPlace.lm_updateAll(this);
			setVisible(true);
			drawPlace.um_fix();
			return true;
		}
	}
	return true;
}
/**
 * Returns false for anything but a mouse press; with the no-H tool each click toggles H0.
 */
boolean onAny(int id, int x, int y)
{
	if (id != Event.MOUSE_DOWN) return false;
	if (drawPlace.structureEditor.aa_type == ToolbarBox.ANY_ATOM_WITHOUT_H)
	{
		setVisible(false);
		h0 = !h0;
		updateFastAccessVariables();
		setVisible(true);
		drawPlace.um_fix();
	}
	else
	{
		drawPlace.structureEditor.aa_setAtomAsAny(this);
	}
	return true;
}
Point getClickPosition()
{
	return getClickPosition(drawPlace.zm_getClickGap());
}
/**
 * With no connections the point lies gap pixels to the right, and with one it is the bond angle
 * turned back by 120 degrees.
 */
Point getClickPosition(double gap)
{
	int iGap = (int) Math.round(gap);
	double angles[];
	double angle;
	switch (connectionCnt)
	{
		case 0:
		{
			return (new Point(x + iGap, y));
		}
		case 1:
		{
			angle = drawPlace.lm_getAngles(this)[0] - Math.PI * 2 / 3;
			return (new Point((int) Math.round(x + Math.cos(angle) * iGap), (int) Math.round(y + Math.sin(angle) * iGap)));
		}
		default:
		{
			angles = drawPlace.lm_getAngles(this);
			// Looks for the widest angular gap, starting with the wrap-around one; for angles 0
			// and pi/2 the wrap gap 3pi/2 wins, so the point lies at pi/2 plus 3pi/4, that is
			// 5pi/4.
			angle = (Math.PI * 2) - angles[angles.length - 1] + angles[0];
			int angleNum = angles.length - 1;
			for (int i = 0; i < angles.length - 1; i ++)
			{
				if ((angles[i + 1] - angles[i]) > angle)
				{
					angle = (angles[i + 1] - angles[i]);
					angleNum = i;
				}
			}
			angle = angle / 2;
			return (new Point((int) Math.round(x + Math.cos(angles[angleNum] + angle) * iGap), (int) Math.round(y + Math.sin(angles[angleNum] + angle) * iGap)));
		}
	}
}
/**
 * Fills a fixed-width template line by copying bytes into given columns; num is stored as this
 * atom's numerator.
 */
public String getMolContent(int num, boolean anonymous)
{
	numerator = num;
	String data = "    0.0000    0.0000    0.0000 X   0  0  0  0  0  0  0  0  0";
	byte[] arr = new byte[data.length()];
	for (int i = 0; i < data.length(); i ++) arr[i] = (byte) data.charAt(i);
	int xi, yi;
	String x, y;
	// The five leading spaces and trailing zeros make sure the slice exists; for x 60 the value is
	// 2.0001, and the five characters before the point and three after it go into the first nine
	// columns.
	x = "     " + BigDecimal.valueOf(internal2molX(xi = this.x)).toPlainString() + "00000";
	x.getBytes(x.indexOf(".") - 5, x.indexOf(".") + 4, arr, 0);
	y = "     " + BigDecimal.valueOf(internal2molY(yi = this.y)).toPlainString() + "00000";
	y.getBytes(y.indexOf(".") - 5, y.indexOf(".") + 4, arr, 10);
	String str = "";
	if (anonymous)
	{
		// Anonymous output writes label atoms as Q; otherwise bracketed labels become L or NL and
		// other labels are written as they are.
		str = (element != null ? element.getName().toUpperCase() : "Q");
	}
	else
	{
		if (element != null) str = element.getName().toUpperCase();
		else
		{
			if (label.startsWith("[")) str = "L";
			else if (label.startsWith("not[")) str = "NL";
				else str = label;
		}
	}
	str.getBytes(0, str.length(), arr, 31);
	if (charge != 0)
	{
		// The charge is written as 4 minus charge, right-aligned to end before column 39; a charge
		// of +1 writes 3 and -1 writes 5.
		String cd = String.valueOf(4 - charge);
		cd.getBytes(0, cd.length(), arr, 39-cd.length());
	}
	// H0 writes 1 in the fields ending before columns 45 and 54; readMolContent reads only the
	// first.
	if (h0)
	{
		String cd = String.valueOf(1);
		cd.getBytes(0, cd.length(), arr, 45-cd.length());
		cd.getBytes(0, cd.length(), arr, 54-cd.length());

	}
	return (new String(arr, 0, 0, data.length()) + "\r\n");
}
/**
 * Only label atoms produce output: an A line with num right-aligned in six columns, such as A
 * 12, followed by the label.
 */
public String getPropertiesContent(int num)
{
	if ((element != null) || (label == null)) return "";
	byte[] arr = new byte["A    N".length()];
	for (int i = 0; i < "A    N".length(); i ++) arr[i] = (byte) "A    N".charAt(i);
	String temp = String.valueOf(num);
	temp.getBytes(0, temp.length(), arr, 6 - temp.length());
	temp = new String(arr, 0, 0, "A    N".length()) + "\r\n";
	temp = temp + label + "\r\n";
	return temp;
}
/**
 * Input charge is fixed as read, so later bond changes will not recalculate it until
 * needUpdateCharge is passed.
 */
private void readMolContent(DataInputStream in) throws IOException
{
	String data = in.readLine();
	String labelIn = data.substring(31, 33).trim();
	int nomb = Element.getNomber(labelIn);
	if (nomb == -1)
	{
		element = null;
		label = labelIn;
	}
	else
	{
		// Q is read as an element-less atom; a symbol Element does not know becomes a label.
		element = (labelIn.equals("Q") ? null : new Element(nomb));
	}
	x = mol2internalX(new Double(data.substring(0, 10).trim()).doubleValue());
	y = mol2internalY(new Double(data.substring(10, 20).trim()).doubleValue());
	h0 = Utils.extractInt(data, 42, 45, 0) == 1.0;
	byte cc = (byte) Utils.extractInt(data, 36, 39, 0);
	if (cc == 0)
	{
		charge = 0;
		fixedCharge = true;
		fixedValence = true;
	}
	else
	{
		// Reverses the write encoding: code 3 gives +1 and code 5 gives -1.
		charge = (byte)(4 - cc);
		fixedCharge = true;
		fixedValence = true;
	}
	linkCnt = 0;
	connectionCnt = 0;
	minLinkLength = 0;
	lineLengthCycle = 0;
}
/**
 * cnt counts lines, including each label line read after an A line; atom numbers in the A line are
 * 1-based.
 */
public static void parsePropertiesLines(DataInputStream in, int cnt, int type, Atom[] atoms) throws IOException
{
	if (type != MOL) return;
	if (cnt <= 0) return;
	String line;
	int atomNum;
	String label;
	while (true)
	{
		line = in.readLine();
		if (line == null) break;
		cnt--;
		switch (line.charAt(0))
		{
			case 'A':
			{
				atomNum = Integer.valueOf(line.substring(3, 6).trim()).intValue();
				label = in.readLine();
				cnt--;
				atoms[atomNum - 1].label = label;
				atoms[atomNum - 1].element = null;
				atoms[atomNum - 1].fixedCharge = false;
				atoms[atomNum - 1].fixedValence = false;
			}
		}
		// Stops after cnt lines or at end of stream, whichever comes first.
		if (cnt <= 0) break;
	}
}
/**
 * Writing divides by MOL_MULTIPLICATOR and reading multiplies by MOL_PRE_MULTIPLICATOR; Y is
 * flipped around 1.0.
 */
private double internal2molX(int x_i)
{
	return x_i / MOL_MULTIPLICATOR + 0.0001;
}
private double internal2molY(int y_i)
{
	return -y_i / MOL_MULTIPLICATOR + 1.0 + 0.0001;
}
private int mol2internalX(double mol_x)
{
	return ((int) (mol_x * MOL_PRE_MULTIPLICATOR));
}
private int mol2internalY(double mol_y)
{
	return ((int) ((1.0 - mol_y) * MOL_PRE_MULTIPLICATOR));
}

private static final Color normalColor = Color.black;
private static final Color novalidColor = Color.red;
private static final Color boundColor = Color.blue;
private static final Color labelColor = Color.blue;
	
Element element;
String label;
boolean h0;
int x, y;
int charge;
int valenceIndex;
int numerator;
int group;
int minLinkLength;
private boolean visible;
private boolean focused;
int linkCnt;
int connectionCnt;
DrawPlace drawPlace;
private Graphics graphics;
boolean fixedCharge;
boolean fixedValence;
short lineLengthCycle;

private int w;
private int h;
private int nameWidth;
private int indexWidth;
private int w32;
private int h32;
private String name;
private String index;
private String chargeString;
private boolean valid;
private boolean hidden;

/**
 * MOL_PRE_MULTIPLICATOR is ten times MOL_MULTIPLICATOR.
 */
static final double MOL_MULTIPLICATOR = 30.0;
static final double MOL_PRE_MULTIPLICATOR = MOL_MULTIPLICATOR * 10;

static final int MOL = 1;
static final int SK2 = 2;
static final int MIN_INT = Integer.MIN_VALUE;
static final int MAX_INT = Integer.MAX_VALUE;


}
