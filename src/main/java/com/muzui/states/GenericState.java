package com.muzui.states;

import com.muzui.Ext;
import com.muzui.utils.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * What every state has: the session shared by all states, the texts and the drawing helpers.
 * Ext calls init before the first handle or render, and reset when the state is left.
 */
public class GenericState {

    public static Ext ext;
    public static Hashtable session = new Hashtable();
    private static Hashtable texts;
    private static Hashtable captions;
    private static Random random = new Random();

    public Image bg;
    public String bgUrl;
    public Image logo;
    public int txt_y = 20;
    public String code = "";
    public String[] codes = {};
    public long codeStartInterval = 0;

    public void init(Graphics g) {}
    public void render(Graphics g) {}
    public void handle() {}
    public void handleKeys(int keyCode) {}
    public void handleKeyReleased(int keyCode) {}
    public void reset() {}

    public static Object getSession(String key) {
        return session.get(key);
    }

    public static void setSession(String key, Object value) {
        session.put(key, value);
    }

    public static int getIntSession(String key) {
        return ((Integer) session.get(key)).intValue();
    }

    public static void setIntSession(String key, int value) {
        session.put(key, new Integer(value));
    }

    /**
     * Reads a UTF-8 resource of "key=text" lines.
     */
    public static Hashtable loadTexts(String path) {
        Hashtable table = new Hashtable();
        String[] lines = StringUtil.split(readResource(path), "\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) table.put(lines[i].substring(0, eq), lines[i].substring(eq + 1).trim());
        }
        return table;
    }

    public static String readResource(String path) {
        StringBuffer buffer = new StringBuffer();
        try {
            InputStream in = GenericState.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) buffer.append((char) c);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String getText(String key) {
        if (texts == null) texts = loadTexts("/resources/texts.txt");
        return (String) texts.get(key);
    }

    public static String getTemplateText(String key) {
        if (captions == null) captions = loadTexts("/resources/captions.txt");
        return (String) captions.get(key);
    }

    public Image initImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("no image " + path);
            return null;
        }
    }

    /**
     * Fills the screen with bg, side by side from the top left.
     */
    public void drawBGTile(Graphics g) {
        g.setClip(0, 0, ext.getWidth(), ext.getHeight());
        for (int y = 0; y < ext.getHeight(); y += bg.getHeight()) {
            for (int x = 0; x < ext.getWidth(); x += bg.getWidth()) {
                g.drawImage(bg, x, y, 0);
            }
        }
    }

    public void resetBG() {
        bg = null;
        System.gc();
    }

    /**
     * Breaks the text into lines no wider than width, at spaces.
     */
    public String[] wrap(Graphics g, String text, int width) {
        Font font = g.getFont();
        Vector lines = new Vector();
        String line = "";
        String[] words = StringUtil.split(text, " ");
        for (int i = 0; i < words.length; i++) {
            String next = line.length() == 0 ? words[i] : line + " " + words[i];
            if (font.stringWidth(next) > width && line.length() > 0) {
                lines.addElement(line);
                next = words[i];
            }
            line = next;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void drawWrappedString(Graphics g, String[] lines, int color, int x, int y) {
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawString(Graphics g, String text, int color, int x, int y, int width) {
        drawWrappedString(g, wrap(g, text, width), color, x, y);
    }

    /**
     * Draws the w x h frame at (srcX, srcY) of the image at (x, y), turned by transform.
     */
    public void drawFrame(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY, int transform) {
        g.setClip(x, y, w, h);
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, 0);
    }

    /**
     * The frame mirrored left to right.
     */
    public void drawFlipped(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY) {
        drawFrame(g, image, x, y, w, h, srcX, srcY, Sprite.TRANS_MIRROR);
    }

    /**
     * Draws the number's digits from the place value div down, from the digit strip nums
     * (0 to 9 side by side).
     */
    public void drawNums(Graphics g, Image nums, int value, int x, int y, int div) {
        int w = nums.getWidth() / 10;
        for (; div > 0; div /= 10) {
            g.setClip(x, y, w, nums.getHeight());
            g.drawImage(nums, x - (value / div % 10) * w, y, 0);
            x += w;
        }
    }

    /**
     * A random number from min up to, not including, max.
     */
    public int getRandom(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
