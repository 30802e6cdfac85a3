/*
 * These tests drive the app through its dashboard pager and its three video lists (find friends,
 * admirers and contacts), and check both the screen and what BackendServer records. Each test
 * first creates other users with `person`, which posts to the backend directly. It then calls
 * `dashboard`, which signs Max up through the app's screens, sends his profile with RestMethods
 * and restarts the app so it opens on the dashboard. After that the test taps and swipes, and uses
 * `app.runUntil` to wait for async results. `restart` replaces `app`, so views must be looked up
 * again afterwards.
 */
package com.prineto.lists;

import static com.prineto.start.Phone.fillIn;
import static com.prineto.start.Phone.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.activities.OutgoingCallActivity;
import com.prineto.activities.PopupActivity;
import com.prineto.adapters.ExtendedAdapter;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.TempSettings;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;
import com.prineto.toro.ToroPlayer;
import com.prineto.utils.Constants;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** The dashboard and its lists: find friends, admirers and contacts, as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * FEMALE is the backend's gender value that Max searches for. DEVICE is the phone id given to
     * every Phone.launch, so a restart launches as the same phone.
     */
    private static final String FEMALE = "genderTypeFemale", DEVICE = "356938035643809";
    /**
     * The app of the latest launch; `restart` replaces it.
     */
    private AppStart app;
    /**
     * Max's backend user id, read in `dashboard` once sign-up reaches BackstageActivity and used
     * for every direct backend call about him.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        // The server is started once and reset before each test, so each test creates every user
        // it needs itself.
        BackendServer.startOnce();
        BackendServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Closes everything the test launched before the next test calls Phone.launch.
        AppStart.closeAll();
    }

    @Test
    public void dashboardShowsFivePagesAndFooterCountsThatOpenContactsAndAdmirers() throws Exception {
        long anna = person("anna", FEMALE, 30, "anna.mp4"), bea = person("bea", FEMALE, 28, "bea.mp4");
        dashboard();
        ViewPager pager = app.current().findViewById(R.id.viewPager_dashboard);
        // The admirers counter turns the pager to page 3 and the contacts counter to page 1.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.pager_indicator).getVisibility());
        assertEquals("Find", text(R.id.textView_footer_title));
        assertEquals("0", text(R.id.btn_footer_admirers));
        // Bea's phone makes her a friend; Anna's phone tells the backend she admires this user.
        post("setUserContact", "paramUserID", "" + bea, "paramContactID", "" + me, "paramContactType", "contactTypeFriend");
        post("setUserContact", "paramUserID", "" + me, "paramContactID", "" + anna, "paramContactType", "contactTypeAdmirer");
        // The pager turns at once, but the counters still show the counts from before the two
        // posts.
        click(R.id.btn_footer_admirers);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Admirers", text(R.id.textView_footer_title));
        // The counts come from the backend asynchronously, so this waits up to 5 s for both
        // counters to read "1".
        assertTrue(app.runUntil(() -> "1".equals(text(R.id.btn_footer_admirers)) && "1".equals(text(R.id.btn_footer_contacts)), 5000));
        click(R.id.btn_footer_contacts);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Contacts", text(R.id.textView_footer_title));
        // The header image leads back to the Find page.
        click(R.id.header_imageView);
        assertEquals("Find", text(R.id.textView_footer_title));
    }

    @Test
    public void findFriendsListsMatchesWithVideosAndLetsTalkInvites() throws Exception {
        long anna = person("anna", FEMALE, 30, "anna.mp4");
        // Carl and Olga exist to be left out of the list: Carl by gender, Olga by age.
        person("bea", FEMALE, 28, "bea.mp4");
        person("carl", "genderTypeMale", 30, "carl.mp4");
        person("olga", FEMALE, 60, "olga.mp4");
        dashboard();
        RecyclerView list = app.current().findViewById(R.id.find_friends_view);
        View page = (View) list.getParent();
        // The user's own video on top, then the women of 25 to 40 the backend finds.
        assertTrue(app.runUntil(() -> names(list).equals("[Max, Anna, Bea]") && playing(list, 0), 5000));
        // After the fling the second row (Anna's) must play and Max's own row must stop.
        swipeUp(list);
        assertTrue(app.runUntil(() -> playing(list, 1) && !playing(list, 0), 5000));
        // Waits for the page's let's-talk button, not the row's, after the swipe.
        assertTrue(app.runUntil(() -> visible(page, R.id.btn_lets_talk), 5000));
        click(page, R.id.btn_lets_talk);
        assertTrue(app.runUntil(() -> visible(page, R.id.invitation_message_textView), 2000));
        assertEquals("Anna now knows you want to talk.", text(page, R.id.invitation_message_textView));
        // The push is sent asynchronously; exactly one must reach Anna.
        assertTrue(app.runUntil(() -> BackendServer.pushNotifications(anna).size() == 1, 5000));
        Map<String, String> push = BackendServer.pushNotifications(anna).get(0);
        assertEquals("notificationTypeFriendInvitation", push.get("notificationType"));
        assertEquals("" + me, push.get("sourceUserId"));
        // Besides the push, the invitation stores Max among Anna's admirers on the backend.
        assertEquals("[Max]", contacts(anna, "contactTypeAdmirer"));
    }

    @Test
    public void findFriendsWithoutMatchesAndForASpectator() throws Exception {
        dashboard();
        RecyclerView list = app.current().findViewById(R.id.find_friends_view);
        View page = (View) list.getParent();
        // With no other users on the backend, the page shows the no-match message.
        assertTrue(app.runUntil(() -> visible(page, R.id.search_criteria_message_textView), 5000));
        assertEquals("Nobody matches your search right now. Try changing your settings to see more people.",
                text(page, R.id.search_criteria_message_textView));
        // The list still holds Max's own row.
        assertEquals("[Max]", names(list));
        // The backend makes the account a spectator; at the next start its own row has no video,
        // and "let's talk" shows the spectator popup.
        long anna = person("anna", FEMALE, 30, "anna.mp4");
        // The status is changed on the backend only; the running app learns of it after the
        // restart.
        post("updateUserAccount", "paramUserID", "" + me, "paramAccountStatusType", "accountStatusTypeSpectator");
        restart();
        RecyclerView again = app.current().findViewById(R.id.find_friends_view);
        // Row 0's view holder must exist too, because the next line reads its views.
        assertTrue(app.runUntil(() -> names(again).equals("[Max, Anna]") && again.findViewHolderForAdapterPosition(0) != null, 5000));
        assertEquals(View.VISIBLE, again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.not_exists_video_text_view).getVisibility());
        // The row's padding is the lists' share of the screen's height.
        ViewGroup row = again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_video_not_exists_view);
        // The cast truncates, so a product of 199.9 expects a height of 199. The last child of the
        // no-video row is its padding view.
        assertEquals((int) (Constants.App.LIST_PADDING_HEIGHT_PERCENT * Constants.App.DEFAULT_SCREEN_HEIGHT), row.getChildAt(row.getChildCount() - 1).getHeight());
        swipeUp(again);
        View page2 = (View) again.getParent();
        assertTrue(app.runUntil(() -> visible(page2, R.id.btn_lets_talk), 5000));
        click(page2, R.id.btn_lets_talk);
        assertTrue(app.runUntil(() -> app.current() instanceof PopupActivity, 3000));
        // The popup gets the name of the person the spectator tried to call.
        assertEquals("Anna", app.current().getIntent().getStringExtra("info_popup_extras"));
        // The spectator's attempt sends Anna no push.
        assertTrue(BackendServer.pushNotifications(anna).isEmpty());
        // Back leaves the popup up; its link closes it and turns to the profile video page.
        Dialog popup = ShadowDialog.getLatestDialog();
        // Back is ignored: after 300 ms the popup still shows.
        popup.onBackPressed();
        app.run(300);
        assertTrue(popup.isShowing());
        // A plain performClick does not reach a ClickableSpan, so the link is tapped at its drawn
        // position.
        tapLink(popup.findViewById(R.id.message_view));
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment"), 3000));
        // The link turns the dashboard to page 4.
        assertEquals(4, ((ViewPager) app.current().findViewById(R.id.viewPager_dashboard)).getCurrentItem());
    }

    @Test
    public void admirersAreRemovedAfterConfirmingAndCalled() throws Exception {
        long anna = person("anna", FEMALE, 30, "anna.mp4"), dora = person("dora", FEMALE, 33, "dora.mp4");
        dashboard();
        post("setUserContact", "paramUserID", "" + me, "paramContactID", "" + anna, "paramContactType", "contactTypeAdmirer");
        post("setUserContact", "paramUserID", "" + me, "paramContactID", "" + dora, "paramContactType", "contactTypeAdmirer");
        click(R.id.btn_footer_admirers);
        RecyclerView list = app.current().findViewById(R.id.admirers_view);
        View page = (View) list.getParent();
        assertTrue(names(list) + app.describe(), app.runUntil(() -> names(list).equals("[Anna, Dora]") && playing(list, 0), 5000));
        // The options button opens a choice dialog; its negative button opens the report form,
        // tagged "report_abuse".
        click(R.id.btn_report_abuse);
        popup(R.id.btn_negative);
        assertTrue(app.runUntil(() -> ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("report_abuse") != null, 2000));
        // Closes the report form through its own close button, inside the latest dialog's window.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_close);
        click(R.id.btn_report_abuse);
        // This time the positive button asks for confirmation in a second dialog.
        popup(R.id.btn_positive);
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 1000));
        assertEquals("Yes, delete admirer", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).getText());
        // Confirms; Anna is removed from the list and from Max's admirers on the backend.
        popup(R.id.btn_positive);
        assertTrue(app.runUntil(() -> names(list).equals("[Dora]"), 5000));
        assertEquals("[Dora]", contacts(me, "contactTypeAdmirer"));
        // Dora is now the first row, so let's talk calls her and opens the outgoing call screen.
        click(page, R.id.btn_lets_talk);
        assertTrue(app.runUntil(() -> app.current() instanceof OutgoingCallActivity, 5000));
        // Calling an admirer stores Max among Dora's admirers on the backend.
        assertEquals("[Max]", contacts(dora, "contactTypeAdmirer"));
    }

    @Test
    public void contactsGiveTheBusyMessageAreRemovedAfterConfirmingAndCalled() throws Exception {
        long bea = person("bea", FEMALE, 28, "bea.mp4"), cleo = person("cleo", FEMALE, 35, "cleo.mp4");
        dashboard();
        post("setUserContact", "paramUserID", "" + bea, "paramContactID", "" + me, "paramContactType", "contactTypeFriend");
        post("setUserContact", "paramUserID", "" + cleo, "paramContactID", "" + me, "paramContactType", "contactTypeFriend");
        // Only Bea is busy; Cleo keeps her default status.
        post("updateUserActivity", "paramUserID", "" + bea, "paramOnlineStatusType", "onlineStatusTypeBusy");
        click(R.id.btn_footer_contacts);
        RecyclerView list = app.current().findViewById(R.id.contacts_view);
        View page = (View) list.getParent();
        assertTrue(app.runUntil(() -> names(list).equals("[Bea, Cleo]") && playing(list, 0), 5000));
        click(page, R.id.btn_lets_talk);
        // A busy contact gives a message instead of a call.
        assertTrue(app.describe(), app.runUntil(() -> app.texts().contains("The user is busy right now. Please try again later."), 3000));
        click(page, R.id.btn_options);
        // The first positive answer asks for confirmation, and the second removes Bea.
        popup(R.id.btn_positive);
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 1000));
        popup(R.id.btn_positive);
        assertTrue(app.runUntil(() -> names(list).equals("[Cleo]"), 5000));
        assertEquals("[Cleo]", contacts(me, "contactTypeFriend"));
        click(page, R.id.btn_lets_talk);
        assertTrue(app.runUntil(() -> app.current() instanceof OutgoingCallActivity, 5000));
    }

    @Test
    public void offlineContactsOnIphonesAreWokenByVoipPushOrGiveTheFailureMessage() throws Exception {
        long bea = person("bea", FEMALE, 28, "bea.mp4"), cleo = person("cleo", FEMALE, 35, "cleo.mp4");
        dashboard();
        // Bea's iPhone has no VoIP token; Cleo's has one. Both are offline.
        post("login3", "paramEmail", "bea@example.com", "paramPassword", "password1", "paramUuid", "uuid-bea", "paramAppType", "appTypeiOS");
        post("login3", "paramEmail", "cleo@example.com", "paramPassword", "password1", "paramUuid", "uuid-cleo", "paramAppType", "appTypeiOS");
        // Cleo's VoIP token goes in through paramVideoApiData.
        post("updateUserAccount", "paramUserID", "" + cleo, "paramVideoApiData", "voip-cleo");
        // Both become Max's friends and go offline.
        for (long friend : new long[]{bea, cleo}) {
            post("setUserContact", "paramUserID", "" + friend, "paramContactID", "" + me, "paramContactType", "contactTypeFriend");
            post("updateUserActivity", "paramUserID", "" + friend, "paramOnlineStatusType", "onlineStatusTypeOffline");
        }
        click(R.id.btn_footer_contacts);
        RecyclerView list = app.current().findViewById(R.id.contacts_view);
        View page = (View) list.getParent();
        assertTrue(app.runUntil(() -> names(list).equals("[Bea, Cleo]") && playing(list, 0), 5000));
        click(page, R.id.btn_lets_talk);
        // Bea is offline with no VoIP token, so the call fails with this message.
        assertTrue(app.describe(), app.runUntil(() -> app.texts().contains("Failed to initiate call"), 3000));
        swipeUp(list);
        // After the swipe Cleo's row plays, and its let's-talk button must be back before the
        // click.
        assertTrue(app.runUntil(() -> playing(list, 1) && visible(page, R.id.btn_lets_talk), 5000));
        click(page, R.id.btn_lets_talk);
        assertTrue(app.runUntil(() -> app.current() instanceof OutgoingCallActivity, 5000));
        // Cleo's call woke her iPhone with exactly one VoIP push; Bea got none.
        assertEquals(1, BackendServer.voipPushNotifications(cleo));
        assertEquals(0, BackendServer.voipPushNotifications(bea));
    }

    /** Signs up through the app's screens and comes back later, with the profile done, to the dashboard. */
    private void dashboard() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Registered before launch so that the players of every row can open these URLs.
        media("max.mp4", "anna.mp4", "bea.mp4", "cleo.mp4", "dora.mp4");
        app = Phone.launch(DEVICE);
        // Every step waits for the next screen by fragment name or activity, each with its own
        // time bound.
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 5000));
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 3000));
        fillIn(app, "max@example.com", "password1");
        click(R.id.sign_up_text_view);
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 8000));
        click(R.id.tv_intro_guide_skip);
        assertTrue(app.describe(), app.runUntil(() -> app.current() instanceof BackstageActivity, 8000));
        // Read only once sign-up has reached BackstageActivity.
        me = DataProvider.getInstance().getUserAccount().getUserID();
        // What the profile wizard's last page and the intro video's upload send for this user.
        TempSettings settings = DataProvider.getInstance().getTempSettings();
        settings.setFirstName("Max");
        settings.setDateOfBirth("1990-01-01");
        settings.setGender("genderTypeMale");
        settings.setLookingForGender(FEMALE);
        settings.setAgeMin(25);
        settings.setAgeMax(40);
        // Copies the account's own status so that the settings update leaves it as it is.
        settings.setAccountStatusType(DataProvider.getInstance().getUserAccount().getAccountStatusType());
        // One flag per request; `answer` sets its own slot, and each request is waited for before
        // the next one is sent.
        boolean[] done = new boolean[2];
        RestMethods.updateSettings(context, answer(done, 0));
        assertTrue(app.runUntil(() -> done[0], 5000));
        // The video URL must be on the profile before updateUserProfile sends it.
        DataProvider.getInstance().getUserProfile().setMediaUrlVideo("max.mp4");
        RestMethods.updateUserProfile(context, answer(done, 1));
        assertTrue(app.runUntil(() -> done[1], 5000));
        // The restart makes the app start with the finished profile and open on the dashboard.
        restart();
    }

    /** A later start: the app's process ends and it starts again with its stored credentials. */
    private void restart() throws Exception {
        // Only the front activity is paused and stopped before all of them are destroyed.
        app.activities.get(app.activities.size() - 1).pause().stop();
        app.activities.forEach(a -> a.destroy());
        // Services are destroyed too, so nothing of the old process keeps running into the new
        // launch.
        app.services.values().forEach(s -> s.destroy());
        app = Phone.launch(DEVICE);
        // Callers must look their views up again in the new `app`.
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("DashboardFragment"), 10000));
    }

    /**
     * Sets flag `i` when the request answers. On an error it fails the test with the backend's
     * message.
     */
    private static VolleyResponseListener answer(boolean[] done, int i) {
        return new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onResponse(Object response) {
                done[i] = true;
            }
        };
    }

    private void click(int id) {
        // Looks in the current activity's window.
        click(app.current().getWindow().getDecorView(), id);
    }

    /** Clicks the view of that id inside the given one: a page of the pager, a dialog's. */
    private void click(View in, int id) {
        View view = in.findViewById(id);
        // Fails if the view is missing or performClick returns false. It then runs 100 ms so that
        // posted work can happen.
        assertTrue("no view " + id + " in " + app.describe(), view != null && view.performClick());
        app.run(100);
    }

    /** A finger tapping the link of the text view where its layout draws it. */
    private void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Takes the first ClickableSpan and aims one character past its start, inside the link.
        // For a span starting at 10 the offset is 11. There must be at least one such span.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), ClickableSpan.class)[0]) + 1;
        Layout layout = view.getLayout();
        // Adds the padding because the layout's coordinates start inside it.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // One pixel above the baseline keeps the point inside the line, not on its lower edge.
        float y = view.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.run(100);
    }

    private void popup(int button) {
        // Uses the latest dialog, which must already be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), button);
        // Waits 300 ms so the dialog that the button opens or closes has time to change.
        app.run(300);
    }

    private String text(int id) {
        return text(app.current().getWindow().getDecorView(), id);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static boolean visible(View in, int id) {
        // isShown is true only if the view and every one of its ancestors are visible.
        return in.findViewById(id).isShown();
    }

    /** The first names the list holds, the padding row left out. */
    private static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        ExtendedAdapter adapter = (ExtendedAdapter) list.getAdapter();
        // The last item is the padding row and is skipped: 3 people plus padding gives a count of
        // 4 and indexes 0 to 2. With no adapter the result is "[]".
        for (int i = 0; adapter != null && i < adapter.getItemCount() - 1; i++) {
            names.add(adapter.getSelectedItem(i).getFirstName());
        }
        return names.toString();
    }

    /** The row's player plays: started, its progress spinner gone. */
    private static boolean playing(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row that is not laid out has a null holder, which fails the instanceof check and
        // counts as not playing.
        return holder instanceof ToroPlayer && ((ToroPlayer) holder).isPlaying()
                && holder.itemView.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    /** A finger drawn up the list, quick enough to fling. */
    private void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at 80% of the height and moves 10% per step. On a 1000-pixel list:
        // down at 800, moves to 700, 600, 500, 400 and 300, up at 200.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f, step = view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        // Lifts at 60 ms after moving 60% of the height, fast enough to fling. Nothing is run
        // afterwards; callers wait themselves.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 6 * step, 0));
    }

    /** The intro videos the players can open, each of 10 seconds. */
    private static void media(String... names) {
        for (String name : names) {
            // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.App.SERVER_MEDIA_URL + name),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
    }

    /** Another person, signed up and active on a phone of their own. */
    private static long person(String name, String gender, int age, String video) throws Exception {
        // login3 creates the account; the id is taken from the first entry of its userAccount
        // array.
        long id = post("login3", "paramEmail", name + "@example.com", "paramPassword", "password1", "paramUuid", "uuid-" + name,
                "paramLoginType", "loginTypePrineto", "paramAppType", "appTypeAndroid")
                .getJSONArray("userAccount").getJSONObject(0).getLong("userID");
        // "anna" becomes "Anna", the name the lists and contact checks expect.
        String first = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Birth date is `age` years and one day back, so the birthday has passed and the age is
        // exactly `age`. For age 30 that is 30, inside Max's 25 to 40.
        post("updateUser", "paramUserID", "" + id, "paramFirstName", first, "paramGenderType", gender,
                "paramDateOfBirth", LocalDate.now().minusYears(age).minusDays(1).toString(), "paramMediaUrlVideo", video,
                "paramAccountStatusType", "accountStatusTypeActive");
        // Each person gets a push token of their own, "token-" plus the name.
        post("updateUserAccount", "paramUserID", "" + id, "paramPushNotificationsToken", "token-" + name);
        return id;
    }

    /** The first names of a user's contacts of a type, as the backend keeps them. */
    private static String contacts(long user, String type) throws Exception {
        // Names come in the order the backend returns them, so the assertions depend on that
        // order.
        JSONArray list = post("findUserContacts", "paramUserID", "" + user, "paramContactType", type).getJSONArray("userContactsInfo");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("firstName"));
        }
        return names.toString();
    }
}
