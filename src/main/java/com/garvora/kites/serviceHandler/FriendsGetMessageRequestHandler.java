/*
 * Polls the server for new chat messages between the user and one friend. callBackGroundService
 * sends the first request at once and marks the poller running. Each reply, success or failure,
 * goes to the IChatMessage callback. When flag is set, callService then queues the next request 10
 * seconds later on a Handler. After a successful reply with messages, values[3], sent as
 * post_date, moves to the posttime of the last message. stopMessageCall ends the loop.
 */
package com.garvora.kites.serviceHandler;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.garvora.base.MyApplication;
import com.garvora.kites.dto.FriendChatDto;
import com.garvora.kites.wrapper.FriendChatWrapper;
import com.webservice.RequestHandler;
import com.webservice.TaskManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FriendsGetMessageRequestHandler extends RequestHandler {

    /**
     * These fields are volatile, so writes from one thread are seen by the reply callbacks and the
     * Handler task. mRunning gates scheduling in callService, while flag decides whether replies
     * reschedule at all.
     */
    private volatile boolean mRunning = false;
    private Activity mActivity;
    private Fragment mFragment;
    private Object[] values;
    private String loadingMessage;
    private FriendsSendMessageRequestHandler.IChatMessage iChatMessage;
    /**
     * Delay between polls in milliseconds. It is counted from the handling of the previous reply,
     * not from when that request was sent.
     */
    private static final int REPEAT_TIME = 10000;
    private Handler handler;
    private Runnable runnable;
    private volatile boolean flag;
    private volatile boolean isFirstTime;

    public FriendsGetMessageRequestHandler(Activity mActivity, Fragment mFragment, FriendsSendMessageRequestHandler.IChatMessage iChatMessage) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mFragment = mFragment;
        this.iChatMessage = iChatMessage;
    }

    /**
     * The no-argument form does nothing; polling starts only through callBackGroundService.
     */
    @Override
    public void callService() {

    }


    public void callService(String loadingMessage, Object[] values, boolean flag) {
        this.loadingMessage = loadingMessage;
        this.values = values;
        this.flag = flag;
        isFirstTime = false;
        // The no-argument Handler is bound to the Looper of the thread that first reaches this
        // point. Every later poll task runs on that thread.
        if (handler == null) {
            handler = new Handler();
        }

        if (mRunning) {
            callServiceDelayed(loadingMessage);
        }

    }

    public void stopMessageCall() {
        mRunning = false;
        // The one waiting poll is cancelled. A request already sent still completes, but it
        // schedules nothing more.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void callBackGroundService(String loadingMessage, Object[] values, boolean flag, boolean isFirstTime) {

        this.loadingMessage = loadingMessage;
        this.values = values;
        this.flag = flag;
        this.isFirstTime = isFirstTime;

        mRunning = true;

        // values must hold four entries in the order of getKeys: action, user_id, friend_id,
        // post_date. The array is kept, and onSuccess rewrites its last entry.
        new TaskManager(this, this, mActivity).callService(loadingMessage);

    }


    private void callServiceDelayed(final String loadingMessage) {
        // At most one poll waits, so two replies cannot start two loops.
        if (runnable != null)
            handler.removeCallbacks(runnable);
        runnable = new Runnable() {

            @Override
            public void run() {
                new TaskManager(FriendsGetMessageRequestHandler.this, FriendsGetMessageRequestHandler.this, mActivity).callService(loadingMessage);
            }
        };
        handler.postDelayed(runnable, REPEAT_TIME);

    }

    @Override
    public void onFailure(String errorMessage, String requestFailed) {
        // On failure the callback receives null instead of a map, so receivers must accept null.
        // Polling continues when flag is set.
        if (iChatMessage != null)
            iChatMessage.onChatMessageReceived(null);

        if (flag) {
            callService("", values, flag);
        }
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    @Override
    public String[] getKeys() {
        return new String[]{"action", "user_id", "friend_id", "post_date"};
    }

    @Override
    public String getWebServiceMethod() {
        return "";
    }

    @Override
    public void onSuccess(String result) {

        FriendChatWrapper friendChatWrapper = MyApplication.gson.fromJson(result, FriendChatWrapper.class);

        HashMap<String, FriendChatDto> mapMessage = friendChatWrapper.getMapMessages();

        for (Map.Entry<String, FriendChatDto> map : mapMessage.entrySet()) {
            try {
                // Each chat_text is URL-decoded in place with the platform default charset. A
                // decode failure is logged and leaves that text encoded.
                map.getValue().chat_text = URLDecoder.decode(map.getValue().chat_text);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mapMessage.size() > 0) {
            // The newest time comes from the last entry of the wrapper's chats list, looked up in
            // the map by msg_id. With an empty map, post_date stays as it was and the next poll
            // sends the same time.
            values[3] = mapMessage.get(friendChatWrapper.chats.get(friendChatWrapper.chats.size() - 1).msg_id).posttime;
        }


        if (iChatMessage != null) {

            iChatMessage.onChatMessageReceived(mapMessage);

        } else {
            System.out.println(" no chat message in the response");
        }

        // Rescheduling happens after the callback. A callback that calls stopMessageCall on this
        // thread before returning therefore prevents this next poll.
        if (flag)
            callService("", values, flag);


    }

}
