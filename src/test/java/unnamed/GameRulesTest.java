/*
 * Checks the level rules one at a time on small levels built from a data string. The rules covered
 * are parsing, tile collision and map edges, items and the exit, flowers, pygmies, carried and
 * falling stones, the boss, the monster and move recording. Most tests set the player's position
 * or other fields directly and then call one step, such as isFree, checkEnemies or drawPygmies,
 * instead of playing whole frames. Positions are in pixels at 21 per tile, so column 9 is x 189.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Phone;
import com.muzui.states.GenericState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class GameRulesTest {

    /** Three floors of two chunks, ground on row 8, the player at column 2 on row 7. */
    static final String GROUND = "1;0;7;2;2;3;0,0,;0,0,;1,1,;¤";
    /**
     * A 176 by 220 canvas for the draw steps, which here also move pygmies, the boss and falling
     * stones.
     */
    Graphics screen;

    @Rule
    public ExternalResource phone = Phone.held();

    @Before
    public void screen() {
        screen = Image.createImage(176, 220).getGraphics();
    }

    @Test
    public void levelDataIsParsedAndBuilt() {
        Game g = Phone.game("2;0;7;3;2;3;0,0,;0,4,;1,1,;¤1;20;5;¤4,7,0,;5,7,2,;6,7,4,;7,7,5,;¤9,7,0,0,0,;¤12,7,0,1,0;¤1¤");
        assertEquals(2, g.scene);
        assertEquals("/resources/tiles2.png", g.tilesPath);
        // Start column 3 and row 7 become pixels: 3 × 21 = 63 and 7 × 21 = 147.
        assertEquals(63, g.playerX);
        assertEquals(147, g.playerY);
        assertEquals(4, g.items.size());
        assertEquals(2, g.requiredItems);
        assertEquals(9, ((int[]) g.enemies.elementAt(0))[0]);
        // Enemies keep their tile column, 9, while pygmies hold pixels, 12 × 21 = 252.
        assertEquals(12 * 21, ((int[]) g.pygmies.elementAt(0))[0]);
        assertEquals(1, ((int[]) g.pygmies.elementAt(0))[3]);
        assertTrue(g.monsterActive);
        assertTrue(g.dropperActive);
        assertSame(g.chunk4, g.levelMap[1][1]);

        // For rows 1,3 and 0,7, map[0][1] is the shared chunk3 and map[1][0] the shared chunk0,
        // while the entry for 7 is a separate array that holds 0 at row 2.
        byte[][][][] map = g.buildLevel((byte) 2, (byte) 2, "1,3,;0,7;");
        assertSame(g.chunk3, map[0][1]);
        assertSame(g.chunk0, map[1][0]);
        assertNotSame(g.chunk0, map[1][1]);
        assertEquals(0, map[1][1][2][0]);

        g = Phone.game("1;0;0;0;2;3;0,0,;0,0,;1,1,;¤0;¤¤¤¤");
        // With start row and column 0 the test expects x 126. A 0 in the section after the map
        // gives no monster and no dropper.
        assertEquals(126, g.playerX);
        assertFalse(g.monsterActive || g.dropperActive);
    }

    @Test
    public void tilesBlockAndTheMapEdgesHold() {
        Game g = Phone.game(GROUND + "0;¤¤¤¤");
        // Above the map reads -1. Row 9, below ground row 8, reads as solid 1, and so do columns 0
        // and 23, the edges of the 24 columns two chunks make. Open air reads 0.
        assertEquals(-1, g.tileAt(50, -30));
        assertEquals(1, g.tileAt(50, 9 * 21));
        assertEquals(1, g.tileAt(5, 50));
        assertEquals(1, g.tileAt(23 * 21 + 5, 50));
        assertEquals(0, g.tileAt(50, 50));
        assertEquals(3, g.tileAt(2 * 21, 8 * 21));
        assertTrue(g.movePlayer(5, 0));
        // At y 147 the player's tile ends at 168, the top of row 8, so a fall of 10 is refused and
        // jumping stays false.
        assertFalse(g.movePlayer(0, 10));
        assertEquals(147, g.playerY);
        assertFalse(g.jumping);
        g.playerX = 25;
        assertFalse(g.movePlayer(-10, 0));
        // From x 25 a step of -10 stops at 22, just right of edge column 0, and is reported as
        // blocked.
        assertEquals(22, g.playerX);

        // The bottom chunks 0 then 1 leave no ground under column 2, so the player falls out and
        // the level restarts as a new state.
        g = Phone.game("1;0;7;2;2;3;0,0,;0,0,;0,1,;¤0;¤¤¤¤");
        Phone.run(20);
        assertNotSame("falling off the map restarts", g, Phone.ext.getState());
    }

    @Test
    public void itemsHintsAndTheLockedExit() {
        Game g = Phone.game(GROUND + "0;¤3,7,0,;5,7,4,;7,7,1,;9,7,6,;¤¤¤");
        // Touching the type-0 item at column 3 collects it, giving a score of 1050 and one item
        // counted.
        g.isFree(3 * 21 + 5, 150);
        assertEquals(1050, g.score);
        assertEquals(1, g.collected);
        g.isFree(5 * 21 + 5, 150);
        // The column-5 item, now first in the list, shows the complete text, and its kind becomes
        // 99.
        assertEquals(GenericState.getText("complete"), g.message);
        assertEquals(99, ((short[]) g.items.elementAt(0))[2]);
        g.hideMessage();
        g.isFree(9 * 21 + 5, 150);
        assertEquals(GenericState.getText("jump_pygmies"), g.message);
        assertEquals(2, g.items.size());
        g.isFree(7 * 21 + 5, 150);
        // After the type-1 item at column 7 is collected, the column-5 item's kind reads 3, and
        // touching it again leaves the level.
        assertEquals(3, ((short[]) g.items.elementAt(0))[2]);
        g.isFree(5 * 21 + 5, 150);
        assertEquals("past the story levels the game ends at the menu", "MainMenu", Phone.ext.gameState);
    }

    @Test
    public void flowersDrainAndTurnToStone() {
        Game g = Phone.game(GROUND + "0;¤¤5,7,0,0,0,;9,7,0,0,0,;¤¤");
        g.playerX = 4 * 21;
        g.checkEnemies();
        // Standing at column 4, beside the flower at column 5, pulls the player 6 px toward it,
        // sets drawHeight to 19 and sets the flower's fifth field to 1.
        assertEquals(19, g.drawHeight);
        assertEquals(4 * 21 + 6, g.playerX);
        assertEquals(1, ((int[]) g.enemies.elementAt(0))[4]);
        g.playerX = 9 * 21;
        g.playerY = 6 * 21;
        g.checkEnemies();
        assertEquals(1, g.enemies.size());
        // Coming down from row 6 onto the flower at column 9 removes it, leaves a stone in its
        // cell and bounces the player with vertical speed -12.
        assertEquals(9 * 21, ((int[]) g.stones.elementAt(0))[0]);
        assertTrue(g.hasStone(9, 7));
        assertEquals(-12, g.verticalSpeed);
        g.playerX = 4 * 21;
        g.playerY = 147;
        g.drawHeight = 1;
        g.checkEnemies();
        assertNotSame("drained away, the level restarts", g, Phone.ext.getState());
    }

    @Test
    public void pygmiesWalkTurnAndAreStomped() {
        Game g = Phone.game("1;0;7;2;2;3;0,0,;0,0,;1,5,;¤0;¤¤¤4,7,0,0,0;11,7,0,0,0;¤");
        g.drawPygmies(screen);
        int[] walker = (int[]) g.pygmies.elementAt(1);
        // One draw step moves the pygmy at column 11 from 231 to 234, which is three pixels.
        assertEquals(234, walker[0]);
        g.drawPygmies(screen);
        assertEquals("turns at the edge", 1, walker[3]);
        g.playerX = ((int[]) g.pygmies.elementAt(0))[0];
        g.playerY = 140;
        // Coming down on the first pygmy from y 140, just above its row, removes it and sets the
        // player jumping.
        g.drawPygmies(screen);
        assertEquals(1, g.pygmies.size());
        assertTrue(g.jumping);
        g.playerX = walker[0];
        g.playerY = 147;
        g.cameraX = 100;
        g.drawPygmies(screen);
        assertNotSame("touched, the level restarts", g, Phone.ext.getState());
    }

    @Test
    public void stonesArePickedUpCarriedDroppedAndStacked() {
        Game g = Phone.game(GROUND + "0;¤¤¤¤");
        int[] carried = {6 * 21, 147, 0};
        g.stones.addElement(carried);
        g.stones.addElement(new int[] {9 * 21, 147, 0});
        g.playerX = 105;
        // The stone at x 126 is in column 6, the tile right of the player at 105, so DOWN picks it
        // up.
        Phone.press(Phone.DOWN);
        assertTrue(g.carryingStone);
        Phone.run(1);
        assertEquals(g.playerY - 19, carried[1]);
        g.playerX = 147;
        Phone.press(Phone.DOWN);
        Phone.run(1);
        assertFalse("dropped down to the ground ahead", g.carryingStone);
        // From x 147, in column 7, DOWN puts the stone in column 8 on the ground, at y 147.
        assertEquals(8 * 21, carried[0]);
        assertEquals(147, carried[1]);
        g.playerX = 140;
        Phone.press(Phone.DOWN);
        g.playerX = 168;
        Phone.press(Phone.DOWN);
        Phone.run(1);
        // The stone is picked up again at 140 and put down from 168. Column 9 already holds a
        // stone on row 7, so this one stacks at row 6, y 126.
        assertEquals("stacked on the stone ahead", 126, carried[1]);
        assertTrue(g.hasStone(9, 6));
    }

    @Test
    public void stonesPutDownOverAPitStayOnTheMap() {
        Game g = Phone.game("1;0;7;10;3;3;0,0,0,;0,0,0,;1,0,1,;¤0;¤¤¤¤");
        int[] right = {0, 0, 2};
        g.stones.addElement(right);
        g.carryingStone = true;
        g.playerX = 230;
        g.updateStones();
        // The middle bottom chunk 0 leaves a pit. A stone put down there keeps to column 12 at
        // ground row 8, y 168, instead of falling.
        assertEquals(12 * 21, right[0]);
        assertEquals(8 * 21, right[1]);
        int[] left = {0, 0, 2};
        g.stones.addElement(left);
        g.facing = 1;
        g.playerX = 24 * 21;
        g.updateStones();
        // Facing is 1 here, and from column 24 the stone takes column 23, again on row 8.
        assertEquals(23 * 21, left[0]);
        assertEquals(8 * 21, left[1]);
    }

    @Test
    public void landingStonesTakeTheFreeCellBesideAStack() {
        Game g = Phone.game("1;0;4;2;2;3;0,0,;0,0,;11,11,;¤0;¤¤¤¤");
        for (int row = 3; row <= 5; row++) g.stones.addElement(new int[] {105, row * 21, 0, 0});
        g.fallingStones.addElement(new int[] {105, 120, 5, 0});
        g.updateFallingStones(screen);
        // Stones fill column 5 from row 3 to row 5, so a stone falling there lands beside them, in
        // column 6 at row 4.
        assertTrue("landed in the ground", g.hasStone(6, 4));
        g.fallingStones.addElement(new int[] {105, 84, 0, 0});
        g.updateFallingStones(screen);
        // A second stone, falling from higher, lands on top of the first at row 3, and both count
        // in stonesLanded.
        assertTrue("landed on the stack", g.hasStone(6, 3));
        assertEquals(2, g.stonesLanded);
    }

    @Test
    public void theBossThrowsStonesThatLand() {
        Game g = Phone.game("3;0;7;2;2;3;0,0,;0,0,;1,1,;¤1;20;5;¤¤¤¤");
        g.ringRadius = 0;
        g.drawBoss(screen);
        assertEquals(1, g.fallingStones.size());
        // The loop runs at most 60 steps and stops once the stone lands. The stone settles at y
        // 147, on the ground.
        for (int i = 0; i < 60 && g.stonesLanded == 0; i++) g.updateFallingStones(screen);
        assertEquals(1, g.stones.size());
        assertEquals(147, ((int[]) g.stones.elementAt(0))[1]);
        g.playerX = g.headX;
        g.playerY = g.headY + 30;
        g.drawBoss(screen);
        // Touching the boss resets the player to the start column: 2 × 21 = 42.
        assertEquals("touching it starts the level over", 42, g.playerX);
    }

    @Test
    public void theMonsterLeapsAndIsStompedForLives() {
        Game g = Phone.game(GROUND + "0;¤¤¤¤1¤");
        Phone.run(30);
        assertEquals(124, g.monsterY);
        g.monsterTimer = 76;
        g.drawMonster(screen);
        // With monsterTimer at 76, one draw step sets the monster patrolling and ready to jump,
        // with direction 0 toward the player.
        assertTrue(g.patrolling && g.jumpReady);
        assertEquals("toward the player", 0, g.monsterDir);
        Phone.run(5);
        assertTrue(g.monsterY < 124);
        g.patrolling = false;
        g.monsterY = 124;
        g.playerX = g.monsterX + 10;
        g.playerY = 129;
        g.updateMonster();
        // Landing on the monster from above is expected to leave 9 lives and bounce the player.
        assertEquals(9, g.lives);
        assertTrue(g.jumping);
        g.lives = 0;
        g.playerY = 129;
        g.updateMonster();
        assertEquals("MainMenu", Phone.ext.gameState);
        g = Phone.game(GROUND + "0;¤¤¤¤1¤");
        g.playerX = g.monsterX;
        g.playerY = g.monsterY + 15;
        g.updateMonster();
        assertNotSame("touched while it leaps, the level restarts", g, Phone.ext.getState());
    }

    @Test
    public void movesAreRecordedAndReplayed() {
        MoveRecorder r = new MoveRecorder();
        r.addMove(3, 4);
        r.addMove(5, 6);
        assertEquals("3,4;5,6;", r.printMoves());
        // Five moves are given, and the store holds six slots with the last one empty.
        r.initGhost("3,4;5,6;7,8;9,10;11,12;");
        assertEquals(6, r.ghost.data.length);
        assertNull(r.ghost.data[5]);
        assertEquals(4, r.getGhostMove().y);
        assertFalse(r.isDone());
        r.getGhostMove();
        r.getGhostMove();
        // The fourth read gives x 9, and the recorder then reports done.
        assertEquals(9, r.getGhostMove().x);
        assertTrue(r.isDone());
    }
}
