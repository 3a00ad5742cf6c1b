/*
 * Lists the comments of one story and lets the user delete their own comments. The comments and
 * the story come from the arguments BulletinDetailsScreen supplies, and no service call fetches
 * comments here. onCreateView reads the stored user and the arguments, builds the list once
 * through publishListView and attaches the click handler. A swipe on one of the user's own rows
 * toggles that row's delete flag and rebuilds the adapter. The adapter's delete callback sends a
 * delete request, and serviceCallbackRemoveComment drops the remembered comment and rebuilds
 * again.
 */
package com.garvora.bulletin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.bulletin.adapter.CommentAdapter;
import com.garvora.bulletin.dto.CommentDto;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.login.dto.UserDto;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;
import com.utility.SwipeDetector;

import java.util.ArrayList;

public class CommentScreen extends BaseFragment {
    private InformationDto informationDto;
    private ListView lv_commentList;
    private RelativeLayout rl_list, rl_no_result;
    private SwipeDetector swipeDetector;
    /**
     * Comment list from the arguments; when it is null the empty panel shows and there are no rows
     * to click.
     */
    private ArrayList<CommentDto> commentDtoArrayList;
    /**
     * Set on every row click and on each delete request; the delete reply removes whatever it
     * holds at that time.
     */
    private CommentDto deletedCommentDto;
    private UserDto userDto;

    public static CommentScreen newInstance() {
        return new CommentScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.comment_story_list, container, false);
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        readFromBundle();
        // Arguments must be read first, since the header uses the story title.
        setHeaderWithBack(informationDto.title);
        initView();
        // publishListView here does not reattach the click handler, so setValues runs just once,
        // after the first publish.
        publishListView(commentDtoArrayList);
        setValues();

        if (userDto.subscription.equalsIgnoreCase("1")) {
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        } else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        return view;
    }

    private void readFromBundle() {
        // The list is whatever BulletinDetailsScreen last got from the service, and is null if no
        // reply had arrived.
        commentDtoArrayList = (ArrayList) getArguments().getSerializable("commentDtoArrayList");
        informationDto = (InformationDto) getArguments().getSerializable("informationDto");
    }

    private void initView() {
        lv_commentList = view.findViewById(R.id.lv_commentList);
        rl_list = view.findViewById(R.id.rl_list);
        rl_no_result = view.findViewById(R.id.rl_no_result);
        rl_no_result.setVisibility(View.GONE);
        rl_list.setVisibility(View.GONE);
        swipeDetector = new SwipeDetector();
    }

    private void setValues() {
        lv_commentList.setOnTouchListener(swipeDetector);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Only the user's own rows react, and only to swipes; plain taps do nothing.
                deletedCommentDto = commentDtoArrayList.get(pos);
                if (deletedCommentDto.user_id.equalsIgnoreCase(userDto.id)) {
                    if (swipeDetector.swipeDetected()) {
                        if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                            updatePublishList(pos);
                        } else if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                            updatePublishList(pos);
                        }
                    }
                }
            }
        };
        lv_commentList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Shows the empty panel for a null or empty list, otherwise a fresh CommentAdapter. It does
     * not store its argument, so callers pass the field itself.
     */
    private void publishListView(ArrayList<CommentDto> commentDtoArrayList) {
        if (commentDtoArrayList == null || commentDtoArrayList.size() == 0) {
            rl_list.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.VISIBLE);
        } else {
            rl_list.setVisibility(View.VISIBLE);
            rl_no_result.setVisibility(View.GONE);
            if (getActivity() != null) {
                final CommentAdapter commentAdapter = new CommentAdapter(getActivity(), commentDtoArrayList);
                lv_commentList.setAdapter(commentAdapter);
                commentAdapter.setOnDeleteRowListener(commentDto -> callServiceRemoveComment(commentDto));
            }
        }
    }

    // Toggles the delete flag of the swiped row and clears it on all others
    private void updatePublishList(int pos) {
        // The counter tracks the list index; e.g. pos 1 in 3 rows flips row 1 and clears rows 0
        // and 2.
        int count = 0;
        for (CommentDto commentDto : commentDtoArrayList) {
            if (count == pos) {
                if (commentDto.isCommentDelete) {
                    commentDto.isCommentDelete = false;
                } else {
                    commentDto.isCommentDelete = true;
                }
            } else {
                commentDto.isCommentDelete = false;
            }
            count++;
        }
        publishListView(commentDtoArrayList);
    }

    /**
     * The comment is remembered for the reply, then action "deleteStoryComment" is sent with its
     * id.
     */
    public void callServiceRemoveComment(CommentDto commentDto) {
        deletedCommentDto = commentDto;
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action", "id"},
                new Object[]{"deleteStoryComment", commentDto.id}, "Delete Comment...", ApplicationServiceRequestHandler.DELETE_COMMENT);
    }

    /**
     * Shows the reply message with empty callbacks, then removes the remembered comment and
     * rebuilds; once the last comment is gone the empty panel appears.
     */
    public void serviceCallbackRemoveComment(String msg) {
        DialogUtility.showMessageOkWithCallback(msg, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit() {
            }
        });
        if (deletedCommentDto != null) {
            commentDtoArrayList.remove(deletedCommentDto);
            publishListView(commentDtoArrayList);
            deletedCommentDto = null;
        }
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId()) {
            // The back button and system back both pass on to the host activity's back handling.
            case R.id.btn_back_left:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getActivity().onBackPressed();
    }
}
