/*
 * Callback interface: an implementer receives the CommentDto whose row is deleted.
 */
package com.garvora.common;

import com.garvora.bulletin.dto.CommentDto;

public interface OnDeleteRowListener {
	void onDeleteRow(CommentDto commentDto);
}
