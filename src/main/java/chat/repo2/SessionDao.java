/*
 * Room queries over the MsgSession table. Every read filters by owner, and the four list queries
 * also keep only rows with hide=0. The two deletes match on session_id or id alone, with no owner
 * filter. insert uses REPLACE, so a session whose primary key already exists overwrites that row
 * instead of failing.
 */
package chat.repo2;

import app.chat.MsgSession;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * findRecentSessions pages by time: pass the time of the last session already shown to get up to
 * 50 older visible ones, newest first. findMaxMsgId ignores rows whose msg_id is 0 or less, and
 * sumUnreadCount totals unread_cnt over official sessions only, hidden ones included.
 */
@Dao
public interface SessionDao {

    // ==================== 查询语句 ====================

    /**
     * 根据 sessionId 和 owner 获取单个会话
     */
    @Query("SELECT * From MsgSession where session_id=:sessionId AND owner=:owner LIMIT 1;")
    @Nullable
    MsgSession findBySessionId(long sessionId, long owner);

    /**
     * 根据 targetId 和 owner 获取单个会话
     */
    @Query("SELECT * From MsgSession where target_id=:targetId AND owner=:owner LIMIT 1;")
    @Nullable
    MsgSession findByTargetId(long targetId, long owner);

    /**
     * 获取所有未隐藏的会话，按时间倒序
     */
    @Query("SELECT * FROM MsgSession WHERE owner=:id AND hide=0 ORDER BY time DESC;")
    @Nullable
    List<MsgSession> findVisibleSessions(long id);

    /**
     * 获取分页会话（每页 50 条）
     */
    @Query("SELECT * FROM MsgSession WHERE owner=:id AND time<:time AND hide=0 ORDER BY time DESC LIMIT 50;")
    @Nullable
    List<MsgSession> findRecentSessions(long id, long time);

    /**
     * 获取所有有未读消息的会话
     */
    @Query("SELECT * FROM MsgSession WHERE unread_cnt>0 AND owner=:id AND hide=0")
    @Nullable
    List<MsgSession> findUnreadSessions(long id);

    /**
     * 获取所有官方会话
     */
    @Query("SELECT * FROM MsgSession WHERE is_official=1 AND owner=:id AND hide=0")
    @Nullable
    List<MsgSession> findOfficialSessions(long id);

    /**
     * 获取最大 msgId
     */
    @Query("SELECT Max(msg_id) FROM MsgSession WHERE owner=:id AND msg_id >0;")
    long findMaxMsgId(long id);

    /**
     * 计算官方会话的总未读消息数
     */
    @Query("SELECT SUM(unread_cnt) FROM MsgSession WHERE owner=:id AND is_official=1;")
    int sumUnreadCount(long id);

    // ==================== 写入 / 更新语句 ====================

    /**
     * 插入或替换会话
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NotNull MsgSession session);

    // ==================== 删除 / 清理语句 ====================

    /**
     * 根据 sessionId 删除会话
     */
    @Query("DELETE FROM MsgSession WHERE session_id=:sid ;")
    int deleteBySessionId(long sid);

    /**
     * 根据 id 删除会话
     */
    @Query("DELETE FROM MsgSession WHERE id=:id ;")
    int deleteById(@NotNull String id);
}
