/*
 * Represents one bond between two Atom objects on a DrawPlace, where rep holds the bond order 1–3
 * or one of the negative query and stereo kinds. Creating and destroying a link add and remove its
 * weight on both atoms through updateConnectionParametrs, with each negative kind counted as 1.
 * Drawing uses the cached dx, dy, length and radii, so updateFastAccessVariables must run after
 * atoms move or change before repainting. Mouse events are dispatched on
 * StructureEditor.drawState, and getMolContent and readMolContent write and read the bond as one
 * fixed-column MOL line.
 */
package jalnorio.StructureDrawing;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

import jalnorio.rwt.Utils;

//******************************************************************************
// Link class
//******************************************************************************
public class Link
{
    //own constants
    private static final int LINE_GAP=3;
    /**
     * Side of the square marker at the bond midpoint; the -2 offset in drawRect centres it.
     */
    private static final int CUBE_SIZE=4;
    /**
     * Width of the query label box; its height is LABEL_SIZE/2, which is 8 by integer division.
     */
    private static final int LABEL_SIZE=17;
    /**
     * Half-width of the wedge base across the bond, and the widest half-width of the hatch dashes.
     */
    private static final int STEREO_THIK_SIZE=3;
    /**
     * Spacing along the bond between the hatch dashes of a down-stereo bond.
     */
    private static final int STEREO_DOWN_DASH_GAP=4;

    private static final Color normalColor=Color.black;
    private static final Color rectangleColor=Color.blue;
    private static final Color focuseColor=Color.red;

    /**
     * Negative values mark query and stereo kinds, so positive rep values are bond orders and
     * TYPE_NORMAL equals order 1.
     */
    static final int TYPE_ANY=-1;
    static final int TYPE_AR=-2;
    static final int TYPE_SD=-3;
    static final int TYPE_RN=-4;
    static final int TYPE_CH=-5;
    static final int TYPE_UP_STEREO=-6;
    static final int TYPE_DOWN_STEREO=-7;
    static final int TYPE_NORMAL=1;

    //own variables
    private static final Font labelFont=new Font("system",Font.PLAIN,9);

    //link variables
	DrawPlace drawPlace;
	Graphics graphics;
	Atom first;
	Atom second;
	int rep;
    /**
     * 0 when the two atoms are in different groups, otherwise their shared group.
     */
    int group;
	boolean visible;
	boolean focused;

	//fast access variables
    private int dx;
    private int dy;
    private int firstRadius;
    private int secondRadius;
    private int line_gap;
	int length;

    //link own constructors
    public Link(DataInputStream inStream,Atom[] atom_a)throws IOException
    {
        readMolContent(inStream,atom_a);
    }

    /**
     * Used by getReplica: it sets fields only, without touching atom totals, cached geometry or
     * the screen.
     */
    Link(Atom f,Atom s,DrawPlace dp,int r,int g)
    {
        first=f;
        second=s;
        drawPlace=dp;
        group=g;
        rep=r;
    }
    Link(Atom f,Atom s,DrawPlace dp,int r) {
		first=f;
		second=s;
		drawPlace=dp;
		rep=r;

        // Negative kinds count as order 1 in the atom totals; destroy and readMolContent apply the
        // same rule.
        if(r>0) {
		    first.updateConnectionParametrs(r,1,true);
		    second.updateConnectionParametrs(r,1,true);
	    }
        else {
            first.updateConnectionParametrs(1,1,true);
            second.updateConnectionParametrs(1,1,true);
        }

        group=(first.group!=second.group)?0:first.group;

		updateFastAccessVariables();
		setVisible(true);
		setFocused(false);
	}
    /**
     * Looks up the new endpoints by each atom's numerator used directly as an index, so atom_a
     * must be indexed that way.
     */
    Link getReplica(Atom[] atom_a)
    {
        return new Link(atom_a[first.numerator],atom_a[second.numerator]
                   ,drawPlace,rep,group);
    }
    
    //logical destroyLink (without deleting object)
    void destroy()
	{
		//changing counted parametrs
		if(rep>0)
		{
			// Removes exactly what the drawing constructor added, before DrawPlace is notified and
			// the bond is erased.
			first.updateConnectionParametrs(-rep,-1,true);
			second.updateConnectionParametrs(-rep,-1,true);
		}
		else
		{
			first.updateConnectionParametrs(-1,-1,true);
			second.updateConnectionParametrs(-1,-1,true);
		}

		//counted value changing notify
		drawPlace.fs_destroyLinkNotify(this);

		//show on screen hiding (if it hiding is really necessary)
		setFocused(false);
		setVisible(false);
	}

	void setVisible(boolean set)
	{
        setVisible(graphics,DrawPlace.ALL,set);
    }
    void setVisible(Graphics gr,int type,boolean set)
    {
		// Erasing repaints in the background colour, so set=false wipes only what was drawn with
		// the same cached geometry.
		if(gr==null||drawPlace.noPaint) return;
	    //handler marker
		if(set==true&&focused==true)
		{
			gr.setColor(rectangleColor);
		}
		else
		{
			gr.setColor(drawPlace.backgroundColor);
		}
		gr.drawRect(first.x+dx/2-2,
					first.y+dy/2-2,CUBE_SIZE,CUBE_SIZE);

		//line
		//setting right color
		if(set==false) 	gr.setColor(drawPlace.backgroundColor);
		else if(group!=0 && drawPlace.fs_hideGroup!=DrawPlace.fs_STANDART) gr.setColor(drawPlace.groupColor);
		else if(focused==true&&(group==0||drawPlace.fs_hideGroup==DrawPlace.fs_STANDART))
		{
			// Erasing takes priority over the group colour, which takes priority over the focus
			// colour; red is used only when focused and not shown in the group colour.
			gr.setColor(focuseColor);
		}
		else 					gr.setColor(normalColor);

		//reality
		if(type==DrawPlace.FRAMEWORK)//line (C_A)
        {
            // FRAMEWORK draws one plain line whatever rep is.
            drawLine(gr,0 );
        }
        else//pic or name
        {
			switch(rep)
			{
				case TYPE_NORMAL://line
					drawLine(gr,0);
					break;
				case 2://2 lines
					drawLine(gr,0);
					// The second line goes to the side that isLeft picks.
					drawLine(gr,drawPlace.isLeft(this)?-LINE_GAP:LINE_GAP);
					break;
				case 3:
					drawLine(gr,-LINE_GAP);
					drawLine(gr,0);
					drawLine(gr,LINE_GAP);
					break;
				case TYPE_AR:
				case TYPE_SD:
				case TYPE_RN:
				case TYPE_CH:
				case TYPE_ANY:
					drawLine(gr,0);
					gr.setColor(drawPlace.backgroundColor);
					// Blanks a box at the midpoint so the label text is not crossed by the line.
					gr.fillRect(first.x+dx/2-LABEL_SIZE/2,first.y+dy/2-LABEL_SIZE/4,LABEL_SIZE,LABEL_SIZE/2);
					if(set==true&&focused==true) gr.setColor(focuseColor);
					else gr.setColor(rectangleColor);
					gr.setFont(labelFont);
					gr.drawString(getLabel(),first.x+dx/2-LABEL_SIZE/2+2,first.y+dy/2+LABEL_SIZE/4-1);
					break;
				case TYPE_UP_STEREO:
				case TYPE_DOWN_STEREO:
					drawStereo(gr,rep==TYPE_UP_STEREO);
					break;
				default:
					// Rep 0 or above 3 draws no line.
					break;
			}
		}
	}
	private void drawLine(Graphics gr,int gap)
	{
		float x1,y1,x2,y2;
  		int absGap=Math.abs(gap);
		// Each end is pulled in from its atom centre along (dx,dy)/length by the radius plus
		// |gap|, and shifted sideways along (-dy,dx) by gap. For example, dx 30, dy 40, length 50,
		// firstRadius 10 and gap 3 give x1 270 and y1 610, an offset of (5,12) after rounding.
		x1=dx*(firstRadius+absGap)-dy*gap;
		y1=dx*gap+dy*(firstRadius+absGap);
		x2=-dx*(secondRadius+absGap)-dy*gap;
		y2=dx*gap-dy*(secondRadius+absGap);
        gr.drawLine(first.x+Math.round(x1/length),
				    first.y+Math.round(y1/length),
				    second.x+Math.round(x2/length),
				    second.y+Math.round(y2/length));
	}
	private void drawStereo(Graphics gr,boolean isUp)
	{
		// Recomputed here with a floor of 1, so the divisions below never divide by zero.
		int l=(int)Math.round(Math.max(Math.sqrt(dy*dy+dx*dx),1));
		if(isUp)
		{
			int[] pointsX=new int[3];
			int[] pointsY=new int[3];

			// The wedge apex sits near the first atom, at STEREO_THIK_SIZE plus two thirds of its
			// radius along the bond. Its base sits near the second atom, with corners
			// STEREO_THIK_SIZE to each side.
			pointsX[0]=					dx*(					STEREO_THIK_SIZE+firstRadius*2/3)/l+first.x;
			pointsY[0]=					dy*(					STEREO_THIK_SIZE+firstRadius*2/3)/l+first.y;

			pointsX[1]=(	-dx*(secondRadius*2/3	+STEREO_THIK_SIZE)
							-dy*					 STEREO_THIK_SIZE)		/l+second.x;
			pointsY[1]=(	 dx*					 STEREO_THIK_SIZE
							-dy*(secondRadius*2/3	+STEREO_THIK_SIZE))		/l+second.y;

			pointsX[2]=(	-dx*(secondRadius*2/3	+STEREO_THIK_SIZE)
							+dy*					 STEREO_THIK_SIZE)		/l+second.x;
			pointsY[2]=(	-dx*					 STEREO_THIK_SIZE
							-dy*(secondRadius*2/3	+STEREO_THIK_SIZE))		/l+second.y;
			gr.fillPolygon(pointsX,pointsY,3);
		}
		else
		{
			int transit=l/4;
			int minDash=STEREO_DOWN_DASH_GAP;
			//
			//stereo hatched: 
			//

			int shift;
			int x1,y1,x2,y2;
			
			// Step i places a dash i*4 pixels plus shift along the bond, with shift rising from 0
			// to STEREO_THIK_SIZE over transit steps. For example, l 100 and radii 12 give transit
			// 25, p0 2 and p1 23, so the dashes run for i=2..22.
			int p0=firstRadius/4*2/3;
			int p1=transit							-secondRadius/4*2/3;
			for(int i=p0;i<p1;i++)
			{
				shift=STEREO_THIK_SIZE*i/transit;
				x1=i*minDash+shift;
				y1=shift;
				x2=x1;
				y2=y1;

				// The first point uses (x1,y1) and the second (x2,-y2) in bond coordinates, so
				// each dash crosses the bond from +shift to -shift.
				gr.drawLine( (dx*x1 -dy*y1)/l +first.x, (dx*y1 +dy*x1)/l +first.y,
							 (dx*x2 +dy*y2)/l +first.x,(-dx*y2 +dy*x2)/l +first.y);
			}
		}
	}
	//sets (or resets) fast access variables (dx,dy,length,radii)
	void updateFastAccessVariables()
	{
		if(drawPlace.noPaint) return;

		graphics=drawPlace.getGraphics();

        // With noPaint nothing is cached. Zero deltas become 1, so length is at least 1 and
        // drawLine never divides by zero.
        dx=second.x-first.x;if(dx==0) dx=1;
        dy=second.y-first.y;if(dy==0) dy=1;
		length=(int)Math.round(Math.sqrt(dy*dy+dx*dx));
		firstRadius=first.getRadius();
		secondRadius=second.getRadius();
	}

    //length of the link
	double getSize()
	{
        // Overwrites the cached dx and dy without the zero guard; inside re-applies that guard.
        dx=second.x-first.x;
        dy=second.y-first.y;
        return Math.round(Math.sqrt(dy*dy+dx*dx));
	}

    //is (x,y)-coordinates inside link
    boolean inside(int x,int y){
		if(dx==0) dx=1;
		if(dy==0) dy=1;
		
		// The point must first lie in the bounding box padded by 2 pixels. Then its offset from
		// the line, measured along the shorter axis, must be under 15 pixels.
		if( (x<(Math.max(first.x,second.x)+2)) && (x>(Math.min(first.x,second.x)-2)))
 		{
			if( y<(Math.max(first.y,second.y)+2) && (y>Math.min(first.y,second.y)-2))
			{
				if(Math.abs(dx)>Math.abs(dy))
				{
					// temp is the vertical offset of (x,y) from the line, in integer arithmetic.
					// Example: with atoms at (0,0) and (100,50), point (40,30) gives -2000/100+30
					// = 10, so it is inside.
					int temp=(-dy*x+(first.x*second.y-first.y*second.x))/dx+y;
					return Math.abs(temp)<15;
				}
				else
				{
					int temp=(-dx*y+(first.y*second.x-first.x*second.y))/dy+x;
					return Math.abs(temp)<15;
				}

			}
		}
		return false;
	}

	//set and reset focused=type,visible=visiable
    void setFocused(boolean f)
    {
	    //could ring(link) has focus? if no, leave it
	    //and it red on screen, if focus occurs

	    //screen preparation
	    drawPlace.gls_show();

	    //hide previous variant
	    setVisible(false);

	    //setting new
        focused=f;

	    //screen showing
	    setVisible(true);

	    //descreen preparation
	    drawPlace.gls_hide();
    }

    void incRep(int numOfReps)//focused is true
	{
        // A stereo bond keeps its kind and swaps its ends, which reverses the wedge or hatch
        // direction.
        if(rep==TYPE_UP_STEREO||rep==TYPE_DOWN_STEREO)
        {
            Atom atom = second;
            second = first;
            first=atom;
        }
        else if(rep<0)
        {
            // A query kind becomes a single bond. The totals already count it as 1, so none
            // change, and the return skips the refresh below.
            rep=1;
            return;
        }
        else
        {
            int temp=rep;
            rep+=numOfReps;
            // With numOfReps 1, orders cycle 1→2→3→1. For example, rep 3 plus 1 gives 1, and both
            // atoms lose 2.
            if(rep>3) rep-=3;
            first.updateConnectionParametrs(rep-temp,0,true);
            second.updateConnectionParametrs(rep-temp,0,true);
        }

        // Refreshes both atoms' links and this link's cached geometry after a swap or order
        // change.
        drawPlace.lm_updateAll(first);
        drawPlace.lm_updateAll(second);
        updateFastAccessVariables();
	}
	void setStereoOrNormalType(int r)//focused is true
	{
        // Link counts never change here. Normal over a negative kind gives 1, and a negative kind
        // over a negative kind only swaps the kind. Otherwise totals move by 1 minus the old rep
        // when that is not 1, so old rep 2 to TYPE_AR drops each atom by 1.
        if(r==TYPE_NORMAL&&this.rep<0)
        {
            this.rep=TYPE_NORMAL;
        }
        if(r<0&&this.rep<0)
        {
            this.rep=r;
        }
        else
        {
            int old_rep=rep;
            rep=r;
            if(old_rep!=TYPE_NORMAL)
            {
                first.updateConnectionParametrs(TYPE_NORMAL-old_rep,0,true);
                second.updateConnectionParametrs(TYPE_NORMAL-old_rep,0,true);
            }
        }
        drawPlace.lm_updateAll(first);
        drawPlace.lm_updateAll(second);
        updateFastAccessVariables();
	}

	//events handling
	boolean handleEvent(Event event)
	{
		// Both notifications run for every event before dispatch, whatever the drawing state.
		drawPlace.ms_WAIT_FOR_SELECTION_STATE_LINK(this,event);

		drawPlace.structureEditor.ts_linkSelectedAgain(event,this);
		drawPlace.structureEditor.ts_linkSelected(event,this);

		switch(StructureEditor.drawState)
		{
            case    StructureEditor.ANY_BOND:
                return onAny(event.id,event.x,event.y);
            case    StructureEditor.DELETE:
                return onDelete(event.id,event.x,event.y);
            case    StructureEditor.MOVE:
                return onMove(event.id,event.x,event.y);
			default:
                return onDefault(event.id,event.x,event.y);
		}
	}

    //BE careful about EVENT_HANDLING, possibly it can be omitted from structureEditor
    //events handling
	boolean onDefault(int id,int x,int y)
    {
    	// Returns true for every event id.
    	switch(id)
        {
            case Event.MOUSE_DOWN:
				drawPlace.dss_nextLinkRep(this);
                drawPlace.um_fix();
                return true;
			default:
               	return true;
        }
    }
    boolean onDelete(int id,int x,int y)
    {
    	switch(id)
        {
            case Event.MOUSE_DOWN:
				drawPlace.lm_remove(this);
                // Removing the link can leave atoms with no links, which are cleared before the
                // change is fixed.
                drawPlace.am_destroyAloneAtoms();
				drawPlace.dss_trigger();
				drawPlace.um_fix();
				return true;
			default:
               	return false;
        }
    }
    boolean onMove(int id,int x,int y)
    {
    	switch(id)
        {
            // Only a mouse press is consumed; it starts a drag at the event position.
            case Event.MOUSE_DOWN:
				drawPlace.ds_init(this,x,y);
                return true;
			default:
				return false;
        }
    }
    boolean onAny(int id,int x,int y)
    {
    	switch(id)
        {
            case Event.MOUSE_DOWN:
                // A query kind counts as a single bond, so the atom totals drop by the old order.
                setStereoOrNormalType(drawPlace.structureEditor.ab_rep);
                drawPlace.um_fix();
                return true;
			default:
               	return true;
        }
    }
    String getLabel()
    {
		// Returns the text for the label box, or "???" for any rep that is not a query kind.
		switch(rep)
		{
			case TYPE_AR:
				return "Ar";
			case TYPE_SD:
				return "S/D";
			case TYPE_RN:
				return "Rn";
			case TYPE_CH:
				return "Ch";
			case TYPE_ANY:
				return "Any";
			default:
				return "???";
		}
	}

    public String getMolContent(boolean query)
    {
        // Seven 3-character columns hold atom 1, atom 2, bond type, stereo, a fixed 2, topology
        // and a fixed 0. Each value is right-aligned by writing it so that it ends at its column's
        // end.
        String data="  0  0  0  0  2  0  0";
        byte[] arr = new byte[data.length()];
        for(int i = 0;i<data.length();i++)
        {
            arr[i] = (byte)data.charAt(i);
        }
        String firstNumber=String.valueOf(first.numerator);
        // The deprecated getBytes copies the low byte of each char. A numerator of 1000 or more
        // gives a negative start, and getBytes throws IndexOutOfBoundsException.
        firstNumber.getBytes(0,firstNumber.length(),arr,3-firstNumber.length());
        String secondNumber=String.valueOf(second.numerator);
        secondNumber.getBytes(0,secondNumber.length(),arr,6-secondNumber.length());
        String bondType;
        // Query output keeps aromatic, single-or-double and any as codes 4, 5 and 8, while ring
        // and chain become 1 and show only in the topology column. Plain output writes every
        // negative kind as 1.
        if(query==true)
        {
	        switch(rep)
			{
				case TYPE_AR:
					bondType="4";
					break;
				case TYPE_SD:
	                bondType="5";
					break;
				case TYPE_RN:
				case TYPE_CH:
				case TYPE_DOWN_STEREO:
				case TYPE_UP_STEREO:
					bondType="1";
					break;
				case TYPE_ANY:
					bondType="8";
					break;
				default:
					bondType=String.valueOf(rep);
			}
        }
        else
        {
            switch(rep)
            {
                case TYPE_AR:
                case TYPE_SD:
                case TYPE_RN:
                case TYPE_CH:
                case TYPE_ANY:
                case TYPE_DOWN_STEREO:
                case TYPE_UP_STEREO:
                    bondType="1";
                    break;
                default:
                    bondType=String.valueOf(rep);
            }
        }
        bondType.getBytes(0,bondType.length(),arr,9-bondType.length());
        String topology;
        switch(rep)
		{
			case TYPE_CH:
				topology="2";
				break;
			case TYPE_RN:
				topology="1";
				break;
			default:
				topology="0";
		}
        topology.getBytes(0,topology.length(),arr,18-topology.length());
        String stereo;
        switch(rep)
        {
            case TYPE_DOWN_STEREO:
                stereo="6";
                break;
            case TYPE_UP_STEREO:
                stereo="1";
                break;
            default:
                stereo="0";
		}
        stereo.getBytes(0,stereo.length(),arr,12-stereo.length());
        // Example: a query ring bond between atoms 1 and 2 gives "  1  2  1  0  2  1  0" followed
        // by CRLF.
        return new String(arr,0,0,data.length())+"\r\n";
    }
    String getQueryLabel()
    {
        String tempstr;
    	switch(rep)
		{
			case TYPE_AR: tempstr="AROMA"; break;
			case TYPE_SD: tempstr="S/D";break;
			case TYPE_RN: tempstr="RING";break;
			case TYPE_CH: tempstr="CHAIN";break;
			case TYPE_ANY: tempstr="ANY";break;
            default: return null;
		}
    	// Example: an aromatic bond between atoms 3 and 4 gives "3,4,AROMA"; plain orders and
    	// stereo kinds give null.
    	return String.valueOf(first.numerator)+","+String.valueOf(second.numerator)+","+tempstr;
    }

    private void readMolContent(DataInputStream inStream,Atom atoms_a[])throws IOException
    {
        String thisLine=inStream.readLine();

        // The file's atom numbers start at 1, so 1 is subtracted to index atoms_a.
        first=atoms_a[Utils.extractInt(thisLine,0,3,0)-1];
        second=atoms_a[Utils.extractInt(thisLine,3,6,0)-1];
        rep=Utils.extractInt(thisLine,6,9,0);
        switch(rep)//source
		{
			case 4:
				rep=TYPE_AR;
				break;
			case 5:
				rep=TYPE_SD;
				break;
			case 8:
				rep=TYPE_ANY;
				break;
            default:
                break;
		}
        // Later steps override earlier ones: topology replaces the bond code, and stereo code 1 or
        // 6 replaces both. For example, bond code 1 with stereo 6 becomes TYPE_DOWN_STEREO.
        int topologyCode=Utils.extractInt(thisLine,15,18,0);
        switch(topologyCode)
        {
            case 2:
                rep = TYPE_CH;
                break;
            case 1:
                rep = TYPE_RN;
                break;
        }
        int stereoTypeCode=Utils.extractInt(thisLine,9,12,0);
        if(stereoTypeCode==1)
        {
            rep=TYPE_UP_STEREO;
        }
        else if(stereoTypeCode==6)
        {
            rep = TYPE_DOWN_STEREO;
        }

        //updating parameters
        if(rep>0)
        {
            // Same totals rule as the drawing constructor, but with false as the third argument.
            first.updateConnectionParametrs(rep,1,false);
            second.updateConnectionParametrs(rep,1,false);
        }
        else
        {
            first.updateConnectionParametrs(1,1,false);
            second.updateConnectionParametrs(1,1,false);
        }

        group=(first.group!=second.group)?0:first.group;
	}
}
