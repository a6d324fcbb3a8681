/*
 * Keeps the levels in a record store, filled once from a bundled text file with one trimmed,
 * non-empty line per record, so level n is record n. getLevel splits a record at "|", stores its
 * name and creator in the shared fields and returns the level data; the other two getters call it.
 * Read currentLevelName and currentLevelCreator just after a getLevel call, since each call
 * overwrites them.
 */
package com.muzui;

import com.muzui.states.GenericState;
import com.muzui.utils.StringUtil;

import javax.microedition.rms.RecordStore;

/**
 * The level store: a record store of "name|creator|level data" records, level n in record n,
 * filled from /resources/levels.txt on the first start. Story levels are by "muzui".
 */
public class LevelManager {

    public static final String STORE = "levels";
    private static LevelManager instance;

    public String currentLevelName = "";
    public String currentLevelCreator = "";

    public static LevelManager getInstance() {
        if (instance == null) instance = new LevelManager();
        return instance;
    }

    public LevelManager() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // Only an empty store is filled; a store holding any record is left as it is, even if
            // the file has more lines.
            if (rs.getNumRecords() == 0) {
                String[] lines = StringUtil.split(GenericState.readResource("/resources/levels.txt"), "\n");
                for (int i = 0; i < lines.length; i++) {
                    byte[] data = lines[i].trim().getBytes("UTF-8");
                    // Blank lines, such as the empty last piece split leaves after a final
                    // newline, are skipped, so record ids stay consecutive.
                    if (data.length > 0) rs.addRecord(data, 0, data.length);
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failure is only printed, and the store may be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * The level data of level n; its name and creator become the current ones.
     */
    public String getLevel(int n) {
        // The record needs three fields, "name|creator|data"; the level data itself must hold no
        // "|", as only the third piece is returned.
        String[] fields = StringUtil.split(getRecord(n), "|");
        currentLevelName = fields[0];
        currentLevelCreator = fields[1];
        return fields[2];
    }

    public String getLevelFromRS(int n) {
        return getLevel(n);
    }

    public String getPlaylistLevel(int n) {
        return getLevel(n);
    }

    public String getRecord(int n) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            String record = new String(rs.getRecord(n), "UTF-8");
            rs.closeRecordStore();
            return record;
        } catch (Exception e) {
            // A missing store or record becomes an unchecked exception naming n, so callers never
            // get null.
            throw new RuntimeException("no level " + n);
        }
    }

    public int numberOfLevels() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            int n = rs.getNumRecords();
            rs.closeRecordStore();
            return n;
        } catch (Exception e) {
            // A store that can't be opened counts as empty, so loops over 1..n run zero times.
            return 0;
        }
    }

    public int numberOfStoryModeLevels() {
        int n = 0;
        int levels = numberOfLevels();
        for (int i = 1; i <= levels; i++) {
            // Counts by creator, field 1, so story levels need not come first.
            if (StringUtil.split(getRecord(i), "|")[1].equals("muzui")) n++;
        }
        return n;
    }
}
