/*
 * Shows the user's friend contacts as a vertical, video-capable list that is browsed one contact
 * at a time, and lets the user call, delete or report the contact currently selected.
 * initRecyclerView wires the list, adapter and scroll callbacks. Whenever the fragment becomes
 * visible or resumes, initToro registers the list for playback and fetches contacts from the
 * server; parseServerResponse stores them in DataProvider and refreshes the adapter.
 * mSelectedItemPosition is moved one step per fling and read by every action. mIsVisibleToUser
 * gates scrolling, button toggling and playback. A single lazily created Handler runs all delayed
 * work.
 */
package com.prineto.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.activities.OutgoingCallActivity;
import com.prineto.adapters.ExtendedAdapter;
import com.prineto.customviews.CustomRecyclerView;
import com.prineto.customviews.PopupConfirm;
import com.prineto.dataproviders.CallerData;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserProfile;
import com.prineto.listeners.FragmentEventListener;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.toro.Toro;
import com.prineto.toro.ToroPlayer;
import com.prineto.toro.extended.SnapToTopLinearLayoutManager;
import com.prineto.utils.Helpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomRecyclerView.OnScrolling so the list calls onFling; initRecyclerView registers
 * this fragment for that and onDestroyView removes it.
 */
public class ContactsFragment extends BaseFragment implements CustomRecyclerView.OnScrolling {

    private final String TAG = ContactsFragment.class.getSimpleName();
    /**
     * Created in initRecyclerView and set to null in onDestroyView; every action that reads the
     * selected contact goes through it.
     */
    protected ExtendedAdapter mContactsAdapter;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which also
     * clears the bound view fields below; that is why later code null-checks them.
     */
    private Unbinder unbinder;
    @BindView(R.id.contacts_view)
    CustomRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    RelativeLayout mEmptyView;
    @BindView(R.id.options_view)
    RelativeLayout mOptionsView;
    @BindView(R.id.btn_lets_talk)
    Button mLetsTalkBtn;
    @BindView(R.id.btn_options)
    Button mOptionsBtn;

    /**
     * Set after the outgoing call activity starts, and consumed once by scrollToLastPosition so
     * the list returns to the same contact after the call screen closes.
     */
    private boolean mIsFromCallView = false;
    private boolean mIsRefreshState = false;
    /**
     * Index of the contact treated as on screen; calls, deletes, reports and playback all read it,
     * and only onFling changes it, by one step at a time.
     */
    private int mSelectedItemPosition = 0;
    /**
     * Created on first use and reset in onDestroyView, so the next use after a view rebuild
     * creates a fresh one.
     */
    private Handler mHandler = null;
    /**
     * Holds the most recent event handed to app().fireAppEvent.
     */
    private MessageEvent mMessageEvent = null;
    /**
     * Mirrors the value from setUserVisibleHint and gates fetching, scrolling, playback and button
     * toggling.
     */
    private boolean mIsVisibleToUser = false;
    /**
     * Kept while the report dialog is open, and dropped in dismissReportAbuseScreen.
     */
    private ReportAbuseFragment mReportAbuseFragment = null;
    /**
     * How long the options and lets-talk buttons stay hidden after the last selection change.
     */
    private int mOptionVisibilityDelayInMillis = 1500;

    @Override
    public void onFling() {
        int lastSelectedPosition = mSelectedItemPosition;
        if(mIsScrollUpward) {
            if (mSelectedItemPosition < mContactsAdapter.getItemCount() - 2) {
                mSelectedItemPosition++;
            }
        }else{
            if(mSelectedItemPosition != 0) {
                mSelectedItemPosition--;
            }
        }
        // Only a real change of selection hides the buttons and restarts their reappear timer; a
        // fling at either end leaves them alone.
        if(lastSelectedPosition != mSelectedItemPosition){
            hideOptionViewVisibility();
        }

    }

    /**
     * Snaps the list to the selected contact once scrolling goes idle. The scroll is posted so it
     * runs after the current scroll-state callback returns, not inside it.
     */
    private void scrollTo() {
        if(mIsVisibleToUser) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        mRecyclerView.smoothScrollToPosition(mSelectedItemPosition);
                    }
                }
            });
        }
    }

    /**
     * Set by onScrolled: true when dy > 0, which means the list is moving toward later items; dy
     * of 0 counts as false.
     */
    private boolean mIsScrollUpward = true;
    /**
     * True while mOptionViewVisibilityRunnable is queued, so a new hide call can cancel it first.
     */
    private boolean mIsHandlerPosted = false;
    /**
     * Debounces the buttons. Each call hides them, cancels any pending reappear and queues a new
     * one. For example, selection changes at 0 ms and 1000 ms make the buttons return at about
     * 2500 ms.
     */
    private void hideOptionViewVisibility(){
        if(mIsVisibleToUser) {
            changeOptionsAndLetsTalkVisibility(View.GONE);
            if (mIsHandlerPosted && mHandler != null) {
                mHandler.removeCallbacks(mOptionViewVisibilityRunnable);
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(mOptionViewVisibilityRunnable, mOptionVisibilityDelayInMillis);
            mIsHandlerPosted = true;
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Idle is the point at which the list snaps to mSelectedItemPosition, after flings
            // have adjusted it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollTo();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                mIsScrollUpward = true;
            } else {
                mIsScrollUpward = false;
            }
        }
    };



    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ContactsFragment.
     */

    public static ContactsFragment newInstance() {
        // No arguments are set, since all state is built later in the lifecycle.
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so it affects the whole activity;
        // getActivity() must be non-null here.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Bound views can be used only from here until unbinder.unbind() in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helpers.log(Log.ERROR, TAG, "onViewCreated = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        // setUserVisibleHint can run before the view exists, in which case initToro skips its work
        // while mRecyclerView is null; onResume calls it again after this setup.
        initRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called by the pager as this page is shown or hidden. Becoming visible registers playback
        // and refetches contacts; becoming hidden stops the playing video.
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        Helpers.log(Log.ERROR, TAG, "VisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        initToro();
    }

    @Override
    public void onResume() {
        super.onResume();
        Helpers.log(Log.ERROR, TAG, "onResume, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        // Runs the fetch again on each resume while visible, for example after returning from the
        // call screen, where scrollToLastPosition also restores the selection.
        initToro();
    }

    @Override
    public void onPause() {
        super.onPause();
        Helpers.log(Log.ERROR, TAG, "onPause, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        // Only a visible page can have a playing video to stop.
        if (mRecyclerView != null && mIsVisibleToUser) {
            stopVisibleVideo();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown undoes initRecyclerView: playback registration, adapter, fling callback, scroll
        // listener and side views. All of it must happen before unbind, because unbind clears
        // mRecyclerView.
        super.onDestroyView();
        if(mRecyclerView != null) {
            Toro.unregister(mRecyclerView);
        }
        mContactsAdapter = null;
        mRecyclerView.setAdapter(mContactsAdapter);
        mRecyclerView.setOnScrollingInterface(null);
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.setEmptyView(null);
        mRecyclerView.setOptionsView(null);
        unbinder.unbind();
        mMessageEvent = null;
        mHandler = null;
        Helpers.log(Log.ERROR, TAG, "onDestroyView");
    }

    @OnClick(R.id.btn_options)
    public void onShowOptionsPopup() {
        // Spectator accounts get a popup event naming the selected contact's first name instead of
        // the options menu.
        if(Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity().getAccountStatusType())){
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE, mContactsAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        }else{
            showOptionsPopup();
        }
    }

    @OnClick(R.id.btn_lets_talk)
    public void onLetsTalk() {
        // Same spectator gate as the options button; only other account types reach letsTalk.
        if(Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity().getAccountStatusType())){
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE, mContactsAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        }else{
            letsTalk();
        }
    }

    private void initRecyclerView() {
        // The options and empty views are handed to the custom list, and onDestroyView clears them
        // again.
        mRecyclerView.setOptionsView(mOptionsView);
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setOnScrollingInterface(ContactsFragment.this);

        // A vertical, non-reversed layout manager that snaps items to the top, so one contact is
        // aligned at a time.
        RecyclerView.LayoutManager layoutManager = new SnapToTopLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecyclerView.setHasFixedSize(true);
        mContactsAdapter = new ExtendedAdapter();
        // Puts the shared adapter into its contacts mode before it is attached.
        mContactsAdapter.setProviderType(ExtendedAdapter.ProviderType.CONTACTS);
        mRecyclerView.setAdapter(mContactsAdapter);
    }

    /**
     * Called from both setUserVisibleHint and onResume, so a resume while visible registers the
     * list and fetches again. A hidden page only stops its video. A null mRecyclerView means the
     * view is not built yet or is gone, and then nothing happens.
     */
    private void initToro() {
        Helpers.log(Log.ERROR, TAG, "initToro, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        if (mRecyclerView != null) {
            if (mIsVisibleToUser) {
                Toro.register(mRecyclerView, true);
                scrollToLastPosition();
                fetchContactsAsync();
            } else {
                stopVisibleVideo();
            }
        }
    }

    /**
     * The server reply is turned into a JSONObject and passed to parseServerResponse. Failures are
     * only logged, so the list keeps whatever data it already had.
     */
    private void fetchContactsAsync() {
        try {
            RestMethods.getFriendContacts(getActivity(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        parseServerResponse(new JSONObject(response.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[loadFriendContactsFromServer|Exception] > " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds UserProfile objects rather than
     * untyped maps.
     */
    private ArrayList<UserProfile> parseAsArrayList(String jsonElement) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<UserProfile>>() {
        }.getType();
        return gson.fromJson(jsonElement, listType);
    }

    /**
     * Shared by the fetch and delete replies. A true "status" replaces the stored contacts: if
     * "userContactsInfo" is null, missing or empty, the list becomes empty, otherwise it is
     * parsed. For example, {"status":true,"userContactsInfo":[]} stores an empty list. A false
     * status only logs "description". A missing "status" key throws JSONException, which is
     * logged.
     */
    private void parseServerResponse(JSONObject response) {
        if (response != null) {
            Helpers.log(Log.ERROR, TAG, "[parseServerResponse] > " + response.toString());

            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    if (!response.isNull("userContactsInfo")) {
                        if (response.getJSONArray("userContactsInfo") != null && response.getJSONArray("userContactsInfo").length() > 0) {
                            DataProvider.getInstance().setContacts(parseAsArrayList(response.getJSONArray("userContactsInfo").toString()));
                        } else {
                            DataProvider.getInstance().setContacts(new ArrayList<UserProfile>());
                        }
                    } else {
                        DataProvider.getInstance().setContacts(new ArrayList<UserProfile>());
                    }
                    // DataProvider is updated even when hidden; only the on-screen refresh, the
                    // scroll restore and playback wait for visibility.
                    if (mIsVisibleToUser && mContactsAdapter != null) {
                        mContactsAdapter.refreshView();
                        scrollToLastPosition();
                        playVisibleVideo();
                    }
                    // The count and the saved data are updated after every successful reply,
                    // whether or not the page is visible.
                    app().getContactsCount();
                    DataProvider.getInstance().save();
                } else {
                    String errorMessage = "[Request failed] > " + (response.getString("description") == null ? "" : response.getString("description"));
                    Helpers.log(Log.ERROR, TAG, errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
            }
        }
    }

    private void playVisibleVideo() {
        // Playback runs only while Toro holds a listener under this list's hashCode, that is,
        // after Toro.register.
        if (mRecyclerView != null && (Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null)) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the 250 ms delay because the page may have been hidden, or
                    // its view destroyed, in the meantime.
                    if (mRecyclerView != null && mIsVisibleToUser) {
                        // findViewHolderForAdapterPosition returns null for a position that is not
                        // laid out; playback is then skipped.
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItemPosition);
                        if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                            ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                            toroPlayer.preparePlayer(true);
                            toroPlayer.start();
                        }
                    }
                }
            }, 250);
        }
    }

    private void stopVisibleVideo() {
        // Unlike playVisibleVideo this runs at once, and it stops the selected holder only if it
        // is actually playing.
        if (mRecyclerView != null && (Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null)) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItemPosition);
            if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                if (toroPlayer.isPlaying()) {
                    toroPlayer.stop();
                }
            }
        }
    }

    private void scrollToLastPosition() {
        // Runs once per call: the flag is cleared before scrolling, so later resumes do not scroll
        // again.
        if (mIsVisibleToUser && mRecyclerView != null && mIsFromCallView) {
            mIsFromCallView = false;
            mRecyclerView.smoothScrollToPosition(mSelectedItemPosition);
        }
    }

    private void letsTalk() {
        try {
            // Hiding the buttons and locking vertical scroll keeps the selection fixed while the
            // profile request is pending. Every exit path (error, response or exception) restores
            // both.
            changeOptionsAndLetsTalkVisibility(View.GONE);
            if (mRecyclerView != null) {
                mRecyclerView.enableVerticalScroll(false);
            }
            // The selected contact's user id is cast to int for the request.
            RestMethods.getUserProfile(app().getContext().getApplicationContext(), (int) mContactsAdapter.getSelectedItem(mSelectedItemPosition).getUserID(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to get presence state");
                    app().fireAppEvent(mMessageEvent);
                    changeOptionsAndLetsTalkVisibility(View.VISIBLE);
                    if (mRecyclerView != null) {
                        mRecyclerView.enableVerticalScroll(true);
                    }
                    Helpers.log(Log.ERROR, TAG, "[letsTalk|onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[letsTalk|onResponse] > " + response.toString());
                    UserProfile userProfile = RestMethods.parseUserProfileResponse(response);
                    changeOptionsAndLetsTalkVisibility(View.VISIBLE);
                    if (mRecyclerView != null) {
                        mRecyclerView.enableVerticalScroll(true);
                    }
                    if (userProfile == null) {
                        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to get presence state");
                        app().fireAppEvent(mMessageEvent);
                    } else {
                        String presenceStatus = userProfile.getOnlineStatusType();
                        String appType = userProfile.getAppType();
                        Helpers.log(Log.ERROR, TAG, "presenceStatus = " + presenceStatus + ", appType = " + appType);
                        // ONLINE calls directly. OFFLINE on Android also calls directly, while
                        // OFFLINE on iOS sends a VoIP push first and calls only if it succeeds.
                        // BUSY shows a message. Any other status or app type does nothing beyond
                        // restoring the buttons.
                        if (presenceStatus.equals(Lookup.PresenceStatus.ONLINE.getValue())) {
                            Helpers.log(Log.ERROR, TAG, "Make Call ONLINE");
                            makeVideoCall();
                        } else if (presenceStatus.equals(Lookup.PresenceStatus.OFFLINE.getValue())) {
                            if (appType.equals(Lookup.AppType.ANDROID.getValue())) {
                                Helpers.log(Log.ERROR, TAG, "Make Call OFFLINE for ANDROID");
                                makeVideoCall();
                            } else if (appType.equals(Lookup.AppType.IOS.getValue())) {
                                Helpers.log(Log.ERROR, TAG, "Make Call OFFLINE for iOS");
                                sendVoipPushNotification(userProfile.getVideoApiData());
                            }
                        } else if (presenceStatus.equals(Lookup.PresenceStatus.BUSY.getValue())) {
                            Helpers.log(Log.ERROR, TAG, "User Busy reject call");
                            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, getString(R.string.user_busy));
                            app().fireAppEvent(mMessageEvent);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures thrown while building or sending the request, and restores the same
            // UI state as onError.
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to get presence state");
            app().fireAppEvent(mMessageEvent);
            changeOptionsAndLetsTalkVisibility(View.VISIBLE);
            if (mRecyclerView != null) {
                mRecyclerView.enableVerticalScroll(true);
            }
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[letsTalk] : Exception " + e.getMessage());
        }

    }

    /**
     * Passes the remote user as JSON in the "REMOTE_USER_JSON" extra. Setting mIsFromCallView
     * makes the next visible onResume scroll back to this contact.
     */
    private void makeVideoCall() {
        Intent callScreen = new Intent(getActivity(), OutgoingCallActivity.class);
        callScreen.putExtra("REMOTE_USER_JSON", getRemoteCallerData());
        startActivity(callScreen);
        mIsFromCallView = true;
    }

    /**
     * Built from the currently selected contact. The channel id is this device's UUID, the call is
     * marked Friend, and the remote party is marked Receiver.
     */
    private String getRemoteCallerData() {
        CallerData callerData = new CallerData();
        UserProfile userProfile = mContactsAdapter.getSelectedItem(mSelectedItemPosition);
        callerData.setChannelId(Helpers.getDeviceUUID(getActivity()));
        callerData.setCallType(AgoraServiceWrapper.CallType.Friend);
        callerData.setCallerType(AgoraServiceWrapper.CallerType.Receiver);
        callerData.setUserID(userProfile.getUserID());
        callerData.setEmail(userProfile.getEmail());
        callerData.setFirstName(userProfile.getFirstName());
        callerData.setLastName(userProfile.getLastName());
        callerData.setMediaUrlImage(userProfile.getMediaUrlPhoto());
        callerData.setMediaUrlVideo(userProfile.getMediaUrlVideo());
        return Helpers.fromObjectToJson(callerData);
    }

    private void sendVoipPushNotification(String token) {
        // With no token no request is sent and the user sees "Failed to initiate call".
        if (token == null || token.isEmpty()) {
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to initiate call");
            app().fireAppEvent(mMessageEvent);
            return;
        }
        try {
            RestMethods.sendVoipPushNotification(getActivity(), token, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                    mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to initiate call");
                    app().fireAppEvent(mMessageEvent);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        boolean status = jsonResponse.getBoolean("status");
                        // Only a true status from the push request goes on to start the call
                        // screen; otherwise the server's description is shown.
                        if (status) {
                            makeVideoCall();
                        } else {
                            String errorMessage = "[Request failed] > " + (jsonResponse.getString("description") == null ? "" : jsonResponse.getString("description"));
                            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, errorMessage);
                            app().fireAppEvent(mMessageEvent);
                            Helpers.log(Log.ERROR, TAG, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, e.getMessage());
                        app().fireAppEvent(mMessageEvent);
                        Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, e.getMessage());
            app().fireAppEvent(mMessageEvent);
            Helpers.log(Log.ERROR, TAG, "[sendVoipPushNotification] : Exception " + e.getMessage());
        }
    }

    /**
     * Positive opens the delete confirmation after a 250 ms delay, and negative opens the report
     * screen. The options button is hidden while the popup is shown.
     */
    private void showOptionsPopup() {
        new PopupConfirm().init(getActivity(),
                getString(R.string.what_would_you_like_to_do),
                getString(R.string.option_delete_contact),
                getString(R.string.option_report_abuse),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPopupConfirmDeleteContact();
                            }
                        }, 250);
                    }

                    @Override
                    public void onNegativeClick() {
                        showReportAbuseScreen();
                    }

                    @Override
                    public void onPopupShow() {
                        mOptionsBtn.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPopupDismissed() {
                        mOptionsBtn.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    /**
     * Brings the buttons back only if the page is still visible. If it is hidden, mIsHandlerPosted
     * stays true, so the next hide call removes the spent callback before posting again.
     */
    private Runnable mOptionViewVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsVisibleToUser){
                changeOptionsAndLetsTalkVisibility(View.VISIBLE);
                mIsHandlerPosted = false;
            }

        }
    };

    /**
     * The contact id is read when confirmed, so it uses whichever position is selected at that
     * moment.
     */
    private void showPopupConfirmDeleteContact() {
        new PopupConfirm().init(getActivity(),
                getString(R.string.want_to_delete),
                getString(R.string.yes_delete_contact),
                getString(R.string.no_change_my_mind),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        // Deletes the contact at the selection current when the user confirms.
                        deleteContact((int) mContactsAdapter.getSelectedItem(mSelectedItemPosition).getUserID());
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPopupShow() {
                        mOptionsBtn.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPopupDismissed() {
                        mOptionsBtn.setVisibility(View.VISIBLE);
                    }
                }).show();
    }


    /**
     * Removes the contact as a FRIEND type with the flag false. The reply goes through
     * parseServerResponse, so a successful reply replaces the stored contacts with its
     * userContactsInfo.
     */
    private void deleteContact(int requestedId) {
        try {
            RestMethods.removeContact(getActivity(), requestedId, Lookup.ContactType.FRIEND.getValue(), false, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        parseServerResponse(new JSONObject(response.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[deleteContact] : Exception " + e.getMessage());
        }
    }

    private void showReportAbuseScreen() {
        // Reused while open; after dismissReportAbuseScreen clears it, the next report creates a
        // new instance.
        if (mReportAbuseFragment == null) {
            mReportAbuseFragment = ReportAbuseFragment.newInstance();
        }
        Bundle bundleArguments = new Bundle();
        // Arguments are replaced on each show so "abuser_id" always names the contact selected
        // now.
        bundleArguments.putInt("abuser_id", (int) mContactsAdapter.getSelectedItem(mSelectedItemPosition).getUserID());
        mReportAbuseFragment.setArguments(bundleArguments);
        mReportAbuseFragment.setEventListener(new FragmentEventListener() {
            @Override
            public void onDismissed() {
                dismissReportAbuseScreen();
            }
        });
        // The video is stopped before the dialog covers the list, and dismissReportAbuseScreen
        // restarts it.
        stopVisibleVideo();
        mReportAbuseFragment.show(getActivity().getSupportFragmentManager(), "report_abuse");
    }

    /**
     * Drops the listener and the instance, then resumes playback of the selected contact through
     * playVisibleVideo.
     */
    private void dismissReportAbuseScreen() {
        mReportAbuseFragment.setEventListener(null);
        mReportAbuseFragment = null;
        playVisibleVideo();
    }

    private void changeOptionsAndLetsTalkVisibility(int visibility) {
        // The buttons are null after unbind, and network callbacks can arrive after the view is
        // destroyed, so both are checked.
        if (mOptionsBtn != null && mLetsTalkBtn != null) {
            mOptionsBtn.setVisibility(visibility);
            mLetsTalkBtn.setVisibility(visibility);
        }
    }

}
