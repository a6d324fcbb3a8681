package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The help text. Fire goes back to the pause menu when Help was added over it, else to the
 * main menu. It is drawn as Tutorial is. The other text screens show their own text and go on
 * in their own way.
 */
public class Help extends Tutorial {

    public void init(Graphics g) {
        show(g, getText("help"));
    }

    /**
     * Wraps the text to show over the background.
     */
    public void show(Graphics g, String text) {
        lines = wrap(g, text, ext.wrapWidth-5);
        bg = initImage("/resources/bg.png");
    }

    public void handleKeys(int keyCode) {
        if(ext.isFire(keyCode)) {
            back();
        }
    }

    public void back() {
        if (ext.states.size() > 1) {
            ext.pauseOver();
        } else {
            ext.changeState(ext.MENU);
        }
    }
}
