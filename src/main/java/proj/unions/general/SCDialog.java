package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button dialog. The first label is the negative button's, which calls onNegative; the
 * second is the positive button's, which calls onPositive.
 */
public class SCDialog {
	private AlertDialog.Builder mBuilder;

	public static SCDialog create(Activity activity, String title, String message, String firstLabel, String secondLabel,
			final OnMyClickedListener listener) {
		SCDialog dlg = new SCDialog();
		dlg.mBuilder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setNegativeButton(firstLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative(null);
					}
				}).setPositiveButton(secondLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositive(null);
					}
				});
		return dlg;
	}

	public void show() {
		mBuilder.show();
	}
}
