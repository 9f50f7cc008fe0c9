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

/**
 * Maps raw query cursors to ChatMessage. Each method closes its cursor in finally, even when
 * reading a row throws.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {

    /**
     * Used only to parse the extra column.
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

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public ChatMessage findFirst(final SupportSQLiteQuery query) {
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
            // Returns null for an empty cursor and for a NULL first column, such as MAX over an
            // empty table.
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
            // Sized from the row count so the list does not grow while rows are added.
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
            // Statements that return no rows, such as CREATE or DROP, make this return 0.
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
        // Reads the cursor's current row. An index of -1 is treated as an absent column and yields
        // 0, null or false, so queries that select fewer columns still map.
        final int columnIndexOrThrow = CursorUtil.getColumnIndex(cursor, "msgid");
        final int columnIndexOrThrow2 = CursorUtil.getColumnIndex(cursor, "fromuser");
        final int columnIndexOrThrow3 = CursorUtil.getColumnIndex(cursor, "touser");
        final int columnIndexOrThrow4 = CursorUtil.getColumnIndex(cursor, "content");
        final int columnIndexOrThrow5 = CursorUtil.getColumnIndex(cursor, "mtype");
        final int columnIndexOrThrow6 = CursorUtil.getColumnIndex(cursor, "time");
        final int columnIndexOrThrow7 = CursorUtil.getColumnIndex(cursor, "unsup");
        final int columnIndexOrThrow8 = CursorUtil.getColumnIndex(cursor, "status");
        final int columnIndexOrThrow9 = CursorUtil.getColumnIndex(cursor, "delete_status");
        final int _cursorIndexOfShowViolatingFlag = CursorUtil.getColumnIndex(cursor, "show_violating_flag");
        final int columnIndexOrThrow10 = CursorUtil.getColumnIndex(cursor, "extra");
        final int columnIndexOrThrow11 = CursorUtil.getColumnIndex(cursor, "session_id");
        final int columnIndexOrThrow12 = CursorUtil.getColumnIndex(cursor, "session_type");
        final int columnIndexOrThrow13 = CursorUtil.getColumnIndex(cursor, "quote_msg");
        final int columnIndexOrThrow14 = CursorUtil.getColumnIndex(cursor, "from_member");

        long msgId = columnIndexOrThrow == -1 ? 0L : cursor.getLong(columnIndexOrThrow);
        long fromUserId = columnIndexOrThrow2 == -1 ? 0L : cursor.getLong(columnIndexOrThrow2);
        long toUser = columnIndexOrThrow3 == -1 ? 0L : cursor.getLong(columnIndexOrThrow3);
        String contentText = columnIndexOrThrow4 == -1 || cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4);
        int msgType = columnIndexOrThrow5 == -1 ? 0 : cursor.getInt(columnIndexOrThrow5);
        long time = columnIndexOrThrow6 == -1 ? 0L : cursor.getLong(columnIndexOrThrow6);
        String unsupported = columnIndexOrThrow7 == -1 || cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7);
        int status = columnIndexOrThrow8 == -1 ? 0 : cursor.getInt(columnIndexOrThrow8);
        int deleteStatus = columnIndexOrThrow9 == -1 ? 0 : cursor.getInt(columnIndexOrThrow9);
        // Any nonzero value counts as true, matching the 1 or 0 written by saveMessage.
        boolean showViolatingFlag = _cursorIndexOfShowViolatingFlag != -1 && cursor.getInt(_cursorIndexOfShowViolatingFlag) != 0;

        ChatMessage msg = new ChatMessage(msgId, fromUserId, toUser, contentText, msgType, time,
                unsupported, status, deleteStatus, showViolatingFlag);

        // Extra 反序列化
        if (columnIndexOrThrow10 != -1) {
            // A NULL column passes null to parseExtra.
            String extraJson = cursor.isNull(columnIndexOrThrow10) ? null : cursor.getString(columnIndexOrThrow10);
            msg.setExtra(converter.parseExtra(extraJson));
        }
        // Session and quote fields are not constructor arguments, so they are set afterwards and
        // keep their defaults when the column is absent.
        if (columnIndexOrThrow11 != -1) msg.setSessionId(cursor.getLong(columnIndexOrThrow11));
        if (columnIndexOrThrow12 != -1) msg.setSessionType(cursor.getInt(columnIndexOrThrow12));
        if (columnIndexOrThrow13 != -1) msg.setQuoteMsg(cursor.isNull(columnIndexOrThrow13) ? null : cursor.getString(columnIndexOrThrow13));
        if (columnIndexOrThrow14 != -1) msg.setFromMember(cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14));

        return msg;
    }
}
