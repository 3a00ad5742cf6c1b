/*
 * Lists every bulletin story in a sticky-header list and lets the author of a story swipe it to
 * reveal a delete action. onCreateView asks the service for the stories, and
 * serviceCallbackStoryList sets banner visibility and hands the data to publishListView. That
 * method rebuilds the adapter, wires the header listeners and the delete callback, then reattaches
 * click handling through setValues. A tap opens BulletinDetailsScreen for the row, and a swipe on
 * the user's own row toggles its delete flag. The adapter's delete callback sends a delete
 * request, and its reply ends in serviceCallbackRemoveStory, which drops the remembered story and
 * republishes.
 */
package com.garvora.bulletin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.bulletin.adapter.BulletinAdapter;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.home.HomeActivity;
import com.garvora.login.dto.UserDto;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;
import com.utility.SwipeDetector;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BulletinScreen extends BaseFragment implements StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener {

    private RelativeLayout rl_no_result, rl_list;
    private ArrayList<InformationDto> informationDtoArrayList;
    private SwipeDetector swipeDetector;
    /**
     * Set on each row click and on each delete request; serviceCallbackRemoveStory removes
     * whatever it holds at that time and then clears it.
     */
    private InformationDto deletedInformationDto;
    private StickyListHeadersListView lv_storyList;
    private UserDto userDto;
    /**
     * When true the sticky header fades as it is pushed up; nothing in this class changes it.
     */
    private boolean fadeHeader = true;

    public static BulletinScreen newInstance() {
        return new BulletinScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.bulletin_list, container, false);
        MyApplication.isBackPressedEnabled = false;

        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        setHeader(false, "Wire");
        initView();
        // The list is filled only when the service replies, so initView starts both panels hidden.
        callService();
        ((BaseHeaderActivity) getActivity()).setActivityName("BulletinScreen");
        readFromBundle();
        return view;
    }

    private void initView() {
        lv_storyList = view.findViewById(R.id.lv_storyList);
        rl_list = view.findViewById(R.id.rl_list);
        rl_no_result = view.findViewById(R.id.rl_no_result);
        rl_no_result.setVisibility(View.GONE);
        rl_list.setVisibility(View.GONE);
        // Used as the list's touch listener in setValues, so the item click handler can ask
        // whether the gesture before it was a swipe.
        swipeDetector = new SwipeDetector();
    }

    private void callService() {
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action"},
                new Object[]{"getStory"}, "Get Story List...", ApplicationServiceRequestHandler.GET_STORY_LISTING);
    }

    /**
     * Attaches the swipe detector and the item click handler, and runs after every republish. On a
     * row whose user_id matches the user id (ignoring case), a swipe with action RL or LR toggles
     * the delete flag, a swipe with any other action does nothing, and a plain tap opens the
     * details. Rows owned by anyone else open the details in all cases.
     */
    private void setValues() {
        lv_storyList.setOnTouchListener(swipeDetector);
        AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
            deletedInformationDto = informationDtoArrayList.get(position);
            if (deletedInformationDto.user_id.equalsIgnoreCase(userDto.id)) {
                if (swipeDetector.swipeDetected()) {
                    System.out.println("hello");
                    if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                        updatePublishList(position);
                    } else if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                        updatePublishList(position);
                    }
                } else {
                    InformationDto informationDto = informationDtoArrayList.get(position);
                    BulletinDetailsScreen bulletinDetailsScreen = BulletinDetailsScreen.newInstance();
                    Bundle bundle = new Bundle();
                    // The story is passed as a Serializable argument under the key
                    // BulletinDetailsScreen reads.
                    bundle.putSerializable("informationDto", informationDto);
                    bulletinDetailsScreen.setArguments(bundle);
                    ((BaseHeaderActivity) getActivity()).addFragment(bulletinDetailsScreen, true, BulletinDetailsScreen.class.getName());
                }
            } else {
                InformationDto informationDto = informationDtoArrayList.get(position);
                BulletinDetailsScreen bulletinDetailsScreen = BulletinDetailsScreen.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("informationDto", informationDto);
                bulletinDetailsScreen.setArguments(bundle);
                ((BaseHeaderActivity) getActivity()).addFragment(bulletinDetailsScreen, true, BulletinDetailsScreen.class.getName());
            }
        };
        lv_storyList.setOnItemClickListener(itemClickListener);
    }


    // Toggles the delete flag of the swiped row and clears it on all others
    private void updatePublishList(int pos) {
        // The counter tracks the list index, so pos picks the row; e.g. pos 2 in a 4-row list
        // flips row 2 and clears rows 0, 1 and 3.
        int count = 0;
        for (InformationDto informationDto : informationDtoArrayList) {
            if (count == pos) {
                if (informationDto.isCommentDelete) {
                    informationDto.isCommentDelete = false;
                } else {
                    informationDto.isCommentDelete = true;
                }
            } else {
                informationDto.isCommentDelete = false;
            }
            count++;
        }
        lv_storyList.smoothScrollToPosition(informationDtoArrayList.size() - 1);

        // The whole list is rebuilt with a new adapter so the changed flags are redrawn.
        publishListView(informationDtoArrayList, true);
    }

    /**
     * Stores the list as the current data, then shows the empty panel for null or empty input, or
     * builds a fresh BulletinAdapter otherwise; the adapter is only built while an activity is
     * attached. setValues runs in every case, so the click handler reads the list stored here.
     */
    private void publishListView(ArrayList<InformationDto> informationDtoArrayList, boolean isSmooth) {
        this.informationDtoArrayList = informationDtoArrayList;
        if (informationDtoArrayList == null || informationDtoArrayList.size() == 0) {
            rl_list.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.VISIBLE);
        } else {
            rl_list.setVisibility(View.VISIBLE);

            rl_no_result.setVisibility(View.GONE);
            if (getActivity() != null) {
                BulletinAdapter bulletinAdapter = new BulletinAdapter(getActivity(), informationDtoArrayList);
                lv_storyList.setAdapter(bulletinAdapter);
                if (isSmooth)
                    lv_storyList.smoothScrollToPosition(informationDtoArrayList.size() - 1);
                // Deletes chosen in a row of the adapter become a delete request to the service.
                bulletinAdapter.setOnDeleteRowListener(informationDto -> callServiceRemoveStory(informationDto));
                lv_storyList.setOnHeaderClickListener(this);
                lv_storyList.setOnStickyHeaderChangedListener(this);
                lv_storyList.setOnStickyHeaderOffsetChangedListener(this);
                lv_storyList.setDrawingListUnderStickyHeader(true);
                lv_storyList.setAreHeadersSticky(true);
                lv_storyList.setAdapter(bulletinAdapter);
                // A negative offset of 20 pixels pins the sticky header slightly above the list's
                // top edge.
                lv_storyList.setStickyHeaderTopOffset(-20);
            }
        }
        setValues();
    }

    /**
     * The story is remembered so the reply can drop that row, then action "deleteStory" is sent
     * with its id.
     */
    private void callServiceRemoveStory(InformationDto informationDto) {
        deletedInformationDto = informationDto;
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action", "id"},
                new Object[]{"deleteStory", informationDto.id}, "Delete Story...", ApplicationServiceRequestHandler.DELETE_STORY);
    }

    /**
     * Subscription "0" shows the bottom banner; any other value hides it and sets the list to
     * MATCH_PARENT in both dimensions. Data from here is always published without a smooth scroll.
     */
    public void serviceCallbackStoryList(ArrayList<InformationDto> informationDtoArrayList) {
        if (userDto.subscription.equalsIgnoreCase("0")) {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rl_list.setLayoutParams(params);
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        publishListView(informationDtoArrayList, false);
    }

    /**
     * A failure shows the empty panel and leaves the stored list as it was.
     */
    public void serviceFailureStoryList() {
        rl_list.setVisibility(View.GONE);
        rl_no_result.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId()) {
            // Only btn_back is handled here; other ids get only the base handling run above.
            case R.id.btn_back:
                if (getActivity() != null)
                    ((BaseHeaderActivity) getActivity()).replaceFragment(HomeActivity.newInstance(), true, HomeActivity.class.getName());
                break;
        }
    }

    /**
     * Header taps are accepted and ignored.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, final long headerId, boolean currentlySticky) {

    }

    /**
     * The message dialog has empty callbacks. After it is shown, the remembered story is removed
     * with ArrayList.remove and the list republished; when nothing is remembered only the message
     * appears.
     */
    public void serviceCallbackRemoveStory(String msg) {
        DialogUtility.showMessageOkWithCallback(msg, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit() {
            }
        });
        if (deletedInformationDto != null) {
            informationDtoArrayList.remove(deletedInformationDto);
            publishListView(informationDtoArrayList, false);
            deletedInformationDto = null;
        }
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {
        if (fadeHeader) {
            // Alpha falls linearly with the push-up offset; e.g. offset 30 on a 60 px header gives
            // 1 - 0.5 = 0.5.
            view.setAlpha(1 - (float) i / view.getMeasuredHeight());
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l) {
        // The header that just became sticky starts fully opaque, so no fade left from an earlier
        // one remains.
        view.setAlpha(1);
    }

    /**
     * Reads no arguments.
     */
    private void readFromBundle() {
    }
}
