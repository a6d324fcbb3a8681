/*
 * Keeps its one instance for static lookup; the first startApp builds the canvas, shows Splash and
 * starts the loop thread.
 */
package com.muzui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the canvas once and shows the Splash on it.
 */
public class Midlet extends MIDlet {

    private static Midlet instance;
    public Ext ext;

    public Midlet() {
        instance = this;
    }

    public static Midlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // Later startApp calls, as after a pause, only show the canvas again.
        if (ext == null) {
            ext = new Ext(this);
            ext.changeState("Splash");
            new Thread(ext).start();
        }
        Display.getDisplay(this).setCurrent(ext);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        ext.running = false;
        notifyDestroyed();
    }
}
