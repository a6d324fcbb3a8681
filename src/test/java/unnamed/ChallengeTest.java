/*
 * Plays the online parts of the game against the local score server stub. The tests cover a new
 * record sent with its move log, a challenge raced against its recorded ghost, the award after the
 * last story level, and the messages shown when the server or its challenges are missing. The
 * server starts once for the whole class. Its static lists collect what the game sent, and the
 * tests read them back.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.APIClient;
import com.muzui.Phone;
import com.muzui.Record;
import com.muzui.states.GenericState;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import server.ScoreServer;

public class ChallengeTest {

    static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        Phone.start();
        // Port 0 lets the system pick any free port, and the port it chose is read back before
        // each test.
        server = ScoreServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Rule
    public ExternalResource phone = Phone.held();

    @Before
    public void port() {
        // This is set before every test because withoutServerOrChallengesItSaysSo points
        // Phone.port at a closed port.
        Phone.port = server.getAddress().getPort();
    }

    @Test
    public void aNewRecordIsSentThenTheNextLevelFollows() {
        // A stored best of 0 makes any score a new record, so finishing the level leads to
        // SendScore.
        Record.getInstance().saveScore("0");
        Game game = Phone.level(1);
        Phone.run(3);
        game.levelComplete();
        assertEquals("SendScore", Phone.ext.gameState);
        String[] sent = (String[]) ScoreServer.challenges.lastElement();
        assertEquals(Record.getInstance().getSessionID(), sent[1]);
        assertEquals("1", sent[2]);
        assertEquals(Record.getInstance().loadScore(), sent[3]);
        assertTrue(sent[4].startsWith(game.playerX + "," + game.playerY + ";"));
        // Three frames pass with no input, so the log holds three entries, each the unmoved player
        // position followed by a semicolon.
        assertEquals("one move a frame", 3, sent[4].split(";").length);
        Phone.press(Phone.FIRE);
        assertEquals(2, ((Game) Phone.ext.getState()).levelNumber);
    }

    @Test
    public void aChallengeIsRacedAgainstItsGhost() {
        ScoreServer.challenges.add(new String[] {"7", "anna", "1", "1149", "42,21;47,21;52,21;57,21;62,21;"});
        Challenges list = (Challenges) Phone.show("Challenges");
        list.menuPointer = list.challenges.size() - 1;
        Phone.play("F0 F0 F0");
        Game game = (Game) Phone.ext.getState();
        assertEquals("anna", game.ghostName);
        assertEquals("1149", game.ghostScore);
        Phone.run(2);
        // Two frames step the ghost through two entries of its log, so it stands at the second x,
        // 47.
        assertEquals(47, game.ghostX);
        game.levelComplete();
        // The game sends no data parameter here, and the stub joins a missing parameter in as the
        // text null.
        assertEquals(Record.getInstance().getSessionID() + " 7 null " + game.score, ScoreServer.finished.lastElement());
        ChallengeComplete complete = (ChallengeComplete) Phone.ext.getState();
        assertTrue(complete.lines[complete.lines.length - 1].endsWith("anna 1149."));
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
    }

    @Test
    public void theLastStoryLevelSendsTheAward() {
        Phone.level(3).levelComplete();
        assertEquals(Record.getInstance().getSessionID() + " 3 0", ScoreServer.awards.lastElement());
        assertEquals("MainMenu", Phone.ext.gameState);
    }

    @Test
    public void withoutServerOrChallengesItSaysSo() throws Exception {
        // The stub answers an unknown path with status 404, and the client reports that as null.
        assertNull(APIClient.getInstance().request("nothing", null));
        ScoreServer.challenges.clear();
        assertEquals("[No challenges yet]", ((Challenges) Phone.show("Challenges")).menuItems.toString());
        // Binding port 0 gives a free port. Closing the socket leaves that port with no listener,
        // so requests to it fail and the list shows No server.
        ServerSocket closed = new ServerSocket(0);
        Phone.port = closed.getLocalPort();
        closed.close();
        assertEquals("[No server]", ((Challenges) Phone.show("Challenges")).menuItems.toString());
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
        GenericState.setIntSession("level", 2);
        SendScore send = (SendScore) Phone.show("SendScore");
        assertNull(send.reply);
        assertTrue(send.lines[send.lines.length - 1].endsWith("No server"));
    }
}
