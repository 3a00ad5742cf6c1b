/*
 * Binds CommentDto rows through a ViewHolder stored in each view's tag. ArrayAdapter takes count
 * and items from the same list passed to super, and getView reads that list directly. Delete taps
 * go to the shared OnDeleteRowListener.
 */
package com.garvora.bulletin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.bulletin.dto.CommentDto;
import com.garvora.common.OnDeleteRowListener;
import com.customView.CustomButton;

import java.util.ArrayList;

/**
 * Lists a story's comments with author, text and date. A row's delete button shows while its
 * isCommentDelete is set.
 */
public class CommentAdapter extends ArrayAdapter<CommentDto> {

    private ArrayList<CommentDto> commentDtoArrayList;
    private LayoutInflater layoutInflater;
    private OnDeleteRowListener onDeleteRowListener;

    public CommentAdapter(Activity activity, ArrayList<CommentDto> commentDtoArrayList) {
        // Resource id 0 is passed because getView inflates comment_row itself and ArrayAdapter
        // never builds a view on its own.
        super(activity, 0, commentDtoArrayList);
        this.commentDtoArrayList = commentDtoArrayList;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when there is no recycled view; otherwise it reuses the ViewHolder kept in
        // the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.comment_row, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CommentDto commentDto = commentDtoArrayList.get(position);
        viewHolder.tv_commentUser.setText(commentDto.user_name);
        viewHolder.tv_commentText.setText(commentDto.comment);
        viewHolder.tv_commentDate.setText(commentDto.postdate);

        // Set on every bind, so a recycled row shows the button only for this comment and the
        // click deletes this comment.
        viewHolder.btn_deleteComment.setVisibility(commentDto.isCommentDelete ? View.VISIBLE : View.GONE);
        viewHolder.btn_deleteComment.setOnClickListener(v -> {
            if (onDeleteRowListener != null) {
                onDeleteRowListener.onDeleteRow(commentDto);
            }
        });
        return view;
    }

    private class ViewHolder {

        private TextView tv_commentUser, tv_commentText, tv_commentDate;
        private CustomButton btn_deleteComment;

        public ViewHolder(View view) {
            tv_commentUser = view.findViewById(R.id.tv_commentUser);
            tv_commentText = view.findViewById(R.id.tv_commentText);
            tv_commentDate = view.findViewById(R.id.tv_commentDate);
            btn_deleteComment = view.findViewById(R.id.btn_deleteComment);
        }
    }

    /**
     * May be set to null, after which delete taps do nothing.
     */
    public void setOnDeleteRowListener(OnDeleteRowListener onDeleteRowListener) {
        this.onDeleteRowListener = onDeleteRowListener;
    }
}
