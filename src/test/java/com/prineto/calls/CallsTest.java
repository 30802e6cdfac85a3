/*
 * Robolectric tests of one-to-one video calls between Ann, signed up through the app's screens,
 * and Bob, played by a second signalling client and, where media is needed, an RtcEngine the test
 * creates. setUp resets the stub backend, prepares a ringtone the shadow media player can play,
 * logs Bob in and signs Ann up. Each test then starts or receives a call and checks the screens,
 * the ringing, Bob's recorded callbacks, and what the backend stores: busy state, contacts and
 * call time. All of Bob's callbacks land in bobGot, which the helpers search by prefix, so tests
 * clear it between calls when an earlier record could satisfy a later wait. tearDown undoes the
 * static settings the tests change.
 */
package com.prineto.calls;

import static com.prineto.start.Phone.fillIn;
import static com.prineto.start.Phone.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.prineto.R;
import com.prineto.dataproviders.Lookup;
import com.prineto.activities.IncomingCallActivity;
import com.prineto.activities.OutgoingCallActivity;
import com.prineto.activities.VideoCallActivity;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;
import com.prineto.utils.Constants;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/** Video calls between the user under test (Ann, on this phone) and Bob, whose phone the test plays. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * APP_ID is the app's own credential, so Bob's client uses the same service as Ann's app.
     */
    private static final String ANN = "ann@example.com", BOB = "bob@example.com", APP_ID = AgoraServiceWrapper.Credential.APP_ID;
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Shadows of every media player created during the test, filled by the create listener set in
     * setUp; ringing() checks them.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** What reached Bob's phone: signalling and media callbacks, as "name [args]". */
    private final List<String> bobGot = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bob's signalling client, logged in as BOB; its callbacks are recorded in bobGot.
     */
    private AgoraAPIOnlySignal bob;
    private AppStart app;
    /**
     * Bob's backend userID as a decimal string; annId derives Ann's from it.
     */
    private String bobId;

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        BackendServer.reset();
        // The phone's ring volume and ring tone (its device id, the call channel, is given at the start).
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Registers the default ringtone with a 3000 ms duration so the shadow player can load and
        // start it when the app rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Bob's account and his phone's signalling client.
        bobId = post("login3", "paramEmail", BOB, "paramPassword", "secret123", "paramUuid", "device-bob")
                .optJSONArray("userAccount").optJSONObject(0).optString("userID");
        post("updateUser", "paramUserID", bobId, "paramFirstName", "Bob", "paramMediaUrlPhoto", "bob.jpg");
        bob = AgoraAPIOnlySignal.getInstance(ctx, APP_ID);
        bob.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAgoraAPI.ICallBack.class},
                (proxy, method, args) -> bobGot.add(method.getName() + " " + Arrays.deepToString(args))));
        // The recorded onLoginSuccess from this login is where bobJoins later reads Bob's uid.
        bob.login2(APP_ID, BOB, "", 0, "", 60, 5);
        // Ann signs up after Bob logs in, which annId relies on.
        signUp();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.closeAll();
        bob.logout();
        // The wrapper may never have been created if signUp failed early.
        if (AgoraServiceWrapper.getInstance() != null)
            AgoraServiceWrapper.getInstance().logout();
        // Two tests lower this static to 1; it is set back so later tests see 30 again.
        Constants.App.SHOW_INVITATION_POPUP_AFTER = 30;
        // Stops collecting players so this test's list is not fed by later tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Ann signs up on the login screens; the app logs her signalling client in. */
    private void signUp() throws Exception {
        app = Phone.launch("device-ann");
        app.runUntil(() -> app.fragments().contains("LoginFragment"), 5000);
        app.current().findViewById(R.id.btn_personal_login).performClick();
        // Gives the personal login screen time to come up before it is filled in.
        app.run(500);
        fillIn(app, ANN, "secret123");
        app.current().findViewById(R.id.sign_up_text_view).performClick();
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 30000));
        // Sets Ann's first name on the backend before leaving the intro guide; the first test
        // expects "fn":"Ann" in her published data.
        post("updateUser", "paramUserID", annId(), "paramFirstName", "Ann");
        app.current().findViewById(R.id.tv_intro_guide_skip).performClick();
        // isLoggedIn() returning 1 means the app's signalling client is in; every test needs that
        // to send or receive invites.
        assertTrue(app.runUntil(() -> AgoraServiceWrapper.getInstance().isLoggedIn() == 1 && !app.fragments().contains("SplashScreenFragment"), 30000));
    }

    /** The backend numbers accounts in order: Ann's comes after Bob's. */
    private String annId() {
        // For example, bobId "7" gives "8".
        return "" + (Long.parseLong(bobId) + 1);
    }

    private boolean annSeenBusy() {
        // Looks Ann up as Bob and searches the whole JSON text for the BUSY value.
        return post("findUserByID", "paramMyUserID", bobId, "paramSearchUserID", annId()).toString()
                .contains(Lookup.PresenceStatus.BUSY.getValue());
    }

    private boolean bobGot(String callback) {
        // Prefix match, so a test can fix the callback name and its first arguments and ignore the
        // rest.
        return bobGot.stream().anyMatch(s -> s.startsWith(callback));
    }

    private boolean ringing() {
        // True while any collected player is in the STARTED state; this is how the tests see the
        // ringtone playing.
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Opens the call screen as the contacts list's "let's talk" does. */
    private OutgoingCallActivity callBob(int callType) {
        Intent intent = new Intent(ctx, OutgoingCallActivity.class);
        // channelId is Ann's own device id, so Bob's invite arrives on channel device-ann;
        // callType is the caller's argument.
        intent.putExtra("REMOTE_USER_JSON", "{\"channelId\":\"device-ann\",\"callType\":" + callType + ",\"callerType\":0,\"userID\":" + bobId
                + ",\"email\":\"" + BOB + "\",\"firstName\":\"Bob\"}");
        return (OutgoingCallActivity) app.open(intent);
    }

    @Test
    public void outgoingCallRingsInvitesBobAndOpensTheCallWhenHeAccepts() throws Exception {
        callBob(2);
        assertTrue(app.runUntil(() -> bobGot("onInviteReceived [device-ann, " + ANN), 3000));
        // Bob reads the user data Ann's app published as an attribute; its result must carry her
        // name and call type.
        bob.getUserAttr(ANN, AgoraServiceWrapper.DataKey.SOURCE_USER_JSON);
        assertTrue(app.runUntil(() -> bobGot("onUserAttrResult") && ringing(), 3000));
        // The recorded list is the failure message, so a mismatch shows every callback.
        assertTrue(bobGot.toString(), bobGot.toString().contains("\"fn\":\"Ann\",\"ct\":2"));
        // While she calls, others see Ann busy.
        assertTrue(app.runUntil(this::annSeenBusy, 5000));
        // Bob accepts on the same channel the invite came on.
        bob.channelInviteAccept("device-ann", ANN, 0);
        assertTrue(app.runUntil(() -> app.current() instanceof VideoCallActivity, 3000));
        assertTrue(!ringing());
        // Hanging up the call reports its time.
        VideoCallActivity call = (VideoCallActivity) app.current();
        talk();
        ((ViewGroup) call.findViewById(R.id.local_view)).getChildAt(0).performClick();
        call.findViewById(R.id.btn_call_hang_up).performClick();
        // The call screen must be gone and the backend's activity record must hold a call time
        // other than 0 seconds, which talk() allows for.
        assertTrue(app.runUntil(() -> call.isDestroyed()
                && !post("updateUserActivity", "paramUserID", annId()).toString().contains("\"callTimeInSeconds\":0"), 3000));
    }

    /** Bob's phone calls Ann, sending his data as the app does. */
    private void bobCalls(int callType) {
        // Same keys that Ann's app publishes (uid, fn, img, ct), filled with Bob's id, name and
        // photo.
        String json = "{\"uid\":" + bobId + ",\"fn\":\"Bob\",\"img\":\"bob.jpg\",\"ct\":" + callType + "}";
        // Set before the invite so the data is already there when the invite arrives.
        bob.setAttr(AgoraServiceWrapper.DataKey.SOURCE_USER_JSON, json);
        // Invites Ann on Bob's own channel, device-bob, with the same JSON as extra.
        bob.channelInviteUser2("device-bob", ANN, json);
        assertTrue(app.runUntil(() -> app.current() instanceof IncomingCallActivity, 3000));
    }

    @Test
    public void incomingCallRingsWithTheCallersNameAndIsDeclinedOrAccepted() {
        bobCalls(2);
        assertTrue(app.texts().contains("Bob"));
        assertTrue(ringing());
        app.current().findViewById(R.id.btn_call_decline).performClick();
        // Declining must send Bob a refusal on his channel and stop the ringing.
        assertTrue(app.runUntil(() -> bobGot("onInviteRefusedByPeer [device-bob, " + ANN), 3000));
        assertTrue(!ringing() && !(app.current() instanceof IncomingCallActivity));

        // A second invite on the same channel after the decline, this time accepted.
        bobCalls(2);
        assertTrue(ringing());
        app.current().findViewById(R.id.btn_call_accept).performClick();
        assertTrue(app.runUntil(() -> bobGot("onInviteAcceptedByPeer [device-bob, " + ANN) && app.current() instanceof VideoCallActivity, 3000));
        assertTrue(!ringing());
        // During the call others see Ann busy, also after the incoming screen's pause is sent.
        app.run(4000);
        assertTrue(annSeenBusy());
    }

    @Test
    public void incomingCallStopsRingingWhenItsScreenIsDestroyedInTheBackground() {
        bobCalls(2);
        // The notification shade takes the focus, another app comes up, and the system ends the screen.
        ActivityController<? extends Activity> screen = app.activities.get(app.activities.size() - 1);
        // Focus loss, pause and stop must leave the ringtone playing; only destroy must stop it.
        screen.windowFocusChanged(false).pause().stop();
        assertTrue(ringing());
        screen.destroy();
        assertTrue(!ringing());
    }

    /** Bob's phone joins the call's signalling and media channel under his uid. */
    private RtcEngine bobJoins(String channel) {
        // Takes the first run of digits in the recorded onLoginSuccess line as the uid; for
        // example, "onLoginSuccess [42, 3]" gives 42. Without such a record, get() throws.
        int uid = Integer.parseInt(bobGot.stream().filter(s -> s.startsWith("onLoginSuccess")).findFirst().get().replaceAll("\\D*(\\d+).*", "$1"));
        // Joins the signalling channel before the media one.
        bob.channelJoin(channel);
        // The handler writes media events into bobGot in the same "name [args]" form, so bobGot()
        // finds them too.
        RtcEngine engine = RtcEngine.create(ctx, APP_ID, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                bobGot.add("onUserJoined [" + uid + "]");
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                bobGot.add("onUserOffline [" + uid + "]");
            }
        });
        engine.enableVideo();
        // No token and empty extra info; the uid is the one from Bob's signalling login.
        engine.joinChannel(null, channel, "", uid);
        return engine;
    }

    /** The call goes on for over a second of the clock the call time is taken from. */
    private void talk() {
        long start = System.currentTimeMillis();
        // 1200 ms rather than 1000 leaves margin over one second; the 120000 ms only caps how long
        // runUntil may spin.
        assertTrue(app.runUntil(() -> System.currentTimeMillis() - start > 1200, 120000));
    }

    private static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void introductoryCallCountsDownAndMatchesWhenBothAccept() throws Exception {
        // Lowered so the accept-invite choice appears early in the call; tearDown restores 30.
        Constants.App.SHOW_INVITATION_POPUP_AFTER = 1;
        bobCalls(1);
        app.current().findViewById(R.id.btn_call_accept).performClick();
        assertTrue(app.runUntil(() -> app.current() instanceof VideoCallActivity, 3000));
        VideoCallActivity call = (VideoCallActivity) app.current();
        // Both video panes must hold a SurfaceView once the call screen is up.
        assertTrue(((ViewGroup) call.findViewById(R.id.local_view)).getChildAt(0) instanceof SurfaceView);
        assertTrue(((ViewGroup) call.findViewById(R.id.remote_view)).getChildAt(0) instanceof SurfaceView);
        bobJoins("device-bob");
        // Bob's media engine must see Ann's app join under the uid her wrapper reports.
        assertTrue(app.runUntil(() -> bobGot("onUserJoined [" + AgoraServiceWrapper.getInstance().getUid() + "]"), 3000));
        // The countdown runs on the progress bar; the "you match" choice comes up on the way.
        ProgressBar bar = call.findViewById(R.id.call_duration_progress_bar);
        assertTrue(app.runUntil(() -> shown(call.findViewById(R.id.layout_accept_invite)), 60000));
        // Strictly between 0 and max: the countdown has started and has not finished when the
        // choice appears.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        call.findViewById(R.id.btn_accept_invitation).performClick();
        // Ann's accept reaches Bob as a channel message from ANN.
        assertTrue(app.runUntil(() -> bobGot("onMessageChannelReceive [device-bob, " + ANN), 3000));
        // Bob answers with the contactAccepted message; the match view and the friend contact are
        // expected after it.
        bob.messageChannelSend("device-bob", "contactAccepted", "1");
        assertTrue(app.runUntil(() -> shown(call.findViewById(R.id.layout_you_match)), 60000));
        assertTrue(post("findUserContacts", "paramUserID", annId(), "paramContactType", "contactTypeFriend").toString().contains(BOB));
        // Hanging up ends the call on both phones and reports its time.
        talk();
        call.findViewById(R.id.btn_call_hang_up).performClick();
        // Bob's engine must see Ann go offline while her call screen finishes.
        assertTrue(app.runUntil(() -> bobGot("onUserOffline") && call.isFinishing(), 3000));
        assertTrue(app.runUntil(() -> !post("updateUserActivity", "paramUserID", annId()).toString().contains("\"callTimeInSeconds\":0"), 3000));
    }

    @Test
    public void acceptingAnIntroductoryCallWhileSendingFailsStillShowsTheMatch() throws Exception {
        Constants.App.SHOW_INVITATION_POPUP_AFTER = 1;
        bobCalls(1);
        app.current().findViewById(R.id.btn_call_accept).performClick();
        assertTrue(app.runUntil(() -> app.current() instanceof VideoCallActivity, 3000));
        VideoCallActivity call = (VideoCallActivity) app.current();
        bobJoins("device-bob");
        assertTrue(app.runUntil(() -> shown(call.findViewById(R.id.layout_accept_invite)), 60000));
        // Here Bob's accept comes first, before Ann's.
        bob.messageChannelSend("device-bob", "contactAccepted", "1");
        // Ann signs in on another phone, which logs this one's signalling out: her accept can't be sent.
        AgoraAPIOnlySignal elsewhere = AgoraAPIOnlySignal.getInstance(ctx, APP_ID);
        elsewhere.login2(APP_ID, ANN, "", 0, "", 60, 5);
        // Gives the other login time to take effect before Ann accepts.
        app.run(500);
        call.findViewById(R.id.btn_accept_invitation).performClick();
        // The match view and the friend contact must still appear although Ann's message could not
        // go out.
        assertTrue(app.runUntil(() -> shown(call.findViewById(R.id.layout_you_match)), 3000));
        assertTrue(post("findUserContacts", "paramUserID", annId(), "paramContactType", "contactTypeFriend").toString().contains(BOB));
        elsewhere.logout();
    }

    private static String status(android.app.Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.call_status_textView)).getText().toString();
    }

    @Test
    public void outgoingCallEndsWhenRefusedHungUpUnansweredOrFailed() {
        String sorry = "Sorry Ann, Bob is not available right now";
        OutgoingCallActivity screen = callBob(2);
        assertTrue(app.runUntil(() -> bobGot("onInviteReceived"), 3000));
        bob.channelInviteRefuse("device-ann", ANN, 0);
        assertTrue(app.runUntil(() -> screen.isDestroyed(), 3000));
        // The text is read from the destroyed screen's view, which still holds it.
        assertTrue(status(screen).startsWith(sorry));

        // Cleared so the first call's onInviteReceived cannot satisfy the next wait.
        bobGot.clear();
        OutgoingCallActivity hungUp = callBob(2);
        assertTrue(app.runUntil(() -> bobGot("onInviteReceived") && ringing(), 3000));
        // Clicks the camera preview before the hang-up button.
        hungUp.findViewById(R.id.frame_camera_preview).performClick();
        hungUp.findViewById(R.id.btn_call_hangup).performClick();
        assertTrue(app.runUntil(() -> bobGot("onInviteRefusedByPeer [device-ann, " + ANN) && hungUp.isDestroyed(), 3000));
        assertTrue(!ringing());

        bobGot.clear();
        OutgoingCallActivity unanswered = callBob(2);
        assertTrue(app.runUntil(() -> bobGot("onInviteReceived") && ringing(), 3000));
        // Runs to 1 s before the call timeout: still ringing and no refusal yet. The next wait
        // allows 2 s more, so the timeout must fire within 1 s either side of
        // CALL_INITIATING_TIMEOUT.
        app.run(Constants.App.CALL_INITIATING_TIMEOUT - 1000);
        assertTrue(ringing() && !bobGot("onInviteRefusedByPeer"));
        assertTrue(app.runUntil(() -> status(unanswered).startsWith(sorry) && bobGot("onInviteRefusedByPeer"), 2000));
        assertTrue(!ringing());
        // After the timeout, the screen stays open until the user hangs up.
        unanswered.findViewById(R.id.btn_call_hang_up).performClick();
        assertTrue(app.runUntil(() -> unanswered.isDestroyed(), 1000));

        // Bob's client is logged out before this call, which must end with the sorry text within 1
        // s.
        bob.logout();
        OutgoingCallActivity failed = callBob(2);
        app.run(1000);
        assertTrue(status(failed), status(failed).startsWith(sorry));
    }

    @Test
    public void peerLeavingAnIntroductoryCallEndsItAsNoMatchAndTheContactCanBeRemoved() {
        bobCalls(1);
        app.current().findViewById(R.id.btn_call_accept).performClick();
        assertTrue(app.runUntil(() -> app.current() instanceof VideoCallActivity, 3000));
        VideoCallActivity call = (VideoCallActivity) app.current();
        RtcEngine bobEngine = bobJoins("device-bob");
        talk();
        // Bob leaves the media channel only; his signalling stays in.
        bobEngine.leaveChannel();
        String contacts = "findUserContacts";
        // The no-match view must appear and the backend must list Bob under contactTypeNoMatch.
        assertTrue(app.runUntil(() -> shown(call.findViewById(R.id.layout_not_match))
                && post(contacts, "paramUserID", annId(), "paramContactType", "contactTypeNoMatch").toString().contains(BOB), 3000));
        assertTrue(app.runUntil(() -> !post("updateUserActivity", "paramUserID", annId()).toString().contains("\"callTimeInSeconds\":0"), 3000));
        // From the no-match view the user removes Bob through the options.
        call.findViewById(R.id.btn_options_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Lets the second dialog come up before it is looked up.
        app.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(app.runUntil(() -> post(contacts, "paramUserID", annId(), "paramContactType", "contactTypeUnseen").toString().contains(BOB), 3000));
    }
}
