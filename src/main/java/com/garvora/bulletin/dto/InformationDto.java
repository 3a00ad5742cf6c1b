/*
 * Serializable record of one story: id, author id, title, description, a list of image strings,
 * post date and a delete flag; toString prints each field, the image list through its own
 * toString.
 */
package com.garvora.bulletin.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationDto implements Serializable {
	public String id;
	public String user_id;
	public String title;
	public String description;
	public ArrayList<String> images;
	public String postdate;
	public boolean isCommentDelete;

	@Override
	public String toString() {
		return "InformationDto{" +
				"id='" + id + '\'' +
				", user_id='" + user_id + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", images=" + images +
				", postdate='" + postdate + '\'' +
				", isCommentDelete=" + isCommentDelete +
				'}';
	}
}
