/*
 * Builds the splash screen once in init as a full-screen image, which render then draws with
 * drawBGTile: the logo is mirrored left to right into a half-height image, that half is mirrored
 * top to bottom into the background, and extra art is drawn over it. Key presses gather digits
 * into a code that clears after two seconds without input, and fire opens the main menu.
 */
package unnamed;

import com.muzui.states.GenericState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends GenericState {

    public void init(Graphics g) {
        try {
            Image logo = initImage("/resources/bgspl.png");
            Image temp = Image.createImage(ext.getWidth(), ext.getHeight()/2);
            Graphics _g = temp.getGraphics();
            _g.setColor(0x39B0E1);
            _g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
            _g.drawImage(logo, ext.getWidth()/2, ext.getHeight()/2, Graphics.BOTTOM | Graphics.RIGHT);

            // mirror the logo into the right half
            for(short i = 0; i < logo.getWidth(); i++) {
                _g.setClip(ext.getWidth()/2 + i, 0, 1, ext.getHeight()/2);
                // Column i right of centre shows logo column width-i-1, e.g. with a 40-pixel logo
                // the first column shows column 39.
                _g.drawImage(logo, ext.getWidth()/2 + i - (logo.getWidth()- i - 1), ext.getHeight()/2 - logo.getHeight(), 0);
            }

            bg = Image.createImage(ext.getWidth(), ext.getHeight());
            _g = bg.getGraphics();
            _g.drawImage(temp, 0, 0, 0);
            // mirror the top half into the bottom half
            for(short i = 0; i < ext.getHeight()/2; i++) {
                _g.setClip(0, ext.getHeight()/2 + i, ext.getWidth(), 1);
                // Likewise row i below the middle shows temp row height/2-i-1, e.g. with a
                // 320-pixel screen row 160 shows row 159.
                _g.drawImage(temp, 0, ext.getHeight()/2 + i - (temp.getHeight()- i - 1), 0);
            }

            Image mg3 = initImage("/resources/mg3.png");
            _g.setClip(0, 0, ext.getWidth(), ext.getHeight());
            _g.setColor(0x000000);

            // Quarter ellipse from 0 to 90 degrees centred at (0, height+5), giving a black curve
            // rising from the lower-left corner.
            _g.fillArc(-200, ext.getHeight() - 45, 400, 100, 0, 90);
            _g.drawImage(mg3, -30, ext.getHeight() - 20, Graphics.BOTTOM | Graphics.LEFT);
            _g.drawImage(initImage("/resources/spl_cnt.png"), ext.getWidth()/2 - 20, ext.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);

            _g.drawImage(initImage("/resources/spl_lg.png"), 0, ext.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            System.gc();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void render(Graphics _g) {
        drawBGTile(_g);
    }

    public void handleKeys(int keyCode){

        // A gap over 2000 ms since the previous key restarts the code; the timestamp updates on
        // every key.
        if (System.currentTimeMillis()-codeStartInterval>2000) {
            code = "";
        }
        codeStartInterval = System.currentTimeMillis();
        if (keyCode == Canvas.KEY_NUM1) {
            code += "1";
        }
        if (keyCode == Canvas.KEY_NUM2) {
            code += "2";
        }
        if (keyCode == Canvas.KEY_NUM3) {
            code += "3";
        }
        if (keyCode == Canvas.KEY_NUM4) {
            code += "4";
        }

        if (keyCode == Canvas.KEY_NUM6) {
            code += "6";
        }
        if (keyCode == Canvas.KEY_NUM7) {
            code += "7";
        }
        if (keyCode == Canvas.KEY_NUM8) {
            code += "8";
        }
        if (keyCode == Canvas.KEY_NUM9) {
            code += "9";
        }

        if (ext.isFire(keyCode)) {
            ext.changeState(ext.MENU);
        }

        for (int i=0;i<codes.length;i++) {
            code.equals(codes[i]);
        }

    }

    public void reset() {
        bg = null;
        logo = null;
        System.gc();
    }

}
