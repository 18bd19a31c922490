package jalnorio.rwt;

import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Class of boxes whch can contain other boxes.
 *   Native dispatching of events is same as AWT Container
 * does, but only on BoxContainer level.
 */
 
public class BoxContainer extends Box {

	/**
	 * Mask for the layout kind stored in the low four bits of layouts[].
	 */
	public static final short ORIENTATION = 0xf;
	public static final short STATIC = 1;
	public static final short FLOW_HORIZONTAL = 2;
	public static final short FLOW_VERTICAL = 4;
	public static final short BORDER = 8;
	 
	public static final short TOP = 1;
	public static final short BOTTOM = 2;
	public static final short LEFT = 3;
	public static final short RIGHT = 4;
	public static final short CENTER = 5;
		
	protected Box[] boxes;
 
	/**
	 * Per slot: the layout kind; value1 is the static x, the flow gap or the border side
	 * (TOP..CENTER); value2 is the static y or the border size. Values are stored as short.
	 */
	private short[] layouts;
	private short[] layoutValues1;
	private short[] layoutValues2;
 
	public int borderX;
	public int borderY;
 
	public BoxContainer(int maxBoxCnt) {
		alwaysFocused = true;
		init(maxBoxCnt);
		name = null;
		borderX = 2;
		borderY = 2;
	}

	/**
	 * Leaves boxes unallocated. A subclass must call init(int) before any add, layout, paint or
	 * event call.
	 */
	public BoxContainer() {
		alwaysFocused = true;
		name = null;
		borderX = 2;
		borderY = 2;
	}
	
	/**
	 *    The method add a Box object to boxes list,
	 * in fact, it just define the flow and 
	 * relationship between other boxes,
	 * real location of box is depend on its parent
	 * container's layout().
	 */
 
	public int addStaticBox(Box box, int x, int y) {
		return addBox(box, STATIC, x, y);
	}
 
	public int addStaticBox(Box box) {
		return addBox(box, STATIC, 0, 0);
	}
 
	public int addFlowBox(Box box, short flowLayout, int gap) {
		return addBox(box, flowLayout, gap, 0);
	}
 
	public int addBorderBox(Box box, short borderLayout, int size) {
		return addBox(box, BORDER, borderLayout, size);
	}
	
	/**
	 *   The method checks whether specified box object
	 * has already been added to internal boxes list.
	 */
 
	public boolean haveBox(Box box) {
		return Utils.getObjectIndex(boxes, box) != -1;
	}
	
	/**
	 *    The method remove a Box object from boxes list,
	 * but does not re-layout boxes list. User shall call layout()
	 * to regenerate the layout of boxes' location after one 
	 * or more removeBox() operation. Otherwise, other boxes'
	 * location will not change and won't occupy the position of
	 * removed box.
	 */
 
	public void removeBox(Box box) {
		boxes[Utils.getObjectIndex(boxes, box)] = null;
		paintAll = true;
		invalidate();
	}
	
	/**
	 *    The method checks whether specified box object
	 * has already been added to internal boxes list.
	 */
 
	public boolean hasBox(Box box) {
		return Utils.getObjectIndex(boxes, box) != -1;
	}

	public void removeAll() {
		Utils.removeAll(boxes);
	}

	/**
	 * 为容器中的Box成员设置名称字体、名称对齐方式等属性。
	 */
	 
	public void distributeProperties(Font font, boolean centered) {
		int i = boxes.length;
		while (--i >= 0) {
			if (boxes[i] == null) {
				continue;
			}
			boxes[i].distributeProperties(font, centered);
		}
	}
	
	/**
	 * 计算box的矩形区域
	 */
	 
	public void bound() {
		Rectangle bound = new Rectangle(0, 0);
		int i = boxes.length;
		while (--i >= 0) {
			if (boxes[i] == null) {
				continue;
			}
			bound.add(boxes[i]);
		}
		// Grows the union of the children by one pixel on every side.
		reshape(bound.x - 1, bound.y - 1, bound.width + 2,
				bound.height + 2);
		invalidate();
	}
	
	/**
	 *    The method reset the location and size of specified
	 * Box object and notifies to layout manager. For a static
	 * box the new location is remembered as its layout position.
	 * A flow layout can't be created for a box by calling
	 * this method. You should call addFlowBox() instead.
	 */
 
	public void reshapeBox(Box box, int x, int y, int w, int h) {
		box.reshape(x, y, w, h);
		int thisBoxObjectID= Utils.getObjectIndex(boxes, box);
 
		// Only static boxes remember their position; flow and border positions are recomputed by
		// layout().
		if (layouts[thisBoxObjectID]== STATIC) {
			layoutValues1[thisBoxObjectID] = (short) x;
			layoutValues2[thisBoxObjectID] = (short) y;
		}
		layout();
	}
	
	/**
	 * 对容器进行重新布局
	 */
 
	public void layout() {
		int startY;
		int endY;
		int startX;
		int endX;
		int i;
		boolean firstTime;
		
		firstTime = true;
		startX = endX = borderX;
		startY = endY = borderY;
		i = boxes.length;
		// Slots are visited from the highest index down, so later-added boxes are placed first.
		while (--i >= 0) {
			if (boxes[i] == null) {
				continue;
			}
			Box box = boxes[i];
			if ((layouts[i] & ORIENTATION) == STATIC) {
				startX = borderX + layoutValues1[i];
				startY = borderY + layoutValues2[i];
				box.move(startX, startY);
				startX += box.width;
				endY = startY + box.height;
			} else if ((layouts[i] & ORIENTATION) == FLOW_HORIZONTAL) {
				box.prefferedResize(width - startX - layoutValues1[i] -
						borderX, height - startY - borderY);
				// Wrap: when the box would cross the right border, it starts a new row below the
				// tallest recent box, indented by the gap. The gap is added between boxes but not
				// before the first one.
				if (startX + layoutValues1[i] + box.width > width - borderX) {
					startX = layoutValues1[i] - borderX;
					if (startX < 0) {
						startX = 0;
					}
					startX += borderX;
					startY = endY + layoutValues1[i];
				} else if (!firstTime) {
					startX += layoutValues1[i];
				}
				box.move(startX, startY);
				startX += box.width;
				endY = Math.max(endY, startY + box.height);
				firstTime = false;
			} else if ((layouts[i] & ORIENTATION) == FLOW_VERTICAL) {
				box.prefferedResize(width - startX - borderX, height -
						startY - layoutValues1[i] - borderY);
				if (startY + layoutValues1[i] + box.height > height -
						borderY) {
					startY = layoutValues1[i] - borderY;
					if (startY < 0) {
						startY = 0;
					}
					startY += borderY;
					startX = endX + layoutValues1[i];
				} else if (!firstTime) {
					startY += layoutValues1[i];
				}
				box.move(startX, startY);
				startY += box.height;
				endX = Math.max(endX, startX + box.width);
				firstTime = false;
			} else if ((layouts[i] & ORIENTATION) == BORDER) {
				// A single BORDER entry hands the whole container to borderLayout(), and no
				// further slots are processed here.
				borderLayout();
				break;
			}
		}
		paintAll = true;
		invalidate();
	}

	/**
	 *   The method dispatch event to its children component
	 * automatically. The extensive class of BoxContainer does not
	 * need to call super.handleEvent(Event) to dispatch event
	 * when it receive a event, unless you want to dispatch
	 * some user-defined event to its children component.
	 */
 
	public boolean handleEvent(Event event) {
		if (!enable) {
			return false;
		}

		// Custom events are consumed here and not passed to the children.
		if (event instanceof MuscatEvent) {
			return true;
		}
			// 鼠标进入、离开容器的事件由容器自身处理，不分发给子 Box
		if ((event.id == Event.MOUSE_ENTER) || (event.id == Event.MOUSE_EXIT)) {
			return super.handleEvent(event);
		}
		int prevX = 0;
		int prevY = 0;
		for (int i = 0; i < boxes.length; i++) {
			Box box;
			if ((box = boxes[i]) == null) {
				continue;
			}
			int x = box.x;
			int y = box.y;
			// The event is kept relative to the previous box, so this shift makes it relative to
			// the current box. Example: a point at (50,30) with a box at (10,5) becomes (40,25).
			// The final translate restores container coordinates.
			event.translate(prevX - x, prevY - y);
			prevX = x;
			prevY = y;
			int eventX = event.x;
			int eventY = event.y;
			if ((eventX >= 0) && (eventY >= 0) && (eventX <= box.width) &&
				(eventY <= box.height)) {
				if (!box.mouseIn) {
					box.mouseIn = true;
					box.handleEvent(new Event(box, Event.MOUSE_ENTER, null));
				}
				if (event.id == Event.MOUSE_DOWN) {
					box.mousePressed = true;
				}
			} else if (box.mouseIn) {
				box.mouseIn = false;
				box.handleEvent(new Event(box, Event.MOUSE_EXIT, null));
			}

			// A pressed box keeps getting events after the mouse leaves it, until MOUSE_UP.
			if (box.mouseIn || box.mousePressed || box.alwaysFocused) {
				box.handleEvent(event);
			}
			if (event.id == Event.MOUSE_UP) {
				box.mousePressed = false;
			}
		}
		event.translate(prevX, prevY);
		return true;
	}

	public void paint(Graphics g, boolean paintAll) {
		paintAll = paintAll || this.paintAll;
		if (paintAll) {
			super.paint(g, true);
		}
		int i = boxes.length;
		while (--i >= 0) {
			Box box;
			if ((box= boxes[i]) == null) {
				continue;
			}
			// Each child paints into a clipped Graphics whose origin is at the child position.
			box.systemPaint(g.create(box.x, box.y, box.width, box.height), paintAll || box.paintAll);
		}
		this.paintAll = false;
	}
 
	public void resize(int w, int h) {
		super.resize(w, h);
		layout();
		invalidate();
	}

	/**
	 * 计算容器的最大区域后，重置它的大小、位置。
	 */
	
	public void prefferedResize(int w, int h) {
		resize(w, h);
		bound();
	}
 
	/**
	 * The container is valid only when every child is valid as well.
	 */
	public boolean isValid() {
		int i = boxes.length;
		while (--i >= 0) {
			Box box;
			if (((box= boxes[i]) == null) || box.isValid()) {
				continue;
			}
			return false;
		}
		return super.isValid();
	}
 
	public void validate() {
		super.validate();
		int i = boxes.length;
		while (--i >= 0) {
			if (boxes[i] == null) {
				continue;
			}
			boxes[i].validate();
		}
	}
	
	private void setDefaultProperties() {
		name = null;
		borderX = 2;
		borderY = 2;
	}
	
	protected void init(int maxBoxCnt) {
		boxes = new Box[maxBoxCnt];
		layouts = new short[maxBoxCnt];
		layoutValues1 = new short[maxBoxCnt];
		layoutValues2 = new short[maxBoxCnt];
	}
	
	private int addBox(Box box, short layout, int layoutValue1, int layoutValue2) {
		box.parentBoxContainer= this;
		box.parentBoxPanel= parentBoxPanel;
		int boxObjectID = Utils.addObject(boxes, box);
		layouts[boxObjectID] = layout;
		layoutValues1[boxObjectID] = (short)layoutValue1;
		layoutValues2[boxObjectID] = (short)layoutValue2;
		return boxObjectID;
	}
 
	/**
	 * The first pass finds each edge size as the largest requested size, never less than the
	 * border. The second pass places each box, so LEFT, RIGHT and CENTER fill the height between
	 * TOP and BOTTOM.
	 */
	private void borderLayout() {
		int left = borderX;
		int right = borderX;
		int top = borderY;
		int bottom = borderY;
		int i = boxes.length;
		while (--i >= 0) {
			if ((boxes[i] == null) || ((layouts[i] & ORIENTATION) != BORDER)) {
				continue;
			}
			short value2 = layoutValues2[i];
			if (layoutValues1[i] == TOP) {
				top = Math.max(top, value2);
			} else if (layoutValues1[i] == BOTTOM) {
				bottom = Math.max(bottom, value2);
			} else if (layoutValues1[i] == LEFT) {
				left = Math.max(left, value2);
			} else if (layoutValues1[i] == RIGHT) {
				right = Math.max(right, value2);
			}
		}
 
		i = boxes.length;
		int centerHeight = height - top - bottom;
		int centerWidth = width - right - left;
		while (--i >= 0) {
			if ((boxes[i] == null) || ((layouts[i] & ORIENTATION) != BORDER)) {
				continue;
			}
			Box box = boxes[i];
			if (layoutValues1[i] == TOP) {
				box.reshape(0, 0, width, top);
			} else if (layoutValues1[i] == BOTTOM) {
				box.reshape(0, height - bottom, width, bottom);
			} else if (layoutValues1[i] == LEFT) {
				box.reshape(0, top, left, centerHeight);
			} else if (layoutValues1[i] == RIGHT) {
				box.reshape(width - right, top, right, centerHeight);
			} else if (layoutValues1[i] == CENTER) {
				box.reshape(left, top, centerWidth, centerHeight);
			}
		}
	}

}
