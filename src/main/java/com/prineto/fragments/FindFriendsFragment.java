/*
 * Shows a vertical list of user profiles fetched from the server and treats one item at a time as
 * selected, playing or stopping that item's video as the fragment becomes visible or hidden. Fling
 * callbacks from the custom recycler view move mSelectedItemPosition by one, and the idle scroll
 * state smooth-scrolls back to it, so the list steps one item per gesture. After each selection
 * change the two option buttons are hidden and a delayed runnable shows them again, all on one
 * Handler that is created lazily and shared by every delayed task. The buttons open a report
 * dialog or send a friend invitation (admirer contact plus push notification), unless the account
 * is a spectator, in which case an app event is fired instead. Visibility, from setUserVisibleHint
 * or onResume, drives Toro registration, the fetch, and the bottom overlay shown after the
 * response is parsed.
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
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.prineto.activities.BackstageActivity;
import com.prineto.adapters.ExtendedAdapter;
import com.prineto.controllers.AppController;
import com.prineto.customviews.CustomRecyclerView;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserProfile;
import com.prineto.listeners.FragmentEventListener;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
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
 * Implements OnScrolling so the custom recycler view reports flings to onFling; the selection
 * index kept here is read by the buttons, the video calls and every scroll call.
 */
public class FindFriendsFragment extends BaseFragment implements CustomRecyclerView.OnScrolling {
    private final String TAG = FindFriendsFragment.class.getSimpleName();

    /**
     * ButterKnife fills these in onCreateView and unbind clears them in onDestroyView, which is
     * why delayed runnables null-check them before use.
     */
    @BindView(R.id.find_friends_view)                   CustomRecyclerView mRecyclerView;
    @BindView(R.id.search_criteria_message_textView)    TextView mSearchNotFoundTextView;
    @BindView(R.id.btn_options)                         Button mReportAbuseBtn;
    @BindView(R.id.btn_lets_talk)                       Button mLetsTalkBtn;
    @BindView(R.id.invitation_message_textView)         TextView mInvitationMessageTextView;
    @BindView(R.id.messages_view)                       RelativeLayout mMessagesView;
    @BindView(R.id.options_view)                        RelativeLayout mOptionsView;
    @BindView(R.id.empty_view)                          RelativeLayout mEmptyView;

    /**
     * Created in initRecyclerView and set to null in onDestroyView; its getSelectedItem is always
     * called with mSelectedItemPosition.
     */
    protected ExtendedAdapter mFindFriendsAdapter;

    private Animation mSlideUpAnimation;
    /**
     * scrollToLastPosition scrolls only while this is true and clears it on that scroll, so a
     * restore happens at most once per true value.
     */
    private boolean mIsFromCallView = false;
    /**
     * Adapter position of the selected item; only onFling changes it, keeping it between 0 and
     * itemCount - 2.
     */
    private int mSelectedItemPosition = 0;

    /**
     * Every method that posts creates this on demand; onDestroyView sets it to null, so the next
     * post after a new view gets a fresh Handler.
     */
    private Handler mHandler = null;
    /**
     * Mirrors the last setUserVisibleHint value and gates video, overlay and every delayed UI
     * change.
     */
    private boolean mIsVisibleToUser = false;
    private ReportAbuseFragment mReportAbuseFragment = null;
    private Unbinder unbinder;
    /**
     * Delay between a selection change and the option buttons reappearing.
     */
    private int mOptionVisibilityDelayInMillis = 1500;
    /**
     * Set from the sign of the last onScrolled dy; true means dy was positive, and onFling then
     * steps toward higher positions.
     */
    private boolean mIsScrollUpward = true;
    /**
     * True while mOptionViewVisibilityRunnable is pending, so hideOptionViewVisibility cancels it
     * before posting it again.
     */
    private boolean mIsHandlerPosted = false;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When scrolling stops, scroll to the index onFling already moved, finishing the
            // one-item step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollTo();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A dy of 0 counts as not upward, so a purely horizontal or zero scroll sends the next
            // fling toward lower positions.
            if (dy > 0) {
                mIsScrollUpward = true;
            } else {
                mIsScrollUpward = false;
            }
        }
    };

    private Runnable mOptionViewVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            // Buttons are shown only for positions above 0, so the first item never shows options;
            // the posted flag is cleared only when the runnable actually ran with views present.
            if ((mIsVisibleToUser == true) && (mReportAbuseBtn != null) && (mLetsTalkBtn != null)) {
                if (mSelectedItemPosition > 0) {
                    mReportAbuseBtn.setVisibility(View.VISIBLE);
                    mLetsTalkBtn.setVisibility(View.VISIBLE);
                } else {
                    mReportAbuseBtn.setVisibility(View.GONE);
                    mLetsTalkBtn.setVisibility(View.GONE);
                }

                mIsHandlerPosted = false;
            }
        }
    };

    public static FindFriendsFragment newInstance() {
        FindFriendsFragment fragment = new FindFriendsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the flag on the host activity's whole window, not just this fragment; getActivity()
        // must be non-null here.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find_friends, container, false);
        // The Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helpers.log(Log.ERROR, TAG, "onViewCreated = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        // Runs after bind in onCreateView, because initRecyclerView dereferences the bound views.
        initRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists; initToro then does nothing because
        // mRecyclerView is still null, so only the flag is stored.
        mIsVisibleToUser = isVisibleToUser;

        Helpers.log(Log.ERROR, TAG, "VisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);

        initToro();
    }

    @Override
    public void onResume() {
        super.onResume();
        Helpers.log(Log.ERROR, TAG, "onResume, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);

        // Also runs on resume, so returning to the activity registers again and refetches; when
        // both this and the visibility hint fire, the fetch runs twice.
        initToro();
    }

    @Override
    public void onPause() {
        super.onPause();
        Helpers.log(Log.ERROR, TAG, "onPause, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);

        // Only the visible page stops here; a hidden page already stopped its video when it lost
        // visibility.
        if (mRecyclerView != null && mIsVisibleToUser == true) {
            stopVisibleVideo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            // Unregistered before the adapter and listeners are detached below.
            Toro.unregister(mRecyclerView);
        }

        // Detaches adapter, fling interface, scroll listener and helper views so the recycler view
        // holds no references to this fragment after unbind.
        mFindFriendsAdapter = null;
        mRecyclerView.setAdapter(mFindFriendsAdapter);
        mRecyclerView.setOnScrollingInterface(null);
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.setEmptyView(null);
        mRecyclerView.setOptionsView(null);
        unbinder.unbind();

        mHandler = null;
        Helpers.log(Log.ERROR, TAG, "onDestroyView");
    }

    @OnClick(R.id.btn_options)
    public void onShowOptionsPopup() {
        // Spectator accounts get a popup event carrying the selected user's first name instead of
        // the report screen.
        if (Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE, mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        } else {
            showReportAbuseScreen();
        }
    }

    @OnClick(R.id.btn_lets_talk)
    public void onLetsTalk() {
        // Same spectator check as the options button; other accounts send the invitation.
        if (Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserActivity().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE, mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getFirstName()));
        } else {
            sendFriendInvitation();
        }
    }

    /**
     * Wires the options and empty views into CustomRecyclerView, hooks up flings and scroll state,
     * and installs a fresh FIND_FRIENDS adapter.
     */
    private void initRecyclerView() {
        Helpers.log(Log.ERROR, TAG, "initRecyclerView|Before = " + mIsVisibleToUser);

        mRecyclerView.setOptionsView(mOptionsView);
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setOnScrollingInterface(this);

        RecyclerView.LayoutManager layoutManager = new SnapToTopLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }

        // Supplies scroll direction and the idle event that drive the step-scroll with onFling.
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Tells RecyclerView that adapter changes do not resize the view itself, so it can skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);
        mFindFriendsAdapter = new ExtendedAdapter();
        mFindFriendsAdapter.setProviderType(ExtendedAdapter.ProviderType.FIND_FRIENDS);
        mRecyclerView.setAdapter(mFindFriendsAdapter);

        Helpers.log(Log.ERROR, TAG, "initRecyclerView|After = " + mIsVisibleToUser);
    }

    /**
     * When visible, registers the list with Toro, hides the buttons and schedules their return,
     * restores the scroll and starts a fetch; when hidden, stops the selected video.
     */
    private void initToro() {
        Helpers.log(Log.ERROR, TAG, "initToro, IsVisibleToUser = " + mIsVisibleToUser + ", mRecyclerView = " + mRecyclerView);
        if (mRecyclerView != null) {
            if (mIsVisibleToUser == true) {
                Toro.register(mRecyclerView, true);
                hideOptionViewVisibility();
                scrollToLastPosition();
                fetchFilteredFriendsAsync();
            } else {
                stopVisibleVideo();
            }
        }
    }

    private void fetchFilteredFriendsAsync() {
        try {
            // The response arrives as an Object and is turned into a JSONObject through toString;
            // on error only a log is written and the provider's list keeps its previous contents.
            RestMethods.getFilteredFriends(getActivity(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > "+message);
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
            Helpers.log(Log.ERROR, TAG, "[loadFilteredFriendsFromServer|Exception] > " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The TypeToken keeps the generic element type for Gson; Gson builds an ArrayList for a List
     * type, so the inferred return type holds.
     */
    private ArrayList<UserProfile> parseAsArrayList(String jsonElement){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<UserProfile>>(){}.getType();
        return gson.fromJson(jsonElement, listType);
    }

    /**
     * On status true, replaces the provider's find-friends list and refreshes the UI; a missing,
     * null or empty userProfiles array leaves a one-item list holding the user's own profile.
     * Example: three profiles give count 3 and the options branch of
     * toggleBottomOverlayVisibility, while an empty array gives count 1 and the no-match message.
     */
    private void parseServerResponse(JSONObject response) {
        if (response != null) {
            Helpers.log(Log.ERROR, TAG, "[parseServerResponse] > " + response.toString());

            try {
                // getBoolean throws JSONException when status is absent, which falls to the catch
                // below.
                boolean status = response.getBoolean("status");

                if (status == true) {
                    if (!response.isNull("userProfiles")) {
                        if ((response.getJSONArray("userProfiles") != null) && (response.getJSONArray("userProfiles").length() > 0)) {
                            DataProvider.getInstance().setFindFriends(parseAsArrayList(response.getJSONArray("userProfiles").toString()));
                        } else {
                            DataProvider.getInstance().setFindFriends(new ArrayList<UserProfile>());
                            DataProvider.getInstance().getFindFriends().add(DataProvider.getInstance().getUserProfile());
                        }
                    } else {
                        DataProvider.getInstance().setFindFriends(new ArrayList<UserProfile>());
                        DataProvider.getInstance().getFindFriends().add(DataProvider.getInstance().getUserProfile());
                    }

                    // Refreshes the list, restores the scroll and plays the selected video only
                    // when visible and the adapter still exists.
                    if ((mIsVisibleToUser == true) && (mFindFriendsAdapter != null)) {
                        mFindFriendsAdapter.refreshView();
                        scrollToLastPosition();
                        playVisibleVideo();
                    }

                    app().getContactsCount();
                    // Persists the new list after the contacts count request is started.
                    DataProvider.getInstance().save();

                    if (mIsVisibleToUser == true) {
                        toggleBottomOverlayVisibility();
                    }
                } else {
                    // A missing description makes getString throw JSONException, which is caught
                    // and logged below.
                    String description = (response.getString("description") != null) ? (response.getString("description")) : "";
                    description = "[Request failed] > " + description;
                    Helpers.log(Log.ERROR, TAG, description);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
            }
        }
    }
    
    /**
     * Plays only when Toro holds a listener keyed by this recycler view's hashCode, which initToro
     * registers while visible.
     */
    private void playVisibleVideo() {
        if (mRecyclerView != null && Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null) {
            if (mHandler == null) {
                mHandler = new Handler();
            }

            // The 250 ms delay lets the refreshed list lay out before the selected holder is
            // looked up; a null or non-player holder means nothing plays.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null && mIsVisibleToUser == true) {
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItemPosition);
                        if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                            final ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                            toroPlayer.preparePlayer(true);
                            toroPlayer.start();
                        }
                    }
                }
            }, 250);
        }
    }

    /**
     * Acts immediately, unlike playVisibleVideo, and only when the selected holder is a player
     * that is currently playing.
     */
    private void stopVisibleVideo() {
        if (mRecyclerView != null && Toro.getInstance().mListeners.get(mRecyclerView.hashCode()) != null) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItemPosition);
            if (viewHolder != null && viewHolder instanceof ToroPlayer) {
                final ToroPlayer toroPlayer = (ToroPlayer) viewHolder;
                if (toroPlayer.isPlaying()) {
                    toroPlayer.stop();
                }
            }
        }
    }

    private void scrollToLastPosition() {
        if ((mIsVisibleToUser == true) && (mRecyclerView != null) && (mIsFromCallView == true)) {
            mIsFromCallView = false;
            mRecyclerView.smoothScrollToPosition(mSelectedItemPosition);
        }
    }

    /**
     * Order matters: the UI lock is posted first, the contact is stored, a 5000 ms runnable
     * restores the buttons and scrolling, then the push notification is sent.
     */
    private void sendFriendInvitation() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((mIsVisibleToUser == true) && (mRecyclerView != null) && (mReportAbuseBtn != null) && (mLetsTalkBtn != null) && (mInvitationMessageTextView != null)) {
                    // Scrolling is disabled while the invitation message is shown, so the
                    // selection cannot change until the restore runnable runs.
                    mRecyclerView.enableVerticalScroll(false);
                    mReportAbuseBtn.setVisibility(View.GONE);
                    mLetsTalkBtn.setVisibility(View.GONE);
                    mInvitationMessageTextView.setVisibility(View.VISIBLE);
                    mInvitationMessageTextView.setText(mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getFirstName() + " " + getString(R.string.now_know_you_wanna_talk));
                }
            }
        });

        // The selected user's id is passed as userId and the current account's id as contactId,
        // both narrowed from long to int.
        addAdmirerContact((int) mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getUserID(), (int) DataProvider.getInstance().getUserAccount().getUserID());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mIsVisibleToUser == true) && (mRecyclerView != null) && (mReportAbuseBtn != null) && (mLetsTalkBtn != null) && (mInvitationMessageTextView != null)) {
                    mReportAbuseBtn.setVisibility(View.VISIBLE);
                    mLetsTalkBtn.setVisibility(View.VISIBLE);
                    mInvitationMessageTextView.setVisibility(View.GONE);
                    mRecyclerView.enableVerticalScroll(true);
                }
            }
        }, 5000);

        try {
            // Sends the invitation type, app name, sender first name, sender and receiver ids, and
            // the receiver's token and app type; the response is only logged.
            RestMethods.sendPushNotification(
                    "notificationTypeFriendInvitation",
                    getString(R.string.prineto),
                    DataProvider.getInstance().getUserProfile().getFirstName(),
                    DataProvider.getInstance().getUserAccount().getUserID(),
                    mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getUserID(),
                    mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getPushNotificationToken(),
                    mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getAppType(),
                    getActivity(),
                    new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[sendFriendInvitation] > [onError] > " + message);
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[sendFriendInvitation] > [onResponse] > " + response.toString());
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAdmirerContact(int userId, int contactId) {
        try {
            // A successful response refreshes the contacts count; failures are only logged.
            RestMethods.setAdmirerContact(userId, contactId, getActivity(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " +message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    AppController.getInstance().getContactsCount();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[addAdmirerContact] : Exception " + e.getMessage());
        }
    }

    /**
     * Reuses a pending dialog instance if one exists, replaces its arguments with the selected
     * user's id, stops the video, then shows it; dismissal resumes playback through the listener.
     */
    private void showReportAbuseScreen() {
        if (mReportAbuseFragment == null) {
            mReportAbuseFragment = ReportAbuseFragment.newInstance();
        }

        Bundle bundleArguments = new Bundle();
        bundleArguments.putInt("abuser_id", (int) mFindFriendsAdapter.getSelectedItem(mSelectedItemPosition).getUserID());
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
     * Dropping the listener and reference makes the next report create a new dialog instance
     * before playback resumes.
     */
    private void dismissReportAbuseScreen() {
        Helpers.log(Log.ERROR, TAG, "dismissReportAbuseScreen");
        mReportAbuseFragment.setEventListener(null);
        mReportAbuseFragment = null;
        playVisibleVideo();
    }

    private void scrollTo() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Posted so the scroll starts after the current scroll-state callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.smoothScrollToPosition(mSelectedItemPosition);
                }
            }
        });
    }

    /**
     * Steps the selection by one per fling. Example with 5 items: upward stops at 3 (itemCount -
     * 2), so position 4 is never selected; downward stops at 0. The adapter must be set before any
     * fling.
     */
    @Override
    public void onFling() {
        int lastSelectedPosition = mSelectedItemPosition;

        if (mIsScrollUpward) {
            if (mSelectedItemPosition < (mFindFriendsAdapter.getItemCount() - 2)) {
                mSelectedItemPosition++;
            }
        } else {
            if (mSelectedItemPosition != 0) {
                mSelectedItemPosition--;
            }
        }

        // Buttons are hidden and rescheduled only when the index actually changed, so a fling at
        // an end keeps them as they are.
        if (lastSelectedPosition != mSelectedItemPosition) {
            hideOptionViewVisibility();
        }
    }

    /**
     * Debounces the buttons: each call hides them, cancels any pending show and posts a new one.
     * Example: changes at 0 ms and 1000 ms show the buttons at 2500 ms, not 1500 ms.
     */
    private void hideOptionViewVisibility() {
        if (mIsVisibleToUser == true) {
            if ((mReportAbuseBtn != null) && (mLetsTalkBtn != null)) {
                mReportAbuseBtn.setVisibility(View.GONE);
                mLetsTalkBtn.setVisibility(View.GONE);
            }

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

    private void toggleBottomOverlayVisibility() {
        if (mIsVisibleToUser == true) {
            // Count 1 means only the user's own profile was added by parseServerResponse; count 0
            // changes nothing.
            final int count = DataProvider.getInstance().getFindFriends().size();

            if (count == 1) {
                if ((mOptionsView != null) && (mMessagesView != null) && (mSearchNotFoundTextView != null)) {
                    mOptionsView.setVisibility(View.GONE);

                    // The no-match message slides up only if the messages view is not already
                    // shown, so repeated responses do not restart the animation.
                    if (mMessagesView.getVisibility() == View.GONE) {
                        makeSearchCriteriaNoMatchTextView(mSearchNotFoundTextView);
                        mSearchNotFoundTextView.setVisibility(View.VISIBLE);
                        mSlideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        mMessagesView.startAnimation(mSlideUpAnimation);
                        // Attached right after startAnimation in the same UI-thread call, before
                        // the view draws, so onAnimationStart still arrives and makes the view
                        // visible.
                        mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mMessagesView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            } else if (count > 1) {
                // With results, the messages view shows briefly and the options view replaces it
                // after 2000 ms, then the button show is scheduled.
                if ((mOptionsView != null) && (mMessagesView != null) && (mSearchNotFoundTextView != null)) {
                    mOptionsView.setVisibility(View.GONE);
                    mMessagesView.setVisibility(View.VISIBLE);
                    mSearchNotFoundTextView.setVisibility(View.GONE);
                }

                if (mHandler == null) {
                    mHandler = new Handler();
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((mIsVisibleToUser == true) && (mOptionsView != null) && (mMessagesView != null)) {
                            mOptionsView.setVisibility(View.VISIBLE);
                            mMessagesView.setVisibility(View.GONE);
                            hideOptionViewVisibility();
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Builds part1, space, part2, space, part3 with only part2 clickable. The span ends at the
     * length right after part2 is appended and starts part2's length before it; example: part1
     * "ab" gives "ab " of length 3, part2 "cd" makes length 5, so the span covers 3 to 5.
     */
    private void makeSearchCriteriaNoMatchTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.find_search_criteria_not_match_1) + " ");
        spanTxt.append(getString(R.string.find_search_criteria_not_match_2));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A click opens BackstageActivity with a view_index extra naming the settings
                // target.
                Intent intent = new Intent(getActivity(), BackstageActivity.class);
                intent.putExtra("view_index", EventType.NAVIGATE_TO_SETTINGS);
                startActivity(intent);
            }
        }, spanTxt.length() - getString(R.string.find_search_criteria_not_match_2).length(), spanTxt.length(), 0);
        spanTxt.append(" " + getString(R.string.find_search_criteria_not_match_3));
        // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
