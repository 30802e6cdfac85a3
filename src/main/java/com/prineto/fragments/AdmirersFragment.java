/*
 * Shows the user's admirers as a vertical, snap-to-top video list and lets the user call, invite,
 * delete or report the admirer that is currently selected. mSelectedItemPosition is the shared
 * cursor: flings move it, the idle scroll state snaps the list to it, and video playback, calls,
 * invitations and popups all act on the adapter item at that index. Whenever the fragment resumes
 * or becomes visible with its view bound, it registers the list with Toro and refetches admirers
 * into DataProvider. mIsRefreshState marks a fetch or delete in flight, so notification handling
 * waits for the new list. One lazily created Handler carries all posted UI work.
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
import android.widget.TextView;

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
import com.prineto.controllers.AppController;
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
 * Receives notification callbacks from AppController and fling callbacks from CustomRecyclerView;
 * both feed into the same selection index.
 */
public class AdmirersFragment extends BaseFragment implements AppController.OnNotificationReceivedListener,
        CustomRecyclerView.OnScrolling {
    private final String TAG = AdmirersFragment.class.getSimpleName();

    private Unbinder    unbinder;

    @BindView(R.id.admirers_view) CustomRecyclerView mRecyclerView;
    @BindView(R.id.options_view) RelativeLayout mOptionsView;
    @BindView(R.id.btn_report_abuse) Button mOptionsBtn;
    @BindView(R.id.btn_lets_talk) Button mLetsTalkBtn;
    @BindView(R.id.empty_view) RelativeLayout mEmptyView;
    @BindView(R.id.invitation_message_textView) TextView mInvitationMessageTextView;

    /**
     * Set by makeVideoCall and consumed once by scrollToLastPosition, so the list returns to the
     * called admirer after the call screen closes.
     */
    private boolean     mIsFromCallView = false;
    /**
     * Gate read by performNotificationAction; true while an admirers fetch or contact delete is
     * outstanding.
     */
    private boolean     mIsRefreshState = false;
    /**
     * Adapter index of the admirer the buttons, video and calls apply to; clamped by onFling to
     * 0..itemCount-2 and overwritten by notifications.
     */
    private int         mSelectedItemPosition = 0;
    private boolean     mIsVisibleToUser = false;
    private MessageEvent mMessageEvent = null;
    /**
     * Created lazily on first use; the no-argument Handler binds to the calling thread's looper,
     * and every creating path here runs on the UI thread.
     */
    private Handler mHandler = null;
    private ReportAbuseFragment mReportAbuseFragment = null;
    protected ExtendedAdapter mAdmirersAdapter;
    /**
     * Quiet time after the last fling before the options and talk buttons reappear.
     */
    private int         mOptionVisibilityDelayInMillis = 1500;
    /**
     * Direction of the most recent onScrolled delta; onFling uses it to decide whether to advance
     * or step back.
     */
    private boolean     mIsScrollUpward = true;
    /**
     * True while mOptionViewVisibilityRunnable is pending, so a new fling can cancel it before
     * reposting.
     */
    private boolean     mIsHandlerPosted = false;

    /**
     * Takes no arguments; all state is built in the lifecycle methods.
     */
    public static AdmirersFragment newInstance() {
        AdmirersFragment fragment = new AdmirersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so it applies to every view in that
        // activity, not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager
                .LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admirers, container, false);

        // Binding happens here, so every @BindView field, mRecyclerView included, stays null until
        // onCreateView has run.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helpers.log(Log.ERROR, TAG, "onViewCreated = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        initRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Under a ViewPager this hint can arrive before onCreateView, which is why initToro checks
        // mRecyclerView before using it.
        mIsVisibleToUser = isVisibleToUser;

        Helpers.log(Log.ERROR, TAG, "VisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        // Both this and onResume call initToro, so becoming visible and resuming each trigger a
        // register, a restore scroll and a fresh fetch.
        initToro();
    }

    @Override
    public void onResume() {
        super.onResume();
        Helpers.log(Log.ERROR, TAG, "onResume, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " +
                mRecyclerView);

        // Registered on every resume; the matching removal in onPause only happens when the view
        // is bound.
        AppController.getInstance().addNotificationReceivedListener(this);
        initToro();
    }

    @Override
    public void onPause() {
        super.onPause();

        Helpers.log(Log.ERROR, TAG, "onPause, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " +
                mRecyclerView);

        // Video is stopped only when this page is the visible one; a hidden page was already
        // stopped by initToro's else branch.
        if (mRecyclerView != null) {
            if (mIsVisibleToUser) {
                stopVisibleVideo();
            }
            AppController.getInstance().removeNotificationReceivedListener();
        }
    }

    /**
     * Listeners are detached from mRecyclerView before unbind, which sets that field to null.
     * Posted runnables are removed with the views, so none of them runs on the released adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            Toro.unregister(mRecyclerView);
        }

        mAdmirersAdapter = null;
        mRecyclerView.setAdapter(mAdmirersAdapter);
        mRecyclerView.setOnScrollingInterface(null);
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.setEmptyView(null);
        mRecyclerView.setOptionsView(null);

        unbinder.unbind();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        Helpers.log(Log.ERROR, TAG, "onDestroyView");
    }

    /**
     * Spectator accounts get an app event naming the selected admirer instead of the options
     * popup; onLetsTalk applies the same check before calling.
     */
    @OnClick(R.id.btn_report_abuse) public void onShowOptionsPopup() {
        if (Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity()
                .getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE,
                    mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        } else {
            showOptionsPopup();
        }
    }

    @OnClick(R.id.btn_lets_talk) public void onLetsTalk() {
        if (Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity()
                .getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE,
                    mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        } else {
            letsTalk();
        }
    }

    @Override
    public void onNotificationReceived(int notificationId) {
        // Zero is treated as "no notification". Integer.parseInt throws NumberFormatException if
        // the stored source user id is not numeric.
        if (notificationId != 0) {
            int scrollToIndex = DataProvider.getInstance().getAdmirerIndex(
                    Integer.parseInt(DataProvider.getInstance().getNotifications().get(notificationId).getSourceUserId
                            ()));
            // -1 means the sender is not in the cached admirers, so a refresh starts and
            // performNotificationAction waits for it.
            if (scrollToIndex == -1) {
                mIsRefreshState = true;
                fetchAdmirersAsync();
            }
            // Called whether or not a refresh was started; when none was, and none is already
            // running, it acts immediately on the current list.
            performNotificationAction(notificationId);
        }
    }

    @Override
    public void onFling() {
        // Moves the cursor by at most one item per fling. Example: with 5 items and position 3,
        // the upward test 3 < 3 fails, so the position stays 3 and the buttons are not hidden.
        int lastSelectedPosition = mSelectedItemPosition;
        if (mIsScrollUpward) {
            if (mSelectedItemPosition < (mAdmirersAdapter.getItemCount() - 2)) {
                mSelectedItemPosition++;
            }
        } else {
            if (mSelectedItemPosition != 0) {
                mSelectedItemPosition--;
            }
        }

        // The buttons are hidden only if the cursor really moved, so a fling at either end leaves
        // them as they are.
        if (lastSelectedPosition != mSelectedItemPosition) {
            hideOptionViewVisibility();
        }
    }

    /**
     * Together with onFling this gives one-item paging: onScrolled records the direction, onFling
     * moves the cursor, and the idle state snaps back onto it.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When scrolling settles anywhere, scrollTo pulls the list back onto
            // mSelectedItemPosition, so a partial drag snaps to the selected item.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollTo();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy means the content moved up, that is the user advanced down the list;
            // zero counts as backward.
            if (dy > 0) {
                mIsScrollUpward = true;
            } else {
                mIsScrollUpward = false;
            }
        }
    };

    /**
     * Posts the smooth scroll instead of running it inside the scroll-state callback; the runnable
     * checks mRecyclerView again because the view can be unbound before it runs.
     */
    private void scrollTo() {
        if (mIsVisibleToUser) {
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
     * Hides the buttons and restarts a 1500 ms timer, so after a series of quick flings they
     * reappear only 1500 ms after the last one.
     */
    private void hideOptionViewVisibility() {
        if (mIsVisibleToUser) {
            changeOptionsAndLetsTalkVisibility(View.GONE);
            // Removing the pending runnable first keeps only one reveal queued; without it earlier
            // flings would show the buttons too soon.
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

    /**
     * If the page is no longer visible when this runs, the buttons stay hidden and
     * mIsHandlerPosted stays true until the next fling reposts it.
     */
    private Runnable mOptionViewVisibilityRunnable = new Runnable() {
        @Override public void run() {
            if (mIsVisibleToUser) {
                changeOptionsAndLetsTalkVisibility(View.VISIBLE);
                mIsHandlerPosted = false;
            }
        }
    };

    /**
     * Re-runs itself every 1000 ms while mIsRefreshState is true, so the sender is looked up only
     * in a list that parseServerResponse has replaced. Only parseServerResponse and the fetch and
     * delete error callbacks clear that flag.
     */
    private void performNotificationAction(final int notificationId) {
        // The handler is created before the branch because both the retry and the talkNow path
        // post to it.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Wait until a running admirers refresh has finished
        if (mIsRefreshState) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performNotificationAction(notificationId);
                }
            }, 1000);
        } else {
            int scrollToIndex = DataProvider.getInstance().getAdmirerIndex(
                    Integer.parseInt(DataProvider.getInstance().getNotifications().get(notificationId).getSourceUserId
                            ()));

            // If the sender is still missing after the refresh, nothing happens and the
            // notification stays in DataProvider.
            if (scrollToIndex != -1) {
                // The action type is read before removeNotification so the talkNow branch does not
                // depend on the entry still being stored.
                String actionType = DataProvider.getInstance().getNotifications().get(notificationId).getActionType();
                DataProvider.getInstance().removeNotification(app().getContext().getApplicationContext(), notificationId);
                mSelectedItemPosition = scrollToIndex;
                mAdmirersAdapter.scrollToPosition(mSelectedItemPosition);

                // mSelectedItemPosition already points at the sender, so the delayed letsTalk,
                // started 2000 ms after the scroll request, acts on that admirer.
                if (actionType.contentEquals("talkNow")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            letsTalk();
                        }
                    }, 2000L);
                }
            }
        }
    }

    /**
     * Wires the empty and options views into CustomRecyclerView, installs the snap layout manager
     * and scroll listener, and attaches a fresh ADMIRERS adapter; it runs once per view creation.
     */
    private void initRecyclerView() {
        mRecyclerView.setOptionsView(mOptionsView);
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setOnScrollingInterface(this);

        // The manager is created vertical and not reversed, so adapter index 0 is at the top.
        RecyclerView.LayoutManager layoutManager = new SnapToTopLinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecyclerView.setHasFixedSize(true);

        mAdmirersAdapter = new ExtendedAdapter();
        mAdmirersAdapter.setProviderType(ExtendedAdapter.ProviderType.ADMIRERS);
        mRecyclerView.setAdapter(mAdmirersAdapter);
    }

    /**
     * Does nothing until the view is bound; after that, visible means register with Toro, restore
     * the post-call position and refetch, and hidden means stop the selected video.
     */
    private void initToro() {
        Helpers.log(Log.ERROR, TAG, "initToro, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " +
                mRecyclerView);
        if (mRecyclerView != null) {
            if (mIsVisibleToUser) {
                // Registration is what makes playVisibleVideo and stopVisibleVideo act, since both
                // first look up Toro's listener keyed by this list's hashCode.
                Toro.register(mRecyclerView, true);
                scrollToLastPosition();
                fetchAdmirersAsync();
            } else {
                stopVisibleVideo();
            }
        }
    }

    /**
     * Raises mIsRefreshState for the length of the request; parseServerResponse or the error
     * callback clears it.
     */
    private void fetchAdmirersAsync() {
        mIsRefreshState = true;

        try {
            RestMethods.getAdmirers(getActivity(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                    mIsRefreshState = false;
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        JSONObject result = new JSONObject(response.toString());
                        parseServerResponse(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[loadAdmirersFromServer|Exception] > " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gson needs the TypeToken to keep the UserProfile element type, and for a List target it
     * builds an ArrayList, which matches the return type.
     */
    private ArrayList<UserProfile> parseAsArrayList(String jsonElement) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<UserProfile>>() {
        }.getType();
        return gson.fromJson(jsonElement, listType);
    }

    /**
     * Shared by the fetch and the delete callbacks, so a delete reply must carry the same status
     * and userContactsInfo fields and replaces the admirers list in the same way.
     */
    private void parseServerResponse(JSONObject response) {
        if (response != null) {
            Helpers.log(Log.ERROR, TAG, "[parseServerResponse] > " + response.toString());
            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    // A JSON null or an empty array both store an empty list rather than leaving
                    // the previous admirers in place.
                    if (!response.isNull("userContactsInfo")) {
                        if(response.getJSONArray("userContactsInfo") != null && response.getJSONArray
                                ("userContactsInfo").length() > 0){
                            DataProvider.getInstance().setAdmirers(parseAsArrayList(response.getJSONArray(
                                    "userContactsInfo").toString()));
                        } else {
                            DataProvider.getInstance().setAdmirers(new ArrayList<UserProfile>());
                        }
                    } else {
                        DataProvider.getInstance().setAdmirers(new ArrayList<UserProfile>());
                    }

                    // The adapter is refreshed only while visible; a hidden page still stores and
                    // saves the new list and shows it on its next fetch.
                    if (mIsVisibleToUser && mAdmirersAdapter != null) {
                        mAdmirersAdapter.refreshView();
                        scrollToLastPosition();
                        playVisibleVideo();
                    }
                    app().getContactsCount();
                    DataProvider.getInstance().save();
                } else {
                    // Android's JSONObject.getString throws JSONException when the description key
                    // is absent, which lands in the catch below.
                    String errorMessage = "[Request failed] > " + (response.getString("description") == null
                            ? ""
                            : response.getString("description"));
                    Helpers.log(Log.ERROR, TAG, errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
            }
        }

        // Runs after success, a false status, a JSON error and a null response alike, so a waiting
        // performNotificationAction resumes on its next 1000 ms check.
        mIsRefreshState = false;
    }

    /**
     * Starts the selected item's player 250 ms later; the runnable re-checks binding and
     * visibility because either can change during the delay.
     */
    private void playVisibleVideo() {
        // The Toro listener lookup restricts this to a list that initToro has registered.
        if (mRecyclerView != null && Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null && mIsVisibleToUser) {
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition
                                (mSelectedItemPosition);
                        // findViewHolderForAdapterPosition returns null when that position is not
                        // laid out, and only holders that implement ToroPlayer can play.
                        if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                            ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                            toroPlayer.preparePlayer(true);
                            toroPlayer.start();
                        }
                    }
                }
            }, 250L);
        }
    }

    /**
     * Stops only the holder at mSelectedItemPosition, and only if it is currently playing.
     */
    private void stopVisibleVideo() {
        if (mRecyclerView != null && Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItemPosition);
            if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                if (toroPlayer.isPlaying()) {
                    toroPlayer.stop();
                }
            }
        }
    }

    /**
     * mIsFromCallView is cleared before scrolling, so the restore happens at most once per call.
     */
    private void scrollToLastPosition() {
        if (mIsVisibleToUser && mRecyclerView != null && mIsFromCallView) {
            mIsFromCallView = false;
            mRecyclerView.smoothScrollToPosition(mSelectedItemPosition);
        }
    }

    /**
     * Hides the buttons and locks scrolling so the selection cannot change while the presence
     * request is pending; each callback and the catch block unlock it again.
     */
    private void letsTalk() {
        changeOptionsAndLetsTalkVisibility(View.GONE);
        if (mRecyclerView != null) {
            mRecyclerView.enableVerticalScroll(false);
        }
        // The admirer-contact record is sent without waiting for its reply; its outcome only
        // reaches the log.
        addAdmirerContact((int)mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getUserID(),
                (int)DataProvider.getInstance().getUserAccount().getUserID());

        // The freshly fetched profile decides the branch: online starts a call, offline or busy
        // sends an invitation, and any other status only restores the UI.
        try {
            RestMethods.getUserProfile(app().getContext().getApplicationContext(),
                    (int) mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getUserID(), new
                            VolleyResponseListener() {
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
                                    // The buttons are restored before branching;
                                    // sendFriendInvitation hides them again from a posted
                                    // runnable, which runs after this callback returns.
                                    changeOptionsAndLetsTalkVisibility(View.VISIBLE);
                                    if (mRecyclerView != null) {
                                        mRecyclerView.enableVerticalScroll(true);
                                    }

                                    // A null profile means parseUserProfileResponse could not read
                                    // the reply, and the user sees the same message as a network
                                    // error.
                                    if (userProfile == null) {
                                        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to get presence state");
                                        app().fireAppEvent(mMessageEvent);
                                    } else {
                                        String presenceStatus = userProfile.getOnlineStatusType();
                                        String appType = userProfile.getAppType();

                                        Helpers.log(Log.ERROR, TAG, "presenceStatus = " + presenceStatus + ", " +
                                                "appType = " + appType);

                                        if (presenceStatus.equals(Lookup.PresenceStatus.ONLINE.getValue())) {
                                            makeVideoCall();
                                        } else if (presenceStatus.equals(Lookup.PresenceStatus.OFFLINE.getValue()) ||
                                                presenceStatus.equals(Lookup.PresenceStatus.BUSY.getValue())) {

                                            sendFriendInvitation();
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            // Reached when RestMethods.getUserProfile throws synchronously; the UI is unlocked
            // here because neither callback will run.
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Failed to get presence " +
                    "state");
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
     * Takes the admirer's id and the signed-in user's id, in that order, as letsTalk passes them;
     * failures are only logged.
     */
    private void addAdmirerContact(int admirerId, int contactUserId) {
        try {
            RestMethods.setAdmirerContact(admirerId, contactUserId, getActivity(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[addAdmirerContact] : Exception " + e.getMessage());
        }
    }

    /**
     * Builds the JSON for the call screen from the selected admirer's profile.
     */
    private String getRemoteCallerData() {
        CallerData callerData = new CallerData();
        UserProfile userProfile = mAdmirersAdapter.getSelectedItem(mSelectedItemPosition);

        // The channel id is this device's UUID, so each call from this device uses the same
        // channel name.
        callerData.setChannelId(Helpers.getDeviceUUID(getActivity()));
        callerData.setCallType(AgoraServiceWrapper.CallType.Admirer);
        callerData.setCallerType(AgoraServiceWrapper.CallerType.Receiver);
        callerData.setUserID(userProfile.getUserID());
        callerData.setEmail(userProfile.getEmail());
        callerData.setFirstName(userProfile.getFirstName());
        callerData.setLastName(userProfile.getLastName());
        callerData.setMediaUrlImage(userProfile.getMediaUrlPhoto());
        callerData.setMediaUrlVideo(userProfile.getMediaUrlVideo());

        return Helpers.fromObjectToJson(callerData);
    }

    private void makeVideoCall() {
        // OutgoingCallActivity receives the admirer as a JSON string under REMOTE_USER_JSON.
        Intent callScreen = new Intent(getActivity(), OutgoingCallActivity.class);
        callScreen.putExtra("REMOTE_USER_JSON", getRemoteCallerData());
        startActivity(callScreen);

        // Set after startActivity so that, once the call screen closes and initToro or a refresh
        // runs, the list scrolls back to this admirer.
        mIsFromCallView = true;
    }

    /**
     * Shows the invitation message in place of the buttons for 5000 ms with scrolling locked, and
     * sends a friend-invitation push to the selected admirer.
     */
    private void sendFriendInvitation() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Posted rather than run inline so it comes after letsTalk's onResponse has set the
        // buttons visible, and hides them again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsVisibleToUser && mRecyclerView != null && mOptionsBtn != null && mLetsTalkBtn != null &&
                        mInvitationMessageTextView != null) {
                    mRecyclerView.enableVerticalScroll(false);
                    mOptionsBtn.setVisibility(View.GONE);
                    mLetsTalkBtn.setVisibility(View.GONE);
                    mInvitationMessageTextView.setVisibility(View.VISIBLE);
                    mInvitationMessageTextView.setText(mAdmirersAdapter.getSelectedItem(mSelectedItemPosition)
                            .getFirstName() + " " + getString(R.string.now_know_you_wanna_talk));
                }
            }
        });

        // Each runnable checks visibility and every bound view, because the page can be hidden or
        // unbound within the 5000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsVisibleToUser && mRecyclerView != null && mOptionsBtn != null && mLetsTalkBtn != null &&
                        mInvitationMessageTextView != null) {
                    mOptionsBtn.setVisibility(View.VISIBLE);
                    mLetsTalkBtn.setVisibility(View.VISIBLE);
                    mInvitationMessageTextView.setVisibility(View.GONE);
                    mRecyclerView.enableVerticalScroll(true);
                }
            }
        }, 5000);

        try {
            // The push carries the app name as title and the user's first name as text, and is
            // addressed by the admirer's id, push token and app type.
            RestMethods.sendPushNotification("notificationTypeFriendInvitation",
                    getString(R.string.prineto),
                    DataProvider.getInstance().getUserProfile().getFirstName(),
                    DataProvider.getInstance().getUserAccount().getUserID(),
                    mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getUserID(),
                    mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getPushNotificationToken(),
                    mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getAppType(),
                    getActivity(),
                    new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[sendFriendInvitation] > [onError] > " + message);
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[sendFriendInvitation] > [onResponse] > " + response
                                    .toString());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button leads to the delete confirmation and the negative button to the
     * report-abuse screen.
     */
    private void showOptionsPopup() {
        new PopupConfirm().init(getActivity(), getString(R.string.what_would_you_like_to_do), getString(R.string
                        .option_delete_admirer),
                getString(R.string.option_report_abuse), new PopupConfirm.EventListener() {
                    @Override public void onPositiveClick() {
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        // The delete confirmation opens 250 ms after the choice rather than inside
                        // the first popup's click callback.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPopupConfirmDeleteContact();
                            }
                        }, 250);
                    }

                    @Override public void onNegativeClick() {
                        showReportAbuseScreen();
                    }

                    // The options button is invisible while the popup is shown and returns on
                    // dismiss; INVISIBLE keeps its space in the layout.
                    @Override public void onPopupShow() {
                        mOptionsBtn.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onPopupDismissed() {
                        mOptionsBtn.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    /**
     * Reuses the dialog instance if one is held, gives it the selected admirer's id as abuser_id,
     * and stops the video before showing it.
     */
    private void showReportAbuseScreen() {
        if (mReportAbuseFragment == null) {
            mReportAbuseFragment = ReportAbuseFragment.newInstance();
        }
        Bundle bundleArguments = new Bundle();
        bundleArguments.putInt("abuser_id", (int) mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getUserID());
        mReportAbuseFragment.setArguments(bundleArguments);
        mReportAbuseFragment.setEventListener(new FragmentEventListener() {
            @Override
            public void onDismissed() {
                dismissReportAbuseScreen();
            }
        });

        stopVisibleVideo();
        mReportAbuseFragment.show(getActivity().getSupportFragmentManager(), "report_abuse");
    }

    /**
     * Clears the listener and the reference so the next report builds a new dialog, then resumes
     * the selected video.
     */
    private void dismissReportAbuseScreen() {
        mReportAbuseFragment.setEventListener(null);
        mReportAbuseFragment = null;

        playVisibleVideo();
    }

    /**
     * Only the positive button acts; the negative one just lets the popup close.
     */
    private void showPopupConfirmDeleteContact() {
        new PopupConfirm().init(getActivity(), getString(R.string.want_to_delete), getString(R.string
                        .yes_delete_admirer), getString(R.string.no_change_my_mind),
                new PopupConfirm.EventListener() {
                    @Override public void onPositiveClick() {
                        // The flag is raised before the request so any notification handled
                        // meanwhile waits for the post-delete list.
                        mIsRefreshState = true;
                        deleteContact((int) mAdmirersAdapter.getSelectedItem(mSelectedItemPosition).getUserID());
                    }

                    @Override public void onNegativeClick() {
                    }

                    @Override public void onPopupShow() {
                        mOptionsBtn.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onPopupDismissed() {
                        mOptionsBtn.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    /**
     * Removes the user as an ADMIRER contact; the reply goes through parseServerResponse, and an
     * error clears mIsRefreshState so waiting notifications are not held forever.
     */
    private void deleteContact(int requestedId) {
        try {
            RestMethods.removeContact(getActivity(), requestedId, Lookup.ContactType.ADMIRER.getValue(), false, new
                    VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                            mIsRefreshState = false;
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                            try {
                                JSONObject result = new JSONObject(response.toString());
                                // If the reply is not valid JSON, parseServerResponse is never
                                // called and mIsRefreshState stays true.
                                parseServerResponse(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[deleteContact] : Exception " + e.getMessage());
        }
    }

    /**
     * The null checks cover callbacks that arrive after unbind has nulled the buttons; both
     * buttons always change together.
     */
    private void changeOptionsAndLetsTalkVisibility(int visibility) {
        if (mOptionsBtn != null && mLetsTalkBtn != null) {
            mOptionsBtn.setVisibility(visibility);
            mLetsTalkBtn.setVisibility(visibility);
        }
    }
}
