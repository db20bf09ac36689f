/*
 * Keeps the MIDlet's life-cycle state in static fields that the rest of the program reads, and
 * runs one painter thread that turns every sem.release into one repaint of whatever Canvas is
 * current. startApp starts the painter once, pauseApp and startApp toggle isPaused, and destroyApp
 * sets isExitApp and then releases sem so the waiting painter wakes, sees the flag and ends.
 */
package com.webdunia.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base. The screens never call repaint() themselves: they release sem after every
 * change, and the thread started here repaints the current Canvas once per release.
 */
public abstract class CoreMidlet extends MIDlet implements Runnable {

    /**
     * Set on the first startApp; switchDisplay needs it, so it must not be called before then.
     */
    public static CoreMidlet midlet;

    /**
     * Once true, the painter loop ends after its current pass.
     */
    public static boolean isExitApp;

    /**
     * True from pauseApp until the next startApp.
     */
    public static boolean isPaused;

    public static String APP_VERSION;

    public final Semaphore sem = new Semaphore();

    private Thread painter;

    protected void startApp() {
        isPaused = false;
        // The thread is made once; a resume after pauseApp only clears isPaused.
        if (painter == null) {
            midlet = this;
            APP_VERSION = getAppProperty("MIDlet-Version");
            painter = new Thread(this);
            painter.start();
        }
    }

    protected void pauseApp() {
        isPaused = true;
    }

    protected void destroyApp(boolean unconditional) {
        isExitApp = true;
        // wakes the painter so that it ends
        sem.release();
    }

    public void exitApp() {
        // destroyApp comes first so the painter is told to stop before the platform learns that
        // the MIDlet is done.
        destroyApp(true);
        notifyDestroyed();
    }

    public static void switchDisplay(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    public void run() {
        while (!isExitApp) {
            // Blocks until a screen releases sem; several releases give as many repaint requests,
            // which the platform may merge into fewer paints.
            sem.acquire();
            Displayable d = Display.getDisplay(this).getCurrent();
            // A non-Canvas screen such as a Form is left alone.
            if (d instanceof Canvas) {
                ((Canvas) d).repaint();
            }
        }
    }
}
