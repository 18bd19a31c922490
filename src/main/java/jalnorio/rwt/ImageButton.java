/*
 * Shows a clickable box that draws either an image from a SimpleImageArchive or its name text, and
 * then a border that shows whether it is pressed or selected. handleEvent turns AWT mouse events
 * into MuscatEvent ids and sends them to the owner through owner.handleEvent(id, evt, this). PUSH
 * and SELECT buttons act on press and release, while CHECK and CORNER buttons flip a kept state,
 * and buttonGroup makes them act as a radio set. A CORNER button also has a triangle at its
 * bottom-right corner that opens a popup toolbar, and the button chosen there is copied into this
 * one. changingButtonState tracks a press in progress between mouse down and mouse up, and paint
 * redraws the state border whenever invalidate has cleared the valid flag.
 */
package jalnorio.rwt;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Button with custom image
 *
 * Variable 'changingButtonState' used for indication of currect button state
 */
public class ImageButton extends Box{
    // Core data
    protected EventHandler owner;       // message passing owner
    /**
     * When set, setState(true) first sets every member to false, which gives radio behaviour; a
     * click on an already selected grouped CHECK button sends BUTTON_CHECK_AGAIN instead of
     * clearing it.
     */
    protected ImageButton[] buttonGroup;// pointers to synchronized button
    /**
     * When non-null, paint draws image imageId from this archive instead of the name; it is set by
     * setImageArchive, by an ARCHIVE_IMAGE_READY event or by inheritSelect.
     */
    protected SimpleImageArchive buttonImageArchive;
    /**
     * Receives this button's name on mouse enter, and is cleared on exit only while it still holds
     * that same String object.
     */
    protected Box tipBox;               // pointer to tipBox - status line
    /**
     * Used only by CORNER buttons and set by setPopup; popupPanel wraps the toolbar and is shown
     * or hidden by a click on the corner triangle.
     */
    ToolbarBox popupToolbar;
    BoxPanel popupPanel;
    
    // Button initialization and other image part
    protected short imageId;   // index of image archive
    /**
     * When false, native mouse events go to Box.handleEvent and paintButtonState draws three flat
     * nested rectangles.
     */
    protected boolean enable;           // visibility and activity
    /**
     * Kept for CHECK and CORNER buttons and drawn as a sunken border; it changes only through
     * setThisButtonState or setStateDirect.
     */
    protected boolean state;            // button state (selected or not)
    /**
     * Set on MOUSE_DOWN inside the button and cleared on MOUSE_UP for every type except SELECT,
     * which starts true and is cleared only by inheritSelect.
     */
    protected boolean changingButtonState;
        // state 'have sence' only if mouseIn ==true. It's not change if you drag mouse out.
        // so, if (mouseIn==false) you should use not state, but changingButtonState
    
    // Button types and specific operation
    public static final byte NORMAL    = 1;
    public static final byte SEASON97  = 2;
    /**
     * PUSH and SELECT report BUTTON_PUSH_DOWN, BUTTON_PUSH_UP and BUTTON_PUSH_PRESSED, while CHECK
     * and CORNER flip state on release; NORMAL and SEASON97 get no press handling in handleEvent.
     */
    public static final byte PUSH      = 3;
    public static final byte CHECK     = 4;
    public static final byte CORNER    = 5;
    public static final byte SELECT    = 6;


    /**
     * Any value other than PUSH, SELECT, CHECK or CORNER gets only the enter and exit
     * notifications, and while enabled only the borderColor rectangle is drawn.
     */
    protected int type;                 // See constants above
    /**
     * Replaced by the chosen button's id in inheritSelect.
     */
    short id;
    private static final String badButtonOperation="Bad Button Operation";
    
    
    // Button geometry & decoration data
    protected byte style;               // button style
    
    /**
     * cornerSize is the length of the triangle's legs before a 4 pixel inset; cornerXs and
     * cornerYs hold its three vertices, and the line y = cornerLineK*x + cornerLineB through its
     * hypotenuse is the MOUSE_DOWN hit test.
     */
    protected Color cornerColor;        // color of corner checkbox
    protected int cornerSize;
    protected boolean blackBorder;
    protected int cornerXs[];           // Traingle X points for corner checkbox 
    protected int cornerYs[];           // Traingle Y points for corner checkbox
    protected float cornerLineK;        // tilt angle for corner checkbox 
    protected float cornerLineB;        // shift value  for corner checkbox

    
    // class constructor 
    public ImageButton(EventHandler _owner, short _id, String _name, int _width, int _height, int _type,
                       ImageButton[] _buttonGroup) {
        // Sizes the box first, because updateProperties builds the corner geometry from width and
        // height.
        resize(_width, _height);
        id=_id;
        owner = _owner;                 // message passing owner
        name = _name;                   // button name
        type = _type;                   // button type
        // A SELECT button starts with a press in progress, and MOUSE_UP never clears it for
        // SELECT, so each release over a SELECT button reports BUTTON_PUSH_UP.
        changingButtonState = (_type==SELECT);
        buttonGroup = _buttonGroup;

        enable = true;                  // button enabled
        invalidate();
        // Defaults must come first, because updateProperties reads cornerSize.
        setDefaultProperties();
        updateProperties();
    }


    //------------------------------- Exported button operations ------------------------------------//

    public void    setButtonName(String newName){
        name = newName;
        // A renamed button needs repainting only when it has no image, since otherwise the image
        // is drawn and not the name.
        if (buttonImageArchive==null) {
            paintAll=true;
            invalidate();
        }
    }

    public void    setImageArchive(SimpleImageArchive newImageArchive, short newImageId) {
        buttonImageArchive = newImageArchive;
        imageId = newImageId;
        // paintAll is set along with invalidate here, and _validate clears it again during paint.
        paintAll=true;
        invalidate();
    }

    public void    setOwner(EventHandler newOwner){
        owner = newOwner;
    }

    // a disabled button is enabled again by setState()
    public void    setState(boolean newState) {setState(newState, false);}
    /**
     * A disabled button is enabled and skips the equality check. forceReset also gets past that
     * check, so the group is cleared again, but setThisButtonState notifies only on a real change.
     * For example, closePopup calling setState(true, true) on an already selected button clears
     * the other group members and sends nothing for this one.
     */
    public void    setState(boolean newState, boolean forceReset) {
        // if button disable - setState enable status
        if (!enable) enable = true; else
        // if button in this state, and no force reset - do nothing
        if (state == newState && !forceReset) return;

        // if button in group - reset other groups elements
        if (buttonGroup != null && newState) {
            // Walks the group from the end, and each member that was selected notifies
            // BUTTON_CHECK_UP as it drops to false.
            int i=buttonGroup.length;
            while (--i>=0)
                buttonGroup[i].setState(false);
        }
        // set this button state
        setThisButtonState(newState, newState ? MuscatEvent.BUTTON_CHECK_DOWN : MuscatEvent.BUTTON_CHECK_UP);
    }

    public void    setEnable(boolean newEnable) {
        // Repaints only when the flag really changes.
        if (enable != newEnable) {
            enable = newEnable;
            invalidate();
        }
    }

    // SetButtonState - two variable operatin
    public void    setStateDirect(boolean newEnable, boolean newState) {
        // Sets both flags with no group reset and no owner notification.
        enable = newEnable;
        state = newState;
        invalidate();
    }

    public void    setTipBox(Box newTipBox) {tipBox = newTipBox;}

    public void setPopup(BoxPanel _parentBoxPanel, ToolbarBox _popupToolbar){
        // Popups are allowed only on CORNER buttons, and any other type throws an Error.
        if(type!=CORNER) throw new Error("Unable toolbar 4 !corner");
        popupToolbar=_popupToolbar;
        parentBoxPanel=_parentBoxPanel;
        popupPanel = new BoxPanel(popupToolbar);
        // On Windows and Mac the popup panel is added once here; on other systems showPopup() adds
        // it at index 0, the top of the z-order, each time it opens.
        if (PlatformServiceProvider.isWindows())
            parentBoxPanel.add(popupPanel);
        // The panel starts hidden, and the first click on the corner triangle shows it through
        // showPopup.
        popupPanel.hide();
    }
    //------------- override Box, (Image)Button, and NXBox methods ------------------------------------//

    //  paint() must cangin state without call validate()
    //  because this method may be client of this event
    public void    validate() {}
    /**
     * Called from paint to mark the button valid and clear paintAll; validate above does nothing,
     * so outside validation leaves these flags alone.
     */
    public void    _validate() {
        valid=true;
        paintAll=false;
    }

    /**
     * Consumes every MuscatEvent. Native events are handled only while the button is enabled;
     * while disabled they go to Box and true is returned.
     */
    public boolean handleEvent(Event evt) {
        // Muscat Mode
        if (evt instanceof MuscatEvent) {
            MuscatEvent mevt = (MuscatEvent)evt;
            // ARCHIVE_IMAGE_READY carries the archive in anyObject and the image index in
            // shortValue; BUTTON_PUSH_PRESSED closes the popup and takes anyObject as the chosen
            // ImageButton, while TOOLBAR_EXIT closes it with no choice.
            if (mevt.id == MuscatEvent.ARCHIVE_IMAGE_READY)
                setImageArchive((SimpleImageArchive)mevt.anyObject, mevt.shortValue);
            else if (mevt.id == MuscatEvent.ARCHIVE_IMAGE_UPDATE){
                paintAll=true;
                invalidate();
            }
            else if (mevt.id==MuscatEvent.BUTTON_PUSH_PRESSED)
                closePopup((ImageButton)mevt.anyObject);
            else if (mevt.id==MuscatEvent.TOOLBAR_EXIT)
                closePopup(null);
            // Any other MuscatEvent id is also reported as handled.
            return true;
        }

        if (enable) {
            // Native Mode
            switch (evt.id) {

            case Event.MOUSE_DOWN:
                // A click on or below the hypotenuse line counts as a hit on the corner triangle,
                // and the normal press handling is skipped.
                if(type==CORNER&&mouseIn&&evt.y>=cornerLineK*evt.x+cornerLineB){
                    owner.handleEvent(MuscatEvent.BUTTON_CORNER_PRESSED, evt, this);
                    // The same click toggles the popup between shown and hidden.
                    if(popupPanel.isVisible()) popupPanel.hide();
                    else showPopup();
                    break;
                }

                // A press inside the button starts changingButtonState and repaints it sunken;
                // PUSH and SELECT also report BUTTON_PUSH_DOWN right away.
                if ((type==PUSH || type==SELECT) && mouseIn)  {
                    changingButtonState = true;
                    owner.handleEvent(MuscatEvent.BUTTON_PUSH_DOWN, evt, this);
                    invalidate();
                } else
                if ((type==CHECK || type==CORNER) && mouseIn)  {
                    changingButtonState = true;
                    invalidate();
                } 
                else
                if (type==SELECT && mouseIn)
                    owner.handleEvent(MuscatEvent.BUTTON_PUSH_DOWN, evt, this);
                else{
                    if (type==SELECT && mouseIn) {
                        changingButtonState = true;
                        owner.handleEvent(MuscatEvent.BUTTON_PUSH_DOWN, evt, this);
                        invalidate();
                    }
                }
                break;

            case Event.MOUSE_UP:
                // BUTTON_PUSH_UP is sent on every release of a started press, but
                // BUTTON_PUSH_PRESSED only when the mouse is still inside.
                if ((type==PUSH || type==SELECT) && changingButtonState)  {
                    if (type != SELECT)
                        changingButtonState = false;
                    owner.handleEvent(MuscatEvent.BUTTON_PUSH_UP, evt, this);
                    if (mouseIn)
                        owner.handleEvent(MuscatEvent.BUTTON_PUSH_PRESSED, null, this);
                    invalidate();
                } else
                if ((type==CHECK || type==CORNER) && changingButtonState)  {
                    // A release outside leaves state as it was. Inside, a selected member of a
                    // group sends BUTTON_CHECK_AGAIN; otherwise setState flips state and notifies
                    // BUTTON_CHECK_DOWN or BUTTON_CHECK_UP.
                    changingButtonState = false;
                    if (mouseIn)
                        if (buttonGroup != null && state){
                            if(buttonGroup != null && state)
                                owner.handleEvent(MuscatEvent.BUTTON_CHECK_AGAIN, null, this);
                        }else
                            setState(!state);
                    invalidate();
                }
                break;

            case Event.MOUSE_ENTER:
                // Dragging back in with a press still in progress sends BUTTON_PUSH_DOWN again and
                // restores the pressed look.
                if (tipBox != null ) tipBox.setName(name);
                owner.handleEvent(MuscatEvent.BUTTON_MOUSE_ENTER, evt, this);
                if ((type==PUSH || type==SELECT) && changingButtonState) {
                    owner.handleEvent(MuscatEvent.BUTTON_PUSH_DOWN, evt, this);
                    invalidate();
                } else
                if ((type==CHECK || type==CORNER) && changingButtonState) invalidate();
                break;

            case Event.MOUSE_EXIT:
                // Compares references, so a tip that another button has since replaced stays as it
                // is.
                if (tipBox != null && tipBox.name == name) tipBox.setName("");
                // Leaving during a press sends BUTTON_PUSH_UP but keeps changingButtonState, so
                // coming back in resumes the press.
                if ((type==PUSH || type==SELECT)&& changingButtonState) {
                    owner.handleEvent(MuscatEvent.BUTTON_PUSH_UP, evt, this);
                    invalidate();
                } else
                if ((type==CHECK || type==CORNER) && changingButtonState) invalidate();
                owner.handleEvent(MuscatEvent.BUTTON_MOUSE_EXIT, evt, this);
                break;

            // Unhandled native ids return false while the button is enabled.
            default: return false;
            }
            return true;
        }
        super.handleEvent(evt);
        return true;
    }
    
    public void paint(Graphics gr, boolean forced) {
        // Records validity before _validate sets it, so an invalidated button redraws its state
        // border even when paint is not forced.
        boolean wasValid=isValid();
        _validate();
        

        // 0. Button with image
        // 2. Button with text, but image exist
        if (buttonImageArchive!=null && forced)
            paintButtonImage(gr);
        else
        // 1. Button name
        if (buttonImageArchive==null && name!=null && forced)
            super.paint(gr, forced);
        
        // 3. Button state
        if (!wasValid||forced) paintButtonState(gr);
    }

    //----------------------------- end Box & Label methods overriding ---------------------------//
    //-- private or protected methods -------------------------------------------------------------

    private void setDefaultProperties() {

        // Defaults used by paint: dark blue name text, light grey inner border, a 19 pixel corner
        // and a black outer frame.
        style = NORMAL;                         // button style
        nameColor = new Color(0, 0, 128);       // dark blue
        borderColor = Color.lightGray;                         
        cornerColor = Color.black;              // black color of corner
        cornerSize  = 19;                       // Size of corner triangle
        blackBorder = true;
    }

    private void updateProperties(){
        // Shrinks the inherited name font height by one; in this class only the constructor calls
        // updateProperties.
        nameFontHeight--;
        // - - - - - - - - - - - - - - - - - - - - - -
        // corner style initialization
        cornerXs = new int[3];                  // X points of corner
        // The triangle has its right angle at (width-2, height-2), and each leg ends cornerSize-6
        // pixels away.
        cornerXs[0] = width - cornerSize + 4;
        cornerXs[2] = width-2;
        cornerXs[1] = width-2;

        cornerYs = new int[3];                  // Y points of corner
        cornerYs[0] = height-2;
        cornerYs[2] = height - cornerSize + 4;
        cornerYs[1] = height-2;
        
        // For a 40x30 button with cornerSize 19, the vertices are (25,28), (38,28) and (38,15); w
        // = -13, K = 13/-13 = -1 and B = (375-1064)/-13 = 53. A click at (35,25) gives 25 >= 18, a
        // hit, while (10,10) gives 10 >= 43, a miss.
        float w =  cornerXs[0] - cornerXs[2];
        cornerLineK = (cornerYs[0] - cornerYs[2])/w;
        cornerLineB = (cornerXs[0]*cornerYs[2]-cornerXs[2]*cornerYs[0])/w;
    }


    /**
     * Does nothing when the state is unchanged, and skips the owner call when NO_NOTIFICATION is
     * passed.
     */
    private void setThisButtonState(boolean newState, short notifyEvent) {
        if (state != newState) {
            state = newState;
            invalidate();
            if (notifyEvent != MuscatEvent.NO_NOTIFICATION)
                owner.handleEvent(notifyEvent, null, this);
        }
    }

    private void showPopup() {
        // Restyles the toolbar on every opening; it is resized large and then bound() is called,
        // and its resulting width and height size the panel.
        popupToolbar.border3D=true;
        popupToolbar.raisedBorder=true;
        popupToolbar.borderColor=Color.lightGray;
        popupToolbar.borderX=2;
        popupToolbar.borderY=2;
        popupToolbar.resize(1000,1000);
        popupToolbar.bound();  
        // Makes this button the owner of the toolbar's buttons and its exit handler, which matches
        // the BUTTON_PUSH_PRESSED and TOOLBAR_EXIT cases in handleEvent.
        popupToolbar.setButtonOwners(this);
        popupToolbar.setExitHandler(this);
        
        Point absolute=getAbsolute();        
        // Places the panel's corner at the top-left of the corner triangle's square, in absolute
        // coordinates.
        popupPanel.reshape(absolute.x+width-cornerSize, absolute.y+height-cornerSize, popupToolbar.width, popupToolbar.height);
        if(!PlatformServiceProvider.isWindows()) parentBoxPanel.add(popupPanel, 0);
        popupPanel.show();
    }
    
    private void closePopup(ImageButton choice){
        // Hides the panel. With a choice, this button takes over the choice's look and id and is
        // forced to selected, so its group is cleared.
        popupPanel.hide();
        if(choice!=null){
            inheritSelect(choice);
            setState(true, true);
            paintAll=true;
        }
    }
    
    void inheritSelect(ImageButton source){
        // Copies the archive, tip box, id, image index and name. A name that starts with "(" must
        // contain ")" and is cut to the text between them, so "(Zoom) in" becomes "Zoom".
        buttonImageArchive=source.buttonImageArchive;
        tipBox=source.tipBox;
        id=source.id;
        imageId=source.imageId;
        name=source.name;
        if(name.indexOf("(")==0) name=name.substring(1,name.indexOf(")"));
        updateName();
        // Drops any press in progress, so a SELECT button stops reporting releases until it is
        // pressed again.
        changingButtonState=false;
    }

    private void paintButtonImage(Graphics gr) {
        buttonImageArchive.paintImage(gr, imageId, 0, 0);
    }

    private void paintButtonState(Graphics gr) {
        // The black frame is drawn only while the button is enabled; the state border is then
        // inset by one pixel on each side.
        if(blackBorder && enable){
            gr.setColor(Color.black);
            gr.drawRect(0, 0, width-1, height-1);
            paintButtonState(gr, 1, 1, width-2, height-2);
        }
        else paintButtonState(gr, 0, 0, width, height);
    }
    
    private void paintButtonState(Graphics gr, int x, int y, int dwidth, int dheight){
        gr.setColor(borderColor);
        // The borderColor rectangle is drawn first in every case, and the 3D rectangles below use
        // that same colour.
        gr.drawRect(x+1, y+1, dwidth-3, dheight-3);
        
        if (enable) {
            if (type==PUSH || type==SELECT) {
                // Raised unless the button is pressed with the mouse inside; in that case a second
                // sunken rectangle deepens the look.
                gr.draw3DRect(x, y, dwidth-1, dheight-1, !( changingButtonState && mouseIn));
                if (changingButtonState && mouseIn){
                    gr.draw3DRect(x+1, y+1, dwidth-3, dheight-3, false);
                }
                return;
            } 
            if (type==CHECK || type==CORNER) {
                // A press with the mouse inside draws a double sunken border; otherwise the border
                // is sunken exactly when state is true.
                if (changingButtonState && mouseIn) {
                    gr.draw3DRect(x, y, dwidth-1, dheight-1, false);
                    gr.draw3DRect(x+1, y+1, dwidth-3, dheight-3, false);
                } else gr.draw3DRect(x, y, dwidth-1, dheight-1, !state);
                if(type==CORNER) paintButtonCorner(gr);
                return;
            }
        } else {
            gr.drawRect(x, y, dwidth-1, dheight-1);
            gr.drawRect(x+1, y+1, dwidth-3, dheight-3);
            gr.drawRect(x+2, y+2, dwidth-5, dheight-5);
        }
    }

    private void paintButtonCorner(Graphics gr) {
        // The diagonal lines are grey when not selected and white when selected, and the black and
        // white lines beside them make a bevel along the hypotenuse; the triangle is then outlined
        // in grey.
        if(!state) gr.setColor(Color.gray);
        else gr.setColor(Color.white);
        gr.drawLine(width-2, cornerYs[2]-2, cornerXs[0]-2, height-2);
        gr.drawLine(width-2, cornerYs[2]-3, cornerXs[0]-3, height-2);
        gr.setColor(Color.black);
        gr.drawLine(width-2, cornerYs[2]-1, cornerXs[0]-1, height-2);
        gr.setColor(Color.white);
        gr.drawLine(width-2, cornerYs[2], cornerXs[0], height-2);        
        
        gr.setColor(Color.gray);
        gr.drawPolygon(cornerXs, cornerYs, 3);
    }

}
