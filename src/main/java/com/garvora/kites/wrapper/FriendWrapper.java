/*
 * Serializable holder for a list of FriendDto entries in the public field firends.
 */
package com.garvora.kites.wrapper;

import com.garvora.kites.dto.FriendDto;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendWrapper  implements Serializable {

    public ArrayList<FriendDto> firends;
}
