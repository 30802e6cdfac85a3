/*
 * These tests cover the backstage pages, the report-abuse form on an admirer and the recording
 * page's full-screen playback. `user` creates each person by posting to BackendServer (sign up,
 * profile, logout), and `signIn` then signs in through the app's own screens. Backstage pages open
 * in BackstageActivity, and `open` and `close` check the round trip back to LauncherActivity's
 * dashboard. The recording tests register files with ShadowMediaPlayer so players can open them.
 * `recordAndPlay` waits for the "video_playback" dialog fragment, and `swipe` drags it up to keep
 * the video or down to drop it.
 */
package com.prineto.pages;

import static com.prineto.start.Phone.clickLink;
import static com.prineto.start.Phone.fillIn;
import static com.prineto.start.Phone.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.activities.LauncherActivity;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;
import com.prineto.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.backend.BackendServer;

/** The backstage pages, reporting abuse and the full-screen playback of a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Set by `signIn`; every helper reads the current activity from it.
     */
    private AppStart app;

    @Before
    public void emptyBackend() throws Exception {
        // The server is started once and reset before each test; each test creates its own users.
        BackendServer.startOnce();
        BackendServer.reset();
    }

    @After
    public void cleanUp() throws Exception {
        AppStart.closeAll();
    }

    @Test
    public void backstagePagesOpenFromTheDashboardAndCloseBackToIt() throws Exception {
        user("ann@pages.example", "Ann", "genderTypeFemale");
        signIn("ann@pages.example");
        swipeTo(1);
        swipeTo(0);

        open(R.id.btn_backstage_how_to_use, "HowToUseFragment");
        close(R.id.btn_close);
        open(R.id.btn_backstage_intro_guide, "IntroGuideFragment");
        close(R.id.tv_intro_guide_skip);
        open(R.id.btn_backstage_abuse, "AbuseFragment");
        close(R.id.btn_close);

        open(R.id.btn_backstage_safe_dating, "SafeDatingFragment");
        String[] tips = app.current().getResources().getStringArray(R.array.safe_dating_tips);
        ViewGroup list = app.current().findViewById(R.id.layout_safe_dating_tips);
        // The page has one child per string in the tips array.
        assertEquals(tips.length, list.getChildCount());
        assertEquals("Before you meet", text(list.getChildAt(0), R.id.title_textView));
        // Section headings hide their serial number.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.serial_no_textView).getVisibility());
        assertEquals("13", text(list.getChildAt(13), R.id.serial_no_textView));
        assertEquals("If something goes wrong", text(list.getChildAt(14), R.id.title_textView));
        // Numbering starts again at 1 after the heading at index 14, so child 13 reads "13" and
        // child 15 reads "1".
        assertEquals("1", text(list.getChildAt(15), R.id.serial_no_textView));
        assertEquals(tips[15], text(list.getChildAt(15), R.id.info_textView));
        close(R.id.btn_close);

        // The about video plays from the app's raw resource through the platform player.
        String video = "android.resource://" + app.current().getPackageName() + "/" + R.raw.about_video;
        // The about video's resource URI gets a 4000 ms duration so the player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        open(R.id.btn_backstage_about, "AboutFragment");
        assertEquals(android.text.Html.fromHtml(app.current().getString(R.string.backstage_about_contents)).toString(),
                text(app.current().getWindow().getDecorView(), R.id.about_contact_info_textView));
        View play = app.current().findViewById(R.id.btn_play_video);
        org.wysaid.view.VideoPlayerGLSurfaceView player = (org.wysaid.view.VideoPlayerGLSurfaceView)
                ((ViewGroup) app.current().findViewById(R.id.surface_frame)).getChildAt(0);
        // A frame is shown, paused, with the play button over it; the button plays it.
        assertTrue(app.runUntil(() -> shadowOf(player.getPlayer()).getState() == ShadowMediaPlayer.State.PAUSED, 2000));
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        app.run(300);
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(player.getPlayer().isPlaying());
        close(R.id.btn_close);

        open(R.id.btn_backstage_terms_and_conditions, "WebViewFragment");
        // The terms page loads its URL into the WebView.
        assertEquals("http://backend.example/Prineto/#/termsOfUse/1", shadowOf((WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        close(R.id.btn_close);
        open(R.id.btn_backstage_privacy_policy, "WebViewFragment");
        assertEquals("http://backend.example/Prineto/#/privacy/1", shadowOf((WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        close(R.id.btn_close);
    }

    @Test
    public void reportAbuseSendsOnlyADescribedReportWithTheAbusersIdAndCloses() throws Exception {
        String me = user("cat@pages.example", "Cat", "genderTypeFemale");
        String abuser = user("dan@pages.example", "Dan", "genderTypeMale");
        // Dan becomes Cat's admirer, so her admirers page shows him with the options button.
        post("setUserContact", "paramUserID", me, "paramContactID", abuser, "paramContactType", "contactTypeAdmirer");
        signIn("cat@pages.example");
        app.current().findViewById(R.id.btn_footer_admirers).performClick();
        View options = app.current().findViewById(R.id.btn_report_abuse);
        assertTrue(app.runUntil(() -> options.isShown(), 5000));
        Dialog dialog = report(options);
        EditText description = dialog.findViewById(R.id.editText_user_report);

        // Sending an empty description shows a message in the form instead of a report.
        description.onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.run(500);
        assertEquals("Please provide description.", text(dialog.getWindow().getDecorView(), R.id.loading_textView));
        // 3.5 s later the form is still open and nothing has reached the backend.
        app.run(3500);
        assertTrue(dialog.isShowing());
        assertTrue(BackendServer.abuseReports().isEmpty());

        description.setText("Rude on a call");
        description.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(app.runUntil(() -> !BackendServer.abuseReports().isEmpty(), 5000));
        // A report holds the reporter's id, the abuser's id and the text, in that order.
        assertArrayEquals(new String[]{me, abuser, "Rude on a call"}, BackendServer.abuseReports().get(0));
        assertTrue(app.runUntil(() -> !dialog.isShowing(), 5000));

        // Closed while its message shows, or while the report is on its way, it leaves the app running.
        Dialog shown = report(options);
        ((EditText) shown.findViewById(R.id.editText_user_report)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.run(500);
        shown.findViewById(R.id.btn_close).performClick();
        // Runs past the message's time so anything left behind by the closed form fires.
        app.run(3500);
        Dialog sending = report(options);
        EditText again = sending.findViewById(R.id.editText_user_report);
        again.setText("Rude again");
        again.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Closed right after a send that has text: the report still arrives, for 2 in all.
        sending.findViewById(R.id.btn_close).performClick();
        assertTrue(app.runUntil(() -> BackendServer.abuseReports().size() == 2, 5000));
        app.run(3500);
        // After the leftover timers run, the dashboard is still up.
        assertTrue(app.fragments().contains("DashboardFragment"));
    }

    @Test
    public void aRecordedVideoPlaysFullScreenAndASwipeClosesIt() throws Exception {
        File video = recordingPage();

        // Swiping down drops the recording.
        View parent = recordAndPlay();
        // A drag from 100 to 600 goes downward, drops the video and deletes its file.
        swipe(parent, 100, 600);
        assertTrue(app.runUntil(() -> playback() == null, 2000));
        assertFalse(video.exists());

        // Swiping up keeps it: the upload starts.
        parent = recordAndPlay();
        // A drag from 600 to 100 goes upward and keeps the video, which starts the upload.
        swipe(parent, 600, 100);
        assertTrue(app.runUntil(() -> playback() == null, 2000));
        assertTrue(text(app.current().getWindow().getDecorView(), R.id.progress_message)
                .startsWith(app.current().getString(R.string.preparing)));
    }

    @Test
    public void aRecordingStopsWhenTheAppGoesAwayAndTheCameraIsBackForTheNextOne() throws Exception {
        recordingPage();
        View capture = app.current().findViewById(R.id.capture_video);
        // Starts a recording and lets it run 2 s before the app goes to the background.
        capture.performClick();
        app.run(2000);
        // The last controller is the activity in front.
        ActivityController<? extends Activity> launcher = app.activities.get(app.activities.size() - 1);
        launcher.pause().stop();
        app.run(300);
        launcher.start().resume();
        app.run(300);
        // After resuming, the capture button works again and a new recording reaches playback.
        assertTrue(capture.isEnabled());
        recordAndPlay();
    }

    @Test
    public void aFailedUploadOrProfileUpdateIsToldAndTheUserCanRecordAgain() throws Exception {
        File video = recordingPage();
        // Gives the recorded file a 48 by 64 frame so a thumbnail can be taken from it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 2,
                Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        // The media bucket can't be written to: the thumbnail's upload fails.
        File bucket = new File(app.current().getFilesDir(), "s3/" + Constants.App.AWS_S3_BUCKET);
        // A plain file where the bucket's directory would be makes writes into it fail. The mkdirs
        // call must create s3/ fresh, or the assertion fails.
        assertTrue(bucket.getParentFile().mkdirs() && bucket.createNewFile());
        uploadFails("Sorry! Upload service failed. Please try again");
        // With the file gone, the uploads work again for the two profile-update cases.
        assertTrue(bucket.delete());
        // The uploads go through; the server refuses the profile update, then fails on it.
        BackendServer.failing("updateUser", 200);
        uploadFails("Sorry! Profile update failed. Please try again");
        // A 200 that refuses and a 500 both give the user the same message.
        BackendServer.failing("updateUser", 500);
        uploadFails("Sorry! Profile update failed. Please try again");
    }

    /** Signs Eve in and opens her recording page; returns the file her recordings go to. */
    private File recordingPage() throws Exception {
        String me = user("eve@pages.example", "Eve", "genderTypeFemale");
        signIn("eve@pages.example");
        swipeTo(3);
        // The recording page is page 4 of the dashboard.
        swipeTo(4);
        // Recordings are named by user id in the external files directory: id 42 gives "42.mp4".
        File video = new File(app.current().getExternalFilesDir(null), me + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return video;
    }

    /** Records a video and keeps it; its upload ends with the message, and the capture button is back. */
    private void uploadFails(String message) {
        // Keeps the recording, then waits for the failure message and for the capture button to be
        // enabled again.
        swipe(recordAndPlay(), 600, 100);
        View capture = app.current().findViewById(R.id.capture_video);
        assertTrue(app.describe(), app.runUntil(() -> app.texts().contains(message) && capture.isEnabled(), 5000));
    }

    /** Records through the capture button; the app stops at its time limit and plays the video. */
    private View recordAndPlay() {
        app.current().findViewById(R.id.capture_video).performClick();
        // Waits up to 15 s because the recording only ends at the app's time limit.
        assertTrue(app.runUntil(() -> playback() != null && playback().getDialog().isShowing(), 15000));
        View parent = playback().getDialog().findViewById(R.id.video_playback_container);
        org.wysaid.view.VideoPlayerGLSurfaceView player = parent.findViewById(R.id.video_view);
        // The player is created asynchronously, so it may still be null at first.
        assertTrue(app.runUntil(() -> player.getPlayer() != null && player.getPlayer().isPlaying(), 2000));
        return parent;
    }

    /** Opens the report form from the admirer's options; answers its dialog. */
    private Dialog report(View options) {
        options.performClick();
        app.run(300);
        // The negative button of the choice dialog opens the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        app.run(300);
        // Returns the form's Dialog, found through its fragment tag.
        return ((DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("report_abuse")).getDialog();
    }

    private DialogFragment playback() {
        // Null when no playback fragment is attached; the tests read that as closed.
        return (DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("video_playback");
    }

    /** A finger moving from fromY to toY within 100 ms. */
    private void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Moves come at 25, 50, 75 and 100 ms, at one to four fifths of the way. From 600 to
            // 100 that is 500, 400, 300 and 200, with the lift at 100 after 125 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 125, MotionEvent.ACTION_UP, 200, toY, 0));
        // Runs 300 ms so the dialog can react to the gesture.
        app.run(300);
    }

    private void swipeTo(int page) {
        ((ViewPager) app.current().findViewById(R.id.viewPager_dashboard)).setCurrentItem(page);
        app.run(300);
    }

    private void open(int button, String fragment) {
        app.current().findViewById(button).performClick();
        // A page opens in BackstageActivity, and the fragment must be among those shown there.
        assertTrue(app.runUntil(() -> app.current() instanceof BackstageActivity && app.fragments().contains(fragment), 3000));
    }

    private void close(int button) {
        app.current().findViewById(button).performClick();
        // Closing goes back to LauncherActivity, and the dashboard must be shown again.
        assertTrue(app.runUntil(() -> app.current() instanceof LauncherActivity, 3000));
        assertTrue(app.fragments().contains("DashboardFragment"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the app on this phone and signs in with email and password through its screens. */
    private void signIn(String email) throws Exception {
        app = Phone.launch("356938035643809");
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 5000));
        app.current().findViewById(R.id.btn_personal_login).performClick();
        app.run(300);
        // The link switches the sign-up form to sign-in.
        clickLink(app, R.id.already_account_text_view);
        app.run(300);
        fillIn(app, email, "password1");
        app.current().findViewById(R.id.sign_in_text_view).performClick();
        // The intro guide shows after sign-in as well and is skipped.
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 8000));
        app.current().findViewById(R.id.tv_intro_guide_skip).performClick();
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("DashboardFragment"), 10000));
    }

    /** Another person's phone signs up and fills in a profile; answers the new user's id. */
    private String user(String email, String firstName, String gender) {
        String id = post("login3", "paramEmail", email, "paramPassword", "password1", "paramUuid", "phone-" + email,
                "paramLoginType", "loginTypePrineto").optJSONArray("userAccount").optJSONObject(0).optString("userID");
        // Sets wide search settings with no gender preference and ages 18 to 99.
        post("updateUser", "paramUserID", id, "paramFirstName", firstName, "paramDateOfBirth", "1990-01-01",
                "paramGenderType", gender, "paramMediaUrlVideo", id + ".mp4", "paramLookingForGenderType", "genderTypeNone",
                "paramAgeMin", "18", "paramAgeMax", "99", "paramAccountStatusType", "accountStatusTypeActive");
        // Logs the other phone out before the app signs in with the same account.
        post("logout", "paramUserID", id);
        return id;
    }
}
