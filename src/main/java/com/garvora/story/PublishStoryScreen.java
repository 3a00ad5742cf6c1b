/*
 * Story publishing fragment: the user fills a title and description and picks pictures for two
 * slots through VideoSelectionDialog, whose returned paths are collected in pathArray and sent
 * with the text on save. Save first validates both fields, then publishes directly when the stored
 * user's restriction is "1". Otherwise it offers a purchase handled by StoryRemovePurchaseUtility,
 * and a successful or already owned purchase tells the server to lift the restriction, whose reply
 * is stored back into preferences. Picked images are scaled to fit their ImageView before display,
 * and results from both pickers and the billing helper arrive through onActivityResult.
 */
package com.garvora.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.AppConstant;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.home.HomeActivity;
import com.garvora.login.dto.UserDto;
import com.customView.CustomEditText;
import com.imageCaptured.VideoSelectionDialog;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.ActivityController;
import com.utility.AlertDialogCallBack;
import com.utility.CommonUtility;
import com.utility.DialogUtility;
import com.utility.MarshMallowPermission;
import com.utility.PreferenceUtility;
import com.utility.StoryRemovePurchaseUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class PublishStoryScreen extends BaseFragment {

    public static PublishStoryScreen newInstance() {
        return new PublishStoryScreen();
    }

    private CustomEditText et_title, et_description;
    private ImageView iv_itemImage, iv_itemImage1;
    /**
     * Request codes that tell onActivityResult which picture slot a returned path belongs to.
     */
    private final int CHOOSE_PICTURE_ONE = 1001, CHOOSE_PICTURE_TWO = 1002;
    /**
     * Upload paths kept in slot order: slot one's path is inserted at index 0 and slot two's
     * appended, so with both picked the list reads [one, two].
     */
    private ArrayList<String> pathArray;
    private UserDto userDto;
    /**
     * Null until purchaseItem runs; onActivityResult checks it before forwarding billing results.
     */
    private StoryRemovePurchaseUtility storyRemovePurchaseUtility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.publish_story_layout, container, false);
        MyApplication.isBackPressedEnabled = false;
        setHeader(false, "Publish");
        initView();

        // Storage and camera permissions are each requested only if not yet granted; the screen
        // goes on building without waiting for an answer.
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(getActivity());
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        }

        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        }

        ((BaseHeaderActivity) getActivity()).setActivityName("PublishStoryScreen");
        // Loaded before the subscription check here and the restriction check on save, which read
        // its fields.
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(),
                "BOUNDARIES_PREF");
        readFromBundle();

        // Subscription "1" hides the bottom banner; any other value shows it.
        if (userDto.subscription.equalsIgnoreCase("1")) {
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        } else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }

        return view;
    }

    private void initView() {
        iv_itemImage = view.findViewById(R.id.iv_itemImage);
        iv_itemImage1 = view.findViewById(R.id.iv_itemImage1);
        et_title = view.findViewById(R.id.et_title);
        et_description = view.findViewById(R.id.et_description);
        pathArray = new ArrayList<>();
        attachListener();
    }

    private void attachListener() {

    }

    private void readFromBundle() {

    }

    /**
     * Hides the keyboard, then checks the title before the description, so only the first empty
     * field is reported; text of only spaces counts as empty after trim.
     */
    private boolean isValid() {
        hideKeyboard();

        if (et_title.getText().toString().trim().equals("")) {
            showMessage("Title cannot be left blank");
            return false;
        } else if (et_description.getText().toString().trim().equals("")) {
            showMessage("Description cannot be left blank");
            return false;
        }

        return true;
    }

    private void showMessage(String message) {
        DialogUtility.showMessageWithOk(message, getActivity());
    }

    /**
     * Scales the bitmap, with the add_photo placeholder as fallback size, then shows it in the
     * given view.
     */
    private void localMaskImage(Bitmap localBitmap, ImageView imageView) {
        localBitmap = getAspectBitmap(localBitmap, imageView, R.drawable.add_photo);
        imageView.setImageBitmap(localBitmap);
    }

    /**
     * Fits the bitmap into the view's box without enlarging it and keeps the aspect ratio by
     * shrinking the shorter side. Example: a 400x800 bitmap in a 200x200 view keeps height 200 and
     * gets width (400/800)*200 = 100, giving 100x200.
     */
    private Bitmap getAspectBitmap(Bitmap bitmap, ImageView imageView, int drawableId) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // Fall back to the placeholder drawable's size before the view is laid out
        if ((width == 0 || height == 0) && drawableId > 0) {
            Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            width = emptyBitmap.getWidth();
            height = emptyBitmap.getHeight();
        }
        // Clamping to the bitmap's own size means small images are never scaled up.
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
        }
        if (width > bitmap.getWidth()) {
            width = bitmap.getWidth();
        }
        // A square bitmap matches neither branch and keeps the clamped box as is.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = (int) ((bitmap.getWidth() / (double) bitmap.getHeight()) * height);
        } else if (bitmap.getHeight() < bitmap.getWidth()) {
            height = (int) ((bitmap.getHeight() / (double) bitmap.getWidth()) * width);
        }
        Bitmap resizedBitmap = getResizedBitmap(bitmap, height, width);
        if (resizedBitmap != null) {
            return resizedBitmap;
        }
        return bitmap;
    }

    /**
     * Draws the source centred on the target's midpoint and scales it about that point, so it
     * fills the width by height bitmap exactly. Any Throwable, such as an out-of-memory error or a
     * zero size rejected by createBitmap, returns the source unchanged.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int height, int width) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            float scaleX = width
                    / (float) bm.getWidth();
            float scaleY = height
                    / (float) bm.getHeight();
            float pivotX = width / 2f;
            float pivotY = height / 2f;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);
            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(bm, pivotX - bm.getWidth() / 2, pivotY
                    - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            return bitmap;
        } catch (Throwable e) {
            return bm;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_PICTURE_ONE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String picturePath = data.getStringExtra("path");
                    localMaskImage(CommonUtility.decodeFile(AppConstant.BITMAP_WIDTH, AppConstant.BITMAP_HEIGHT, picturePath)
                            , iv_itemImage);
                    // The full returned path is decoded for display, but only the text before the
                    // first comma is stored for upload.
                    String[] strArray = picturePath.split(",");
                    pathArray.add(0, strArray[0]);
                }
            }
        } else if (requestCode == CHOOSE_PICTURE_TWO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String picturePath = data.getStringExtra("path");
                    localMaskImage(CommonUtility.decodeFile(AppConstant.BITMAP_WIDTH, AppConstant.BITMAP_HEIGHT, picturePath)
                            , iv_itemImage1);
                    // Slot two keeps the whole returned path, comma parts included.
                    pathArray.add(picturePath);
                }
            }
        } else if (requestCode == 123) {
            // Only code 123 goes to the billing helper, and only after purchaseItem has created
            // it.
            if (storyRemovePurchaseUtility != null) {
                storyRemovePurchaseUtility.onActivityResult(requestCode, resultCode, data);
            }
        }

        System.out.println("pathArray  " + Arrays.toString(pathArray.toArray()));
    }

    /**
     * Sends the trimmed title and description under action publishStory with the collected paths;
     * the keys and values arrays pair by index.
     */
    private void callService() {
        if (userDto != null && pathArray != null) {
            new ApplicationServiceRequestHandler(getActivity(), this,
                    new String[]{"action", "user_id",
                            "title", "description"},
                    new Object[]{"publishStory", userDto.id,
                            et_title.getText().toString().trim(),
                            et_description.getText().toString().trim()}, "Publishing Story...",
                    ApplicationServiceRequestHandler.PUBLISH_STORY, pathArray);
        }
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                if (getActivity() != null) {
                    ((BaseHeaderActivity) getActivity()).replaceFragment(HomeActivity.newInstance(),
                            false, HomeActivity.class.getName());
                }
                break;

            // A slot's picture is replaced: its path (first for one, last for two) and its image
            // go before the new pick.
            case R.id.iv_itemImage:
                if (iv_itemImage.getDrawable() != null) {
                    pathArray.remove(0);
                    iv_itemImage.setImageDrawable(null);
                }
                ActivityController.startNextActivityForResult(getActivity(),
                        VideoSelectionDialog.class, false, CHOOSE_PICTURE_ONE);
                break;

            case R.id.iv_itemImage1:
                if (iv_itemImage1.getDrawable() != null) {
                    pathArray.remove(pathArray.size() - 1);
                    iv_itemImage1.setImageDrawable(null);
                }
                ActivityController.startNextActivityForResult(getActivity(),
                        VideoSelectionDialog.class, false, CHOOSE_PICTURE_TWO);
                break;

            case R.id.btn_save:
                if (isValid()) {
                    // Only restriction "1" publishes at once; anything else asks to buy publisher
                    // access, and that path updates the restriction without sending the story.
                    if (userDto.restriction.equalsIgnoreCase("1")) {
                        callService();
                    } else {

                        String message = "Will You Like To Become A Publisher?\nPublishers Can Post Daily Stories";
                        DialogUtility.showCallbackMessage(message, getActivity(),
                                new AlertDialogCallBack() {
                                    @Override
                                    public void onSubmit() {
                                        purchaseItem();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }
                break;

            case R.id.btn_cancel:
                clearAllValues();
                break;
        }
    }


    /**
     * Same billing flow as the settings screen: initBillingHelper starts it, onPurchaseDetails
     * treats an owned SKU as bought or launches the purchase, and onUpgradeFinished checks the
     * outcome. Both finishing paths call removePurchaseService.
     */
    private void purchaseItem() {
        storyRemovePurchaseUtility = new StoryRemovePurchaseUtility(getActivity(),
                StoryRemovePurchaseUtility.SKU, new StoryRemovePurchaseUtility.IUpgrade() {
            @Override
            public void onUpgradeFinished(boolean upgradeStatus, IabResult result, Purchase info) {
                System.out.println("IabResult result " + result.getMessage());
                // A message containing "User canceled" adds a notice; the status check below runs
                // either way.
                if (result.getMessage().contains("User canceled")) {
                    DialogUtility.showMessageWithOk("User cancelled the in app purchase",
                            getActivity());
                }

                afterConsumingProduct(upgradeStatus);
                storyRemovePurchaseUtility.removePurchaseService();
            }

            @Override
            public void onConsumeFinished(boolean status) {

            }

            @Override
            public void onPurchaseDetails(Inventory inv) {
                System.out.println("inv.hasPurchase(StoryRemovePurchaseUtility.SKU)");
                if (inv != null) {
                    // An already owned SKU skips the purchase screen and goes straight to lifting
                    // the restriction.
                    if (inv.hasPurchase(StoryRemovePurchaseUtility.SKU)) {
                        System.out.println("inv.hasPurchase(StoryRemovePurchaseUtility.SKU)");
                        afterConsumingProduct(true);
                        storyRemovePurchaseUtility.removePurchaseService();
                    } else {
                        storyRemovePurchaseUtility.purchaseItem(StoryRemovePurchaseUtility.SKU);
                    }
                } else {
                    // Missing inventory still leads to a purchase attempt.
                    storyRemovePurchaseUtility.purchaseItem(StoryRemovePurchaseUtility.SKU);
                }
            }
        });

        storyRemovePurchaseUtility.initBillingHelper();
    }

    /**
     * A false status ends the flow without a server call.
     */
    private void afterConsumingProduct(boolean upgradeStatus) {
        if (upgradeStatus) {
            callPublishStoryRestrictionService();
        }
    }

    /**
     * Runs only after a successful or already owned purchase; the reply carries the new
     * restriction value.
     */
    private void callPublishStoryRestrictionService() {
        new ApplicationServiceRequestHandler(getActivity(), this,
                new String[]{"action", "id"},
                new Object[]{"removePublishStoryRestriction",
                        userDto.id}, "Loading",
                17);
    }


    /**
     * Resets the form to its empty state, including the path list, so the next save uploads no
     * pictures unless new ones are picked.
     */
    private void clearAllValues() {
        et_description.setText("");
        et_title.setText("");
        iv_itemImage.setImageDrawable(null);
        iv_itemImage1.setImageDrawable(null);
        pathArray.clear();
    }

    /**
     * Returns home only when the success dialog is confirmed.
     */
    public void serviceCallbackPublishStory(String message) {
        DialogUtility.showMessageOkWithCallback(message, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onSubmit() {
                ((BaseHeaderActivity) getActivity()).addFragment(HomeActivity.newInstance(),
                        true, HomeActivity.class.getName());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the server's failure message and keeps the form as filled, so the user can retry.
     */
    public void serviceFailurePublishStory(String message) {
        DialogUtility.showMessageWithOk(message, getActivity());
    }

    /**
     * Stores the returned restriction only on confirm; the next save reads it and publishes
     * directly if it is "1".
     */
    public void serviceCallbackRemovePublishStoryRestriction(String message, String restriction) {
        DialogUtility.showMessageOkWithCallback(message, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onSubmit() {
                userDto.restriction = restriction;
                PreferenceUtility.saveObjectInAppPreference(getActivity(), userDto,
                        "BOUNDARIES_PREF");
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
