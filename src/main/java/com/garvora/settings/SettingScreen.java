/*
 * Settings fragment that loads the stored UserDto from app preferences, mirrors its speech and
 * description flags into two checkboxes, and tracks each toggle as a "1" or "0" string. Save sends
 * both flags with the user id to the server, and serviceCallback_settingsUpdate writes the
 * confirmed values back to the stored user and returns home. The remove-ads button checks owned
 * purchases through AdRemovePurchaseUtility, buys if needed, then reports the purchase to the
 * server. serviceCallbackRemoveAd then hides the Appodeal banner and stores the new subscription.
 * onActivityResult must forward results so the billing helper sees the purchase outcome.
 */
package com.garvora.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.utils.Log;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.base.MyApplication;
import com.garvora.home.HomeActivity;
import com.garvora.login.dto.UserDto;
import com.customView.CustomButton;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AdRemovePurchaseUtility;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;

public class SettingScreen extends BaseFragment {

    public static SettingScreen newInstance() {
        return new SettingScreen();
    }

    /**
     * Current "1"/"0" flags sent by callService; set from userDto in attachListener and then by
     * the checkbox listeners, so they may differ from the stored user until the server confirms.
     */
    private String speech, description;
    private CheckBox cb_speech, cb_description;
    private UserDto userDto;
    private CustomButton btn_removeAd;
    /**
     * Created only when a purchase starts; stays null until then, which onActivityResult checks
     * before forwarding.
     */
    private AdRemovePurchaseUtility adRemovePurchaseUtility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.settings_layout, container, false);
        MyApplication.isBackPressedEnabled = false;
        setHeader(false, "Settings");
        // Binds the views that attachListener later fills, so this call has to come first.
        initView();
        if (getActivity() != null) {
            ((BaseHeaderActivity) getActivity()).setActivityName("SettingsScreen");
        }

        // Must be loaded before attachListener and the subscription check below, which both read
        // its fields.
        userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(),
                "BOUNDARIES_PREF");
        readFromBundle();
        attachListener();

        Appodeal.setLogLevel(Log.LogLevel.debug);

        // Only subscription "1" hides the banner and the remove-ads button; any other value,
        // including "0", shows both.
        if (userDto.subscription.equalsIgnoreCase("1")) {
            //No Need to show Ad if user purchased the Remove Add product
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
            btn_removeAd.setVisibility(View.GONE);
        } else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
            btn_removeAd.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initView() {
        cb_speech = view.findViewById(R.id.cb_speech);
        cb_description = view.findViewById(R.id.cb_description);
        btn_removeAd = view.findViewById(R.id.btn_removeAd);
    }

    /**
     * Sets each checkbox from the stored flag before attaching listeners; a flag other than "1"
     * counts as unchecked and becomes "0". Example: stored speech "1" and description "" give
     * speech "1" and description "0".
     */
    private void attachListener() {
        if (userDto.speech.equalsIgnoreCase("1")) {
            cb_speech.setChecked(true);
            speech = "1";
        } else {
            cb_speech.setChecked(false);
            speech = "0";
        }

        if (userDto.description.equalsIgnoreCase("1")) {
            cb_description.setChecked(true);
            description = "1";
        } else {
            cb_description.setChecked(false);
            description = "0";
        }

        // From here on each toggle only updates the field; nothing is sent until Save.
        cb_speech.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                speech = "1";
            } else {
                speech = "0";
            }
        });

        cb_description.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                description = "1";
            } else {
                description = "0";
            }
        });
    }

    /**
     * The two arrays are parallel: each key pairs with the value at the same index, so "speech"
     * goes with the speech field and "id" with the user id.
     */
    private void callService() {
        new ApplicationServiceRequestHandler(getActivity(), this,
                new String[]{"action", "speech",
                        "description", "id"},
                new Object[]{"userSettingUpdate",
                        speech, description, userDto.id}, "Loading",
                ApplicationServiceRequestHandler.SETTINGS_UPDATE);
    }

    /**
     * Reports the ad removal for this user id; it runs only after the billing helper signals a
     * successful or already owned purchase.
     */
    private void callRemoveAdService() {
        new ApplicationServiceRequestHandler(getActivity(), this,
                new String[]{"action", "id"},
                new Object[]{"removeAds", userDto.id},
                "Loading", 16);
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        System.out.println("userDto subscription " + userDto.subscription);
        switch (v.getId()) {
            case R.id.btn_save:
                callService();
                break;

            case R.id.btn_back:
                if (getActivity() != null) {
                    ((BaseHeaderActivity) getActivity()).addFragment(HomeActivity.newInstance(),
                            true, HomeActivity.class.getName());
                }
                break;

            case R.id.btn_removeAd:
                // Only subscription "0" starts billing; any other value shows the
                // already-purchased message instead.
                if (userDto.subscription.equalsIgnoreCase("0")) {
                    purchaseItem();
                } else {
                    DialogUtility.showMessageWithOk("Already Purchased", getActivity());
                }

                break;
        }
    }

    /**
     * Billing flow: initBillingHelper starts the helper, onPurchaseDetails then either treats an
     * owned item as bought or launches the purchase, and onUpgradeFinished handles the result.
     * Each finishing path calls removePurchaseService on the helper.
     */
    private void purchaseItem() {
        adRemovePurchaseUtility = new AdRemovePurchaseUtility(getActivity(), AdRemovePurchaseUtility.SKU,
                new AdRemovePurchaseUtility.IUpgrade() {
                    @Override
                    public void onUpgradeFinished(boolean upgradeStatus, IabResult result,
                                                  Purchase info) {

                        // The cancel notice depends on the result message containing "User
                        // canceled"; the status check below still runs, so a failed purchase only
                        // skips the server call.
                        if (result.getMessage() != null && result.getMessage().contains("User canceled")) {
                            DialogUtility.showMessageWithOk("User cancelled the in app purchase",
                                    getActivity());
                        }

                        afterConsumingProduct(upgradeStatus);
                        adRemovePurchaseUtility.removePurchaseService();
                    }

                    @Override
                    public void onConsumeFinished(boolean status) {

                    }

                    @Override
                    public void onPurchaseDetails(Inventory inv) {
                        if (inv != null) {
                            // An item already owned skips the purchase screen and goes straight to
                            // the server update.
                            if (inv.hasPurchase(AdRemovePurchaseUtility.SKU)) {
                                afterConsumingProduct(true);
                                adRemovePurchaseUtility.removePurchaseService();
                            } else {
                                adRemovePurchaseUtility.purchaseItem(AdRemovePurchaseUtility.SKU);
                            }
                        } else {
                            // With no inventory the purchase is attempted anyway.
                            adRemovePurchaseUtility.purchaseItem(AdRemovePurchaseUtility.SKU);
                        }
                    }
                });

        adRemovePurchaseUtility.initBillingHelper();
    }

    /**
     * Only a true status reaches the server; false ends the flow silently.
     */
    private void afterConsumingProduct(boolean upgradeStatus) {
        if (upgradeStatus) {
            callRemoveAdService();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult");
        // Every request code is forwarded while a helper exists, so the helper decides which
        // results belong to it.
        if (adRemovePurchaseUtility != null) {
            adRemovePurchaseUtility.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void readFromBundle() {

    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            ((BaseHeaderActivity) getActivity()).addFragment(HomeActivity.newInstance(),
                    true, HomeActivity.class.getName());
        }
    }

    /**
     * The speech and description parameters shadow the fields, so the values stored are the ones
     * passed in, not the checkbox state.
     */
    public void serviceCallback_settingsUpdate(String message, String speech, String description) {
        DialogUtility.showMessageOkWithCallback(message, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onSubmit() {
                // The user is updated only when the dialog is confirmed; cancelling leaves the
                // stored flags unchanged.
                userDto.speech = speech;
                userDto.description = description;

                PreferenceUtility.saveObjectInAppPreference(getActivity(), userDto,
                        "BOUNDARIES_PREF");

                if (getActivity() != null) {
                    ((BaseHeaderActivity) getActivity()).addFragment(HomeActivity.newInstance(),
                            true, HomeActivity.class.getName());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Hides the banner and stores the passed subscription only on confirm; the visibility check in
     * onCreateView later reads this stored value.
     */
    public void serviceCallbackRemoveAd(String message, String subscription) {
        DialogUtility.showMessageOkWithCallback(message, getActivity(), new AlertDialogCallBack() {
            @Override
            public void onSubmit() {
                //Hide the ad after purchasing item
                if (getActivity() != null) {
                    Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
                }
                btn_removeAd.setVisibility(View.GONE);

                userDto.subscription = subscription;

                PreferenceUtility.saveObjectInAppPreference(getActivity(), userDto,
                        "BOUNDARIES_PREF");
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
