/*
 * Plain serializable user record whose public fields hold string flags such as speech,
 * description, subscription and restriction; the screens compare these flags against "1" or "0".
 */
package com.garvora.login.dto;

import java.io.Serializable;

public class UserDto implements Serializable {
    public String id, name, email_id, speech, subscription, restriction, description;
    public boolean isKeepMeLoggedIn;
    public String profile_picture;

    @Override
    public String toString() {
        // Lists every field except subscription and restriction.
        return "UserDto{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email_id='" + email_id + '\'' +
                ", speech='" + speech + '\'' +
                ", description='" + description + '\'' +
                ", isKeepMeLoggedIn=" + isKeepMeLoggedIn +
                ", profile_picture='" + profile_picture + '\'' +
                '}';
    }
}
