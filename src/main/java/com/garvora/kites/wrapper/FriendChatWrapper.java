package com.garvora.kites.wrapper;

import com.garvora.kites.dto.FriendChatDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper for the list of friend chat messages
 */
public class FriendChatWrapper  implements Serializable {

    /**
     * May be null; getMapMessages then returns an empty map.
     */
    public ArrayList<FriendChatDto> chats;




    /**
     * Maps each chat message by its message id
     */
    public HashMap<String, FriendChatDto> getMapMessages()
    {
        HashMap<String, FriendChatDto>  map=new HashMap<>();

        if(chats!=null)
        {
            for(FriendChatDto friendDto:chats)
            {
                map.put(friendDto.msg_id,friendDto);
            }
        }

        return map;
    }
}
