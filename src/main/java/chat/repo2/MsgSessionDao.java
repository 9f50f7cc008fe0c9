/*
 * Maps rows of the MsgSession table to MsgSession objects and back, for one RoomDatabase. Writes
 * go through the insertion adapter or through one of two shared delete statements. Each write runs
 * in its own transaction. Reads take a pooled RoomSQLiteQuery, bind the owner and any other
 * filter, and rebuild each row by column name. The session column is the only non-scalar field:
 * the shared converter turns it into JSON text on write and back into a MessageSession on read.
 * Every read closes its cursor and then releases its query in a finally block, so an exception
 * while mapping a row still frees both.
 */
package chat.repo2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.chat.ChatJsonConverter;
import app.chat.MessageSession;
import app.chat.MsgSession;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Reads and writes MsgSession rows: one upsert, two deletes, and read queries that all filter on
 * owner. Every public method calls database.assertNotSuspendingTransaction() before it touches a statement or cursor.
 */
public final class MsgSessionDao implements SessionDao {
  /**
   * The adapter and both shared statements receive this same database in the constructor, so every
   * write, read and transaction in this class runs against it.
   */
  public final RoomDatabase database;

  /**
   * The adapter is built once in the constructor and reused by every insert call. For each call it
   * binds one MsgSession through the bind override below.
   */
  public final EntityInsertionAdapter<MsgSession> __insertionAdapterOfMsgSession;

  /**
   * This delete statement is reusable. deleteById pairs each acquire with a release, which lets
   * the next call reuse the compiled statement instead of building a new one.
   */
  public final SharedSQLiteStatement deleteByIdStatement;

  /**
   * This is the same kind of reusable statement, for the session_id column. deleteBySessionId
   * pairs acquire and release in the same way.
   */
  public final SharedSQLiteStatement deleteBySessionIdStatement;

  /**
   * One converter instance serves every write in bind and every row read by the find methods.
   * Anything it keeps between calls is therefore shared across all of them.
   */
  public final ChatJsonConverter converter = new ChatJsonConverter();

  /**
   * No SQL runs here. The constructor only stores the database and builds the adapter and the two
   * delete statements around it.
   */
  public MsgSessionDao(@NonNull final RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfMsgSession = new EntityInsertionAdapter<MsgSession>(database) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that collides on the primary key or a unique column
        // and writes the new one, so insert also serves as update. The fourteen placeholders are
        // bound by position in bind(), so the column order here and the bind indices there must
        // change together.
        return "INSERT OR REPLACE INTO `MsgSession` (`id`,`owner`,`target_id`,`session_type`,`session_id`,`msg_id`,`local_id`,`time`,`is_official`,`unread_cnt`,`session`,`is_risk`,`hide`,`paper_airplane`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final MsgSession entity) {
        // A null id is written as SQL NULL rather than as text. The read methods check this column
        // for NULL and turn it back into a null id.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        // Indices 2 to 10 follow the createQuery column list one for one. For example, index 9 is
        // is_official and index 10 is unread_cnt. Every numeric field is written with bindLong,
        // including the ones read back with getInt.
        statement.bindLong(2, entity.getOwner());
        statement.bindLong(3, entity.getTargetId());
        statement.bindLong(4, entity.getSessionType());
        statement.bindLong(5, entity.getSessionId());
        statement.bindLong(6, entity.getMsgId());
        statement.bindLong(7, entity.getLocalId());
        statement.bindLong(8, entity.getTime());
        statement.bindLong(9, entity.getIsOfficial());
        statement.bindLong(10, entity.getUnreadCnt());
        // The session object is stored as JSON text in column 11 and rebuilt with parseSession on
        // every read. sessionToJson and parseSession must stay inverse of each other, or reloaded
        // rows will differ from what was written.
        final String _tmp = converter.sessionToJson(entity.getSession());
        // When the converter returns null, the column becomes NULL. Each reader then passes null
        // straight to parseSession instead of reading a string.
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        statement.bindLong(12, entity.getIsRisk());
        // Column 13 is named hide in SQL but is filled from getHideSession. The read queries
        // filter on hide=0, so any other value keeps the row out of findVisibleSessions,
        // findRecentSessions, findOfficialSessions and findUnreadSessions.
        statement.bindLong(13, entity.getHideSession());
        statement.bindLong(14, entity.getPaperAirplane());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM MsgSession WHERE id=? ;";
        return _query;
      }
    };
    this.deleteBySessionIdStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        // The condition has no owner term, unlike every read query here. Every row with this
        // session_id is removed, whichever owner it belongs to.
        final String _query = "DELETE FROM MsgSession WHERE session_id=? ;";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MsgSession session) {
    // database.setTransactionSuccessful() is reached only if
    // __insertionAdapterOfMsgSession.insert(session) returns normally. database.endTransaction() in
    // the finally block runs on every path, including when the write throws.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOfMsgSession.insert(session);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows the DELETE removed. The result is 0 when no row has this id.
   */
  @Override
  public int deleteById(final String id) {
    database.assertNotSuspendingTransaction();
    // A statement is taken from deleteByIdStatement for each call and handed back through release
    // in the outer finally, after the id is bound.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    // A null id gives the condition id=NULL, which SQL never treats as true. Such a call therefore
    // deletes nothing and returns 0, even if some row has a NULL id.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // The finally blocks are nested, so database.endTransaction() always runs before
    // deleteByIdStatement.release(_stmt), and release runs even when the inner block throws.
    try {
      database.beginTransaction();
      try {
        // executeUpdateDelete reports how many rows matched and were deleted.
        // setTransactionSuccessful runs only if it returns normally, so an exception here rolls
        // the delete back when endTransaction runs.
        final int _result = _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public int deleteBySessionId(final long sid) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteBySessionIdStatement.acquire();
    int _argIndex = 1;
    // The long sid is always bound as a number, so unlike deleteById there is no null case to
    // handle.
    _stmt.bindLong(_argIndex, sid);
    // Same nesting as deleteById: database.endTransaction() runs first, then the statement goes back
    // through release,
    // on every path.
    try {
      database.beginTransaction();
      try {
        // The count covers rows of every owner. For example, two owners each holding a row for the
        // same session_id give a result of 2.
        final int _result = _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteBySessionIdStatement.release(_stmt);
    }
  }

  /**
   * Returns the first row matching both session_id and owner, or null when none matches. LIMIT 1
   * means any further matching rows are never read.
   */
  @Override
  public MsgSession findBySessionId(final long sessionId, final long owner) {
    final String _sql = "SELECT * From MsgSession where session_id=? AND owner=? LIMIT 1;";
    final int _argCount = 2;
    // RoomSQLiteQuery.acquire hands out a pooled query sized for _argCount arguments. That count
    // must equal the number of placeholders in _sql. The query goes back to the pool through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, owner);
    database.assertNotSuspendingTransaction();
    // The null argument means no cancellation signal is passed, so once started the query runs
    // until the cursor is returned.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the order in which SELECT * returns them does not
      // matter. getColumnIndexOrThrow throws if a name is absent from the result, for example
      // after a column is renamed without updating these strings.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      final MsgSession _result;
      // moveToFirst returns false for an empty result. That is the only path to a null return.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        // id and session are the only columns checked for NULL. Every numeric column is read with
        // getLong or getInt directly, without a NULL check.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        // session_type, is_official, unread_cnt, is_risk, hide and paper_airplane are read as int.
        // The id-like columns and time are read as long. These types have to match the parameter
        // types of the MsgSession constructor used below.
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        // parseSession receives null whenever the session column is NULL in the row.
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        // The arguments follow the order of the MsgSession constructor's parameters, which is also
        // the insert column order. Swapping two arguments of the same type, such as targetId and
        // sessionId, would still compile but would put the values in the wrong fields.
        _result = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the normal path and the
      // exception path. A query released while its cursor is still open could be reused by another
      // caller.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MsgSession findByTargetId(final long targetId, final long owner) {
    final String _sql = "SELECT * From MsgSession where target_id=? AND owner=? LIMIT 1;";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, owner);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      final MsgSession _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        // When the session column is NULL, parseSession receives null, exactly as in
        // findBySessionId.
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        _result = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MsgSession> findVisibleSessions(final long id) {
    final String _sql = "SELECT * FROM MsgSession WHERE owner=? AND hide=0 ORDER BY time DESC;";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      // getCount gives the row total up front, so the list is allocated once at its final size.
      final List<MsgSession> _result = new ArrayList<MsgSession>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext both advances and tells the loop
      // when the rows run out. Zero rows leave the list empty.
      while (_cursor.moveToNext()) {
        final MsgSession _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        _item = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MsgSession> findRecentSessions(final long id, final long time) {
    // The strict less-than leaves out rows whose time equals the bound. For example, with rows at
    // 1000, 1000 and 990 and a bound of 1000, only the 990 row comes back.
    final String _sql = "SELECT * FROM MsgSession WHERE owner=? AND time<? AND hide=0 ORDER BY time DESC LIMIT 50;";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      final List<MsgSession> _result = new ArrayList<MsgSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MsgSession _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        _item = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MsgSession> findOfficialSessions(final long id) {
    // There is no ORDER BY, so callers must not rely on the order of the returned list.
    final String _sql = "SELECT * FROM MsgSession WHERE is_official=1 AND owner=? AND hide=0";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      // The rows are mapped exactly as in findVisibleSessions. A NULL session column becomes
      // parseSession(null) here as well.
      final List<MsgSession> _result = new ArrayList<MsgSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MsgSession _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        _item = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MsgSession> findUnreadSessions(final long id) {
    // Lists sessions with at least one unread message, hidden ones excluded and order not fixed.
    // This set is not the one sumUnreadCount sums, which counts official sessions only and
    // includes hidden ones.
    final String _sql = "SELECT * FROM MsgSession WHERE unread_cnt>0 AND owner=? AND hide=0";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_id");
      final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsOfficial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final int _cursorIndexOfIsRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "is_risk");
      final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = CursorUtil.getColumnIndexOrThrow(_cursor, "paper_airplane");
      // Every row in this list has unread_cnt above 0, because the query filters on it. A row
      // whose count is 0 or negative never appears.
      final List<MsgSession> _result = new ArrayList<MsgSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MsgSession _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpOwner;
        _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
        final long _tmpTargetId;
        _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
        final int _tmpSessionType;
        _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpIsOfficial;
        _tmpIsOfficial = _cursor.getInt(_cursorIndexOfIsOfficial);
        final int _tmpUnreadCnt;
        _tmpUnreadCnt = _cursor.getInt(_cursorIndexOfUnreadCnt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSession);
        }
        final MessageSession _tmpSession;
        _tmpSession = converter.parseSession(_tmp);
        final int _tmpIsRisk;
        _tmpIsRisk = _cursor.getInt(_cursorIndexOfIsRisk);
        final int _tmpHideSession;
        _tmpHideSession = _cursor.getInt(_cursorIndexOfHide);
        final int _tmpPaperAirplane;
        _tmpPaperAirplane = _cursor.getInt(_cursorIndexOfPaperAirplane);
        _item = new MsgSession(_tmpId,_tmpOwner,_tmpTargetId,_tmpSessionType,_tmpSessionId,_tmpMsgId,_tmpLocalId,_tmpTime,_tmpIsOfficial,_tmpUnreadCnt,_tmpSession,_tmpIsRisk,_tmpHideSession,_tmpPaperAirplane);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int sumUnreadCount(final long id) {
    final String _sql = "SELECT SUM(unread_cnt) FROM MsgSession WHERE owner=? AND is_official=1;";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // An aggregate query always returns one row. With no matching rows, SUM yields NULL in that
      // row, so moveToFirst still succeeds, and the result is whatever getInt gives for NULL
      // rather than the 0 assigned in the else branch.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long findMaxMsgId(final long id) {
    final String _sql = "SELECT Max(msg_id) FROM MsgSession WHERE owner=? AND msg_id >0;";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // If the owner has no row with a positive msg_id, Max yields a single NULL row. In that
        // case the value comes from getLong on NULL, not from the else branch.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
