package com.dranoro.xingjing.imbase.repo.db;

import chat.repo2.ChatMessageDao;
import chat.repo2.SessionDao;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.chat.ChatJsonConverter;
import app.chat.ChatMessage;
import app.chat.MsgSession;

import org.jetbrains.annotations.NotNull;

/**
 * The two entities and version 2 must match the two tables and the value 2 given to RoomOpenHelper.Delegate in
 * MessageDB_Impl.createOpenHelper.
 */
@Database(entities = {MsgSession.class, ChatMessage.class}, exportSchema = false, version = 2)
@TypeConverters({ChatJsonConverter.class})
public abstract class MessageDB extends RoomDatabase {
    @NotNull
    public abstract ChatMessageDao chatMessageDao();

    @NotNull
    public abstract SessionDao sessionDao();
}
