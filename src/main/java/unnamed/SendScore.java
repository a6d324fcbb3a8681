package unnamed;

import com.muzui.APIClient;
import com.muzui.Record;

import javax.microedition.lcdui.Graphics;

/**
 * Sends the new record and its move log for the level just finished; fire goes on to the next
 * level, which Game left in the session.
 */
public class SendScore extends Help {

    public String reply;

    public void init(Graphics g) {
        String score = Record.getInstance().loadScore();
        reply = APIClient.getInstance().sendScore(Record.getInstance().getSessionID(), getIntSession("level") - 1, score, (String) getSession("ghostData"));
        show(g, getText("new_record") + " " + score + ". " + getText(reply == null ? "no_server" : "score_sent"));
    }

    public void back() {
        ext.changeState(ext.GAME);
    }
}
