/*
 * Lists the user's friends as kite rows. Each row has the friend's name, a profile picture fetched
 * by Universal Image Loader with a progress bar, and a delete button. getView recycles rows
 * through a tagged ViewHolder and binds the FriendDto at that position. Delete clicks are not
 * handled here; they go to the listener set through setOnDeleteItemClickListener, which receives
 * the row position.
 */
package com.garvora.kites.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.base.MyApplication;
import com.garvora.kites.dto.FriendDto;
import com.customView.CustomButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class KiteScreenAdapter extends ArrayAdapter<FriendDto> {

    private Activity activity;
    private ArrayList<FriendDto> friendDtoArrayList;
    private LayoutInflater layoutInflater;
    private onDeleteItemClickListener onDeleteItemClickListener;

    public KiteScreenAdapter(Activity activity, ArrayList<FriendDto> friendDtoArrayList) {
        super(activity, 0, friendDtoArrayList);
        this.activity = activity;
        this.friendDtoArrayList = friendDtoArrayList;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override

    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.kite_row, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        FriendDto friendDto = friendDtoArrayList.get(position);

        viewHolder.tv_userName.setText(friendDto.friend_name);


        // The picture is loaded only when profile_picture is not the empty string; otherwise the
        // progress bar is hidden. The trailing progress callback turns the loaded and total sizes
        // into a percentage, so 512 of 2048 gives Math.round(25.0) = 25.
        if (!friendDto.profile_picture.equalsIgnoreCase(""))
            ImageLoader.getInstance().displayImage(friendDto.profile_picture, viewHolder.iv_profile, MyApplication.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Progress resets to 0 and the bar appears when a load begins. The bar
                            // disappears again on either completion or failure.
                            viewHolder.progressBar.setProgress(0);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }
                    }, (imageUri, view1, current, total) -> viewHolder.progressBar.setProgress(Math.round(100.0f * current / total
                    )

            ));
        else {
            viewHolder.progressBar.setVisibility(View.GONE);

        }

        // The click listener is replaced on every bind, so a recycled row reports its current
        // position rather than the one it was first built for. With no listener set, a click does
        // nothing.
        viewHolder.btn_delete.setOnClickListener(view1 -> {

            if(onDeleteItemClickListener!=null){
                onDeleteItemClickListener.onDeleteClick(position);
            }


        });

        return view;
    }


    /**
     * Holds the row's views, looked up once per inflated row and kept as the row's tag.
     */
    private class ViewHolder {

        private TextView tv_userName, tv_chat;
        private ImageView iv_profile;
        private CustomButton btn_delete;
        private ProgressBar progressBar;

        public ViewHolder(View view) {

            tv_userName = view.findViewById(R.id.tv_userName);
            tv_chat = view.findViewById(R.id.tv_chat);
            iv_profile = view.findViewById(R.id.iv_profile);
            btn_delete = view.findViewById(R.id.btn_delete);
            progressBar = view.findViewById(R.id.progress);


        }
    }

    /**
     * Callback for the delete button. position is the adapter index the tapped row had when it was
     * last bound.
     */
    public interface onDeleteItemClickListener{
        void onDeleteClick(int position);
    }


    /**
     * Rows read this field at click time, so rows already on screen use the new listener at once.
     * Passing null turns delete clicks off.
     */
    public  void setOnDeleteItemClickListener(onDeleteItemClickListener onDeleteItemClickListener){
        this.onDeleteItemClickListener=onDeleteItemClickListener;
    }

}
