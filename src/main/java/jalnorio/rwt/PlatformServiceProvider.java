/*
 * Holds the applet or frame that init registers in static fields and offers shared services built
 * on them: URLs resolved against the applet code base, default request properties, image loading,
 * OS detection and a fatal error window. init must run before the methods that read these fields.
 * The dialog and status methods here only throw an Error.
 */
package jalnorio.rwt;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageProducer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Platform services shared by the applet and the application mode.
 */
public class PlatformServiceProvider {

    /**
     * Compared with the server-given package version in modal init.
     */
    public static final String packageVersion = "1.6";
    
    public static final boolean packageLocal = false;
    

    static Applet serviceApplet;
    static Frame serviceFrame;
    static String serviceAppletVersion;
    static String servicePackageVersion;
    static String serviceProduct;

    final static String noImplementation = "No implementation created";

    /**
     * Non-modal form, which never shows the outdated-package window.
     */
    static public void init(Applet applet, Frame frame, String product, String productVersion, String server){
        init(applet, frame, product, productVersion, server, false);
    }
    static public void init(Applet applet, Frame frame, String product, String productVersion, String server, boolean modal){
        System.out.println("PRODUCT: "+product+" v"+productVersion+" for package v"+server);
        System.out.println("PACKAGE: v"+packageVersion);
        serviceApplet = applet;
        serviceFrame = frame;
        serviceAppletVersion = productVersion;
        servicePackageVersion = server;
        serviceProduct=product;
        // A version mismatch shows the window only in modal mode; the fields are already stored
        // either way.
        if (modal && !packageVersion.equals(servicePackageVersion))
            oldPackage();
    }

    // true for Windows and Mac systems
    public static boolean isWindows(){
        // Also returns true on Mac systems, since any os.name containing "WIN" or "MAC" matches;
        // ImageButton uses this to decide how to add its popup panel.
        String os = System.getProperty("os.name").toUpperCase();
        return (os.indexOf("WIN") != -1 || os.indexOf("MAC") != -1);
    }

    private static void oldPackage(){
        // A one-button message box, given its size and position after it is shown.
        ServiceWindow messageBox =  new ServiceWindow(serviceApplet, null, null,
            null, "Nova package on your computer outdated\nYou can download latest version\nat www.novasoft.example",
                            "关闭", null, true);
        messageBox.show();
        messageBox.reshape(100, 100, 300,200);
    }

    public static Component getComponent(){
        // The applet takes priority over the frame; null if init was never called with either.
        if (serviceApplet!=null) return serviceApplet;
        if (serviceFrame!=null) return serviceFrame;
        return null;
    }

    //requare for call PlatformServiceProvider.init() first
    static URL getContextDependedUrl(String fileName) throws MalformedURLException {
        // for windows program return absolute path
        if (serviceApplet==null) return new URL(fileName);
        // for applet return relative to code base
        return new URL(serviceApplet.getCodeBase(), fileName);
    }

    // require for internal request
    static Properties getDefaultRequest(){
        // Properties is a Hashtable, so put throws NullPointerException if init left the product
        // or version null.
        Properties defaultRequest=new Properties();
        defaultRequest.put("PRODUCT", serviceProduct);
        defaultRequest.put("VERSION", serviceAppletVersion);
        return defaultRequest;
    }

    /**
     * Throws an unchecked Error, while Fatal below throws a checked Exception; both messages begin
     * with the same fixed text.
     */
    public static void fatal(String context, String message){
        throw new Error("No implementation created "+context+" "+message);
    }
    public static void Fatal(String context, String message) throws Exception{
        throw new Exception("No implementation created "+context+" "+message);
    }

    static String FATAL_INFO=" 发生严重错误！ Applet 被停止.\n\n 为了尽快帮助您解决这个问题，请与管理员联系。\n 或者请发送您浏览器java 控制台窗口中的提示错误\n 信息到以下地址： support@novasoft.example.\n\n 您也可以点击'重置' 按键来重新启动 Applet.\n\n   Copyright(c)2001 星河软件";

    /**
     * Returns null in application mode. With an applet, it logs the exception, clears the applet,
     * shows a two-button ServiceWindow sent to owner and prints JVM and OS properties.
     */
    static public ServiceWindow fatal(EventHandler owner, String context, Exception x){
        if (serviceApplet==null) return null;
        System.out.println("Exception memo:\t"+context);
        System.out.println("Exception content:\t"+x);
        if (x!=null)x.printStackTrace();
        serviceApplet.removeAll();
        ServiceWindow serviceWindow =
            new ServiceWindow(serviceApplet, owner, "", "ERROR", FATAL_INFO,
                "重置", "关闭", true
             );
        serviceWindow.resize(300, 350);
        serviceWindow.show();
        
        System.out.println("java.version="+System.getProperty("java.version"));
        System.out.println("java.vendor="+System.getProperty("java.vendor"));
        System.out.println("java.class.version="+System.getProperty("java.class.version"));
        System.out.println("os.name="+System.getProperty("os.name"));
        System.out.println("os.version="+System.getProperty("os.version"));
        System.out.println("os.arch="+System.getProperty("os.arch"));
        
        return serviceWindow;
    }

    /**
     * dialogType values for fileDialog.
     */
    final static int SAVE=1;
    final static int LOAD=2;

    static String fileDialog(String dialogMemo, int dialogType, String caption, String[] fonts) {
        throw new Error(noImplementation);
    }

    static void showStatus(String mess) {
        throw new Error(noImplementation);
    }

    static void showMessageDialog(String message, String okButton, String cenName){
        throw new Error(noImplementation);
    }

    static Component showDialog(Component dialog, String windowName, Panel serviceChSet, String requireServiceID){
        throw new Error(noImplementation);
    }

	public static Image loadImage( String fileName) throws Exception{
        // In application mode the file name must be a full URL, and its content must be an
        // ImageProducer; comp is then serviceFrame, which must be set.
        if (serviceApplet==null){
            URL iurl = new URL(fileName);
            URLConnection con = iurl.openConnection();
            con.connect();
            Component comp=serviceApplet==null? serviceFrame==null? null : serviceFrame : serviceApplet;
            return comp.createImage((ImageProducer)con.getContent());
        }
        else{
            Image img;
            if (fileName.startsWith("http://")){
                URL url = new URL(fileName);
                img= serviceApplet.getImage(url);
            }
            else{
                // Using image name without building path
                URL url=serviceApplet.getCodeBase();
                img= serviceApplet.getImage(url,fileName);
            }
            img.flush();
            return img;
        }
    }
}
