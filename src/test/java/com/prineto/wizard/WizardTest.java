/*
 * Runs the new-account wizard and the search criteria screens against the stub backend, then
 * checks through the backend what the app saved. Tests set up other users with user(), which signs
 * in with login3 and fills in a profile with updateUser; they then start the app on Ann's phone
 * and drive it with clicks, and post() reads findUsers to see the answers the search uses.
 * signUpToWizard and signInToSearchCriteria bring a test to the wizard's first step or to find
 * friends. The backend is reset before each test and every app is closed after it.
 */
package com.prineto.wizard;

import static com.prineto.start.Phone.click;
import static com.prineto.start.Phone.clickLink;
import static com.prineto.start.Phone.fillIn;
import static com.prineto.start.Phone.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.adapters.ExtendedAdapter;
import com.prineto.customviews.NumberPickerView;
import com.prineto.dataproviders.DataProvider;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;
import com.prineto.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        // Reset before every test so each test starts with only the accounts it makes itself.
        BackendServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Closes every app a test launched, including the second launch some tests make to check
        // the next start.
        AppStart.closeAll();
    }

    @Test
    public void newAccountWizardSendsTheAnswersTheSearchUses() throws Exception {
        // These users are made through the backend before the app starts; only Bea's id is kept,
        // because it is the one the search results are checked against.
        long bea = user("bea@x.example", "358240050000001", "Bea", "1990-5-1", "genderTypeFemale");
        user("carl@x.example", "358240050000002", "Carl", "1990-5-1", "genderTypeMale");
        user("dora@x.example", "358240050000003", "Dora", "1970-5-1", "genderTypeFemale");
        AppStart app = signUpToWizard("ann@x.example");

        // Next with the name still empty must stay on this step and put the validation message
        // into the field's hint, which is what the assertion reads.
        click(app, R.id.move_next_textView);
        EditText name = app.current().findViewById(R.id.first_name_editText);
        assertEquals(app.current().getString(R.string.first_name_validation_error_message), name.getHint().toString());
        name.setText("Ann");
        click(app, R.id.move_next_textView);
        // The phone is turned: the date of birth step stays, with the name entered before it.
        app.activities.get(app.activities.size() - 1).recreate();
        app.run(100);
        assertEquals("[DateOfBirthFragment]", app.fragments().toString());
        // One tap on years up moves the birth year to seventeen years before the current one, so
        // Ann is under 18, and the date reads Jan 01 of that year.
        click(app, R.id.years_up_btn);
        int year = Calendar.getInstance().get(Calendar.YEAR) - 17;
        assertEquals("Jan 01 " + year, ((TextView) app.current().findViewById(R.id.date_of_birth_text_view)).getText().toString());
        // The first female tap answers Ann's own gender and moves on, the second answers whom she
        // looks for, and world answers where.
        for (int id : new int[] {R.id.move_next_textView, R.id.btn_female, R.id.btn_female, R.id.btn_world}) {
            click(app, id);
        }
        // The maximum is stepped 47 times down and, after the failed save, 16 times up, so it ends
        // 31 steps below where it started; the minimum goes 7 steps up.
        for (int i = 0; i < 47; i++) {
            click(app, R.id.age_max_down_btn);
        }
        for (int i = 0; i < 7; i++) {
            click(app, R.id.age_min_up_btn);
        }
        click(app, R.id.textView_save_settings);
        // The first save must be refused with the select_valid_age message while the maximum is
        // still lowered too far.
        assertTrue(app.texts().contains(app.current().getString(R.string.select_valid_age)));
        for (int i = 0; i < 16; i++) {
            click(app, R.id.age_max_up_btn);
        }
        click(app, R.id.textView_save_settings);
        assertTrue(app.runUntil(() -> app.fragments().contains("VideoRecordingFragment"), 5000));

        // Ann looks for women of 25 to 40: Bea (36), not Carl (a man) nor Dora (56).
        JSONArray found = post("findUsers", "paramUserID", "4").getJSONArray("userProfiles");
        assertEquals(1, found.length());
        assertEquals(bea, found.getJSONObject(0).getLong("userID"));
        // Ann's saved answers as Bea's search returns them: the date is stored unpadded as
        // year-1-1, from the single year tap.
        JSONObject ann = post("findUsers", "paramUserID", "" + bea).getJSONArray("userProfiles").getJSONObject(2);
        assertEquals("Ann " + year + "-1-1 genderTypeFemale", ann.getString("firstName") + " "
                + ann.getString("dateOfBirth") + " " + ann.getString("genderType"));
        // Under 18: the next start shows the age limit.
        AppStart again = launch();
        // The age limit is shown in the info_popup dialog, and its title is read from that
        // dialog's own view.
        assertTrue(again.runUntil(() -> popup(again) != null, 3000));
        assertEquals(again.current().getString(R.string.age_limit_title),
                ((TextView) popup(again).getDialog().findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void dateOfBirthWestOfUtcShowsAndSavesADayTheMonthHas() throws Exception {
        AppStart app = signUpToWizard("ann@x.example");
        ((EditText) app.current().findViewById(R.id.first_name_editText)).setText("Ann");
        click(app, R.id.move_next_textView);
        // The default zone is JVM-wide, so it is put back in finally even when an assertion fails;
        // otherwise later tests would run in New York time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // A drag of thirty rows picks January 31, then one of three rows picks April.
            ((NumberPickerView) app.current().findViewById(R.id.days_picker)).smoothScrollToValue(0, 30);
            ((NumberPickerView) app.current().findViewById(R.id.months_picker)).smoothScrollToValue(0, 3);
            // No year was tapped here, so the birth year stays at eighteen years before the
            // current one.
            int year = Calendar.getInstance().get(Calendar.YEAR) - 18;
            assertEquals("Apr 30 " + year, ((TextView) app.current().findViewById(R.id.date_of_birth_text_view)).getText().toString());
            // The wizard's temporary settings keep the same unpadded year-month-day form that is
            // sent to the backend.
            assertEquals(year + "-4-30", DataProvider.getInstance().getTempSettings().getDateOfBirth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void newAccountRecordsAndUploadsItsProfileVideo() throws Exception {
        long bea = user("bea@x.example", "358240050000001", "Bea", "1990-5-1", "genderTypeFemale");
        AppStart app = signUpToWizard("ann@x.example");
        ((EditText) app.current().findViewById(R.id.first_name_editText)).setText("Ann");
        for (int id : new int[] {R.id.move_next_textView, R.id.move_next_textView, R.id.btn_female, R.id.btn_female,
                R.id.btn_world, R.id.textView_save_settings}) {
            click(app, id);
        }
        assertTrue(app.runUntil(() -> app.fragments().contains("VideoRecordingFragment"), 5000));
        // The recording is expected under the app's external files directory as 2.mp4, and the
        // player and frame data below are registered for exactly that path.
        File video = new File(app.current().getExternalFilesDir(null), "2.mp4");
        // MediaInfo(10000, 0) gives the file a duration of ten seconds and no preparation delay
        // for Robolectric's media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registers a 48 by 64 frame at time 2, so that a picture can be taken from the video file
        // under Robolectric.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 2,
                Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        // Every text the progress label takes is recorded, so the 100% line can still be found
        // after the label has changed again.
        List<String> progress = new ArrayList<>();
        ((TextView) app.current().findViewById(R.id.progress_message)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });

        click(app, R.id.capture_video);
        // The capture button is disabled while the recording runs.
        assertFalse(app.current().findViewById(R.id.capture_video).isEnabled());
        // The recording stops itself after ten seconds and plays back; a swipe up keeps it.
        assertTrue(app.runUntil(() -> playback(app) != null, 12000));
        assertTrue(video.length() > 0);
        swipeUp(playback(app).getDialog().findViewById(R.id.video_playback_container));
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment"), 5000));
        // On failure, the message shows every progress text that was recorded.
        assertTrue(progress.toString(), progress.contains(app.current().getString(R.string.uploading) + ": 100%"));
        // Uploads are looked for under s3/<bucket> in the app's files directory; both the video
        // and its picture must be there.
        File bucket = new File(app.current().getFilesDir(), "s3/" + Constants.App.AWS_S3_BUCKET);
        assertTrue(new File(bucket, "2.mp4").isFile() && new File(bucket, "2.png").isFile());
        // Only Bea and Ann exist in this test, and Ann is the first profile in Bea's search
        // results.
        JSONObject ann = post("findUsers", "paramUserID", "" + bea).getJSONArray("userProfiles").getJSONObject(0);
        assertEquals("2.mp4 2.png mediaTypeVideo", ann.getString("mediaUrlVideo") + " " + ann.getString("mediaUrlPhoto")
                + " " + ann.getString("mediaType"));
    }

    @Test
    public void wizardOpenedAgainFromFindFriendsShowsTheSavedAnswers() throws Exception {
        // Ann's account exists before the app starts and already holds criteria: men, in her city,
        // aged 25 to 40.
        long ann = user("ann@x.example", "358240051111110", "Ann", "1995-1-1", "genderTypeFemale");
        post("updateUser", "paramUserID", "" + ann, "paramLookingForGenderType", "genderTypeMale",
                "paramLookingWhereType", "whereTypeCity", "paramAgeMin", "25", "paramAgeMax", "40");
        user("bea@x.example", "358240050000001", "Bea", "1990-5-1", "genderTypeFemale");
        // Looking for men, Ann finds nobody: find friends offers the search criteria.
        AppStart app = signInToSearchCriteria();
        // Bea is a woman, so a search for men must not list her.
        assertFalse(app.texts().contains("Bea"));
        clickLink(app, R.id.search_criteria_message_textView);
        assertTrue(app.runUntil(() -> app.fragments().contains("GenderFragment"), 3000));
        // getCreatedFromResId shows which drawable each button was inflated from: female selected
        // on Ann's own gender, then male selected and city unselected for what she looks for.
        assertEquals(R.drawable.selector_female_selected, background(app, R.id.btn_female));
        click(app, R.id.btn_female);
        assertEquals(R.drawable.selector_male_selected, background(app, R.id.btn_male));
        click(app, R.id.btn_female);
        assertEquals(R.drawable.selector_btn_secondary, background(app, R.id.btn_city));
        click(app, R.id.btn_city);
        NumberPickerView min = app.current().findViewById(R.id.age_min_picker), max = app.current().findViewById(R.id.age_max_picker);
        // Each picker's displayed value at its current index must give back the saved range of 25
        // to 40.
        assertEquals("25-40", min.getDisplayedValues()[min.getValue()] + "-" + max.getDisplayedValues()[max.getValue()]);
        // Now looking for women: the search finds Bea, listed after Ann's own row.
        click(app, R.id.textView_save_settings);
        // The list view is missing until the dashboard is shown again; three rows with Bea at
        // index 1 mean the new search for women has run.
        assertTrue(app.runUntil(() -> {
            RecyclerView view = app.current().findViewById(R.id.find_friends_view);
            ExtendedAdapter list = view == null ? null : (ExtendedAdapter) view.getAdapter();
            return list != null && list.getItemCount() == 3 && "Bea".equals(list.getSelectedItem(1).getFirstName());
        }, 5000));
    }

    @Test
    public void ageScreenLeftWhileSavingOrRefusedByTheServerStopsSaving() throws Exception {
        long ann = user("ann@x.example", "358240051111110", "Ann", "1995-1-1", "genderTypeFemale");
        // Looking for men with nobody matching makes find friends offer the search criteria link.
        post("updateUser", "paramUserID", "" + ann, "paramLookingForGenderType", "genderTypeMale");
        AppStart app = signInToSearchCriteria();
        openAgeScreen(app);
        // Back before the server's answer: the answer finds the age screen gone.
        app.current().findViewById(R.id.textView_save_settings).performClick();
        app.current().onBackPressed();
        // The answer comes back while the age screen is gone; the test goes on only if nothing
        // fails during these two seconds.
        app.run(2000);
        openAgeScreen(app);
        // The server no longer knows the account: its answer is shown and the saving label stops.
        BackendServer.reset();
        click(app, R.id.textView_save_settings);
        assertTrue(app.runUntil(() -> app.texts().contains("User not found"), 5000));
        TextView save = app.current().findViewById(R.id.textView_save_settings);
        // The label's text is read once after the error and again two seconds later; any change
        // would mean the saving label is still animating.
        String shown = save.getText().toString();
        app.run(2000);
        assertEquals(shown, save.getText().toString());
    }

    /** From find friends' search criteria through the wizard's steps to the age screen. */
    private static void openAgeScreen(AppStart app) {
        // Waits for the dashboard with the search criteria link visible, which is the state both
        // callers expect.
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment")
                && app.current().findViewById(R.id.search_criteria_message_textView).getVisibility() == View.VISIBLE, 5000));
        clickLink(app, R.id.search_criteria_message_textView);
        assertTrue(app.runUntil(() -> app.fragments().contains("GenderFragment"), 3000));
        // Female twice, on Ann's own gender and on whom she looks for, then city; the age screen
        // is checked without waiting, because each click already runs the app for 100 ms.
        for (int id : new int[] {R.id.btn_female, R.id.btn_female, R.id.btn_city}) {
            click(app, id);
        }
        assertTrue(app.fragments().contains("LookingAgeFragment"));
    }

    private static int background(AppStart app, int id) {
        // The drawable's source resource id tells which selector a button is using, so the
        // selection state can be compared with resource ids.
        return shadowOf(app.current().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static DialogFragment playback(AppStart app) {
        return (DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("video_playback");
    }

    private static void swipeUp(View view) {
        // All three events share one down time: down at y 800, move to 500 after 50 ms, up at 200
        // after 100 ms, which makes a 600-pixel upward swipe with x fixed at 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    private static DialogFragment popup(AppStart app) {
        return (DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("info_popup");
    }

    private AppStart signUpToWizard(String email) throws Exception {
        AppStart app = launch();
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 3000));
        click(app, R.id.btn_personal_login);
        fillIn(app, email, "password1");
        // Each test gets a fresh account, since the backend was reset before it.
        click(app, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 5000));
        click(app, R.id.tv_intro_guide_skip);
        assertTrue(app.runUntil(() -> app.fragments().contains("FirstNameFragment"), 5000));
        return app;
    }

    /** Signs Ann in on her phone, as far as find friends offering the search criteria. */
    private static AppStart signInToSearchCriteria() throws Exception {
        AppStart app = launch();
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 3000));
        click(app, R.id.btn_personal_login);
        // The already-account link switches the form to sign-in, and the 300 ms run shows that
        // form before the fields are typed into.
        clickLink(app, R.id.already_account_text_view);
        app.run(300);
        fillIn(app, "ann@x.example", "password1");
        click(app, R.id.sign_in_text_view);
        // Sign-in on this phone also passes through the intro guide, which has to be skipped to
        // reach the dashboard.
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 5000));
        click(app, R.id.tv_intro_guide_skip);
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment")
                && app.current().findViewById(R.id.search_criteria_message_textView).getVisibility() == View.VISIBLE, 5000));
        return app;
    }

    /** Starts the app on Ann's phone; it starts its communication service. */
    private static AppStart launch() throws Exception {
        AppStart app = Phone.launch("358240051111110");
        // The app is taken as started only once its communication service is running.
        assertTrue(app.runUntil(() -> app.services.containsKey(AgoraServiceWrapper.class.getName()), 2000));
        return app;
    }

    /** Another user of the backend, signed up and with a profile; answers the user's id. */
    private static long user(String email, String uuid, String name, String dateOfBirth, String gender) throws Exception {
        // login3 with this email, uuid and login type answers the account, whose id is read from
        // the first userAccount entry; updateUser then stores the profile and an active account
        // status.
        long id = post("login3", "paramEmail", email, "paramPassword", "password1", "paramUuid", uuid,
                "paramLoginType", "loginTypePrineto").getJSONArray("userAccount").getJSONObject(0).getLong("userID");
        post("updateUser", "paramUserID", "" + id, "paramFirstName", name, "paramDateOfBirth", dateOfBirth,
                "paramGenderType", gender, "paramAccountStatusType", "accountStatusTypeActive");
        return id;
    }
}
