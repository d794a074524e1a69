package com.cy.browser.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cy.browser.view.RewardFailPromptActivity;
import com.tormetra.publiccode.view.LoadingDialog;

/**
 * Shows a loading dialog, requests a reward ad and reports the outcome through the callback. A
 * failure while a live activity is available shows a retry prompt instead.
 */
public final class RewardLoader {

	public static abstract class RewardCallback {
		public void onSuccess() {}
		public void onFailure() {}
	}

	public static void show(Context context, Activity activity, int type) {
		showWithCallback(context, activity, type, null);
	}

	/**
	 * Either context may be null. The non-null one is used, and nothing happens when both are
	 * null. A null callback becomes a no-op one, so later calls need no null checks.
	 */
	public static void showWithCallback(Context ctx, Activity act, int type, RewardCallback callback) {
		Context context = ctx != null ? ctx : act;
		if (context == null) {
			return;
		}

		Activity activity = act != null ? act : (context instanceof Activity ? (Activity) context : null);
		RewardCallback cb = callback != null ? callback : new RewardCallback() {};

		// The dialog is created and shown on the main thread, so calls from other threads are
		// posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showDialogAndCheck(context, activity, type, cb);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> showDialogAndCheck(context, activity, type, cb));
		}
	}

	private static void showDialogAndCheck(final Context context, final Activity activity, final int type, final RewardCallback callback) {
		final LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage("正在加载...");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().showAd(context, type,
					new AdManager.ResultCallback() {
						@Override
						public void onResult(boolean success, boolean isTouTiao) {
							try {
								loadingDialog.dismiss();
							} catch (Exception ignored) {}

							if (success) {
								try {
									if (isTouTiao) {
										Toast.makeText(context, "恭喜获得奖励继续", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ignored) {}
								callback.onSuccess();
								return;
							}

							// The failure prompt needs a running activity. Without one, the
							// failure is reported at once.
							if (activity == null || activity.isFinishing()) {
								callback.onFailure();
								return;
							}

							RewardFailPromptActivity.show(activity, new RewardFailPromptActivity.ActionListener() {
								@Override
								public void onCancel() {
									callback.onFailure();
								}

								@Override
								public void onRetry() {
									// Retry runs the whole flow again, with a new dialog and a new
									// request.
									showWithCallback(context, activity, type, callback);
								}
							});
						}
					});
			}
		}, 100);
	}
}
