/*
 * Extends java.awt.Event with this package's own event ids and extra payload fields that senders
 * fill as each id needs. Button ids run from 2001 to 2009, followed by image archive, timer,
 * window and layout ids; each value is distinct, and they are not kept in numeric order.
 */
package jalnorio.rwt;

import java.awt.Event;

public class MuscatEvent extends java.awt.Event {

    // Muscat button state event
    public static final short BUTTON_PUSH_DOWN  = 2001;
    /**
     * A press sends BUTTON_PUSH_DOWN, a release sends BUTTON_PUSH_UP, and a release inside also
     * sends BUTTON_PUSH_PRESSED.
     */
    public static final short BUTTON_PUSH_UP    = 2002;
    public static final short BUTTON_PUSH_PRESSED = 2003;
    public static final short BUTTON_CORNER_PRESSED = 2004;
	public static final short BUTTON_CHECK_DOWN = 2005;
    public static final short BUTTON_CHECK_UP   = 2006;
	public static final short BUTTON_CHECK_AGAIN   = 2007;
    public static final short BUTTON_MOUSE_ENTER= 2008;
    public static final short BUTTON_MOUSE_EXIT = 2009;

    /**
     * ARCHIVE_IMAGE_READY carries the archive in anyObject and the image index in shortValue.
     */
    public static final short ARCHIVE_IMAGE_READY  = 2010;
    public static final short ARCHIVE_IMAGE_UPDATE = 2011;
    public static final short TIMER_TICK = 2012;
    public static final short CURVE_ZOOM = 3000;

	public static final short SCALE_SET  = 4000;
	public static final short SCROLL_DRAG= 4001;
	public static final short SCROLL_SET = 4002;
	public static final short INFO_DESTROY = 4003;

    public static final short SERVICE_WINDOW_BUTTON1  = 2013;
    public static final short SERVICE_WINDOW_BUTTON2  = 2014;
	public static final short SERVICE_WINDOW_CHBOX  = 2019;
    public static final short SERVICE_WINDOW_DESTROY  = 2015;

	public static final short RESIZE  = 2016;
	public static final short PAINT = 2017;

    public static final short SELECT_ELEMENT  = 3013;
    public static final short TOOLBAR_EXIT  = 2018;


    // state change without notifying the owner
    public static final short NO_NOTIFICATION = 2501; 
    public static final short MOL_PERSENTAGE = 2502;

    public static final short LOADING_DONE = 6501;

    /**
     * The AWT event behind this one, if any.
     */
    public Event event;
    public Object anyObject;
    public short  shortValue;
    public float  floatValue1;
	public float  floatValue2;
    public int    intValue;
	public int    intValue1;
	public int    intValue2;

    /**
     * anyObj is passed to Event as its argument and is also kept in anyObject for typed access.
     */
    public MuscatEvent(Object target, short id, Event evt, Object anyObj) {
        super(target, id, anyObj);
        event = evt;
        anyObject = anyObj;
    }
}
