// Stand-in for the forum server, which these machines lack: a small HTTP server on loopback that holds
// one forum's data (config flags, members, sessions, threads with their posts, guests online) and
// answers the app's calls from it. A request names its session by the X-Forum-Token or Cookie header.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ForumServer {
    private final JSONObject data;
    private final HttpServer server;
    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves data on the loopback port given, or on a free one for 0. */
    public ForumServer(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        JSONObject reply;
        try {
            synchronized (data) {
                JSONArray sessions = data.optJSONArray("sessions");
                int session = session(exchange, sessions);
                if (path.equals("/config")) {
                    reply = data.has("config") ? data.getJSONObject("config") : new JSONObject();
                } else if (path.equals("/user")) {
                    reply = new JSONObject().put("user", session < 0 ? JSONObject.NULL : member(sessions.getJSONObject(session).getLong("member")));
                } else if (path.equals("/signout") && session >= 0) {
                    sessions.remove(session);
                    reply = new JSONObject().put("signedOut", true);
                } else if (path.equals("/signout")) {
                    status = 401;
                    reply = new JSONObject().put("message", "Not signed in");
                } else if (path.equals("/statistics")) {
                    reply = statistics();
                } else {
                    status = 404;
                    reply = new JSONObject().put("message", "Unknown path: " + path);
                }
            }
        } catch (JSONException e) {
            status = 500;
            reply = new JSONObject(Collections.singletonMap("message", String.valueOf(e.getMessage())));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The index of the session that the request's token or cookie names, or -1. */
    private static int session(HttpExchange exchange, JSONArray sessions) throws JSONException {
        String token = exchange.getRequestHeaders().getFirst("X-Forum-Token");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.getString("token").equals(token) || session.getString("cookie").equals(cookie)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject member(long id) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("id") == id) {
                return members.getJSONObject(i);
            }
        }
        throw new JSONException("No member " + id);
    }

    /** The counts that the data holds, counted anew each time. */
    private JSONObject statistics() throws JSONException {
        JSONObject statistics = new JSONObject();
        JSONArray threads = data.optJSONArray("threads");
        if (threads != null) {
            long posts = 0;
            Set<Long> posters = new HashSet<Long>();
            for (int i = 0; i < threads.length(); i++) {
                JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
                posts += threadPosts.length();
                for (int j = 0; j < threadPosts.length(); j++) {
                    posters.add(threadPosts.getJSONObject(j).getLong("member"));
                }
            }
            statistics.put("totalThreads", threads.length()).put("totalPosts", posts).put("activeMembers", posters.size());
        }
        if (data.has("members")) {
            statistics.put("totalMembers", data.getJSONArray("members").length());
        }
        JSONArray sessions = data.optJSONArray("sessions");
        if (sessions != null) {
            Set<Long> online = new HashSet<Long>();
            for (int i = 0; i < sessions.length(); i++) {
                online.add(sessions.getJSONObject(i).getLong("member"));
            }
            statistics.put("totalOnline", online.size());
        }
        if (data.has("guestsOnline")) {
            statistics.put("guestOnline", data.getLong("guestsOnline"));
        }
        return statistics;
    }
}
