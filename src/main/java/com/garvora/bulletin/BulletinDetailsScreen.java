/*
 * Shows one bulletin story taken from the fragment arguments: its description, its first image
 * and, when present, a second image, each with its own progress bar fed by the image loader. On
 * creation it reads the stored user to hide or show the bottom banner, and raises a persisted view
 * counter that drives a delayed full ad. Each time the fragment resumes it asks the service for
 * the story's comments. The list that comes back is kept for the comment screen, and its size is
 * shown in the count label. Taps go back, open the comment list or the leave-comment dialog, or
 * open a full-screen viewer on the tapped image.
 */
package com.garvora.bulletin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.bulletin.dialog.StoryCommentDialog;
import com.garvora.bulletin.dto.CommentDto;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.login.dto.UserDto;
import com.customView.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.ActivityController;
import com.utility.PreferenceUtility;

import java.util.ArrayList;

public class BulletinDetailsScreen extends BaseFragment {
    private ImageView iv_itemImage, iv_itemImage1;
    /**
     * Story shown here, read from the "informationDto" argument; every other method dereferences
     * it, so the argument must be present before onCreateView runs.
     */
    private InformationDto informationDto;
    private UserDto userDto;
    private CustomTextView tv_description, tv_commentsCount;
    private ProgressBar progress, progress1;
    /**
     * Last comment list delivered by the service; it stays null until the first reply and is
     * handed as is to CommentScreen.
     */
    private ArrayList<CommentDto> commentDtoArrayList;
    private SharedPreferences sharedPreferences;
    /**
     * Copy of the stored "numStoryHit" value; starting from 0 it runs 1, 2, 3, 4, 5 over
     * successive views and is written back as 0 on the fifth.
     */
    private int count = 0;
    private RelativeLayout rl_ImageHolder1;


    public static BulletinDetailsScreen newInstance() {
        return new BulletinDetailsScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.bulletin_details, container, false);
        // Arguments must be read before the header is set, because setHeaderWithBack uses the
        // story title.
        readFromBundle();
        // The stored user decides ad visibility here and in showNonSkippableAd, and both
        // dereference it directly, so a user must already be saved under this key.
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        setHeaderWithBack(informationDto.title);
        // initView must run before setValues, which writes into the views it looks up.
        initView();
        setValues();

        // A subscription value of "1" hides the bottom banner; any other value shows it.
        if (userDto.subscription.equalsIgnoreCase("1")) {
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        } else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        // Preferences private to the hosting activity hold the view counter.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Counts story views; every fifth one triggers the non-skippable ad
        count = sharedPreferences.getInt("numStoryHit", 0);
        count++;
        // The raised value is saved before the check, so this view is counted even if the fragment
        // is left at once.
        sharedPreferences.edit().putInt("numStoryHit", count).apply();
        showNonSkippableAd();
        return view;
    }

    /**
     * Acts only when the count is exactly 5. After a 300 ms delay it hides or shows Appodeal ad
     * type 3 with the same subscription rule as the banner, and it writes 0 back at once so the
     * next cycle starts at 1. Example: stored 4 becomes 5 in onCreateView, the ad is scheduled and
     * 0 is saved.
     */
    private void showNonSkippableAd() {
        if (count == 5) {
            new Handler().postDelayed(() -> {
                if (userDto.subscription.equalsIgnoreCase("1")) {
                    Appodeal.hide(getActivity(), 3);
                } else {
                    Appodeal.show(getActivity(), 3);
                }
            }, 300);
            count = 0;
            sharedPreferences.edit().putInt("numStoryHit", count).apply();

        }
    }

    /**
     * The images list must hold at least one URL, since index 0 is loaded with no size check.
     */
    private void setValues() {
        tv_description.setText(informationDto.description);

        ImageLoader.getInstance().
                displayImage(informationDto.images.get(0), iv_itemImage, MyApplication.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progress.setProgress(0);
                        progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progress.setVisibility(View.GONE);
                    }
                }, (imageUri, view, current, total) -> progress.setProgress(Math.round(100.0f * current / total)));

        // The second holder is shown only when a second URL exists; otherwise it is hidden so no
        // empty frame remains.
        if (informationDto.images.size() > 1) {
            rl_ImageHolder1.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().
                    displayImage(informationDto.images.get(1), iv_itemImage1, MyApplication.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progress1.setProgress(0);
                            progress1.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progress1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progress1.setVisibility(View.GONE);
                        }
                    }, (imageUri, view, current, total) -> progress1.setProgress(Math.round(100.0f * current / total)));
        } else
            rl_ImageHolder1.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the comment count whenever the user comes back to
        // this screen, for example from the leave-comment dialog.
        callServiceCommentList();
    }

    private void callServiceCommentList() {
        // Sends action "getStoryComment" with the story id; this fragment and the
        // GET_COMMENT_LISTING code go with the request so the handler can report back here.
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action", "story_id",},
                new Object[]{"getStoryComment", informationDto.id}, "Get Comment List...", ApplicationServiceRequestHandler.GET_COMMENT_LISTING);
    }

    private void readFromBundle() {
        // getArguments() must be non-null and hold the story under "informationDto", as
        // BulletinScreen supplies it.
        informationDto = (InformationDto) getArguments().getSerializable("informationDto");
    }

    private void initView() {
        tv_description = view.findViewById(R.id.tv_description);
        tv_commentsCount = view.findViewById(R.id.tv_commentsCount);

        iv_itemImage = view.findViewById(R.id.iv_itemImage);
        iv_itemImage1 = view.findViewById(R.id.iv_itemImage1);
        progress = view.findViewById(R.id.progress);
        progress1 = view.findViewById(R.id.progress1);
        rl_ImageHolder1 = view.findViewById(R.id.rl_ImageHolder1);

    }


    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId()) {
            case R.id.btn_back_left:

                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.btn_comments:
                CommentScreen commentScreen = CommentScreen.newInstance();
                Bundle args = new Bundle();
                // commentDtoArrayList is still null here if no comment reply has arrived yet.
                args.putSerializable("commentDtoArrayList", commentDtoArrayList);
                args.putSerializable("informationDto", informationDto);
                commentScreen.setArguments(args);
                if (getActivity() != null)
                    ((BaseHeaderActivity) getActivity()).addFragment(commentScreen, true, CommentScreen.class.getName());
                break;
            case R.id.btn_leaveComment:
                Bundle bundle = new Bundle();
                bundle.putSerializable("informationDto", informationDto);
                ActivityController.startNextActivity(getActivity(), StoryCommentDialog.class, bundle, false);
                break;
            case R.id.iv_itemImage:
                Bundle bundle1 = new Bundle();
                // imagePosition picks the page the viewer opens on, and the whole image list is
                // passed so the viewer can page through all of them.
                bundle1.putInt("imagePosition", 0);
                bundle1.putSerializable("informationDtoPhotos", informationDto.images);
                ActivityController.startNextActivity(getActivity(), ImageFlipperActivity.class, bundle1, false);
                break;
            case R.id.iv_itemImage1:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("imagePosition", 1);
                bundle2.putSerializable("informationDtoPhotos", informationDto.images);
                ActivityController.startNextActivity(getActivity(), ImageFlipperActivity.class, bundle2, false);
                break;
        }
    }

    /**
     * A failed request shows "No Comments" in place of a count.
     */
    public void serviceFailureCommentList() {
        tv_commentsCount.setText("No Comments");
    }

    public void serviceCallbackCommentList(ArrayList<CommentDto> commentDtoArrayList) {
        this.commentDtoArrayList = commentDtoArrayList;

        // A null list leaves the earlier label as it was; a list of 3 shows "3 Comments".
        if (commentDtoArrayList != null) {
            tv_commentsCount.setText(commentDtoArrayList.size() + " Comments");
        }
    }
    /**
     * Runs the base handling and then the activity's back action, so the host activity decides
     * where back leads.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

}
