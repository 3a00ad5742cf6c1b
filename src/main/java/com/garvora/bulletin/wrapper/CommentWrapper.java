/*
 * Serializable holder whose information field carries a list of CommentDto objects.
 */
package com.garvora.bulletin.wrapper;

import com.garvora.bulletin.dto.CommentDto;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentWrapper implements Serializable {
	public ArrayList<CommentDto> information;
}
