/*
 * Keeps one process-wide Room database, chat.db, and stores each user and channel conversation in
 * its own table, named from the two ids plus an optional _test suffix. Reads build SQL by string
 * concatenation and run it through ChatMessageDao, while saveMessage and deleteMessage open the
 * writable database and wrap their statement in a transaction. The per-conversation methods first
 * ask sqlite_master through tableExists and return early with null, an empty list, -1 or nothing
 * when the table is missing; saveMessage instead creates the table. The suffix is computed once
 * and cached, so test mode must be set before the first table name is built.
 */
package chat.repo2;

import android.app.ContextProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.chat.ChatMessage;
import app.chat.ChatMessageKt;

import com.dranoro.xingjing.imbase.repo.db.MessageDB;
import com.tencent.mars.xlog.Log;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ThreadPoolDispatcherKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nMessageDB.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MessageDB.kt\ncom/dranoro/xingjing/imbase/repo/db/ChatMessageDBHelp\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,306:1\n1#2:307\n*E\n")
public final class DataProvider {
	@NotNull
	public static final String TAG = "ChatMessageDBHelp";
	/**
	 * Created on first use by getDispatcher and reused after that.
	 */
	@Nullable
	public static ExecutorCoroutineDispatcher dispatcher;
	/**
	 * Null until getTableSuffix first runs; after that it holds the cached suffix.
	 */
	@Nullable
	public static String tableSuffix;
	@NotNull
	public static final DataProvider INSTANCE = new DataProvider();
	/**
	 * Registered with the Room builder, so a version 1 database gains the show_violating_flag
	 * column when it moves to version 2.
	 */
	@NotNull
	public static final ShowViolatingFlagMigration MIGRATION_1_2 = new ShowViolatingFlagMigration();
	@NotNull
	public static final MessageDB database;
	@NotNull
	public static final ChatMessageDao chatMessageDao;
	/**
	 * Read only when the suffix is first computed, so changing it afterwards does not change table
	 * names.
	 */
	@Nullable
	public static Boolean isTestModeEnabled;
	@NotNull
	public static final SessionDao msgSessionDao;

	static {
		// Runs once when the class loads, so every method shares one database and both DAOs.
		Context context = ContextProvider.get();
		database = Room.databaseBuilder(context, MessageDB.class, "chat.db").addMigrations(MIGRATION_1_2).build();
		chatMessageDao = database.chatMessageDao();
		isTestModeEnabled = Boolean.FALSE;
		msgSessionDao = database.sessionDao();
	}

	public static long saveMessageDefault(DataProvider it, long userId, long channelId, ChatMessage item, long msgId, int mask, Object obj) {
		// Bit 8 of mask replaces msgId with 0, which makes saveMessage match on the message's own
		// id.
		return it.saveMessage(userId, channelId, item, (mask & 8) != 0 ? 0L : msgId);
	}

	public static List<ChatMessage> getMessagesBeforeDefault(DataProvider it, long userId, long channelId, long beforeTime, int limit, int mask, Object obj) {
		// Bit 4 sets beforeTime to 0, so there is no time filter, and bit 8 sets limit to 30; e.g.
		// mask 12 gives the 30 rows with the highest msgid.
		return it.getMessagesBefore(userId, channelId, (mask & 4) != 0 ? 0L : beforeTime, (mask & 8) != 0 ? 30 : limit);
	}

	@NotNull
	public final ExecutorCoroutineDispatcher getDispatcher() {
		// Unlocked fast path: once the dispatcher is set, it is returned without taking the lock.
		ExecutorCoroutineDispatcher current = DataProvider.dispatcher;
		if (current == null) {
			synchronized (this) {
				// Read again under the lock so that two threads that both saw null do not each
				// create a dispatcher.
				current = DataProvider.dispatcher;
				if (current == null) {
					// A single named thread, so coroutines sent to this dispatcher run one after
					// another.
					current = ThreadPoolDispatcherKt.newSingleThreadContext(TAG);
					DataProvider.dispatcher = current;
				}
			}
		}
		return current;
	}

	public final void createTable(String tableName) {
		final ChatMessageDao dao = chatMessageDao;
		// DDL goes through countRows because the DAO only runs raw queries. IF NOT EXISTS makes a
		// repeat call do nothing, and msgid is the primary key.
		dao.countRows(new SimpleSQLiteQuery("CREATE TABLE IF NOT EXISTS " + tableName
				+ "  (session_id integer(64),session_type integer,msgid integer(64),fromuser integer(64),touser integer(64),content TEXT,extra TEXT,quote_msg TEXT,from_member TEXT,mtype integer,time integer(64),unsup TEXT,status integer DEFAULT 0,delete_status integer DEFAULT 0,show_violating_flag integer DEFAULT 0,PRIMARY KEY (msgid));"));
		// The index name is the table name plus _index, e.g. message42_7_index.
		dao.countRows(new SimpleSQLiteQuery("CREATE INDEX IF NOT EXISTS " + tableName + "_index ON " + tableName + "(msgid);"));
	}

	public final void dropChatTable(long userId, long channelId) {
		final String tableName = getTableName(userId, channelId);
		if (!this.tableExists(tableName)) {
			return;
		}
		this.dropTable(tableName);
	}

	/**
	 * Returns -1 when the table is absent, which callers can tell apart from 0 rows deleted.
	 * setTransactionSuccessful runs only if delete did not throw, and endTransaction runs in every case.
	 */
	public final int deleteMessage(long userId, long channelId, long msgId) {
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			return -1;
		}
		SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
		db.beginTransaction();
		int deleted;
		try {
			// In tables built by createTable, msgid is the primary key, so at most one row is
			// deleted.
			deleted = db.delete(tableName, "msgid=?", new Long[]{msgId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return deleted;
	}

	public final void dropTable(String tableName) {
		if (!tableExists(tableName)) {
			return;
		}
		// This DROP TABLE has no IF EXISTS, so the check above is what avoids an error on a
		// missing table.
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery("DROP TABLE " + tableName);
		chatMessageDao.count(query);
	}

	public final long getMaxMsgId(long userId, long channelId) {
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			return -1L;
		}
		final String sql = "SELECT Max(msgid) FROM " + tableName + ";";
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
		Long maxMsgId = chatMessageDao.findMaxMsgId(query);
		// -1 covers both a missing table and an empty one, since Max over no rows comes back as
		// null.
		return maxMsgId != null ? maxMsgId.longValue() : -1L;
	}

	@Nullable
	public final ChatMessage getMessageById(long userId, long channelId, long msgId) {
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			return null;
		}
		// msgId is a long, so the concatenation adds only digits and an optional minus sign.
		final String sql = "SELECT * FROM " + tableName + " WHERE msgid=" + msgId + " ORDER BY time DESC LIMIT 1;";
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
		return chatMessageDao.findFirst(query);
	}

	@NotNull
	public final List<ChatMessage> getRecentMessages(long userId, long channelId, int limit) {
		final ArrayList<ChatMessage> list = new ArrayList<>();
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			Log.d("ChatMessageDBHelp", "No " + tableName + " table");
			return list;
		}
		String sql;
		// A limit of 0 or less drops the LIMIT clause and returns every row, newest time first.
		if (limit > 0) {
			sql = "SELECT * FROM " + tableName + " ORDER BY time DESC limit " + limit + ";";
		} else {
			sql = "SELECT * FROM " + tableName + " ORDER BY time DESC;";
		}
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
		List<ChatMessage> messages = chatMessageDao.findAll(query);
		if (messages != null && !messages.isEmpty()) {
			list.addAll(messages);
		}
		return list;
	}

	public final String getTableName(long userId, long channelId) {
		// e.g. user 42 and channel 7 in test mode give message42_7_test.
		StringBuilder builder = new StringBuilder().append("message").append(userId).append('_').append(channelId);
		String testSuffix = getTableSuffix();
		return builder.append(testSuffix == null ? "" : testSuffix).toString();
	}

	@NotNull
	public final SessionDao getMsgSessionDao() {
		return msgSessionDao;
	}

	public final String getTableSuffix() {
		if (tableSuffix == null) {
			// Computed once; the static initializer sets test mode to false, so unless it is
			// changed before this call the suffix is empty.
			tableSuffix = Boolean.TRUE.equals(isTestModeEnabled) ? "_test" : "";
		}
		return tableSuffix;
	}

	public final long saveMessage(long userId, long channelId, @NotNull ChatMessage msg, long msgId) {
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			// The table is created before the transaction begins, so a failed write does not undo
			// it.
			createTable(tableName);
		}
		SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
		db.beginTransaction();
		long result;
		try {
			// The values include msgid, so a nonzero msgId that differs from the message's own id
			// rewrites that row's key; e.g. msgId 100 with message id 205 moves row 100 to 205.
			ContentValues contentValues = new ContentValues();
			contentValues.put("msgid", Long.valueOf(msg.getMsgIdValue()));
			contentValues.put("fromuser", Long.valueOf(msg.getFromUserId()));
			contentValues.put("touser", Long.valueOf(msg.getToUser()));
			contentValues.put("content", msg.getContentText());
			contentValues.put("time", Long.valueOf(msg.getTime()));
			contentValues.put("mtype", Integer.valueOf(msg.getMsgTypeValue()));
			contentValues.put("unsup", msg.getUnsupported());
			contentValues.put("status", Integer.valueOf(msg.getStatus()));
			contentValues.put("delete_status", Integer.valueOf(msg.getDeleteStatusValue()));
			// extra, from_member and quote_msg are stored as JSON text; readMessage parses only
			// extra back.
			contentValues.put("extra", ChatMessageKt.toExtraJson(msg));
			contentValues.put("session_id", Long.valueOf(msg.getSessionId()));
			contentValues.put("session_type", Integer.valueOf(msg.getSessionType()));
			contentValues.put("from_member", ChatMessageKt.senderToJson(msg));
			contentValues.put("quote_msg", ChatMessageKt.quoteToJson(msg));
			contentValues.put("show_violating_flag", Integer.valueOf(msg.getShowViolatingFlag() ? 1 : 0));
			// conflict algorithm 4 ignores conflicts on update, 5 replaces on insert
			result = db.update(tableName, SQLiteDatabase.CONFLICT_IGNORE, contentValues, "msgid=?", new Long[]{msgId == 0L ? msg.getMsgIdValue() : msgId});
			// No row matched the lookup id, so the row is inserted, and REPLACE overwrites any row
			// already holding that msgid. The result is then the new row id rather than an update
			// count.
			if (result < 1L) {
				result = db.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, contentValues);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Nullable
	public final ChatMessage getLatestMessage(long userId, long channelId) {
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			return null;
		}
		// Picks the newest by time, whereas getMessagesBefore orders by msgid.
		final String sql = "SELECT * FROM " + tableName + " ORDER BY time DESC LIMIT 1;";
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
		return chatMessageDao.findSingle(query);
	}

	@NotNull
	public final List<ChatMessage> getMessagesBefore(long userId, long channelId, long beforeTime, int limit) {
		final ArrayList<ChatMessage> list = new ArrayList<>();
		String tableName = getTableName(userId, channelId);
		if (!tableExists(tableName)) {
			Log.d("ChatMessageDBHelp", "No " + tableName + " table");
			return list;
		}
		String sql;
		// With beforeTime 1000 and limit 30, the query returns up to 30 rows with time<1000,
		// highest msgid first; a beforeTime of 0 or less starts from the newest rows.
		if (beforeTime > 0L) {
			sql = "SELECT * FROM " + tableName + " WHERE time<" + beforeTime + " ORDER BY msgid DESC limit " + limit + ";";
		} else {
			sql = "SELECT * FROM " + tableName + " ORDER BY msgid DESC limit " + limit + ";";
		}
		final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
		List<ChatMessage> messages = chatMessageDao.findAll(query);
		if (messages != null && !messages.isEmpty()) {
			list.addAll(messages);
		}
		return list;
	}

	public final boolean tableExists(String tableName) {
		// An empty name is answered without running a query.
		if (tableName.length() == 0) {
			return false;
		}
		// The name is bound rather than concatenated, and try-with-resources closes the cursor.
		try (Cursor cursor = database.getOpenHelper().getWritableDatabase()
				.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName})) {
			return cursor.getCount() > 0;
		}
	}

	static final class ShowViolatingFlagMigration extends Migration {

		ShowViolatingFlagMigration() {
			super(1, 2);
		}

		@Override
		public void migrate(SupportSQLiteDatabase database) {
			try {
				// A failure here, such as the column already existing, is swallowed so the
				// per-table pass below still runs.
				database.execSQL("ALTER TABLE ChatMessage ADD COLUMN show_violating_flag INTEGER NOT NULL DEFAULT 0");
			} catch (Throwable ignored) {
				// failures are ignored
			}
			// LIKE 'message%' picks up the per-conversation tables named by getTableName.
			try (Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'message%'")) {
				while (cursor.moveToNext()) {
					String tableName = cursor.getString(0);
					if (tableName == null || tableName.length() == 0) {
						continue;
					}
					boolean hasColumn = false;
					try (Cursor pragmaCursor = database.query("PRAGMA table_info(" + tableName + ")")) {
						final int nameIndex = pragmaCursor.getColumnIndex("name");
						while (pragmaCursor.moveToNext()) {
							if (nameIndex >= 0 && "show_violating_flag".equals(pragmaCursor.getString(nameIndex))) {
								hasColumn = true;
								break;
							}
						}
					}
					if (!hasColumn) {
						try {
							// Unlike the ChatMessage column, this one allows NULL, matching the
							// DEFAULT 0 column in createTable.
							database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN show_violating_flag INTEGER DEFAULT 0");
						} catch (Throwable ignored) {
							// failures are ignored
						}
					}
				}
			}
		}
	}
}
