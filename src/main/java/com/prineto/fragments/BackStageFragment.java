/*
 * Shows the backstage menu. Each menu button starts BackstageActivity with an EventType constant
 * under the extra key "view_index", and the handlers differ only in that constant. The logout
 * button opens a two-step dialog flow. The first dialog offers "delete account" as its positive
 * choice and "just logout" as its negative one, and each choice opens its own yes/no confirmation,
 * which performs the account action only when the user confirms. onViewCreated sizes a bottom
 * spacer from the device height.
 */
package com.prineto.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.controllers.AppController;
import com.prineto.customviews.PopupConfirm;
import com.prineto.utils.Helpers;

public class BackStageFragment extends BaseFragment {
    private Unbinder unbinder;

    public static BackStageFragment newInstance() {
        BackStageFragment fragment = new BackStageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_stage, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the spacer's height to Helpers.getDeviceHeight(10.0); the cast to int drops any
        // fraction.
        View bottomMarginView = view.findViewById(R.id.bottom_margin_view);
        ViewGroup.LayoutParams params = bottomMarginView.getLayoutParams();
        params.height = (int) Helpers.getDeviceHeight(10.0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        // Releases the bindings made in onCreateView, detaching every button listener before the
        // view goes away.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_backstage_settings)
    public void onClickSettings() {
        // The intent is built with the application context, but startActivity runs through the
        // fragment, so the launch comes from the hosting activity.
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        // Only this constant differs among the menu handlers.
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_SETTINGS);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_intro_guide)
    public void onClickIntroGuide() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_INTRO_GUIDE);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_how_to_use)
    public void onClickHowToUse() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_HOW_TO_USE);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_safe_dating)
    public void onClickSafeDating() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_SAFE_DATING);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_abuse)
    public void onClickAbuse() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_ABUSE);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_about)
    public void onClickAbout() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_ABOUT);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_terms_and_conditions)
    public void onClickTermsAndConditions() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_TERMS_AND_CONDITIONS);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_backstage_privacy_policy)
    public void onClickPrivacyPolicy() {
        Intent activityIntent = new Intent(app().getContext().getApplicationContext(), BackstageActivity.class);
        activityIntent.putExtra("view_index", EventType.NAVIGATE_TO_PRIVACY_POLICY);
        startActivity(activityIntent);
    }

    @OnClick(R.id.btn_logout)
    public void onClickLogout() {
        showLogoutOptions();
    }

    private void showLogoutOptions() {
        // The arguments are the title, the positive label and the negative label, in that order.
        // The positive label is delete account and the negative label is just logout, which
        // matches the callbacks below.
        Dialog popupConfirm = new PopupConfirm().init(getActivity(),
                getString(R.string.logout) + "?",
                getString(R.string.delete_account),
                getString(R.string.just_logout),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        // Deleting goes through a second confirmation and is never done from this
                        // first dialog.
                        showDeleteAccountConfirmation();
                    }

                    @Override
                    public void onNegativeClick() {
                        showLogoutConfirmation();
                    }

                    // Showing and dismissing need no action in this dialog or in the two below.
                    @Override
                    public void onPopupShow() {
                    }

                    @Override
                    public void onPopupDismissed() {
                    }
                });

        popupConfirm.show();
    }

    private void showLogoutConfirmation() {
        Dialog popupConfirm = new PopupConfirm().init(getActivity(),
                getString(R.string.popup_confirm_logout_title),
                getString(R.string.yes_logout),
                getString(R.string.no_change_my_mind),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        // Ends the personal account session, closes the activity, then logs out of
                        // Facebook. app() is a singleton, so it stays reachable after finish().
                        app().logoutPersonalAccount();
                        getActivity().finish();
                        app().facebookLogout();
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPopupShow() {

                    }

                    @Override
                    public void onPopupDismissed() {

                    }
                });

        popupConfirm.show();
    }

    private void showDeleteAccountConfirmation() {
        Dialog popupConfirm = new PopupConfirm().init(getActivity(),
                getString(R.string.want_to_delete),
                getString(R.string.yes_delete_account),
                getString(R.string.no_change_my_mind),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        // The activity is closed first, then the personal account is disconnected,
                        // Facebook access is revoked and AppController logs out. Tapping "no" in
                        // this dialog does nothing.
                        getActivity().finish();
                        app().disconnectFromPersonalAccount();
                        AppController.getInstance().disconnectFromFacebook();
                        AppController.getInstance().logout();
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPopupShow() {

                    }

                    @Override
                    public void onPopupDismissed() {

                    }
                });

        popupConfirm.show();
    }
}
