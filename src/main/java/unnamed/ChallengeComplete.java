package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The score of a challenge race against the ghost's; fire goes back to the menu.
 */
public class ChallengeComplete extends Help {

    public void init(Graphics g) {
        show(g, getText("challenge_over") + " " + getIntSession("challengeScore") + ", " + getSession("ghostUserName") + " " + getSession("ghostScore") + ".");
    }
}
