/*
 * Checks and requests the two external storage permissions for an activity, and handles the
 * answer. verifyPermission reports whether both are already granted, and if they are not it starts
 * a request. reRequestPermission takes the arrays of a permission result. It either reports
 * success or shows a dialog that offers another request, the app's settings screen, or closing the
 * activity. Every request uses the same request code from ComHimawari.
 */
package jp.selleza.himawari;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 端末の権限（拡張ストレージの読み書き）の確認と要求。
 * 拒否された場合は説明して再要求し、今後表示しない指定で拒否された場合はアプリの設定画面
 * （結果は ACT_CHANGE_PERMISSION）を案内する。どちらのダイアログからもアプリを終了できる。
 */
public class ComPermission {

	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private Activity mAct;

	public ComPermission(Activity act) {
		mAct = act;
	}

	/**
	 * 権限の確認
	 * @return 許可済みならtrue。未許可なら権限を要求してfalse（結果は onRequestPermissionsResult へ）
	 */
	public boolean verifyPermission() {
		if (checkPermission()) {
			return true;
		}
		ActivityCompat.requestPermissions(mAct, PERMISSIONS_STORAGE,
				ComHimawari.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		return false;
	}

	/**
	 * 権限要求の結果確認
	 * @return 許可されたならtrue。拒否されたなら再要求か設定画面を案内してfalse
	 */
	public boolean reRequestPermission(int requestCode, String[] permissions, int[] grantResults) {
		// Granted only if at least one result came back and each one is PERMISSION_GRANTED, so an
		// empty array counts as denied.
		boolean granted = grantResults.length > 0;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			return true;
		}

		// Set if any requested permission should show a rationale; false for every one is taken as
		// a denial with "don't ask again", which leads to the settings branch.
		boolean rationale = false;
		for (int i = 0; i < permissions.length; i++) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(mAct, permissions[i])) {
				rationale = true;
			}
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(mAct);
		alert.setTitle(R.string.app_name);
		// Not cancelable, so back cannot close the dialog and leave the activity running without
		// storage access; the user must pick one of the two buttons.
		alert.setCancelable(false);
		if (rationale) {
			// 拒否されたので説明して再要求
			alert.setMessage("Himawari keeps your books and its settings in the device storage. "
					+ "Please allow access to the storage.");
			alert.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(mAct, PERMISSIONS_STORAGE,
							ComHimawari.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			});
		} else {
			// 今後表示しない指定で拒否されたのでアプリの設定画面を案内
			alert.setMessage("Access to the storage is turned off. "
					+ "Allow it in the app settings (Permissions), then come back to Himawari.");
			alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", mAct.getPackageName(), null));
					// The constant is narrowed to int to serve as the request code, so the
					// activity's result handler gets it back when the settings screen closes.
					mAct.startActivityForResult(intent, (int) ComHimawari.ACT_CHANGE_PERMISSION);
				}
			});
		}
		// 終了
		alert.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAct.finish();
			}
		});
		alert.create().show();

		// False even when a dialog is shown: the outcome comes later, through a new permission
		// result or an activity result.
		return false;
	}

	/**
	 * 拡張ストレージの読み書きが許可済みか
	 */
	private boolean checkPermission() {
		// Returns at the first permission not granted, so true needs every entry in
		// PERMISSIONS_STORAGE granted.
		for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
			if (ContextCompat.checkSelfPermission(mAct, PERMISSIONS_STORAGE[i])
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
