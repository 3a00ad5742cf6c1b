/*
 * Sends an image file to one installed social app through the system share chooser. Each public
 * method first checks that the app's package is installed, and shows a long toast if it is not.
 * Otherwise it passes a lowercase match string to share. share finds every activity that accepts
 * an image/jpeg ACTION_SEND and keeps those whose package or class name contains that string. It
 * builds one intent for each match, carrying the same text and file URI. The first match becomes
 * the chooser's main intent, and the rest are added as extra initial intents.
 */
package com.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareUtility {

    /**
     * Returns true only when getApplicationInfo finds the package. A missing package throws
     * NameNotFoundException; its stack trace is printed and false is returned.
     */
    private static boolean verificaTwitter(Activity activity) {
        boolean app_installed = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.twitter.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_installed;
    }

    /**
     * Same check as verificaTwitter, for the Facebook package.
     */
    private  static boolean verificaFacebook(Activity activity) {
        boolean app_installed = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_installed;
    }

    /**
     * Same check as verificaTwitter, for the Instagram package.
     */
    private static boolean verificaInstagram(Activity activity){
        boolean app_installed = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_installed;
    }

    private static void share(String shareWith, String imagePath, Activity activity) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // Asks for every activity that can handle a generic JPEG share; the per-app intents below
        // are built only from this list.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");
                // This is a substring test on lowercased names, so shareWith must already be
                // lowercase. For example, "facebook" matches any package or activity class
                // containing that word, so several entries can each add their own intent.
                if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).contains(shareWith) || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains(shareWith)) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, "My body of post/email");
                    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            // no matching share target among the resolved activities
            if (targetedShareIntents.isEmpty())
                return;
            // remove(0) takes the first match out of the list so it is not offered twice. With
            // three matches, one becomes the chooser's main intent and two go into
            // EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            // The extra takes a Parcelable array, so the remaining intents are converted with
            // toArray.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            activity.startActivity(chooserIntent);
        }
    }

    public static void shareOnTwitter(String filePath, Activity activity) {
        if(verificaTwitter(activity))
            share("com.twitter.android", filePath, activity);
        else
            Toast.makeText(activity, "Android Twitter application is not installed. Please install it first to share image and text.", Toast.LENGTH_LONG).show();
    }

    public static void shareOnFacebook(String filePath, Activity activity) {
        if(verificaFacebook(activity))
            share("facebook", filePath, activity);
        else
            Toast.makeText(activity, "Android Facebook application is not installed. Please install it first to share image and text.", Toast.LENGTH_LONG).show();
    }

    public static void shareOnInstagram(String filePath, Activity activity){
        if(verificaInstagram(activity))
            share("instagram", filePath, activity);
        else
            Toast.makeText(activity, "Android Instagram application is not installed. Please install it first to share image and text.", Toast.LENGTH_LONG).show();
    }
}
