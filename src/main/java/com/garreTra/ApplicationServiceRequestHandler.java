/*
 * Sends web service requests for the app's screens and routes each reply back to the screen that
 * made it. Each constructor stores the keys, values, message, service ID and calling Activity or
 * Fragment, then starts the request right away, so creating an object is what sends it. A new
 * TaskManager is built for every call and gets this object as its handler. onSuccess and onFailure
 * switch on the stored service ID to parse the reply and call a method on the caller.
 */
package com.garreTra;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.bulletin.BulletinDetailsScreen;
import com.garvora.bulletin.BulletinScreen;
import com.garvora.bulletin.CommentScreen;
import com.garvora.bulletin.dialog.StoryCommentDialog;
import com.garvora.bulletin.wrapper.CommentWrapper;
import com.garvora.bulletin.wrapper.InformationWrapper;
import com.garvora.grapeVine.GrapeVineScreen;
import com.garvora.kites.KiteScreen;
import com.garvora.kites.wrapper.FriendWrapper;
import com.garvora.login.LoginActivity;
import com.garvora.login.RegistrationActivity;
import com.garvora.login.dialog.ChangePasswordDialog;
import com.garvora.login.dialog.ForgetPasswordDialog;
import com.garvora.login.wrapper.UserWrapper;
import com.garvora.settings.SettingScreen;
import com.garvora.story.PublishStoryScreen;
import com.utility.PreferenceUtility;
import com.webservice.RequestHandler;
import com.webservice.TaskManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationServiceRequestHandler extends RequestHandler {

    
	/*********** Service ID starts *****************/

    public static final int LOGIN = 1;
    /**
     * Each ID is stored in index and read by both switch statements; an index outside these values
     * makes both callbacks do nothing.
     */
    public static final int REGISTRATION = 2;
    public static final int FORGOT_PASSWORD = 3;
    public static final int SETTINGS_UPDATE = 4;
    public static final int PUBLISH_STORY = 5;
    public static final int GET_STORY_LISTING = 6;
    public static final int GET_CHAT_LISTING = 7;
    public static final int DELETE_PUBLIC_CHAT = 8;
    public static final int DELETE_FRIEND = 9;
    public static final int POST_STORY_COMMENT = 10;
    public static final int GET_COMMENT_LISTING = 11;
    public static final int DELETE_COMMENT = 12;
    public static final int UPDATE_PROFILE = 13;
    public static final int CHANGE_PASSWORD = 14;
    public static final int DELETE_STORY = 15;
    public static final int AD_REMOVAL = 16;
    public static final int REMOVE_STORY_RESTRICTION = 17;

	/*********** Service ID ENDS *****************/
	
	public Activity mActivity;
	/**
	 * Only the two Fragment constructors set this; the other constructors leave it null, so every
	 * Fragment-based case in onSuccess skips its callback for those objects, because instanceof on
	 * null is false.
	 */
	private Fragment mFragment;
	public String[] keys;
	public Object[] values;
	public int index;
	public String message;
	public String emailID;
	public String password;
	/**
	 * Only the second constructor sets this; the others leave it false, and the LOGIN and
	 * REGISTRATION cases copy it into the saved user.
	 */
	public boolean isRemember;


	/*********** Parametrized Constructor to make API call with String Key and Object Value **********************/
	public ApplicationServiceRequestHandler(Activity mActivity, String[] keys,
                                            Object[] values, String message, int index) {
		super(mActivity);
		this.mActivity = mActivity;
		this.message = message;
		this.values = values;
		this.index = index;
		this.keys = keys;
		// callService runs last, so message, keys and values are already set when the request
		// starts; moving it above the assignments would send nulls.
		callService();
	}

	public ApplicationServiceRequestHandler(Activity mActivity, String[] keys,
                                            Object[] values,boolean isRemember, String message, int index) {
		super(mActivity);
		this.mActivity = mActivity;
		this.message = message;
		this.values = values;
		this.index = index;
		this.keys = keys;
		// isRemember is set before callService, so it is in place when onSuccess copies it into
		// the saved user.
		this.isRemember=isRemember;
		callService();
	}

	/*********** Parametrized Constructor to make API call with String Key and Object Value and Image File **********************/
	public ApplicationServiceRequestHandler(Activity mActivity, String[] keys,
                                            Object[] values, String message, int index,String imagePath) {
		super(mActivity);
		this.mActivity = mActivity;
		this.message = message;
		this.values = values;
		this.index = index;
		this.keys = keys;
		// A single image goes through the overload that sends it under the "profilepicture" name
		// with a false flag.
		callServiceImageUpload(imagePath);
	}

	public ApplicationServiceRequestHandler(Activity mActivity,Fragment mFragment, String[] keys,
                                            Object[] values, String message, int index,ArrayList<String> imagesFileNames) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mFragment=mFragment;
		this.message = message;
		this.values = values;
		this.index = index;
		this.keys = keys;
		// The list overload is used here, after mFragment is set, so the success callback can find
		// the Fragment.
		callServiceImageUpload(imagesFileNames);
	}

	public ApplicationServiceRequestHandler(Activity mActivity,Fragment mFragment, String[] keys,
			Object[] values, String message, int index) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mFragment = mFragment;
		this.message = message;
		this.values = values;
		this.index = index;
		this.keys = keys;
		callService();
	}
	
	@Override
	public String[] getKeys() {
		// Returns the same array that was passed to the constructor, not a copy, so changes the
		// caller makes afterwards are visible here.
		return keys;
	}

	@Override
	public Object[] getValues() {
		return values;
	}

	/********************** Method to call API ****************************/
	@Override
	public void callService() {
		TaskManager task = new TaskManager(ApplicationServiceRequestHandler.this, ApplicationServiceRequestHandler.this, mActivity);
		// message is the only request argument passed; keys and values are exposed to the base
		// class through getKeys and getValues.
		task.callService(message);
	}

	@Override
	public String getWebServiceMethod() {
		return "";
	}

	/********************* Method to call API with Image Parameter **************/
	public void callServiceImageUpload(ArrayList<String> imagesFileNames) {
		TaskManager task = new TaskManager(ApplicationServiceRequestHandler.this, ApplicationServiceRequestHandler.this, mActivity);
		// The list is copied into a String array of exactly its size. Unlike the single-path
		// overload, the name argument is an empty string and the flag is true. A null list throws
		// here, before any request is made.
		task.callService("", imagesFileNames.toArray(new String[imagesFileNames.size()]), message,true);
	}

	public void callServiceImageUpload(String imagePath) {
		TaskManager task = new TaskManager(ApplicationServiceRequestHandler.this, ApplicationServiceRequestHandler.this, mActivity);
		task.callService("profilepicture",imagePath, message, false);	
	}
	
	/***************** success callback **************************************/
	@Override
	public void onSuccess(String response) {
		// Each case parses the reply only if the stored caller has the expected type, so a
		// mismatched caller silently drops the result.
		switch (index) {
			
		case LOGIN:
			UserWrapper loginWrapper = MyApplication.gson.fromJson(response, UserWrapper.class);
			// Gson builds the user from the reply, then the remember flag chosen on the screen
			// replaces whatever the reply held, before the user is stored.
			loginWrapper.userDto.isKeepMeLoggedIn=isRemember;
			// The user is saved under "BOUNDARIES_PREF" before serviceCallBack runs, so it is
			// already stored when the activity is notified.
			PreferenceUtility.saveObjectInAppPreference(mActivity, loginWrapper.userDto, "BOUNDARIES_PREF");
			if (mActivity instanceof LoginActivity) {
				((LoginActivity) mActivity).serviceCallBack();
			}
			break;

		case REGISTRATION:
			UserWrapper signUpWrapper = MyApplication.gson.fromJson(response, UserWrapper.class);
			signUpWrapper.userDto.isKeepMeLoggedIn=isRemember;
			PreferenceUtility.saveObjectInAppPreference(mActivity, signUpWrapper.userDto, "BOUNDARIES_PREF");
			if (mActivity instanceof RegistrationActivity) {
				((RegistrationActivity) mActivity).serviceCallBack();
			}
			break;

		case FORGOT_PASSWORD:
			// The check is against mActivity, so it only matches when the dialog class is itself
			// an Activity passed as the caller.
			if (mActivity instanceof ForgetPasswordDialog) {
				try {
					JSONObject object = new JSONObject(response);
					
					((ForgetPasswordDialog) mActivity).serviceCallbackForgotPassword(object.optString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case SETTINGS_UPDATE:
			if (mFragment instanceof SettingScreen) {
				try {
					JSONObject object = new JSONObject(response);
					// optString returns an empty string for a missing key. For example,
					// {"message":"Saved","information":{"speech":"on"}} gives message "Saved",
					// speech "on" and description "".
					JSONObject info = object.optJSONObject("information");
					
					String speech=info.optString("speech");
					String description=info.optString("description");
					
					((SettingScreen) mFragment).serviceCallback_settingsUpdate(object.optString("message"),speech,description);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case PUBLISH_STORY:
			if (mFragment instanceof PublishStoryScreen) {
				try {
					JSONObject object = new JSONObject(response);
					
					((PublishStoryScreen) mFragment).serviceCallbackPublishStory(object.optString("message"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case GET_STORY_LISTING:

			if (mFragment instanceof BulletinScreen) {
				// Gson maps the whole reply onto InformationWrapper, and only its information
				// field reaches the screen.
				InformationWrapper informationWrapper = MyApplication.gson.fromJson(response, InformationWrapper.class);
				((BulletinScreen) mFragment).serviceCallbackStoryList(informationWrapper.information);
			}
			break;
			
		case GET_CHAT_LISTING:
			if (mFragment instanceof KiteScreen) {
				// The list is read from the wrapper field spelled firends, which is the field Gson
				// fills from the reply.
				FriendWrapper friendWrapper = MyApplication.gson.fromJson(response, FriendWrapper.class);
				((KiteScreen) mFragment).serviceCallbackChatList(friendWrapper.firends);
			}
			break;
			
		case DELETE_PUBLIC_CHAT:
			if (mFragment instanceof GrapeVineScreen) {
				try {
					// Unlike LOGIN and FORGOT_PASSWORD, the delete cases catch any Exception, so
					// any failure while parsing or in the callback is printed rather than thrown.
					JSONObject object = new JSONObject(response);
					((GrapeVineScreen) mFragment).serviceCallbackRemoveChatItem(object.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case DELETE_FRIEND:
			if (mFragment instanceof KiteScreen) {
				try {
					JSONObject object = new JSONObject(response);
					((KiteScreen) mFragment).serviceCallbackRemoveFriend(object.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case POST_STORY_COMMENT:
			// The comment dialog is matched through mActivity, not mFragment, so it must be
			// created with one of the Activity-only constructors.
			if(mActivity instanceof StoryCommentDialog){
				try {
					JSONObject object = new JSONObject(response);
					((StoryCommentDialog) mActivity).serviceCallbackPostStoryComment(object.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case GET_COMMENT_LISTING:
			if (mFragment instanceof BulletinDetailsScreen){
				// CommentWrapper's information field carries the comment list passed to the
				// details screen.
				CommentWrapper commentWrapper = MyApplication.gson.fromJson(response, CommentWrapper.class);
				((BulletinDetailsScreen) mFragment).serviceCallbackCommentList(commentWrapper.information);
			}
			break;
			
		case DELETE_COMMENT:
			if (mFragment instanceof CommentScreen){
				try {
					JSONObject object = new JSONObject(response);
					((CommentScreen) mFragment).serviceCallbackRemoveComment(object.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case UPDATE_PROFILE:
			if (mActivity instanceof BaseHeaderActivity){
				try {
					// Both message and imageUrl fall back to empty strings when missing, so the
					// activity gets "" rather than null.
					JSONObject object = new JSONObject(response);
					((BaseHeaderActivity) mActivity).serviceCallbackUpdateProfile(object.optString("message"),object.optString("imageUrl"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

			
		case CHANGE_PASSWORD:
			if(mActivity instanceof ChangePasswordDialog){
				try {
					JSONObject object = new JSONObject(response);
					((ChangePasswordDialog) mActivity).serviceCallbackChangePassword(object.optString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case DELETE_STORY:
			// DELETE_STORY goes to the same BulletinScreen type as GET_STORY_LISTING; only the
			// index tells the two replies apart.
			if (mFragment instanceof BulletinScreen) {
				try {
					JSONObject object = new JSONObject(response);
					((BulletinScreen) mFragment).serviceCallbackRemoveStory(object.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case AD_REMOVAL:
			if (mFragment instanceof SettingScreen) {
				try {
					JSONObject object = new JSONObject(response);
					// The subscription value comes from the nested information object; a missing
					// key inside it yields "".
					JSONObject info = object.optJSONObject("information");
					
					String subscription=info.optString("subscription");
					((SettingScreen) mFragment).serviceCallbackRemoveAd(object.optString("message"),subscription);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case REMOVE_STORY_RESTRICTION:
			if (mFragment instanceof PublishStoryScreen) {
				try {
					JSONObject object = new JSONObject(response);
					// This matches PUBLISH_STORY's screen type, but reads a restriction value from
					// the nested information object as well as the message.
					JSONObject info = object.optJSONObject("information");
					
					String restriction=info.optString("restriction");
					((PublishStoryScreen) mFragment).serviceCallbackRemovePublishStoryRestriction(object.optString("message"),restriction);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**************** Failure callback ***************************************/
	@Override
	public void onFailure(String error, String jsonString) {
		// Unlike onSuccess, these casts have no instanceof check, so each request must have been
		// created by the matching screen. Only six service IDs get a failure callback; the others
		// ignore failures.
		switch (index) {
		case LOGIN:
			((LoginActivity) mActivity).serviceFailureCallBack(error);
			break;

		case REGISTRATION:
			((RegistrationActivity) mActivity).serviceFailureCallBack(error);
			break;
			
		// The list-fetch failures call methods without arguments, so the error text reaches only
		// the login, registration and publish screens.
		case GET_STORY_LISTING:
			((BulletinScreen) mFragment).serviceFailureStoryList();
			break;
			
		case GET_CHAT_LISTING:
			((KiteScreen) mFragment).serviceFailureChatList();
			break;
			
		case GET_COMMENT_LISTING:
			((BulletinDetailsScreen) mFragment).serviceFailureCommentList();
			break;
			
		case PUBLISH_STORY:
			((PublishStoryScreen) mFragment).serviceFailurePublishStory(error);
			break;
		}
	}

}
