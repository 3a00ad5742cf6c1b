/*
 * Adapts an InformationDto list to rows and sticky date headers. getView fills recycled rows
 * through ViewHolder. getHeaderId and getHeaderView both derive from getDate, so rows with the
 * same day part share one header. Delete taps reach the listener set through
 * setOnDeleteRowListener. The list is held by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.garvora.bulletin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.base.MyApplication;
import com.garvora.bulletin.dto.InformationDto;
import com.customView.CustomButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Lists stories with title, description and first image, under sticky headers that group them by
 * the day part of their postdate. A row's delete button shows while its isCommentDelete is set.
 */
public class BulletinAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The caller's own list, stored as passed; getCount and getView read it on every call.
     */
    private ArrayList<InformationDto> informationDtoArrayList;
    private LayoutInflater layoutInflater;
    /**
     * May be null; delete taps are then ignored.
     */
    private OnDeleteRowListener onDeleteRowListener;

    public BulletinAdapter(Activity activity, ArrayList<InformationDto> informationDtoArrayList) {
        this.informationDtoArrayList = informationDtoArrayList;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return informationDtoArrayList.size();
    }

    @Override
    public InformationDto getItem(int position) {
        return informationDtoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; a recycled row keeps its
        // ViewHolder in its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.bulletin_row, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        InformationDto informationDto = informationDtoArrayList.get(position);
        viewHolder.tv_storyTitle.setText(informationDto.title);
        viewHolder.tv_storyDescription.setText(informationDto.description);

        // A null or empty image list hides the image; otherwise only the first URL is shown.
        if (informationDto.images != null && !informationDto.images.isEmpty()) {
            viewHolder.iv_storyImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(informationDto.images.get(0), viewHolder.iv_storyImage, MyApplication.options);
        } else {
            // A reused row must not keep loading or showing the previous story's image.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_storyImage);
            viewHolder.iv_storyImage.setVisibility(View.GONE);
        }

        // Visibility and listener are set on every bind, so a recycled row never keeps the
        // previous story's button state or deletes the wrong story.
        viewHolder.btn_deleteStory.setVisibility(informationDto.isCommentDelete ? View.VISIBLE : View.GONE);
        viewHolder.btn_deleteStory.setOnClickListener(v -> {
            if (onDeleteRowListener != null) {
                onDeleteRowListener.onDeleteRow(informationDto);
            }
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Reuses a header view the list hands back; the cast assumes bulletin_header's root view
        // is a TextView.
        TextView tv_storyDate = convertView != null ? (TextView) convertView
                : (TextView) layoutInflater.inflate(R.layout.bulletin_header, parent, false);
        tv_storyDate.setText(getDate(position));
        return tv_storyDate;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose day strings are equal get equal ids, which is how the list groups them under
        // one header.
        return getDate(position).hashCode();
    }

    // "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd"
    private String getDate(int position) {
        String postdate = informationDtoArrayList.get(position).postdate;
        if (postdate == null) {
            return "";
        }
        int space = postdate.indexOf(' ');
        return space < 0 ? postdate : postdate.substring(0, space);
    }

    /**
     * Caches the four child views once per inflated row, so binding does no findViewById lookups.
     */
    public class ViewHolder {

        private TextView tv_storyTitle, tv_storyDescription;
        private ImageView iv_storyImage;
        private CustomButton btn_deleteStory;

        public ViewHolder(View view) {
            tv_storyTitle = view.findViewById(R.id.tv_storyTitle);
            tv_storyDescription = view.findViewById(R.id.tv_storyDescription);
            iv_storyImage = view.findViewById(R.id.iv_storyImage);
            btn_deleteStory = view.findViewById(R.id.btn_deleteStory);
        }
    }

    /**
     * Receives the story whose delete button was tapped.
     */
    public interface OnDeleteRowListener {
        void onDeleteRow(InformationDto informationDto);
    }

    /**
     * Replaces any earlier listener; rows bound before the call use the new one when tapped,
     * because their click handler reads this field.
     */
    public void setOnDeleteRowListener(OnDeleteRowListener onDeleteRowListener) {
        this.onDeleteRowListener = onDeleteRowListener;
    }
}
