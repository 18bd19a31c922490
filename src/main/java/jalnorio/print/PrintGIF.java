/*
 * Paints an applet container and its visible child components into one offscreen image, maps each
 * pixel to a palette of at most 255 colours, and encodes the result as an LZW-compressed GIF
 * stream sent to a print server, then opens the page the server names. The constructor paints the
 * image and sizes the pixel arrays. run grabs the pixels, builds the palette with defineColors,
 * then calls makeConnections, which streams makeGIF output and reads the reply. Encoder state (bit
 * buffer, code widths, hash table, sub-block counter) lives in fields shared by initCompress,
 * compressLine, compressCode and outByte, so these must run in that order on one thread.
 */
package jalnorio.print;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;

import jalnorio.rwt.ServiceWindow;

/**
 * Runs as a Thread so the pixel grab, encoding and network exchange happen off the caller's
 * thread; it passes itself as the observer to every drawImage call.
 */
public class PrintGIF extends Thread implements ImageObserver{
  /**
   * Applet parameter whose value is the server path, resolved against the applet's code base host
   * and port.
   */
  public static final String GIF_PRINT_SERVER="gif_print_server";

  private Container container;
  private Applet applet;
  /**
   * Holds 24-bit RGB values in the order first met; a colour's position here is the palette index
   * stored in bytePixels, and rgbArray keeps the same colours as r,g,b byte triples.
   */
  private int[] colorTable=new int[256];
  private int colorIndex;
  private byte[] rgbArray=new byte[256*3];
  private int[] intPixels;
  private byte[] bytePixels;
  private int nColors;
  /**
   * Number of data bytes pending in buffer[1..counter] for the current GIF sub-block.
   */
  private short counter;
  private Image wholeImage;
  private Dimension imageDimension;
  private DataOutputStream dataOut;
  private PixelGrabber pixelGrabber;
  private boolean interlaced=true;
  private byte oneByte;

  /**
   * The container size is read once here and fixes the lengths of both pixel arrays, so a later
   * resize is not followed; prepareImage needs imageDimension set first.
   */
  public PrintGIF(Applet applet,Container container,boolean interlaced){
    this.applet=applet;
    this.container=container;
    this.interlaced=interlaced;
    imageDimension=container.size();
    //draw Image
    prepareImage();
    // Each slot starts as 0xffffffff, so any pixel the grabber leaves unfilled counts as white.
    intPixels=new int[imageDimension.width*imageDimension.height];
    // fill array with white/transparent
    for(int i=0;i<intPixels.length;i++)
      intPixels[i]=0xffffffff;
    bytePixels=new byte[imageDimension.width*imageDimension.height];
  }

  /**
   * Order matters: defineColors reads the grabbed pixels, and makeGIF inside makeConnections reads
   * the palette it builds. A failed grab is only printed, so encoding goes on with whatever pixels
   * are present.
   */
  public synchronized void run(){
    // read the data before trying to compute
    pixelGrabber=new PixelGrabber(wholeImage,0,0,
      imageDimension.width,imageDimension.height,intPixels,0,imageDimension.width);
    pixelGrabber.setColorModel(container.getColorModel());
    try{ pixelGrabber.grabPixels(); }
    catch(Exception e){ e.printStackTrace(); }
		defineColors(); // build the color table
		try{ makeConnections(); }  // send it to the print server
    catch(Exception e){ e.printStackTrace(); }
  }


  /**
   * Each container is painted into its own offscreen image, its children are drawn onto that image
   * at their locations, and the result is drawn onto the parent's graphics at location, so nested
   * coordinates stay relative to each parent. Invisible components and Frames are skipped.
   */
  private void recurseComponents(Graphics g,Container comp,Point location){
    Image offscreen=comp.createImage(
      comp.size().width,comp.size().height);
    Graphics offGraphics=offscreen.getGraphics();
    comp.paint(offGraphics); // draw the container locally.
    Component c[]=comp.getComponents();
    for(int i=0;i<c.length;i++){
      if((!c[i].isVisible()) || (c[i] instanceof Frame)) continue;
      if(c[i] instanceof Container)
        recurseComponents(offGraphics,(Container)c[i],c[i].location());
      else{
        Rectangle b=c[i].bounds();
        Image im=c[i].createImage(b.width,b.height);
        Graphics imG=im.getGraphics();
        // A Button is drawn as a raised light-grey box with its label at x=3 and baseline 3 pixels
        // above the bottom edge.
        if(c[i] instanceof Button){
          Button button=(Button)c[i];
          imG.setColor(Color.lightGray);
          imG.fill3DRect(0,0,b.width,b.height,true);
          imG.setColor(Color.black);
          imG.drawString(button.getLabel(),3,b.height-3);
        }
        else if(c[i] instanceof Scrollbar){
          imG.setColor(Color.lightGray);
          imG.fillRect(0,0,b.width,b.height);
          imG.setColor(Color.gray);
          imG.drawRect(0,0,b.width,b.height);
          // The end squares take the shorter side, e.g. a 16x200 scrollbar gets a 16x16 raised
          // square at the top and at the bottom.
          int arrowSize=Math.min(b.width,b.height);
          imG.setColor(Color.lightGray);
          imG.fill3DRect(0,0,arrowSize,arrowSize,true);
          imG.fill3DRect(b.width-arrowSize,b.height-arrowSize,arrowSize,arrowSize,true);
        }
        else c[i].paint(imG);
        offGraphics.drawImage(im,c[i].location().x,c[i].location().y,this);
        imG.dispose();
      }
    }
    g.drawImage(offscreen,location.x,location.y,this);
    offGraphics.dispose();
  }

  private void prepareImage(){
    wholeImage=container.createImage(imageDimension.width,imageDimension.height);
    Graphics g=wholeImage.getGraphics();
    recurseComponents(g,container,new Point(0,0));
    g.dispose();
  }

  /**
   * Drops the alpha byte and does a linear search per pixel, so cost grows with pixels times
   * colours. E.g. pixels white, red, white give colorTable [0xffffff, 0xff0000], bytePixels
   * [0,1,0], nColors 2. Once 255 colours are held, an unseen colour is not added and its pixel
   * takes index 255, whose rgbArray triple stays at its initial zeros.
   */
  public void defineColors(){
    for(int i=0;i<intPixels.length;i++){
      int color=intPixels[i]&0xffffff;
      int index;
      for(index=0;index<nColors && colorTable[index]!=color;index++)
        ;
      if(index==nColors && nColors<(colorTable.length-1)){ // add new color
        colorTable[nColors]=color;
        int r=(color>>16)&0xff;
        int g=(color>>8)&0xff;
        int b=color&0xff;
        rgbArray[nColors*3]=(byte)r;
        rgbArray[nColors*3+1]=(byte)g;
        rgbArray[nColors*3+2]=(byte)b;
        nColors++;
      }
      bytePixels[i]=(byte)index;
    }
  }

  /**
   * The connection and both streams come from the applet through getProperty rather than being
   * opened here. The GIF is written and the output closed before the input is requested, so the
   * request body is complete before the reply is read. The reply body, or failing that the
   * Returned-URL header, gives the page opened in a new window.
   */
  public void makeConnections() throws IOException{
    String reply="", line;
    // get server parameter
    String gifPrintServerURL=applet.getParameter(GIF_PRINT_SERVER);
    ServiceWindow dialog=new ServiceWindow(applet,null,"Please wait...","Server is preparing a GIF file...",null,null,null,false);
    dialog.resize(300,100);
    dialog.show();

    // get Host and port
    int port=applet.getCodeBase().getPort();
    URL urlFile=null;
		// A port of -1 means the code base URL has no explicit port, so the URL is built without
		// one.
		if (port!=-1)
		  urlFile=new URL("http",applet.getCodeBase().getHost(),
		applet.getCodeBase().getPort(),gifPrintServerURL);
		else urlFile=new URL("http",applet.getCodeBase().getHost(),gifPrintServerURL);

    System.out.println("Now connecting to "+urlFile);

		// connect to the output stream
    Object obj=getProperty("PrintURL",urlFile);
    System.out.println("Object: "+obj);
    URLConnection connection=(URLConnection)obj;
		// These flags must be set before any stream is taken from the connection.
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
    String headerValue="",headerKey="";

    // send data
		OutputStream out;
		InputStream in;
    try{
			connection.setRequestProperty("HTML_CAPTION","Print this page in File/Print menu");
      connection.setRequestProperty("HTML_TITLE","StructureDrawingApplet v1.30");
			out=(OutputStream)getProperty("PrintOutputStream",connection);
			dataOut=new DataOutputStream(out);
			makeGIF();
			dataOut.flush();
			dataOut.close();
      out.flush();
      out.close();
			System.out.println("Data sent");
			in=(InputStream)getProperty("PrintInputStream",connection);
    }
    catch(IOException e){
      dialog.hide(); dialog.close();
      System.out.println("PrintClient: cannot write to output stream");
      throw(new IOException("PrintClient: cannot write to output stream"));
    }

    // receive the answer
		DataInputStream fromServer=new DataInputStream(in); // gets the return stream
		System.out.println("Reading data... ");
    String returnedURL="";
    try{
      // Walks header fields by index until getHeaderField returns null; keys compare
      // case-insensitively, and the last Returned-URL wins.
      for(int i=0;(headerValue=connection.getHeaderField(i))!=null;i++){
      	headerKey=connection.getHeaderFieldKey(i);
			  if(headerKey!=null){
          if(headerKey.equalsIgnoreCase("Returned-URL"))
        	  returnedURL=headerValue;
        }
      }
      // read response
      while((line=fromServer.readLine())!=null)
			  reply=reply+line+'\n';
		}
    catch(IOException e){
      dialog.hide(); dialog.close();
      System.out.println("PrintClient: error receiving URL");
		}
		fromServer.close();
    in.close();
    dialog.hide(); dialog.close();
    if(reply.indexOf("http://")==-1){
      if(port!=-1)
        reply="http://"+applet.getCodeBase().getHost()+":"+port+reply;
      else reply="http://"+applet.getCodeBase().getHost()+reply;
    }
    URL pageURL=null;
    try{
      // Cutting at the first "http:" drops any text the server put before the address.
      int index1=reply.indexOf("http:");
	    pageURL=new URL(reply.substring(index1));
    }
    catch(Exception e){
      e.printStackTrace();
      System.out.println("Exception with getting input stream "+reply);
			pageURL=new URL(returnedURL);
    }

		// relay the WebSite
    System.out.println("Opening URL: "+pageURL);
    applet.getAppletContext().showDocument(pageURL,"_blank"); //open the WebPage
  }

  //--------------------------- Compression stuff -----------------------
  private final int HT_GET_KEY(long l){ return((int)((l&0xffffffffL) >> 12)); }
  /**
   * A table entry packs a 20-bit key shifted left by 12 above a 12-bit code; the GET and PUT
   * helpers split and join the two parts. An entry of -1 unpacks to key 0xFFFFF and code 0xFFF,
   * which marks a free slot.
   */
  private final int HT_GET_CODE(long l){ return((int)(l & 0x0fffL)); }
  private final int HT_PUT_KEY(long l){ return((int)((l&0xffffffffL) << 12)); }
  private final int HT_PUT_CODE(long l){ return((int)(l & 0x0fffL)); }
  // hashTable
  private final void initHashTable(){
    // All 8192 slots start free.
    hashTable=new int[HT_SIZE];
    for(int i=0;i<HT_SIZE;i++)
      hashTable[i]=-1;
  }

  // an empty slot (-1) has the key 0xFFFFF
  private final void insertHashTable(long key,short code){
    // Linear probing: the start slot is key XOR (key>>12) masked to 13 bits, e.g. key 0x12345
    // gives 0x12357 & 0x1FFF = 855, and the probe steps forward, wrapping at 8192, to the first
    // free slot.
    short i=(short)(((key>>12) ^ key) & HT_KEY_MASK);
    while(HT_GET_KEY(hashTable[i]) != 0xFFFFF)
      i = (short)((i + 1) & HT_KEY_MASK);
    hashTable[i] = HT_PUT_KEY(key) | HT_PUT_CODE(code);
  }

  /**
   * Probes the same sequence as insertHashTable and stops at the first free slot, returning the
   * stored code or -1. Fewer than 4096 entries exist before a clear resets the table, so at least
   * half the slots stay free and the probe ends.
   */
  private final short existsHashTable(long key){
    short i=(short)(((key>>12) ^ key) & HT_KEY_MASK);
    long tmp;
    while((tmp=HT_GET_KEY(hashTable[i])) != 0xFFFFFL)
      if(key == tmp) return((short)(HT_GET_CODE(hashTable[i]) & HT_MAX_CODE));
      else i = (short)((i + 1) & HT_KEY_MASK);
    return((short)-1);
  }

  private final short KeyItem(long key){ return((short)(((key>>12) ^ key) & HT_KEY_MASK)); }

    /**
     * Bytes fill buffer[1..255] and buffer[0] gets the count, so a full sub-block is 256 bytes
     * written at once. FLUSH_OUT writes any partial block and then a zero count, the block
     * terminator; e.g. 300 bytes go out as a 255-byte block, a 45-byte block, then 0.
     */
    private final void outByte(short c) throws IOException{
        if(c==FLUSH_OUT){
      if(counter!=0){
      	buffer[0]=(byte)counter;
        dataOut.write(buffer,0,counter+1);
      }
      counter=0;
      buffer[0]=(byte)counter;
      dataOut.write(buffer[0]);
      return;
    }
    if(counter==255){
    	buffer[0]=(byte)counter;
      dataOut.write(buffer,0,counter+1);
      counter=0;
    }
    buffer[++counter]=(byte)c;
    }

  /**
   * Puts the code's runningBits bits above the pending bits in codeBuffer and emits each full low
   * byte. E.g. with 3-bit codes, 4 then 1 give a buffer of 4 | (1<<3) = 12 with 6 bits pending and
   * no byte yet. FLUSH_OUT pads the last partial byte with zero bits and closes the block; the
   * width grows by one when runCode reaches maxCodeMult2, skipped for FLUSH_OUT since it exceeds
   * HT_MAX_CODE.
   */
  private final void compressCode(short code) throws IOException{
    if(code==FLUSH_OUT){
      while(curBufferShift>0){
        outByte((short)((codeBuffer) & 0xff));
        codeBuffer>>=8;
        curBufferShift-=8;
      }
      curBufferShift=0;
      outByte(FLUSH_OUT);
    }
    else{
      codeBuffer|=(long)(code<<curBufferShift);
      curBufferShift+=runningBits;
      while(curBufferShift>=8){
        outByte((short)((codeBuffer) & 0xff));
        codeBuffer>>=8;
        curBufferShift-=8;
      }
    }
    if(runCode>=maxCodeMult2 && code <= HT_MAX_CODE)
      maxCodeMult2=(short)(1<<(++runningBits));
  }

  /**
   * LZW over bytePixels[begin,end). curCode carries the current prefix across calls, so row order
   * forms one continuous string; FIRST_CODE means no prefix yet. A key is prefix<<8 plus pixel; a
   * hit extends the prefix, a miss emits the prefix, restarts it with the pixel, and stores the
   * key under the next runCode.
   */
  private final void compressLine(int begin,int end) throws IOException{
    int c,k=begin;
    if(curCode==FIRST_CODE)
      curCode=(short)(bytePixels[k++]&0xff);
    while(k<end){       //Load the next pixel from the raster
      c=bytePixels[k++]&0xff;
			//Create an unique value for curCode|C and search the hash table.if found, curcode=codevalue
      newKey=((long)(curCode&0x0fff)<<8)+c;
      if((newCode=existsHashTable(newKey))>=0){
        curCode=newCode;
        continue;
      }
    //Not found: output the code for curCode and make a new entry in the hash table
      compressCode(curCode);
      curCode=(short)c;
      // table full, implement "clear" stuff
      if(runCode>=LZ_MAX_CODE){ // max num of codes
        compressCode(clearCode);
        runCode=(short)(EOFCode+1);
        runningBits=(byte)(bitsPerPixel+1<3?3:bitsPerPixel+1);
        maxCodeMult2=(short)(1<<runningBits);
	      for(int i=0;i<HT_SIZE;i++)
	        hashTable[i]=-1;
      }
      else insertHashTable(newKey,runCode++); //expand hashtable
    }
    dataOut.flush();
  }

  /**
   * Writes the minimum code size byte (at least 2) and sets the starting state. E.g. 1 bit per
   * pixel gives clearCode 4, EOFCode 5, first free code 6, 3-bit codes up to 8; 8 bits gives 256,
   * 257, 258 and 9-bit codes up to 512.
   */
  private final void initCompress(short bpp) throws IOException{
    bitsPerPixel=(bpp);
    byte b=(byte)(bitsPerPixel>=2?bitsPerPixel:2); //min bits for code size
    dataOut.write(b);
	  counter=0;
    curCode=FIRST_CODE; //0x1001;
    //Compute the variable values: clearCode=2^codeSize, EOFCode=clearCode+1, runCode=EOFCode+1
    clearCode=(short)(bitsPerPixel<=1?4:(1<<bitsPerPixel));
    EOFCode=(short)(clearCode+1);
    runCode=(short)(EOFCode+1);
    runningBits=(byte)(bitsPerPixel+1<3?3:bitsPerPixel+1);
    maxCodeMult2=(short)(1<<runningBits);
    curBufferShift=0;
    codeBuffer=0L;
    initHashTable();
    compressCode(clearCode);
  }

  /**
   * Emits the pending prefix, the end code and the closing sub-block, the same sequence makeGIF
   * ends with.
   */
  private final void finalizeOut() throws IOException{
    compressCode(curCode);
    compressCode(EOFCode);
    compressCode(FLUSH_OUT);
  }

  /**
   * Rounds nColors up to a power of two and picks the matching bits per pixel, changing the field
   * itself. Writes the header, little-endian screen size, flags, background index, aspect byte, a
   * 2^bpp-entry palette, the image descriptor, the compressed data and the trailer byte.
   */
  public void makeGIF(){
    try{
      int bitsPerPixel=0;
      if(nColors<=2){
        bitsPerPixel=1;
        nColors=2;
      }else if(nColors<=4){
        bitsPerPixel=2;
        nColors=4;
      }else if(nColors<=8){
        bitsPerPixel=3;
        nColors=8;
      }else if(nColors<=16){
        bitsPerPixel=4;
        nColors=16;
      }else if(nColors<=32){
        bitsPerPixel=5;
        nColors=32;
      }else if(nColors<=64){
        bitsPerPixel=6;
        nColors=64;
      }else if(nColors<=128){
        bitsPerPixel=7;
        nColors=128;
      }else{
        bitsPerPixel=8;
        nColors=256;	//There are 256 colors
      }
      byte[] bb={ 71,73,70,56,55,97 }; // write GIF header
      dataOut.write(bb);
      dataOut.write((byte)(imageDimension.width&0xff)); // imageWidth
      dataOut.write((byte)((imageDimension.width&0xff00)>>8));
      dataOut.write((byte)(imageDimension.height&0xff)); //  imageHeight
      dataOut.write((byte)((imageDimension.height&0xff00)>>8));
      // write Global color map flags etc.
      oneByte=(byte)(((bitsPerPixel-1)<<4)|(bitsPerPixel-1)|0x80);
      dataOut.write(oneByte);
      dataOut.write(0); // background index
      dataOut.write(0);
      byte rgbs[]=new byte[nColors*3]; // rgb color map
      for(int i=0;i<nColors*3;i++){
        rgbs[i]=rgbArray[i];
      }
      dataOut.write(rgbs);
      // write local color map flags etc.
      dataOut.write(IMAGE_DESC); //IMAGE_DESC=0x2c
      // Zero is the same in either byte order, so writeShort gives the two-byte little-endian
      // value needed here.
      dataOut.writeShort(0); // left
      dataOut.writeShort(0); // top
      dataOut.write((byte)(imageDimension.width&0xff)); // imageWidth
      dataOut.write((byte)((imageDimension.width&0xff00)>>8));
      dataOut.write((byte)(imageDimension.height&0xff)); // imageHeight
      dataOut.write((byte)((imageDimension.height&0xff00)>>8));
      //no localmap
      oneByte=(byte)((bitsPerPixel-1)&~ID_LOCALCOLORMAP);
      //interlaced
      if(interlaced) oneByte|=ID_INTERLACED;
      else oneByte&=(~ID_INTERLACED);
      dataOut.write(oneByte);
      // now start compression
      initCompress((short)bitsPerPixel);
      // Rows are fed in file order; the interlaced passes take every 8th row from 0, every 8th
      // from 4, every 4th from 2, then every 2nd from 1, e.g. height 10 gives rows
      // 0,8,4,2,6,1,3,5,7,9.
      if(!interlaced) for(int i=0;i<imageDimension.height;i++)
        compressLine(i*imageDimension.width,(i+1)*imageDimension.width);
      else{ // interlaced
        int y=0;
        for(y=0;y<imageDimension.height;y+=8)
          compressLine(y*imageDimension.width,(y+1)*imageDimension.width);
        for(y=4;y<imageDimension.height;y+=8)
          compressLine(y*imageDimension.width,(y+1)*imageDimension.width);
        for(y=2;y<imageDimension.height;y+=4)
          compressLine(y*imageDimension.width,(y+1)*imageDimension.width);
        for(y=1;y<imageDimension.height;y+=2)
          compressLine(y*imageDimension.width,(y+1)*imageDimension.width);
      }
      // output the last code, then EOF code, then flush the block
      compressCode(curCode);
      compressCode(EOFCode);
      compressCode(FLUSH_OUT);
      dataOut.write(IMAGE_TERM);//IMAGE_TERM=0x3b
      dataOut.flush();
    }
    catch(IOException exc){
      exc.printStackTrace();
    }
  }

  /**
   * Returns true exactly when the ALLBITS flag is in infoflags.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height){
    return (infoflags&ImageObserver.ALLBITS)!=0;
  }

  /**
   * Passes a request to the applet as a LOAD_FILE event, carrying a Properties table. The applet's
   * handler must put a "result" entry, because this loop spins until one appears. A returned
   * Exception yields null.
   */
  public Object getProperty(String name,Object packet){
	  Hashtable hashtable=new Properties();
	  // A Hashtable rejects null values, so a null packet is replaced by a plain Object before it
	  // is stored.
	  if(packet==null) packet=new Object();
	  hashtable.put(name,packet);
	  Event event=new Event(applet, Event.LOAD_FILE,hashtable);
	  applet.handleEvent(event);
	  System.out.println("Required property: "+name);
	  // wait for result
	  Object object=null;
	  do{
	    object=hashtable.get("result");
	  }while(object==null);
	  System.out.println("Returned object: "+object);
	  if(object instanceof Exception){
      Exception e=(Exception)object;
      System.out.println(e.toString());
      e.printStackTrace();
      return(null);
    }
    else return(object);
	}

  //--------------- class variables --------------------------------
  //hashtable stuff
  private final int HT_SIZE = 8192;
  /**
   * The 13-bit mask turns the hash into a slot index within the 8192-entry table.
   */
  private final int HT_KEY_MASK = 0x1FFF;
  private final int HT_KEY_NUM_BITS = 13;
  private final int HT_MAX_KEY = 8191;
  private final int HT_MAX_CODE = 4095; //0xFFF;
  //lz stuff
  private final int LZ_MAX_CODE = 4095;
  /**
   * FLUSH_OUT and FIRST_CODE lie outside the 12-bit code range 0..4095, so neither can be mistaken
   * for a real LZW code.
   */
  private final short FLUSH_OUT = 4096;
  private final int FIRST_CODE = 4097;
  // GIF-stuff
	private final int IMAGE_DESC = 0x2c;
  private final int IMAGE_TERM = 0x3b;
	private final int SD_GLOBALCOLORMAP = 0x80;
  private final int ID_LOCALCOLORMAP = 0x80;
  private final int ID_INTERLACED = 0x40;
  private short curCode,EOFCode,runCode,maxCodeMult2, curBufferShift, newCode, clearCode,
                 bitsPerPixel;
  private byte runningBits;
  /**
   * Byte 0 holds the sub-block length, bytes 1..255 its data.
   */
  private byte buffer[]=new byte[256];
  /**
   * Holds bits not yet emitted, lowest first; curBufferShift counts them.
   */
  private long codeBuffer;
  private long newKey;
	//hashtable
  private int hashTable[];
} // class end
