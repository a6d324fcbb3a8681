package com.muzui;

import com.muzui.states.GenericState;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas. It holds the states by name (classes of package unnamed), runs the loop and hands
 * the keys to the state on top.
 */
public class Ext extends Canvas implements Runnable {

    public static final String MENU = "MainMenu";
    public static final String GAME = "Game";
    public static final String INSTRUCTIONS = "Help";
    public static final String CHALLENGES = "Challenges";
    public static final String SENDSCORE = "SendScore";
    public static final String SendSMS = "SendSMS";
    public static final String SHOP = "Shop";

    public Midlet midlet;
    public String gameState = "";
    public int wrapWidth;
    public boolean running = true;
    /**
     * The states shown, the last one on top.
     */
    public Vector states = new Vector();

    public Ext(Midlet _midlet) {
        midlet = _midlet;
        setFullScreenMode(true);
        wrapWidth = getWidth() - 5;
        GenericState.ext = this;
    }

    public GenericState getState() {
        return (GenericState) states.lastElement();
    }

    /**
     * Resets what is shown and replaces all states with a new instance of the named one.
     */
    public synchronized void changeState(String name) {
        GenericState state = newState(name);
        if (state == null) return;
        if (!states.isEmpty()) getState().reset();
        states.removeAllElements();
        showState(name, state);
    }

    /**
     * Puts a new instance of the named state on top; the one below stays as it is.
     */
    public synchronized void addState(String name) {
        GenericState state = newState(name);
        if (state != null) showState(name, state);
    }

    /**
     * Resets and drops the top state; the one below goes on.
     */
    public synchronized void pauseOver() {
        getState().reset();
        states.removeElementAt(states.size() - 1);
        gameState = getState().getClass().getName().substring(8);
    }

    private GenericState newState(String name) {
        try {
            return (GenericState) Class.forName("unnamed." + name).newInstance();
        } catch (Exception e) {
            System.out.println("no state " + name);
            return null;
        }
    }

    private void showState(String name, GenericState state) {
        states.addElement(state);
        gameState = name;
        state.init(Image.createImage(1, 1).getGraphics());
    }

    public void run() {
        while (running) {
            synchronized (this) {
                getState().handle();
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }

    protected synchronized void paint(Graphics g) {
        getState().render(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        // the soft keys pause the game
        if (gameState.equals(GAME) && (keyCode == -6 || keyCode == -7)) {
            addState("Pause");
        } else {
            getState().handleKeys(keyCode);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        getState().handleKeyReleased(keyCode);
    }

    private int action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public boolean isFire(int keyCode) {
        return action(keyCode) == FIRE;
    }

    public boolean isLeft(int keyCode) {
        return action(keyCode) == LEFT;
    }

    public boolean isRight(int keyCode) {
        return action(keyCode) == RIGHT;
    }

    public boolean isUp(int keyCode) {
        return action(keyCode) == UP;
    }

    public boolean isDown(int keyCode) {
        return action(keyCode) == DOWN;
    }
}
