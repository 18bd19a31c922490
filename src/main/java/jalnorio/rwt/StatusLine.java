/*
 * Runs a status bar on BoxContainer in which each note is a Box kept in notes under its integer
 * id. addNote creates a box only once per id and flows it into the container. setNote sets its
 * text, and removeNote takes it out of both the container and the table.
 */
package jalnorio.rwt;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class StatusLine extends BoxContainer {
    static final int INITIAL_BOX_CNT = 20;
    private Hashtable notes;
    private Font statusFont;
    private Color noteBackgroundColor;

    public StatusLine() {
        super(20);
        notes = new Hashtable(20);
        statusFont = new Font("system", 0, 11);
        noteBackgroundColor = Color.white;
    }

    /**
     * A repeated id is ignored and keeps its first width; the box height is font size plus 2,
     * which is 13 for size 11.
     */
    public void addNote(int id, int w) {
        Integer key = new Integer(id);
        if (!notes.containsKey(key)) {
            Box b = new Box();
            b.resize(w, statusFont.getSize() + 2);
            b.backgroundColor = noteBackgroundColor;
            b.nameFont = statusFont;
            b.nameFontHeight--;
            b.setBuffered(true);
            b.raisedBorder = false;
            notes.put(key, b);
            addFlowBox(b, FLOW_VERTICAL, 1);
        }
    }

    /**
     * The id must have been added with addNote first; otherwise the lookup yields null and the
     * call throws NullPointerException.
     */
    public void setNote(int id, String s) {
        ((Box) notes.get(new Integer(id))).setName(s);
    }

    public void removeNote(int id) {
        Integer key = new Integer(id);
        removeBox((Box) notes.get(key));
        notes.remove(key);
    }
}
