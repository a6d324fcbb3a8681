/*
 * Builds the main menu and acts on the chosen caption: play resets the session and opens the level
 * intro, while other entries switch states, open a WAP page or quit the MIDlet. Entries are
 * matched by their text, so a caption only acts when it equals its branch's literal exactly.
 */
package unnamed;

import com.muzui.M2;
import com.muzui.Midlet;
import com.muzui.Record;
import com.muzui.states.Menu;

public class MainMenu extends Menu {

        public void handleMenuAction(String item, int selected) {
        System.out.println("menuPointer = " + menuPointer);
        if (item.equals("PLAY")) {
            // Intro reads this level value in its init, so it must be set before the state change.
            setIntSession("level", 1);
            setSession("ghostView", "false");
            setSession("storyMode", "false");
            ext.changeState("Intro");
        }else if (item.equals("HELP")) {
            ext.changeState("Help");
        } else if (item.equals("INVITE FRIENDS")) {
            ext.changeState(ext.SendSMS);
        } else if (item.equals("MORE GAMES")) {

            String sid = Record.getInstance().getSessionID();
            String urlString = "http://wap.example/" + sid;
            // the session id is kept out of the log
            System.out.println("wap url = " + "http://wap.example/");
            try {
                // loaded by name so devices without M2 still run
                M2 ms = (M2) Class.forName("com.muzui.M2").newInstance();
                ms.openWapBrowser(ext.midlet, urlString);
            }
            catch (Exception e) {}

        } else if (item.equals("CHALLENGES")) {
            ext.changeState(ext.CHALLENGES);
        } else if (item.equals("SHOP")) {
            ext.changeState(ext.SHOP);
        } else if (item.equals("PLAYLIST")) {
            ext.changeState("Playlist");
        } else if (item.equals("QUIT")) {
            try {
                Midlet.getInstance().destroyApp(true);
            } catch (Exception e) {e.printStackTrace();}
        }
      }

    public void addMenuItems() {
        addMenu(getTemplateText("cap_play"));
        addMenu(getTemplateText("cap_help"));

        // Invite is offered only when the SMS centre property is present and non-empty.
        if(System.getProperty("wireless.messaging.sms.smsc") != null && !System.getProperty("wireless.messaging.sms.smsc").equals("")) {
            addMenu("INVITE FRIENDS");
        }

        // Only the exact profile strings MIDP-2.0 or MIDP-2.1 get the browser entry.
        if(System.getProperty("microedition.profiles").equals("MIDP-2.0") ||
           System.getProperty("microedition.profiles").equals("MIDP-2.1")){
            addMenu("MORE GAMES");
        }
        addMenu("CHALLENGES");
        addMenu("PLAYLIST");

        addMenu("QUIT");
    }
}
