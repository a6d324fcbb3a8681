/*
 * Stand-in for the game's server, which can't be had: a small HTTP server on this machine. It
 * keeps each score and move log sent to it and serves them back as challenges, and keeps the
 * finished challenges and the awards it is told of. Start: java stubs/server/ScoreServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ScoreServer {

    /** Each challenge: id, user, level, score, move log. */
    public static final Vector challenges = new Vector();
    /** Each: "sid challenge data score". */
    public static final Vector finished = new Vector();
    /** Each: "sid award value". */
    public static final Vector awards = new Vector();

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        return server;
    }

    static synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        Map q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String reply = "OK";
        int status = 200;
        if (path.equals("/sendScore")) {
            String id = "" + (challenges.size() + 1);
            challenges.add(new String[] {id, (String) q.get("sid"), (String) q.get("level"), (String) q.get("score"), body(exchange)});
            reply = "OK " + id;
        } else if (path.equals("/challenges")) {
            StringBuffer list = new StringBuffer();
            for (int i = 0; i < challenges.size(); i++) {
                list.append(String.join("|", (String[]) challenges.get(i))).append('\n');
            }
            reply = list.toString();
        } else if (path.equals("/challengeFinished")) {
            finished.add(q.get("sid") + " " + q.get("challenge") + " " + q.get("data") + " " + q.get("score"));
        } else if (path.equals("/setAward")) {
            awards.add(q.get("sid") + " " + q.get("award") + " " + q.get("value"));
        } else {
            reply = "unknown call";
            status = 404;
        }
        System.out.println(path + " " + q + " -> " + status);
        byte[] out = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map query(String raw) throws java.io.IOException {
        Map q = new HashMap();
        if (raw == null) return q;
        String[] pairs = raw.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) q.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static String body(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) bytes.write(b);
        return bytes.toString("UTF-8");
    }
}
