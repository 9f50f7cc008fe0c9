package com.dranoro.xingjing.imbase.repo.db;

import androidx.room.InvalidationTracker;

import dao.ChatMessageDao;
import dao.ChatMessageDao_Impl;
import chat.repo2.MsgSessionDao;
import chat.repo2.SessionDao;

import h4.m_2;
import h4.w1_2;
import h4.y1_2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageDB_Impl extends MessageDB {
    /**
     * volatile lets the unlocked null check in the getters see a fully built DAO.
     */
    public volatile ChatMessageDao chatMessageDao;
    public volatile SessionDao sessionDao;

    @Override
    public ChatMessageDao chatMessageDao() {
        ChatMessageDao dao;
        if (this.chatMessageDao != null) {
            return this.chatMessageDao;
        }
        // The null check is repeated under the lock, so concurrent first calls build only one DAO.
        synchronized (this) {
            if (this.chatMessageDao == null) {
                this.chatMessageDao = new ChatMessageDao_Impl(this);
            }
            dao = this.chatMessageDao;
        }
        return dao;
    }

    @Override
    public SessionDao sessionDao() {
        SessionDao sessionDao;
        if (this.sessionDao != null) {
            return this.sessionDao;
        }
        synchronized (this) {
            if (this.sessionDao == null) {
                this.sessionDao = new MsgSessionDao(this);
            }
            sessionDao = this.sessionDao;
        }
        return sessionDao;
    }

    // Deletes all rows, then checkpoints the WAL and vacuums outside a transaction.
    @Override
    public void f() {
        super.c();
        p4.d_2 db = super.s().O1();
        try {
            // Both deletes run between super.e() and super.Q(), and super.k() in the finally block
            // runs even if a delete throws.
            super.e();
            db.w0("DELETE FROM `MsgSession`");
            db.w0("DELETE FROM `ChatMessage`");
            super.Q();
        } finally {
            super.k();
            db.R1("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside an open transaction, so it comes after super.k() and is
            // skipped when db.A2() is true.
            if (!db.A2()) {
                db.w0("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    public InvalidationTracker i() {
        // Both table names must be listed. A table left out here would not be tracked for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "MsgSession", "ChatMessage");
    }

    @Override
    @NonNull
    public p4.e_2 j(@NonNull final m_2 config) {
        // The 2 is the schema version and must equal the version on MessageDB's annotation.
        y1_2 callback = new y1_2(config, new y1_2.b_2(2) {
            @Override
            public void a(@NonNull p4.d_2 db) {
                // DEFAULT 0 on is_risk, hide and paper_airplane must match the "0" defaults
                // checked in g(), or validation fails.
                db.w0("CREATE TABLE IF NOT EXISTS `MsgSession` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `is_official` INTEGER NOT NULL, `unread_cnt` INTEGER NOT NULL, `session` TEXT NOT NULL, `is_risk` INTEGER NOT NULL DEFAULT 0, `hide` INTEGER NOT NULL DEFAULT 0, `paper_airplane` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                db.w0("CREATE TABLE IF NOT EXISTS `ChatMessage` (`msgid` INTEGER NOT NULL, `fromuser` INTEGER NOT NULL, `touser` INTEGER NOT NULL, `content` TEXT NOT NULL, `mtype` INTEGER NOT NULL, `time` INTEGER NOT NULL, `unsup` TEXT, `status` INTEGER NOT NULL, `delete_status` INTEGER NOT NULL, `show_violating_flag` INTEGER NOT NULL, `extra` TEXT, `session_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `quote_msg` TEXT, `from_member` TEXT, PRIMARY KEY(`msgid`))");
                db.w0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must stay equal to the first hash string passed after this callback.
                db.w0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a570b7573979775766ecfb68261e9ea3')");
            }

            @Override
            public void b(@NonNull p4.d_2 db) {
                // Both tables are dropped first, and then each registered callback runs in list
                // order. The list may be null.
                db.w0("DROP TABLE IF EXISTS `MsgSession`");
                db.w0("DROP TABLE IF EXISTS `ChatMessage`");
                List list = MessageDB_Impl.this.h;
                if (list != null) {
                    for (w1_2.b_2 databaseCallback : (List<w1_2.b_2>) list) {
                        databaseCallback.b(db);
                    }
                }
            }

            @Override
            public void c(@NonNull p4.d_2 db) {
                List list = MessageDB_Impl.this.h;
                if (list != null) {
                    for (w1_2.b_2 databaseCallback : (List<w1_2.b_2>) list) {
                        databaseCallback.a(db);
                    }
                }
            }

            @Override
            public void d(@NonNull p4.d_2 db) {
                MessageDB_Impl.this.a = db;
                MessageDB_Impl.this.D(db);
                List list = MessageDB_Impl.this.h;
                if (list != null) {
                    for (w1_2.b_2 databaseCallback : (List<w1_2.b_2>) list) {
                        databaseCallback.c(db);
                    }
                }
            }

            @Override
            public void e(@NonNull p4.d_2 db) {
            }

            @Override
            public void f(@NonNull p4.d_2 db) {
                l4.b_2.b(db);
            }

            // Compares the expected schema of each table with the one found in the database.
            @Override
            @NonNull
            public y1_2.c_2 g(@NonNull p4.d_2 db) {
                // Capacity 14 equals the MsgSession column count. Each entry must agree with the
                // CREATE TABLE in a() on type, NOT NULL and default.
                HashMap hashMap = new HashMap(14);
                // The 1 after true marks id as the sole primary-key column, matching PRIMARY
                // KEY(`id`). All other columns use 0.
                hashMap.put("id", new l4.g_2.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("owner", new l4.g_2.a_2("owner", "INTEGER", true, 0, null, 1));
                hashMap.put("target_id", new l4.g_2.a_2("target_id", "INTEGER", true, 0, null, 1));
                hashMap.put("session_type", new l4.g_2.a_2("session_type", "INTEGER", true, 0, null, 1));
                hashMap.put("session_id", new l4.g_2.a_2("session_id", "INTEGER", true, 0, null, 1));
                hashMap.put("msg_id", new l4.g_2.a_2("msg_id", "INTEGER", true, 0, null, 1));
                hashMap.put("local_id", new l4.g_2.a_2("local_id", "INTEGER", true, 0, null, 1));
                hashMap.put("time", new l4.g_2.a_2("time", "INTEGER", true, 0, null, 1));
                hashMap.put("is_official", new l4.g_2.a_2("is_official", "INTEGER", true, 0, null, 1));
                hashMap.put("unread_cnt", new l4.g_2.a_2("unread_cnt", "INTEGER", true, 0, null, 1));
                hashMap.put("session", new l4.g_2.a_2("session", "TEXT", true, 0, null, 1));
                // The default is compared as the SQL text "0", matching DEFAULT 0. A null here
                // means the column has no default.
                hashMap.put("is_risk", new l4.g_2.a_2("is_risk", "INTEGER", true, 0, "0", 1));
                hashMap.put("hide", new l4.g_2.a_2("hide", "INTEGER", true, 0, "0", 1));
                hashMap.put("paper_airplane", new l4.g_2.a_2("paper_airplane", "INTEGER", true, 0, "0", 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                l4.g_2 expectedSession = new l4.g_2("MsgSession", hashMap, hashSet, hashSet2);
                l4.g_2 existingSession = l4.g_2.a(db, "MsgSession");
                // The check returns at the first mismatch, so ChatMessage is not checked when
                // MsgSession differs.
                if (!expectedSession.equals(existingSession)) {
                    return new y1_2.c_2(false, "MsgSession(com.dranoro.xingjing.imbase.repo.model.MsgSession).\n Expected:\n" + expectedSession + "\n Found:\n" + existingSession);
                }
                // Capacity 15 equals the ChatMessage column count in the CREATE TABLE.
                HashMap hashMap2 = new HashMap(15);
                hashMap2.put("msgid", new l4.g_2.a_2("msgid", "INTEGER", true, 1, null, 1));
                hashMap2.put("fromuser", new l4.g_2.a_2("fromuser", "INTEGER", true, 0, null, 1));
                hashMap2.put("touser", new l4.g_2.a_2("touser", "INTEGER", true, 0, null, 1));
                hashMap2.put("content", new l4.g_2.a_2("content", "TEXT", true, 0, null, 1));
                hashMap2.put("mtype", new l4.g_2.a_2("mtype", "INTEGER", true, 0, null, 1));
                hashMap2.put("time", new l4.g_2.a_2("time", "INTEGER", true, 0, null, 1));
                // unsup, extra, quote_msg and from_member are the only nullable ChatMessage
                // columns, matching the columns declared without NOT NULL.
                hashMap2.put("unsup", new l4.g_2.a_2("unsup", "TEXT", false, 0, null, 1));
                hashMap2.put("status", new l4.g_2.a_2("status", "INTEGER", true, 0, null, 1));
                hashMap2.put("delete_status", new l4.g_2.a_2("delete_status", "INTEGER", true, 0, null, 1));
                hashMap2.put("show_violating_flag", new l4.g_2.a_2("show_violating_flag", "INTEGER", true, 0, null, 1));
                hashMap2.put("extra", new l4.g_2.a_2("extra", "TEXT", false, 0, null, 1));
                hashMap2.put("session_id", new l4.g_2.a_2("session_id", "INTEGER", true, 0, null, 1));
                hashMap2.put("session_type", new l4.g_2.a_2("session_type", "INTEGER", true, 0, null, 1));
                hashMap2.put("quote_msg", new l4.g_2.a_2("quote_msg", "TEXT", false, 0, null, 1));
                hashMap2.put("from_member", new l4.g_2.a_2("from_member", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                l4.g_2 expectedMessage = new l4.g_2("ChatMessage", hashMap2, hashSet3, hashSet4);
                l4.g_2 existingMessage = l4.g_2.a(db, "ChatMessage");
                // Success is reported only when both tables match.
                if (expectedMessage.equals(existingMessage)) {
                    return new y1_2.c_2(true, null);
                }
                return new y1_2.c_2(false, "ChatMessage(com.dranoro.xingjing.imbase.repo.model.ChatMessageBean).\n Expected:\n" + expectedMessage + "\n Found:\n" + existingMessage);
            }
        }, "a570b7573979775766ecfb68261e9ea3", "4744666224fb32199356d5802d8f19d8");
        p4.e_2.b_2 configuration = p4.e_2.b_2.a(config.a).d(config.b).c(callback).b();
        return config.c.a(configuration);
    }

    @Override
    @NonNull
    public List<j4.b_2> m(@NonNull Map<Class<? extends j4.a_2>, j4.a_2> autoMigrationSpecs) {
        // An empty list means no automatic migrations are declared here.
        return new ArrayList();
    }

    @Override
    @NonNull
    public Set<Class<? extends j4.a_2>> u() {
        return new HashSet();
    }

    @Override
    @NonNull
    public Map<Class<?>, List<Class<?>>> v() {
        HashMap hashMap = new HashMap();
        // Each DAO interface is mapped to the list its implementation reports.
        hashMap.put(SessionDao.class, MsgSessionDao.getDependencies());
        hashMap.put(ChatMessageDao.class, ChatMessageDao_Impl.getRequiredConverters());
        return hashMap;
    }
}
