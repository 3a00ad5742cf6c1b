/*
 * Gson target that reads the JSON object under "information" into one UserDto.
 */
package com.garvora.login.wrapper;

import com.garvora.login.dto.UserDto;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserWrapper implements Serializable {
    @SerializedName("information")
    public UserDto userDto;
}
