/*
 * Implements MessageDB on top of Room. The two DAOs are built lazily, with double-checked locking
 * on the database object, so each database has one instance of each. createOpenHelper hands
 * RoomOpenHelper a version-2 delegate that creates, drops, opens and validates the MsgSession and
 * ChatMessage tables. That delegate also writes an identity hash that must match the first hash
 * passed alongside it. clearAllTables empties both tables. The invalidation tracker watches the
 * same two table names.
 */
package com.dranoro.xingjing.imbase.repo.db;

import androidx.room.InvalidationTracker;

import chat.repo2.ChatMessageDao;
import chat.repo2.ChatMessageDaoImpl;
import chat.repo2.MsgSessionDao;
import chat.repo2.SessionDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageDB_Impl extends MessageDB {
    /**
     * volatile lets the unlocked null check see a fully built DAO. The field is only written
     * inside synchronized (this).
     */
    public volatile ChatMessageDao chatMessageDao;
    public volatile SessionDao sessionDao;

    @Override
    public ChatMessageDao chatMessageDao() {
        ChatMessageDao dao;
        // Fast path without taking the lock once the DAO exists.
        if (this.chatMessageDao != null) {
            return this.chatMessageDao;
        }
        synchronized (this) {
            // Second check under the lock: if two threads both passed the first check, only the
            // first one creates the DAO, and both return that same instance.
            if (this.chatMessageDao == null) {
                this.chatMessageDao = new ChatMessageDaoImpl(this);
            }
            dao = this.chatMessageDao;
        }
        return dao;
    }

    @Override
    public SessionDao sessionDao() {
        SessionDao sessionDao;
        // Same pattern as chatMessageDao(), with MsgSessionDao as the concrete class.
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
    public void clearAllTables() {
        // Room throws here when the call comes from the main thread, unless the builder allowed
        // main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run between super.beginTransaction() and super.setTransactionSuccessful(),
            // and super.endTransaction() in the finally block runs even if a delete throws.
            super.beginTransaction();
            db.execSQL("DELETE FROM `MsgSession`");
            db.execSQL("DELETE FROM `ChatMessage`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint copies the WAL contents into the main file. The cursor is closed
            // at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside an open transaction, so it comes after
            // super.endTransaction() and is skipped when db.inTransaction() is true.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps mean only the two real tables are watched by name.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "MsgSession", "ChatMessage");
    }

    @Override
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The second hash after the delegate is the legacy hash, which RoomOpenHelper also accepts
        // when it compares the stored identity.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // DEFAULT 0 on is_risk, hide and paper_airplane must match the "0" defaults
                // checked in onValidateSchema(), or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MsgSession` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `is_official` INTEGER NOT NULL, `unread_cnt` INTEGER NOT NULL, `session` TEXT NOT NULL, `is_risk` INTEGER NOT NULL DEFAULT 0, `hide` INTEGER NOT NULL DEFAULT 0, `paper_airplane` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                // unsup, extra, quote_msg and from_member have no NOT NULL. They must stay
                // nullable in the validation map, where their notNull flag is false.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessage` (`msgid` INTEGER NOT NULL, `fromuser` INTEGER NOT NULL, `touser` INTEGER NOT NULL, `content` TEXT NOT NULL, `mtype` INTEGER NOT NULL, `time` INTEGER NOT NULL, `unsup` TEXT, `status` INTEGER NOT NULL, `delete_status` INTEGER NOT NULL, `show_violating_flag` INTEGER NOT NULL, `extra` TEXT, `session_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `quote_msg` TEXT, `from_member` TEXT, PRIMARY KEY(`msgid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row with id 42 stores the identity hash. It must equal the first hash string
                // given to RoomOpenHelper, which reads it back when the database opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a570b7573979775766ecfb68261e9ea3')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `MsgSession`");
                db.execSQL("DROP TABLE IF EXISTS `ChatMessage`");
                // mCallbacks is null when no callbacks were added to the builder, hence the check.
                // Callbacks hear onDestructiveMigration only after both tables are gone.
                List list = MessageDB_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback databaseCallback : (List<RoomDatabase.Callback>) list) {
                        databaseCallback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // This delegate method only notifies user callbacks. Creating the tables happens
                // in createAllTables.
                List list = MessageDB_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback databaseCallback : (List<RoomDatabase.Callback>) list) {
                        databaseCallback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The connection is stored and table tracking is set up before any user onOpen
                // callback runs.
                MessageDB_Impl.this.mDatabase = db;
                MessageDB_Impl.this.internalInitInvalidationTracker(db);
                List list = MessageDB_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback databaseCallback : (List<RoomDatabase.Callback>) list) {
                        databaseCallback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                // Drops any FTS content-sync triggers before the migration steps run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares the expected schema of each table with the one found in the database.
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Capacity 14 equals the MsgSession column count. Each entry must agree with the
                // CREATE TABLE in createAllTables() on type, NOT NULL and default.
                HashMap hashMap = new HashMap(14);
                // Arguments are: name, type affinity, notNull, primary-key position (1 for the
                // key, 0 otherwise), default value, and 1 for a column that comes from the entity.
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, 1));
                hashMap.put("target_id", new TableInfo.Column("target_id", "INTEGER", true, 0, null, 1));
                hashMap.put("session_type", new TableInfo.Column("session_type", "INTEGER", true, 0, null, 1));
                hashMap.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
                hashMap.put("msg_id", new TableInfo.Column("msg_id", "INTEGER", true, 0, null, 1));
                hashMap.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 0, null, 1));
                hashMap.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                hashMap.put("is_official", new TableInfo.Column("is_official", "INTEGER", true, 0, null, 1));
                hashMap.put("unread_cnt", new TableInfo.Column("unread_cnt", "INTEGER", true, 0, null, 1));
                hashMap.put("session", new TableInfo.Column("session", "TEXT", true, 0, null, 1));
                hashMap.put("is_risk", new TableInfo.Column("is_risk", "INTEGER", true, 0, "0", 1));
                hashMap.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0, "0", 1));
                hashMap.put("paper_airplane", new TableInfo.Column("paper_airplane", "INTEGER", true, 0, "0", 1));
                // MsgSession is expected to have no foreign keys and no indices.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo expectedSession = new TableInfo("MsgSession", hashMap, hashSet, hashSet2);
                TableInfo existingSession = TableInfo.read(db, "MsgSession");
                // The method returns on the first mismatch, so ChatMessage is not checked when
                // MsgSession fails. The message shows both the expected and the found layout.
                if (!expectedSession.equals(existingSession)) {
                    return new RoomOpenHelper.ValidationResult(false, "MsgSession(com.dranoro.xingjing.imbase.repo.model.MsgSession).\n Expected:\n" + expectedSession + "\n Found:\n" + existingSession);
                }
                // Capacity 15 equals the ChatMessage column count. Each entry must agree with that
                // CREATE TABLE statement.
                HashMap hashMap2 = new HashMap(15);
                hashMap2.put("msgid", new TableInfo.Column("msgid", "INTEGER", true, 1, null, 1));
                hashMap2.put("fromuser", new TableInfo.Column("fromuser", "INTEGER", true, 0, null, 1));
                hashMap2.put("touser", new TableInfo.Column("touser", "INTEGER", true, 0, null, 1));
                hashMap2.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                hashMap2.put("mtype", new TableInfo.Column("mtype", "INTEGER", true, 0, null, 1));
                hashMap2.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                hashMap2.put("unsup", new TableInfo.Column("unsup", "TEXT", false, 0, null, 1));
                hashMap2.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                hashMap2.put("delete_status", new TableInfo.Column("delete_status", "INTEGER", true, 0, null, 1));
                hashMap2.put("show_violating_flag", new TableInfo.Column("show_violating_flag", "INTEGER", true, 0, null, 1));
                hashMap2.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                hashMap2.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
                hashMap2.put("session_type", new TableInfo.Column("session_type", "INTEGER", true, 0, null, 1));
                hashMap2.put("quote_msg", new TableInfo.Column("quote_msg", "TEXT", false, 0, null, 1));
                hashMap2.put("from_member", new TableInfo.Column("from_member", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo expectedMessage = new TableInfo("ChatMessage", hashMap2, hashSet3, hashSet4);
                TableInfo existingMessage = TableInfo.read(db, "ChatMessage");
                // Valid only when both tables match. No error message is needed in that case.
                if (expectedMessage.equals(existingMessage)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "ChatMessage(com.dranoro.xingjing.imbase.repo.model.ChatMessageBean).\n Expected:\n" + expectedMessage + "\n Found:\n" + existingMessage);
            }
        }, "a570b7573979775766ecfb68261e9ea3", "4744666224fb32199356d5802d8f19d8");
        // The database file name comes from config. A null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto migrations are declared. Each call returns a new empty list.
        return new ArrayList();
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    @NonNull
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Keys are the DAO interfaces. Values come from the concrete classes that sessionDao() and
        // chatMessageDao() build. Room checks that the listed converters were supplied to the
        // builder.
        hashMap.put(SessionDao.class, MsgSessionDao.getDependencies());
        hashMap.put(ChatMessageDao.class, ChatMessageDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
