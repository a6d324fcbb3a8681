/*
 * Plays levels from the playlist, whose entries name a level and its maker. One test starts a
 * level by another maker from the list, and the other runs the list from its first entry.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Phone;
import com.muzui.Record;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class PlaylistTest {

    @Rule
    public ExternalResource phone = Phone.held();

    @Test
    public void aLevelByAnotherCreatorIsPlayedFromTheList() {
        Playlist list = (Playlist) Phone.show("Playlist");
        assertEquals("[Meadow - muzui, Stone Hill - muzui, Keep - muzui, Pygmy Run - anna]", list.menuItems.toString());
        list.menuPointer = 3;
        Phone.press(Phone.FIRE);
        assertEquals("\"Pygmy Run\" - anna", ((Intro) Phone.ext.getState()).subtitle);
        Phone.play("F0 F0");
        Game game = (Game) Phone.ext.getState();
        assertEquals("true", game.storyMode);
        assertTrue(game.monsterActive);
        game.levelComplete();
        assertEquals("MainMenu", Phone.ext.gameState);
    }

    @Test
    public void thePlaylistGoesOnUntilItsEnd() {
        // A high stored best keeps each finish from being a new record. In ChallengeTest a new
        // record leads to SendScore instead of the next level.
        Record.getInstance().saveScore("99999");
        Phone.show("Playlist");
        Phone.play("F0 F0 F0");
        ((Game) Phone.ext.getState()).levelComplete();
        Game next = (Game) Phone.ext.getState();
        assertEquals(2, next.levelNumber);
        assertEquals("true", next.storyMode);
        next.levelComplete();
        assertEquals("MainMenu", Phone.ext.gameState);
    }
}
