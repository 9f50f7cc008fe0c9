package chat.repo2;

import android.database.Cursor;

import h4.f2_2;
import h4.v_2;
import h4.w1_2;
import h4.z1_2;

import app.chat.ChatJsonConverter;
import app.chat.MessageSession;
import app.chat.MsgSession;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l4.a_2;
import l4.b_2;
import p4.i_2;

/**
 * Reads and writes MsgSession rows: one upsert, two deletes, and read queries that all filter on
 * owner. Every public method calls database.d() before it touches a statement or cursor.
 */
public final class MsgSessionDao implements SessionDao {
  public final w1_2 database;

  public final v_2<MsgSession> __insertionAdapterOfMsgSession;

  public final f2_2 deleteByIdStatement;

  public final f2_2 deleteBySessionIdStatement;

  /**
   * A single converter belongs to each DAO and is used both by the insert binder and by every read
   * path.
   */
  public final ChatJsonConverter converter = new ChatJsonConverter();

  public MsgSessionDao(@NonNull final w1_2 database) {
    this.database = database;
    this.__insertionAdapterOfMsgSession = new v_2<MsgSession>(database) {
      @Override
      @NonNull
      public String e() {
        // INSERT OR REPLACE deletes any row that collides on the primary key or a unique column
        // and writes the new one, so insert also serves as update. The fourteen placeholders are
        // bound by position in i(), so the column order here and the bind indices there must
        // change together.
        return "INSERT OR REPLACE INTO `MsgSession` (`id`,`owner`,`target_id`,`session_type`,`session_id`,`msg_id`,`local_id`,`time`,`is_official`,`unread_cnt`,`session`,`is_risk`,`hide`,`paper_airplane`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(@NonNull final i_2 statement, @NonNull final MsgSession entity) {
        // id and the session JSON are the only values with a null branch; the other twelve are
        // bound directly without one.
        if (entity.getId() == null) {
          statement.t2(1);
        } else {
          statement.x0(1, entity.getId());
        }
        statement.v1(2, entity.getOwner());
        statement.v1(3, entity.getTargetId());
        statement.v1(4, entity.getSessionType());
        statement.v1(5, entity.getSessionId());
        statement.v1(6, entity.getMsgId());
        statement.v1(7, entity.getLocalId());
        statement.v1(8, entity.getTime());
        statement.v1(9, entity.getIsOfficial());
        statement.v1(10, entity.getUnreadCnt());
        // The session object is stored as JSON text in column 11 and rebuilt with parseMember on
        // every read. memberToJson and parseMember must stay inverse of each other, or reloaded
        // rows will differ from what was written.
        final String _tmp = converter.memberToJson(entity.getSession());
        if (_tmp == null) {
          statement.t2(11);
        } else {
          statement.x0(11, _tmp);
        }
        statement.v1(12, entity.getIsRisk());
        statement.v1(13, entity.getHideSession());
        statement.v1(14, entity.getPaperAirplane());
      }
    };
    this.deleteByIdStatement = new f2_2(database) {
      @Override
      @NonNull
      public String e() {
        final String _query = "DELETE FROM MsgSession WHERE id=? ;";
        return _query;
      }
    };
    this.deleteBySessionIdStatement = new f2_2(database) {
      @Override
      @NonNull
      public String e() {
        // Matches on session_id alone, so rows of every owner with that session id are removed,
        // unlike the lookups, which also filter on owner.
        final String _query = "DELETE FROM MsgSession WHERE session_id=? ;";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MsgSession message) {
    // database.Q() is reached only if __insertionAdapterOfMsgSession.k(message) returns normally.
    // database.k() in the finally block runs on every path, including when the write throws.
    database.d();
    database.e();
    try {
      __insertionAdapterOfMsgSession.k(message);
      database.Q();
    } finally {
      database.k();
    }
  }

  @Override
  public int deleteById(final String id) {
    database.d();
    // A statement is taken from deleteByIdStatement for each call and handed back through h in the
    // outer finally, after the id is bound.
    final i_2 _stmt = deleteByIdStatement.b();
    int _argIndex = 1;
    if (id == null) {
      _stmt.t2(_argIndex);
    } else {
      _stmt.x0(_argIndex, id);
    }
    // The finally blocks are nested, so database.k() always runs before
    // deleteByIdStatement.h(_stmt), and h runs even when the inner block throws.
    try {
      database.e();
      try {
        final int _result = _stmt.H0();
        database.Q();
        return _result;
      } finally {
        database.k();
      }
    } finally {
      deleteByIdStatement.h(_stmt);
    }
  }

  @Override
  public int deleteBySessionId(final long sid) {
    database.d();
    final i_2 _stmt = deleteBySessionIdStatement.b();
    int _argIndex = 1;
    // sid is a primitive long, so unlike deleteById there is no null branch.
    _stmt.v1(_argIndex, sid);
    // Same nesting as deleteById: database.k() runs first, then the statement goes back through h,
    // on every path.
    try {
      database.e();
      try {
        final int _result = _stmt.H0();
        database.Q();
        return _result;
      } finally {
        database.k();
      }
    } finally {
      deleteBySessionIdStatement.h(_stmt);
    }
  }

  @Override
  public MsgSession getBySessionId(final long sessionId, final long owner) {
    // LIMIT 1 without ORDER BY: if several rows share this session_id and owner, which one is
    // returned is not defined. Returns null when no row matches.
    final String _sql = "SELECT * From MsgSession where session_id=? AND owner=? LIMIT 1;";
    final int _argCount = 2;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, sessionId);
    _argIndex = 2;
    _statement.v1(_argIndex, owner);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the column order
      // of SELECT * does not matter to the mapping below.
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
      final MsgSession _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        // id is read with a null check so that a NULL column becomes a null String. The numeric
        // columns are read with no such check.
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
        // parseMember receives null whenever the session column is NULL in the row.
        _tmpSession = converter.parseMember(_tmp);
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
  public MsgSession getByTargetId(final long targetId, final long owner) {
    // Same lookup keyed by target_id instead of session_id. Returns null when no row matches, and
    // the pick among several matches is not defined.
    final String _sql = "SELECT * From MsgSession where target_id=? AND owner=? LIMIT 1;";
    final int _argCount = 2;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, targetId);
    _argIndex = 2;
    _statement.v1(_argIndex, owner);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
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
        _tmpSession = converter.parseMember(_tmp);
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
  public List<MsgSession> getSessionsByOwner(final long id) {
    // Hidden sessions are left out and the newest time comes first. The parameter named id is
    // matched against owner.
    final String _sql = "SELECT * FROM MsgSession WHERE owner=? AND hide=0 ORDER BY time DESC;";
    final int _argCount = 1;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
      // The list is created with the row count as its capacity. An empty result gives an empty
      // list, never null.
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
        _tmpSession = converter.parseMember(_tmp);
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
  public List<MsgSession> getSessionsBefore(final long id, final long time) {
    // Pages go backwards in time: pass the time of the last session from the previous page to get
    // up to 50 older ones. The comparison is strict, so after a page ending at time 1000 the next
    // call starts below 1000, and rows that also have time 1000 but fell past the limit are not
    // returned by it. The parameter named id is matched against owner.
    final String _sql = "SELECT * FROM MsgSession WHERE owner=? AND time<? AND hide=0 ORDER BY time DESC LIMIT 50;";
    final int _argCount = 2;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    _argIndex = 2;
    _statement.v1(_argIndex, time);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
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
        _tmpSession = converter.parseMember(_tmp);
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
  public List<MsgSession> getOfficialSessions(final long id) {
    // There is no ORDER BY here, so callers should not rely on the order of the list.
    final String _sql = "SELECT * FROM MsgSession WHERE is_official=1 AND owner=? AND hide=0";
    final int _argCount = 1;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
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
        _tmpSession = converter.parseMember(_tmp);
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
  public List<MsgSession> getUnreadSessions(final long id) {
    // Lists sessions with at least one unread message, hidden ones excluded and order not fixed.
    // This set is not the one getUnreadTotal sums, which counts official sessions only and
    // includes hidden ones.
    final String _sql = "SELECT * FROM MsgSession WHERE unread_cnt>0 AND owner=? AND hide=0";
    final int _argCount = 1;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfOwner = a_2.e(_cursor, "owner");
      final int _cursorIndexOfTargetId = a_2.e(_cursor, "target_id");
      final int _cursorIndexOfSessionType = a_2.e(_cursor, "session_type");
      final int _cursorIndexOfSessionId = a_2.e(_cursor, "session_id");
      final int _cursorIndexOfMsgId = a_2.e(_cursor, "msg_id");
      final int _cursorIndexOfLocalId = a_2.e(_cursor, "local_id");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfIsOfficial = a_2.e(_cursor, "is_official");
      final int _cursorIndexOfUnreadCnt = a_2.e(_cursor, "unread_cnt");
      final int _cursorIndexOfSession = a_2.e(_cursor, "session");
      final int _cursorIndexOfIsRisk = a_2.e(_cursor, "is_risk");
      final int _cursorIndexOfHide = a_2.e(_cursor, "hide");
      final int _cursorIndexOfPaperAirplane = a_2.e(_cursor, "paper_airplane");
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
        _tmpSession = converter.parseMember(_tmp);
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
  public int getUnreadTotal(final long id) {
    // Only official sessions are summed, and hidden ones are counted too, because unlike the list
    // queries this one has no hide=0 filter. An aggregate without GROUP BY always yields exactly
    // one row, so moveToFirst succeeds even when nothing matches; that row then holds NULL, not a
    // stored zero.
    final String _sql = "SELECT SUM(unread_cnt) FROM MsgSession WHERE owner=? AND is_official=1;";
    final int _argCount = 1;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // This query always returns one row, so this branch only covers a cursor that comes back
        // with no rows at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getMaxMsgId(final long id) {
    // Rows whose msg_id is zero or below are left out of the maximum; for msg_id values 0, 7 and
    // 12 the result is 12. With no positive msg_id for this owner, the single aggregate row holds
    // NULL.
    final String _sql = "SELECT Max(msg_id) FROM MsgSession WHERE owner=? AND msg_id >0;";
    final int _argCount = 1;
    final z1_2 _statement = z1_2.d(_sql, _argCount);
    int _argIndex = 1;
    _statement.v1(_argIndex, id);
    database.d();
    final Cursor _cursor = b_2.f(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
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
    // This DAO declares no dependent classes.
    return Collections.emptyList();
  }
}
