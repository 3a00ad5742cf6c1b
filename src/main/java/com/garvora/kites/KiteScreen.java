/*
 * Lists the user's friends and lets the user open a chat with one or delete one. The friend list
 * is requested as soon as the view is created. The result arrives in serviceCallbackChatList, or
 * in serviceFailureChatList on failure, and publishListView shows either the list or the no-result
 * panel. Deleting remembers the chosen FriendDto in deletedFriendDto and sends a delete request,
 * and serviceCallbackRemoveFriend then drops that same object from friendDtoArrayList and
 * republishes.
 */
package com.garvora.kites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.utils.Log;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.home.HomeActivity;
import com.garvora.kites.adapter.KiteScreenAdapter;
import com.garvora.kites.dto.FriendDto;
import com.garvora.login.dto.UserDto;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;

import java.util.ArrayList;

public class KiteScreen extends BaseFragment {

    private ListView lv_chatList;
    private RelativeLayout rl_list, rl_no_result;
    private UserDto userDto;
    private ArrayList<FriendDto> friendDtoArrayList;
    /**
     * Set only between a delete click and its callback. The callback clears it, so a second
     * callback removes nothing.
     */
    private FriendDto deletedFriendDto;

    public static KiteScreen newInstance() {
        return new KiteScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.kite_list, container, false);
        MyApplication.isBackPressedEnabled = false;
        setHeader(false,"Kites");
        initView();
        BaseHeaderActivity baseHeaderActivity = (BaseHeaderActivity) getActivity();
        baseHeaderActivity.setActivityName("KitesScreen");

        // Must be loaded before callService, which sends userDto.id.
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        readFromBundle();
        callService();
        return view;
    }

    private void initView() {
        lv_chatList = view.findViewById(R.id.lv_chatList);
        rl_list = view.findViewById(R.id.rl_list);
        rl_no_result = view.findViewById(R.id.rl_no_result);
        // Both panels start hidden, so neither shows until the fetch succeeds or fails.
        rl_no_result.setVisibility(View.GONE);
        rl_list.setVisibility(View.GONE);
    }

    private void callService() {
        // Keys and values pair up by index, so action goes with getFriendList and user_id with
        // userDto.id.
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action", "user_id"}, new Object[]{"getFriendList", userDto.id}, "Get Friends List...", ApplicationServiceRequestHandler.GET_CHAT_LISTING);
    }

    private void publishListView(final ArrayList<FriendDto> content) {
        // A null list and an empty list both show the no-result panel.
        if (null != content && content.size() != 0){
            rl_list.setVisibility(View.VISIBLE);
            rl_no_result.setVisibility(View.GONE);
            if (null != getActivity()) {
                KiteScreenAdapter mAdapter = new KiteScreenAdapter(getActivity(), content);
                lv_chatList.setAdapter(mAdapter);
                // The click listeners index into content, which is the same list instance that
                // serviceCallbackRemoveFriend later shortens and republishes.
                mAdapter.setOnDeleteItemClickListener(position -> {
                    FriendDto mFriendDto = content.get(position);
                    deletedFriendDto = mFriendDto;
                    callServiceRemoveFriend(mFriendDto);
                });
            }

            // The arguments match what KiteDetailsScreen.readFromBundle reads: grapevine false and
            // the FriendDto under "friendDto".
            lv_chatList.setOnItemClickListener((adapterView, view, i, l) -> {
                FriendDto friendDto = content.get(i);
                KiteDetailsScreen kiteDetailsScreen = KiteDetailsScreen.newInstance();
                Bundle args = new Bundle();
                args.putBoolean("grapevine", false);
                args.putSerializable("friendDto", friendDto);
                kiteDetailsScreen.setArguments(args);
                BaseHeaderActivity baseHeaderActivity = (BaseHeaderActivity) getActivity();
                baseHeaderActivity.addFragment(kiteDetailsScreen, true, KiteDetailsScreen.class.getName());
            });
        }
        else {
            rl_list.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.VISIBLE);
        }
    }

    private void callServiceRemoveFriend(FriendDto mFriendDto) {
        new ApplicationServiceRequestHandler(getActivity(), this, new String[]{"action", "user_id", "friend_id"}, new Object[]{"deleteFriendList", userDto.id, mFriendDto.friend_id}, "Loading", ApplicationServiceRequestHandler.DELETE_FRIEND);

    }

    public void serviceCallbackChatList(ArrayList<FriendDto> content) {
        Appodeal.setLogLevel(Log.LogLevel.debug);
        if (userDto.subscription.equalsIgnoreCase("1")){
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        // Kept as the same instance passed to publishListView, so later removals act on the list
        // the listeners read.
        friendDtoArrayList = content;
        publishListView(content);
    }

    public void serviceFailureChatList() {
        // Failure shows the same no-result state as an empty list.
        rl_list.setVisibility(View.GONE);
        rl_no_result.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                BaseHeaderActivity baseHeaderActivity = (BaseHeaderActivity) getActivity();
                baseHeaderActivity.replaceFragment(HomeActivity.newInstance(), false, HomeActivity.class.getName());
                break;
        }
    }

    private void readFromBundle() {

    }

    public void serviceCallbackRemoveFriend(String message) {

        // Both dialog callbacks are empty, and the list updates right after the dialog is shown,
        // without waiting for OK.
        DialogUtility.showMessageOkWithCallback(message, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit() {

            }
        });
        if (deletedFriendDto != null) {
            // ArrayList.remove(Object) matches by equals. The stored object came from this same
            // list, so it is found even if FriendDto keeps identity equals, and publishListView
            // then builds a new adapter on the shortened list.
            friendDtoArrayList.remove(deletedFriendDto);
            publishListView(friendDtoArrayList);
            deletedFriendDto = null;
        }
    }
}
