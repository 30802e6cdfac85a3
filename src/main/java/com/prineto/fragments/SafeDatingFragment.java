/*
 * Builds the safe dating tips screen from a string array resource, inflating one row per entry
 * into mSafeDatingTipsLayout once the view exists. Entries 0 and 14 are shown as section titles
 * that restart the numbering. Every other entry is a numbered item whose HTML text gets clickable
 * links. The close button finishes the hosting activity.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.R;

public class SafeDatingFragment extends BaseFragment {

    @BindView(R.id.layout_safe_dating_tips) LinearLayout mSafeDatingTipsLayout;

    private String mSelectedGender = null;
    private Unbinder unbinder;

    public static SafeDatingFragment newInstance() {
        SafeDatingFragment fragment = new SafeDatingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_safe_dating, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        getActivity().finish();
    }

    private void loadData() {
        String[] safeDatingTips = getResources().getStringArray(R.array.safe_dating_tips);
        int serialCounter = 0;

        // For example, index 0 is a title and sets the counter to 1, indices 1 to 13 are numbered
        // 1 to 13, index 14 is a title that resets it to 1, and index 15 is numbered 1 again. The
        // indices are fixed, so the array must keep its headings at those positions.
        for (int i = 0; i < safeDatingTips.length; i++) {
            // Inflated with no parent, so each row is a separate view that is added to the
            // container at the end of the loop.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_safe_dating, null);

            TextView titleTextView = (TextView) view.findViewById(R.id.title_textView);
            TextView serialNoTextView = (TextView) view.findViewById(R.id.serial_no_textView);
            TextView infoTextView = (TextView) view.findViewById(R.id.info_textView);

            if(i == 0 || i == 14) {
                serialCounter = 1;
                titleTextView.setVisibility(View.VISIBLE);
                serialNoTextView.setVisibility(View.GONE);
                infoTextView.setVisibility(View.GONE);

                titleTextView.setText(Html.fromHtml(safeDatingTips[i]));
                if(i == 14) {
                    // The title's layout params must support margins. The 48-pixel top margin
                    // separates the second section and is set before the row is added, so the
                    // first layout already uses it.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
                    mlp.setMargins(0, 48, 0, 0);
                }
            }
            else {
                titleTextView.setVisibility(View.GONE);
                serialNoTextView.setVisibility(View.VISIBLE);
                infoTextView.setVisibility(View.VISIBLE);

                serialNoTextView.setText("" + (serialCounter++));
                infoTextView.setText(Html.fromHtml(safeDatingTips[i]));
                infoTextView.setLinksClickable(true);
                // Linkify turns web, email, phone and map text into link spans, and
                // LinkMovementMethod makes those spans respond to taps.
                Linkify.addLinks(infoTextView, Linkify.ALL);
                infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            mSafeDatingTipsLayout.addView(view);
        }
    }
}
