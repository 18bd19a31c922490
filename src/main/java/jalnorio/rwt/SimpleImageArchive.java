/*
 * Serves small images cut from one archive image. Parallel arrays give each image id its x, y,
 * width and height inside the archive. The constructor loads the archive through
 * PlatformServiceProvider and asks a component to prepare it with this object as observer.
 * imageUpdate sets the loaded flag when all bits arrive and calls notifyClients. Clients register
 * with setNotification for a one-time ready event, and paintImage draws nothing until loading is
 * done.
 */
package jalnorio.rwt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleImageArchive implements ImageObserver {
    private boolean archiveImageLoaded = false;
    private Image archiveImage;
    private EventHandler owner;
    private String imageUrl;
    /**
     * Read together by index: the position of an id in imageIds selects its entries in xs, ys, ws
     * and hs.
     */
    private short imageIds[];
    private short xs[];
    private short ys[];
    private short ws[];
    private short hs[];
    private Hashtable clients;

    public SimpleImageArchive(EventHandler eh, String p, short i[], short x[],
            short y[], short w[], short h[]) {
        owner = eh;
        imageUrl = p;
        imageIds = i;
        xs = x;
        ys = y;
        ws = w;
        hs = h;
        clients = new Hashtable();
        // A failed load is printed and the constructor returns, so no observer is registered and
        // imageReady stays false.
        try {
            archiveImage = PlatformServiceProvider.loadImage(p);
        } catch (Exception e) {
            System.out.println("Unable to find image:" + p);
            System.out.println(e.toString());
            return;
        } catch (Error e) {
            System.out.println("Unable to find image:\n" + e);
            System.out.println(e.toString());
            return;
        }
        // The applet is used to prepare the image when set, otherwise the frame.
        Component serv = PlatformServiceProvider.serviceApplet;
        if (PlatformServiceProvider.serviceApplet == null) {
            serv = PlatformServiceProvider.serviceFrame;
            if (PlatformServiceProvider.serviceFrame == null) {
                serv = null;
            }

        }
        serv.prepareImage(archiveImage, this);
    }

    /**
     * Registering after the load notifies at once; registering the same id again replaces the
     * earlier handler if it has not yet been notified.
     */
    public void setNotification(EventHandler eh, short id) {
        clients.put(new Integer(id), eh);
        notifyClients();
    }

    /**
     * The id is not consulted; readiness covers the whole archive.
     */
    public boolean imageReady(int id) {
        return archiveImageLoaded;
    }

    public void paintImage(Graphics g, short id, int x, int y) {
        if (imageReady(id)) {
            int index = getImageIndex(id);
            if (index < 0)
                throw new Error("No such image id");
            // The clipped sub-Graphics is shifted by the negative offset so the region lands at
            // (x,y). For a 16x16 region at (32,16) drawn at (100,50), the archive is drawn at
            // (-32,-16) inside a clip starting at (100,50).
            Graphics sub = g.create(x, y, ws[index], hs[index]);
            sub.drawImage(archiveImage, -xs[index], -ys[index], null);
            sub.dispose();
        }
    }

    /**
     * Returning false ends further updates for the archive once it errors or completes.
     */
    public boolean imageUpdate(Image i, int flags, int x, int y, int w, int h) {
        if (archiveImage == i && (flags & ERROR) != 0) {
            System.out.println("Error in image update.");
            return false;
        }
        if (archiveImage == i && (flags & ALLBITS) != 0) {
            archiveImageLoaded = true;
            notifyClients();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Searches from the end, so with duplicate ids the last one wins; -1 means the id is absent.
     */
    private int getImageIndex(int id) {
        int c = imageIds.length;
        while (--c >= 0 && imageIds[c] != id)
            ;
        return c;
    }

    /**
     * Each client gets one ARCHIVE_IMAGE_READY event carrying its id and is then removed, so it is
     * notified once; the owner gets ARCHIVE_IMAGE_UPDATE on every call after loading. The image
     * loader's thread and a registering client's thread may call it at once, so the calls take
     * turns.
     */
    private synchronized void notifyClients() {
        if (!archiveImageLoaded)
            return;
        Enumeration enu = clients.keys();
        while (enu.hasMoreElements()) {
            Integer key = (Integer) enu.nextElement();
            int id = key.intValue();
            EventHandler eh = (EventHandler) clients.get(key);
            MuscatEvent ev = new MuscatEvent(eh, MuscatEvent.ARCHIVE_IMAGE_READY, null, this);
            ev.shortValue = (short) id;
            eh.handleEvent(ev);
            clients.remove(key);
        }

        owner.handleEvent(MuscatEvent.ARCHIVE_IMAGE_UPDATE, null, this);
    }
}
