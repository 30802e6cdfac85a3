/*
 * Shows a full-screen, non-cancelable popup whose title and message depend on an integer type
 * passed in the arguments. onCreateDialog inflates and binds the layout, reads the type and an
 * extra string, fills the texts for the matching type, wires the close button and styles the
 * window. The two video popups build a message with a tappable link. Both the link and the close
 * button notify the optional close listener and then dismiss. The listener is cleared together
 * with the bindings in onDestroyView.
 */
package com.prineto.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.R;
import com.prineto.utils.Helpers;

/**
 * A simple {@link Fragment} subclass.
 */
public class InfoPopupFragment extends DialogFragment {

    /**
     * Called just before dismissal when the popup is closed by its button or by its video link.
     */
    public interface OnClosePopupListener {
        void onClose();
    }

    @BindView(R.id.title_view)
    TextView mTitleView;
    @BindView(R.id.message_view)
    TextView mMessageView;

    private Unbinder unbinder;

    /**
     * 0 and the empty string are kept when the arguments lack these keys.
     */
    private int mPopupType = 0;
    private String mExtras = "";

    private OnClosePopupListener mOnCloseListener = null;

    public InfoPopupFragment() {
    }

    public static InfoPopupFragment newInstance() {
        InfoPopupFragment fragment = new InfoPopupFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(
        Bundle savedInstanceState
    ) {
        // Inflated with no parent because the view becomes the dialog's content view below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_info_popup, null);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("info_popup_type")) {
                mPopupType = bundle.getInt("info_popup_type");
            }
            if (bundle.containsKey("info_popup_extras")) {
                mExtras = bundle.getString("info_popup_extras");
            }
        }

        /*
         * Init the popup view
         */
        Helpers.log(Log.ERROR, "InfoPopupFragment", "PopupType : " + mPopupType);
        // Only these four types fill the texts; any other type leaves the layout's own title and
        // message unchanged.
        switch (mPopupType) {
            case EventType.SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE:
                makeUnverifiedPopupTextView(mMessageView);
                break;

            case EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE:
                makeSpectatorPopupTextView(mMessageView);
                break;

            case EventType.SHOW_NO_NETWORK_POPUP_MESSAGE:
                makeNoNetworkPopupTextView(mMessageView);
                break;

            case EventType.SHOW_AGE_VOLITION_POPUP_MESSAGE:
                makeAgeViolationPopupTextView(mMessageView);
                break;

            default:
                break;
        }

        // The link popups keep their link movement, which scrolls as well.
        if (mMessageView.getMovementMethod() == null) {
            mMessageView.setMovementMethod(new ScrollingMovementMethod());
        }
        mMessageView.setClickable(true);

        // Close this popup
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                View view
            ) {
                // The listener runs before dismiss, so it is told about the close while the popup
                // is still showing.
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
                dismiss();
            }
        });

        // Style application popup window with no title bar and transparent background
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back presses and outside taps do not close the popup. Only the close button or the video
        // link does. Set on the fragment, which hands it to the dialog once the activity is created.
        setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        mOnCloseListener = null;
    }

    /**
     * Keeps a single listener, replacing any earlier one; onDestroyView clears it.
     */
    public void addOnCloseListener(
        OnClosePopupListener onCloseListener
    ) {
        mOnCloseListener = onCloseListener;
    }

    private void makeUnverifiedPopupTextView(
        TextView messageView
    ) {
        mTitleView.setText(getString(R.string.prineto));

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
            "To continue being a part of Prineto, you need to upload your profile-video showing your face.\n\n"
        );
        // The link text is appended just before setSpan, so the span can be measured back from the
        // current end: with an N-character prefix, the 19-character phrase covers N to N+19.
        spanTxt.append("Make your video now");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
                dismiss();
            }
        }, spanTxt.length() - "Make your video now".length(), spanTxt.length(), 0);
        // Appended after the span is set, so this trailing text is not part of the link.
        spanTxt.append("\n\nLooking forward to seeing you\u2026");

        // LinkMovementMethod makes the ClickableSpan respond to taps and also scrolls, which is
        // why onCreateDialog adds no scrolling method for these popups.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // SPANNABLE keeps the spans attached to the text the view stores.
        messageView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void makeSpectatorPopupTextView(
        TextView messageView
    ) {
        mTitleView.setText(getString(R.string.prineto));

        // mExtras is inserted between quotes as given; if no extras argument was passed it is
        // empty, producing ''.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
            "If you would like to talk with '" + mExtras + "', you first have to upload your profile-video.\n\n"
        );
        spanTxt.append("Make your video now");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
                dismiss();
            }
        }, spanTxt.length() - "Make your video now".length(), spanTxt.length(), 0);
        spanTxt.append("\n\nLooking forward to seeing you\u2026");

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Writes through the bound fields; onCreateDialog passes mMessageView, so the parameter is the
     * same view.
     */
    private void makeNoNetworkPopupTextView(TextView messageView) {
        mTitleView.setText(getString(R.string.no_internet_title));
        mMessageView.setText(getString(R.string.no_connection));
    }

    private void makeAgeViolationPopupTextView(TextView messageView) {
        mTitleView.setText(getString(R.string.age_limit_title));
        mMessageView.setText(getString(R.string.age_limit_message));
    }
}
