/*
 * Builds, but does not show, a full-width confirmation Dialog anchored to the bottom, with a
 * titled and a titleless variant, and reports show, dismiss and button clicks to an EventListener.
 * The listener sits in a field that is read when each event fires, so calling init again on the
 * same instance redirects callbacks from dialogs built earlier. A button click fires its own
 * callback and then dismisses, which also fires onPopupDismissed. Back or an outside touch fires
 * only onPopupDismissed.
 */
package com.prineto.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.prineto.R;

public class PopupConfirm {

	private final int LAYOUT_RES = R.layout.popup_confirm;

	private EventListener mEventListener = null;

	public PopupConfirm() {

		mEventListener = null;
	}

	public Dialog init(final Activity activity, String titleText, String positiveBtnText, String negativeBtnText, EventListener eventListener) {

		mEventListener = eventListener;

		LayoutInflater inflater = activity.getLayoutInflater();
		View customDialogLayout = inflater.inflate(LAYOUT_RES, null);

		Button negativeButton = (Button) customDialogLayout.findViewById(R.id.btn_negative);
		Button positiveButton = null;

		// A null title hides the titled layout and uses btn_neutral as the positive button.
		// Otherwise the title is shown and btn_positive is used, with btn_negative as the negative
		// button in both cases.
		if (titleText == null) {

			customDialogLayout.findViewById(R.id.layout_with_title).setVisibility(View.GONE);
			customDialogLayout.findViewById(R.id.layout_without_title).setVisibility(View.VISIBLE);

			positiveButton = (Button) customDialogLayout.findViewById(R.id.btn_neutral);

		} else {

			customDialogLayout.findViewById(R.id.layout_with_title).setVisibility(View.VISIBLE);
			customDialogLayout.findViewById(R.id.layout_without_title).setVisibility(View.GONE);

			Button title = (Button) customDialogLayout.findViewById(R.id.title);
			title.setText(titleText);

			positiveButton = (Button) customDialogLayout.findViewById(R.id.btn_positive);
		}

		positiveButton.setText(positiveBtnText);
		negativeButton.setText(negativeBtnText);

		final Dialog dialog = new Dialog(activity, R.style.DialogPopup);
		dialog.setContentView(customDialogLayout);
		dialog.setCancelable(true);
		// Spans the full screen width, wraps its content height and sits at the bottom.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		positiveButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEventListener != null)
					mEventListener.onPositiveClick();
				dialog.dismiss();
			}
		});

		negativeButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEventListener != null)
					mEventListener.onNegativeClick();
				dialog.dismiss();
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (mEventListener != null)
					mEventListener.onPopupShow();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mEventListener != null)
					mEventListener.onPopupDismissed();
			}
		});

		return dialog;
	}

	/**
	 * For a button click the calls arrive as onPopupShow when shown, then onPositiveClick or
	 * onNegativeClick, then onPopupDismissed.
	 */
	public interface EventListener {

		public void onPopupShow();

		public void onPositiveClick();

		public void onNegativeClick();

		public void onPopupDismissed();
	}
}
