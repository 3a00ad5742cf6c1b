/*
 * Sends one chat message as a single request whose seven keys pair by position with the values
 * given to callService. A failure shows its error message in an OK dialog. A success decodes each
 * returned chat's text as UTF-8 and passes the map to the IChatMessage listener, the same callback
 * type that GetMessageRequestHandler reports through.
 */
package com.garvora.grapeVine.serviceHandler;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.garvora.base.MyApplication;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.grapeVine.wrapper.ChatListWrapper;
import com.utility.DialogUtility;
import com.webservice.RequestHandler;
import com.webservice.TaskManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SendMessageRequestHandler extends RequestHandler {
    private Activity mActivity;
    private Fragment mFragment;
    private IChatMessage iChatMessage;
    private Object[] values;

    public SendMessageRequestHandler(Activity activity, Fragment fragment, IChatMessage iChatMessage) {
        super(activity);
        this.mActivity = activity;
        this.mFragment = fragment;
        this.iChatMessage = iChatMessage;
    }

    /**
     * Values must follow the order of getKeys: action, user_id, user_name, chat_text, msg_id,
     * post_date, user_email.
     */
    public void callService(String message, Object[] values) {
        this.values = values;
        new TaskManager(this, this, mActivity).callService(message);
    }

    @Override
    public void onFailure(String errorMessage, String requestFailed) {
        DialogUtility.showMessageWithOk(errorMessage, mActivity);
    }

    @Override
    public void callService() {

    }

    @Override
    public String[] getKeys() {
        return new String[]{

                "action",
                "user_id",
                "user_name",
                "chat_text",
                "msg_id",
                "post_date",
                "user_email"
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
                // Text arrives URL-encoded; if decoding fails, the entry keeps the text as
                // received.
                me.getValue().chat_text = URLDecoder.decode(me.getValue().chat_text, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (iChatMessage != null) {
            iChatMessage.onChatMessageReceived(hashMap);
        }
    }

    /**
     * GetMessageRequestHandler calls this with null after a failed poll, so implementations have
     * to accept a null map.
     */
    public interface IChatMessage {
        void onChatMessageReceived(HashMap<String, ChatDto> hashMap);
    }
}
