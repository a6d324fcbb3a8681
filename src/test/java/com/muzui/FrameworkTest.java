/*
 * Tests the framework in the headless phone: splitting, the record stores, filling the level
 * store, the state stack and the soft key. start does its work only once, so states and session
 * carry from one test into the next.
 */
package com.muzui;

import static org.junit.Assert.*;

import com.muzui.states.GenericState;
import com.muzui.utils.StringUtil;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.Tutorial;

public class FrameworkTest {

    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @Test
    public void splitKeepsTheTrailingEmptyPiece() {
        assertEquals(3, StringUtil.split("3,4;5,6;", ";").length);
        assertEquals("", StringUtil.split("3,4;5,6;", ";")[2]);
        assertEquals("5", StringUtil.split("3,4;5,6;", ",")[1].substring(2));
        // An empty string still gives one empty piece.
        assertEquals(1, StringUtil.split("", ";").length);
    }

    @Test
    public void recordKeepsTheScoreAndTheSessionId() throws Exception {
        Record.getInstance().saveScore("5");
        // With the store deleted loadScore falls back to "0"; the next save adds record 1 and
        // later saves overwrite it.
        RecordStore.deleteRecordStore("score");
        assertEquals("0", Record.getInstance().loadScore());
        Record.getInstance().saveScore("1200");
        Record.getInstance().saveScore("1300");
        assertEquals("1300", Record.getInstance().loadScore());
        String sid = Record.getInstance().getSessionID();
        // The session id is made once, then read back from its store.
        assertEquals(sid, Record.getInstance().getSessionID());
        assertEquals(sid, Record.getInstance().load("session"));
    }

    @Test
    public void levelStoreIsFilledFromTheLevelsFile() throws Exception {
        // Deleting the store and constructing a new manager fills it again from the levels file.
        RecordStore.deleteRecordStore(LevelManager.STORE);
        LevelManager levels = new LevelManager();
        assertEquals(4, levels.numberOfLevels());
        assertEquals(3, levels.numberOfStoryModeLevels());
        assertTrue(levels.getLevel(4).startsWith("1;"));
        assertEquals("anna", levels.currentLevelCreator);
        // Each getLevel call overwrites the current name and creator.
        assertTrue(levels.getLevelFromRS(3).startsWith("3;"));
        assertEquals("muzui", levels.currentLevelCreator);
        assertEquals("Keep", levels.currentLevelName);
    }

    @Test
    public void statesChangeAddAndDrop() {
        Tutorial first = (Tutorial) Phone.show("Tutorial");
        assertNotNull(first.lines);
        Tutorial second = (Tutorial) Phone.show("Tutorial");
        assertNotSame(first, second);
        assertNull(first.bg);
        Phone.ext.changeState(Ext.SHOP);
        // newState gives null for Shop, so changeState returns before touching the stack.
        assertSame(second, Phone.ext.getState());
        Phone.ext.addState("Pause");
        assertEquals("Pause", Phone.ext.gameState);
        Phone.ext.pauseOver();
        assertSame(second, Phone.ext.getState());
        // pauseOver takes gameState from the class name of the state below, after "unnamed.".
        assertEquals("Tutorial", Phone.ext.gameState);
        assertNotNull(second.bg);
    }

    @Test
    public void softKeyPausesOnlyTheGame() throws Exception {
        Phone.show("MainMenu");
        Phone.press(Phone.SOFT);
        // Outside Game the soft key goes to the state's own handler.
        assertEquals("MainMenu", Phone.ext.gameState);
        GenericState game = Phone.level(1);
        Phone.press(Phone.SOFT);
        assertEquals("Pause", Phone.ext.gameState);
        // Pause sits above the game, which stays at the bottom.
        assertSame(game, Phone.ext.states.elementAt(0));
    }
}
