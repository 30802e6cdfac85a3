/*
 * Inflates a static help layout, binds its close button through ButterKnife, and finishes the host
 * activity when that button is tapped.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.R;

/**
 * Static page that explains how to use the app.
 */
public class HowToUseFragment extends BaseFragment {
    private Unbinder unbinder;

    public static HowToUseFragment newInstance() {
        HowToUseFragment fragment = new HowToUseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to_use, container, false);
        // The Unbinder kept here is released in onDestroyView, which clears the bindings so the
        // fragment holds no views after they are destroyed.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
