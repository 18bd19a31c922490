/*
 * A horizontal or vertical AWT scrollbar whose range can start below zero, passing every scroll
 * event to the DrawPlace of its editor.
 */
package jalnorio.StructureDrawing;

import java.awt.Event;
import java.awt.Scrollbar;

public class BadScrollbar extends Scrollbar
{
private StructureEditor structureEditor;
public BadScrollbar(StructureEditor se, int orient)
{
	super(orient);
	structureEditor = se;
}
/**
 * A negative d_min shifts the range up; for d_min -50, max 200 and page 100 the value is 50 and
 * the maximum 250.
 */
public void setRealValues(int d_min, int max, int pageSize)
{
	if (d_min > 0) setValues(0, pageSize, 0, Math.max(max, pageSize));
	else  setValues(-d_min, pageSize, 0, Math.max(max, pageSize) - d_min);
}
public boolean handleEvent(Event ev)
{
	switch (ev.id)
	{
		case Event.SCROLL_LINE_UP:
		case Event.SCROLL_LINE_DOWN:
		case Event.SCROLL_PAGE_UP:
		case Event.SCROLL_PAGE_DOWN:
		case Event.SCROLL_ABSOLUTE:
		{
			structureEditor.drawPlace.srs_update(this);
			return true;
		}
	}
	// Other events go on to the scrollbar's own handling and, unhandled there, to the parent.
	return super.handleEvent(ev);
}
}
