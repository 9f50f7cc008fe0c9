/*
 * Gson fills both fields from the response JSON by their serialized names; either is null when its
 * key is absent, and there are no setters.
 */
package app.model;

import app.chat.ChatMessage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of messages from /chat/messages. status "CONTINUE" means older messages remain.
 */
public class MessageFetchResult {
    @SerializedName("status")
    private String status;

    @SerializedName("messages")
    private List<ChatMessage> messages;

    public String getStatus() {
        return status;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }
}
