/*
 * Checks DataProvider.INSTANCE: equality of its row types, per-peer message tables named
 * message<owner>_<peer>, moving a message to a new id, the session DAO's lookups, its unread sum
 * and visible list, and MIGRATION_1_2 on a version-1 database. Every store call goes through db(),
 * which runs it on a fresh single-thread executor and waits for the result. The store is shared
 * across tests, so each test uses its own owner and peer ids to keep rows apart.
 */
package chat.repo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.ChatMember;
import app.chat.ChatMessage;
import app.chat.MessageSession;
import app.chat.MsgSession;
import app.data.Member;
import android.database.Cursor;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import org.robolectric.RuntimeEnvironment;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private static final DataProvider STORE = DataProvider.INSTANCE;

    /** Room refuses the main thread; the app reaches the store from its own thread too. */
    private static <T> T db(Callable<T> work) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } finally {
            thread.shutdown();
        }
    }

    /**
     * Builds a session row keyed by makeKey(owner, target) with session id target * 10, so target
     * 302 gives 3020, the value the lookup test searches by. time serves as the last message's id
     * and as every timestamp.
     */
    private static MsgSession session(long owner, long target, int official, int unread, int hide, long time) {
        ChatMessage last = new ChatMessage(time, target, owner, "last " + target, 0, time, null, 0, 0, false);
        MessageSession body = new MessageSession(target * 10, 1, unread, false,
                new Member(target, "user" + target, 0, 1, "", official, null), target, last, 0, 0);
        return new MsgSession(MessageSession.Companion.makeKey(owner, target), owner, target, 1, target * 10,
                time, time, time, official, unread, body, 0, hide, 0);
    }

    @Test
    public void rowsEqualByIdHashAlike() {
        ChatMessage sending = new ChatMessage(9, 1, 2, "hi", ChatMessage.TYPE_TEXT, 1, null, 1020, 0, false);
        ChatMessage sent = new ChatMessage(9, 1, 2, "hi", ChatMessage.TYPE_TEXT, 1, null, 0, 0, false);
        // The two messages differ only in one field (1020 against 0), yet the set finds one by the
        // other.
        assertTrue(new HashSet<>(List.of(sending)).contains(sent));
        // Same owner and target but different unread count and time, and the rows still match.
        assertTrue(new HashSet<>(List.of(session(1, 2, 0, 0, 0, 5))).contains(session(1, 2, 0, 3, 0, 6)));
        // The members match by id 2 even though their names differ.
        assertTrue(new HashSet<>(List.of(new ChatMember(2, "Bo", null, 0))).contains(new ChatMember(2, "Bob", null, 0)));
    }

    @Test
    public void messageIsSavedAndReadBackInItsPeersTable() throws Exception {
        ChatMessage msg = new ChatMessage(5, 101, 102, "hello", ChatMessage.TYPE_TEXT, 1000, null, 0, 0, false);
        msg.setSessionId(102);
        msg.setNote("a note");
        assertTrue(db(() -> STORE.saveMessage(101, 102, msg, 0)) > 0);

        ChatMessage back = db(() -> STORE.getMessageById(101, 102, 5));
        assertEquals("hello", back.getContent());
        assertEquals(102, back.getSessionId());
        assertEquals("a note", back.getNote());
        // Saving for owner 101 and peer 102 created message101_102; peer 103 has no table, and
        // reading from it gives null rather than an error.
        assertTrue(db(() -> STORE.tableExists("message101_102")));
        assertFalse(db(() -> STORE.tableExists("message101_103")));
        assertNull(db(() -> STORE.getMessageById(101, 103, 5)));
    }

    @Test
    public void savingUnderThePreviousIdMovesTheRowToTheNewId() throws Exception {
        ChatMessage msg = new ChatMessage(7, 201, 202, "sent", ChatMessage.TYPE_TEXT, 2000, null, 0, 0, false);
        db(() -> STORE.saveMessage(201, 202, msg, 0));
        msg.setMsgId(9000);
        msg.setStatus(1);
        // The last argument 7 names the previous id, so the row saved as 7 is replaced by one with
        // id 9000 and status 1 instead of a second row being added.
        db(() -> STORE.saveMessage(201, 202, msg, 7));

        List<ChatMessage> all = db(() -> STORE.getRecentMessages(201, 202, 0));
        assertEquals(1, all.size());
        assertEquals(9000, all.get(0).getMsgId());
        assertEquals(1, all.get(0).getStatus());
        assertEquals(9000L, (long) db(() -> STORE.getMaxMsgId(201, 202)));
        // A peer with no table gives -1.
        assertEquals(-1L, (long) db(() -> STORE.getMaxMsgId(201, 299)));
    }

    @Test
    public void sessionIsSavedWithItsMessageSessionAndFoundBySessionIdAndTarget() throws Exception {
        SessionDao dao = STORE.getMsgSessionDao();
        db(() -> { dao.insert(session(301, 302, 0, 4, 0, 3000)); return null; });

        // 3020 is the session id that session() derived for target 302.
        MsgSession bySid = db(() -> dao.findBySessionId(3020, 301));
        assertEquals(302, bySid.getTargetId());
        assertEquals(4, bySid.getSession().getUnread());
        assertEquals("user302", bySid.getSession().getOther().getName());
        assertEquals("last 302", bySid.getSession().getMessage().getContent());
        MsgSession byTarget = db(() -> dao.findByTargetId(302, 301));
        assertEquals(bySid.getId(), byTarget.getId());
        // Owner 399 has no row for target 302, so the lookup gives null.
        assertNull(db(() -> dao.findByTargetId(302, 399)));
    }

    @Test
    public void unreadSumCountsOfficialSessionsAndTheVisibleListSkipsHiddenOnes() throws Exception {
        SessionDao dao = STORE.getMsgSessionDao();
        db(() -> {
            dao.insert(session(401, 1, 1, 2, 0, 100));
            dao.insert(session(401, 2, 1, 3, 1, 300));
            dao.insert(session(401, 3, 0, 5, 0, 200));
            // Owner 499's unread count of 9 would push any sum past 5, so only owner 401's rows
            // are counted.
            dao.insert(session(499, 4, 1, 9, 0, 400));
            return null;
        });
        assertEquals(5, (int) db(() -> dao.sumUnreadCount(401)));

        List<MsgSession> visible = db(() -> dao.findVisibleSessions(401));
        // The hidden row for target 2 is left out, and target 3 (time 200) is expected before
        // target 1 (time 100).
        assertEquals(2, visible.size());
        assertEquals(3, visible.get(0).getTargetId());
        assertEquals(1, visible.get(1).getTargetId());
    }

    @Test
    public void migrationAddsTheFlagToEveryMessageTableThatLacksIt() throws Exception {
        // A null name gives an in-memory database whose callback version 1 creates the old layout,
        // so onUpgrade never runs.
        SupportSQLiteDatabase old = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication()).name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE ChatMessage (msgid INTEGER PRIMARY KEY)");
                                db.execSQL("CREATE TABLE message1_2 (msgid INTEGER PRIMARY KEY)");
                                // This table already has the flag, and SQLite refuses to add a
                                // column that already exists, so the migration has to leave this
                                // table alone.
                                db.execSQL("CREATE TABLE message1_3 (msgid INTEGER PRIMARY KEY, show_violating_flag INTEGER)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int from, int to) {
                            }
                        }).build()).getWritableDatabase();
        DataProvider.MIGRATION_1_2.migrate(old);
        for (String table : new String[]{"ChatMessage", "message1_2", "message1_3"}) {
            // The select fails if any table still lacks the column.
            try (Cursor c = old.query("SELECT show_violating_flag FROM " + table)) {
                assertEquals(1, c.getColumnCount());
            }
        }
        old.close();
    }
}
