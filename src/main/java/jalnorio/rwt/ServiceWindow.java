/*
 * Provides a Frame dialog that disables parentComponent while shown and re-enables it on close.
 * Its BorderLayout holds an optional north label and a centre part. The centre is a progress bar
 * when centralComponent equals PROGRESS, a read-only TextArea for any other string, or the given
 * Component. The south row holds up to two buttons, plus a checkbox in the second constructor.
 * Button, checkbox and window-destroy events go to the owner EventHandler as MuscatEvent codes.
 * Buttons labelled CLOSE or CANCEL are also handled locally, and setPersantage drives the bar and
 * closes the window at 100.
 */
package jalnorio.rwt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;

public class ServiceWindow extends Frame
{
   /**
    * Button labels are compared with this text; a button showing it closes the window instead of
    * being forwarded as a button event.
    */
   public static final String CLOSE = "关闭";
   public static final String CANCEL = "Cancel";
   public static final String PROGRESS = "Progress";	
   Component parentComponent;
   EventHandler owner;
   Button button1, button2;
   Panel aPanel;
   ProgressBar PB;
   public Checkbox checkBox;
   /**
    * Set when a CANCEL-labelled button is handled locally and never reset; callers poll it through
    * Canceled.
    */
   boolean CancelPressed = false;
   boolean closeOnCancel = false;
   /**
    * Public so a caller can keep the window open on WINDOW_DESTROY and close it itself after the
    * owner sees the event.
    */
   public boolean closeOnDestroy = true;
   boolean CheckBox = false;
	
   Color BackGroundColor = Color.lightGray;
   Color ProgressBarBackGroundColor = Color.gray;
   Color ProgressBarForeGroundColor = Color.blue;
   Color ProgressBarTextColor = Color.white;
   Color ProgressBarBorderedColor = Color.black;

   /**
    ServiceWindow 构造函数
    **/
   public ServiceWindow(Component parentComponent,EventHandler owner, String title,String northComponent, Object centralComponent,
	  	   	   String button1Label, String button2Label, boolean closeOnCancel)
   {
     super(title);
     // Creates the native peer up front, so the frame is displayable before components are added.
     addNotify();
     setBackground(BackGroundColor);
     this.parentComponent=parentComponent;
     this.owner=owner;
     this.closeOnCancel=closeOnCancel;

     // Layout
     setLayout(new BorderLayout());     
     if (northComponent!=null)
       add("North",new Label(northComponent, Label.CENTER));
     else;
     // Center component
     if ((centralComponent instanceof String) && PROGRESS.equals(centralComponent))
       {
	     // Add Panel with ProgressBar
	     aPanel=new Panel(); 
	     // Null layout because paint places the progress bar by hand relative to this panel's
	     // size.
	     aPanel.setLayout(null);
	     aPanel.setBackground(BackGroundColor);
	     add("Center",aPanel);
	     PB=new ProgressBar();
	     PB.setBevelStyle(1);
	     PB.setForeground(ProgressBarForeGroundColor);
	     PB.setBackground(ProgressBarBackGroundColor);
	     PB.setBorderedColor(ProgressBarBorderedColor);
	     PB.setProgressBarTextColor(ProgressBarTextColor);
	     PB.setDrawBoxes(false);
	     aPanel.add(PB);
       }
     else
       if (centralComponent instanceof String)
       {
	     TextArea TA=new TextArea((String)centralComponent);
	     TA.setEditable(false);
	     add("Center",TA); 
       }
     else
       if ((centralComponent!=null) && (centralComponent instanceof Component))
	    add("Center",(Component)centralComponent);
     else;
     // The south panel is built only when at least one button label is given.
     if ((button1Label!=null)||(button2Label!=null))
       {
	     Panel p=new Panel();
	     p.setLayout(new FlowLayout(FlowLayout.CENTER));
	     if (button1Label!=null) {
	       button1=new Button(button1Label);
	       p.add(button1);
	     }
	     else;
	     if (button2Label!=null) {
	       button2=new Button(button2Label); 
	       p.add(button2);
	     }
	     else;
	     add("South",p);
       }
     else;
   }

   /**
    ServiceWindow 构造函数
    **/
   public ServiceWindow(Component parentComponent,EventHandler owner, String title,String northComponent, Object centralComponent,
	  	   	   String button1Label, String button2Label, String checkBox)
   {
     super(title);
     addNotify();
     setBackground(BackGroundColor);
     this.parentComponent=parentComponent;
     // closeOnCancel keeps its default false in this constructor, so a CANCEL button only sets
     // CancelPressed.
     this.owner=owner;

     // Layout
     setLayout(new BorderLayout());     
     if (northComponent!=null)
       add("North",new Label(northComponent, Label.CENTER));
     else;
     // Center component
     if ((centralComponent instanceof String) && PROGRESS.equals(centralComponent))
       {
	     // Add Panel with ProgressBar
	     aPanel=new Panel(); 
	     aPanel.setLayout(null);
	     aPanel.setBackground(BackGroundColor);
	     add("Center",aPanel);
	     PB=new ProgressBar();
	     PB.setBevelStyle(1);
	     PB.setForeground(ProgressBarForeGroundColor);
	     PB.setBackground(ProgressBarBackGroundColor);
	     PB.setBorderedColor(ProgressBarBorderedColor);
	     PB.setProgressBarTextColor(ProgressBarTextColor);
	     PB.setDrawBoxes(false);
	     aPanel.add(PB);
       }
     else
       if (centralComponent instanceof String)
       {
	     TextArea TA=new TextArea((String)centralComponent);
	     TA.setEditable(false);
	     add("Center",TA); 
       }
     else
       if ((centralComponent!=null) && (centralComponent instanceof Component))
	    add("Center",(Component)centralComponent);
     else;
     if ((button1Label!=null)||(button2Label!=null))
       {
	     Panel p=new Panel();
	     p.setLayout(new FlowLayout(FlowLayout.CENTER));
	     if (button1Label!=null) {
	       button1=new Button(button1Label);
	       p.add(button1);
	     }
	     else;
	     if (button2Label!=null) {
	       button2=new Button(button2Label); 
	       p.add(button2);
	     }
	     else;
	     // The checkbox is created inside the button row, so it appears only when at least one
	     // button label is also given.
	     if (checkBox!=null) {
	       this.checkBox=new Checkbox(checkBox); 
	       p.add(this.checkBox);
	     }
	     else;
	     add("South",p);
       }
     else;
   }
   /**
    * At 100 or more the window closes first, and the value is still passed to the bar if there is
    * one.
    */
   public void setPersantage(int persantage)
   {
     if (persantage>=100)
	   close();
	 else;
     if (PB!=null)
	   PB.updateProgress(persantage);
	 else;
   }
   public boolean Canceled()
   {
     return CancelPressed;
   }
   /**
    * Recomputes the bar on every paint. It takes the middle third of the panel's height and 95% of
    * its width from 2.5% in, with a font size of 0.8 of the bar height. For a 200x90 panel the bar
    * sits at (5,30), is 190x30, and uses font size 24.
    */
   public void paint(Graphics g)
   {
     if (aPanel!=null) {
       int W=aPanel.size().width;
       int H=aPanel.size().height;
       if (PB!=null) {
         PB.setFont(new Font("system",Font.BOLD | Font.ITALIC,(int)(H*0.8/3)));
         PB.reshape((int)(W*0.025),H/3,(int)(W*0.9500000000000001),H/3);
       }
       else;
     }
     else;
   }
   public boolean action(Event e, Object arg)
   {
     // A button labelled with CLOSE is never passed on as SERVICE_WINDOW_BUTTON1/2; it falls
     // through to the close handling below.
     if ((owner!=null)&&(e.target==button1) && !(button1.getLabel().equals(CLOSE))) {
       return owner.handleEvent(MuscatEvent.SERVICE_WINDOW_BUTTON1,e,this);
	 }
     else
       if ((owner!=null)&&(e.target==button2) && ! (button2.getLabel().equals(CLOSE)))
         return owner.handleEvent(MuscatEvent.SERVICE_WINDOW_BUTTON2,e,this);
       else
         if (e.target instanceof Button) {
           if (((Button)e.target).getLabel().equals(CLOSE)) {
	     if (owner!=null)
	       owner.handleEvent(MuscatEvent.SERVICE_WINDOW_DESTROY,e,this);
	     else;
             close();
           }
           else;
           if (((Button)e.target).getLabel().equals(CANCEL)) {
	     CancelPressed=true;
	     if (closeOnCancel)
	       close();
	     else;
	   }
	    else;
         }
         else;
     // Checkbox actions are forwarded separately and return the owner's result.
     if ((owner!=null)&&(e.target==checkBox))
       return owner.handleEvent(MuscatEvent.SERVICE_WINDOW_CHBOX,e,this);
     else;
     return super.action(e,arg);
   }
   public boolean handleEvent(Event e)
   {
     // The owner is told of the destroy before the optional close, so it can still read the
     // window's state.
     if (e.id==Event.WINDOW_DESTROY) {
	   if (owner!=null)
	     owner.handleEvent(MuscatEvent.SERVICE_WINDOW_DESTROY,e,this);
	   else;
	   if (closeOnDestroy)
           close();
          else;
     }
     else;
     return super.handleEvent(e);
   }
   /**
    * When the frame has no size yet it defaults to 300x200, then it is centred on the screen using
    * its current size.
    */
   public void show()
   {
     if (parentComponent!=null)
       parentComponent.disable();
     else;
     if (size().width==0 || size().height==0)
       resize(300,200);
     else;
     Toolkit theToolKit = Toolkit.getDefaultToolkit();
     move((theToolKit.getScreenSize().width-size().width)/2,(theToolKit.getScreenSize().height-size().height)/2);
     super.show();
   } 
   /**
    * Only hides the frame, so show can be called again later with the same components.
    */
   public void close()
   {
     if (parentComponent!=null)
       parentComponent.enable();
     else;
     hide();
   }
}
