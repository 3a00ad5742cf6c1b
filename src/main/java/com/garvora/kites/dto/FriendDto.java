/*
 * Serializable data for one friend row, as bound by the kite list. toString prints every field in
 * a fixed order and single-quotes the string values.
 */
package com.garvora.kites.dto;

import java.io.Serializable;

public class FriendDto implements Serializable{

    public String id;
    public String friend_id;
    public String friend_name;
    public String posttime;
    public boolean isDeleteChat;
    public String profile_picture;

    @Override
    public String toString() {
        return "FriendDto{" +
                "id='" + id + '\'' +
                ", friend_id='" + friend_id + '\'' +
                ", friend_name='" + friend_name + '\'' +
                ", posttime='" + posttime + '\'' +
                ", isDeleteChat=" + isDeleteChat +
                ", profile_picture='" + profile_picture + '\'' +
                '}';
    }
}
