/*
 * Builds the menu from the server's challenge list, keeping each line's fields in challenges at
 * the same index as its caption, so the selected index picks them. Choosing one puts the level and
 * the ghost's id, name, score and move log in the session and starts Intro.
 */
package unnamed;

import com.muzui.APIClient;
import com.muzui.states.Menu;
import com.muzui.utils.StringUtil;

import java.util.Vector;

/**
 * The server's challenges, each a run to race as a ghost: "id|user|level|score|move log" lines.
 */
public class Challenges extends Menu {

    public Vector challenges = new Vector();

    public void addMenuItems() {
        String reply = APIClient.getInstance().getChallenges();
        // A null reply, when the server can't be reached, reads as an empty list; empty lines are
        // skipped.
        String[] lines = StringUtil.split(reply == null ? "" : reply, "\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                String[] challenge = StringUtil.split(lines[i], "|");
                challenges.addElement(challenge);
                addMenu(challenge[1] + ": " + challenge[3] + " on level " + challenge[2]);
            }
        }
        // With no challenge, one caption says why, no_server on a null reply or else
        // no_challenges, and fire on it goes back to the main menu.
        if (challenges.isEmpty()) addMenu(getText(reply == null ? "no_server" : "no_challenges"));
    }

    /**
     * Races the chosen run as PLAY starts a level; with none, back to the menu.
     */
    public void handleMenuAction(String item, int selected) {
        if (challenges.isEmpty()) {
            ext.changeState(ext.MENU);
            return;
        }
        String[] challenge = (String[]) challenges.elementAt(selected);
        setIntSession("level", Integer.parseInt(challenge[2]));
        setSession("storyMode", "false");
        setSession("ghostView", "true");
        setSession("challengeID", challenge[0]);
        setSession("ghostUserName", challenge[1]);
        setSession("ghostScore", challenge[3]);
        setSession("ghost", challenge[4]);
        ext.changeState("Intro");
    }
}
