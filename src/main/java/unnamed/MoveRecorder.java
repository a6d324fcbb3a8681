/*
 * Records the player's moves as an "x,y;" log and replays a ghost from such a log: initGhost
 * parses the log into coordinate arrays and a Ghost, getGhostMove steps through the moves, and
 * isDone reports when playback nears the end. initGhost must run before any ghost getter.
 */
package unnamed;

import com.muzui.utils.StringUtil;

public class MoveRecorder {

    public int moveIndex = 0;
    public String moveLog = "";
    public int dataIndex = 0;
    public static MoveRecorder instance;
    public int numGhosts = 0;
    public int[] ghostXs;
    public int[] ghostYs;
    public GhostData[] ghostData;
    public Ghost ghost;

    public static MoveRecorder getInstance() {
        if(instance == null) instance = new MoveRecorder();
        return instance;
    }

    public MoveRecorder() {
        // Each new instance replaces the shared one that getInstance returns.
        instance = this;
    }

    public void initGhost(String _tracelog) {
        moveIndex = 0;
        String[] splits = StringUtil.split(_tracelog, ";");
        System.out.println("Vi har " + splits.length + "traces ");
        ghostXs = new int[splits.length];
        ghostYs = new int[splits.length];
        ghostData = new GhostData[splits.length];

        ghost = new Ghost("test", "test", false, ghostData);
        // The last split piece is never parsed, so the final slot stays unfilled and zero in
        // ghostXs and ghostYs; e.g. three pieces fill slots 0 and 1.
        for(int i = 0; i < splits.length - 1; i++) {
            String[] ghost_data = StringUtil.split(splits[i], ",");
            ghost.data[i] = new GhostData(Integer.parseInt(ghost_data[0]), Integer.parseInt(ghost_data[1]));
            ghostXs[i] = ghost.data[i].x;
            ghostYs[i] = ghost.data[i].y;
        }
        
        dataIndex = 0;
        
    }

    public void resetGhost() {
        moveLog = "";
    }

    public int getGhostX() {
        return ghostXs[moveIndex];
    }

    public int getGhostY() {
        return ghostYs[moveIndex];
    }

    public GhostData getGhostMove() {
        // Returns the current move and then advances; calling past the end throws.
        return ghost.data[dataIndex++];
    }

    public String getGhostName() {
        return ghost.name;
    }

    public boolean getGhostDir() {
        return ghost.dir;
    }

    public void setGhostDir(boolean dir) {
        ghost.dir = dir;
    }

    public void addMove(int x, int y) {
        moveLog += x;
        moveLog += ",";
        moveLog += y;
        moveLog += ";";
    }

    public String printMoves() {
        System.out.println("str = " + moveLog);
        return moveLog;
    }

    public boolean isDone() {
        System.out.println("ghost=" + dataIndex + " and data = " + ghost.data.length);
        // Done once three or fewer slots remain, e.g. with 10 slots when dataIndex reaches 7.
        if(dataIndex < ghost.data.length - 3) return false;
        System.out.println("Now done!!");
        return true;
    }
}
