/*
 * Declares raw-query reads for chat message tables. Every method takes a SupportSQLiteQuery built
 * by the caller, so the table name and SQL are chosen at call time. Empty observedEntities means
 * Room tracks no table for these queries. The methods differ only in result shape: one message, a
 * Long scalar, a list, or an int.
 */
package chat.repo2;

import app.chat.ChatMessage;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ChatMessageDaoImpl implements every method by hand.
 */
@Dao
public interface ChatMessageDao {

    // ==================== 单条查询（返回实体） ====================

    /** 查询单条消息 */
    @Nullable
    @RawQuery(observedEntities = {})
    ChatMessage findFirst(@NotNull SupportSQLiteQuery query);

    /** 查询单条消息 */
    @Nullable
    @RawQuery(observedEntities = {})
    ChatMessage findSingle(@NotNull SupportSQLiteQuery query);

    // ==================== 标量查询 ====================

    /** 查询最大 msgId */
    @Nullable
    @RawQuery(observedEntities = {})
    Long findMaxMsgId(@NotNull SupportSQLiteQuery query);

    // ==================== 列表查询 ====================

    /** 查询消息列表 */
    @Nullable
    @RawQuery(observedEntities = {})
    List<ChatMessage> findAll(@NotNull SupportSQLiteQuery query);

    // ==================== 通用查询 ====================

    /** 执行查询并返回第一列的整数值 */
    @RawQuery(observedEntities = {})
    int count(@NotNull SupportSQLiteQuery query);

    /** 执行查询并返回第一列的整数值 */
    @RawQuery(observedEntities = {})
    int countRows(@NotNull SupportSQLiteQuery query);
}
