/*
 * Drives the front of the game through the phone harness: the splash and main menu, the Play path
 * through intro and tutorial into level one, and the More Games and Quit menu items. Phone.start
 * is called before each test. Each test then steers the game by showing a named state or pressing
 * keys, and reads the result back from Phone.ext.
 */
package com.muzui;

import static org.junit.Assert.*;

import com.muzui.states.Menu;

import org.junit.Before;
import org.junit.Test;

import unnamed.Game;
import unnamed.Intro;
import unnamed.Tutorial;

public class StartTest {

    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @Test
    public void splashFireOpensTheMenuWithItsItems() throws Exception {
        Phone.show("Splash");
        assertNotNull(Phone.ext.getState().bg);
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
        Menu menu = (Menu) Phone.ext.getState();
        assertEquals("[PLAY, HELP, MORE GAMES, CHALLENGES, PLAYLIST, QUIT]", menu.menuItems.toString());
        Phone.press(Phone.UP);
        // UP on the first item wraps round to the last, index 5 of the six items.
        assertEquals(5, menu.menuPointer);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // The first DOWN wraps from 5 to 0 and the second moves on to 1.
        assertEquals(1, menu.menuPointer);
    }

    @Test
    public void playGoesThroughIntroAndTutorialToLevelOne() throws Exception {
        Phone.show("MainMenu");
        Phone.press(Phone.FIRE);
        Intro intro = (Intro) Phone.ext.getState();
        assertEquals("The first night", intro.introText);
        assertEquals("Meadow", intro.subtitle);
        assertEquals(100, intro.image.getWidth());
        Phone.press(Phone.FIRE);
        assertTrue(((Tutorial) Phone.ext.getState()).lines.length > 1);
        Phone.press(Phone.FIRE);
        Game game = (Game) Phone.ext.getState();
        assertEquals(1, game.levelNumber);
        // The level runs on its own clock, so the test sleeps to let frames pass. keyPressed and
        // keyReleased are called separately so that RIGHT stays held for the whole 300 ms.
        Thread.sleep(300);
        int x = game.playerX;
        Phone.ext.keyPressed(Phone.RIGHT);
        Thread.sleep(300);
        Phone.ext.keyReleased(Phone.RIGHT);
        assertTrue(game.playerX > x);
        Phone.ext.keyPressed(Phone.UP);
        Thread.sleep(200);
        assertTrue(game.jumping);
    }

    @Test
    public void moreGamesOpensTheMakersPageWithTheSessionId() throws Exception {
        Menu menu = (Menu) Phone.show("MainMenu");
        menu.menuPointer = 2;
        Phone.press(Phone.FIRE);
        // Index 2 is MORE GAMES. The harness records the platform request, and its URL ends with
        // the stored session id.
        assertTrue(Phone.calls.contains("platformRequest http://wap.example/" + Record.getInstance().getSessionID()));
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Menu menu = (Menu) Phone.show("MainMenu");
        menu.menuPointer = 5;
        Phone.press(Phone.FIRE);
        assertTrue(Phone.ended());
        Phone.startLoop();
    }
}
