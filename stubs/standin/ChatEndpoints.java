package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the chat API stand-in (see ApiServer): the chat server's /chat/* endpoints, in memory.
 * One session per pair of users (a server session id shared by both), messages with server ids
 * and times (seconds), and per user: unread counts, hidden sessions and messages.
 * The signed-in user is the request's mid. Message pages: /chat/messages answers the messages
 * between id_begin and id_end (both excluded), newest first; with id_begin above 0 the window
 * starts just after id_begin, otherwise it ends just before id_end; status "CONTINUE" when the
 * range holds more than limit, else "END".
 */
public final class ChatEndpoints {
    public static final int STATUS_RECALLED = 4;

    private static final Map<ApiServer, ChatEndpoints> SETS = Collections.synchronizedMap(new WeakHashMap<>());

    /** One pair's session: its messages in id order and each side's view. */
    private static final class Session {
        final long id;
        final long low;
        final long high;
        int type = 1;
        final List<JSONObject> messages = new ArrayList<>();
        final Map<Long, View> views = new HashMap<>();

        Session(long id, long low, long high) {
            this.id = id;
            this.low = low;
            this.high = high;
        }

        View view(long mid) {
            return views.computeIfAbsent(mid, k -> new View());
        }

        long other(long mid) {
            return mid == low ? high : low;
        }
    }

    private static final class View {
        int unread;
        boolean hidden;
        final Set<Long> hiddenMessages = new HashSet<>();
    }

    private final Map<String, Session> byPair = new HashMap<>();
    private final Map<Long, Session> byId = new HashMap<>();
    private long nextMsgId = 1;
    private long nextSessionId = 1;

    /** Called by ApiServer.start(). */
    public static void register(ApiServer api) {
        ChatEndpoints chat = new ChatEndpoints();
        SETS.put(api, chat);
        api.route("/chat/say", r -> chat.say(r.mid(), r.params.optJSONObject("data")));
        api.route("/chat/messages", r -> chat.messages(r.mid(), r.params));
        api.route("/chat/sessions", r -> chat.sessions(r.mid(), r.params));
        api.route("/chat/read", r -> chat.read(r.mid(), r.params.optLong("session_id")));
        api.route("/chat/hide_message", r -> chat.hideMessages(r.mid(), r.params.optLong("session_id"),
                new JSONArray().put(r.params.optLong("msgid"))));
        api.route("/chat/hide_session", r -> chat.hideSessions(r.mid(), new JSONArray().put(r.params.optLong("session_id"))));
        api.route("/chat/recall_message", r -> chat.recall(r.mid(), r.params.optLong("session_id"), r.params.optLong("msgid")));
    }

    /** The chat endpoints of a started server. */
    public static ChatEndpoints of(ApiServer api) {
        return SETS.get(api);
    }

    private Session pair(long a, long b) {
        long low = Math.min(a, b);
        long high = Math.max(a, b);
        return byPair.computeIfAbsent(low + "_" + high, k -> {
            Session s = new Session(nextSessionId++, low, high);
            byId.put(s.id, s);
            return s;
        });
    }

    private Session mine(long mid, long sessionId) {
        Session s = byId.get(sessionId);
        if (s == null || (s.low != mid && s.high != mid)) {
            throw new ApiError(404, "no such session");
        }
        return s;
    }

    /** /chat/say: stores the message from `from` (the signed-in user) and answers its server id and time. */
    public synchronized JSONObject say(long from, JSONObject data) throws JSONException {
        if (data == null) {
            throw new ApiError(400, "no data");
        }
        long to = data.optLong("touser");
        String content = data.optString("content", "");
        if (from <= 0 || to <= 0 || content.isEmpty()) {
            throw new ApiError(400, "bad message");
        }
        Session s = pair(from, to);
        s.type = data.optInt("session_type", s.type);
        JSONObject msg = new JSONObject()
                .put("msgid", nextMsgId++)
                .put("session_id", s.id)
                .put("session_type", s.type)
                .put("fromuser", from)
                .put("touser", to)
                .put("content", content)
                .put("mtype", data.optInt("mtype", 1))
                .put("time", System.currentTimeMillis() / 1000)
                .put("status", 0);
        Object ext = data.opt("init_store_ext");
        if (ext instanceof JSONObject) {
            msg.put("store_ext", ext);
        }
        s.messages.add(msg);
        s.view(from).hidden = false;
        View other = s.view(to);
        other.hidden = false;
        other.unread++;
        // the recipient gets it over the long connection too
        PushServer.messageStored(to, msg.toString());
        return new JSONObject()
                .put("msgid", msg.getLong("msgid"))
                .put("session_id", s.id)
                .put("time", msg.getLong("time"))
                .put("imgs", content)
                .put("note", "");
    }

    private List<JSONObject> visible(Session s, long mid) throws JSONException {
        View view = s.view(mid);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.messages) {
            if (!view.hiddenMessages.contains(m.getLong("msgid"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** /chat/messages: a page of the messages with the peer `fromuser`. */
    public synchronized JSONObject messages(long mid, JSONObject p) throws JSONException {
        long peer = p.optLong("fromuser");
        long begin = p.optLong("id_begin");
        long end = p.optLong("id_end", Long.MAX_VALUE);
        int limit = Math.max(1, p.optInt("limit", 30));
        Session s = byPair.get(Math.min(mid, peer) + "_" + Math.max(mid, peer));
        List<JSONObject> range = new ArrayList<>();
        if (s != null) {
            for (JSONObject m : visible(s, mid)) {
                long id = m.getLong("msgid");
                if (id > begin && id < end) {
                    range.add(m);
                }
            }
        }
        List<JSONObject> page = begin > 0
                ? range.subList(0, Math.min(limit, range.size()))
                : range.subList(Math.max(0, range.size() - limit), range.size());
        JSONArray out = new JSONArray();
        for (int i = page.size() - 1; i >= 0; i--) {
            out.put(page.get(i));
        }
        return new JSONObject()
                .put("status", range.size() > limit ? "CONTINUE" : "END")
                .put("messages", out);
    }

    /** /chat/sessions: the user's shown sessions whose last message is after msgid_begin, newest first. */
    public synchronized JSONObject sessions(long mid, JSONObject p) throws JSONException {
        long begin = p.optLong("msgid_begin");
        int limit = p.optInt("limit", 100);
        List<JSONObject> found = new ArrayList<>();
        for (Session s : byId.values()) {
            if (s.low != mid && s.high != mid) {
                continue;
            }
            View view = s.view(mid);
            List<JSONObject> shown = visible(s, mid);
            if (view.hidden || shown.isEmpty()) {
                continue;
            }
            JSONObject last = shown.get(shown.size() - 1);
            if (last.getLong("msgid") <= begin) {
                continue;
            }
            long other = s.other(mid);
            found.add(new JSONObject()
                    .put("session_id", s.id)
                    .put("session_type", s.type)
                    .put("unread", view.unread)
                    .put("is_stranger", false)
                    .put("other", new JSONObject().put("id", other))
                    .put("mid", other)
                    .put("message", last)
                    .put("paper_airplane", 0));
        }
        found.sort((a, b) -> Long.compare(b.optJSONObject("message").optLong("msgid"),
                a.optJSONObject("message").optLong("msgid")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            out.put(found.get(i));
        }
        return new JSONObject().put("sessions", out);
    }

    /** /chat/read: clears the user's unread count of one session, or of all with session id 0. */
    public synchronized JSONObject read(long mid, long sessionId) throws JSONException {
        if (sessionId == 0) {
            for (Session s : byId.values()) {
                if (s.low == mid || s.high == mid) {
                    s.view(mid).unread = 0;
                }
            }
        } else {
            mine(mid, sessionId).view(mid).unread = 0;
        }
        return new JSONObject();
    }

    public synchronized JSONObject hideMessages(long mid, long sessionId, JSONArray ids) throws JSONException {
        View view = mine(mid, sessionId).view(mid);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            view.hiddenMessages.add(ids.optLong(i));
        }
        return new JSONObject();
    }

    /** Hides sessions from the user's list until a new message arrives in them. */
    public synchronized JSONObject hideSessions(long mid, JSONArray ids) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            View view = mine(mid, ids.optLong(i)).view(mid);
            view.hidden = true;
            view.unread = 0;
        }
        return new JSONObject();
    }

    /** Only the sender recalls a message; it stays, with status 4. */
    public synchronized JSONObject recall(long mid, long sessionId, long msgId) throws JSONException {
        for (JSONObject m : mine(mid, sessionId).messages) {
            if (m.getLong("msgid") == msgId) {
                if (m.getLong("fromuser") != mid) {
                    throw new ApiError(403, "only the sender can recall");
                }
                m.put("status", STATUS_RECALLED);
                return new JSONObject();
            }
        }
        throw new ApiError(404, "no such message");
    }
}
