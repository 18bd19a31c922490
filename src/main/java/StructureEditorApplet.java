/*
 * An applet hosts a structure drawing editor in a box panel, with top and left toolbars, a tip box
 * and a check button that moves the panel between the applet and a floating service window. init
 * reads applet parameters into flags, and _init builds the containers, toolbars, button and
 * editor, then docks the panel or opens the floating window. handleEvent routes button and window
 * events to detach, dock back or restart. A background thread started in start() polls a queue of
 * Properties requests filled by handleEvent, and writes each opened connection or stream, or the
 * thrown exception, back under "result".
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;

import jalnorio.StructureDrawing.StructureEditor;
import jalnorio.rwt.Box;
import jalnorio.rwt.BoxContainer;
import jalnorio.rwt.BoxPanel;
import jalnorio.rwt.EventHandler;
import jalnorio.rwt.ImageButton;
import jalnorio.rwt.MuscatEvent;
import jalnorio.rwt.PlatformServiceProvider;
import jalnorio.rwt.ServiceWindow;
import jalnorio.rwt.ToolbarBox;
import jalnorio.rwt.Utils;

public class StructureEditorApplet
    extends Applet
    implements EventHandler, Runnable
{

    /**
     * product and packageVersion go to the editor through setVersions; packageVersion also goes to
     * PlatformServiceProvider.init.
     */
    public static final String product = "Acme Structure Drawing Applet";
    public static final String appletVersion = "1.0";
    public static final String packageVersion = "1.0";
    /**
     * Used when the "templates" or "toolbarImg" applet parameter is absent.
     */
    public static final String DEFAULT_TEMPLATES_PATH = "data/templates";
    public static final String DEFAULT_TOOLBAR_IMAGE = "images/toolbars.gif";
    
    /**
     * True when the floating window was added as a child of the applet, false when that add was
     * rejected; stop and hideFlowWindow use it to choose between remove and hide.
     */
    private boolean added;
    
    /**
     * Runs run(); stop sets it to null so the next start builds a new thread.
     */
    Thread serverThread;
    
    public void init()
    {
        super.init();
        // Called before _init, so the service provider is set up before any toolbar or editor is
        // built.
        PlatformServiceProvider.init(this,null,"Acme化学结构分子式 Applet",packageVersion,"1.6");

        String maximizeScreen = getParameter("maximizeScreen");
        
        String floatButtonInvisable = getParameter("FloatButtonInvisable");
        // Only the value "yes", in any letter case, gives true; an absent parameter gives false.
        FloatButtonInvisable = (floatButtonInvisable==null) ? false : floatButtonInvisable.equalsIgnoreCase("yes");
        System.out.print("FloatButtonInvisable:" + FloatButtonInvisable);
        maximized = (maximizeScreen!=null) && (maximizeScreen.equalsIgnoreCase("yes") );
        // A 1 by 1 applet, for example, sets alwaysFloat, so _init opens a floating window instead
        // of docking and leaves the attach button out of the toolbar.
        alwaysFloat = ( size().width < 3 ) || (size().height < 3);
        
        setLayout(new BorderLayout());
        setBackground(new Color(0xc0c0c0));
        
        _init();
    }
    
    /**
     * Builds the whole interface from the flags set in init; restart calls it again after
     * removeAll, so it resets floating and replaces every container, toolbar and the editor.
     */
    public void _init() {
    	 
        floating = false;
        boxContainer = new BoxContainer(100);
        boxContainer.transparent = true;
        boxContainer.borderX = 0;
        boxContainer.borderY = 0;
        boxPanel = new BoxPanel(boxContainer);

        layout();

        String toolbarImage = getParameter("toolbarImg");
        if(toolbarImage == null)
            toolbarImage = DEFAULT_TOOLBAR_IMAGE;
        // The image archive is set up before the attach button is created, because that button
        // registers with the standard archive a few lines below.
        ToolbarBox.initImageArchive(boxPanel,toolbarImage);
        tipBox = new Box();
        tipBox.about="http://www.acme.example/products/java/sda/";
        tipBox.setName("");
        tipBox.fitable = true;
        tipBox.raisedBorder = false;
        tipBox.nameColor = new Color(128);
        tipBox.setBuffered(true);
        tipBox.distributeProperties(new Font("宋体",Font.BOLD,12),true);
        topToolbar = new BoxContainer(7);
        topToolbar.borderX = 2;
        topToolbar.borderY = 1;
        leftToolbar = new BoxContainer(1);
        leftToolbar.borderX = 1;
        leftToolbar.borderY = 1;
        rightToolbar = new BoxContainer(1);
        // The button starts checked; handleEvent treats its check-up event as detach and its
        // check-down event as dock.
        attachButton = new ImageButton(this, (short) 0, "浮动", 19, 24, ImageButton.CHECK, null);
        attachButton.setState(true);
        attachButton.setTipBox(tipBox);
        ToolbarBox.getStandartImageArchive().setNotification(attachButton, ToolbarBox.ATTACH);
        attachButtonPanel = new BoxPanel(attachButton);
        if(!alwaysFloat && !FloatButtonInvisable)
            topToolbar.addFlowBox(attachButton, BoxContainer.FLOW_HORIZONTAL, 0);
        
        String templatesPath = getParameter("templates");
        if(templatesPath == null)
            templatesPath = DEFAULT_TEMPLATES_PATH;
        
        // Each parameter is passed as read, so an absent one arrives as null.
        structureEditor = new StructureEditor(this, boxPanel, templatesPath, getParameter("molFile"),getParameter("allowSubstructure"),getParameter("molContent"),getParameter("cleanPath"), getParameter("templatesList"), getParameter("gif_print_server"),FloatButtonInvisable);
        structureEditor.setScrollersVisible(!FloatButtonInvisable);        
        structureEditor.setVersions(product, packageVersion);
        boxContainer.addBorderBox(structureEditor, BoxContainer.CENTER, 0);
        // With maximize on, the toolbars stay out of the container and the attach button sits over
        // the drawing area; otherwise the toolbars take the top and left borders. This runs before
        // the toolbars are handed to the editor.
        setControls(maximized);
        structureEditor.setCurrentEnvironment(topToolbar, leftToolbar, rightToolbar, tipBox);
        structureEditor.init();
        boxContainer.addBorderBox(structureEditor, BoxContainer.CENTER,0);
        topToolbar.addFlowBox(tipBox, BoxContainer.FLOW_HORIZONTAL, 5);

        // An always-floating editor starts in a 500 by 400 window.
        if(alwaysFloat)
            createFlowWindow(500, 400);
        else
            add("Center", boxPanel);
        
        structureEditor.start();
    }
    /**
     * Callback used by buttons and windows; it wraps the id, event and argument in a MuscatEvent
     * and dispatches it through handleEvent(Event).
     */
    public boolean handleEvent(short eventID, Event event, Object argument)
    {
        return handleEvent(new MuscatEvent(this, eventID, event, argument));
    }

    public boolean handleEvent(Event event)
    {
        if(event instanceof MuscatEvent)
        {
            // BUTTON_CHECK_UP on the attach button detaches the editor. The panel is removed here
            // before createFlowWindow adds it to the new window, so it never has two parents. The
            // window is grown by the toolbar sizes so the drawing area keeps its size.
            if(event.id == MuscatEvent.BUTTON_CHECK_UP && event.arg == attachButton)
            {
                remove(boxPanel);
                setBackground(Utils.getHtmlColor(getParameter("backgroundColor"), "#C0C0C0"));
                repaint();
                // If the applet is 600 by 400, the left toolbar is 30 wide and the top toolbar is
                // 34 high, the window opens at 630 by 434.
                createFlowWindow(size().width + leftToolbar.width, size().height + topToolbar.height);
                return true;
            }
            if(deattachedWindow != null)
            {
                // BUTTON_CHECK_DOWN on the attach button docks the editor back. With maximize on,
                // the compact controls are restored before the panel returns to the applet.
                if(event.id == MuscatEvent.BUTTON_CHECK_DOWN && event.arg == attachButton)
                {
                    setBackground(new Color(0xc0c0c0));
                    deattachedWindow.close();
                    floating = false;
                    if(maximized)
                        setControls(true);
                    add("Center", boxPanel);
                    layout();
                    return true;
                }
                // When the floating window is destroyed and floating is optional, the button goes
                // back to checked and the event is consumed; with alwaysFloat it is passed on.
                if(event.id == MuscatEvent.SERVICE_WINDOW_DESTROY  &&  event.arg == deattachedWindow)
                {
                    if(!alwaysFloat) {
                        attachButton.setState(true);
                        return true;
                    } else
                        return false;
                }
            }
            // The first button of the editor's fatal window rebuilds the applet rather than
            // leaving it dead.
            if(event.id == MuscatEvent.SERVICE_WINDOW_BUTTON1 && event.arg == structureEditor.fatalWindow) {
                restart(); // keep applet alive
            	return true;
            }
            return false;
        }
        else
        if(	event.arg instanceof Properties	 ) {
            taskQueue.addElement( event.arg );
            return false;   // arg was already taken over by run, other listeners may want to treat the event though
        }
        return super.handleEvent(event);
    }
    
    /**
     * The compact branch locks the draw place and puts the 19 by 24 button panel at its top-left
     * corner. The other branch undoes both in reverse order and adds the toolbars at TOP and LEFT
     * with size 30.
     */
    private void setControls(boolean compact)
    {
        if(compact)
        {
            if(boxContainer.haveBox(topToolbar))
                boxContainer.removeBox(topToolbar);
            if(boxContainer.haveBox(leftToolbar))
                boxContainer.removeBox(leftToolbar);
            structureEditor.drawPlace.lock(null);
            if(!FloatButtonInvisable)
                  structureEditor.drawPlace.add(attachButtonPanel);
            attachButtonPanel.reshape(0, 0, 19, 24);
            attachButton.mouseIn = true;
            
        }
        else
        {
            structureEditor.drawPlace.remove(attachButtonPanel);
            structureEditor.drawPlace.unlock();
            boxContainer.addBorderBox(topToolbar, BoxContainer.TOP, 30);
            boxContainer.addBorderBox(leftToolbar, BoxContainer.LEFT, 30);
        }
    }

    private void removeAllControls()
    {
    }

    public void onLoad()
    {
        // Both parameters are needed; the URL is resolved against the code base. Because start
        // calls this, the page is shown on every start.
        String target = getParameter("onLoadTarget");
        String onLoadURL = getParameter("onLoadURL");
        if(target != null && onLoadURL!= null)
        {
            java.net.URL url = null;
            try
            {
                url = new URL(getCodeBase(),onLoadURL);
            }
            catch(MalformedURLException e)
            {
                // A malformed URL is reported as fatal and no document is shown.
                PlatformServiceProvider.fatal(this, "", e);
                return;
            }
            getAppletContext().showDocument(url, target);
        }
    }
    
    /**
     * Opens the floating window at width by height pixels and moves the editor panel into it. With
     * maximize on, the full toolbars come back, since the window has room for them.
     */
    public void createFlowWindow(int width, int height)
    {
        // With alwaysFloat, closeOnDestroy is cleared on the new window.
        deattachedWindow = new ServiceWindow(this, this, "Acme化学结构分子式", null, null, null, null, true);
        if(alwaysFloat)
            deattachedWindow.closeOnDestroy = false;
        deattachedWindow.resize(width, height);
        // The window is shown and floating is set before the panel moves in; with maximize on, the
        // full toolbars return first.
        showFlowWindow();
        floating = true;
        if(maximized)
            setControls(false);
        deattachedWindow.add("Center", boxPanel);
        deattachedWindow.layout();
    }
    
    /**
     * Closes the fatal window, drops every child component and rebuilds through _init. The server
     * thread and its task queue are left as they are, so pending requests survive.
     */
    public void restart()
    {
        System.out.println("重新启动中.");
    	structureEditor.fatalWindow.close();
        removeAll();
        _init();
        System.gc();
        layout();
    }
    
    /**
     * AWT rejects adding a top-level window to a container with IllegalArgumentException; then
     * added is false and the window is only shown on its own.
     */
    private void showFlowWindow()
    {
        try
        {
            added = true;
            add(deattachedWindow);
            deattachedWindow.show();
        }
        catch(IllegalArgumentException e)
        {
            added = false;
            deattachedWindow.show();
        }
    }

    /**
     * Undoes showFlowWindow with the same added flag.
     */
    private void hideFlowWindow()
    {
        if(added)
            remove(deattachedWindow);
        else
            deattachedWindow.hide();
    }

    /**
     * Disposes the floating window if one was ever created.
     */
    public void destroy()
    {
        if(deattachedWindow != null)
            deattachedWindow.dispose();
        
        for(int i = 1; i <= 3; i++)
            System.gc();

    }
    public void start()
    {
        // stop() drops its stopped thread, so a start after it serves the queue with a new one. A
        // Thread can only be started once, so a second start() without a stop() throws
        // IllegalThreadStateException, a subclass of IllegalArgumentException, which is logged
        // here.
        if(serverThread == null)
            this.serverThread = new Thread(this);
        try
        {
            serverThread.start();
        }
        catch(IllegalArgumentException e)
        {
            System.out.println("IllegalArgumentException" + e);
        }
        // Shows again a floating window that stop removed or hid.
        if(floating)
            showFlowWindow();
        onLoad();
    }
    public void stop()
    {
        // Stops the queue thread and drops it, then hides the floating window by the same rule as
        // hideFlowWindow.
        serverThread.stop();
        serverThread = null;
        if(floating)
            if(added)
                remove(deattachedWindow);
            else
                deattachedWindow.hide();
    }
    // Polls the task queue and opens the requested connections/streams, storing them under "result"
    public void run()
    {
        // Holds the last request taken, so the catch below can store an exception in it.
        Properties elem = null;
        java.lang.Thread.currentThread().setPriority(java.lang.Thread.MIN_PRIORITY);
        do
        {
            try {
                // Sleeps 500 ms and handles at most one request per pass, so five queued requests
                // take at least 2.5 seconds. An interrupt ends the loop.
                Thread.sleep(500);
                if(taskQueue.size() != 0 ) {
                    elem = (Properties) taskQueue.elementAt(0);
                    taskQueue.removeElementAt(0);
                    // Keys are tested in this order: PrintURL, PrintOutputStream,
                    // PrintInputStream, then URL; the first one present decides what is stored.
                    if( elem.get("PrintURL")!=null ) {
                        java.net.URLConnection connection = ((java.net.URL)elem.get("PrintURL")).openConnection();
                        System.out.println("URLConnection: "+connection);
                         elem.put("result",  connection );
                    } else
                    if( elem.get("PrintOutputStream")!=null ) {
                        java.net.URLConnection connection = (URLConnection)elem.get("PrintOutputStream");
                        System.out.println("URLConnection: "+connection);
                         elem.put("result",  connection.getOutputStream() );
                    } else
                    if( elem.get("PrintInputStream")!=null ) {
                        java.net.URLConnection connection = (URLConnection)elem.get("PrintInputStream");
                        System.out.println("URLConnection: "+connection);
                         elem.put("result",  connection.getInputStream() );
                    } else {
                        java.net.URL url = (java.net.URL)elem.get("URL");
                        if( url!=null) {
                            java.net.URLConnection connection = url.openConnection();
                            // CONNECT must hold a Boolean; if it is false the connection is stored
                            // unconnected, and if it is missing the resulting exception is stored
                            // as the result.
                            if (((Boolean)elem.get("CONNECT")).booleanValue()	   ){
                                connection.connect();
                            }
                            elem.put("result",  connection );
                        }
                    }
                }
            }
            catch(InterruptedException e)
            {
                break;
            } catch(java.lang.Exception e) {
        	// The exception becomes the request's result and is also reported as fatal.
        	elem.put("result",  e );
                PlatformServiceProvider.fatal(this, "", e);
            }
        } while(true);
    }
    /**
     * Both getters return the editor's molecule content and differ only in the flag passed.
     */
    public String getMolDescription() {
        return structureEditor.getMolContent(true);
    }
    public String getACDMolDescription() {
        return structureEditor.getMolContent(false);
    }

    public void setMolFile(String filename){
    	structureEditor.setFile(filename, true);
    }

    public boolean hasAtomLabels() {
        return structureEditor.hasAtomLabels();
    }

    public void setMolContent(String content){
    	structureEditor.setMolContent(content);
    }

    /**
     * Each '|' becomes a line break, so "a|b" is passed on as "a" and "b" on two lines.
     */
    public void setLineanMolContent(String content){
    	//mdl文件分行是用"|"隔开的
    	content =  content.replace('|', '\n');
    	structureEditor.setMolContent(content);
    }
    
    /**
     * Shared by the event thread, which appends, and the server thread, which takes from the
     * front; each Vector call is synchronized on its own.
     */
    Vector taskQueue = new Vector();    
  
    final static int TOP_TOOLBAR_HEIGHT = 34;
    final static int ATOM_TOOLBAR_WIDTH = 30;
    final static int TEMPLATE_TOOLBAR_WIDTH = 51;
    final static int SCROLLBAR_SIZE = 15;

    BoxContainer boxContainer;
    BoxContainer topToolbar;
    BoxContainer leftToolbar;
    BoxContainer rightToolbar;
    BoxPanel boxPanel;
    BoxPanel attachButtonPanel;
    ImageButton attachButton;
    /**
     * Null until the editor first floats, and kept after it docks back.
     */
    ServiceWindow deattachedWindow;
    Box tipBox;
    StructureEditor structureEditor;
    /**
     * Set in init from parameters and read by _init, handleEvent and createFlowWindow; floating
     * tracks whether the panel currently lives in the floating window.
     */
    boolean maximized;
    boolean floating;
    boolean alwaysFloat;
    boolean FloatButtonInvisable;
     
}
