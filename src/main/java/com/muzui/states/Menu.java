/*
 * Draws the captions centred on a filled screen and moves a pointer over them; subclasses fill the
 * list in addMenuItems, which init calls once, and act in handleMenuAction.
 */
package com.muzui.states;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of captions: up and down move the pointer, fire hands the caption to
 * handleMenuAction.
 */
public class Menu extends GenericState {

    public int menuPointer = 0;
    public Vector menuItems = new Vector();

    public void init(Graphics g) {
        addMenuItems();
    }

    public void addMenu(String caption) {
        menuItems.addElement(caption);
    }

    public void addMenuItems() {}

    public void handleMenuAction(String item, int selected) {}

    public void render(Graphics g) {
        g.setClip(0, 0, ext.getWidth(), ext.getHeight());
        g.setColor(0x39B0E1);
        g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
        int h = Font.getDefaultFont().getHeight() + 4;
        // With a 14-pixel font each row is 18 pixels, so three items on a 320-pixel screen start
        // at (320 - 54) / 2 = 133.
        int y = (ext.getHeight() - menuItems.size() * h) / 2;
        for (int i = 0; i < menuItems.size(); i++) {
            g.setColor(i == menuPointer ? 0xFFFFFF : 0x000000);
            g.drawString((String) menuItems.elementAt(i), ext.getWidth() / 2, y + i * h, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void handleKeys(int keyCode) {
        if (ext.isUp(keyCode)) {
            // Up on the first item wraps to the last, and down on the last wraps to the first.
            menuPointer = menuPointer > 0 ? menuPointer - 1 : menuItems.size() - 1;
        } else if (ext.isDown(keyCode)) {
            menuPointer = menuPointer < menuItems.size() - 1 ? menuPointer + 1 : 0;
        } else if (ext.isFire(keyCode)) {
            // The list must hold a caption when fire is pressed, as elementAt(menuPointer) throws
            // otherwise.
            handleMenuAction((String) menuItems.elementAt(menuPointer), menuPointer);
        }
    }
}
