/*
 * Serializable record of one comment: its id, text, author id and name, the story it belongs to,
 * post date and a delete flag, with a toString that lists every field.
 */
package com.garvora.bulletin.dto;

import java.io.Serializable;

public class CommentDto implements Serializable {

	public String id;
	public String comment;
	public String user_id;
	public String user_name;
	public String story_id;
	public String postdate;
	public boolean isCommentDelete;

	@Override
	public String toString() {
		return "CommentDto{" +
				"id='" + id + '\'' +
				", comment='" + comment + '\'' +
				", user_id='" + user_id + '\'' +
				", user_name='" + user_name + '\'' +
				", story_id='" + story_id + '\'' +
				", postdate='" + postdate + '\'' +
				", isCommentDelete=" + isCommentDelete +
				'}';
	}
}
