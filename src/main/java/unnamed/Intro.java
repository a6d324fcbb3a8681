/*
 * Shows a level's title card: init loads the session level's intro text, picture and subtitle,
 * render draws them on black, and fire moves on to the tutorial. render needs init to have run
 * since the last reset, as it reads the image height.
 */
package unnamed;

import com.muzui.LevelManager;
import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Intro extends GenericState {

    public Image image;
    public byte levelNumber = 0;
    public String introText = "";
    public String subtitle = "";

    public void init(Graphics g) {
        String level = LevelManager.getInstance().getLevel(getIntSession("level"));
        // Text before the first ";" is the level number, e.g. "3;..." gives 3, which selects text
        // "intro3" and intro3.png; a record with no ";" makes substring throw.
        levelNumber = (byte)Integer.parseInt(level.substring( 0,level.indexOf( ";" )));
        introText = getText("intro" + levelNumber);

        // Levels by this fixed creator show just their name; others show the quoted name, a dash
        // and the creator.
        if (LevelManager.getInstance().currentLevelCreator.equals("muzui")) {
            subtitle = LevelManager.getInstance().currentLevelName;
        } else {
            subtitle = "\"" + LevelManager.getInstance().currentLevelName + "\" - " +LevelManager.getInstance().currentLevelCreator;
        }

        image = initImage("/resources/intro" + levelNumber + ".png");


    }
    public void render(Graphics g) {
        g.setClip(0, 0, ext.getWidth(), ext.getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
        g.setColor(0xFFFFFF);
        g.drawImage(image, ext.getWidth()/2, ext.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawString(introText, ext.getWidth()/2, (ext.getHeight()/2)-image.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(subtitle, ext.getWidth()/2, (ext.getHeight()/2)+image.getHeight()/2, Graphics.HCENTER | Graphics.TOP);

           }
    public void handleKeys(int keyCode) {
        if(ext.isFire(keyCode)) {
            ext.changeState("Tutorial");
        }
    }
    public void reset() {
        image = null;
        System.gc();
    }
}
