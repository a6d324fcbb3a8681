/*
 * Shows the wrapped opening story over the tiled background and starts the game on fire.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;

public class Tutorial extends GenericState {

    public String lines[];
    public void init(Graphics g) {
         // Wrapped to wrapWidth less 5 pixels.
         lines = wrap(g, "A dark, cold night, a boy woke with a mighty fright, lost in a magic land, not knowing what the the heck was at hand.", ext.wrapWidth-5);
         bg = initImage("/resources/bg.png");
         bgUrl = "/resources/bg.png";


    }

    public void render(Graphics g) {


        drawBGTile(g);

        // shadow first, then the white text on top
        drawWrappedString(g, lines, 0, 6, txt_y+1);
        // The white copy sits one pixel left of and above the black one, at x 5 against 6.
        drawWrappedString(g, lines, 0xFFFFFF, 5, txt_y);

    }



    public void handle() {
    }
    public void handleKeys(int keyCode) {
        if(ext.isFire(keyCode)) {
             ext.changeState(ext.GAME);
        }
    }
    public void reset() {resetBG();}
}
