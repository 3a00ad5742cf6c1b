/*
 * Shows a two-person chat between the logged-in user and one peer, who comes either from a
 * grapevine ChatDto or from a FriendDto in the arguments. Messages live in friendChatDtoHashMap,
 * keyed by string, and createChatList rebuilds friendChatDtoList and the adapter from that map
 * whenever it changes. Fetching runs through one FriendsGetMessageRequestHandler, which is started
 * on resume and on pull-to-refresh and is stopped and dropped on pause and stop. Incoming maps
 * reach onChatMessageReceived and merge into the map. Sending adds the new message to the map at
 * once, redraws, and then posts it through a fresh FriendsSendMessageRequestHandler.
 */
package com.garvora.kites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.utils.Log;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.kites.adapter.KiteDetailsAdapter;
import com.garvora.kites.dto.FriendChatDto;
import com.garvora.kites.dto.FriendDto;
import com.garvora.kites.serviceHandler.FriendsGetMessageRequestHandler;
import com.garvora.kites.serviceHandler.FriendsSendMessageRequestHandler;
import com.garvora.login.dto.UserDto;
import com.customView.CustomEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utility.DateUtility;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KiteDetailsScreen extends BaseFragment implements FriendsSendMessageRequestHandler.IChatMessage {


    private PullToRefreshListView lv_grapeVine;
    private KiteDetailsAdapter kiteDetailsAdapter;
    private CustomEditText et_sendMessage;
    /**
     * Null whenever no fetch is active: onPause and onStop clear it, and
     * startMessageRetrieveService creates it on demand.
     */
    private FriendsGetMessageRequestHandler friendsGetMessageRequestHandler;
    /**
     * Every message shown comes from here, and locally sent ones are keyed by their msg_id.
     */
    private HashMap<String, FriendChatDto> friendChatDtoHashMap;
    private List<FriendChatDto> friendChatDtoList;
    private UserDto userDto;
    /**
     * Decides which peer object, chatDto or friendDto, supplies the peer id and name in every
     * request below.
     */
    private boolean fromGrapevine;
    private ChatDto chatDto;
    private FriendDto friendDto;

    public static KiteDetailsScreen newInstance() {
        return new KiteDetailsScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.kite_details_layout, container, false);
        setHeader("Kites");
        initView();
        // Loaded before readFromBundle and the banner check, and it must be non-null with a
        // non-null subscription here. A subscription of "1" hides the bottom banner, and any other
        // value shows it.
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        readFromBundle();
        attachListener();
        Appodeal.setLogLevel(Log.LogLevel.debug);
        if (userDto.subscription.equalsIgnoreCase("1")){
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }
        return view;
    }

    private void readFromBundle() {
        // Arguments are required. Exactly one of chatDto and friendDto is filled, and every later
        // peer lookup branches on fromGrapevine the same way.
        fromGrapevine = getArguments().getBoolean("grapevine");

        System.out.println("flag "+fromGrapevine);
        if (fromGrapevine){
            chatDto = (ChatDto) getArguments().getSerializable("chatDto");
        }else {
            friendDto = (FriendDto) getArguments().getSerializable("friendDto");

        }
    }

    private void attachListener() {
        lv_grapeVine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Fetches relative to the posttime of the first list entry, with a dialog and
                    // no repeat. On an empty list get(0) throws, the catch prints it, and no
                    // request goes out.
                    startMessageRetrieveService(friendChatDtoList.get(0).posttime, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyRefreshComplete() {
        try {
            lv_grapeVine.onRefreshComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the handler's calls and drops it, so the next resume builds a new handler. This is
        // harmless when onPause already cleared it.
        if (friendsGetMessageRequestHandler != null) {
            friendsGetMessageRequestHandler.stopMessageCall();
        }
        friendsGetMessageRequestHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume passes posttime "0", and this is the only caller that asks for the
        // repeating runnable.
        startMessageRetrieveService("0", true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (friendsGetMessageRequestHandler != null) {
            friendsGetMessageRequestHandler.stopMessageCall();
        }
        friendsGetMessageRequestHandler = null;
    }


    private void postChatService(FriendChatDto friendChatDto) {
        // Only the sent copy is trimmed and URL-encoded as UTF-8. If encoding throws, the trimmed
        // raw text is sent, and the locally shown chat_text keeps any surrounding spaces.
        String message = friendChatDto.chat_text.trim();
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The entries are positional: action, sender id, sender name, peer id, peer name, encoded
        // text, msg_id and posttime.
        Object[] mData = new Object[]{"postPrivateChat",userDto.id, userDto.name,fromGrapevine ? chatDto.user_id : friendDto.friend_id, fromGrapevine ? chatDto.user_name : friendDto.friend_name, message, friendChatDto.msg_id, friendChatDto.posttime};

        // A new send handler is made for each message, so sends share no state with the fetch
        // handler.
        FriendsSendMessageRequestHandler friendsSendMessageRequestHandler = new FriendsSendMessageRequestHandler(getActivity(), this, this);
        friendsSendMessageRequestHandler.callService("Loading", mData);

    }

    private void initView() {
        lv_grapeVine = view.findViewById(R.id.lv_grapeVine);
        et_sendMessage = view.findViewById(R.id.et_sendMessage);
        lv_grapeVine.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        friendChatDtoHashMap = new HashMap<>();
        friendChatDtoList = new ArrayList<>();
    }

    private void startMessageRetrieveService(String posttime, boolean showDialog, boolean needRepeatRunnable) {
        // The handler is reused while non-null, so a pull-to-refresh during an active fetch goes
        // through the same instance.
        Object[] mData = new Object[]{"getPrivateChat", userDto.id, fromGrapevine ? chatDto.user_id : friendDto.friend_id, posttime};
        if (friendsGetMessageRequestHandler == null) {
            friendsGetMessageRequestHandler = new FriendsGetMessageRequestHandler(getActivity(), this, this);
        }
        friendsGetMessageRequestHandler.callBackGroundService("Loading", mData, showDialog, needRepeatRunnable);
    }

    private void sendMessage() {
        FriendChatDto friendChatDto = new FriendChatDto();
        // Joins the sender id, the peer id and the current epoch millis, with no separator before
        // the time. For example, user 12, peer 34 and 5000 ms give msg12_345000.
        String msg_id = "msg" + userDto.id + "_" + (fromGrapevine ? chatDto.user_id : friendDto.friend_id) + new Date().getTime();
        friendChatDto.chat_text = et_sendMessage.getText().toString();
        friendChatDto.msg_id = msg_id;
        friendChatDto.user_id = userDto.id;
        friendChatDto.user_name = userDto.name;
        friendChatDto.posttime = DateUtility.getCurrentDateTimeInGMT();
        // The message is stored and drawn before the post is sent, so it shows even if the post
        // fails. A later received entry with the same key replaces it.
        friendChatDtoHashMap.put(msg_id, friendChatDto);
        createChatList();
        postChatService(friendChatDto);
        et_sendMessage.setText("");
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);

        switch (v.getId()) {
            case R.id.btn_send_message:

                // Blank or whitespace-only input shows an OK dialog and sends nothing.
                if (isValid()) {
                    sendMessage();
                }
                break;
        }
    }

    private boolean isValid() {
        if (et_sendMessage.getText().toString().trim().equals("")) {
            showMessage("You cannot post a blank message");
            return false;
        }
        return true;
    }

    private void showMessage(String text) {
        DialogUtility.showMessageWithOk(text, getActivity());
    }

    @Override
    public void onChatMessageReceived(HashMap<String, FriendChatDto> friendChatDtoHashMap) {
        // The refresh spinner is stopped first, even when the incoming map is null or empty and
        // nothing else changes.
        notifyRefreshComplete();
        if (friendChatDtoHashMap != null && friendChatDtoHashMap.size() > 0) {
            for (String key : friendChatDtoHashMap.keySet()) {
                // Keys already present get the incoming object in place of the local one, and new
                // keys are added. Local entries missing from the incoming map stay.
                if (this.friendChatDtoHashMap.containsKey(key)) {
                    this.friendChatDtoHashMap.remove(key);
                }
                FriendChatDto friendChatDto = friendChatDtoHashMap.get(key);
                this.friendChatDtoHashMap.put(key, friendChatDto);
            }
            createChatList();
        }
    }

    private void createChatList() {
        notifyRefreshComplete();
        if (friendChatDtoList != null) {
            // A new list instance and a new adapter are built on every call. The list takes the
            // map's key-set order, and the new adapter sorts it by posttime.
            friendChatDtoList.clear();
            friendChatDtoList = null;
        }
        friendChatDtoList = new ArrayList<>();
        for (String key : friendChatDtoHashMap.keySet()) {
            FriendChatDto friendChatDto = friendChatDtoHashMap.get(key);
            friendChatDtoList.add(friendChatDto);
        }
        // The old adapter is notified before a new one, built on the fresh list, replaces it
        // below.
        if (kiteDetailsAdapter != null) {
            kiteDetailsAdapter.notifyDataSetChanged();
        }
        // Without an attached activity, the list is rebuilt but no adapter is set, so the view
        // keeps its previous adapter until the next call.
        if (getActivity() != null) {
            kiteDetailsAdapter = new KiteDetailsAdapter(getActivity(), friendChatDtoList, userDto);
            lv_grapeVine.setAdapter(kiteDetailsAdapter);
            lv_grapeVine.invalidate();
            // Scroll to the newest message
            lv_grapeVine.getRefreshableView().setSelection(kiteDetailsAdapter.getCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BaseHeaderActivity baseHeaderActivity = (BaseHeaderActivity) getActivity();
        // Back installs a new KiteScreen rather than returning to an earlier instance, so its view
        // creation fetches the friend list again.
        baseHeaderActivity.replaceFragment(KiteScreen.newInstance(), false, KiteScreen.class.getName());
    }
}
