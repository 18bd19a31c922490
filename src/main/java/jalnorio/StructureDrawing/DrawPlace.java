/*
 * Implements a drawing canvas for atoms and bonds as an AWT panel, keeping them in fixed-size slot
 * arrays where removal leaves null holes below a high-water count. Several small state machines
 * share the panel, most guarded by an enable flag: highlighting, dragging, control-move, lasso
 * selection, a rubber-band line, drawing, edge auto-scrolling and undo snapshots. Unless the panel
 * is locked, handleEvent runs each event through the scroll and lasso preprocessing and the state
 * hooks. It then passes the event to the highlighted atom, bond or group, or else to the current
 * draw mode. Mouse handlers only record the newest point and a to-do flag, and the matching *_time
 * methods apply it later. Painting goes to an offscreen image that is then copied to the screen,
 * repaints asked for during one event are merged into one, and lines that must be erased are drawn
 * in XOR.
 */
package jalnorio.StructureDrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;

import jalnorio.rwt.ImageButton;
import jalnorio.rwt.ToolbarBox;

/**
 * Uses the AWT 1.0 event model, so all mouse input arrives through handleEvent. Group numbers
 * double as selection markers: 0 (ALL) is ungrouped, 1 is the current selection, and
 * gm_parseGroups hands out numbers from 2.
 */
public class DrawPlace extends Panel {
	static final Color backgroundColor = Color.white;
	static final Color groupColor = Color.red;
	static final Color gumLineColor = Color.black;
	static final Color polygonColor = Color.red;
	
	/**
	 * Width in pixels of the edge band: a drag that comes within this distance of a panel edge
	 * starts auto-scrolling in drs_drag and drs_scroll.
	 */
	static final int borderWidth = 15;
	/**
	 * Offset in pixels that srs_time adds on each call while edge scrolling is active.
	 */
	static final int scrollStep = 10;
	
	/**
	 * Capacity of the lasso vertex arrays; sgs_addTop stops at POLYGON_SIZE - 1 vertices, so
	 * sgs_stop has a free slot for the closing vertex.
	 */
	static final int POLYGON_SIZE = 600;
	/**
	 * Margin added on every side of the atoms' bounding box by am_countMinMaxValues, and the lower
	 * limit for am_leftSpace and am_topSpace.
	 */
	static final int BORDER_SIZE = 14;
	
	/**
	 * ALL is both the full paint mode and group number 0, which means no group in group fields and
	 * every item as a group argument; FRAMEWORK is the paint mode used while dragging.
	 */
	static final int ALL = 0;
	static final int FRAMEWORK = 1;
	
	/**
	 * Scale factor per zoom step; zm_zoomIn multiplies coordinates by it and zm_zoomOut divides by
	 * it.
	 */
	static final double ZOOM_RATE = 1.3;
	
	
	/**
	 * Starting value of zm_clickDrawGap, the bond length in pixels that gm_fit aims for in
	 * average-bond mode.
	 */
	static final int INITIAL_CLICK_DRAW_GAP = 44;
	/**
	 * Diagonal in pixels at or below which zm_allowZoomOut refuses to shrink the drawing further.
	 */
	static final int CRITICAL_STRUCTURE_SIZE = 60;

	/**
	 * Colour for XOR drawing of the lasso's closing edge, so the same stroke drawn twice restores
	 * the pixels beneath.
	 */
	private Color xorPolygonColor;

	/**
	 * Repaint merging: 0 outside handleEvent, 1 while an event is being handled, 2 once
	 * bufferedRepaint was asked for during that event.
	 */
	int repaintCollector;
	StructureEditor structureEditor;
	/**
	 * Screen target for the offscreen copy and the XOR overlays; set on each paint call, so it is
	 * null before the first paint.
	 */
	Graphics graphics;
	/**
	 * While true, handleEvent passes every event to Panel and the lock message is drawn over the
	 * picture.
	 */
	boolean locked;
	/**
	 * Makes paint draw into the Graphics it is given instead of the panel's own.
	 */
	boolean forPrinting;
	
	/**
	 * framework selects the FRAMEWORK paint mode during drags; noPaint keeps realBufferedRepaint
	 * from copying the buffer to the screen while bulk group changes run.
	 */
	boolean framework, noPaint;
	private Image offscreenImage;
	private Dimension offscreenDimension;
	Graphics offscreenGraphics;
	Graphics screenGraphics;
	
	/**
	 * Pass number for lm_countMinLinkSizes, compared with each atom's own lineLengthCycle to tell
	 * the first visit in a pass from a later one.
	 */
	private short lineLengthCycle;

	String lockMessage;
	Font messageFont = new Font ("\u5b8b\u4f53", Font.PLAIN, 12);
	Color messageColor = Color.blue; 
	Color messageBackground = Color.white;
	int messageBorder = 3;

	//-------------Atom Manager---------------------
	final static int am_MAX_ATOM_CNT = 260;
	/**
	 * Atom slots. Removal leaves null holes, and am_atomCnt is the high-water mark of used slots
	 * rather than the live count, which am_getCnt computes.
	 */
	Atom[] am_set;
	int am_atomCnt;
	/**
	 * Bounding box of the atoms, filled by am_precountMinMaxValues and padded by
	 * am_countMinMaxValues.
	 */
	int am_maxX, am_maxY, am_minX, am_minY;
	/**
	 * Content offsets derived in am_countMinMaxValues and used by srs_update to turn a scrollbar
	 * value into a shift.
	 */
	int am_leftSpace, am_topSpace;

	//-------------Link Manager---------------------
	final static int lm_MAX_LINK_CNT = 400;
	/**
	 * Bond slots, with the same hole and high-water rules as am_set.
	 */
	Link[] lm_set;
	int lm_linkCnt;
	
	/**
	 * Sentinel fitRate that makes gm_fit scale by average bond length instead of by a percentage
	 * of the panel.
	 */
	final static int AVERAGE_BOND_ALGORITHM = 0x0FFFFFFF;
	
	//------------Focusing State--------------------
	boolean fs_enable;
	final static int  fs_ATOM = 1, fs_LINK = 2, fs_STANDART = 3, fs_GROUP = 4; 
	/**
	 * Selects what fs_checkFocuse highlights: atoms only, bonds only, atoms then bonds, or groups
	 * falling back to atoms then bonds.
	 */
	int fs_state;
	/**
	 * Number of the highlighted group, 0 when no group is highlighted.
	 */
	int fs_focusedGroup;
	Atom fs_focusedAtom;
	Link fs_focusedLink;
	int fs_hideGroup;
	/**
	 * Newest pointer position recorded by fs_checkPoint and taken by fs_time; points recorded in
	 * between are overwritten and never examined.
	 */
	Integer fs_nextX, fs_nextY;
	/**
	 * fs_inside blocks a nested fs_time run; fs_toDo marks a recorded point not yet processed.
	 */
	boolean fs_inside, fs_toDo;
	
	
	//------------Drag Atom State-----------------
	boolean ds_enable = false;
	/**
	 * ds_init sets one of the dragged atom, dragged bond or group number and clears the others;
	 * ds_time checks them in that order.
	 */
	Atom ds_draggedAtom;
	Link ds_draggedLink;
	int ds_draggedGroup;
	boolean ds_inside, ds_toDo;
	/**
	 * Position already applied to the dragged item; ds_time shifts it by the difference to the
	 * newest recorded point.
	 */
	int ds_currentX, ds_currentY;
	Integer ds_nextX, ds_nextY;
	
	//-----------Move State (Control Dragging)------------
	boolean ms_enable = false;
	/**
	 * Control-move phase: waiting for a press, dragging an atom, bond or group, or drawing a
	 * lasso; each drag and the lasso return to waiting when they end.
	 */
	private int ms_state;
	private final static int ms_WAIT_FOR_SELECTION_STATE = 1;
	private final static int ms_ATOM_DRAGING_STATE = 2;
	private final static int ms_LINK_DRAGING_STATE = 3;
	private final static int ms_GROUP_DRAGING_STATE = 4;
	private final static int ms_GROUP_SELECTING_STATE = 5;

	//------------SelectGroupState------------------
	boolean sgs_enable;
	final static int sgs_WORK = 1;
	final static int sgs_EXIT = 2;
	int sgs_state;
	int sgs_group;
	Integer sgs_nextX, sgs_nextY;
	/**
	 * Lasso vertices in panel coordinates, sgs_topCnt of them in use; the first is the press
	 * point.
	 */
	int sgs_topX[], sgs_topY[];
	int sgs_topCnt;
	/**
	 * sgs_anyGroupSelected records whether atoms were grouped when the lasso started, so a click
	 * without movement can toggle between select-all and select-none.
	 */
	boolean sgs_anyGroupSelected, sgs_inside, sgs_toDo;
	
	//------------Gum Line State------------------
	boolean gls_enable = false;
	/**
	 * Rubber-band line from the start point to the pointer; only the start moves on scroll,
	 * because the end follows the pointer.
	 */
	int gls_startX, gls_startY, gls_currentX, gls_currentY;
	Integer gls_nextX, gls_nextY;
	boolean gls_inside, gls_toDo;
	/**
	 * Monitor held by gls_time while it erases and redraws the line.
	 */
	Boolean gls_lock;
	//********************************************
	boolean dss_enable;
	
	/**
	 * dss_state is either waiting for a press or dragging a bond; dss_elementNomber is the element
	 * number given to atoms this mode creates.
	 */
	int dss_state, dss_elementNomber;
	/**
	 * True when the current bond drag began by creating an atom on an empty spot.
	 */
	boolean dss_newAtom;
	final static int dss_WAIT_FOR_DRAW = 1, dss_LINK_DRAGING = 2;
	Atom dss_fromDragedAtom;
	/**
	 * Press point of the current bond drag, compared with the release point to tell a click from a
	 * drag.
	 */
	int dss_x, dss_y;
	int dss_drawLinkType = Link.TYPE_NORMAL;
	
	//*************************************************
	boolean srs_enable = false;
	/**
	 * srs_requestReady marks a pending shift of srs_requestDX, srs_requestDY; srs_directionX and
	 * srs_directionY hold the per-call shift of continuous edge scrolling, zero when idle.
	 */
	Boolean srs_requestReady;
	int srs_requestDX, srs_requestDY;
	int srs_directionX, srs_directionY;
	/**
	 * True while srs_time runs, so srs_stop can wait for it.
	 */
	boolean srs_beasy;
	
	//*************************************************
	boolean drs_enable = false;
	int drs_state;
	final static int drs_WAIT_FOR_DRAG = 1, drs_DRAG = 2, drs_SCROLL = 3;
	
	//*************************************************
	final static int um_UNDO_DEPTH = 7;
	/**
	 * Undo snapshots of atoms and bonds at the same index; um_current is the snapshot on screen
	 * and um_top the newest one redo can reach, both -1 before the first um_fix.
	 */
	Atom[][] um_atomReplics;
	Link[][] um_linkReplics;
	int um_top, um_current;
	
	//*************************************************
	int fixCounter;
	
/**
 * drs_init also starts the scroll repaint machine through srs_init. None of the calls before
 * structureEditor is assigned reads it, and the offscreen buffer stays null until reshape gets a
 * positive size.
 */
DrawPlace (StructureEditor structureEditor) {
	setLayout(null);

	zm_init();
	drs_init();
	fm_init();
	   xorPolygonColor = new Color(0,255,255);
	   
	//-------------Atom Manager---------------------
	am_AtomManager();
	//-------------Link Manager---------------------
	lm_LinkManager();
	//***********undo manager **************
	um_init();
	
	this.structureEditor = structureEditor;
  sgs_topX = new int[POLYGON_SIZE];
  sgs_topY = new int[POLYGON_SIZE];
	gls_lock = new Boolean(false);
	noPaint = false; 
	framework = false;
	setBackground(backgroundColor);
	offscreenImage = null;
	offscreenDimension = null;
	offscreenGraphics = null;
	lineLengthCycle = 0;
}

	/**
	 * Goes straight to paint without the default background clear, because the offscreen image is
	 * filled with the background before it is copied.
	 */
	public void update (Graphics g) {
		paint(g);
	}
	
	/**
	 * Every path returns false, so the event is not marked as handled. The state hooks run in a
	 * fixed order before dispatch, and a highlighted item, if any, receives the event instead of
	 * the draw-mode handlers.
	 */
	public boolean handleEvent(Event e) {
		if (locked) return super.handleEvent(e);
		try {
				// Marks an event in progress, so bufferedRepaint calls made by the hooks below
				// only set the flag to 2.
				repaintCollector = 1;
	
				preprocessEvent(e);
				
						// The fs_, ds_ and gls_ hooks return at once unless their own state is
						// enabled and the event type is one they react to.
						fs_checkMouse(e);
						ds_checkMouse(this,e);
						gls_checkUp(e);
						gls_drag(e);					
						structureEditor.ts_onMouseUp(e);
				// Highlighting decides the receiver: a highlighted atom comes before a highlighted
				// bond, which comes before a highlighted group.
				if (fs_focusedAtom != null) fs_focusedAtom.handleEvent(e);
				else if (fs_focusedLink != null) fs_focusedLink.handleEvent(e);
				else if (fs_focusedGroup != 0) gm_handleEvent(fs_focusedGroup,e);
				else {
				
					// Nothing is highlighted, so control-move may start a lasso, template
					// placement gets its chance, and then the draw mode picks the action.
					ms_startSelecting(e,e.x,e.y);
						structureEditor.ts_placeAtomAlone(e,this);
						structureEditor.ts_placeLinkAlone(e,this);
		
					switch (StructureEditor.drawState) {
						case StructureEditor.DELETE:
							switch (e.id) {
								case Event.MOUSE_DOWN :
									sgs_init(sgs_WORK, e.x, e.y);
									break;
								default:
							}
							break;
						default: onDefault(e.id, e.x, e.y);		
					}
				}
				// One real repaint covers every request made while handling this event.
				if (repaintCollector == 2) realBufferedRepaint();
				repaintCollector = 0;
				return false;
		} catch (Exception e2) {
			// Reset first, so a failure does not leave later repaints deferred.
			repaintCollector = 0;
			structureEditor.fatal("DrPl-event",e2);
			return false;
		}
		
}	

	

	
	/**
	 * Inside handleEvent (collector 1) it only records the request; at any other time, including a
	 * value of 2, it repaints at once.
	 */
	void bufferedRepaint() {
		if (repaintCollector == 1) repaintCollector = 2;
		else realBufferedRepaint();
	}
	
	/**
	 * Refreshes the target on each call, using the given Graphics when forPrinting is set and
	 * otherwise a new getGraphics of this panel, then redraws through the buffer.
	 */
	public void paint (Graphics g) {
			if (forPrinting) graphics = screenGraphics = g;
			else screenGraphics = graphics = getGraphics();
			
			bufferedRepaint();
	}
	
	/**
	 * The message appears on the next buffered repaint; from now on handleEvent forwards events to
	 * Panel.
	 */
	public void lock (String lockText) {
		lockMessage = lockText;
		locked = true;
		bufferedRepaint();
	}
	
	/**
	 * Does not repaint, so the message stays visible until something else redraws the panel.
	 */
	public void unlock() {
		locked = false;
	}

	/**
	 * Zero or negative sizes are ignored. A new offscreen image is made only on a size change or
	 * when none exists yet, and the scrollbars' page increments follow the panel size. createImage
	 * gives null while the panel is not displayable, and then the old buffer fields are kept.
	 */
	public synchronized void reshape (int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			int ow = this.size().width;
			int oh = this.size().height;
	
			super.reshape(x,y,w,h);
	
			if (w != ow || h != oh || offscreenImage == null) {
				structureEditor.vScroller.setPageIncrement(h);
				structureEditor.hScroller.setPageIncrement(w);
				offscreenImage = createImage(w,h);
				if (offscreenImage != null) {
					offscreenGraphics = offscreenImage.getGraphics();
				  offscreenDimension = new Dimension(w,h);
				}
			}
		}
}


	//*************Basic Event Manager***********************
	private boolean onDefault(int id, int x, int y) {
			// A press starts a new atom and bond drag, and a release finishes a bond drag over
			// empty space; each acts only in the matching dss_ state. Every path returns true.
			switch (id) {
				case Event.MOUSE_DOWN :
						dss_drawNewAtom(x,y);	
						return true;
				case Event.MOUSE_UP :
						dss_stopDragingLinkOnWall(x,y);
						return true;
				case Event.MOUSE_EXIT :
						return true;
			}
			return true;
	}
		
	private boolean onDelete(int id, int x, int y) {
			switch (id) {
					
				case Event.MOUSE_DOWN : sgs_init(sgs_WORK, x, y); return true;
			}
			return true;
	}
	//*********************************************************

	//*************Visiable Io*****************************************************
	
		private void _setVisible (Graphics g, int mode, boolean visible) {
			// Paints in layers: templates are inserted and each atom's minLinkLength is refreshed
			// first, then atoms, then bonds, and on top the rubber-band line and the lasso.
			structureEditor.ts_insertTemplates();			
			lm_countMinLinkSizes();
			am_setVisibleAll(g, mode, visible);
			lm_setVisibleAll(g, mode, visible);
			gls_show(g);
			sgs_show(g);
		}
		
		private void preprocessEvent (Event e) {
			// Runs before any other hook. Because drs_scroll runs before drs_drag, a drag that
			// drs_drag switches to scrolling is not handled again by drs_scroll in the same event;
			// drs_startDrag comes last, so a press only arms the drag.
			sgs_stop(e);
			sgs_onDrag(e);
			drs_finish(e);
			drs_scroll(e);
			drs_drag(e);		
			drs_startDrag(e);
		}	
	
	//*****************Hard Drawing********************************************
	
		void realBufferedRepaint() {
			// Redraws the whole buffer and then copies it: background, structure (in FRAMEWORK
			// mode while framework is set), sunken border, lock message. The work holds the
			// buffer's Graphics as a monitor; without a buffer nothing happens.
			if (offscreenGraphics == null) return;
			synchronized (offscreenGraphics) {
			offscreenGraphics.setColor(backgroundColor);	
			if (offscreenGraphics.getColor() == null) return;
			offscreenGraphics.fillRect(0,0,offscreenDimension.width,offscreenDimension.height);
 		  _setVisible(offscreenGraphics, (framework)?FRAMEWORK:ALL, true);
			offscreenGraphics.setColor(Color.darkGray);
			if (offscreenGraphics.getColor() == null) return;
			offscreenGraphics.draw3DRect(0,0,size().width - 1, size().height - 1, false);
				
				if (locked && lockMessage != null) drawMessage(offscreenGraphics,size(),lockMessage);
			
			// With noPaint set or no screen Graphics yet, the buffer is updated but not shown.
			if (noPaint || graphics == null) return;
			graphics.drawImage(offscreenImage,0,0,this);
			}
		}
	

		/**
		 * Centres a bordered box on the panel. Example: panel width 400, text width 100 and border
		 * 3 give x0 = (400 - 100 - 6) / 2 = 147 and a box 106 wide. The baseline sits the full
		 * font height below the inner top.
		 */
		void drawMessage (Graphics g, Dimension dim, String message) {
			g.setFont(messageFont);
			int w = g.getFontMetrics().stringWidth(message);
			int h = g.getFontMetrics().getHeight();
			int x0 = (size().width - w - 2 * messageBorder) / 2;
			int y0 = (size().height - h - 2 * messageBorder) / 2;
			
			g.setColor(messageBackground);
			g.fillRect(x0,y0,w + messageBorder * 2, h + messageBorder * 2);
			g.setColor(messageColor);
			g.drawRect(x0,y0,w + messageBorder * 2, h + messageBorder * 2);
			g.drawString(message,x0 + messageBorder, y0 + messageBorder + h);
		}

	//*************Atom Manager***********************
	
	void am_AtomManager() {
		am_set = new Atom[am_MAX_ATOM_CNT];
		am_atomCnt = 0;
		am_maxX = am_minX = am_maxY = am_minY = am_topSpace = am_leftSpace = 0;
	}	

	/**
	 * Compacts the live atoms into a new dense array and makes each copy with its new index, so no
	 * holes reach the snapshot.
	 */
	Atom[] am_getReplica() {
		Atom[] replica = new Atom[am_getCnt()];
		int j = 0;
		for (int i = 0; i < am_atomCnt; i++) if (am_set[i] != null) {
			replica[j] = am_set[i].getReplica(j);
			j++;
		}
		return replica;
	}
	
	/**
	 * Writes copies into slots 0 to length - 1 and makes that the high-water mark; old slots above
	 * it are left in place but ignored. The argument must hold no null entries, and lm_putReplica
	 * must run afterwards so bonds can be tied to the new atoms.
	 */
	void am_putReplica(Atom[] replica) {
		for (int i = 0; i < replica.length; i++)
			am_set[i] = replica[i].getReplica(i);
		am_atomCnt = replica.length;
	}
	
	
	Atom am_add (int n, int x, int y) {
			Atom a = new Atom(n, x, y, this);
			am_add(a);
		return a;
	}

	/**
	 * Reuses the first null hole below the high-water mark, otherwise appends. The capacity check
	 * compares the high-water mark with the array length, so it fires once the mark reaches 259.
	 */
	void am_add (Atom a) {
			int i;
		for (i = 0; i < am_atomCnt; i++)
			if (am_set[i] == null) {
					am_set[i] = a;
					break;
			}
			if (am_atomCnt + 1 == am_set.length) structureEditor.fatal("Unable to draw more than " + am_MAX_ATOM_CNT + " atoms.");
			// i equals am_atomCnt only when the loop found no hole.
			if (i == am_atomCnt) am_set[am_atomCnt++] = a;
			
			// Adding can change the content's extent, so the scrollbars are recounted.
			structureEditor.recountScrollers();
	}
	
	void am_remove (Atom a) {
			// Only empties the slot and keeps the high-water mark; bonds to the atom stay, so
			// callers such as gm_destroy remove them first with lm_destroyLinks.
			a.destroy();
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] == a) {
					am_set[i] = null;
			}
	}
	
		
	/**
	 * Returns the first atom in slot order whose area contains the point, or null.
	 */
	Atom am_inside (int x, int y) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null && am_set[i].inside(x,y)) return am_set[i];
		return null;
	}
	
	/**
	 * Moves the atom only; nothing is repainted.
	 */
	void am_shift (Atom a, int x, int y) {
		a.x += x;
		a.y += y;
	}
	
	void am_setVisibleAll(Graphics g, int mode, boolean visible) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				// Cached values are refreshed just before drawing, so moved atoms are drawn at
				// their new place.
				am_set[i].updateFastAccessVariables();
				am_set[i].setVisible(g, mode, visible);
				
				
			}
	}
	
	/**
	 * n == ALL clears every group, otherwise only group n is cleared; bond groups are then derived
	 * again from their atoms.
	 */
	void am_resetGroup(int n) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) if (n == ALL || am_set[i].group == n) am_set[i].group = 0;
		lm_updateGroups();
	}
	
	
	/**
	 * Even-odd point-in-polygon test: xCross flips between 0 and 1 for each lasso edge that
	 * crosses the atom's horizontal line at or to the right of the atom, and atoms left at 1 join
	 * group n. Example: square (0,0),(10,0),(10,10),(0,10),(0,0) with atom (5,5): only the edge at
	 * x = 10 flips it, so the atom is selected.
	 */
	void am_selectGroup(int n, int x[], int y[], int cnt) {
		for (int i = 0; i < am_atomCnt; i++) if (am_set[i] != null) {
				int xCross = 0; // count of crossing group border from atom coord to left
	
				int ax = am_set[i].x;
				int ay = am_set[i].y;
				for (int j = 1; j < cnt; j++) {
					int x1 = x[j - 1], x2 = x[j];
					int y1 = y[j - 1], y2 = y[j];
	
					if (ay > Math.min(y1,y2) && ay < Math.max(y1,y2)) {
						if (x1 == x2) xCross = (ax > x1)?xCross:(xCross == 0)?1:0;
						else {
							// iy is where the edge's line crosses x = 0; the crossing x at the
							// atom's height follows by similar triangles from (0, iy), using the
							// other endpoint when iy equals y1 so the divisor is not zero. Integer
							// division truncates, so an atom within a pixel of an edge may land on
							// either side.
							int iy = (x1 * y2 - x2 * y1) / (x1 - x2);
							if (iy == y1) xCross = (x2 * (iy - ay) / (iy - y2) < ax)?xCross:(xCross == 0)?1:0; 
							else xCross = (x1 * (iy - ay) / (iy - y1) < ax)?xCross:(xCross == 0)?1:0;
						}
					}
					else if (ay == y1 && ay != y2) xCross = (ax > x1)?xCross:(xCross == 0)?1:0;
				}
				if (xCross != 0) am_set[i].group = n;
		}
		lm_updateGroups();
	}
	
	/**
	 * Only refreshes cached values; g is not used.
	 */
	void am_updateGraphics(Graphics g) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				am_set[i].updateFastAccessVariables();
			}
	}

	/**
	 * Live count, unlike am_atomCnt, which also counts holes.
	 */
	int	am_getCnt() {
		int i = 0;
		for (int j = 0; j < am_atomCnt; j++)
			if (am_set[j] != null) i++;
		return i;
	}


	/**
	 * Pads the box by BORDER_SIZE. Example: atoms spanning x 30 to 200 give am_minX 16, am_maxX
	 * 214 and am_leftSpace 16; an am_minX of -64 would give am_leftSpace 14.
	 */
	void am_countMinMaxValues() {
		am_precountMinMaxValues();
		am_maxX += BORDER_SIZE;
		am_minX -= BORDER_SIZE;
		am_maxY += BORDER_SIZE;
		am_minY -= BORDER_SIZE;
				
		am_leftSpace = Math.max(am_minX,BORDER_SIZE);
		am_topSpace = Math.max(am_minY,BORDER_SIZE);
	}

	/**
	 * With no atoms the box stays inverted at Integer.MIN_VALUE and Integer.MAX_VALUE, so max -
	 * min wraps around for callers.
	 */
	void am_precountMinMaxValues() {
		am_maxX = am_maxY = Integer.MIN_VALUE;
		am_minX = am_minY = Integer.MAX_VALUE;
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				if (am_set[i].x > am_maxX) am_maxX = am_set[i].x;
				if (am_set[i].x < am_minX) am_minX = am_set[i].x;
				if (am_set[i].y > am_maxY) am_maxY = am_set[i].y;
				if (am_set[i].y < am_minY) am_minY = am_set[i].y;
			}
	}

	/**
	 * Scales every atom about the panel centre. Example: width 400, rate 1.3 and x 300 give (300 -
	 * 200) * 1.3 + 200 = 330.
	 */
	void am_resize(double rate) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				am_set[i].x = (int)Math.round((am_set[i].x - size().width / 2) * rate + (double)size().width / 2);
				am_set[i].y = (int)Math.round((am_set[i].y - size().height / 2) * rate + (double)size().height / 2);
			}
	}

	
		
	/**
	 * Scales toward the origin by n / z; the multiplication comes first, and the division
	 * truncates toward zero.
	 */
	void am_absoluteResize(int n, int z) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				am_set[i].x = am_set[i].x * n / z;
				am_set[i].y = am_set[i].y * n / z;
			}
	}

	/**
	 * Same search as am_inside.
	 */
	Atom am_get(int x, int y) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null && am_set[i].inside(x,y)) return am_set[i];
		return null;
	}
	
	/**
	 * An atom already under the point only gets its element replaced and is returned; otherwise a
	 * new atom is added.
	 */
	Atom am_putAtom (int n, int x, int y) {
		Atom a = am_get(x,y);
		if (a != null) {
			a.setElement(new Element(n));
			return a;
		}
		return am_add(n, x, y);
	}
	
	/**
	 * Removes every atom whose connectionCnt is zero, including atoms outside any group being
	 * deleted.
	 */
	void am_destroyAloneAtoms() {
		for (int i = 0; i < am_atomCnt; i++) if (am_set[i] != null) if (am_set[i].connectionCnt == 0) am_remove(am_set[i]);
	}
	
	boolean am_hasAtomLabels() {
		for (int i = 0; i < am_atomCnt; i++) 
			if (am_set[i] != null) if (am_set[i].label != null) return true;
		return false;
	}


	//******************Link Manager*********************
	
	void lm_LinkManager() {
		lm_set = new Link[lm_MAX_LINK_CNT];
		lm_linkCnt = 0;
	}
	
	/**
	 * Dense copy of the live bonds; each copy is made against the given atom copies, so a
	 * snapshot's bonds go with the snapshot's atoms.
	 */
	Link[] lm_getReplica(Atom amReplica[]) {
		Link[] replica = new Link[lm_getCnt()];
		int j = 0;
		for (int i = 0; i < lm_linkCnt; i++) if (lm_set[i] != null) {
			replica[j++] = lm_set[i].getReplica(amReplica);
		}
		return replica;
	}
	
	/**
	 * Builds bonds against am_set, so am_putReplica has to run first.
	 */
	void lm_putReplica(Link[] replica) {
		for (int i = 0; i < replica.length; i++)
			lm_set[i] = replica[i].getReplica(am_set);
		lm_linkCnt = replica.length;
	}
	
	/**
	 * Returns null for a bond from an atom to itself. If the atoms are already joined in either
	 * direction, the existing bond is returned and its rep is left unchanged.
	 */
	Link lm_add (Atom a1, Atom a2, int rep) {
		if (a1 == a2) return null;
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null && (lm_set[i].first == a1 && lm_set[i].second == a2 || lm_set[i].first == a2 && lm_set[i].second == a1))
				return lm_set[i];	
			
		Link l = new Link(a1,a2,this,rep);
		lm_add(l);
		return l;
	}
	
	/**
	 * Same slot reuse as am_add(Atom), without recounting the scrollers.
	 */
	void lm_add (Link l) {
		int i;
		for (i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] == null) {
					lm_set[i] = l;
					break;
			}
		// Same high-water capacity check as am_add.
		if (lm_linkCnt + 1 == lm_set.length) structureEditor.fatal("Unable to draw more than " + lm_MAX_LINK_CNT + " bonds.");
		if (i == lm_linkCnt) lm_set[lm_linkCnt++] = l;
	}
	
	/**
	 * If neither point hits an atom, both ends are null and therefore equal, so the result is
	 * null.
	 */
	Link lm_put (int x1, int y1, int x2, int y2, int rep) {
		Atom a1 = am_get(x1,y1);
		Atom a2 = am_get(x2,y2);
		return lm_add(a1,a2,rep);
	}

	/**
	 * Integer mean of bond sizes: all bonds when atom is null, otherwise only those touching it; 0
	 * when there are none. Example: sizes 40, 45 and 50 give 45.
	 */
	int lm_averageLinksLength(Atom atom) {
		int sum = 0, cnt = 0;
		for (int i = 0; i < lm_linkCnt; i++) {
			Link a = lm_set[i];
			if (a != null) if (atom == null || a.first == atom || a.second == atom) {
				sum = (int)(sum + a.getSize());
				cnt++;
			}
		}
		if (cnt == 0) return 0;
		return sum / cnt;
	}
		
	/**
	 * Calls destroy on the bond, then empties its slot; the high-water mark stays.
	 */
	void lm_remove (Link l) {
		l.destroy();
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] == l) {
					lm_set[i] = null;
			}
	}
	
	
	Link lm_inside (int x, int y) {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null && lm_set[i].inside(x,y)) return lm_set[i];
		return null;
	}

	/**
	 * Moves both end atoms, which also moves every other bond attached to them.
	 */
	void lm_shift (Link c, int x, int y) {
		am_shift(c.first,x,y);
		am_shift(c.second,x,y);
	}
	
	void lm_setVisibleAll(Graphics g, int mode, boolean visible) {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) {
				lm_set[i].updateFastAccessVariables();
				lm_set[i].setVisible(g, mode, visible);
			}
	}
	
	/**
	 * True when angle lies on the same side of every bond direction at a, judged by the sign of
	 * ts_substract. The first bond fixes the expected sign, and any bond with the other sign gives
	 * false. An atom with one bond gives false, one with none gives true.
	 */
	boolean lm_oneSide (Atom a, double angle) {
		double[] angles = lm_getAngles(a);
		if (angles.length == 1) return false;

		boolean isPositive = false;
		boolean nothing = true;
		for (int i = 0; i < angles.length; i++) {
			double comparison = structureEditor.ts_substract(angle,angles[i]);
			if (nothing) {
				isPositive = comparison > 0.0;
				nothing = false;
			}
			else if (isPositive && comparison <= 0.0 || !isPositive && comparison > 0.0) return false;
		}		
		return true;
	}
	
	/**
	 * Direction of each bond leaving a, in screen coordinates with y down, in the range -π to π,
	 * sorted ascending. atan covers only the right half, so directions with other.x <= a.x are
	 * mirrored. Example: a neighbour 10 left and 10 below gives π - atan(1) = 3π/4.
	 */
	double[] lm_getAngles(Atom a) {
		double[] list = new double[lm_linkCnt];
		int k = 0;
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) {
				if (lm_set[i].first == a) {
					if (a.x < lm_set[i].second.x) list[k++] = Math.atan((double)(lm_set[i].second.y - a.y) / (double)(lm_set[i].second.x - a.x));
					else {
						double temp = Math.atan((double)(lm_set[i].second.y - a.y) / (double)(a.x - lm_set[i].second.x));
						// A neighbour straight below divides by zero into +infinity and ends at
						// π/2; one straight above ends at -π/2.
						list[k++] = (lm_set[i].second.y <= a.y ? -Math.PI : Math.PI) - temp; 
					}
				}
				else if (lm_set[i].second == a) {
					if (a.x < lm_set[i].first.x) list[k++] = Math.atan((double)(lm_set[i].first.y - a.y) / (double)(lm_set[i].first.x - a.x));
					else {
						double temp = Math.atan((double)(lm_set[i].first.y - a.y) / (double)(a.x - lm_set[i].first.x));
						list[k++] = (lm_set[i].first.y <= a.y ? -Math.PI : Math.PI) - temp; 
					}
				}
			}
			// Trims the list to the k directions actually found.
			double[] result = new double[k];
			for (int i = 0; i < k; i++)
				result[i] = list[i];
	
		// Bubble sort: k passes over k - 1 neighbouring pairs.
		for (int i = 0; i < k; i++)
			for (int j = 0; j < k - 1; j++)
				if (result[j] > result[j + 1]) {
					double temp = result[j];
					result[j] = result[j + 1];
					result[j + 1] = temp;
				}
				
		return result;
	}

	/**
	 * Each bond touching a is hidden using its old cached geometry, refreshed, then shown again,
	 * so the order of the three calls matters.
	 */
	void lm_updateAll(Atom a) {
		for (int i = 0; i < lm_linkCnt; i++) {
			if (lm_set[i] != null) {
				if (lm_set[i].first == a || lm_set[i].second == a) {
					lm_set[i].setVisible(false);
					lm_set[i].updateFastAccessVariables();
					lm_set[i].setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Removing inside the loop does not disturb it, because removal only nulls a slot and never
	 * moves entries.
	 */
	void lm_destroyLinks(Atom a) {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null && (lm_set[i].first == a || lm_set[i].second == a)) {
				lm_remove(lm_set[i]);
			}
 	}
	
	/**
	 * A bond belongs to a group only when both ends are in that same group; otherwise it gets 0.
	 */
	void lm_updateGroups() {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) lm_set[i].group = (lm_set[i].first.group != lm_set[i].second.group)?0:lm_set[i].first.group;
	}
		
	void lm_resetGroup(int n) {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) if (n == ALL || lm_set[i].group == n) lm_set[i].group = 0;
	}
	
	void lm_updateGraphics(Graphics g) {
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) {
				lm_set[i].updateFastAccessVariables();
			}
	}
	
	int	lm_getCnt() {
		int i = 0;
		for (int j = 0; j < lm_linkCnt; j++)
			if (lm_set[j] != null) i++;
		return i;
	}

	
	/**
	 * Finds each atom's shortest bond in one pass over the bonds. The first bond met for an atom
	 * in this pass overwrites its minLinkLength and later ones only lower it, so no per-atom reset
	 * is needed. Example: bonds of 30 and 42 give 30. Atoms without bonds keep their old value.
	 */
	void lm_countMinLinkSizes() {
		lineLengthCycle++;
		for (int i = 0; i < lm_linkCnt; i++) {
			Link link = lm_set[i];
			if (link != null) {
				Atom a = link.first;
				Atom b = link.second;
				int dx = a.x - b.x;
				int dy = a.y - b.y;
				// Euclidean length truncated to int.
				int size = (int)Math.sqrt(dx * dx + dy * dy);
				
	 if (a.lineLengthCycle != lineLengthCycle) {
				a.lineLengthCycle = lineLengthCycle;
				a.minLinkLength = size;			
	 }
	 else if (a.minLinkLength > size) a.minLinkLength = size;
		
	if (b.lineLengthCycle != lineLengthCycle) {
				b.lineLengthCycle = lineLengthCycle;
				b.minLinkLength = size;			
	 }
	 else if (b.minLinkLength > size) b.minLinkLength = size;
			}
		}
	}
		

	/**
	 * True only when c.second and c.first each have some other bond that makes an angle strictly
	 * between 0 and π with c, as measured by the angle calls below; it ends early with false when
	 * c.second has none.
	 */
	boolean isLeft(Link c) {
		int i;
		for (i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null) {
				Link c2 = lm_set[i];
				if (c2 == c) continue;
				if (c.second == c2.first) {
					float angle = angle(c.second,c2.second,c.first);
					if (angle > 0 && angle < Math.PI) break;
				}
				else if (c.second == c2.second) {
					float angle = angle(c.second,c2.first,c.first);
					if (angle > 0 && angle < Math.PI) break;
				}
			}
		// The loop ran to the end without a break, so no suitable neighbour exists at c.second.
		if (i == lm_linkCnt) return false;
	
		int j; // for c.first connected atoms
		for (j = 0; j < lm_linkCnt; j++)
			if (lm_set[j] != null) {
				Link c2 = lm_set[j];
				if (c2 == c) continue;
				if (c.first == c2.first) {
					float angle = angle(c.first,c.second,c2.second);
					if (angle > 0 && angle < Math.PI) break;
				}
				else if (c.first == c2.second) {
					float angle = angle(c.first,c.second,c2.first);
					if (angle > 0 && angle < Math.PI) break;
				}
			}
		return j != lm_linkCnt;
	}
	
	
	/**
	 * Angle from begin to end around center, in the range (0, 2π]; equal directions give 2π.
	 * Example: begin straight down (0) and end to the right (π/2) give π/2.
	 */
	float angle(Atom center, Atom begin, Atom end) {
		float beginAngle = absoluteAngle(center, begin);
		float endAngle = absoluteAngle(center, end) - beginAngle;
		if (endAngle > 0) return endAngle;
		return endAngle + 6.283185F;
	}
	
	/**
	 * Screen direction of point as seen from center, in [0, 2π): straight down is 0, right π/2, up
	 * π, left 3π/2.
	 */
	float absoluteAngle(Atom center, Atom point) {
		double dx = point.x - center.x;
		double dy = point.y - center.y;
		
		// A vertical direction would make dy / dx infinite or undefined; nudging dx keeps atan
		// finite and sends the point through the dx > 0 path.
		if (dx == 0.0) dx = 0.0001;
		
		double angle = Math.atan(dy / dx);
			
		// atan covers only the right half, so points to the left are turned by π toward the side
		// dy points to.
		if (dx < 0.0) angle += ((dy > 0)?1.0:-1.0) * Math.PI;
		angle = Math.PI / 2 - angle; // plus for top, minus for bottom
			
		if (angle < 0.0) angle += Math.PI * 2;
		return (float)angle;
	}

	
	//********************Graph**********************************

	Structure getStructure() {
		// Hands the live atom and bond objects, holes skipped, to a new Structure.
		Structure result = new Structure();
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) result.add(am_set[i]); 
		
		for (int j = 0; j < lm_linkCnt; j++)
			if (lm_set[j] != null) result.add(lm_set[j]); 
		return result;
	}

	/**
	 * Replaces the drawing. It clears all items and the zoom, points the incoming atoms and bonds
	 * at this panel, and copies atoms before bonds. It then fits them with fitRate (a percentage
	 * or AVERAGE_BOND_ALGORITHM) and records an undo snapshot.
	 */
	void setStructure(Structure structure, int fitRate) {
		gm_destroy(ALL);
		zm_init();
		
		Atom[] amSet = structure.getAtoms();
		for (int i = amSet.length; --i >= 0;) if (amSet[i] != null) amSet[i].drawPlace = this;
		Link[] lmSet = structure.getLinks();
		for (int j = lmSet.length; --j >= 0;) if (lmSet[j] != null) lmSet[j].drawPlace = this;
		
		am_putReplica(amSet);
		lm_putReplica(lmSet);
		
		gm_fit(fitRate);
		um_fix();
	}

	void clear() {
		// After everything is destroyed, dss_trigger finds no atoms, so it resets the editor
		// states and returns to draw mode.
		gm_destroy(ALL);
		bufferedRepaint();
		um_fix();
		
		dss_trigger();
		structureEditor.recountScrollers();
	}
	
	
	//********************Selector (Groups Manager)**************

	Atom gm_add(String element, int x, int y) {
		// Atoms added here start outside any group.
		Atom a = am_add(Element.getNomber(element),x,y);
		a.group = 0;
		return a;
	}
	
	Atom gm_add(int n, int x, int y) {
		Atom a = am_add(n,x,y);
		a.group = 0;
		return a;
	}

	/**
	 * Copies a group (or ALL) from another panel into group 1 here, at the same coordinates,
	 * merging with atoms already under those points. The source atoms receive the coordinates of
	 * the atoms actually used, so the bond loop's point lookups find them. A bond that already
	 * joins the pair is returned by lm_add and still gets the rep increment.
	 */
	void gm_put(DrawPlace from, int group) {
			for (int i = 0; i < from.am_atomCnt; i++)
				if (from.am_set[i] != null && (from.am_set[i].group == group || group == ALL)) {
					Atom a = am_putAtom(from.am_set[i].element.nomber, from.am_set[i].x, from.am_set[i].y);
					a.charge = from.am_set[i].charge;
					from.am_set[i].x = a.x;
					from.am_set[i].y = a.y;
					a.group = 1;
				}
			for (int i = 0; i < from.lm_linkCnt; i++)
				if (from.lm_set[i] != null && (from.lm_set[i].group == group || group == ALL)) {
					Link l = lm_put(from.lm_set[i].first.x, from.lm_set[i].first.y, from.lm_set[i].second.x, from.lm_set[i].second.y,Link.TYPE_NORMAL);
					if (l != null) {
						// The bond starts as TYPE_NORMAL and is raised by rep - 1 steps.
						l.incRep(from.lm_set[i].rep - 1);
						l.group = 1;
					}
				}
	}
	
	/**
	 * Group under the point, with an atom taking precedence over a bond; an ungrouped atom falls
	 * through to the bond test, and 0 means none.
	 */
	int gm_inside(int x, int y) {
		Atom a = am_inside(x,y);
		if (a != null && a.group != ALL) return a.group;
		Link l = lm_inside(x,y);
		if (l != null && l.group != ALL) return l.group;
		return ALL;
	}

	void gm_selectAll(int group) {
		for (int i = 0; i < am_atomCnt; i++)
				if (am_set[i] != null) am_set[i].group = group;
		for (int i = 0; i < lm_linkCnt; i++)
				if (lm_set[i] != null) lm_set[i].group = group;
	}

	void gm_setFocused(int group, boolean focus) {
		// noPaint keeps the per-item changes off the screen; one buffered repaint at the end shows
		// the final state.
		noPaint = true;
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null && am_set[i].group == group) am_set[i].setFocused(focus);
		for (int i = 0; i < lm_linkCnt; i++)
			if (lm_set[i] != null && lm_set[i].group == group) lm_set[i].setFocused(focus);
		noPaint = false;
		bufferedRepaint();
	}
	
	void gm_destroy(int group) {
		// For each matching atom its bonds go first, then the atom itself. Afterwards atoms left
		// with no bonds are removed and bond groups are derived again. No repaint is made here.
		noPaint = true;
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null && (group == ALL || am_set[i].group == group)) {
				lm_destroyLinks(am_set[i]);
				am_remove(am_set[i]);
			}
		
		am_destroyAloneAtoms();
		lm_updateGroups();
		noPaint = false;
	}
	
	void gm_reset(int n) {
			am_resetGroup(n);
	}
	
	//************** Group **************************************
	
	//******** events *****************************************
	boolean gm_handleEvent(int nGroup, Event e) {
		// Control-move sees the event first and may start a group drag; then DELETE destroys the
		// group on a press and MOVE starts dragging it.
		ms_WAIT_FOR_SELECTION_STATE_Group(nGroup,e);
		switch (StructureEditor.drawState) {
			case StructureEditor.DELETE: 
				return gm_onDelete(nGroup,e.id,e.x,e.y);
			case StructureEditor.MOVE:
				
				return gm_onMove(nGroup,e.id,e.x,e.y);
		}
		return false;
	}

	
	boolean gm_onDelete(int nGroup, int type, int x, int y) {
		switch (type) {
			// Destroys the group, returns to draw mode if the drawing is now empty, and records an
			// undo snapshot.
			case Event.MOUSE_DOWN: gm_destroy(nGroup); dss_trigger(); um_fix(); return true;
		}
	return false;
	}

	boolean gm_onMove(int nGroup, int type, int x, int y) {
		switch (type) {
			case Event.MOUSE_DOWN: ds_init(nGroup,x,y); return true;
		}
	return false;
	}
	//*************************************************************
	
	
	
	void gm_shift(int n,int x, int y) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) if (n == ALL || am_set[i].group == n || am_set[i].group != -n && n < 0) {am_set[i].x += x; am_set[i].y += y;}
		if (n == ALL) {
			am_minX += x; am_maxX += x;
			am_minY += y; am_maxY += y;
		}
		else am_countMinMaxValues();
	}
	
	/**
	 * Rotates the atoms chosen as in gm_shift by angle about the panel origin (0, 0), not about
	 * the group's centre. Example: (10, 0) rotated by π/2 becomes (0, 10). An atom at the origin
	 * is left as is.
	 */
	void gm_rotate(int n, double angle) {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) if (n == ALL || am_set[i].group == n || am_set[i].group != -n && n < 0) {
				double a = 0.0;
				if (am_set[i].x != 0 || am_set[i].y != 0) {
					if (am_set[i].x > 0) a = Math.atan((double)am_set[i].y / am_set[i].x);
					else {
						a = Math.atan((double)am_set[i].y / -am_set[i].x);
						a = (am_set[i].y <= 0 ? -Math.PI : Math.PI) - a; 
					}
					a += angle;
					double r = Math.sqrt(am_set[i].x * am_set[i].x + am_set[i].y * am_set[i].y);
					am_set[i].x = (int)Math.round(r * Math.cos(a));
					am_set[i].y = (int)Math.round(r * Math.sin(a));
				}
			}
	}
	
	/**
	 * Looks at atoms only; bond groups are derived from them.
	 */
	boolean gm_isAnyGroupSelected() {
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) if (am_set[i].group != ALL) return true;
		return false;
	}
	
	/**
	 * Labels connected parts: each atom gets its own number from 2, clear of 0 and the selection
	 * number 1, and the larger number then spreads across bonds until a pass changes nothing.
	 * Example: the chain A(2)-B(3)-C(4) ends with 4 on all three atoms and both bonds.
	 */
	void gm_parseGroups() {
			int counter = 2;			
		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) am_set[i].group = counter++;
	
			for (boolean resume = true; resume; ) {
				resume = false;
				for (int i = 0; i < lm_linkCnt; i++)
					if (lm_set[i] != null) {
						if (lm_set[i].first.group > lm_set[i].second.group) {
							lm_set[i].group = lm_set[i].second.group = lm_set[i].first.group; resume = true;
						} else if (lm_set[i].first.group < lm_set[i].second.group) {
							lm_set[i].group = lm_set[i].first.group = lm_set[i].second.group; resume = true;
						} else if (lm_set[i].first.group != lm_set[i].group) {
							lm_set[i].group = lm_set[i].first.group; resume = true;
						}
					}
			}
	}

	/**
	 * Rescales and centres the drawing. In average-bond mode the mean bond length becomes
	 * zm_clickDrawGap pixels, falling back to the padded box diagonal when there are no bonds.
	 * Otherwise the padded box fills fitRate percent of the panel, and the smaller axis factor
	 * keeps the aspect ratio.
	 */
	void gm_fit(int fitRate) {
		am_countMinMaxValues();
		float xFactor, yFactor;
		
		if (fitRate == AVERAGE_BOND_ALGORITHM) {
			lm_countMinLinkSizes();
			int lSum = lm_averageLinksLength(null);
			if (lSum == 0) {
				int dx = am_maxX - am_minX;
				int dy = am_maxY - am_minY;
				lSum = (int)Math.sqrt(dx * dx + dy * dy);
			}
				
			xFactor = (float)zm_getClickGap() / lSum;
			yFactor = (float)zm_getClickGap() / lSum;
		}
		else {
			// Example: panel 400 x 300, fitRate 80 and box 200 x 100 give factors 1.6 and 2.4, so
			// 1.6 is used, with shifts (400 - 320) / 2 = 40 and (300 - 160) / 2 = 70.
			xFactor = (float)size().width * fitRate / (am_maxX - am_minX) / 100;
			yFactor = (float)size().height * fitRate / (am_maxY - am_minY) / 100;
		}
		float factor = Math.min(xFactor, yFactor);

		float shiftX = (size().width - factor * (am_maxX - am_minX)) / 2;
		float shiftY = (size().height - factor * (am_maxY - am_minY)) / 2;

		for (int i = 0; i < am_atomCnt; i++)
			if (am_set[i] != null) {
				am_set[i].x = Math.round((am_set[i].x - am_minX) * factor + shiftX);
				am_set[i].y = Math.round((am_set[i].y - am_minY) * factor + shiftY);
			}

		// Lengths changed with the scale, so each atom's shortest bond is recomputed.
		lm_countMinLinkSizes();
	}
	

	//***************focusing State****************************
	
	void fs_init(int type) {
		// Uses an off-panel point, so nothing is highlighted at first.
		fs_init(type,-100,-100);
		fs_hideGroup = fs_STANDART;
	}

	/**
	 * Drops the highlight references without unhighlighting the items, so anything highlighted
	 * should be released with fs_stop beforehand; the given point is checked at once.
	 */
	void fs_init(int type, int x, int y) {
		fs_state = type;
		fs_focusedAtom = null;
		fs_focusedLink = null;
		fs_nextX = new Integer(x);
		fs_nextY = new Integer(y);
		fs_toDo = false;
		fs_inside = false;
		fs_focusedGroup = 0;
		fs_hideGroup = 0;
		fs_enable = true;
  			fs_checkFocuse(x,y);
	}


void fs_checkMouse(Event e) {
	if (!fs_enable) return;
	// Only records the point on move and drag; the highlight change waits for fs_time.
	if (e.id == Event.MOUSE_MOVE || e.id == Event.MOUSE_DRAG) fs_checkPoint(e.x,e.y);
}

/**
 * Unhighlights everything and disables; does nothing when already stopped.
 */
void fs_stop() {
	if (!fs_enable) return;
	fs_focuseNone();
	fs_enable = false;
}

private void fs_focuseNone() {
	if (fs_focusedAtom != null) {
		fs_focusedAtom.setFocused(false);
		fs_focusedAtom = null;
	}
	if (fs_focusedLink != null) {
		fs_focusedLink.setFocused(false);
		fs_focusedLink = null;
	}
	if (fs_focusedGroup != 0) {
		gm_setFocused(fs_focusedGroup,false);
		fs_focusedGroup = 0;
	}
}

private void fs_checkPoint(int x, int y) {
		if (!fs_enable) return;
		synchronized (fs_nextX) {
			synchronized (fs_nextY) {
				fs_nextX = new Integer(x);
				fs_nextY = new Integer(y);
			}
		}
		fs_toDo = true;
}

/**
 * Moves the highlight to what lies under the point according to fs_state, unhighlighting the
 * previous item whenever it changes.
 */
void fs_checkFocuse(int x, int y) {
	if (!fs_enable) return;
			switch(fs_state) {
				case fs_ATOM:
					Atom atom = am_inside(x,y);
					if (atom == null && fs_focusedAtom != null) {
						fs_focusedAtom.setFocused(false);
						fs_focusedAtom = null;
					}
					else if (atom != null && atom != fs_focusedAtom) {
						if (fs_focusedAtom != null) fs_focusedAtom.setFocused(false);
						fs_focusedAtom = atom;
						fs_focusedAtom.setFocused(true);
					}
					break;
				case fs_LINK:
					Link c = lm_inside(x,y);
					if (c == null && fs_focusedLink != null) {
						fs_focusedLink.setFocused(false);
						fs_focusedLink = null;
					}
					else if (c != null && c != fs_focusedLink) {
						if (fs_focusedLink != null) fs_focusedLink.setFocused(false);
						fs_focusedLink = c;
						fs_focusedLink.setFocused(true);
					}
					break;
				case fs_GROUP:
					int groupNumber = gm_inside(x,y);
					// A grouped item under the point highlights the whole group and skips the atom
					// and bond checks.
					if (groupNumber != 0) {
						if (groupNumber == fs_focusedGroup) return;
						fs_focuseNone();
						fs_focusedGroup = groupNumber;
						gm_setFocused(fs_focusedGroup,true);
						return;
					}
					else if (fs_focusedGroup != 0) {
						gm_setFocused(fs_focusedGroup,false);
						fs_focusedGroup = 0;
					}
					// no group under the point: continue with the standard atom/link check
				case fs_STANDART:
					// An atom wins over a bond; highlighting an atom drops any bond highlight.
					atom = am_inside(x,y);
					if (atom != null) {
						if (atom != fs_focusedAtom) {
							if (fs_focusedLink != null) {
								fs_focusedLink.setFocused(false);
								fs_focusedLink = null;
							}
							if (fs_focusedAtom != null) fs_focusedAtom.setFocused(false);							
							fs_focusedAtom = atom;
							fs_focusedAtom.setFocused(true);
						}
					}
					else {
						if (fs_focusedAtom != null) {
							fs_focusedAtom.setFocused(false);
							fs_focusedAtom = null;
						}
						c = lm_inside(x,y);
						if (c != null) {
							if (c != fs_focusedLink) {
								if (fs_focusedLink != null) fs_focusedLink.setFocused(false);							
								fs_focusedLink = c;
								fs_focusedLink.setFocused(true);
							}
						}
						else if (fs_focusedLink != null) {
							fs_focusedLink.setFocused(false);
							fs_focusedLink = null;
						}
					}
			}
}

/**
 * Applies only the newest recorded point, once; fs_inside stops a nested call from running the
 * check a second time.
 */
void fs_time() {
  if (!fs_enable) return;
		if (fs_inside) return;
		if (fs_toDo) {
			fs_inside = true;
			fs_toDo = false;
			int x,y;
			synchronized (fs_nextX) {
				synchronized (fs_nextY) {
					x = fs_nextX;
					y = fs_nextY;
				}
			}
			fs_checkFocuse(x,y);
			fs_inside = false;
		}	
	}

/**
 * Drops the highlight if it is on atom a.
 */
void fs_destroyAtomNotify(Atom a) {
	if (!fs_enable) return;
		if (fs_focusedAtom == a) {
			fs_focusedAtom.setFocused(false);
			fs_focusedAtom = null;
		}
	}

void fs_destroyLinkNotify(Link c) {
	if (!fs_enable) return;
		if (fs_focusedLink == c) {
			fs_focusedLink.setFocused(false);
			fs_focusedLink = null;
		}
	}

//************Drag Atom State ********************************* 

	void ds_init(Atom a) {  //-------start draging atom
		ds_draggedAtom = a;
		ds_draggedLink = null;
		ds_draggedGroup = 0;
		ds_init(a.x,a.y);
	}
	
	/**
	 * Starts from the pointer, so the bond moves by the pointer's travel.
	 */
	void ds_init(Link c, int x, int y) {
		ds_draggedAtom = null;
		ds_draggedLink = c;
		ds_draggedGroup = 0;
		ds_init(x,y);

	}
	
	void ds_init(int n, int x, int y) {
		ds_draggedAtom = null;
		ds_draggedLink = null;
		ds_draggedGroup = n;		
		ds_init(x,y);
	}

	/**
	 * Sets framework so repaints during the drag use FRAMEWORK mode; a second start while dragging
	 * throws an Error.
	 */
	private void ds_init(int x, int y) {
			ds_currentX = x;
			ds_nextX = new Integer(x);
			ds_currentY = y;
			ds_nextY = new Integer(y);
			ds_toDo = false;
			ds_inside = false;
			if (ds_enable) throw new Error("DragState: Double enable");
					framework = true;
			ds_enable = true;
	}	

	void ds_checkMouse(Object source, Event e) {
		if (!ds_enable) return;
		// Only events from this panel count: a release ends the drag, and a drag records the
		// point.
		if (source == this && e.id == Event.MOUSE_UP) {
			ds_stop();
		}
		else if (source == this && e.id == Event.MOUSE_DRAG) ds_drag(e.x,e.y);
	}

	/**
	 * Cancels scrolling for the dragged item: srs_time first moves everything by (x, y) with
	 * gm_shift, then this moves the item back so it stays under the pointer.
	 */
	void ds_shift(int x, int y) {
		if (!ds_enable) return;
		if (ds_draggedAtom != null) am_shift(ds_draggedAtom,-x,-y);
		else if (ds_draggedLink != null) lm_shift(ds_draggedLink,-x,-y);
		else gm_shift(1,-x,-y);
	}
	
	void ds_drag(int x, int y) {
		synchronized (ds_nextX) {
			synchronized (ds_nextY) {
				ds_nextX = new Integer(x);
				ds_nextY = new Integer(y);
			}
		}
		ds_toDo = true;
	}
	
	/**
	 * Moves the item by the distance from the last applied point to the newest one, then repaints.
	 * Example: last (100, 50) and newest (112, 47) shift it by (12, -3).
	 */
	void ds_time() {
		if (!ds_enable) return;
		if (ds_inside) return;
		if (ds_toDo) {
			ds_inside = true;
			ds_toDo = false;
			int x,y;
			synchronized (ds_nextX) {
				synchronized (ds_nextY) {
					x = ds_nextX;
					y = ds_nextY;
				}
			}
			if (ds_draggedAtom != null) am_shift(ds_draggedAtom,x - ds_currentX, y - ds_currentY);
			else if (ds_draggedLink != null) lm_shift(ds_draggedLink,x - ds_currentX, y - ds_currentY);
			else gm_shift(1,x - ds_currentX, y - ds_currentY);
			ds_currentX = x;
			ds_currentY = y;
 			bufferedRepaint();
			ds_inside = false;
		}
	}
	
	/**
	 * Ends FRAMEWORK painting with a full repaint and hands over to control-move; only the ms_
	 * handler matching the current ms_state acts, and the others return.
	 */
	void ds_stop() {
		if (!ds_enable) throw new Error("DragState: Double stop");
					framework = false;
			ds_enable = false;
		bufferedRepaint();
		structureEditor.recountScrollers();
		ms_ATOM_DRAGING_STATE();
		ms_LINK_DRAGING_STATE();
		ms_GROUP_DRAGING_STATE();
	}

	//*******************Control Drag **********************************

	void ms_init() {
		// Starts in waiting state with group highlighting at an off-panel point; throws an Error
		// if already active.
		if (ms_enable) throw new Error("MoveState: Double enable");		
		ms_enable = true;
		fs_init(fs_GROUP,-100,-100);
		structureEditor.drawPlace.bufferedRepaint();
		ms_state = ms_WAIT_FOR_SELECTION_STATE;
	}

	/**
	 * A press on an atom of this panel while waiting stops highlighting and starts dragging that
	 * atom.
	 */
	void ms_WAIT_FOR_SELECTION_STATE_ATOM (Atom a, Event e) {
		if (!ms_enable) return;
		if (ms_state != ms_WAIT_FOR_SELECTION_STATE) return;
	
			if (a.drawPlace != this) return;
			if (e.id != Event.MOUSE_DOWN) return;
			fs_stop();
			ds_init(a);
			ms_state = ms_ATOM_DRAGING_STATE;
	}

		/**
		 * Same for a bond, dragged from the press point.
		 */
		void ms_WAIT_FOR_SELECTION_STATE_LINK (Link c, Event e) {
		if (!ms_enable) return;
		if (ms_state != ms_WAIT_FOR_SELECTION_STATE) return;
	
			if (c.drawPlace != this) return;
			if (e.id != Event.MOUSE_DOWN) return;
			fs_stop();
			ds_init(c,e.x,e.y);
			ms_state = ms_LINK_DRAGING_STATE;
	}

	/**
	 * Same for a group, without the panel check.
	 */
	void ms_WAIT_FOR_SELECTION_STATE_Group (int nGroup, Event e) {
		if (!ms_enable) return;
		if (ms_state != ms_WAIT_FOR_SELECTION_STATE) return;
	
			if (e.id != Event.MOUSE_DOWN) return;
			fs_stop();
			ds_init(nGroup,e.x,e.y);
			ms_state = ms_GROUP_DRAGING_STATE;
	}

	/**
	 * A press while nothing is highlighted starts a lasso instead.
	 */
	void ms_startSelecting (Event e, int x, int y) {
		if (!ms_enable) return;
		if (ms_state != ms_WAIT_FOR_SELECTION_STATE) return;
	
			if (e.id != Event.MOUSE_DOWN) return;
			fs_stop();
			sgs_init(sgs_WORK,x, y);
			ms_state = ms_GROUP_SELECTING_STATE;	
	}
		
	/**
	 * Ends an atom drag: the scrollbars are recounted, group highlighting resumes, an undo
	 * snapshot is taken and waiting resumes.
	 */
	void ms_ATOM_DRAGING_STATE() {
		if (!ms_enable) return;
		if (ms_state != ms_ATOM_DRAGING_STATE) return;
			structureEditor.recountScrollers();		
			fs_init(fs_GROUP,-100,-100);
			um_fix();
			ms_state = ms_WAIT_FOR_SELECTION_STATE;	
	}

	/**
	 * Same ending for a bond drag.
	 */
	void ms_LINK_DRAGING_STATE() {
		if (!ms_enable) return;
		if (ms_state != ms_LINK_DRAGING_STATE) return;
			structureEditor.recountScrollers();		
			fs_init(fs_GROUP,-100,-100);
			um_fix();
			ms_state = ms_WAIT_FOR_SELECTION_STATE;	
	}

	/**
	 * Same ending for a group drag.
	 */
	void ms_GROUP_DRAGING_STATE() {
		if (!ms_enable) return;
		if (ms_state != ms_GROUP_DRAGING_STATE) return;
			structureEditor.recountScrollers();		
			fs_init(fs_GROUP,-100,-100);
			um_fix();
			ms_state = ms_WAIT_FOR_SELECTION_STATE;	
	}

		/**
		 * Called when the lasso finishes; sgs_stop has already taken its undo snapshot.
		 */
		void ms_groupSelectingLeave() {
		if (!ms_enable) return;
		if (ms_state != ms_GROUP_SELECTING_STATE) return;
			ms_state = ms_WAIT_FOR_SELECTION_STATE;	
	}
	
	void ms_stop() {
		// Unhighlights and disables; throws an Error if not active.
		if (!ms_enable) throw new Error("MoveState: Double stop");
		fs_stop();
		ms_enable = false;
	}

	//******** Select Group State ******************************
	void sgs_init(int nFirstState, int x, int y) {
		// Throws an Error if a lasso is already active. Otherwise it records whether anything was
		// grouped, clears every group, stops highlighting and starts the polygon at the press
		// point.
		if (sgs_enable) throw new Error("SelectGroupState: Double enable");
		sgs_toDo = false;
		sgs_inside = false;
		sgs_group = nFirstState;
		sgs_anyGroupSelected = gm_isAnyGroupSelected();
		gm_reset(ALL);
			sgs_topX[0] = x;
			sgs_nextX = new Integer(x);
			sgs_topY[0] = y;
			sgs_nextY = new Integer(y);
			sgs_topCnt = 1;
		fs_stop();
		bufferedRepaint();
		sgs_state = sgs_WORK;
		sgs_enable = true;
	}


	/**
	 * Records the newest drag point; sgs_time adds it as a vertex.
	 */
	void sgs_onDrag(Event e) {
		if (!sgs_enable) return;
		if (e.id != Event.MOUSE_DRAG) return;
			synchronized (sgs_nextX) {
				synchronized (sgs_nextY) {
					sgs_nextX = new Integer(e.x);
					sgs_nextY = new Integer(e.y);
				}
			}
		sgs_toDo = true;
	}

	/**
	 * Adds the newest point as a vertex. The first sgs_showTop erases the old XOR closing edge,
	 * and after the vertex is added the second draws the new closing edge and the new segment. If
	 * the point repeats the last vertex, the closing edge is redrawn where it was.
	 */
	synchronized void sgs_time() {
		if (!sgs_enable) return;
		if (sgs_inside) return;
			if (sgs_toDo) {
				sgs_inside = true;
				sgs_toDo = false;
				
				sgs_showTop(graphics);
				
					sgs_addTop(sgs_nextX,sgs_nextY);
					sgs_showTop(graphics);

				sgs_inside = false;
			}
	}
	
	/**
	 * True when the point is at least borderWidth inside every edge; on a 400-wide panel that is x
	 * from 15 to 385.
	 */
	boolean sgs_inFastRegion(int x, int y) {
		return x >= borderWidth && y >= borderWidth && x <= size().width - borderWidth && y <= size().height - borderWidth;
	}

	/**
	 * Skips a point equal to the last vertex and refuses new ones at POLYGON_SIZE - 1 vertices;
	 * returns whether a vertex was added.
	 */
	boolean sgs_addTop (int x, int y) {
		if (sgs_topX[sgs_topCnt- 1] != x || sgs_topY[sgs_topCnt-1] != y) if (sgs_topCnt < POLYGON_SIZE - 1){
				sgs_topX[sgs_topCnt] = x;
				sgs_topY[sgs_topCnt++] = y;
				return true;
			}
		return false;
	}

	/**
	 * Full redraw of the lasso on repaint: the closing edge in XOR, then every segment in
	 * polygonColor, which sgs_showTop leaves set.
	 */
	void sgs_show(Graphics g) {
		if (!sgs_enable) return;
			sgs_showTop(g);
			for (int i = 1; i < sgs_topCnt; i++)
				g.drawLine(sgs_topX[i-1],sgs_topY[i-1],sgs_topX[i],sgs_topY[i]);
	}
		
	/**
	 * The closing edge back to the first vertex is XOR-drawn, so drawing it again erases it; the
	 * newest segment is drawn normally.
	 */
	void sgs_showTop(Graphics g) {
			g.setColor(Color.black);
		g.setXORMode(xorPolygonColor);
		g.drawLine(sgs_topX[sgs_topCnt- 1],sgs_topY[sgs_topCnt-1],sgs_topX[0],sgs_topY[0]);
		g.setPaintMode();
		g.setColor(polygonColor);
		if (sgs_topCnt > 1) g.drawLine(sgs_topX[sgs_topCnt- 2],sgs_topY[sgs_topCnt-2],sgs_topX[sgs_topCnt- 1],sgs_topY[sgs_topCnt-1]);
	}
	
	/**
	 * Moves the lasso with the drawing when it scrolls.
	 */
	void sgs_shift(int x, int y) {
		if (!sgs_enable) return;
		for (int i = 0; i < sgs_topCnt; i++) {
			sgs_topX[i] += x;
			sgs_topY[i] += y;
		}
	}
	
	/**
	 * A release at the exact press point counts as a click: a selection that existed at the start
	 * is cleared, otherwise everything joins group 1. Any other release closes the polygon and
	 * puts the atoms inside into group 1. Afterwards group highlighting resumes at the release
	 * point, an undo snapshot is taken and control-move is told.
	 */
	void sgs_stop(Event e) {
		if (!sgs_enable) return;
		if (e.id != Event.MOUSE_UP) return;
			if (sgs_topX[0] == e.x && sgs_topY[0] == e.y) {
				if (sgs_anyGroupSelected) {
					sgs_anyGroupSelected = false;
					gm_reset(ALL);
				}
				else gm_selectAll(1);
			}
			else {
					// Closes the polygon by repeating the first vertex in the slot sgs_addTop left
					// free.
					sgs_topX[sgs_topCnt] = sgs_topX[0];
					sgs_topY[sgs_topCnt++] = sgs_topY[0];
					am_selectGroup(1,sgs_topX,sgs_topY,sgs_topCnt);
			}
		fs_init(fs_GROUP,e.x,e.y);
		sgs_enable = false;
		bufferedRepaint();
		um_fix();
		ms_groupSelectingLeave();
	}
// ********** Gum Line State ************************
  
	void gls_init(int x, int y) {
		// Throws an Error if a line is already active; the line first appears on gls_time or a
		// repaint.
		if (gls_enable) throw new Error("Gum Line State: Double enable");
		gls_startX = x;
		gls_currentX = x;
		gls_nextX = new Integer(x);
		gls_startY = y;
		gls_currentY = y;
		gls_nextY = new Integer(y);
		gls_inside = false;
		gls_toDo = false;
		gls_enable = true;
	}

	void gls_drag(Event e) {
		if (!gls_enable) return;
		if (e.id != Event.MOUSE_DRAG) return;
		synchronized (gls_nextX) {
			synchronized (gls_nextY) {	
				gls_nextX = new Integer(e.x);
				gls_nextY = new Integer(e.y);
			}
		}	  
		gls_toDo = true;	      
	    }

  /**
   * Erases the old line by XOR-drawing it again, moves its end to the newest point and draws it
   * anew, all while holding gls_lock.
   */
  void gls_time() {   
		if (!gls_enable) return;
		if (gls_inside) return;
		if (gls_toDo) {
	  gls_inside = true;
				gls_toDo = false;
				synchronized (gls_lock) {
						gls_hide(graphics);
						synchronized (gls_nextX) {
							synchronized (gls_nextY) {
								gls_currentX = gls_nextX;
								gls_currentY = gls_nextY;
							}
						}
						gls_show(graphics);
				}
					gls_inside = false;
		}
	}
  
    /**
     * Show and hide draw the same XOR line; which name fits depends on whether the line is on
     * screen at the time.
     */
    void gls_show(Graphics g) {
	if (!gls_enable) return;
	gls_draw(g);
    }

    void gls_hide(Graphics g) {
	if (!gls_enable) return;
	gls_draw(g);
    }

    void gls_show() {
	gls_show(graphics);
    }
  
    void gls_hide() {
	gls_hide(graphics);
    }

    void gls_onScroll(int x, int y) {
	if (!gls_enable) return;
	// Only the start moves with the drawing; the end follows the pointer.
	gls_startX += x;
	gls_startY += y;
    }

    void gls_checkUp(Event e) {
	if (!gls_enable) return;
	// On release the line is erased and the state ends.
	if (e.id != Event.MOUSE_UP) return;
	if (!gls_enable)  throw new Error("Gum Line State: Double disble");
	gls_hide(graphics);
	gls_enable = false;
    }

    private void gls_stop(int x, int y) {
	if (!gls_enable)  throw new Error("Gum Line State: Double disble");
	gls_hide(graphics);
	gls_enable = false;
    }

    private void gls_draw(Graphics g) {
	// XOR against white, so a second identical stroke restores the pixels; skipped before the
	// first paint, when g is null.
	if (g == null) return ;
	synchronized (g) {
		g.setColor(gumLineColor);
	    g.setXORMode(Color.white);
	    g.drawLine(gls_startX, gls_startY, gls_currentX, gls_currentY);
	    g.setPaintMode();
	}
    }
//*****************ds_stuff***************************
     void dss_trigger() {
			// Acts only when no atom remains: it resets the editor's states, drops highlighting,
			// re-enters draw mode and resets the zoom.
			for (int i = 0; i < am_atomCnt; i++)
				if (am_set[i] != null) return;
			structureEditor.resetStates();
			if (fs_enable) fs_stop();
			dss_init();
			zm_init();
		}
     void dss_init (int elementNomber) {	
     		// Toolbar ids are ATOM_FIRST + element number - 1. Elements without their own button use
     		// ATOM_RECENT, which shows the element's short name.
     		if (structureEditor.atomToolbar.getButton((short)(ToolbarBox.ATOM_FIRST + elementNomber - 1)) != null) structureEditor.atomToolbar.setState(ToolbarBox.ATOM_FIRST + elementNomber - 1,true);
     		else {
     			structureEditor.recentElement = elementNomber;
     			ImageButton b = structureEditor.atomToolbar.getButton(ToolbarBox.ATOM_RECENT);
     			b.setState(true);
     			b.setName(ElementsPanel.AtomToShort(elementNomber));
     		}		
   			// Enters waiting state with atom-then-bond highlighting.
   			dss_elementNomber = elementNomber;
 			fs_init(fs_STANDART,-100,-100);
 			dss_newAtom = false;				
			dss_state = dss_WAIT_FOR_DRAW;
   		dss_enable = true;
  	}
     void dss_setDrawLinkType (int type) {
     	dss_drawLinkType = type;
     }
			void  dss_init() {
     		// Selects the draw tool and the global DRAW state, then enters with the editor's
     		// current element.
     		structureEditor.structureToolbar.setState(ToolbarBox.STRUCTURE_DRAW,true);
				StructureEditor.drawState = StructureEditor.DRAW;
		
				dss_init(structureEditor.drawElement);
			}
	
  /**
   * A press on an atom of this panel while waiting starts a bond drag: the rubber-band line starts
   * at the atom's position, and the press point is kept to tell a click from a drag.
   */
  void dss_startDrawFromAtom (Atom fromAtom, int x, int y) {
	    if (!dss_enable) return;
	    if (dss_state != dss_WAIT_FOR_DRAW) return;
	    if (fromAtom.drawPlace != this) return;
	    gls_init(fromAtom.x, fromAtom.y);
			dss_fromDragedAtom = fromAtom;
	    dss_newAtom = false;
	    dss_x = x;
	    dss_y = y;
	    fs_stop();
	    fs_init(fs_STANDART,x,y);
	    dss_state = dss_LINK_DRAGING;
	}

	/**
	 * A click on a bond while waiting. If the draw type equals the bond's rep, or normal bonds are
	 * being drawn and rep is above 0, the bond's order rises by one; otherwise the bond takes the
	 * draw type.
	 */
	void dss_nextLinkRep (Link link) {
	    if (!dss_enable) return;
	    if (dss_state != dss_WAIT_FOR_DRAW) return;
	    if (link.drawPlace != this) return;
	    
	    if (dss_drawLinkType == link.rep || dss_drawLinkType == Link.TYPE_NORMAL && link.rep > 0) link.incRep(1);
	    else link.setStereoOrNormalType(dss_drawLinkType);
	    bufferedRepaint();
	}
  
	/**
	 * A press on empty space creates the atom at once and starts a bond drag from it; dss_newAtom
	 * records that an atom was already added.
	 */
	void dss_drawNewAtom (int x, int y) {
	    if (!dss_enable) return;
	    if (dss_state != dss_WAIT_FOR_DRAW) return;
			Atom a = am_add(dss_elementNomber,x,y);
			dss_newAtom = true;
	    fs_stop();
	    fs_init(fs_STANDART,x,y);
	    bufferedRepaint();
	    gls_init(x,y);
			dss_fromDragedAtom = a;
	    dss_x = x;
	    dss_y = y;
	    dss_state = dss_LINK_DRAGING;
	}
  
	/**
	 * Release over atom a. At the press point, a different element replaces a's element;
	 * otherwise, unless the press created an atom, an atom of the current element is put at a's
	 * click position and bonded to the start atom. Released elsewhere on another atom, the two are
	 * bonded; elsewhere on the start atom, nothing is added. Each branch that changes the drawing
	 * ends with an undo snapshot.
	 */
	void dss_stopDrawLinkOnAtom(Atom a, int x, int y) {
	    if (!dss_enable) return;
	    if (dss_state != dss_LINK_DRAGING) return;
	    if (dss_x == x && dss_y == y) {
				if (a.element == null || a.element.nomber != dss_elementNomber) {
					a.setElement(new Element(dss_elementNomber));
					fs_stop();
					fs_init(fs_STANDART,x,y);
					bufferedRepaint();
					dss_state = dss_WAIT_FOR_DRAW;
					um_fix();
					return;
				}
	    	if (!dss_newAtom) {// put atom on atom
	    		Point p = a.getClickPosition();
		    	a = am_putAtom(dss_elementNomber,p.x, p.y);
		    	lm_add(dss_fromDragedAtom,a,dss_drawLinkType);
		    }
				fs_stop();
				fs_init(fs_STANDART,x,y);
				bufferedRepaint();
				dss_state = dss_WAIT_FOR_DRAW;
				um_fix();
				return;
			}
	    else if (dss_fromDragedAtom != a) {
				lm_add(dss_fromDragedAtom,a,dss_drawLinkType);
				fs_stop();
				fs_init(fs_STANDART,x,y);
				bufferedRepaint();
				dss_state = dss_WAIT_FOR_DRAW;
				um_fix();
				return;
			}
	    fs_stop();
	    fs_init(fs_STANDART,x,y);
	    dss_state = dss_WAIT_FOR_DRAW;
			// Only a press that created an atom left something to record here.
			if (dss_newAtom) um_fix();
	}

	/**
	 * Reports whether drawing is enabled and waiting for a press; a and the point are not used.
	 */
	boolean dss_up (Atom a, int x, int y) {
	    if (!dss_enable) return false;
	    return dss_state == dss_WAIT_FOR_DRAW;
	}

	/**
	 * Release over empty space: a new atom of the current element is put there and bonded to the
	 * start atom.
	 */
	void dss_stopDragingLinkOnWall (int x, int y) {
	    if (!dss_enable) return;
	    if (dss_state != dss_LINK_DRAGING) return;
	    fs_stop();
	    fs_init(fs_STANDART,x,y);
			Atom a = am_add(dss_elementNomber,x,y);	
	    lm_add(dss_fromDragedAtom,a,dss_drawLinkType);
	    bufferedRepaint();
	    // Checks the point again now that the new atom lies under it.
	    fs_checkFocuse(x,y);
			dss_state = dss_WAIT_FOR_DRAW;
			um_fix();
	}

	void dss_stop() {
	    // Allowed only while waiting; turns off the toolbar button that dss_init turned on, chosen
	    // the same way.
	    if (!dss_enable) throw new Error("Draw Structure State: Duble disable");
			if (dss_state != dss_WAIT_FOR_DRAW) throw new Error("Draw Structure State: Unexpected stop");
	    fs_stop();
			if (structureEditor.atomToolbar.getButton((short)(ToolbarBox.ATOM_FIRST + dss_elementNomber - 1)) != null) structureEditor.atomToolbar.setState(ToolbarBox.ATOM_FIRST + dss_elementNomber - 1,false);
			else structureEditor.atomToolbar.setState(ToolbarBox.ATOM_RECENT,false);
	    dss_enable = false;
	}

	//*********************Scroll Repaint Manager*****************************************
	void srs_init() {
		// Throws an Error if already active.
		if (srs_enable) throw new Error("Scroll Repaint Manger: Double enable");
		srs_requestReady = new Boolean(false);
		srs_directionX = srs_directionY = 0;
		srs_beasy = false;
		srs_enable = true;
	}
	
	void srs_stop() {
		// Spins until no srs_time call is running and no shift is pending, then disables.
		if (!srs_enable)  throw new Error("Scroll Reapint Manager: Double disable");
			while (srs_beasy || srs_requestReady) {}
		srs_enable = false;
	}
	
	/**
	 * Sets the shift that srs_time adds on each call, for continuous edge scrolling; (0, 0) stops
	 * it.
	 */
	void srs_direction(int x, int y) {
		if (!srs_enable) return;
		synchronized (this) {
			srs_directionX = x;
			srs_directionY = y;
			srs_requestReady = new Boolean(true);
		}
	}

	/**
	 * Adds to a pending shift, or replaces one already consumed. Example: pending (5, 0) plus move
	 * (3, 2) gives (8, 2).
	 */
	void srs_move(int x, int y) {
		if (!srs_enable) return;
		synchronized (this) {
			if (srs_requestReady) {
				srs_requestDX += x;
				srs_requestDY += y;
			}
			else {
				srs_requestDX = x;
				srs_requestDY = y;
			}
			srs_requestReady = new Boolean(true);
		}
	}

	/**
	 * Makes the pending vertical shift exactly T = am_topSpace - am_minY - scroll value
	 * (horizontal uses the left counterparts): srs_move adds T - DY to DY when a request is
	 * pending, and DY is 0 after srs_time has consumed one.
	 */
	void srs_update(BadScrollbar bar) {
		if (!srs_enable) return;
		if (bar.getOrientation() == Scrollbar.VERTICAL) srs_move(0, am_topSpace - am_minY - structureEditor.vScroller.getValue() - srs_requestDY);
		else srs_move(am_leftSpace - am_minX - structureEditor.hScroller.getValue() - srs_requestDX, 0);
	}
	
	/**
	 * Adds the continuous direction to the pending shift, then takes and clears it under the
	 * panel's monitor and applies it outside. The whole drawing moves, the dragged item,
	 * rubber-band start and lasso are compensated, and the buffer repaints.
	 */
	void srs_time() {
		if (!srs_enable) return;
		srs_beasy = true;
		synchronized (this) {
			if (srs_directionX != 0 || srs_directionY != 0) {
				srs_requestDX += srs_directionX;
				srs_requestDY += srs_directionY;
				srs_requestReady = new Boolean(true);
			}
		}
	
		if (srs_requestReady) {
			int x; 
			int y;
			synchronized (this) {
				x = srs_requestDX;
				y = srs_requestDY;
				srs_requestDX = 0;
				srs_requestDY = 0;
				srs_requestReady = new Boolean(false);
			}
		
			if (drs_enable && drs_state == drs_DRAG) {
				gm_shift(ALL,x,y);
				ds_shift(x,y);
				gls_onScroll(x,y);
				sgs_shift(x,y);

			}
			else {
				gm_shift(ALL,x,y);
				ds_shift(x,y);
				gls_onScroll(x,y);
				sgs_shift(x,y);
			}
			bufferedRepaint();
		}
		srs_beasy = false;
  }
  
  ///**********************Drag Sroll State**************************
  void drs_init() {
  		// Starts the scroll machine along with it; throws an Error if already active.
  		if (drs_enable) throw new Error("Drag Scrolling state : double enable");  		
  		srs_init();
  		drs_state = drs_WAIT_FOR_DRAG;
  		drs_enable = true;
  }
  void drs_stop() {
  		// Allowed only while no drag is in progress; does nothing when inactive.
  		if (!drs_enable) return;
  		if (drs_state != drs_WAIT_FOR_DRAG) throw new Error("Drag SCrolling state: unexpected stop");
  		srs_stop();
  		drs_enable = false;
  } 
  
  
  /**
   * A press arms edge scrolling for a drag that may follow.
   */
  void drs_startDrag(Event e) {
  		if (!drs_enable) return;
  		if (drs_state != drs_WAIT_FOR_DRAG) return;
  		if (e.id != Event.MOUSE_DOWN) return;  		
  		drs_state = drs_DRAG;
  } 
  
  /**
   * A release stops any continuous scroll and disarms.
   */
  void drs_finish(Event e) {	
  		if (!drs_enable) return;
  		if (drs_state != drs_DRAG && drs_state != drs_SCROLL) return;  		
  		if (e.id != Event.MOUSE_UP) return;
  		srs_direction(0,0);
  		drs_state = drs_WAIT_FOR_DRAG;
  }
  
  /**
   * A drag into the edge band starts continuous scrolling toward that edge. Near the left or top
   * the drawing moves by +scrollStep per srs_time call, near the right or bottom by -scrollStep.
   * Example: width 400 and x 390 > 385 give -10.
   */
  void drs_drag(Event e) {
  		if (!drs_enable) return;
  		if (drs_state != drs_DRAG) return;  		
  		if (e.id != Event.MOUSE_DRAG) return;
  		int drsX = 0, drsY = 0;
  		if (e.x < borderWidth) drsX = scrollStep;
  		if (e.y < borderWidth) drsY = scrollStep;
  		if (e.x > size().width - borderWidth) drsX = - scrollStep;
 			if (e.y > size().height - borderWidth) drsY = - scrollStep;
 			if (drsX == 0 && drsY == 0) return;
 			srs_direction(drsX, drsY);
  		drs_state = drs_SCROLL;
  }
  
  /**
   * While scrolling, the direction follows the pointer; leaving the edge band stops it and returns
   * to plain dragging.
   */
  void drs_scroll(Event e) {
  		if (!drs_enable) return;
  		if (drs_state != drs_SCROLL) return;  		
  		if (e.id != Event.MOUSE_DRAG) return;
  		int drsX = 0, drsY = 0;
  		if (e.x < borderWidth) drsX = scrollStep;
  		if (e.y < borderWidth) drsY = scrollStep;
  		if (e.x > size().width - borderWidth) drsX = - scrollStep;
 			if (e.y > size().height - borderWidth) drsY = - scrollStep;
 			if (drsX == 0 && drsY == 0) {
 				srs_direction(0,0);
 				drs_state = drs_DRAG;
 				return;
 			}
 			srs_direction(drsX, drsY);
  }
  
	//********************Undo Manager************************
	void um_init() {
		// Seven snapshot slots, filled by um_fix.
		um_atomReplics = new Atom[um_UNDO_DEPTH][];
		um_linkReplics = new Link[um_UNDO_DEPTH][];
		
		um_top = um_current = -1;
	}

	void um_setButtons() {
		um_fix();
		um_updateButtons();
	}
	
	/**
	 * Takes a snapshot after the current one, dropping any redo steps. When the current slot is
	 * the last, all snapshots slide down one and the oldest is lost. Example: with um_current 6,
	 * slots 1 to 6 move to 0 to 5 and the new snapshot goes to 6. Afterwards um_top equals
	 * um_current, so redo is off.
	 */
	void um_fix() {
		um_top = um_current;
		if (um_current == um_UNDO_DEPTH - 1) {	
			for (int i = 1; i < um_UNDO_DEPTH; i++) {
				um_atomReplics[i - 1] = um_atomReplics[i];
				um_linkReplics[i - 1] = um_linkReplics[i];
			}
			um_top--;
			um_current--;
		}
		// um_top was set to um_current above, so both increments land on the same index.
		um_atomReplics[++um_current] = am_getReplica();
		um_linkReplics[++um_top] = lm_getReplica(um_atomReplics[um_current]);
		structureEditor.doToolbar.setStateDirect(ToolbarBox.DO_UNDO,true,false);
		structureEditor.doToolbar.setStateDirect(ToolbarBox.DO_REDO,false,false);
	}
	
	void um_undo() {
		// Stops at the oldest snapshot.
		if (um_current == 0) return ;
		um_showReplic(--um_current);
	}

	void um_redo() {
		if (um_current == um_top) return ;
		um_showReplic(++um_current);
	}
	
	/**
	 * Atoms must be restored before bonds, because bonds are tied to am_set.
	 */
	void um_showReplic(int cycle) {
		am_putReplica(um_atomReplics[cycle]);
		lm_putReplica(um_linkReplics[cycle]);
		structureEditor.recountScrollers();
		bufferedRepaint();
		um_updateButtons();
	}

	void um_updateButtons() {
		structureEditor.doToolbar.setStateDirect(ToolbarBox.DO_UNDO,um_current != 0,false);
		structureEditor.doToolbar.setStateDirect(ToolbarBox.DO_REDO,um_current != um_top,false);
	}
	
	//****************************Font Manager*******************************************
	
	private final static int fm_fontSizes [] = {12, 11, 9, 12};
	private final static int fm_linkSizes [] = {40, 27, 1, 0};
	private final static String fm_FONT_NAME = "Helvetica";
	private final static int fm_FONT_STYLE = Font.PLAIN; 
	
	private int fm_fontCnt;
	private Font[] fm_fonts, fm_indexFonts;

	private void fm_init() {
		fm_fontCnt = fm_fontSizes.length;
		fm_fonts = new Font[fm_fontCnt];
		fm_indexFonts = new Font[fm_fontCnt];
		for (int i = 0; i < fm_fontCnt; i++) {
			fm_fonts[i] = new Font(fm_FONT_NAME, fm_FONT_STYLE, fm_fontSizes[i]);
			// Index fonts are five sixths of the size with integer division: 12 gives 10, 11 gives
			// 9, and 9 gives 7.
			fm_indexFonts[i] = new Font(fm_FONT_NAME, fm_FONT_STYLE, fm_fontSizes[i] * 5 / 6);
		}
	}
	
	/**
	 * Picks the first level whose threshold the size reaches, stopping at the last level; negative
	 * sizes count as 1. Example: size 30 picks level 1, 11 point.
	 */
	Font fm_getLinkFont(int size) {
		if (size < 0) size = 1;
		int levelCnt = 0;
		while (levelCnt < fm_fontCnt - 1) if (size >= fm_linkSizes[levelCnt]) break;
		else levelCnt++;
		return fm_fonts[levelCnt];
	}
	
	/**
	 * Same level choice, returning the smaller index font.
	 */
	Font fm_getLinkIndexFont(int size) {
		if (size < 0) size = 1;
		int levelCnt = 0;
		while (levelCnt < fm_fontCnt - 1) if (size >= fm_linkSizes[levelCnt]) break;
		else levelCnt++;
		return fm_indexFonts[levelCnt];
	}
	
	
	
	//*** Zoom Manager ****************
	double zm_normalRate;
	/**
	 * Bond length in pixels that gm_fit targets; it scales with zoom, so 44 becomes 57.2 after one
	 * zoom in.
	 */
	double zm_clickDrawGap;
	
	/**
	 * Scales coordinates about the panel centre, grows the target bond length, then commits. Undo
	 * snapshots hold only atoms and bonds, so undoing a zoom restores positions but leaves
	 * zm_clickDrawGap as is.
	 */
	void zm_zoomIn() {
		am_resize(ZOOM_RATE);
		zm_normalRate /= ZOOM_RATE;
		zm_clickDrawGap *= ZOOM_RATE;
		zm_commit();
	}
	
	void zm_zoomOut() {
		// Refused for small drawings; otherwise the inverse of zm_zoomIn.
		if (!zm_allowZoomOut()) return;
		am_resize(1.0 / ZOOM_RATE);
		zm_normalRate *= ZOOM_RATE;
		zm_clickDrawGap /= ZOOM_RATE;
		zm_commit();
	}
	
	void zm_init() {
		zm_normalRate = 1.0;
		zm_clickDrawGap = INITIAL_CLICK_DRAW_GAP;
	}
	
	double zm_getClickGap() {
		return zm_clickDrawGap;
	}
	
	/**
	 * Recounts the scrollbars, schedules an AWT repaint and records the zoom as an undo step.
	 */
	private void zm_commit() {
		structureEditor.recountScrollers();
		repaint();
		um_fix();	
	}
	
	/**
	 * Example: a 40 x 40 box gives 3200 and is refused, while 50 x 40 gives 4100 and is allowed.
	 * An empty drawing leaves the inverted box, whose differences wrap to 1, so zoom out is
	 * refused.
	 */
	private boolean zm_allowZoomOut() {
		am_precountMinMaxValues();
		int width = am_maxX - am_minX;
		int height = am_maxY - am_minY;
		// Zoom out is refused once the drawing's diagonal is CRITICAL_STRUCTURE_SIZE pixels or less.
		return width * width + height * height > CRITICAL_STRUCTURE_SIZE * CRITICAL_STRUCTURE_SIZE;
	}
}
