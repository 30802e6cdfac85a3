package com.prineto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineto.R;

/**
 * Static page on abuse and how to report it. It has no binding class, so the close button is
 * wired here.
 */
public class AbuseFragment extends BaseFragment {

    public static AbuseFragment newInstance() {
        AbuseFragment fragment = new AbuseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abuse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    public void onClose() {
        getActivity().finish();
    }
}
