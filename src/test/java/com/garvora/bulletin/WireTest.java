/*
 * Robolectric tests of the Wire stories on BaseHeaderActivity. They cover the empty list and
 * opening details, swipe-to-delete on the user's own stories and comments, the comment dialog and
 * comment counts, and the image flipper. They also cover publish form checks, the in-app purchase
 * that makes a user a publisher, and picking a file through VideoSelectionDialog. Stories and
 * comments are seeded straight over HTTP with story() and TestSupport.post. The UI is then driven
 * with touch events, and alert dialogs are answered by message. Each test starts from setUp with a
 * fresh server, permissions granted, and a registered, stored user.
 */
package com.garvora.bulletin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.util.IabHelper;
import com.garvora.R;
import com.garvora.TestSupport;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.bulletin.dialog.StoryCommentDialog;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.home.HomeActivity;
import com.garvora.login.dto.UserDto;
import com.garvora.story.PublishStoryScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.imageCaptured.VideoSelectionDialog;
import com.utility.PreferenceUtility;
import com.utility.StoryRemovePurchaseUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WireTest {

	/**
	 * These bytes are used for uploaded story images and for the content of picked files.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
	/**
	 * Kept so a test can pause and resume the activity.
	 */
	ActivityController<BaseHeaderActivity> controller;
	BaseHeaderActivity act;
	UserDto me;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		IabHelper.resetForTest();
		// Permissions are granted before the activity is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		me = TestSupport.registerAndStore("Ann", "ann@x.org");
		controller = Robolectric.buildActivity(BaseHeaderActivity.class).setup();
		act = controller.get();
	}

	@Test
	public void storyListShowsEmptyStateAndOpensDetails() throws Exception {
		// Shown before any story exists, so the empty view must appear.
		show(new BulletinScreen());
		TestSupport.await(() -> v(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		// A second user's story and comment go straight to the server. A new list screen is then
		// shown so it fetches them.
		String other = TestSupport.register("Bob", "bob@x.org").id;
		String id = story(other, "Rain").get("id").getAsString();
		TestSupport.post("action", "postStoryComment", "user_id", other, "story_id", id, "comment", "Wet");
		show(new BulletinScreen());
		TestSupport.await(() -> v(R.id.rl_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v(R.id.rl_no_result).getVisibility());
		// click taps without horizontal movement, which opens the story.
		click(stories(), 0);
		assertTrue(shown() instanceof BulletinDetailsScreen);
		assertEquals("Rain", text(R.id.tv_header));
		// story() sets the description to the title plus " text".
		assertEquals("Rain text", text(R.id.tv_description));
		// The seeded comment gives this count text, and both uploaded images must load.
		TestSupport.await(() -> text(R.id.tv_commentsCount).equals("1 Comments")
				&& img(R.id.iv_itemImage).getDrawable() != null && img(R.id.iv_itemImage1).getDrawable() != null);
	}

	@Test
	public void swipeOnOwnStoryShowsDeleteThatRemovesIt() throws Exception {
		story(TestSupport.register("Bob", "bob@x.org").id, "Theirs");
		// Published after the other user's story. The checks below find it at position 0 and the
		// other story at position 1.
		String mine = story(me.id, "Mine").get("id").getAsString();
		show(new BulletinScreen());
		TestSupport.await(() -> v(R.id.rl_list).getVisibility() == View.VISIBLE);
		// A swipe ends with the row's click, so on another user's story it only opens details.
		swipe(stories(), 1);
		assertTrue("another's story only opens", shown() instanceof BulletinDetailsScreen);
		act.onBackPressed();
		TestSupport.idle();
		swipe(stories(), 0);
		assertEquals(View.VISIBLE, stories().getChildAt(0).findViewById(R.id.btn_deleteStory).getVisibility());
		// Taps the other row and returns; the delete button on the user's own row is then pressed.
		click(stories(), 1);
		act.onBackPressed();
		TestSupport.idle();
		stories().getChildAt(0).findViewById(R.id.btn_deleteStory).performClick();
		// The confirmation must be accepted before the list shows a single row.
		ok("Story deleted");
		assertEquals(1, stories().getCount());
		assertEquals("Theirs", ((InformationDto) stories().getItemAtPosition(0)).title);
		JsonArray left = TestSupport.post("action", "getStory").getAsJsonArray("information");
		// The server's story list no longer holds the deleted id.
		assertFalse(left.toString().contains("\"id\":\"" + mine + "\""));
	}

	@Test
	public void ownCommentSwipesToDeleteAndCountFollowsBack() throws Exception {
		UserDto bob = TestSupport.register("Bob", "bob@x.org");
		JsonObject s = story(bob.id, "Rain");
		// The user's own comment is posted first and is found at row 0 below.
		comment(s, me, "Mine");
		comment(s, bob, "Theirs");
		details(s);
		TestSupport.await(() -> text(R.id.tv_commentsCount).equals("2 Comments"));
		v(R.id.btn_comments).performClick();
		TestSupport.idle();
		ListView list = (ListView) v(R.id.lv_commentList);
		// ListView creates rows only during layout, so the list is laid out before any row is
		// read.
		layout(list);
		// Swiping the other user's comment and then tapping the own row leaves no delete button on
		// either row.
		swipe(list, 1);
		click(list, 0);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_deleteComment).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_deleteComment).getVisibility());
		// Swiping the own comment shows its delete button.
		swipe(list, 0);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_deleteComment).getVisibility());
		click(list, 1);
		list.getChildAt(0).findViewById(R.id.btn_deleteComment).performClick();
		ok("Comment deleted");
		assertEquals(1, list.getCount());
		assertEquals("Theirs", ((TextView) list.getChildAt(0).findViewById(R.id.tv_commentText)).getText().toString());
		assertEquals(1, TestSupport.post("action", "getStoryComment", "story_id", s.get("id").getAsString())
				.getAsJsonArray("information").size());
		// Returning to details shows the count refreshed from the server.
		v(R.id.btn_back_left).performClick();
		TestSupport.idle();
		TestSupport.await(() -> text(R.id.tv_commentsCount).equals("1 Comments"));
	}

	@Test
	public void leavingACommentNeedsTextAndCountFollowsOnReturn() throws Exception {
		details(story(me.id, "Rain"));
		TestSupport.await(() -> text(R.id.tv_commentsCount).equals("0 Comments"));
		v(R.id.btn_leaveComment).performClick();
		StoryCommentDialog dialog = (StoryCommentDialog) TestSupport.latest(act, StoryCommentDialog.class);
		((EditText) dialog.findViewById(R.id.et_comment)).setText("  ");
		dialog.findViewById(R.id.btn_ok).performClick();
		ok("Comment cannot be left blank");
		((EditText) dialog.findViewById(R.id.et_comment)).setText(" Nice ");
		dialog.findViewById(R.id.btn_ok).performClick();
		ok("Comment posted");
		assertTrue(dialog.isFinishing());
		// Pausing and resuming the main activity is what refreshes the count after the dialog
		// closes.
		controller.pause().resume();
		TestSupport.await(() -> text(R.id.tv_commentsCount).equals("1 Comments"));
	}

	@Test
	public void tappedImageOpensFlipperThereAndATapClosesIt() throws Exception {
		details(story(me.id, "Rain"));
		// The second image opens the flipper on page 1 of 2.
		v(R.id.iv_itemImage1).performClick();
		ImageFlipperActivity flipper = (ImageFlipperActivity) TestSupport.latest(act, ImageFlipperActivity.class);
		ViewPager pager = flipper.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A down and an up at the same point make a tap, which closes the flipper.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		TestSupport.idle();
		assertTrue(flipper.isFinishing());
	}

	@Test
	public void publishChecksFieldsAndCancelClearsTheForm() throws Exception {
		// With restriction 1 stored, saving goes through without the publisher prompt that the
		// next test meets.
		me.restriction = "1";
		PreferenceUtility.saveObjectInAppPreference(act, me, "BOUNDARIES_PREF");
		show(new PublishStoryScreen());
		v(R.id.btn_save).performClick();
		ok("Title cannot be left blank");
		// A title without a description triggers the second check.
		fill("Sun", "");
		v(R.id.btn_save).performClick();
		ok("Description cannot be left blank");
		pick(R.id.iv_itemImage);
		pick(R.id.iv_itemImage1);
		assertNotNull(img(R.id.iv_itemImage).getDrawable());
		// Cancel empties both fields and both image slots.
		v(R.id.btn_cancel).performClick();
		assertEquals("", text(R.id.et_title) + text(R.id.et_description));
		assertNull(img(R.id.iv_itemImage).getDrawable());
		assertNull(img(R.id.iv_itemImage1).getDrawable());
		fill("Sun", "Warm");
		// Picking the same slot twice keeps one image, so the published story holds exactly one.
		pick(R.id.iv_itemImage1);
		pick(R.id.iv_itemImage1);
		v(R.id.btn_save).performClick();
		ok("Story published");
		JsonObject s = TestSupport.post("action", "getStory").getAsJsonArray("information").get(0).getAsJsonObject();
		assertEquals(1, s.getAsJsonArray("images").size());
	}

	@Test
	public void newUserBecomesPublisherOnlyOncePaidThenPublishes() throws Exception {
		show(new PublishStoryScreen());
		fill("Sun", "Warm");
		pick(R.id.iv_itemImage);
		pick(R.id.iv_itemImage1);
		v(R.id.btn_save).performClick();
		// With no owned SKU, the purchase ends as cancelled and the server still reports
		// restriction 0.
		answer("Will You Like To Become A Publisher?", AlertDialog.BUTTON_POSITIVE);
		ok("User cancelled the in app purchase");
		TestSupport.idle();
		assertEquals("0", login().get("restriction").getAsString());
		// After ownForTest with this SKU, the same prompt makes the user a publisher, both on the
		// server and in the stored user.
		IabHelper.ownForTest(StoryRemovePurchaseUtility.SKU);
		v(R.id.btn_save).performClick();
		answer("Will You Like To Become A Publisher?", AlertDialog.BUTTON_POSITIVE);
		ok("You are now a publisher");
		assertEquals("1", login().get("restriction").getAsString());
		assertEquals("1", ((UserDto) PreferenceUtility.getObjectInAppPreference(act, "BOUNDARIES_PREF")).restriction);
		// Becoming a publisher does not publish the story; the next save does.
		assertEquals(0, TestSupport.post("action", "getStory").getAsJsonArray("information").size());
		v(R.id.btn_save).performClick();
		ok("Story published");
		// Publishing returns to Home, and the Wire list then shows the story with both images.
		assertTrue(shown() instanceof HomeActivity);
		show(new BulletinScreen());
		TestSupport.await(() -> v(R.id.rl_list).getVisibility() == View.VISIBLE);
		InformationDto s = (InformationDto) stories().getItemAtPosition(0);
		assertEquals("Sun", s.title);
		assertEquals(2, s.images.size());
	}

	@Test
	public void galleryPickReturnsAReadableFilePath() throws Exception {
		VideoSelectionDialog dialog = Robolectric.buildActivity(VideoSelectionDialog.class).setup().get();
		dialog.findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/1");
		// The shadow resolver serves PNG for this content URI.
		shadowOf(dialog.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
		shadowOf(dialog).receiveResult(pick, RESULT_OK, new Intent().setData(uri));
		assertEquals(RESULT_OK, shadowOf(dialog).getResultCode());
		String path = shadowOf(dialog).getResultIntent().getStringExtra("path");
		// The dialog copies the picked content to a file and returns that file's path.
		assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));

		VideoSelectionDialog again = Robolectric.buildActivity(VideoSelectionDialog.class).setup().get();
		again.findViewById(R.id.btn_gallery).performClick();
		// A cancelled pick with no data finishes the dialog with RESULT_CANCELED.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), RESULT_CANCELED, null);
		assertEquals(RESULT_CANCELED, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
	}

	// ---- helpers

	void show(Fragment f) {
		act.replaceFragment(f, false, "f");
		TestSupport.idle();
	}

	/**
	 * Turns the server's story JSON into the InformationDto the details screen reads from its
	 * arguments. Waiting for the first image means callers start on a loaded screen.
	 */
	void details(JsonObject story) {
		Bundle args = new Bundle();
		args.putSerializable("informationDto", MyApplication.gson.fromJson(story, InformationDto.class));
		BulletinDetailsScreen d = new BulletinDetailsScreen();
		d.setArguments(args);
		act.addFragment(d, true, "d");
		TestSupport.idle();
		TestSupport.await(() -> img(R.id.iv_itemImage).getDrawable() != null);
	}

	BaseFragment shown() {
		return (BaseFragment) act.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	View v(int id) {
		return shown().view.findViewById(id);
	}

	ImageView img(int id) {
		return (ImageView) v(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	ListView stories() {
		// StickyListHeadersListView wraps a plain ListView. Rows and positions are read from that
		// inner list, which is laid out afresh on each call.
		ListView list = ((StickyListHeadersListView) v(R.id.lv_storyList)).getWrappedList();
		layout(list);
		return list;
	}

	void layout(ListView list) {
		// A fixed 320 by 400 frame ensures rows exist and that x 250 and x 50 fall inside them.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
	}

	void click(ListView list, int pos) {
		// Ends at the start x, so there is no movement: a plain tap.
		swipe(list, pos, 250);
	}

	void swipe(ListView list, int pos) {
		// Moves 200 pixels left, from x 250 to x 50.
		swipe(list, pos, 50);
	}

	/** A touch on the row from x 250 to toX (a right-to-left swipe when far enough), then the row's click. */
	void swipe(ListView list, int pos, float toX) {
		// Five pixels below the row's top, so the touch lands inside that row.
		float y = list.getChildAt(pos).getTop() + 5;
		// No up event is sent; the row's click follows the move.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.performItemClick(list.getChildAt(pos), pos, pos);
		TestSupport.idle();
		// Laid out again, since the touch or click may have changed the rows.
		layout(list);
	}

	void fill(String title, String description) {
		((EditText) v(R.id.et_title)).setText(title);
		((EditText) v(R.id.et_description)).setText(description);
	}

	/**
	 * Tapping an image slot must start VideoSelectionDialog. The test answers it with a path extra
	 * to a temp file holding PNG, the form the dialog returns in
	 * galleryPickReturnsAReadableFilePath.
	 */
	void pick(int imageView) throws Exception {
		v(imageView).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(VideoSelectionDialog.class.getName(), started.getComponent().getClassName());
		File file = File.createTempFile("pick", ".png");
		Files.write(file.toPath(), PNG);
		shadowOf(act).receiveResult(started, RESULT_OK, new Intent().putExtra("path", file.getPath()));
	}

	void ok(String message) {
		answer(message, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Waits until the latest alert dialog is showing with a message that starts with the given
	 * text, then presses the button and idles. Because the match is on a prefix, longer messages
	 * also pass.
	 */
	void answer(String message, int button) {
		TestSupport.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(message);
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.idle();
	}

	JsonObject login() throws Exception {
		// Logs in with the password every registration here uses, so tests can read restriction
		// from the server.
		return TestSupport.post("action", "userLogin", "email_id", "ann@x.org", "password", "secret")
				.getAsJsonObject("information");
	}

	JsonObject comment(JsonObject story, UserDto by, String text) throws Exception {
		// Posted straight to the server as the given user, without going through the UI.
		return TestSupport.post("action", "postStoryComment", "user_id", by.id, "user_name", by.name,
				"story_id", story.get("id").getAsString(), "comment", text);
	}

	/** Publishes a story with two images straight on the stand-in, as the user's app would. */
	static JsonObject story(String userId, String title) throws Exception {
		// Builds a multipart body with boundary B: four text fields, then two file parts named
		// image0 and image1 carrying PNG, then the closing --B--.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/service").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		// The description is the title plus " text", which storyListShowsEmptyStateAndOpensDetails
		// checks.
		String[] kv = {"action", "publishStory", "user_id", userId, "title", title, "description", title + " text"};
		try (OutputStream out = c.getOutputStream()) {
			for (int i = 0; i < kv.length; i += 2) {
				out.write(("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes());
			}
			for (int i = 0; i < 2; i++) {
				out.write(("--B\r\nContent-Disposition: form-data; name=\"image" + i + "\"; filename=\"p.png\"\r\n\r\n").getBytes());
				out.write(PNG);
				out.write("\r\n".getBytes());
			}
			out.write("--B--\r\n".getBytes());
		}
		// Returns the reply's information object, whose id callers use for comments and deletion
		// checks.
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject().getAsJsonObject("information");
	}
}
