/*
 * Runs one level of a side-scrolling platform game as a state. init reads the level number and
 * mode flags from the session, parses a level string into a floor/chunk tile map with items,
 * enemies, pygmies, a stone-dropping boss and a jumping monster, then loads images. On each tick,
 * handle moves the player from key flags set by handleKeys and handleKeyReleased, applies gravity,
 * leads the camera and lowers the score. render draws the scene or the popup message, and several
 * draw methods also advance actors. Collision runs through movePlayer, isFree and tileAt, where
 * tile ids 1 to 6 are solid. Restart, menu and level end go through ext.changeState.
 */
package unnamed;

import com.muzui.APIClient;
import com.muzui.LevelManager;
import com.muzui.Record;
import com.muzui.states.GenericState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All level state lives in public fields that the methods share. Screen size, session access,
 * state changes, image loading and the drawing helpers are inherited, since none of them is
 * declared here.
 */
public class Game extends GenericState {

	/**
	 * When true, render draws only the popup and handleKeys sends keys to handleMessageKeys.
	 */
	public boolean messageShowing = false;
	/**
	 * loadLevelData replaces this with a path built from scene, before loadImages reads it.
	 */
	public String tilesPath = "/resources/tiles1.png";

	/**
	 * Each element is an int[5]: [0] and [1] are the tile column and row, [3] indexes enemyFrames,
	 * and [4] is 1 while checkEnemies is pulling the player in.
	 */
	public Vector enemies = new Vector();
	
	/**
	 * Each element is an int array {pixel x, pixel y, state}. State 0 is resting, 1 is carried, 2
	 * is being put down (see updateStones). hasStone ignores state 1.
	 */
	public Vector stones = new Vector();
	/**
	 * Each element is an int[4] {x, y, vertical speed, horizontal step}. drawBoss adds them and
	 * updateFallingStones turns them into resting stones.
	 */
	public Vector fallingStones = new Vector();
	/**
	 * Each element is a short[3] {column, row, type}. Types 0 to 2 are collectibles, 3 finishes
	 * the level, 4 and 99 are a locked exit, and 5 to 9 show a hint once.
	 */
	public Vector items = new Vector();
	/**
	 * Each element is an int[5]: pixel x, pixel y, [3] direction (0 walks right) and [4] the index
	 * into pygmyFrames.
	 */
	public Vector pygmies = new Vector();
	/**
	 * Each element is an int[3] {x, y, frame}. drawExplosions removes it once the frame reaches 2.
	 */
	public Vector explosions = new Vector();
	/**
	 * Taken from the first field of the level string. It picks the tiles, backdrop, cloud,
	 * background and pygmy images.
	 */
	public byte scene = 0;
	
	/**
	 * Played once after each monster jump, one entry per frame, so each pose is held for four
	 * frames.
	 */
	public int [] jumpFrames = new int [] { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 };
	
	/**
	 * Set by the fire key once the popup is fully open. drawMessage then shrinks the popup instead
	 * of growing it.
	 */
	public boolean messageClosing = false;
	/**
	 * Set only when the level string's boss count is 1. It enables drawBoss.
	 */
	public boolean dropperActive = false;
	
	
	/**
	 * loadLevel clears this. loadLevelData sets it again only if another "¤" follows the pygmy
	 * section.
	 */
	public boolean monsterActive = true;
	/**
	 * True while the monster walks and jumps. False while it rests, which drawMonster times with
	 * monsterTimer.
	 */
	public boolean patrolling = true;
	/**
	 * True from the start of a monster jump until moveMonsterY lands it on a solid tile.
	 */
	public boolean jumpReady = false;
	public int monsterTimer = 0;
	
	
	//monster - it jumps
	public int lives = 10;
	/**
	 * Recounted by parseItems as the number of items with a type below 3. collectItem compares
	 * collected against it.
	 */
	public int requiredItems = 0;
	/**
	 * Monster position in pixels. Its box is 62 wide and 44 tall, measured from this corner.
	 */
	public int monsterX = 300;
	public int monsterY = 100;
	public int monsterHomeX = 50;
	/**
	 * 0 moves the monster left and draws it unflipped. 1 moves it right and draws it flipped.
	 */
	public int monsterDir = 0;
	/**
	 * Cell index in a 2x2 sheet of 62x44 cells. frame % 2 picks the column and frame / 2 the row,
	 * so frame 3 is column 1, row 1.
	 */
	public int monsterFrame = 1;
	public int jumpIndex = 0;
	public Image monsterImage;
	
	
	
	/**
	 * Column indexes into the 16-pixel-wide pygmy strip. Each pygmy advances one entry per drawn
	 * frame.
	 */
	public int pygmyFrames [] = new int [] { 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 2 };
	/**
	 * Counts boss stones that came to rest. At 6, drawBoss and updateFallingStones stop doing
	 * anything.
	 */
	public int stonesLanded = 0;
	/**
	 * Toggles between 0 and 1 to pick a 33-pixel column of the boss body image.
	 */
	public int bodyPhase = 0;
	/**
	 * Set when the object is built, so ext must already answer getHeight then. drawBoss shrinks it
	 * by 20 each frame. At 0 it drops a stone, and at -1 it waits for a random restart.
	 */
	public int ringRadius = ext.getHeight();
	/**
	 * One-pixel offsets that the boss arm cycles through, moving right, down, left and up.
	 */
	public int armOffsets [][] = new int [][] { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
	public int armFrame = 0;
	
	/**
	 * Boss position in pixels. loadBossImages and loadLevelData both assign it.
	 */
	public int headX = 50, headY = 50;
	/**
	 * Only collectItem increments this, and init resets it.
	 */
	public int collected = 0;
	public int bodyTick = 0;
	public int itemFrame = 0;
	public int ghostFrame = 0;
	/**
	 * Starts at 1000, drops by one per elapsed 100 ms check in handle, and gains 50 per collected
	 * item.
	 */
	public int score = 1000;
	public long lastTickTime = 0;
	public int itemsPicked = 0;
	/**
	 * The popup grows from 0 to popupMax, which is the smaller screen side minus 4.
	 */
	public int popupSize = 0, popupMax = 0;
	public Image headImage;
	public Image armImage;
	public Image bodyImage;
	public Image itemsImage;
	public Image nums;
	public Image pygmyImage;
	public Image blastImage;
	/**
	 * enemy[3] walks through these entries, so each of the two poses lasts four steps. A step
	 * happens only on frames where animTick is 1.
	 */
	public int [] enemyFrames = new int [] { 0, 0, 0, 0, 1, 1, 1, 1 };
	
	//player variables
	public int bgCol = 0x39b0e1;
	/**
	 * Top-left corner of the view in map pixels. viewOffsetY is added on top when looking down.
	 */
	public int cameraX, cameraY;
	/**
	 * Every conversion between pixels and map cells divides or multiplies by this value.
	 */
	public int tileSize = 21;
	public String message = "";
	/**
	 * The movement flags are set on key press and cleared on release. carryingStone stays true
	 * while a stone is in state 1 or 2.
	 */
	public boolean moveLeft, moveRight, moveUp, moveDown, carryingStone;
	/**
	 * Set while down is held and no stone was handled. handle then scrolls viewOffsetY down.
	 */
	public boolean lowerView = false;
	/**
	 * 0 faces right and 1 faces left. It decides which way the camera leads and which side stones
	 * are picked up and put down.
	 */
	public byte facing = 0;
	public int walkSpeed = 5;
	/**
	 * Caps verticalSpeed, so a jump that starts at -12 rises for 12 ticks and falls at no more
	 * than 5 pixels per tick.
	 */
	public int maxFall = 5;
	public boolean jumping = false;
	public int verticalSpeed = 0;
	/**
	 * A player carrying a stone jumps with jumpSpeed / 3 * 2, which is -12 / 3 * 2 = -8.
	 */
	public int jumpSpeed = -12;
	
	/**
	 * The monster's vertical speed. updateMonster moves it by monsterJump - 5 and then by a fixed
	 * 5, so its net move per tick is monsterJump.
	 */
	public int monsterJump = 0;
	public int monsterMaxFall = 10;
	/**
	 * A new jump starts at -14 and gains gravity each tick up to monsterMaxFall. The first tick's
	 * net move is -13.
	 */
	public int monsterJumpStart = -14;
	
	/**
	 * loadImages sets playerW to a third of the hero image width. drawHeight shrinks while an
	 * enemy pulls the player in, and the level restarts when it reaches 0.
	 */
	public int playerX, playerY, playerW, playerH, drawHeight;
	public int viewOffsetY;
	/**
	 * animTick cycles 0, 1, 2. Player, ghost and idle frames change on 0, while enemy and item
	 * frames change on 1.
	 */
	public int playerFrame, animTick, walkIndex, idleIndex;
	public int ghostWalkIndex, ghostIdleIndex;
	public int gravity = 1;
	/**
	 * Frame numbers are reduced with % 3 when drawing. Idle frame 4 therefore shows hero column 1,
	 * and the jump frame 6 shows column 0.
	 */
	public int [] walkFrames = { 0, 1, 2, 3 }; public int [] idleFrames = { 4, 4, 5, 5 };

	//images
	public Image tilesImage, heroImage, enemyImage, stoneImage;
	public Image mountainImage;


	/**
	 * Indexed [floor][chunk][row 0..2][column 0..11]. World row r lives in floor r / 3, row r % 3.
	 * World column c lives in chunk c / 12, column c % 12.
	 */
	public byte [][][][] levelMap;
	//chunks
	public byte [][] chunk0 = new byte [][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	public byte [][] chunk1 = new byte [][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 7, 8, 0, 0, 0, 0, 9, 0, 0, 0 }, { 3, 2, 3, 2, 3, 3, 2, 3, 3, 2, 3, 2 } };
	public byte [][] chunk2 = new byte [][] { { 0, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 9 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4 }, { 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	public byte [][] chunk3 = new byte [][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 7, 8, 0, 0, 0, 0, 9, 0, 9 }, { 1, 2, 3, 3, 2, 3, 2, 3, 3, 2, 3, 2 } };
	public byte [][] chunk4 = new byte [][] { { 0, 0, 0, 0, 0, 0, 1, 2, 4, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0 }, { 2, 3, 2, 2, 3, 2, 3, 2, 2, 3, 2, 4 } };
	public byte [][] chunk5 = new byte [][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 1, 3, 3, 2, 2, 3, 2, 4 } };
	
	public byte [][] chunk6 = new byte [][] { { 0, 0, 0, 1, 2, 3, 3, 2, 3, 2, 4, 0 }, { 0, 0, 9, 0, 6, 5, 6, 6, 5, 6, 7, 8}, { 3, 2, 3, 2, 5, 6, 6, 5, 6, 5, 2, 3} };
	public byte [][] chunk7 = new byte [][] { { 0, 0, 0, 1, 2, 3, 3, 2, 3, 4, 0, 0 }, { 7, 8, 0, 0, 9, 0, 0, 0, 0, 9, 0, 0}, { 2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2} };
	public byte [][] chunk8 = new byte [][] { { 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 4 }, { 0, 6, 5, 0, 9, 0, 0, 9, 0, 0, 9, 0}, { 4, 5, 6,  2, 3, 2, 3, 2, 3, 2, 3, 2} };
	public byte [][] chunk9 = new byte [][] { { 1, 2, 3, 2, 3, 2, 4, 0, 0, 0, 6, 0 }, { 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0}, { 4, 6, 1, 2, 3, 2, 3, 2, 3, 4, 5, 1} };
	public byte [][] chunk10 = new byte [][] { { 0, 0, 0, 1, 2, 3, 3, 2, 3, 2, 3, 4 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0}, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0} };
	public byte [][] chunk11 = new byte [][] { { 0, 6, 5, 5, 6, 5, 6, 5, 6, 6, 5, 0 }, { 0, 5, 5, 6, 6, 5, 5, 6, 5, 5, 6, 0}, { 4, 5, 6, 5, 6, 5, 6, 5, 5, 6, 5, 1} };
	public byte [][] chunk12 = new byte [][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 9, 0, 9, 0, 0, 7, 8, 0, 0, 0}, { 1, 2, 3, 2, 3, 3, 2, 3, 2, 3, 2, 4} };
	public byte [][] chunk13 = new byte [][] { { 0, 0, 0, 0, 6, 5, 6, 5, 5, 5, 6, 0 }, { 0, 0, 0, 0, 5, 6, 5, 6, 5, 6, 6, 0}, { 3, 2, 3, 4, 5, 5, 6, 5, 6, 5, 5, 1} };
	public byte [][] chunk14 = new byte [][] { { 0, 0, 0, 0, 6, 6, 5, 6, 5, 5, 5, 0 }, { 0, 0, 0, 0, 5, 5, 6, 5, 6, 5, 5, 0}, { 0, 0, 0, 0, 5, 6, 5, 6, 5, 6, 6, 0} };
	public byte [][] chunk15 = new byte [][] { { 0, 0, 0, 0, 0, 0, 7, 8, 0, 0, 9, 0 }, { 0, 0, 1, 3, 3, 2, 3, 2, 3, 2, 3, 4}, { 0, 0, 0, 0, 5, 5, 6, 5, 6, 5, 6, 0} };
	
	
	
	/**
	 * Indexed by the chunk numbers in the level string. buildLevel stores these array references
	 * in levelMap, so every use of a chunk number shares one array.
	 */
	public byte [][] [] chunks = new byte [][] [] { chunk0, chunk1, chunk2, chunk3, chunk4, chunk5, chunk6, chunk7, chunk8, chunk9, chunk10, chunk11, chunk12, chunk13, chunk14, chunk15 };
	
	/**
	 * Passed as the width argument of drawString when the popup text is drawn.
	 */
	public int textWidth = 150;

	/// For the session
	public int levelNumber = 0;
	/**
	 * ghostEnabled and storyMode hold the session strings and are compared with "true" and
	 * "false". levelNumber comes from the session key "level".
	 */
	public String ghostEnabled = "";
	public String storyMode = "";
	
	public String ghostName = "";
	public String ghostScore = "";
	/**
	 * Gets one "x,y;" entry per rendered frame. On a new record, levelComplete stores it under
	 * "ghostData".
	 */
	private StringBuffer moveLog;
	
	/**
	 * The call order matters here. loadLevel must set scene, tilesPath and levelMap before
	 * drawBackground, loadPygmyImage and loadImages build paths from scene. loadImages must set
	 * playerW and playerH before movePlayer(0, 0) clamps the camera and tests the start position.
	 */
	public void init(Graphics g) {
		moveLog = new StringBuffer("");
		System.out.println("Init Game!!!!!!!!! ");
		levelNumber = getIntSession("level");
		storyMode = (String) getSession("storyMode");
		System.out.println("Storymode = " + storyMode);
		
		ghostEnabled = (String) getSession("ghostView");
		// ghostView must hold a String here; null would throw.
		if (ghostEnabled.equals("true")) {
			// The ghost is reset before the recorded ghost string from the session is loaded into
			// it.
			MoveRecorder.getInstance().resetGhost();
			ghostImage = initImage("/resources/ghost.png");
			MoveRecorder.getInstance().initGhost((String) getSession("ghost"));
			
			ghostName = (String) getSession("ghostUserName");
			ghostScore = (String) getSession("ghostScore");
		}

		score = 1000;
		lastTickTime = System.currentTimeMillis();

		itemsPicked = 0;
		// loadLevelData replaces items, enemies and pygmies itself. stones, fallingStones and
		// explosions are emptied only here.
		enemies.removeAllElements();
		stones.removeAllElements();
		fallingStones.removeAllElements();
		items.removeAllElements();
		pygmies.removeAllElements();
		explosions.removeAllElements();
		loadLevel();
		drawBackground(g);
		loadPygmyImage();
		loadImages();
		loadHud();
		// A zero move changes no position. It only clamps the camera and runs isFree at the start
		// spot, which can already trigger an item there.
		movePlayer(0, 0);
		collected = 0;
		
	}
	
	/**
	 * Called once per renderGame frame. For example, a player at (126, 42) appends "126,42;".
	 */
	public void addMove(int px, int py) {
		moveLog.append(px+","+py+";");
	}
	
	/**
	 * Each call takes the next recorded move. The facing flag is updated only when the x position
	 * changes, and a true flag draws the sprite unflipped. The name and score label is centred
	 * above the ghost.
	 */
	public final void drawGhost(Graphics g) {
		GhostData ghostMove = MoveRecorder.getInstance().getGhostMove();
		if (ghostX != ghostMove.x) {
			if ((ghostX < ghostMove.x) != MoveRecorder.getInstance().getGhostDir()) {
				MoveRecorder.getInstance().setGhostDir(ghostX < ghostMove.x);
			}
		}
		
		// This must run before ghostX is overwritten, because it compares the new x with the old
		// one to decide whether the ghost walked.
		updateGhostFrame(ghostMove);
		ghostX = ghostMove.x;
		ghostY = ghostMove.y;
		int frame = ghostFrame % 5;
		if (MoveRecorder.getInstance().getGhostDir()) {
			g.setClip(ghostX-cameraX, ghostY - cameraY - viewOffsetY, playerW, playerH);
			g.drawImage(ghostImage, ghostX - cameraX - (frame * playerW), ghostY - cameraY - viewOffsetY, 0);
		} else {
			drawFlipped(g, ghostImage,  ghostX - cameraX, ghostY - cameraY - viewOffsetY, playerW, playerH, frame * playerW, 0);	
		}
		
		g.setClip(0,0, ext.getWidth(), ext.getHeight());
		g.setColor(0x0c9ad1e4);
		g.drawString(ghostName + " " + ghostScore, ghostX + playerW / 2 - cameraX + 1, ghostY - cameraY - viewOffsetY, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public int ghostX;
	public int ghostY;
	
	public Image ghostImage;
	
	/**
	 * Shares animTick with the player, so the idle pose advances on every third frame. A walk step
	 * is taken on every frame the x position changed, and it replaces the idle frame.
	 */
	public final void updateGhostFrame(GhostData gd) {
		if (animTick == 0) {
			ghostIdleIndex = ghostIdleIndex < idleFrames.length - 1 ? ghostIdleIndex + 1 : 0;
			ghostFrame = idleFrames[ghostIdleIndex];
		}
		if (gd.x != ghostX) {
			ghostWalkIndex = ghostWalkIndex < walkFrames.length - 1 ? ghostWalkIndex + 1 : 0;
			ghostFrame = walkFrames[ghostWalkIndex];
		}
	}
	
	
	public void render(Graphics g) {
		if(messageShowing){
			drawMessage(g);
			return;
		}
		renderGame(g);
	}

	/**
	 * Draws back to front. Several calls also update game state: drawPygmies moves pygmies,
	 * drawMonster runs the monster, updateFallingStones moves boss stones and drawBoss can reload
	 * the level. Those actors therefore advance only while frames are rendered.
	 */
	public void renderGame(Graphics g) {
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		g.drawImage(bg, 0, 0, 0);
		
		drawBackdrop(g, 0, 300); drawTiles(g);
		drawEnemies(g); drawPygmies(g); drawPlayer(g); 
		
		// The ghost stops being drawn once MoveRecorder reports its recording is done.
		if (ghostEnabled.equals("true") && !MoveRecorder.getInstance().isDone()) {
			drawGhost(g);
		}

		
		addMove(playerX, playerY);
		
		drawStones(g); drawBoss(g); updateFallingStones(g); drawItems(g); 
		drawExplosions(g); drawMonster(g); drawHud(g);
	}

	/**
	 * Runs once per tick. Key flags move the player by walkSpeed, then gravity or the jump step
	 * runs, then the camera leads in the facing direction, view lowering is applied, and enemies
	 * and stones are checked.
	 */
	public void handle() {
		if (moveLeft) movePlayer(-walkSpeed, 0);
		if (moveRight) movePlayer(walkSpeed, 0);
		if (moveUp) movePlayer(0, -walkSpeed);
		if (moveDown) movePlayer(0, walkSpeed);
		applyGravity();
		if (jumping) jumpUp();
		// Facing left, the camera moves 15 pixels left as long as the player's right edge stays
		// inside the screen afterwards. Facing right, it moves 15 right while the player's left
		// edge stays more than 15 pixels from the screen's left. The next movePlayer call clamps
		// the result to the map.
		if (facing == 1) {
			if((playerX + playerW - (cameraX - 15)) < ext.getWidth())
				cameraX -= 15;
		} else {
			if (playerX - 15  - cameraX > 0)
				cameraX += 15;
		}

		if (lowerView && !jumping) {
			// Scrolls down 15 pixels per tick while the bottom of the view is above the map's last
			// row and the combined offset is below the screen height minus playerH minus 15.
			if ((cameraY + viewOffsetY + ext.getHeight()) / tileSize < (levelMap.length * 3) - 1 && cameraY + viewOffsetY < ext.getHeight() - playerH - 15) viewOffsetY += 15;
		}
		if (!lowerView) {
			// Returns in 15-pixel steps and snaps to 0 once 15 or less would remain. For example,
			// 40 becomes 25, then 0.
			if (viewOffsetY > 0) {
				viewOffsetY -= 15;
			if (viewOffsetY <= 15) viewOffsetY = 0;
			}
		}
		checkEnemies(); updateStones();
		
		// At most one point is lost per call, however long the gap since the last one.
		if (System.currentTimeMillis() > lastTickTime + 100) {
			score--;
			lastTickTime = System.currentTimeMillis();
			
		}
	}
	
	public void handleKeyReleased(int keyCode) {
		// Up has no release handling because a jump is started once per press. Releasing down ends
		// both view lowering and the down flag.
		if (ext.isLeft(keyCode)) moveLeft = false;
		if (ext.isRight(keyCode)) moveRight = false;
		if (ext.isDown(keyCode)) lowerView = false;
		if (ext.isDown(keyCode)) moveDown = false;
	}

	public void handleKeys(int keyCode) {
		if(messageShowing){
			handleMessageKeys(keyCode);
			return;
		}
		if (ext.isRight(keyCode)) {
			moveRight = true; moveLeft = false;
			facing = 0;
		}
		if (ext.isLeft(keyCode)) {
			moveRight = false; moveLeft = true;
			facing = 1;
		}
		// movePlayer(0, 5) works as a ground probe. It returns false when something is below, and
		// only then does a jump start. The probe also moves the player down 5 pixels, or pushes
		// the player back up when blocked.
		if (ext.isUp(keyCode) && !jumping) {
			if (!movePlayer(0, 5)) {
				if (carryingStone){
					jumping = true; verticalSpeed = jumpSpeed / 3 * 2;
				} else {
					jumping = true; verticalSpeed = jumpSpeed;
				}
			}
		}
		// Down first goes to stone pickup or put-down. The view is lowered only when updateStones
		// handled no stone.
		if (ext.isDown(keyCode)) {
			moveDown = true; 
			if (!updateStones()) lowerView = true;
		}
	}
	
	/*********************** LOAD / ADAPT LEVEL ***************************/


	public void reset() {
		// Writes back the three session values that init reads.
		setIntSession("level", levelNumber);
		setSession("storyMode", storyMode);
		setSession("ghostView", ghostEnabled);
	}

	public final void loadLevel() {
		// Cleared first so that only loadLevelData can turn the monster back on. drawBoss also
		// calls this method, which re-reads the level without touching stones or score.
		monsterActive = false;
		String levelData = null;
		
		if (storyMode.equals("false")) {

			System.out.println("initlivel i game med level = " + levelNumber);
			// In non-story mode, level numbers above 50 use the level string kept under the
			// session key "levelData". Lower numbers come from LevelManager.
			if (levelNumber > 50) {
				levelData = getSession("levelData").toString();
			} else {
				levelData = LevelManager.getInstance().getLevelFromRS(levelNumber);
			}
			System.out.println("levelData = " + levelData);
		} else {
			System.out.println("StoryMode");
			levelData = LevelManager.getInstance().getPlaylistLevel(levelNumber);
		}
		loadLevelData(levelData);
	}

	/**
	 * Covers the cells that intersect the screen plus one cell of margin, clamped to the map. Tile
	 * id n is drawn by clipping to one cell and shifting tilesImage left by (n - 1) * tileSize.
	 * For example, with cameraX 100 on a 240-wide screen, columns 3 to 16 are covered, and id 3
	 * shifts by 42.
	 */
	public final void drawTiles(Graphics g) {
		int firstX = (cameraX / tileSize) - 1;
		int lastX = firstX + (ext.getWidth() / tileSize) + 2;
		int firstY = ((cameraY + viewOffsetY) / tileSize) - 1;
		int lastY = firstY + (ext.getHeight() / tileSize) + 2;
		
		// chunk1's sizes stand for every chunk: 3 rows and 12 columns.
		if (lastY > (levelMap.length * chunk1.length) - 1) lastY = (levelMap.length * chunk1.length) - 1;  //bottom out of map
		if (firstY < 0) firstY = 0; //top
		if (lastX > (levelMap[0].length * chunk1[0].length) -1) {
			lastX = (levelMap[0].length * chunk1[0].length) -1; // right
			}
		if (firstX < 0) { 
			firstX = 0; //left
			}
				
		g.setColor(0x000000);

		int chunk, floor, tileX, tileY;

		for (int row = lastY; row >= firstY; --row) {
			for (int col = lastX; col >= firstX; --col) {

					chunk = col / 12;
					floor = row / 3;
					tileY = row % 3;
					tileX = col % 12;
					
					int drawx = (col * tileSize - cameraX);
					int drawy = (row * tileSize - cameraY - viewOffsetY);

					if((drawx+tileSize > 0 && drawx < ext.getWidth()) && (drawy+tileSize > 0 && drawy < ext.getHeight())) {
						if (levelMap [floor][chunk] [tileY] [tileX] != 0)  {
							int padX = tileSize * (levelMap [floor] [chunk] [tileY] [tileX] - 1);
							g.setClip(drawx, drawy, tileSize, tileSize);
							g.drawImage(tilesImage, drawx - padX, drawy,0);
						}
					}	
			}
		}

	}

	/**
	 * Reads ";"-separated fields in this order: scene, a skipped value, start row, start column,
	 * chunks per floor and floors. Then come the chunk lists up to "¤", the boss count (with head
	 * x and y when it is 1) up to "¤", and the item, enemy and pygmy sections, each ending in "¤".
	 * For example, "2;0;4;3;..." gives scene 2, playerY 84 and playerX 63.
	 */
	public final void loadLevelData(String levelData) {
		System.out.println("handleLoadedData");
		scene = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";")));
		System.out.println("scene = " + scene);
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		System.out.println("tmp = " + levelData);
		
		// Only scenes 1 to 3 set bgCol. Any other scene keeps the current value.
		switch(scene){
			case 1:
				bgCol = 0x39b0e1;				
				break;
			case 2:
				bgCol = 0x39b0e1;
				break;
			case 3:
				bgCol = 0x000000;
				break;	
		}
		System.out.println("... handle loaded data");
		bgUrl = "/resources/bg" + scene + ".png";

		tilesPath = "/resources/tiles" + scene + ".png";
		System.out.println("Done handle loaded data");
		

				
		try {
			Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))); //unused value
		} catch (Exception e) {
			e.printStackTrace();			
		}
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		// The start row and column are tile units. Player and camera get the same pixel value, so
		// the player starts at the view's top-left corner.
		playerY = Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))) * tileSize; //playery - start
		cameraY = Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))) * tileSize; //playery - start

		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		playerX = Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))) * tileSize; //playerx - start
		cameraX = Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))) * tileSize; //playerx - start
		
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		byte numChunks = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))); //chunks per floor
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		byte floors = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";"))); //floors
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		String chunks = levelData.substring(0, levelData.indexOf("¤")); //chunks
		// Dropping the old map reference before building the new one lets the old map be collected
		// first.
		levelMap = null;
		System.gc();
		levelMap = buildLevel(floors, numChunks, chunks);
		System.gc();
		
		levelData = levelData.substring(levelData.indexOf("¤") + 1, levelData.length());
		byte bosses = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";")));
		levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		// The head coordinates are present only when the boss count is exactly 1. With any other
		// count, the section is skipped up to its "¤".
		if (bosses == 1) {
			dropperActive = true;
			headX = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";")));
			levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
			headY = (byte) Integer.parseInt(levelData.substring(0, levelData.indexOf(";")));		
			levelData = levelData.substring(levelData.indexOf(";") + 1, levelData.length());
		}
		
		levelData = levelData.substring(levelData.indexOf("¤") + 1, levelData.length());	
		
		items.removeAllElements();
		items = null;
		System.gc();
		// The substring includes the closing "¤" because each parse loop stops when the remaining
		// text equals exactly "¤".
		items = parseItems(levelData.substring(0, levelData.indexOf("¤") + 1)); //items
		System.gc();
		
		levelData = levelData.substring(levelData.indexOf("¤") + 1, levelData.length());
		enemies.removeAllElements();
		enemies = null;
		System.gc();
		enemies = parseEnemies(levelData.substring(0, levelData.indexOf("¤") + 1));
		System.gc();

		levelData = levelData.substring(levelData.indexOf("¤") + 1, levelData.length());
		pygmies.removeAllElements();
		pygmies = null;
		System.gc();
		pygmies = parsePygmies(levelData.substring(0, levelData.indexOf("¤") + 1));
		String pygmieTmp = levelData.substring(levelData.indexOf("¤") + 1, levelData.length());	
		if (pygmieTmp.indexOf("¤") > 0) {
			monsterActive = true;
		}
		System.gc();
		// A start position of 0, 0 is replaced by column 6 on row 0.
		if (playerY == 0 && playerX == 0) {
			playerY = 0;
			cameraY = 0;
			playerX = 6 * tileSize;
			cameraX = 6 * tileSize;
		}
	}


	/*********************** PARSE ***************************/
	
	public final Vector parseItems(String str) {
		// Each record is "x,y,type," followed by anything up to ";", so the type must be followed
		// by a comma. For example, "4,2,0,;" adds {4, 2, 0} and raises requiredItems to 1.
		Vector items = new Vector();
		requiredItems = 0;
		while (!str.equals("¤")) {		
			short [] item = new short[3];
			item [0] = (short) Integer.parseInt(str.substring(0, str.indexOf(","))); //x
			str = str.substring(str.indexOf(",") + 1, str.length());
			item [1] = (short) Integer.parseInt(str.substring(0, str.indexOf(","))); //y
			str = str.substring(str.indexOf(",") + 1, str.length());
			item [2] = (short) Integer.parseInt(str.substring(0, str.indexOf(","))); //type
			items.addElement(item);
			str = str.substring(str.indexOf(";") + 1, str.length());
			if (item[2] < 3) {
				requiredItems++;
			}
		}
		
		return items;
	}
	
	/**
	 * Each record holds five fields, each ending with a comma, followed by text up to ";". For
	 * example, "7,5,0,0,0,;" gives {7, 5, 0, 0, 0}. Positions stay in tile units.
	 */
	public static Vector parseEnemies(String str) {
		Vector enemies = new Vector();
		while (!str.equals("¤")) {

			int [] enemy = new int[5];
			enemy [0] = Integer.parseInt(str.substring(0, str.indexOf(","))); //x

			str = str.substring(str.indexOf(",") + 1, str.length());
			enemy [1] = Integer.parseInt(str.substring(0, str.indexOf(","))); //y
			str = str.substring(str.indexOf(",") + 1, str.length());
			enemy [2] = Integer.parseInt(str.substring(0, str.indexOf(",")));
			str = str.substring(str.indexOf(",") + 1, str.length());
			enemy [3] = Integer.parseInt(str.substring(0, str.indexOf(",")));
			str = str.substring(str.indexOf(",") + 1, str.length());
			enemy [4] = Integer.parseInt(str.substring(0, str.indexOf(",")));

			enemies.addElement(enemy);
			str = str.substring(str.indexOf(";") + 1, str.length());
		}
		

		return enemies;
	}
	
	/**
	 * Each record is "x,y,a,dir,frame;", where the last field ends at ";". x and y are turned into
	 * pixels: "10,3,0,1,0;" gives {210, 63, 0, 1, 0}.
	 */
	public final Vector parsePygmies(String str) {
		Vector pygmies = new Vector();
		while (!str.equals("¤")) {

			int [] pygmie = new int[5];
			pygmie [0] = Integer.parseInt(str.substring(0, str.indexOf(","))) * tileSize; //x

			str = str.substring(str.indexOf(",") + 1, str.length());
			pygmie [1] = Integer.parseInt(str.substring(0, str.indexOf(","))) * tileSize; //y
			str = str.substring(str.indexOf(",") + 1, str.length());
			pygmie [2] = Integer.parseInt(str.substring(0, str.indexOf(",")));
			str = str.substring(str.indexOf(",") + 1, str.length());
			pygmie [3] = Integer.parseInt(str.substring(0, str.indexOf(",")));
			str = str.substring(str.indexOf(",") + 1, str.length());
			pygmie [4] = Integer.parseInt(str.substring(0, str.indexOf(";")));

			pygmies.addElement(pygmie);
			str = str.substring(str.indexOf(";") + 1, str.length());
		}
		
		return pygmies;
	}

	/**
	 * Each floor's text runs up to ";" and lists chunk numbers, each followed by a comma. For
	 * example, "2,0,5,;" with three chunks gives {chunk2, chunk0, chunk5}. A chunk slot with no
	 * comma-terminated number left keeps the freshly allocated all-zero 3x12 array.
	 */
	public final byte [] [][] [] buildLevel(byte floors, byte numChunks, String str) {

		byte [] [] [] [] levelMap = new byte [floors] [numChunks] [chunk1.length] [chunk1[0].length];
		
		byte [] [] [] floor;
		String chunkData;
		
		for (byte i = 0; i < floors; i++) {
			floor = new byte [numChunks] [chunk1.length] [chunk1 [0].length];
			chunkData = str.substring(0, str.indexOf(";"));

			for(byte j = 0; j < numChunks; j++) {

				if(chunkData.indexOf(",") != -1) {
					floor [j] = chunks [Integer.parseInt(chunkData.substring(0, chunkData.indexOf(",")))];
					chunkData = chunkData.substring(chunkData.indexOf(",") + 1, chunkData.length());
				}
			}

			levelMap [i] = floor;
			str = str.substring(str.indexOf(";") + 1, str.length());
		}

		return levelMap;
	}
	/* monster */
	
	
	public final void moveMonsterY(int speed) {
		if (jumpReady) {
			if (speed < 0) {
				monsterFrame = 1;
			} else {
				monsterFrame = 2;
			}
		}
		
		// Probes the tile under the monster's left edge at its feet, 44 pixels down, after the
		// move. A solid tile (1 to 6) snaps the feet to that tile's top and ends the jump. For
		// example, monsterY 100 with speed 5 gives 147 / 21 * 21 - 44 = 103.
		int monId = tileAt(monsterX, monsterY + 44 + speed);
		if (monId != 0 && monId <= 6) {
			monsterY = (((monsterY + 44 + speed) / tileSize) * tileSize) - 44;
			jumpReady = false;
		} else {
			monsterY += speed;
		}
	}
	/**
	 * While a jump is in progress, the frame is 0. Once landed, it plays jumpFrames to the end,
	 * then switches to frame 3 and stops patrolling, which starts the rest period counted in
	 * drawMonster.
	 */
	public final void animateMonster() {
		
		if (patrolling) {
			if (jumpReady) {
				monsterFrame = 0;
			} else {
				monsterFrame = jumpFrames[jumpIndex++];
				if (jumpIndex >= jumpFrames.length) {
					jumpIndex = 0; 
					monsterFrame = 3;
					patrolling = false;
					monsterTimer = 0;
				}
			}
		} else {
			monsterFrame = 3;
		}
	}
	
	public final void moveMonsterX(int speed) {
		int monId = 0;
		// Probes at 30 pixels down the monster, at its left edge after the move. The monster moves
		// only into empty or non-solid tiles.
		if ((monId = tileAt(monsterX + speed, monsterY + 30)) == 0 || monId > 6) 
			monsterX += speed;
		}
	
	public final void updateMonster() {
		if (patrolling) {

			if (monsterDir == 0)
				moveMonsterX(-4);
			else
				moveMonsterX(4);

			if (jumpReady) {
				monsterJump += gravity;
				if (monsterJump > monsterMaxFall) monsterJump = monsterMaxFall;
				moveMonsterY(monsterJump - 5);
			}
		}

		// This fixed push down keeps landing detection running when no jump is active.
		moveMonsterY(5);

		// The player collides when overlapping the monster's 62-pixel width with feet between 21
		// and 44 pixels down it. A patrolling monster, or feet at 30 pixels or lower, restarts the
		// level. Feet landing in the 21 to 29 band on a resting monster bounce the player and cost
		// a life.
		if (playerX < monsterX + 62 && playerX + playerW > monsterX) {					
			if (playerY + playerH > monsterY + 21 && playerY + playerH < monsterY + 44) {
				if (patrolling || playerY + playerH >= monsterY + 30) {
					restartLevel();
				} else {
					jumping = true; verticalSpeed = jumpSpeed;
					addExplosion();
					// Post-decrement: the check sees the value before the decrement. Starting from
					// 10, the eleventh such bounce finds 0 and exits to the menu.
					if(lives-- <= 0) {
						exitToMenu();
						return;
					}
				}
			}
		}
	}

	public final void addExplosion() {
		// The blast is placed 5 pixels left of and 25 pixels above the player's corner, starting
		// at frame 0.
		explosions.addElement(new int [] { playerX - 5, playerY -25, 0 });
	}

	public final void loadMonsterImage() {
		monsterImage = initImage("/resources/monster.png");
	}

	/**
	 * Updating here means the monster only acts while it is drawn. After its rest counter passes
	 * 75 frames, it patrols again: it jumps with monsterJumpStart, heading right if the player is
	 * to its right and left otherwise.
	 */
	public final void drawMonster(Graphics g) {
		if(monsterActive) {
			updateMonster();
			animateMonster();

			if(monsterDir == 0)
				drawFrame(g, monsterImage, monsterX - cameraX, monsterY - cameraY - viewOffsetY, 62, 44,
					monsterFrame % 2 * 62, monsterFrame / 2* 44, 0);
				
			else 
				drawFlipped(g, monsterImage,  monsterX - cameraX, monsterY - cameraY - viewOffsetY, 62, 44, monsterFrame % 2 * 62, monsterFrame / 2* 44);

			if (!patrolling) {
				monsterTimer++;
				if (monsterTimer > 75) {
					patrolling = true;
					monsterTimer = 0;
					monsterHomeX = playerX;
					
					monsterFrame = 0;
					monsterJump = monsterJumpStart;
					jumpReady = true;
					monsterDir = 0;
					if (playerX > monsterX)
						monsterDir = 1;
				}
			}
		}
	}

	/**************************** PYGMIES ********************************/

	public final void loadPygmyImage() {
		// Each scene has its own pygmy image.
		pygmyImage = initImage("/resources/pygmea" + scene + ".png");
	}

	public final void drawPygmies(Graphics g) {
		for (int i = 0; i < pygmies.size(); i++) {
			int [] pygmie = (int [])pygmies.elementAt(i);
			// The probe point lies 19 pixels ahead of a right-walking pygmy and 3 pixels behind
			// the left edge of a left-walking one. It is taken 8 pixels below the pygmy's top.
			int ahead = pygmie [3] == 0 ? tileSize - 2 : -3;

			int floor = ((pygmie [1] + 8) / tileSize) / 3;
			int chunk = ((pygmie [0] + ahead) / tileSize) / 12;
			int tileY = ((pygmie [1] + 8) / tileSize) % 3;
			int tileX = ((pygmie [0] + ahead) / tileSize) % 12;
			// walk on while the tile ahead is free and the tile below it is ground
			if ((chunk >= 0 && chunk < levelMap [0].length && tileX >= 0 && tileX < chunks [0][0].length) && (floor >= 0 && floor < levelMap.length && tileY >= 0 && tileY < chunks [0].length) && (levelMap [floor] [chunk] [tileY] [tileX] < 1 || levelMap [floor] [chunk] [tileY] [tileX] > 6)) {
				// Row 2 of a chunk wraps to row 0 of the next floor down. For example, tileY 2 on
				// floor 1 checks tileY 0 on floor 2.
				int tileYBelow = tileY >= chunks [0].length - 1 ? 0 : tileY + 1;
				int floorBelow = floor + (tileYBelow == 0 ? 1 : 0);

				if ((chunk >= 0 && chunk < levelMap [0].length && tileX >= 0 && tileX < chunks [0][0].length) && (floorBelow >= 0 && floorBelow < levelMap.length && tileYBelow >= 0 && tileYBelow < chunks [0].length) && (levelMap [floorBelow] [chunk] [tileYBelow] [tileX] > 0 && levelMap [floorBelow] [chunk] [tileYBelow] [tileX] < 7))  {
					if (pygmie [3] == 0)
						pygmie [0] += 3;
					else 
						pygmie [0] -= 3;
				} else {
					pygmie [3] = pygmie [3] == 1 ? 0 : 1;
				}
			} else {
				pygmie [3] = pygmie [3] == 1 ? 0 : 1;
			}

			int xi = pygmie [0] - cameraX;
			int yi = pygmie [1] - cameraY - viewOffsetY;

			// Collisions are tested only for pygmies on screen. The player's horizontal centre
			// must be within the 16-pixel width. Feet inside the 19-pixel height stomp the pygmy.
			// The body centre inside it instead restarts the level.
			if((xi + 16 > 0 && xi < ext.getWidth()) && (yi + 19 > 0 && yi < ext.getHeight())) {
				if (playerX + playerW /2 > pygmie [0] - 1 && playerX + (playerW / 2) < pygmie [0] + 16) {
					if (playerY + playerH - 1 > pygmie [1] && playerY + playerH - 1 < pygmie [1] + 19) {
						pygmies.removeElementAt(i);
						addExplosion();
						jumping = true; verticalSpeed = jumpSpeed;
						// Returning after the removal skips the rest of the pygmies for this
						// frame, so the loop index never points past a removed element.
						return;
					}
					if ((playerY + playerH / 2) > pygmie [1] && playerY + playerH / 2 < pygmie [1] + 19) {
						restartLevel();
					}
				}
				// Animation steps one pygmyFrames entry per drawn frame. Direction 1 draws the
				// strip as is and direction 0 mirrors it.
				pygmie [4] = pygmie [4] < pygmyFrames.length - 1 ? pygmie [4] + 1 : 0;
				if (pygmie [3] == 1) {
					g.setClip(pygmie [0] - cameraX, pygmie [1] - cameraY - viewOffsetY + 2, 16, 19);
					g.drawImage(pygmyImage, pygmie [0] - cameraX - (pygmyFrames [pygmie [4]] * 16), pygmie [1] - cameraY - viewOffsetY + 2, 0);
				} else {
					drawFlipped(g, pygmyImage, pygmie [0] - cameraX, pygmie [1] - cameraY - viewOffsetY + 2, 16, 19, pygmyFrames [pygmie [4]] * 16, 0);
				}
			}
		}

	}

	/************************ COLLISION ********************************/

	public final boolean movePlayer(int moveX, int moveY) {
		// Player and camera move together, so a move never changes where the player appears on
		// screen before clamping. Falling with the feet past the map's last row restarts the
		// level. The camera is then clamped to the map's pixel size.
		cameraX += moveX; cameraY += moveY;
		playerX += moveX; playerY += moveY;

		if ((playerY + playerH) / tileSize >= levelMap.length * chunk1.length) 
			restartLevel();
		
		if (cameraY >= levelMap.length * chunk1.length * tileSize - ext.getHeight())
			cameraY = levelMap.length * chunk1.length * tileSize - ext.getHeight();

		
		if (cameraX < 0) {
			cameraX = 0; 
		} else if (cameraX >= levelMap[0].length * chunk1[0].length * tileSize - ext.getWidth()) {
			cameraX = levelMap[0].length * chunk1[0].length * tileSize - ext.getWidth(); 
		}

		// Tests eight points 2 pixels inside the box: corners and edge midpoints. isFree can
		// collect items, show messages or complete the level, so every movePlayer call, even a
		// probe, may trigger those.
		if (isFree(playerX + 2, playerY + 2) // top left
				&& isFree(playerX + 2, playerY + playerH - 2) //bottom left
				&& isFree(playerX + playerW - 2, playerY + 2) //top right
				&& isFree(playerX + playerW - 2, playerY + playerH - 2) // bottom right
				&& isFree(playerX + playerW / 2, playerY + 2) //mid top
				&& isFree(playerX + playerW / 2, playerY + playerH - 2) //mid bottom
				&& isFree(playerX + playerW - 2, playerY + playerH / 2) //mid right
				&& isFree(playerX + 2, playerY + playerH / 2)) { //mid left
			return true;
		}

		// blocked: push the player back out of the tile
		if (moveX != 0) {
			if (moveX > 0) {
				// Moving right puts the right edge just before the blocking cell. For example,
				// playerX 100 and width 20 give a right edge of 120, 120 % 21 = 15, so the player
				// moves back 16 to x 84. Moving left, 100 % 21 = 16 moves the player 6 to x 106,
				// one pixel past the cell edge at 105.
				cameraX -= ((playerX + playerW) % tileSize) + 1; 
				playerX -= ((playerX + playerW) % tileSize) + 1;
			} else {
				cameraX += tileSize - (playerX % tileSize) + 1; 
				playerX += tileSize - (playerX % tileSize) + 1;
			}
		}
		if (moveY != 0) {
			
			// Moving down lifts the feet just above the cell edge. For example, a bottom at 130
			// has 130 % 21 = 4 and moves up 5. Any blocked vertical move, including a head bump,
			// ends the jump.
			if (moveY > 0) {
				cameraY -= ((playerY + playerH) % tileSize) + 1; 
				playerY -= ((playerY + playerH) % tileSize) + 1;
				
			} else {
				cameraY += tileSize - (playerY % tileSize) + 1; 
				playerY += tileSize - (playerY % tileSize) + 1;
			}
			jumping = false;
		}
		return false;
	}

	public final void restartLevel() {
		ext.changeState(ext.GAME);
	}

	public final void exitToMenu() {
		ext.changeState(ext.MENU);
	}

	/**
	 * Java division truncates toward zero, so yPos from -20 to -1 still maps to row 0. Only -21 or
	 * less returns -1. Rows below the map and the first and last world columns count as solid (1),
	 * which walls the map's sides.
	 */
	public final int tileAt(int xPos, int yPos) {
		int y = yPos / tileSize;
		int x = xPos / tileSize;

		if (y < 0) return -1;
		if (y >= levelMap.length * chunk1.length) return 1;

		if (x <= 0 || x >= levelMap[0].length * chunk1[0].length - 1) {
			return 1;
		} else {
			int floor = y / 3;
			int chunk = x / 12;
			y %= 3;	//inside chunk
			x %= 12; //inside chunk
			
			return levelMap [floor] [chunk] [y] [x];
		}
	}

	//mountainImage    backdrop
	public final void drawBackdrop(Graphics g, int x, int repeat) {
		// The backdrop scrolls at half camera speed, repeats every repeat px and is bottom-aligned
		// to the map's bottom.
		while (x < cameraX + ext.getWidth()) {
			// Called with x 0 and repeat 300. With cameraX 600 on a 240-wide screen, copies start
			// at 0, 300 and 600 and are shifted left by cameraX / 2 = 300.
			g.setClip(0, 0, ext.getWidth(), ext.getHeight());
			g.drawImage(mountainImage, x - (cameraX / 2), levelMap.length * chunk1.length * tileSize - cameraY - viewOffsetY, Graphics.BOTTOM | Graphics.LEFT);
			x += repeat;
		}
	}
	
	public final void showMessage(String msg){
		message = msg;
		messageShowing = true;
		popupSize = 0;
		// On a 240x320 screen, popupMax is 236 and the text starts at y = 160 - 118 + 5 = 47.
		popupMax = ext.getWidth() < ext.getHeight() ? ext.getWidth() - 4 : ext.getHeight() - 4;
		messageClosing = false;
		txt_y = ext.getHeight()/2 - popupMax/2+5;
	}
	/**
	 * The popup grows 30 pixels per frame up to popupMax: 30, 60 and so on up to 210, then 240 is
	 * clamped to 236. While closing, the game is drawn underneath and the popup shrinks until its
	 * size goes negative, which hides it. Text is drawn only while the size equals popupMax.
	 */
	public final void drawMessage(Graphics g){
		g.setClip(2, ext.getHeight()/2 - popupMax/2, ext.getWidth()-4, popupMax);
		if(!messageClosing){
			popupSize += 30;
		}else{
			popupSize -= 30;
			renderGame(g);
		}
		if(popupSize>popupMax){
			popupSize = popupMax;
		}else
		if(popupSize < 0){
			hideMessage();
		}

		g.setClip(2, ext.getHeight()/2 - popupMax/2, ext.getWidth()-4, popupMax);
		g.setColor(0xffffff);
		g.fillRoundRect(ext.getWidth()/2 - popupSize/2, ext.getHeight()/2 - popupSize/2, popupSize, popupSize, 3, 3);
		g.setColor(0x000000);
		g.drawRoundRect(ext.getWidth()/2 - popupSize/2, ext.getHeight()/2 - popupSize/2, popupSize-1, popupSize-1, 3, 3);
		if(popupSize == popupMax)
			drawString(g, message, 0, 5, txt_y, textWidth);
	}
	public final void hideMessage(){
		messageShowing = false;
	}
	/**
	 * Every key acts only once the popup is fully open. Up and down scroll the text by 15 pixels
	 * by moving its start y.
	 */
	public final void handleMessageKeys(int code){
		if(ext.isFire(code) && popupSize == popupMax){
			messageClosing = true;
		}
		if(ext.isUp(code)&& popupSize == popupMax){
			txt_y += 15;
		}
		if(ext.isDown(code)&& popupSize == popupMax){
			txt_y -= 15;
		}
	}
	
	
	/************************* PLAYER ****************************/
	
	public final void loadImages() {
		System.out.println("scene = " + scene);
		loadBossImages();
		loadMonsterImage();
		tilesImage = initImage(tilesPath);
		heroImage = initImage("/resources/hero.png");
		enemyImage = initImage("/resources/enemy.png");
		stoneImage = initImage("/resources/stone.png");
		itemsImage = initImage("/resources/items.png");
		blastImage = initImage("/resources/blast.png");
		mountainImage = initImage("/resources/mg"+scene+".png");
		// The hero sheet is treated as three frames side by side, so the frame width is a third of
		// the image width.
		playerW = heroImage.getWidth() / 3;
		playerH = heroImage.getHeight();
		drawHeight = playerH;
		playerFrame = 0;
		animTick = 0;
		walkIndex = 0;
		idleIndex = 0;
	}

	public final void applyGravity() {
		// Walking off a ledge drops the player a constant 5 pixels per tick, with no acceleration.
		if (!jumping) movePlayer(0, 5);
	}

	/**
	 * The speed grows by gravity each tick up to maxFall. The jump ends only when movePlayer is
	 * blocked vertically, either landing or hitting a ceiling.
	 */
	public final void jumpUp() {
		verticalSpeed += gravity;
		if (verticalSpeed > maxFall) verticalSpeed = maxFall;
		movePlayer(0, verticalSpeed);
	}

	public final void drawPlayer(Graphics g) {
		updatePlayerFrame();
		int frame = playerFrame % 3;
		
		if (facing == 0) {
			// The clip height is drawHeight, so as an enemy pulls the player in, the sprite is cut
			// off from the bottom.
			g.setClip(playerX - cameraX, playerY - cameraY - viewOffsetY, playerW, drawHeight);
			g.drawImage(heroImage, playerX - cameraX - (frame * playerW), playerY - cameraY - viewOffsetY, 0);
		} else {
			drawFlipped(g, heroImage,  playerX - cameraX, playerY - cameraY - viewOffsetY, playerW, drawHeight, frame * playerW, 0);
		}
	}

	/**
	 * Picks a new frame only when animTick is 0, which is every third call. Jumping shows frame 6,
	 * moving steps through walkFrames, and standing steps through idleFrames.
	 */
	public final void updatePlayerFrame() {
		if (animTick == 0) {
			
			if (jumping) {
				playerFrame = 6;
			} else	if (moveLeft || moveRight) {
				walkIndex = walkIndex < walkFrames.length-1 ? walkIndex + 1 : 0;
				playerFrame = walkFrames[walkIndex];
			} else {
				idleIndex = idleIndex < idleFrames.length-1 ? idleIndex + 1 : 0;
				playerFrame = idleFrames[idleIndex];
			}
		}
		
		animTick++;
		if (animTick > 2) animTick = 0;
	}

	/**
	 * In ghost mode, the challenge result is reported and stored, and the state changes to
	 * "ChallengeComplete". Otherwise the game returns to the menu after the last level of the
	 * mode. If the score beats the stored record, it is saved along with the move log and the
	 * state goes to SENDSCORE. Otherwise the next level is started.
	 */
	public final void levelComplete() {
		if (ghostEnabled.equals("true")) {
			APIClient.getInstance().challengeFinished(Record.getInstance().getSessionID(), getSession("challengeID") + "", "null", score + "");
			setIntSession("challengeScore", score);
			ext.changeState("ChallengeComplete");
		} else {
			System.out.println("Level complete!!!!!!");
			String record = Record.getInstance().loadScore();
			System.out.println("score = " + score + " and record = " + record);
			System.out.println("our new level = " + (levelNumber + 1) + " and numberoflevels = " + LevelManager.getInstance().numberOfStoryModeLevels());
			// In non-story mode this is the point where the next level would pass the story-mode
			// level count. Here an award is requested before going to the menu.
			if (storyMode.equals("false") && (levelNumber + 1) > LevelManager.getInstance().numberOfStoryModeLevels()) {
				System.out.println("our new level = " + (levelNumber + 1) + " and numberoflevels = " + LevelManager.getInstance().numberOfStoryModeLevels());	
				APIClient.getInstance().setAward(Record.getInstance().getSessionID(), "3", "0");
				
				ext.changeState(ext.MENU);
				return;
			} else  {
				if (storyMode.equals("true") && (levelNumber + 1) >= LevelManager.getInstance().numberOfLevels() - 1) {
					ext.changeState(ext.MENU);		
					return;
				}
			}
	
			// The stored record is a string parsed as an integer. Only a strictly higher score
			// counts as a new record.
			if (score > Integer.parseInt(record)) {
				System.out.println("saving score = " + score);
				Record.getInstance().saveScore(score + "");
				setSession("ghostData", moveLog.toString());
				levelNumber++;
				ext.changeState(ext.SENDSCORE);
				return;
			}
			levelNumber++;
			ext.changeState(ext.GAME);
		}
	}

	public final boolean isFree(int xPos, int yPos) {
		if (yPos < 0) return true;
		// hasStone takes (column, row).
		int row = yPos / tileSize;
		int col = xPos / tileSize;

		// Resting and placed stones (any state but 1) block like solid tiles. A carried stone does
		// not.
		if (hasStone(col, row)) return false;
		
		short i = 0;
		short [] item;
		int id = tileAt(xPos, yPos);
		
		// Tiles 0 and above 6 are passable and fall through to the item scan below. Tiles 1 to 6
		// and other negative ids are solid.
		if (id == -1)
			return true;
		else if (id == -2)
			return false;
		else if (id == 0 || id > 6) {
			
		} else {
			return false;
		}
		
		// Only the first item in the point's cell is handled, because the inner break is followed
		// by the outer break. This keeps removals from shifting the index under the loop.
		while (i < items.size()) {
			item = (short []) items.elementAt(i);
			
			if (item [0] == col && item [1] == row) {
				
				switch (item [2]) {
				case 0: collectItem(i); break;
				case 1: collectItem(i); break;
				case 2: collectItem(i); break;
				case 3: 
					// The exit only completes the level while the current state is GAME, so a
					// repeat probe after a state change has no effect.
					if(ext.gameState.equals(ext.GAME)){
						items.removeElementAt(i);
						levelComplete();
					}
				break;
				// A locked exit shows its message once. Marking it 99 keeps it in the list for
				// unlockExit while the default branch then skips it.
				case 4: showMessage(getText("complete")); item [2] = 99; break;
				default:
				
				// Hint items 5 to 9 are removed before their message is shown, so each hint
				// appears once. Types 10 and above, other than 99, are removed with no message.
				if(item [2] != 99){
				
					items.removeElementAt(i);
					
					switch(item [2]){
					case 5:
						showMessage(getText("help_glance"));
						break;
					case 6:
						showMessage(getText("jump_pygmies"));
						break;
					case 7:
						showMessage(getText("jump_flowers"));
						break;
					case 8:
						showMessage(getText("stack_stones"));
						break;
					case 9:
						showMessage(getText("warning_flowers"));
						break;
					}
				}
				break;
				}
				break;
			}
			i++;
		}
		return true;
	}

	/**
	 * Turns only the first locked exit (type 4 or 99) in list order into a usable exit (type 3).
	 */
	public final void unlockExit() {
		short [] item;
		for (int i = 0; i < items.size(); i++) {
			item = (short []) items.elementAt(i);
			if (item [2] == 4 || item[2] == 99) { //still locked
				item [2] = 3;
				return;
			}
		}
	}

	/*********************** ENEMIES ***************************/

	public final void drawEnemies(Graphics g) {
		int [] enemy;
		for (short i = 0; i < enemies.size(); i++) {
			enemy = (int []) enemies.elementAt(i);
			// Sprites are drawn 2 pixels left of and 6 pixels above their cell, in a 22x29 box.
			// While pulling the player in, a 32-wide cell at sheet x 48 is drawn 22 pixels further
			// left.
			int xi = (enemy [0] * tileSize) - cameraX - 2;
			int yi = (enemy [1] * tileSize) - cameraY - viewOffsetY - 6;

			if((xi + 22 > 0 && xi < ext.getWidth()) && (yi + 29 > 0 && yi < ext.getHeight())) {
				if(enemy [4] == 0) {
					int xa = 22 * enemyFrames [enemy [3]];
					g.setClip(xi, yi, 22, 29);
					g.drawImage(enemyImage, xi - xa, yi, 0);
				} else {
					int xi2 = (enemy [0] * tileSize) - cameraX - 22 - 2;
					int yi2 = (enemy [1] * tileSize) - cameraY - viewOffsetY - 6;
					
					g.setClip(xi2, yi2, 32, 29);
					g.drawImage(enemyImage, xi2 - 48, yi2, 0);
				}
				// Only enemies on screen advance their animation.
				if (animTick == 1)
					enemy [3] = enemy [3] < enemyFrames.length - 1 ? enemy [3] + 1 : 0;
			}
		}
	}

	public final void checkEnemies() {
		int [] enemy;

		for (int i = 0; i < enemies.size(); i++) {
			enemy = (int []) enemies.elementAt(i);
			// The pull applies when the player's right-edge column is just left of the enemy on
			// the same row. Each tick pushes the player 6 pixels toward it and shrinks drawHeight
			// by 1. For example, a 30-pixel-tall player restarts after 30 ticks.
			if ((playerX + playerW) / tileSize == enemy [0] - 1 && playerY / tileSize == enemy [1]) {
				enemy [4] = 1; //drawing
				movePlayer(walkSpeed + 1, 0);
				drawHeight--;
				if (drawHeight <= 0) {
					restartLevel();
				}
			} else if(((playerX + playerW) / tileSize == enemy [0] || playerX / tileSize == enemy [0]) && playerY / tileSize == enemy [1] - 1) {
				stones.addElement(new int [] { enemy [0] * tileSize, enemy [1] * tileSize, 0 });
				enemies.removeElementAt(i);
				addExplosion();
				i--;
				if (carryingStone){
					jumping = true; verticalSpeed = jumpSpeed / 3 * 2;
				} else {
					jumping = true; verticalSpeed = jumpSpeed;
				}
			} else {
				enemy [4] = 0;
			}
		}
	}

	/***************************** STONES ************************/
	
	public final boolean updateStones() {
		// handle calls this every tick and handleKeys calls it on down. It returns true if any
		// stone was picked up, carried or put down, so a carried stone always stops down from
		// lowering the view.
		int [] stone;
		boolean stoneHandled = false;
		for (int i = 0; i < stones.size(); i++) {
			stone = (int[]) stones.elementAt(i);

			if (facing == 0) {
				switch (stone [2]) {
				case 0:
					if (!carryingStone) {
						// A stone is picked up by pressing down with it directly right of the
						// player on the same row, as long as no stone sits on top of it. Clearing
						// moveDown stops the same press from also starting a put-down.
						if (moveDown && (playerX  + playerW) / tileSize == stone [0] / tileSize - 1 && stone [1] / tileSize == playerY / tileSize  && !hasStone((playerX + playerW) / tileSize + 1, (playerY / tileSize) - 1)) {
							stone [2] = 1;
							carryingStone = true;
							moveDown = false;
							stoneHandled = true;
						}
					}
					break;
				case 1:
					// A carried stone follows the player each call, drawn 19 pixels above the
					// player's top.
					stone [0] = playerX;
					stone [1] = playerY - tileSize + 2;
					if (moveDown) stone [2] = 2;
					stoneHandled = true;
					break;
				case 2:
					// The target is the column right of the player's right-edge column. If a stone
					// already stands there at the player's row, the new one stacks one row above
					// it, or two rows above when that row is taken too. This needs the row two
					// above to be free.
					if (hasStone((playerX  + playerW) / tileSize + 1, playerY / tileSize) && !hasStone((playerX + playerW) / tileSize + 1, (playerY / tileSize) - 2)) {
						if (hasStone((playerX + playerW) / tileSize + 1, (playerY / tileSize) - 1)) {
							stone [2] = 0;
							stone [1] = ((playerY / tileSize) - 2) * tileSize;
							stone [0] = ((playerX + playerW) / tileSize + 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						} else {
							stone [2] = 0;
							stone [1] = ((playerY / tileSize) - 1) * tileSize;
							stone [0] = ((playerX + playerW) / tileSize + 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						}
					} else {
						// Otherwise, if the cell ahead is open, the stone drops down that column
						// until it meets a solid tile, a stone or the map's last row. If the cell is
						// blocked, the stone goes back to being carried.
						if ((levelMap [(playerY / tileSize) / 3] [((playerX + playerW) / tileSize + 1) / 12] [((playerY / tileSize) % 3)] [((playerX + playerW) / tileSize + 1) % 12] < 1 || levelMap [(playerY / tileSize) / 3] [((playerX + playerW) / tileSize + 1) / 12] [((playerY / tileSize) % 3)] [((playerX + playerW)/ tileSize + 1) % 12] > 6) && !hasStone((playerX + playerW) / tileSize + 1, playerY / tileSize)){
							int j = 0;

							// For example, a player on row 4 with rows 4 and 5 open and a solid
							// tile on row 6 gets y values for row 4, then row 5. The loop stops at
							// j 2, so the stone rests on row 5.
							while (playerY / tileSize + j < levelMap.length * 3 && (levelMap [(playerY / tileSize + j) / 3] [((playerX + playerW) / tileSize + 1) / 12] [((playerY / tileSize + j) % 3)] [((playerX + playerW)/ tileSize + 1) % 12] < 1 || levelMap [(playerY / tileSize + j) / 3] [((playerX + playerW) / tileSize + 1) / 12] [((playerY / tileSize + j) % 3)] [((playerX + playerW)/ tileSize + 1) % 12] > 6) && !hasStone((playerX + playerW) / tileSize + 1, playerY / tileSize + j)){
								stone [1] = ((playerY / tileSize) + j) * tileSize;

								j++;
							}
							stone [2] = 0;
							stone [0] = ((playerX + playerW) / tileSize + 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						} else {
							stone [2] = 1;
							stoneHandled = true;
						}
					}
					// Clearing moveDown makes each put-down attempt need a fresh press.
					moveDown = false;
					break;
				}
			} else {
				// Facing left mirrors the right-facing rules. The target column is the one left of
				// the player's left-edge column.
				switch (stone [2]) {
				case 0:
					if (!carryingStone) {
						if (moveDown && playerX / tileSize == stone [0] / tileSize + 1 && stone [1] / tileSize == playerY / tileSize  && !hasStone(playerX / tileSize - 1, (playerY / tileSize) - 1)) {
							stone [2] = 1;
							carryingStone = true;
							moveDown = false;
							stoneHandled = true;
						}
					}
					break;
				case 1:
					stone [0] = playerX;
					stone [1] = playerY - tileSize + 2;
					if (moveDown) stone [2] = 2;
					stoneHandled = true;
					break;
				case 2:
					if (hasStone(playerX / tileSize - 1, playerY / tileSize) && !hasStone(playerX / tileSize - 1, (playerY / tileSize) - 2)) {
						if (hasStone(playerX / tileSize - 1, (playerY / tileSize) - 1)) {
							stone [2] = 0;
							stone [1] = ((playerY / tileSize) - 2) * tileSize;
							stone [0] = (playerX / tileSize - 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						} else {
							stone [2] = 0;
							stone [1] = ((playerY / tileSize) - 1) * tileSize;
							stone [0] = (playerX / tileSize - 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						}
					} else {
						if ((levelMap [(playerY / tileSize) / 3] [(playerX / tileSize - 1) / 12] [((playerY / tileSize) % 3)] [((playerX / tileSize - 1)) % 12] < 1 || levelMap [(playerY / tileSize) / 3] [(playerX / tileSize - 1) / 12][(playerY / tileSize) % 3] [(playerX / tileSize - 1) % 12] > 6) && !hasStone(playerX / tileSize - 1, playerY / tileSize)) {
							int j = 0;
							while (playerY / tileSize + j < levelMap.length * 3 && (levelMap [(playerY / tileSize + j) / 3] [(playerX / tileSize - 1) / 12] [((playerY / tileSize + j) % 3)] [((playerX / tileSize - 1)) % 12] < 1 || levelMap [(playerY / tileSize + j) / 3] [(playerX / tileSize - 1) / 12][(playerY / tileSize + j) % 3] [(playerX / tileSize - 1) % 12] > 6) && !hasStone(playerX / tileSize - 1, playerY / tileSize + j)){
								stone [1] = ((playerY / tileSize) + j) * tileSize;
								j++;
							}
							stone [2] = 0;
							stone [0] = (playerX / tileSize - 1) * tileSize;
							stoneHandled = true;
							carryingStone = false;
						} else {
							stone [2] = 1;
							stoneHandled = true;
						}
					}
					moveDown = false;
					break;
				}
			}
		}
		return stoneHandled;
	}

	/**
	 * Takes a cell column and row and compares them with each stone's pixel position divided by
	 * tileSize.
	 */
	public final boolean hasStone(int x, int y) {
		int [] stone;
		for (int i = 0; i < stones.size(); i++) {
			stone = (int []) stones.elementAt(i);
			if (x == stone [0] / tileSize && y == stone [1] / tileSize && stone [2] != 1) return true;
		}
		return false;
	}

	/**
	 * Draws every stone, including the carried one, without clipping to a cell.
	 */
	public final void drawStones(Graphics g) {
		g.setClip(0, 0, ext.getWidth(), ext.getHeight());
		int [] stone;
		for (int i = 0; i < stones.size(); i++) {
			stone = (int []) stones.elementAt(i);
			int x = stone [0] - cameraX;
			int y = stone [1] - cameraY - viewOffsetY;

			if((x + tileSize > 0 && x < ext.getWidth()) && (y + tileSize > 0 && y < ext.getHeight())) {
				g.drawImage(stoneImage, x, y, 0);
			}
		}
	}

	/***************************** BOSS ************************/

	public final void drawBoss(Graphics g) {
		if (dropperActive) {
			if (stonesLanded < 6) {
				g.setColor(0xffffff);
				g.setClip(0, 0, ext.getWidth(), ext.getHeight());
				// The three rings shrink by 20 pixels per frame. On a 320-tall screen they are
				// drawn 16 times, from 320 down to 20, before 0 is reached. At 0 the screen
				// flashes white and one stone is dropped from the head with an upward speed of 10.
				// Then the value waits at -1 until getRandom(0, 100) returns 2.
				if (ringRadius < 1) {
					if (ringRadius == 0) {
						g.fillRect(0, 0, ext.getWidth(), ext.getHeight());
						fallingStones.addElement(new int [] {headX, headY, -10, getRandom(2, 6)  });
						ringRadius = -1;
					} else {
						if(getRandom(0, 100) == 2) ringRadius = ext.getHeight();
					}
				} else {
					g.drawArc(headX - cameraX - ringRadius + 10, headY - cameraY - viewOffsetY - ringRadius + 10, ringRadius * 2, ringRadius * 2, 0, 360);	
					g.drawArc(headX - cameraX - ringRadius + 5, headY - cameraY - viewOffsetY - ringRadius + 5, ringRadius * 2 + 10, ringRadius * 2 + 10, 0, 360);
					g.drawArc(headX - cameraX - ringRadius, headY - cameraY - viewOffsetY - ringRadius, ringRadius * 2 + 20, ringRadius * 2 + 20, 0, 360);
					ringRadius = ringRadius > 20 ? ringRadius - 20 : 0;
				}
				g.setClip(headX - cameraX, headY - cameraY - viewOffsetY + 30, 33, bodyImage.getHeight());
				
				// bodyTick is compared with 0 here, and nothing in this class changes it.
				if (bodyTick == 0) {
					bodyPhase = bodyPhase == 0 ? 1 : 0;
					armFrame = armFrame < armOffsets.length - 1 ? armFrame + 1 : 0;
				}
				g.drawImage(bodyImage, headX - cameraX - (bodyPhase * 33), headY - cameraY - viewOffsetY + 30, 0);
				g.setClip(0, 0, ext.getWidth(), ext.getHeight());
				g.drawImage(headImage, headX - cameraX, headY - cameraY - viewOffsetY, 0);
				g.drawImage(armImage, headX - cameraX + 18 + armOffsets [armFrame][0], headY - cameraY - viewOffsetY + 30 + armOffsets [armFrame][1], 0);
				
				
				// Touching the boss's box, 50 wide and 82 tall from the head corner, reloads the
				// level data. This also moves the player back to the start.
				if (playerY + playerH > headY && playerY < headY + 82 && playerX + playerW > headX - 1 && playerX < headX + 50) {
					loadLevel();
					return;
				}
			}
		}
	}

	public final void loadBossImages() {
		headImage = initImage("/resources/sb_head.png");
		armImage = initImage("/resources/sb_arm.png");
		bodyImage = initImage("/resources/sb_body.png");
		// The default boss position is tile (20, 5), which is pixels (420, 105).
		headX = 20 * tileSize;
		headY = 5 * tileSize;
	}

	public final void updateFallingStones(Graphics g) {
		if (stonesLanded < 6) {
		int [] stone;
		for (int i = 0; i < fallingStones.size(); i++) {
			stone = (int []) fallingStones.elementAt(i);

			// The stone moves left by its step each frame, and its fall speed grows by 1 up to 10.
			stone [1] += stone [2]; stone [0] -= stone [3];
			stone [2]++; if (stone [2] > 10) stone [2] = 10; //gravity
			
			int floor = ((stone [1] + tileSize) / tileSize) / 3;
			int chunk = (stone [0] / tileSize) / 12;
			
			int tileY = ((stone [1] + tileSize) / tileSize) % 3;
			int tileX = (stone [0] / tileSize) % 12;
			
			// When the cell under the stone is solid, it checks the cell at x plus the step and y
			// minus the current speed. If that cell is also solid, the stone lands. If not, it is
			// treated as a wall hit: the x move is undone and the step reversed.
			if ((levelMap [floor] [chunk] [tileY] [tileX] > 0 && levelMap [floor] [chunk] [tileY] [tileX] < 7)) { //hits ground
				if ((levelMap [(stone [1] - stone [2] + tileSize) / tileSize / 3] [(stone [0] + stone [3]) / tileSize / 12] [((stone [1] - stone [2] + tileSize) / tileSize % 3)] [(stone [0] + stone [3]) / tileSize % 12] != 0) && (levelMap [(stone [1] - stone [2] + tileSize) / tileSize / 3] [(stone [0] + stone [3]) / tileSize / 12] [((stone [1] - stone [2] + tileSize) / tileSize % 3)] [(stone [0] + stone [3]) / tileSize % 12] <= 6)) {
					int col = (stone [0] + stone [3]) / tileSize;
					int row = (stone [1] - stone [2]) / tileSize;
					boolean tog = false;
					
					// The landing search alternates between moving up a row in the stone's column
					// and trying the neighbouring column on that row. The neighbour is on the left
					// when the step is negative and on the right otherwise. It stops at the first
					// cell with no stone and no solid tile.
					while (hasStone(col, row) || (levelMap [row / 3] [col / 12] [row % 3] [col % 12] > 0 && levelMap [row / 3] [col / 12] [row % 3] [col % 12] < 7)) {
						if (tog)
							col = stone [0] / tileSize + (stone [3] < 0 ? -1 : 1);
						else  { 
							col = (stone [0] / tileSize);
							row--;
						}
						tog = !tog;
					}

					stones.addElement(new int [] {col * tileSize, row * tileSize, 0, 0 });
					fallingStones.removeElementAt(i--);
					stonesLanded++;
				} else {
					stone [0] += stone [3];
					stone [3] *= -1;
				}
			} else {
				// Falling into a resting stone also lands it, using the same upward search from
				// the stone's current cell.
				if (hasStone(stone [0] / tileSize, stone [1] / tileSize)) {
					int col = stone [0] / tileSize;
					int row = stone [1] / tileSize;
					boolean tog = false;

					while (hasStone(col, row) || (levelMap [row / 3] [col / 12] [row % 3] [col % 12] > 0 && levelMap [row / 3] [col / 12] [row % 3] [col % 12] < 7)) {
						
						if (tog)
							col = stone [0] / tileSize + (stone [3] < 0 ? -1 : 1);
						else {
							col = (stone [0] / tileSize);
							row--;
						}
						tog = !tog;
					}

					stones.addElement(new int [] {col * tileSize, row * tileSize, 0, 0 });
					fallingStones.removeElementAt(i--);
					stonesLanded++;
				} 
			}
			if (stone [0] - cameraX + tileSize > 0 && stone [0] - cameraX < ext.getWidth() && stone [1] - cameraY - viewOffsetY + tileSize > 0 && stone [1] - cameraY - viewOffsetY < ext.getHeight()) {
				g.drawImage(stoneImage, stone [0] - cameraX, stone [1] - cameraY - viewOffsetY, 0);
			}
		}
	}
	}

	/**************************** ITEMS *************************/

	public final void drawExplosions(Graphics g) {
		if(!explosions.isEmpty()) {
			int [] e;
			// Each blast shows frames 0 and 1 of a 30x35 strip, one per call, then is removed. The
			// i-- keeps the next blast from being skipped.
			for (int i = 0; i < explosions.size(); i++) {
				e = (int []) explosions.elementAt(i);
					drawFrame(g, blastImage, e [0] - cameraX, e [1] - cameraY - viewOffsetY, 30, 35, e [2] * 30, 0, 0);
					e [2]++;
					if (e [2] >= 2)
						explosions.removeElementAt(i--);
			}
		}
	}

	public final void drawItems(Graphics g) {
		short [] item;
		for (short i = 0; i < items.size(); i++) {
			item = (short []) items.elementAt(i);
			int xv = item [0] * tileSize - cameraX + 3;
			int yv = item [1] * tileSize - cameraY - viewOffsetY +3;

			if((xv + 22 > 0 && xv < ext.getWidth()) && (yv + 29 > 0 && yv < ext.getHeight())) {
				int xa = 14 * itemFrame;
				
				// The frame column comes from itemFrame (0 to 2), and the row comes from the type,
				// with types 5 and above using row 4. For example, type 3 reads from sheet y 42
				// and type 7 from y 56.
				int ya = 14 * ((item [2] < 5 ? item [2] : 4) % 5);
				g.setClip(xv,yv,14, 14);
				g.drawImage(itemsImage, xv - xa, yv - ya, 0);
			}
		}
		// Every item shares one frame counter, which advances on frames where animTick is 1.
		if (animTick == 1)
			itemFrame = itemFrame < 2 ? itemFrame + 1 : 0;

	}

	public final void drawHud(Graphics g) {
		g.setClip(0,0, ext.getWidth(), ext.getHeight());
		
		g.setClip(3,3,14, 14);
		g.drawImage(itemsImage, 3, -25, 0);
		drawNums(g, nums, score, 18, 3, 10000);
	}

	/**
	 * Each pickup adds 50 points. Once collected reaches requiredItems, each pickup also opens the
	 * next locked exit.
	 */
	public final void collectItem(short i) {
		score += 50;
		itemsPicked++;
		collected++;
		items.removeElementAt(i);
		if (collected >= requiredItems)
			unlockExit();
	}

	/************************* SCORE BOARD *************************/

	public final void loadHud() {
		nums = initImage("/resources/nums.png");
		initImage("/resources/x.png");
	}

	/**
	 * Builds the static backdrop image once per init: a bgCol fill, three cloud copies, and the
	 * grass strip tiled along the bottom. Strips step by width - 1, so neighbours overlap by one
	 * pixel.
	 */
	public final void drawBackground(Graphics g) {
		if (bgUrl == null)
			bgUrl = "/resources/bg.png";
		try {
			System.out.println("scene = " + scene);
			Image tmpCloud = initImage("/resources/cl"+scene+".png");
			bg = Image.createImage(ext.getWidth(), ext.getHeight());
			Graphics tmpG = bg.getGraphics();
			tmpG.setColor(bgCol);
			tmpG.fillRect(0, 0, ext.getWidth(), ext.getHeight());
			tmpG.drawImage(tmpCloud, 10, 0, 0);
			tmpG.drawImage(tmpCloud, 100, ext.getWidth() - 50, 0);
			tmpG.drawImage(tmpCloud, 150, (ext.getWidth()/2) - 20, 0);
			Image tmpGrass = initImage(bgUrl);
			System.out.println("bgUrl = " + bgUrl);
			int o = 0;
			for (int i = 0; i <= ext.getWidth(); i += tmpGrass.getWidth() - 1) {
				if (o++ % 2 == 0) {	
					tmpG.setClip(0, 0, ext.getWidth(), ext.getHeight());
					tmpG.drawImage(tmpGrass, i, ext.getHeight() - tmpGrass.getHeight(), Graphics.TOP | Graphics.LEFT);

				} else {
					// every other strip is drawn mirrored, one column at a time
					for (short j = 0; j < tmpGrass.getWidth(); j++){
						// Clipping to column i + j and offsetting the image shows source column
						// width - j - 1 there. With a 50-wide strip, screen column i shows source
						// column 49.
						tmpG.setClip(i + j, 0, 1, ext.getHeight());
						tmpG.drawImage(tmpGrass, i +  j - (tmpGrass.getWidth() - j  - 1), ext.getHeight() - tmpGrass.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			
			System.gc();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	

}
