/*
 * Drives the public chat screen, the private chat screen and the friends list under Robolectric
 * against the test server, checking which rows they show after loading, polling, pull-to-refresh,
 * sending and deleting. setUp starts the server and registers two users, storing only Amy as the
 * signed-in user, so Bea's messages are incoming. The static helpers post to the server directly,
 * open fragments in a fresh BaseHeaderActivity, and render a screen's rows as one "<text"/">text"
 * string, so one assertion can compare a whole conversation. The row helpers fetch the list's
 * adapter again on every call, so they always read whatever adapter the screen holds at that
 * moment.
 */
package com.garvora.grapeVine;

import static android.os.Looper.getMainLooper;
import static com.garvora.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.grapeVine.adapter.GrapeVineAdapter;
import com.garvora.grapeVine.dialog.ShootDialog;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.grapeVine.serviceHandler.GetMessageRequestHandler;
import com.garvora.kites.KiteScreen;
import com.garvora.kites.adapter.KiteDetailsAdapter;
import com.garvora.kites.dto.FriendChatDto;
import com.garvora.kites.dto.FriendDto;
import com.garvora.kites.serviceHandler.FriendsGetMessageRequestHandler;
import com.garvora.login.dto.UserDto;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utility.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * me is the stored, signed-in user; bea is only registered, so her messages appear on the
	 * incoming side until a test stores her in me's place.
	 */
	private UserDto me, bea;

	@Before
	public void setUp() throws Exception {
		// Started before any registration, because both registrations go through the server.
		startServer();
		bea = register("Bea", "bea@x.org");
		// Registered last and stored, so every screen opened afterwards acts as Amy; the store
		// helper later switches the signed-in user.
		me = registerAndStore("Amy", "amy@x.org");
	}

	@Test
	public void grapevineLoadsOnOpeningPollsEveryTenSecondsAndRefreshes() throws Exception {
		chat(bea, "one");
		GrapeVineScreen g = open(new GrapeVineScreen());
		expect("<one", g);
		// Waits over a second so "two" gets a later posttime than "one". The next poll asks for
		// chats after the last posttime, which is kept to the second.
		Thread.sleep(1100);
		chat(bea, "two");
		// Nine seconds of main-looper time is short of the ten-second poll. The real sleep and
		// idle then let any stray reply land, so the next assert proves that no poll has run yet.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
		Thread.sleep(500);
		idle();
		assertEquals("<one", shown(g));
		// The tenth second fires the poll, which picks up "two".
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		expect("<one <two", g);
		chat(bea, "three");
		refresh(g);
		await(() -> rows(g).getCount() == 3 && shown(g).contains("<three"));
	}

	@Test
	public void grapevineShowsASentMessageAtOnceThenTheServersCopy() throws Exception {
		GrapeVineScreen g = open(new GrapeVineScreen());
		// Whitespace-only text counts as blank and is rejected before anything is shown.
		send(g, "  ");
		answer("You cannot post a blank message");
		send(g, "hello there");
		// The row is shown before the server answers.
		assertEquals(">hello there", shown(g));
		// A non-null id marks the server's copy. The assert after it shows that copy replaced the
		// local row instead of adding a second one.
		await(() -> ((ChatDto) rows(g).getItem(0)).id != null);
		assertEquals(">hello there", shown(g));
	}

	@Test
	public void longPressDeletesOnlyOwnMessagesKeepingTheOthers() throws Exception {
		chat(bea, "one");
		chat(me, "mine");
		GrapeVineScreen g = open(new GrapeVineScreen());
		await(() -> rows(g).getCount() == 2);
		// Cleared so the null check below proves that a long press on Bea's message opens no
		// dialog at all.
		ShadowAlertDialog.reset();
		longPress(g, "<one");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longPress(g, ">mine");
		answer("Do you want to delete this chat");
		expect("<one", g);
		// The server still holds Bea's chat, so only Amy's message was deleted.
		assertEquals(1, post("action", "getPublicChat", "post_date", "0").getAsJsonArray("chats").size());
		send(g, "again");
		assertEquals(2, rows(g).getCount());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shootKiteOpensPrivateChatAndBothBecomeFriends() throws Exception {
		chat(bea, "hi");
		GrapeVineScreen g = open(new GrapeVineScreen());
		FragmentActivity a = g.requireActivity();
		expect("<hi", g);
		// A long press on the sender's name starts ShootDialog for a result. Robolectric does not
		// run that activity, so the test builds it from the captured intent and feeds its result
		// back by hand.
		rows(g).getView(0, null, list(g)).findViewById(R.id.chat_other_user_name).performLongClick();
		Intent shoot = shadowOf(a).getNextStartedActivityForResult().intent;
		ShootDialog d = Robolectric.buildActivity(ShootDialog.class, shoot).setup().get();
		TextView kite = d.findViewById(R.id.rb_shootKite);
		assertEquals("Shoot Kite to Bea", kite.getText().toString());
		kite.performClick();
		d.findViewById(R.id.btn_ok).performClick();
		shadowOf(a).receiveResult(shoot, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle();
		// The fragment on top after the result is the private chat with Bea.
		BaseFragment k = top(a);
		send(k, "hey");
		await(() -> ((FriendChatDto) rows(k).getItem(0)).id != null);
		assertEquals("Bea", ((FriendDto) friends(me).getAdapter().getItem(0)).friend_name);
		// friends stores the user it is given, so from here on the screens act as Bea, and the tap
		// below opens her side of the chat.
		ListView beas = friends(bea);
		assertEquals("Amy", ((FriendDto) beas.getAdapter().getItem(0)).friend_name);
		expect("<hey", tap(beas, 0));
	}

	@Test
	public void kitesListShowsFriendsWithPicturesAndDeletesThem() throws Exception {
		KiteScreen empty = open(new KiteScreen());
		// With no friends the list shows its no-result view.
		await(() -> empty.view.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		store(bea);
		BaseHeaderActivity b = Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
		// The profile button starts an activity for a result. Returning a file path from the
		// repository makes the screen upload it. The wait ends once the stored user has a
		// non-empty profile picture.
		b.onButtonClick(b.findViewById(R.id.iv_menuProfile));
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("path", "src/main/res/drawable/add_photo.png"));
		await(() -> !((UserDto) PreferenceUtility.getObjectInAppPreference(b, "BOUNDARIES_PREF")).profile_picture.isEmpty());
		UserDto cy = register("Cy", "cy@x.org");
		kite(bea, me, "hi");
		kite(cy, me, "yo");
		ListView lv = friends(me);
		// Rows come in the order Bea, Cy. Only Bea uploaded a picture, so only her row gets a
		// drawable, and Cy's progress view ends up gone.
		View beaRow = lv.getAdapter().getView(0, null, lv), cyRow = lv.getAdapter().getView(1, null, lv);
		assertEquals("Cy", ((TextView) cyRow.findViewById(R.id.tv_userName)).getText().toString());
		await(() -> ((ImageView) beaRow.findViewById(R.id.iv_profile)).getDrawable() != null);
		assertEquals(View.GONE, cyRow.findViewById(R.id.progress).getVisibility());
		cyRow.findViewById(R.id.btn_delete).performClick();
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Bea", ((FriendDto) lv.getAdapter().getItem(0)).friend_name);
		// The server keeps one friend, under the reply key "firends".
		assertEquals(1, post("action", "getFriendList", "user_id", me.id).getAsJsonArray("firends").size());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_delete).performClick();
		// Deleting the last friend hides the list's parent.
		await(() -> ((View) lv.getParent()).getVisibility() == View.GONE);
	}

	@Test
	public void privateChatLoadsPollsRefreshesSendsAndGoesBackToTheList() throws Exception {
		kite(bea, me, "hi");
		ListView lv = friends(me);
		BaseFragment k = tap(lv, 0);
		expect("<hi", k);
		Thread.sleep(1100);
		kite(bea, me, "two");
		// A full ten seconds of looper time lets one poll run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		expect("<hi <two", k);
		kite(bea, me, "three");
		refresh(k);
		await(() -> rows(k).getCount() == 3 && shown(k).contains("<three"));
		send(k, " ");
		answer("You cannot post a blank message");
		send(k, "yo");
		assertTrue(shown(k).contains(">yo"));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Four chats reach the server: hi, two, three and yo. The blank message is never posted.
		assertEquals(4, post("action", "getPrivateChat", "user_id", me.id, "friend_id", bea.id, "post_date", "0")
				.getAsJsonArray("chats").size());
		// The chat replaces the friends list on screen, and the back press brings the list back.
		assertFalse(lv.isShown());
		k.getActivity().onBackPressed();
		idle();
		assertTrue(lv.isShown());
	}

	@Test
	public void leavingAPrivateChatWhileItsRefreshWaitsDropsTheReply() throws Exception {
		kite(bea, me, "hi");
		BaseFragment k = tap(friends(me), 0);
		expect("<hi", k);
		FragmentActivity main = k.getActivity();
		refresh(k);
		// Only as far as the refresh's request goes out, so its reply comes after the back press.
		for (long end = System.currentTimeMillis() + 5000; !ShadowDialog.getLatestDialog().isShowing(); idle()) {
			assertTrue(System.currentTimeMillis() < end);
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		main.onBackPressed();
		// Runs the back press's transaction at once, so the fragment is detached before the
		// refresh reply arrives.
		main.getSupportFragmentManager().executePendingTransactions();
		assertNull(k.getActivity());
		await(() -> !loading.isShowing());
		// After the reply the friends screen is still on top.
		assertTrue(top(main) instanceof KiteScreen);
	}

	@Test
	public void chatAdaptersSortByTimeOfDayAndResetRecycledRows() {
		List<ChatDto> chats = new ArrayList<>();
		List<FriendChatDto> kites = new ArrayList<>();
		// Lists are built out of order (12:30, 01:00, 13:05). The asserts at the end show that
		// constructing either adapter sorts the list it was given in place.
		for (String time : new String[]{"12:30", "01:00", "13:05"}) {
			ChatDto chat = new ChatDto();
			FriendChatDto kite = new FriendChatDto();
			chat.posttime = kite.posttime = "2024-05-01 " + time + ":00";
			chat.user_id = kite.user_id = bea.id;
			chat.chat_text = kite.chat_text = time;
			chats.add(chat);
			kites.add(kite);
		}
		Activity a = Robolectric.buildActivity(Activity.class).get();
		ListView parent = new ListView(a);
		for (ArrayAdapter<?> adapter : new ArrayAdapter<?>[]{new GrapeVineAdapter(a, chats, me), new KiteDetailsAdapter(a, kites, me)}) {
			// A row laid out as a second message from the same sender, reused for the first row.
			View row = adapter.getView(0, adapter.getView(1, null, parent), parent);
			// The first row in a run carries no extra top margin, even when its view was last laid
			// out for a later message.
			assertEquals(0, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.chat_details_other).getLayoutParams()).topMargin);
		}
		String sorted = "[2024-05-01 01:00:00, 2024-05-01 12:30:00, 2024-05-01 13:05:00]";
		assertEquals(sorted, Arrays.toString(chats.stream().map(c -> c.posttime).toArray()));
		assertEquals(sorted, Arrays.toString(kites.stream().map(c -> c.posttime).toArray()));
	}

	@Test
	public void nextPollAsksForChatsAfterTheLastChatsPosttime() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// The arrays are the parameters passed to callService. A reply's handling writes the last
		// chat's posttime into the post_date slot, index 1 for public chat and 3 for private chat.
		Object[] pub = {"getPublicChat", "0"}, priv = {"getPrivateChat", "", "", "0"};
		GetMessageRequestHandler g = new GetMessageRequestHandler(a, null, null);
		FriendsGetMessageRequestHandler f = new FriendsGetMessageRequestHandler(a, null, null);
		g.callService("", pub, false);
		f.callService("", priv, false);
		// The second reply is empty and must leave the date from the first reply unchanged. The
		// first reply's last chat, "a" at 13:05, is also its latest.
		for (String reply : new String[]{"{chats:[{msg_id:b,chat_text:x,posttime:'2024-05-01 12:30:00'},{msg_id:a,chat_text:y,posttime:'2024-05-01 13:05:00'}]}",
				"{chats:[]}"}) {
			g.onSuccess(reply);
			f.onSuccess(reply);
			assertEquals("2024-05-01 13:05:00", pub[1]);
			assertEquals("2024-05-01 13:05:00", priv[3]);
		}
	}

	private static void chat(UserDto from, String text) throws Exception {
		// Message ids are "m" plus the text, so no test posts the same public text twice.
		post("action", "postPublicChat", "user_id", from.id, "user_name", from.name, "chat_text", text, "msg_id", "m" + text);
	}

	private static void kite(UserDto from, UserDto to, String text) throws Exception {
		post("action", "postPrivateChat", "user_id", from.id, "user_name", from.name, "friend_id", to.id,
				"friend_name", to.name, "chat_text", text, "msg_id", "k" + text);
	}

	private static void store(UserDto user) {
		PreferenceUtility.saveObjectInAppPreference(RuntimeEnvironment.getApplication(), user, "BOUNDARIES_PREF");
	}

	private static <T extends Fragment> T open(T f) {
		// A new BaseHeaderActivity for each open. The idle runs the fragment transaction so the
		// view exists when the fragment is returned.
		Robolectric.buildActivity(BaseHeaderActivity.class).setup().get().replaceFragment(f, false, "f");
		idle();
		return f;
	}

	private static BaseFragment top(FragmentActivity a) {
		return (BaseFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	private static ListView friends(UserDto user) {
		store(user);
		ListView lv = open(new KiteScreen()).view.findViewById(R.id.lv_chatList);
		// A non-null adapter marks the end of the friend-list load.
		await(() -> lv.getAdapter() != null);
		return lv;
	}

	private static BaseFragment tap(ListView friends, int i) {
		// The row view is built fresh, because Robolectric lays out no list rows on its own.
		friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		idle();
		return top((FragmentActivity) friends.getContext());
	}

	private static ListView list(BaseFragment f) {
		return ((PullToRefreshListView) f.view.findViewById(R.id.lv_grapeVine)).getRefreshableView();
	}

	private static ListAdapter rows(BaseFragment f) {
		ListAdapter ad = list(f).getAdapter();
		// Returns an empty adapter before the first load, so counts read 0. Otherwise it unwraps
		// the HeaderViewListAdapter that the pull-to-refresh list wraps around the rows.
		return ad == null ? new ArrayAdapter<>(f.getActivity(), 0) : ((HeaderViewListAdapter) ad).getWrappedAdapter();
	}

	/** The rows, oldest first: "<text" on the incoming side, ">text" on the outgoing side. */
	private static String shown(BaseFragment f) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(f).getCount(); i++) {
			View row = rows(f).getView(i, null, list(f));
			// The visibility of row_outgoing decides the side, and with it which text view holds
			// the message.
			boolean out = row.findViewById(R.id.row_outgoing).getVisibility() == View.VISIBLE;
			s.append(out ? " >" : " <").append(((TextView) row.findViewById(out ? R.id.chat_details_user : R.id.chat_details_other)).getText());
		}
		// Drops the space that comes before the first entry.
		return s.toString().trim();
	}

	private static void expect(String chat, BaseFragment f) {
		// If the wait times out, the assert in finally fails in its place, reporting the expected
		// and the shown conversation.
		try {
			await(() -> chat.equals(shown(f)));
		} finally {
			assertEquals(chat, shown(f));
		}
	}

	private static void send(BaseFragment f, String text) {
		((EditText) f.view.findViewById(R.id.et_sendMessage)).setText(text);
		f.view.findViewById(R.id.btn_send_message).performClick();
	}

	/** Pulls the list down from its top and lets go. */
	private static void refresh(BaseFragment f) {
		View list = f.view.findViewById(R.id.lv_grapeVine);
		// Touches at x 10. The short moves start a drag from the top, the move to 2000 goes far
		// past any refresh distance, and the release there triggers the refresh.
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 50},
				{MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	private static void longPress(BaseFragment f, String message) {
		// Splits the shown string on spaces, so it finds only messages without spaces.
		int i = Arrays.asList(shown(f).split(" ")).indexOf(message);
		// The position is i + 1 because the list's header occupies position 0; the id stays i.
		list(f).getOnItemLongClickListener().onItemLongClick(list(f), rows(f).getView(i, null, list(f)), i + 1, i);
	}

	private static void answer(String message) {
		// Checks the text of the latest alert before pressing its positive button, then idles so
		// the button's work runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
