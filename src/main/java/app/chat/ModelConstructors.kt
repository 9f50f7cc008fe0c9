/*
 * Kotlin factory functions that forward named parameters to the Java constructors, filling the
 * positions these callers never pass with fixed values.
 */
package app.chat

/**
 * Kotlin constructors of the chat models with the parameter names and defaults the engine's
 * callers use (the Java classes take every field in order).
 */
fun MsgSession(
    sessionId: String,
    ownerMid: Long,
    otherMid: Long,
    sessionType: Int,
    serverSessionId: Long,
    msgId: Long,
    localMsgId: Long,
    time: Long,
    officialFlag: Int,
    unread: Int,
    other: MessageSession,
    risk: Int = 0,
    paperAirplane: Int = 0
): MsgSession = MsgSession(
    sessionId, ownerMid, otherMid, sessionType, serverSessionId, msgId, localMsgId, time,
    officialFlag, unread, other, risk, 0, paperAirplane
)

/**
 * A session with toUser, holding chatMsg as its message.
 */
fun MessageSession(
    sessionId: Long,
    sessionType: Int,
    unreadCount: Int,
    fromUser: Long,
    toUser: Long,
    chatMsg: ChatMessage?
): MessageSession = MessageSession(sessionId, sessionType, unreadCount, true, null, toUser, chatMsg, 0, 0)

/**
 * The seventh slot gets null and the two after status get 0 and false: ChatMessage(1, 2, 3, "hi",
 * 0, t, 1) passes (1, 2, 3, "hi", 0, t, null, 1, 0, false).
 */
fun ChatMessage(
    msgId: Long,
    fromUser: Long,
    toUser: Long,
    content: String,
    mType: Int,
    time: Long,
    status: Int
): ChatMessage = ChatMessage(msgId, fromUser, toUser, content, mType, time, null, status, 0, false)
