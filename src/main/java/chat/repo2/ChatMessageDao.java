package chat.repo2;

import app.chat.ChatMessage;

import h4.k_2;
import h4.q1_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import p4.g_2;

/**
 * Every method runs the raw SQL its caller builds and reads the result through ChatMessageDaoImpl.
 * count and countRows are also used for CREATE and DROP statements and then return 0.
 */
@k_2
public interface ChatMessageDao {

    // ==================== 单条查询（返回实体） ====================

    /** 查询单条消息 */
    @Nullable
    @q1_2(observedEntities = {})
    ChatMessage findFirst(@NotNull g_2 query);

    /** 查询单条消息 */
    @Nullable
    @q1_2(observedEntities = {})
    ChatMessage findSingle(@NotNull g_2 query);

    // ==================== 标量查询 ====================

    /** 查询最大 msgId */
    @Nullable
    @q1_2(observedEntities = {})
    Long findMaxMsgId(@NotNull g_2 query);

    // ==================== 列表查询 ====================

    /** 查询消息列表 */
    @Nullable
    @q1_2(observedEntities = {})
    List<ChatMessage> findAll(@NotNull g_2 query);

    // ==================== 通用查询 ====================

    /** 执行查询并返回第一列的整数值 */
    @q1_2(observedEntities = {})
    int count(@NotNull g_2 query);

    /** 执行查询并返回第一列的整数值 */
    @q1_2(observedEntities = {})
    int countRows(@NotNull g_2 query);
}
