/*
 * Puts screens into fl_container through addFragment and replaceFragment, which both end in
 * commit. When a transaction joins the back stack, commit pushes the current activityName and
 * MyApplication.isBackPressedEnabled onto two parallel stacks. onBackPressed pops both of those
 * stacks whenever it pops a back stack entry, which keeps the three in step. A menu choice empties
 * all three at once. Clicks, activity results and permission results that this class does not
 * handle itself go to the shown BaseFragment. The profile picture is picked through
 * VideoSelectionDialog, uploaded, and redrawn by serviceCallbackUpdateProfile.
 */
package com.garvora.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.customView.CustomTextView;
import com.garreTra.ApplicationServiceRequestHandler;
import com.garvora.R;
import com.garvora.bulletin.BulletinScreen;
import com.garvora.grapeVine.GrapeVineScreen;
import com.garvora.home.HomeActivity;
import com.garvora.home.service.GPSServices;
import com.garvora.kites.KiteScreen;
import com.garvora.login.dialog.ChangePasswordDialog;
import com.garvora.login.dto.UserDto;
import com.garvora.settings.SettingScreen;
import com.garvora.story.PublishStoryScreen;
import com.imageCaptured.VideoSelectionDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.ActivityController;
import com.utility.DialogUtility;
import com.utility.MarshMallowPermission;
import com.utility.PreferenceUtility;

import java.util.ArrayDeque;

/**
 * The main screen: hosts every screen after login as a fragment, behind a menu that the header's
 * btn_menu opens and closes. Layout clicks and activity results go to the shown fragment.
 */
public class BaseHeaderActivity extends FragmentActivity {

	/**
	 * Request code for VideoSelectionDialog; onActivityResult handles it here and passes any other
	 * request code to the shown fragment.
	 */
	private static final int PICK_PROFILE_PICTURE = 2001;
	private static final String CHANGE_PASSWORD = "Change Password";
	/**
	 * MENU[i] for i below SCREENS.length must match SCREENS[i] and the fragment array in
	 * onMenuItem, so reordering one means reordering all three. The extra last entry, index 6, is
	 * Change Password, which has no screen.
	 */
	private static final String[] MENU = {"Home", "Wire", "Publish", "Kites", "Grapevine", "Settings", CHANGE_PASSWORD};
	private static final String[] SCREENS = {AppConstant.HOME, AppConstant.BULLETIN, AppConstant.PUBLISH_STORY,
			AppConstant.KITES, AppConstant.GRAPEVINE, AppConstant.SETTINGS};

	private View ll_menu;
	private ImageView iv_menuProfile;
	private UserDto userDto;
	/**
	 * Name of the screen now shown, set by screens through setActivityName; onMenuItem compares it
	 * with SCREENS to ignore a tap on the current screen.
	 */
	private String activityName = "";
	/**
	 * Pending transaction from beginTransit; removeFragment commits it and sets it back to null.
	 */
	private FragmentTransaction transaction;
	/** Name and isBackPressedEnabled of each screen on the back stack, restored when it shows again. */
	private final ArrayDeque<String> coveredNames = new ArrayDeque<>();
	/**
	 * Pushed and popped together with coveredNames, so both always hold one element per entry that
	 * commit added to the back stack.
	 */
	private final ArrayDeque<Boolean> backPressedFlags = new ArrayDeque<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_header_layout);
		// Later code reads userDto without a null check, so a saved user must already exist under
		// this key when the activity starts.
		userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(this, "BOUNDARIES_PREF");
		ll_menu = findViewById(R.id.ll_menu);
		iv_menuProfile = findViewById(R.id.iv_menuProfile);
		((CustomTextView) findViewById(R.id.tv_menuName)).setText(userDto.name);
		showProfilePicture();
		ListView lv_menu = findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new ArrayAdapter<>(this, R.layout.menu_item, MENU));
		lv_menu.setOnItemClickListener((parent, view, position, id) -> onMenuItem(position));
		// The service starts even without location permission; onRequestPermissionsResult starts
		// it again once permission is granted.
		startService(new Intent(this, GPSServices.class));
		MarshMallowPermission permission = new MarshMallowPermission(this);
		if (!permission.checkPermissionForLocation()) {
			permission.requestPermissionForLocation();
		}
		// After recreation the FragmentManager restores its fragments itself, so adding Home here
		// again would put a second screen in the container.
		if (savedInstanceState == null) {
			replaceFragment(HomeActivity.newInstance(), false, HomeActivity.class.getName());
		}
	}

	/**
	 * Closes the menu first, then takes one of three paths. Position 6 (== SCREENS.length) opens
	 * the change-password activity with the user's email and id. The current screen does nothing
	 * more. Any other screen clears the history and shows a fresh fragment, so tapping Kites
	 * (position 3) from Home leaves KiteScreen alone with an empty back stack.
	 */
	private void onMenuItem(int position) {
		closeMenu();
		if (position == SCREENS.length) {
			Bundle bundle = new Bundle();
			bundle.putString("email_id", userDto.email_id);
			bundle.putString("user_id", userDto.id);
			ActivityController.startNextActivity(this, ChangePasswordDialog.class, bundle, false);
			return;
		}
		if (SCREENS[position].equals(activityName)) {
			return;
		}
		Fragment[] fragments = {HomeActivity.newInstance(), BulletinScreen.newInstance(), PublishStoryScreen.newInstance(),
				KiteScreen.newInstance(), GrapeVineScreen.newInstance(), SettingScreen.newInstance()};
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the two parallel stacks are
		// cleared to match.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		coveredNames.clear();
		backPressedFlags.clear();
		replaceFragment(fragments[position], false, fragments[position].getClass().getName());
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Hides the covered fragment instead of removing it, so its view and state survive; popping
	 * this entry later shows it again.
	 */
	public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment shown = getShownFragment();
		if (shown != null) {
			// The covered screen pauses, so it resumes (and refreshes) when it is shown again.
			transaction.hide(shown).setMaxLifecycle(shown, Lifecycle.State.STARTED);
		}
		transaction.add(R.id.fl_container, fragment, tag);
		commit(transaction, addToBackStack, tag);
	}

	/**
	 * Removes whatever is in the container; if addToBackStack is true, popping the entry puts the
	 * removed fragment back.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
		commit(getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, tag), addToBackStack, tag);
	}

	/**
	 * Records the state of the screen being covered, using activityName and the flag as they are
	 * at this call. commitAllowingStateLoss does not throw after onSaveInstanceState, though the
	 * change may then be lost if the activity is restored.
	 */
	private void commit(FragmentTransaction transaction, boolean addToBackStack, String tag) {
		if (addToBackStack) {
			coveredNames.push(activityName);
			backPressedFlags.push(MyApplication.isBackPressedEnabled);
			transaction.addToBackStack(tag);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Starts the transaction in which removeFragment takes the shown fragment away.
	 */
	public void beginTransit() {
		transaction = getSupportFragmentManager().beginTransaction();
	}

	/**
	 * Uses the transaction from beginTransit if there is one, so a caller can queue more
	 * operations first; otherwise it starts its own. It removes only a shown BaseFragment and
	 * leaves the back stack and the parallel stacks untouched.
	 */
	public void removeFragment() {
		Fragment shown = getShownFragment();
		if (transaction == null) {
			beginTransit();
		}
		if (shown != null) {
			transaction.remove(shown);
		}
		transaction.commitAllowingStateLoss();
		transaction = null;
	}

	/**
	 * Returns null when the container is empty or holds a fragment that is not a BaseFragment;
	 * every caller checks for null before forwarding.
	 */
	private BaseFragment getShownFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
		return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
	}

	/**
	 * Layout onClick target: btn_menu toggles the menu, the profile image opens the picker, and
	 * any other view goes to the shown fragment.
	 */
	public void onButtonClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			if (ll_menu.getVisibility() == View.VISIBLE) {
				closeMenu();
			} else {
				ll_menu.setVisibility(View.VISIBLE);
				if (getShownFragment() != null) {
					// The shown fragment hears onOpen when the menu covers it and onClose when the
					// menu goes away.
					getShownFragment().onOpen();
				}
			}
		} else if (v.getId() == R.id.iv_menuProfile) {
			ActivityController.startNextActivityForResult(this, VideoSelectionDialog.class, false, PICK_PROFILE_PICTURE);
		} else if (getShownFragment() != null) {
			getShownFragment().onButtonClick(v);
		}
	}

	/**
	 * Acts only when the menu is visible, so onClose is not sent twice.
	 */
	private void closeMenu() {
		if (ll_menu.getVisibility() == View.VISIBLE) {
			ll_menu.setVisibility(View.GONE);
			if (getShownFragment() != null) {
				getShownFragment().onClose();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PROFILE_PICTURE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Sends the file path from VideoSelectionDialog's "path" extra, together with the
				// user's id, to the profile update request.
				new ApplicationServiceRequestHandler(this, new String[]{"action", "id"},
						new Object[]{"updateProfilePicture", userDto.id}, "Uploading...",
						ApplicationServiceRequestHandler.UPDATE_PROFILE, data.getStringExtra("path"));
			}
		} else if (getShownFragment() != null) {
			getShownFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Location allowed: the GPS history starts, and the shown screen (the map) is told.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only if the permission check now passes; a denial changes nothing.
		if (requestCode == MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE
				&& new MarshMallowPermission(this).checkPermissionForLocation()) {
			startService(new Intent(this, GPSServices.class));
			if (getShownFragment() != null) {
				getShownFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Fragments that call this back from their own onBackPressed leave isBackPressedEnabled true,
	 * so their onBackPressed is not called again here.
	 */
	@Override
	public void onBackPressed() {
		// Order matters: first an open menu, then the fragment's own back handling while the flag
		// is false, then the back stack, and last the default behaviour, which finishes the
		// activity.
		if (ll_menu.getVisibility() == View.VISIBLE) {
			closeMenu();
		} else if (!MyApplication.isBackPressedEnabled && getShownFragment() != null) {
			getShownFragment().onBackPressed();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			// Restores the name and flag of the screen that the popped entry had covered.
			activityName = coveredNames.pop();
			MyApplication.isBackPressedEnabled = backPressedFlags.pop();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Stores the new URL and saves the user, so the next onCreate also shows the new picture.
	 */
	public void serviceCallbackUpdateProfile(String message, String imageUrl) {
		DialogUtility.showMessageWithOk(message, this);
		userDto.profile_picture = imageUrl;
		PreferenceUtility.saveObjectInAppPreference(this, userDto, "BOUNDARIES_PREF");
		showProfilePicture();
	}

	private void showProfilePicture() {
		// A null or empty URL leaves the image view as it is.
		if (userDto.profile_picture != null && !userDto.profile_picture.equals("")) {
			ImageLoader.getInstance().displayImage(userDto.profile_picture, iv_menuProfile, MyApplication.options);
		}
	}
}
