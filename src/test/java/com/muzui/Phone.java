package com.muzui;

import com.muzui.states.GenericState;
import com.muzui.utils.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.rules.ExternalResource;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import unnamed.Game;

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
    private static MIDletContext context;

    public static synchronized Ext start() throws Exception {
        if (ext == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.muzui.Midlet"});
            for (int i = 0; i < 100 && (Midlet.getInstance() == null || Midlet.getInstance().ext == null); i++) Thread.sleep(50);
            ext = Midlet.getInstance().ext;
            real = MIDletBridge.getMicroEmulator();
            context = MIDletBridge.getMIDletContext();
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

    /**
     * Stops the loop, so that run and play alone move the game.
     */
    public static void stopLoop() throws Exception {
        ext.running = false;
        Thread.sleep(120);
    }

    /**
     * Checks that the MIDlet ended, then brings its context back for the next test.
     */
    public static boolean ended() {
        MIDletBridge.registerMIDletContext(context);
        return !ext.running && ((String) calls.lastElement()).startsWith("notifyDestroyed");
    }

    /**
     * For tests that move the game themselves: the MIDlet started, its loop held meanwhile.
     */
    public static ExternalResource held() {
        return new ExternalResource() {
            protected void before() throws Exception {
                start();
                stopLoop();
            }

            protected void after() {
                startLoop();
            }
        };
    }

    public static void startLoop() {
        ext.running = true;
        new Thread(ext).start();
    }

    /**
     * A game on the given level data, as a challenge level above 50 is played.
     */
    public static Game game(String levelData) {
        GenericState.setSession("levelData", levelData);
        return level(51);
    }

    /**
     * A game on level n of the level store, outside story mode and with no ghost.
     */
    public static Game level(int n) {
        GenericState.setIntSession("level", n);
        GenericState.setSession("storyMode", "false");
        GenericState.setSession("ghostView", "false");
        return (Game) show("Game");
    }

    /**
     * What the loop and the screen do in the given number of ticks.
     */
    public static void run(int ticks) {
        Graphics screen = Image.createImage(ext.getWidth(), ext.getHeight()).getGraphics();
        for (int i = 0; i < ticks; i++) {
            ext.getState().handle();
            ext.getState().render(screen);
        }
    }

    /**
     * Plays steps such as "R16 j14 W30": R, L hold right or left and G holds down for that
     * many ticks; j, k jump holding right or left; U, D, F, S press up, down, fire or a soft
     * key once; W waits.
     */
    public static void play(String script) {
        String[] steps = StringUtil.split(script, " ");
        for (int i = 0; i < steps.length; i++) {
            char c = steps[i].charAt(0);
            int held = "Rj".indexOf(c) >= 0 ? RIGHT : "Lk".indexOf(c) >= 0 ? LEFT : c == 'G' ? DOWN : 0;
            int pressed = "jkU".indexOf(c) >= 0 ? UP : c == 'D' ? DOWN : c == 'F' ? FIRE : c == 'S' ? SOFT : 0;
            if (held != 0) ext.keyPressed(held);
            if (pressed != 0) press(pressed);
            run(Integer.parseInt(steps[i].substring(1)));
            if (held != 0) ext.keyReleased(held);
        }
    }
}
