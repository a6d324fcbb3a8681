package com.muzui;

import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The player's record and session id, each kept in a record store of its own. The session id
 * stands in for the maker's sign-in: it is made on the first start and kept.
 */
public class Record {

    private static Record instance;

    public static Record getInstance() {
        if (instance == null) instance = new Record();
        return instance;
    }

    public String getSessionID() {
        String sid = load("session");
        if (sid == null) {
            sid = "P" + (new Random().nextInt(900000) + 100000);
            save("session", sid);
        }
        return sid;
    }

    public String loadScore() {
        String score = load("score");
        return score == null ? "0" : score;
    }

    public void saveScore(String score) {
        save("score", score);
    }

    /**
     * The store's first record, or null while it has none.
     */
    public String load(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            String value = rs.getNumRecords() == 0 ? null : new String(rs.getRecord(1), "UTF-8");
            rs.closeRecordStore();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(String store, String value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = value.getBytes("UTF-8");
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
