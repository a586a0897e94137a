package info.qualetro.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A small dialog with an icon and a message: a spinning wait, or a success that closes itself.
 * One shows at a time; a new one replaces the last.
 */
public class SimpleHUD {
	private static Dialog dialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** A wait that stays until it is dismissed or replaced. */
	public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, R.drawable.simplehud_spinner, cancelable, 0);
	}

	public static void StartLoadingMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, R.drawable.simplehud_spinner, cancelable, 0);
	}

	/** A wait that closes itself after two seconds. */
	public static void showLoadingMessage_jakeadd(Context context, String msg, boolean cancelable) {
		show(context, msg, R.drawable.simplehud_spinner, cancelable, 2000);
	}

	/** A wait that closes itself after the given milliseconds. */
	public static void showLoadingMessage_Search(Context context, String msg, boolean cancelable, int delay) {
		show(context, msg, R.drawable.simplehud_spinner, cancelable, delay);
	}

	public static void showSuccessMessage(Context context, String msg) {
		show(context, msg, R.drawable.simplehud_success, true, 1000);
	}

	public static void DismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone with its activity
			}
			dialog = null;
		}
	}

	private static void show(Context context, String msg, int image, boolean cancelable, long dismissAfter) {
		DismissDialog();
		final Dialog shown = new Dialog(context, R.style.SimpleHUD);
		shown.setContentView(R.layout.simplehud);
		ImageView icon = (ImageView) shown.findViewById(R.id.simplehud_image);
		icon.setImageResource(image);
		if (image == R.drawable.simplehud_spinner) {
			icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progressbar));
		}
		((TextView) shown.findViewById(R.id.simplehud_message)).setText(msg);
		shown.setCancelable(cancelable);
		shown.show();
		dialog = shown;
		if (dismissAfter > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					if (dialog == shown) {
						DismissDialog();
					}
				}
			}, dismissAfter);
		}
	}
}
