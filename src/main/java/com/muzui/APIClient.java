package com.muzui;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP client of the game's server, whose address is the application property
 * Score-Server-URL. Each call returns the server's reply, or null when it can't be had.
 */
public class APIClient {

    private static APIClient instance;

    public static APIClient getInstance() {
        if (instance == null) instance = new APIClient();
        return instance;
    }

    public String challengeFinished(String sid, String challengeID, String data, String score) {
        return request("challengeFinished?sid=" + sid + "&challenge=" + challengeID + "&data=" + data + "&score=" + score, null);
    }

    public String setAward(String sid, String award, String value) {
        return request("setAward?sid=" + sid + "&award=" + award + "&value=" + value, null);
    }

    /**
     * Sends a new record and its move log, which others race as a ghost.
     */
    public String sendScore(String sid, int level, String score, String moveLog) {
        return request("sendScore?sid=" + sid + "&level=" + level + "&score=" + score, moveLog);
    }

    /**
     * The challenges, a line each: "id|user|level|score|move log".
     */
    public String getChallenges() {
        return request("challenges", null);
    }

    /**
     * GETs the path from the server, or POSTs the body to it when there is one.
     */
    public String request(String path, String body) {
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(Midlet.getInstance().getAppProperty("Score-Server-URL") + path);
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) return null;
            InputStream in = c.openInputStream();
            StringBuffer reply = new StringBuffer();
            int b;
            while ((b = in.read()) != -1) reply.append((char) b);
            in.close();
            return reply.toString();
        } catch (Exception e) {
            System.out.println("no server: " + e);
            return null;
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {}
        }
    }
}
