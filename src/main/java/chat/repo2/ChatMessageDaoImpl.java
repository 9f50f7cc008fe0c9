/*
 * Runs caller-built raw SQL through Room's DBUtil and maps the cursor to ChatMessage objects, a
 * nullable Long or an int. Every query method follows one pattern: check the transaction state,
 * open a cursor, read the first row or every row, and close the cursor in finally so it is
 * released on both return and exception. Row mapping lives in readMessage, which finds columns by
 * name, so a query may select any subset of the message columns.
 */
package chat.repo2;

import android.database.Cursor;

import app.chat.ChatJsonConverter;
import app.chat.ChatMessage;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatMessageDaoImpl implements ChatMessageDao {

    /**
     * Used by readMessage to parse the extra column's JSON text; one instance serves every call on
     * this DAO.
     */
    public final ChatJsonConverter converter = new ChatJsonConverter();

    public final RoomDatabase database;

    /**
     * Creates a new instance using the given RoomDatabase class.
     * @param database The database that hosts this DAO.
     */
    public ChatMessageDaoImpl(@NonNull final RoomDatabase database) {
        this.database = database;
    }

    /**
     * Declares no Room type converters; extra JSON is handled through the converter field instead.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public ChatMessage findFirst(final SupportSQLiteQuery query) {
        // Room check that throws if this blocking call is made from inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        // false asks for no cursor copy and null gives no cancellation signal; every method here
        // opens its cursor this way.
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            // An empty result makes moveToFirst false and yields null; if several rows come back,
            // only the first is mapped.
            if (_cursor.moveToFirst()) {
                return readMessage(_cursor);
            } else {
                return null;
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public ChatMessage findSingle(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (_cursor.moveToFirst()) {
                return readMessage(_cursor);
            } else {
                return null;
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public Long findMaxMsgId(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            // SELECT Max(msgid) on an empty table still returns one row holding NULL; the isNull
            // check turns that into null instead of 0, and DataProvider maps it to -1.
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                return _cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public List<ChatMessage> findAll(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getCount only pre-sizes the list; the cursor starts before the first row, so
            // moveToNext visits every row, and no rows give an empty list, never null.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readMessage(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public int count(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            // A statement that returns no rows, such as the DROP TABLE sent by DataProvider, gives
            // 0.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public int countRows(final SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Same as count; DataProvider sends its CREATE TABLE and CREATE INDEX statements
            // through this one and ignores the 0.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            _cursor.close();
        }
    }

    // ==================== 读取 ChatMessage ====================
    public final ChatMessage readMessage(@NonNull final Cursor cursor) {
        // Positions are resolved by name on every call, so findAll repeats the lookup for each
        // row; -1 marks a column the query did not select.
        final int msgIdIndex = CursorUtil.getColumnIndex(cursor, "msgid");
        final int fromUserIndex = CursorUtil.getColumnIndex(cursor, "fromuser");
        final int toUserIndex = CursorUtil.getColumnIndex(cursor, "touser");
        final int contentIndex = CursorUtil.getColumnIndex(cursor, "content");
        final int msgTypeIndex = CursorUtil.getColumnIndex(cursor, "mtype");
        final int timeIndex = CursorUtil.getColumnIndex(cursor, "time");
        final int unsupportedIndex = CursorUtil.getColumnIndex(cursor, "unsup");
        final int statusIndex = CursorUtil.getColumnIndex(cursor, "status");
        final int deleteStatusIndex = CursorUtil.getColumnIndex(cursor, "delete_status");
        final int showViolatingFlagIndex = CursorUtil.getColumnIndex(cursor, "show_violating_flag");
        final int extraIndex = CursorUtil.getColumnIndex(cursor, "extra");
        final int sessionIdIndex = CursorUtil.getColumnIndex(cursor, "session_id");
        final int sessionTypeIndex = CursorUtil.getColumnIndex(cursor, "session_type");
        final int quoteMsgIndex = CursorUtil.getColumnIndex(cursor, "quote_msg");
        final int fromMemberIndex = CursorUtil.getColumnIndex(cursor, "from_member");

        // A missing column falls back to 0 for numbers, null for text and false for the flag; text
        // columns also check isNull so that SQL NULL stays null.
        long msgId = msgIdIndex == -1 ? 0L : cursor.getLong(msgIdIndex);
        long fromUserId = fromUserIndex == -1 ? 0L : cursor.getLong(fromUserIndex);
        long toUser = toUserIndex == -1 ? 0L : cursor.getLong(toUserIndex);
        String contentText = contentIndex == -1 || cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
        int msgType = msgTypeIndex == -1 ? 0 : cursor.getInt(msgTypeIndex);
        long time = timeIndex == -1 ? 0L : cursor.getLong(timeIndex);
        String unsupported = unsupportedIndex == -1 || cursor.isNull(unsupportedIndex) ? null : cursor.getString(unsupportedIndex);
        int status = statusIndex == -1 ? 0 : cursor.getInt(statusIndex);
        int deleteStatus = deleteStatusIndex == -1 ? 0 : cursor.getInt(deleteStatusIndex);
        // Any nonzero value counts as set, e.g. a stored 1 or 2 both give true.
        boolean showViolatingFlag = showViolatingFlagIndex != -1 && cursor.getInt(showViolatingFlagIndex) != 0;

        ChatMessage msg = new ChatMessage(msgId, fromUserId, toUser, contentText, msgType, time,
                unsupported, status, deleteStatus, showViolatingFlag);

        // Extra 反序列化
        if (extraIndex != -1) {
            // Reached only when extra was selected; a NULL cell reaches parseExtra as null.
            String extraJson = cursor.isNull(extraIndex) ? null : cursor.getString(extraIndex);
            msg.setExtra(converter.parseExtra(extraJson));
        }
        // When a column is absent its setter is skipped and the object keeps the constructor's
        // value; quote_msg and from_member stay raw strings, unlike extra.
        if (sessionIdIndex != -1) msg.setSessionId(cursor.getLong(sessionIdIndex));
        if (sessionTypeIndex != -1) msg.setSessionType(cursor.getInt(sessionTypeIndex));
        if (quoteMsgIndex != -1) msg.setQuoteMsg(cursor.isNull(quoteMsgIndex) ? null : cursor.getString(quoteMsgIndex));
        if (fromMemberIndex != -1) msg.setFromMember(cursor.isNull(fromMemberIndex) ? null : cursor.getString(fromMemberIndex));

        return msg;
    }
}
