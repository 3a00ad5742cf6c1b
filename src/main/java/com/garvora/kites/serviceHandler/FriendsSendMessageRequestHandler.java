/*
 * Sends one chat message to the server and hands the reply to the IChatMessage callback as a map
 * of decoded messages. callService stores the values and starts a TaskManager request at once.
 * Failures are shown to the user in an OK dialog instead of reaching the callback.
 */
package com.garvora.kites.serviceHandler;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.garvora.base.MyApplication;
import com.garvora.kites.dto.FriendChatDto;
import com.garvora.kites.wrapper.FriendChatWrapper;
import com.utility.DialogUtility;
import com.webservice.RequestHandler;
import com.webservice.TaskManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FriendsSendMessageRequestHandler extends RequestHandler {

    private Activity mActivity;
    private Fragment mFragment;
    private IChatMessage iChatMessage;
    private Object[] values;

    public FriendsSendMessageRequestHandler(Activity mActivity, Fragment mFragment, IChatMessage iChatMessage) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mFragment = mFragment;
        this.iChatMessage = iChatMessage;
    }

    /**
     * values must line up with getKeys: eight entries, from action through post_date.
     */
    public void callService(String loadingMessage, Object[] values) {
        this.values = values;
        new TaskManager(this, this, mActivity).callService(loadingMessage);
    }


    @Override
    public void onFailure(String errorMessage, String requestFailed) {
        DialogUtility.showMessageWithOk(errorMessage, mActivity);
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    @Override
    public void callService() {
    }

    @Override
    public String[] getKeys() {
        return new String[]{"action", "user_id", "user_name", "friend_id", "friend_name", "chat_text", "msg_id", "post_date"};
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
                // Unlike the polling handler, this text is decoded explicitly as UTF-8. So "+"
                // becomes a space and "%C3%A9" becomes "é".
                map.getValue().chat_text = URLDecoder.decode(map.getValue().chat_text, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (iChatMessage != null)
            iChatMessage.onChatMessageReceived(mapMessage);
    }

    /**
     * Shared with the polling handler, which passes null on a failed poll and looks messages up in
     * the map by msg_id.
     */
    public interface IChatMessage {
        void onChatMessageReceived(HashMap<String, FriendChatDto> mapMessage);
    }
}
