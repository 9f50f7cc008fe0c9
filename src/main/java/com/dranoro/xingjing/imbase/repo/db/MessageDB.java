package com.dranoro.xingjing.imbase.repo.db;

import dao.ChatMessageDao;
import chat.repo2.SessionDao;

import h4.l2_2;
import h4.l_2;
import h4.w1_2;

import app.chat.ChatJsonConverter;
import model.ChatMessage;
import model.MsgSession;

import org.jetbrains.annotations.NotNull;

/**
 * The two entities and version 2 must match the two tables and the value 2 given to y1_2.b_2 in
 * MessageDB_Impl.j.
 */
@l_2(entities = {MsgSession.class, ChatMessage.class}, exportSchema = false, version = 2)
@l2_2({ChatJsonConverter.class})
public abstract class MessageDB extends w1_2 {
    @NotNull
    public abstract ChatMessageDao chatMessageDao();

    @NotNull
    public abstract SessionDao sessionDao();
}
