package com.garvora.grapeVine.wrapper;

import com.garvora.grapeVine.dto.ChatDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper for the list of public chat messages
 */
public class ChatListWrapper implements Serializable {

    /**
     * May be null; getMapMessages then returns an empty map.
     */
    public ArrayList<ChatDto> chats;

    /**
     * Maps each chat message by its message id
     */
    public HashMap<String, ChatDto> getMapMessages() {
        HashMap<String, ChatDto> map = new HashMap<>();
        if (chats != null) {
            for (ChatDto chatDto : chats) {
                map.put(chatDto.msg_id, chatDto);
            }
        }
        return map;
    }
}
