/*
 * Plays the game as a whole through the harness. The tests cover level two played out from a key
 * script, each pause menu item, and Help reached from the main menu. They steer by showing named
 * states, setting menu pointers and pressing keys, then read the state the harness holds.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Phone;
import com.muzui.Record;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class GameTest {

    @Rule
    public ExternalResource phone = Phone.held();

    @Test
    public void stoneHillIsPlayedToItsEnd() {
        // A stored best of 0 means any finishing score beats it, so the saved score afterwards is
        // no longer 0.
        Record.getInstance().saveScore("0");
        Game game = Phone.level(2);
        // the hint, two flowers stomped into stones, both carried and stacked by the wall, up
        Phone.play("R16 W10 F10 R5 j14 W45 R9 j14 W45 L6 W10 R1 D3 R47 D3 L72 D3 R61 D3 j30 W5 j30");
        assertEquals(3, game.levelNumber);
        assertFalse(Record.getInstance().loadScore().equals("0"));
    }

    @Test
    public void pauseItemsDoWhatTheySay() {
        Game game = Phone.game("1;0;7;2;2;3;0,0,;0,0,;1,1,;¤0;¤¤¤¤");
        Phone.press(Phone.SOFT);
        Pause pause = (Pause) Phone.ext.getState();
        assertEquals("[MAIN MENU, HELP, BACK TO GAME, QUIT]", pause.menuItems.toString());
        pause.menuPointer = 2;
        Phone.press(Phone.FIRE);
        // BACK TO GAME returns the same Game object, not a new level.
        assertSame(game, Phone.ext.getState());
        assertEquals("Game", Phone.ext.gameState);
        Phone.press(Phone.SOFT);
        pause = (Pause) Phone.ext.getState();
        pause.menuPointer = 1;
        Phone.press(Phone.FIRE);
        assertTrue(((Help) Phone.ext.getState()).lines.length > 1);
        Phone.press(Phone.FIRE);
        // Leaving Help brings back the same Pause it was opened from.
        assertSame(pause, Phone.ext.getState());
        assertEquals("Pause", Phone.ext.gameState);
        pause.menuPointer = 3;
        Phone.press(Phone.FIRE);
        assertTrue(Phone.ended());
        pause.menuPointer = 0;
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
        // MAIN MENU leaves a single state on the harness's stack.
        assertEquals(1, Phone.ext.states.size());
    }

    @Test
    public void helpFromTheMainMenuGoesBackToIt() {
        MainMenu menu = (MainMenu) Phone.show("MainMenu");
        menu.menuPointer = 1;
        Phone.press(Phone.FIRE);
        assertEquals("Help", Phone.ext.gameState);
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
    }
}
