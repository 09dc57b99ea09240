/*
 * Makes blocking HTTP calls to each forum module's server and stores the parsed config and user on
 * that module. All requests go through call, which adds whichever of the token and cookie are set
 * and pairs the status with the JSON body. loadConfig and loadUser throw IOException on a failed
 * result, while getStatistics and signOut return it. One token and cookie pair serves every
 * module.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the forum servers of the app's modules, with the session's token and cookie.
 */
public final class ForumManager {
    /**
     * Keyed by module id in insertion order; an id missing here makes call fail with a
     * NullPointerException when it reads the module's url.
     */
    public final Map<Long, ForumModule> modules = new LinkedHashMap<Long, ForumModule>();
    public String token;
    public String cookie;

    public ForumModule getModule(long id) {
        return modules.get(id);
    }

    public void setCredentials(String token, String cookie) {
        this.token = token;
        this.cookie = cookie;
    }

    public boolean hasCredentials() {
        // Either value alone counts, so a cookie without a token still reads as holding
        // credentials.
        return token != null || cookie != null;
    }

    public void loadConfig(long id) throws Exception {
        JSONObject json = dataOf(call(id, "GET", "/config"));
        ForumConfig config = new ForumConfig();
        // Each flag stays as the server's text; an absent key leaves null, which ForumModule reads
        // as off.
        config.signUpAllowed = json.optString("signUpAllowed", null);
        config.guestMemberList = json.optString("guestMemberList", null);
        config.guestSearch = json.optString("guestSearch", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        config.peopleDisabled = json.optString("peopleDisabled", null);
        getModule(id).config = config;
    }

    /** The user of the session that the token or cookie names; none when the server knows no such session. */
    public void loadUser(long id) throws Exception {
        // A body without a user object, or one whose user is not an object, gives no user and so a
        // signed-out module.
        JSONObject json = dataOf(call(id, "GET", "/user")).optJSONObject("user");
        ForumUser user = null;
        if (json != null) {
            user = new ForumUser();
            // A user without id or name throws here, before the assignment below, leaving the
            // module's previous user in place.
            user.userId = json.getLong("id");
            user.userName = json.getString("name");
            user.avatarUrl = json.optString("avatarUrl", null);
        }
        getModule(id).user = user;
    }

    /** Ends the session on the server; false when it did not. */
    public boolean signOut(long id) {
        try {
            // Success means an HTTP status below 400; any exception, including a body that is not
            // JSON, is logged and reported as false.
            return call(id, "POST", "/signout").success;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long id) throws Exception {
        ServiceResult<JSONObject> result = call(id, "GET", "/statistics");
        // Only an error status becomes a failed result; network and JSON errors still throw to the
        // caller.
        if (!result.success) {
            return new ServiceResult<ForumStatistics>(false, null, result.message);
        }
        ForumStatistics statistics = new ForumStatistics();
        statistics.totalThreads = count(result.data, "totalThreads");
        statistics.totalPosts = count(result.data, "totalPosts");
        statistics.totalMembers = count(result.data, "totalMembers");
        statistics.activeMembers = count(result.data, "activeMembers");
        statistics.totalOnline = count(result.data, "totalOnline");
        statistics.guestOnline = count(result.data, "guestOnline");
        return new ServiceResult<ForumStatistics>(true, statistics, null);
    }

    private static Long count(JSONObject json, String name) throws Exception {
        return json.has(name) ? json.getLong(name) : null;
    }

    private static JSONObject dataOf(ServiceResult<JSONObject> result) throws IOException {
        if (!result.success) {
            throw new IOException(result.message);
        }
        return result.data;
    }

    /** Calls the module's server; an error status gives a failed result with the server's message. */
    private ServiceResult<JSONObject> call(long id, String method, String path) throws Exception {
        // The path is appended to the module's url verbatim.
        HttpURLConnection connection = (HttpURLConnection) new URL(getModule(id).url + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("X-Forum-Token", token);
            }
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Reading the status is what sends the request; anything below 400 counts as success.
            boolean success = connection.getResponseCode() < 400;
            // An error status's body comes from the error stream, and either body must be a JSON
            // object or the constructor throws.
            try (InputStream in = success ? connection.getInputStream() : connection.getErrorStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // The parsed body is kept as data even on failure, and the message is the body's
                // message field or null.
                return new ServiceResult<JSONObject>(success, json, json.optString("message", null));
            }
        } finally {
            connection.disconnect();
        }
    }
}
