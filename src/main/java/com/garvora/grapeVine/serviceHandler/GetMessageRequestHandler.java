/*
 * Polls the server for chat messages. callBackGroundService sends one request at once and marks
 * polling as running. When flag is set, each success or failure re-enters callService with isStop
 * cleared, which schedules the next request ten seconds later and sets isStop again, so each
 * finished request queues at most one more. On success, the post time of the newest chat is
 * written back into the request values for the following poll. stopMessageCall clears the running
 * flag and removes any pending delayed request.
 */
package com.garvora.grapeVine.serviceHandler;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.garvora.base.MyApplication;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.grapeVine.wrapper.ChatListWrapper;
import com.webservice.RequestHandler;
import com.webservice.TaskManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetMessageRequestHandler extends RequestHandler {
    private Activity mActivity;
    private Fragment mFragment;
    private Object[] values;
    private String loadingMessage;
    /**
     * When true, every response, success or failure, queues the next poll.
     */
    private volatile boolean flag;
    private volatile boolean isFirstTime;
    private static final int REPEAT_TIME = 10000; /*in millis*/
    private Handler handler;
    private Runnable runnable;
    private volatile boolean mRunning = false;
    private SendMessageRequestHandler.IChatMessage iChatMessage;
    /**
     * Starts true, so a call to callService from outside schedules nothing; only onSuccess and
     * onFailure clear it, just before they re-enter callService.
     */
    private boolean isStop = true;

    public GetMessageRequestHandler(Activity activity, Fragment fragment, SendMessageRequestHandler.IChatMessage iChatMessage) {
        super(activity);
        this.mActivity = activity;
        this.mFragment = fragment;
        this.iChatMessage = iChatMessage;
    }

    public void callService(String message, Object[] values, boolean flag) {

        this.loadingMessage = message;
        this.values = values;
        this.flag = flag;
        this.isFirstTime = false;

        if (handler == null)
            handler = new Handler();

        // After a stop, mRunning is false, so a late response schedules nothing; isStop is set
        // again right away so a second entry cannot double-schedule.
        if (mRunning && !isStop) {
            callServiceDelayed(message);
            isStop = true;
        }

    }

    public void stopMessageCall() {
        mRunning = false;

        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }


    public void callBackGroundService(String loadingMessage, Object[] values, boolean flag, boolean isDetailActivity) {
        this.loadingMessage = loadingMessage;
        this.values = values;
        this.flag = flag;
        this.isFirstTime = isDetailActivity;
        mRunning = true;
        new TaskManager(this, this, mActivity).callService(loadingMessage);
    }

    private void callServiceDelayed(final String loadingMessage) {
        if (mRunning) {
            // Kept in a field so stopMessageCall can remove it before it fires.
            runnable = new Runnable() {
                @Override
                public void run() {
                    new TaskManager(GetMessageRequestHandler.this, GetMessageRequestHandler.this, mActivity).callService(loadingMessage);
                }
            };
            handler.postDelayed(runnable, REPEAT_TIME);
        }
    }


    @Override
    public void onFailure(String errorMessage, String requestFailed) {

        if (iChatMessage != null) {
            // A null map tells the listener that this poll brought no messages.
            iChatMessage.onChatMessageReceived(null);
        }

        if (flag) {
            isStop = false;
            callService("", values, flag);
        }
    }

    @Override
    public void callService() {

    }

    @Override
    public String[] getKeys() {
        return new String[]{

                "action",
                "post_date",
        };
    }

    @Override
    public String getWebServiceMethod() {
        return "";
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    @Override
    public void onSuccess(String result) {
        ChatListWrapper wrapper = MyApplication.gson.fromJson(result, ChatListWrapper.class);
        HashMap<String, ChatDto> hashMap = wrapper.getMapMessages();

        for (Map.Entry<String, ChatDto> me : hashMap.entrySet()) {
            try {
                // The single-argument decode uses the platform default charset; if decoding fails,
                // the entry keeps its raw text.
                me.getValue().chat_text = URLDecoder.decode(me.getValue().chat_text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Looks up the last chat in wrapper.chats by its msg_id and stores that chat's posttime at
        // index 1, the slot of the post_date key, so the next poll sends it.
        if (hashMap.size() > 0)
            values[1] = hashMap.get(wrapper.chats.get(wrapper.chats.size() - 1).msg_id).posttime;

        if (iChatMessage != null) {
            iChatMessage.onChatMessageReceived(hashMap);
        } else
            System.out.println(" no chat message in the response");

        if (flag) {
            System.out.println(" callService ");
            isStop = false;
            callService("", values, flag);
        }
    }
}
