/*
 * Opens a data stream for one load, save or submit, either over a URL through the service applet
 * or as a local file. With no holder the caller's thread does the work and gets the stream back.
 * With a holder the instance runs as its own thread and reports through the holder callbacks
 * instead. A Thread can be started only once, so each instance serves one asynchronous operation.
 * POST connections skip process() and need getPostOutput, writing, then getPostInput, in that
 * order.
 */
package jalnorio.rwt;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Event;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class UniConnection extends Thread{
	static public final int URL_CONNECTION=1;
	static public final int SOCKET=2;
	static public final int PROXY_SOCKET=3;
	static public final int PLUGIN=4;
	static public final int DIRECT=5;
	static public final int POST=6;

	static public final int AGENT_ATTEMPTS=30;
	static public final int AGENT_DELAY=3000;

	private static final String notImplementedYet="UniConnection: notImplementedYet";
	private static final int SAVE=1;
	private static final int LOAD=2;
	private static final int SUBMIT=3;

	/**
	 * Set by load, save or submit before process() runs, and read by processUrlConnection or
	 * processDirect.
	 */
	private String fileName;
	private int connectionType;
	/**
	 * One of SAVE, LOAD or SUBMIT; process() picks the holder callback from it.
	 */
	private int operation;

	private UniConnectionHolder uniConnectionHolder;
	 URLConnection urlConnection;
	private DataInputStream dataInputStream;
	private DataOutputStream dataOutputStream;

	private Hashtable requestContent = new Hashtable();

	public UniConnection(UniConnectionHolder uniConnectionHolder, int connectionType){
		this.uniConnectionHolder=uniConnectionHolder;
		this.connectionType=connectionType;
	}

	String getFileName(){
		return fileName;
	}

	//with a holder loading runs asynchronously and the holder's inputReady is called later
	//if holder==null the load runs synchronously and the stream is returned
	public DataInputStream load(String fileName) throws IOException {
		operation=LOAD;
		this.fileName=fileName;
		if (uniConnectionHolder==null){
			process();
			return dataInputStream;
		}
		else {
			start();
			return null;
		}
	}

	/**
	 * Same split as load: synchronous without a holder, otherwise a worker thread and a later
	 * outputReady call.
	 */
	DataOutputStream save(String fileName) throws IOException {
		operation=SAVE;
		this.fileName=fileName;
		if (uniConnectionHolder==null){
			process();
			return dataOutputStream;
		}
		else {
			start();
			// Lowers the priority only after start(), so the worker may already be running at
			// normal priority.
			setPriority(Thread.MIN_PRIORITY);
			return null;
		}
	}

	void addStringField(String fieldName, Object fieldValue){
		requestContent.put(fieldName,fieldValue);
	}

	void submit(String fileName) throws IOException {
		operation=SUBMIT;
		this.fileName=fileName;
		if (uniConnectionHolder==null){
			process();
		}
		else {
			start();
		}
	}

	/**
	 * Closes whichever streams were opened for URL_CONNECTION or DIRECT and ignores close
	 * failures. Any other type, POST included, raises an Error here.
	 */
	public void finalize(){
		try {
			switch (connectionType){
			case URL_CONNECTION:
			case DIRECT:
				if (dataInputStream!=null) dataInputStream.close();
				if (dataOutputStream!=null) {
					dataOutputStream.close();
				}
				break;
			default:throw new Error(notImplementedYet+"UC3");
			}
		}
		catch (IOException e){

		}
	}

	/**
	 * Only reached after start(), which load, save and submit call only when a holder exists. An
	 * IOException goes to fatalReady, while an Error passes through uncaught.
	 */
	public void run(){
		try{
			process();
		}
		catch (IOException e) {
			uniConnectionHolder.fatalReady(this,e);
		}
	}

	/**
	 * Opens the stream first and then, only when a holder exists, hands it over. In synchronous
	 * use the caller reads the stream from the return value of load or save instead.
	 */
	public void process() throws IOException{
		switch (connectionType){
		case URL_CONNECTION:
			processUrlConnection();
			break;
		case DIRECT:
			processDirect();
			break;
		default: throw new Error(notImplementedYet+"UC1");
		}
		if (uniConnectionHolder!=null)
			switch (operation){
			case SAVE: uniConnectionHolder.outputReady(this,dataOutputStream);
				break;
			case LOAD: uniConnectionHolder.inputReady(this,dataInputStream);
			break;
			case SUBMIT: uniConnectionHolder.submitingDone();
			break;
			default: throw new Error(notImplementedYet+"UC2");
			}
	}

	/**
	 * Needs urlConnection set by a URL load or a POST. URLConnection reports -1 when the server
	 * gives no length.
	 */
	public int GetFileLength(){
		return urlConnection.getContentLength();
	}

	private void processUrlConnection() throws IOException{
		if (operation==LOAD){
			// A relative name is resolved against the applet's code base, for example "data/a.txt"
			// under that base, and is parsed as an absolute URL when there is no applet.
			URL url= (PlatformServiceProvider.serviceApplet!=null)?
							new URL(PlatformServiceProvider.serviceApplet.getCodeBase(),fileName):
								new URL(fileName);

							Applet ap=PlatformServiceProvider.serviceApplet;
							urlConnection=null;
							if (ap!=null) urlConnection=askApplet(ap,url,true);
							// Falls back to opening the URL here when there is no applet or it
							// handed back no connection. A SecurityException from this attempt is
							// swallowed.
							if (urlConnection==null){
								try{
									{urlConnection=url.openConnection();
									urlConnection.connect();}
								}
								catch (SecurityException se){}
							}
							dataInputStream=new DataInputStream(urlConnection.getInputStream());
		}
		else {
			throw new Error(notImplementedYet+"UC4");
		}
	}

	private void processDirect() throws IOException{
		File file=new File(fileName);
		// A save writes the file; a load or submit reads it.
		if (operation==SAVE) dataOutputStream = new DataOutputStream(new FileOutputStream(file));
		else dataInputStream = new DataInputStream(new FileInputStream(file));
	}

	//asks the service applet for a connection and polls until it puts a result into the request
	private URLConnection askApplet(Applet ap, URL url, boolean connect){
		// The answer arrives asynchronously: the applet's event handler is expected to put it into
		// the shared table under "result".
		Object callBackResult=null;
		String resultKey="result";
		Hashtable list=PlatformServiceProvider.getDefaultRequest();
		list.put("TYPE","GET_URL_CONNECTION");
		list.put("URL",url);
		list.put("CONNECT",new Boolean(connect));
		ap.handleEvent(new Event(ap,Event.LOAD_FILE,list));
		try{
			// Polls every 400 ms with no attempt limit. It ends only when a result appears or the
			// thread is interrupted, and an interruption is then treated like a returned
			// exception.
			do{
				Thread.currentThread().sleep(400);
				callBackResult=list.get(resultKey);
			} while (callBackResult==null);
		}
		catch (InterruptedException ie){
			callBackResult=ie;
		}
		// Any result that is neither a URLConnection nor an Exception also yields null.
		if (callBackResult instanceof URLConnection) return((URLConnection)callBackResult);
		else if(callBackResult instanceof Exception) {
			Exception e=(Exception)callBackResult;
			System.out.println(e.toString());e.printStackTrace();};
			return null;
	}

	/**
	 * Requires a POST connection with no response read yet, otherwise it raises Error "UC66". It
	 * asks for an unconnected connection because doOutput, caching and request properties can only
	 * be set before connecting.
	 */
	public DataOutputStream getPostOutput(String postName) throws IOException{
		if ((connectionType!=POST)||(dataInputStream!=null)) throw new Error("UC66");

		URL url= (PlatformServiceProvider.serviceApplet!=null)?
						new URL(PlatformServiceProvider.serviceApplet.getCodeBase(),postName):
							new URL(postName);

						urlConnection=askApplet(PlatformServiceProvider.serviceApplet,url,false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						urlConnection.setUseCaches(false);
						urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						dataOutputStream=new DataOutputStream(urlConnection.getOutputStream());
						return dataOutputStream;
	}

	/**
	 * Requires the request body opened by getPostOutput and no response yet, otherwise it raises
	 * Error "UC67".
	 */
	public DataInputStream getPostInput() throws IOException{
		if ((connectionType!=POST)||(dataInputStream!=null)||(dataOutputStream==null)) throw new Error("UC67");

		// Closing the output ends the request body, so the response can be fetched.
		dataOutputStream.flush();
		dataOutputStream.close();
		String resultKey = "result";
		Object callBackResult = null;
		Hashtable list = PlatformServiceProvider.getDefaultRequest();
		// The applet reads the response from this connection and returns an InputStream under
		// "result", polled at the same 400 ms as askApplet.
		list.put("PrintInputStream", urlConnection);
		Component c=PlatformServiceProvider.serviceApplet;
		c.handleEvent(new Event(c,Event.LOAD_FILE,list));
		try{ do{ Thread.currentThread().sleep(400);
		callBackResult = list.get(resultKey); } while (callBackResult==null);
		}catch (InterruptedException e) {callBackResult=e;}
		if (callBackResult instanceof InputStream) {
			dataInputStream = new DataInputStream((InputStream)callBackResult);
			return dataInputStream;}
		else if(callBackResult instanceof Exception) {
			Exception e=(Exception)callBackResult;
			System.out.println(e.toString());e.printStackTrace();};
			return null;
	}
}
