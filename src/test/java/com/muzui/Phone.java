package com.muzui;

import com.muzui.states.GenericState;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * The MIDlet started once in MicroEmulator's headless phone for all tests. The phone's
 * platformRequest and notifyDestroyed are recorded here, and the server's address points at
 * the port a test sets.
 */
public class Phone implements InvocationHandler {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;
    public static Ext ext;
    public static Vector calls = new Vector();
    public static int port;
    private static MicroEmulator real;

    public static synchronized Ext start() throws Exception {
        if (ext == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.muzui.Midlet"});
            for (int i = 0; i < 100 && (Midlet.getInstance() == null || Midlet.getInstance().ext == null); i++) Thread.sleep(50);
            ext = Midlet.getInstance().ext;
            real = MIDletBridge.getMicroEmulator();
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                    new Class[] {MicroEmulator.class}, new Phone()));
        }
        return ext;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        if (m.getName().equals("platformRequest") || m.getName().equals("notifyDestroyed")) {
            calls.addElement(m.getName() + " " + args[0]);
            return Boolean.FALSE;
        }
        if (m.getName().equals("getAppProperty") && args[0].equals("Score-Server-URL")) return "http://localhost:" + port + "/";
        return m.invoke(real, args);
    }

    public static void press(int key) {
        ext.keyPressed(key);
        ext.keyReleased(key);
    }

    /**
     * Shows the named state as the only one, as changeState does.
     */
    public static GenericState show(String state) {
        ext.changeState(state);
        return ext.getState();
    }

    public static void waitFor(String state) throws Exception {
        for (int i = 0; i < 100 && !ext.gameState.equals(state); i++) Thread.sleep(50);
    }
}
