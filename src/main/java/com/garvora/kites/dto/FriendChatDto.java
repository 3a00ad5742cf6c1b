package com.garvora.kites.dto;

import java.io.Serializable;

/**
 * One chat message from the server. posttime is parsed as "yyyy-MM-dd HH:mm:ss".
 */
public class FriendChatDto implements Serializable{
    public String id;
    public String user_id;
    public String user_name;
    public String friend_id;
    public String friend_name;
    public String posttime;
    public String chat_text;
    public String msg_id;

}
