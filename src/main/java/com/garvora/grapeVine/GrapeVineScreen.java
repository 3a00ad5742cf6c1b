/*
 * Fragment for a public chat feed. chatHashMap is the master store, and createChatList rebuilds
 * chatDtoList from it and installs a fresh GrapeVineAdapter after each fetch, send or toggle.
 * Retrieval starts with lastTime "0" on every resume and with the first listed message's posttime
 * on pull-to-refresh; the handler is stopped and dropped on pause and stop. A sent message enters
 * the map under a locally made msg_id before its post request goes out. Long-pressing one's own
 * message leads to a delete request whose callback removes it from list and map, while tapping
 * another user's name opens ShootDialog.
 */
package com.garvora.grapeVine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.grapeVine.adapter.GrapeVineAdapter;
import com.garvora.grapeVine.dialog.ShootDialog;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.grapeVine.serviceHandler.GetMessageRequestHandler;
import com.garvora.grapeVine.serviceHandler.SendMessageRequestHandler;
import com.garvora.home.HomeActivity;
import com.garvora.kites.KiteDetailsScreen;
import com.garvora.login.dto.UserDto;
import com.customView.CustomEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.ActivityController;
import com.utility.AlertDialogCallBack;
import com.utility.DateUtility;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;
import com.utility.SwipeDetector;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GrapeVineScreen extends BaseFragment implements
		SendMessageRequestHandler.IChatMessage {

	private CustomEditText et_sendMessage;
	private PullToRefreshListView lv_grapeVine;
	/**
	 * Rebuilt from chatHashMap by createChatList and handed to each new adapter.
	 */
	private List<ChatDto> chatDtoList;
	private GrapeVineAdapter grapeVineAdapter;
	private UserDto userDto;
	/**
	 * Holds every message shown; local sends are keyed by msg_id, and an incoming entry replaces
	 * any entry with the same key.
	 */
	private HashMap<String, ChatDto> chatHashMap;
	private GetMessageRequestHandler getMessageRequestHandler;
	/**
	 * Message awaiting deletion, set on long-press and cleared by serviceCallbackRemoveChatItem; a
	 * later long-press before the callback overwrites it.
	 */
	private ChatDto deletedChatDto;
	private SwipeDetector swipeDetector;
	/**
	 * Request code that ties ShootDialog results to onActivityResult.
	 */
	private final int SHOOT = 1001 ;

	public static GrapeVineScreen newInstance() {
		GrapeVineScreen grapeVineScreen = new GrapeVineScreen();
		return grapeVineScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.grapevine_layout, container, false);
		MyApplication.isBackPressedEnabled = false;
		setHeader(false, "Grapevine");
		initView();
		((BaseHeaderActivity) getActivity()).setActivityName("GrapevineScreen");
		userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(
				getActivity(), "BOUNDARIES_PREF");
		attachListener();
		// Subscribed users get no banner ads
		if (userDto.subscription.equalsIgnoreCase("1")) {
			Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
		} else {
			Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
		}
		return view;
	}

	private void attachListener() {

		lv_grapeVine
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// On an empty list get(0) throws; the catch prints it and no request
							// is made.
							startMessageRetrieveService(
									chatDtoList.get(0).posttime, true, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		lv_grapeVine.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, long id) {
						// position is offset by the pull-to-refresh header
						deletedChatDto = chatDtoList.get(position - 1);
						// Only the poster's own messages, matched case-insensitively by user id,
						// offer deletion; the long-press is consumed either way.
						if (deletedChatDto.user_id.equalsIgnoreCase(userDto.id)) {
							System.out
									.println("deletedChatDto  "
											+ deletedChatDto.chat_text);
							view.setSelected(true);
							view.setBackgroundColor(getActivity()
									.getResources().getColor(R.color.blue));
							lv_grapeVine.getRefreshableView()
									.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							DialogUtility.showCallbackMessage(
									"Do you want to delete this chat",
									getActivity(), new AlertDialogCallBack() {

										@Override
										public void onSubmit() {
											view.setBackgroundColor(getActivity()
													.getResources()
													.getColor(
															R.color.transparent));
											// Only sends the request; the message leaves the list
											// and map in serviceCallbackRemoveChatItem.
											callServiceRemoveChatItem(deletedChatDto);
										}

										@Override
										public void onCancel() {
											view.setBackgroundColor(getActivity()
													.getResources()
													.getColor(
															R.color.transparent));
										}
									});

						}
						return true;
					}
				});

	}

	/**
	 * Called on every list rebuild and every message delivery, in or out of a refresh; any
	 * exception is printed and ignored.
	 */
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
		// Nulling the handler makes the next startMessageRetrieveService build a fresh one; pause
		// and stop both do this, so either alone ends retrieval.
		if (getMessageRequestHandler != null) {
			getMessageRequestHandler.stopMessageCall();
		}
		getMessageRequestHandler = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts retrieval from lastTime "0" with a loading dialog.
		startMessageRetrieveService("0", true, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getMessageRequestHandler != null) {
			getMessageRequestHandler.stopMessageCall();
		}
		getMessageRequestHandler = null;
	}

	private void postChatService(ChatDto chatDto) {
		String chat_text = chatDto.chat_text.trim();
		try {
			// Spaces become plus signs and other unsafe characters percent escapes, e.g. "hi
			// there!" becomes "hi+there%21"; if encoding throws, the trimmed text is sent
			// unencoded.
			chat_text = URLEncoder.encode(chat_text, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Values are passed without keys, so their order is what the handler receives; msg_id and
		// posttime match the entry already placed in chatHashMap.
		Object[] param_obj = { "postPublicChat", userDto.id, userDto.name,
				chat_text, chatDto.msg_id, chatDto.posttime, userDto.email_id };
		new SendMessageRequestHandler(getActivity(), this, this).callService(
				"Loading", param_obj);
	}

	private void initView() {
		lv_grapeVine = view.findViewById(R.id.lv_grapeVine);
		et_sendMessage = view.findViewById(R.id.et_sendMessage);
		lv_grapeVine.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Map and list are created here, before attachListener and onResume use them.
		chatHashMap = new HashMap<String, ChatDto>();
		chatDtoList = new ArrayList<ChatDto>();
		swipeDetector = new SwipeDetector();
	}

	public void callServiceRemoveChatItem(ChatDto chatDto) {
		String[] param_key = { "action", "id" };
		Object[] param_obj = { "deletePublicChat", chatDto.id };
		new ApplicationServiceRequestHandler(getActivity(), this, param_key,
				param_obj, "Loading...", ApplicationServiceRequestHandler.DELETE_PUBLIC_CHAT);

	}

	private void startMessageRetrieveService(String lastTime,
			boolean isPullToRefresh, boolean showDialog) {
		Object[] param_obj = { "getPublicChat", lastTime };
		// Reuses a running handler rather than starting a second one; after pause or stop it is
		// null and rebuilt.
		if (getMessageRequestHandler == null) {
			getMessageRequestHandler = new GetMessageRequestHandler(
					getActivity(), this, this);
		}
		getMessageRequestHandler.callBackGroundService("Loading", param_obj,
				isPullToRefresh, showDialog);
	}

	private void sendMessage() {
		ChatDto chatDto = new ChatDto();
		// Unique per user and millisecond, e.g. user 42 at time 5000 gives msg42_5000; it keys the
		// map entry.
		String msg_id = "msg" + userDto.id + "_" + new Date().getTime();
		chatDto.chat_text = et_sendMessage.getText().toString();
		chatDto.msg_id = msg_id;
		chatDto.user_id = userDto.id;
		chatDto.user_name = userDto.name;
		chatDto.posttime = DateUtility.getCurrentDateTimeInGMT();
		// Putting the entry in before createChatList shows the message at once, ahead of any
		// server reply.
		chatHashMap.put(msg_id, chatDto);
		createChatList();
		postChatService(chatDto);
		// Clearing after posting leaves the request unchanged, since postChatService reads
		// chatDto.chat_text.
		et_sendMessage.setText("");
	}

	@Override
	public void onButtonClick(View v) {
		super.onButtonClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			((BaseHeaderActivity) getActivity()).replaceFragment(
					HomeActivity.newInstance(), true,
					HomeActivity.class.getName());
			break;
		case R.id.btn_send_message:
			if (isValid()) {
				sendMessage();
			}
			break;
		}
	}

	private boolean isValid() {
		String chat_text = et_sendMessage.getText().toString().trim();
		// Whitespace-only text trims to empty and is refused.
		if (chat_text.equals("")) {
			showMessage("You cannot post a blank message");
			return false;
		}
		return true;
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, getActivity());
	}

	/**
	 * The parameter shadows the field; this.chatHashMap is the fragment's store. A null or empty
	 * map only ends the refresh.
	 */
	@Override
	public void onChatMessageReceived(HashMap<String, ChatDto> chatHashMap) {
		notifyRefreshComplete();
		if (chatHashMap != null) {
			if (chatHashMap.size() > 0) {
				Iterator<String> iterator = chatHashMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (this.chatHashMap.containsKey(key)) {
						this.chatHashMap.remove(key);
					}
					ChatDto chatDto = chatHashMap.get(key);
					this.chatHashMap.put(key, chatDto);
				}
				createChatList();
			}
		}

	}

	/**
	 * Toggles isDeleteChat on the item at selectedPos and clears it on all others, e.g.
	 * selectedPos 2 already true becomes false. The flags live on the ChatDto objects, so they
	 * survive the rebuild from chatHashMap.
	 */
	private void updatePublishList(int selectedPos) {
		System.out.println("hello updatePublishList");
		int pos = 0;

		for (ChatDto chatDto : chatDtoList) {
			if (pos == selectedPos) {
				if (chatDto.isDeleteChat) {
					chatDto.isDeleteChat = false;
				} else {
					chatDto.isDeleteChat = true;
				}
			} else {
				chatDto.isDeleteChat = false;
			}
			pos++;
		}
		createChatList();
	}

	private void createChatList() {
		notifyRefreshComplete();
		if (chatDtoList != null) {
			// A new list is built, so the old adapter's list is emptied. It follows HashMap
			// iteration until the new adapter sorts it by posttime.
			chatDtoList.clear();
			chatDtoList = null;
		}
		chatDtoList = new ArrayList<ChatDto>();
		Iterator<String> iterator = chatHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			ChatDto chatDto = chatHashMap.get(key);
			chatDtoList.add(chatDto);
		}
		if (grapeVineAdapter != null) {
			grapeVineAdapter.notifyDataSetChanged();
		}
		// With no attached activity the rebuilt list gets no adapter, and the old adapter stays
		// installed.
		if (getActivity() != null) {
			grapeVineAdapter = new GrapeVineAdapter(getActivity(), chatDtoList,
					userDto);
			lv_grapeVine.setAdapter(grapeVineAdapter);
			lv_grapeVine.invalidate();
			lv_grapeVine.getRefreshableView().setSelection(
					grapeVineAdapter.getCount() - 1);
			// A new adapter is made on each rebuild, so the name-click listener must be set again
			// every time.
			grapeVineAdapter
					.setOnOtherUserClickListener(new GrapeVineAdapter.onOtherUserClickListener() {

						@Override
						public void onOtherUserNameClick(ChatDto chatDto) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("chatDto", chatDto);
							ActivityController.startNextActivityForResult(
									getActivity(), ShootDialog.class, bundle,
									false, SHOOT);
						}
					});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SHOOT){
			if(resultCode == Activity.RESULT_OK){
				if(data!=null){
					ChatDto chatDto = (ChatDto) data.getExtras().getSerializable("chatDto");
					// A missing value defaults to 0; only 1 opens KiteDetailsScreen with the
					// chatDto and a grapevine flag.
					int value = data.getIntExtra("value", 0);
					System.out.println("value "+value);
					if(value == 1){
						KiteDetailsScreen kiteDetailsScreen = KiteDetailsScreen.newInstance();
						Bundle bundle = new Bundle();
						bundle.putBoolean("grapevine", true);
						bundle.putSerializable("chatDto", chatDto);
						kiteDetailsScreen.setArguments(bundle);
						((BaseHeaderActivity)getActivity()).replaceFragment(kiteDetailsScreen, true, KiteDetailsScreen.class.getName());
					}
				}
			}
		}
	}

	/**
	 * The dialog's buttons do nothing, and the stored message is removed whatever the returned
	 * message says.
	 */
	public void serviceCallbackRemoveChatItem(String message) {
		DialogUtility.showMessageOkWithCallback(message, getActivity(),
				new AlertDialogCallBack() {

					@Override
					public void onSubmit() {
					}

					@Override
					public void onCancel() {

					}
				});
		System.out.println("deletedChatDto " + deletedChatDto);
		if (deletedChatDto != null) {
			// Removes it from the list given to the current adapter and notifies it; dropping the
			// map entry by msg_id keeps the next rebuild from restoring it.
			chatDtoList.remove(deletedChatDto);
			grapeVineAdapter.notifyDataSetChanged();
			chatHashMap.remove(deletedChatDto.msg_id);
			deletedChatDto = null;
		}
	}
}
