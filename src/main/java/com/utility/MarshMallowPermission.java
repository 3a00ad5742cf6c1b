/*
 * Wraps ContextCompat checks and ActivityCompat requests for the storage, camera and location
 * permissions of one activity. The answer to each request arrives in that activity's
 * onRequestPermissionsResult under the matching request code.
 */
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.utility.location.GetGPSTracking;

/** Checks and asks for the runtime permissions the picture screens and the map need. */
public class MarshMallowPermission {

	/**
	 * Distinct codes let the activity tell which request an answer belongs to.
	 */
	public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 4;

	private final Activity activity;

	public MarshMallowPermission(Activity activity) {
		this.activity = activity;
	}

	public boolean checkPermissionForExternalStorage() {
		return ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForExternalStorage() {
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
	}

	public boolean checkPermissionForCamera() {
		return ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForCamera() {
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.CAMERA },
				CAMERA_PERMISSION_REQUEST_CODE);
	}

	public boolean checkPermissionForLocation() {
		// Delegates to GetGPSTracking, where either fine or coarse permission alone counts as
		// granted.
		return GetGPSTracking.hasPermission(activity);
	}

	public void requestPermissionForLocation() {
		// Both location permissions are requested together, so the user may grant only the coarse
		// one, which the check above still accepts.
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
				LOCATION_PERMISSION_REQUEST_CODE);
	}
}
