/*
 * Serializable chat message record, which lets it travel as an intent extra between screens.
 */
package com.garvora.grapeVine.dto;

import java.io.Serializable;

public class ChatDto implements Serializable{
    /**
     * All fields are strings as received. posttime is parsed by GrapeVineAdapter.DateBySort as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String id, user_id, user_name, user_email, chat_text, posttime, msg_id;
    public boolean isDeleteChat;

    @Override
    public String toString() {
        // Prints every field and quotes the string ones.
        return "ChatDto{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_email='" + user_email + '\'' +
                ", chat_text='" + chat_text + '\'' +
                ", posttime='" + posttime + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", isDeleteChat=" + isDeleteChat +
                '}';
    }
}
