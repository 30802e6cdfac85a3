package com.prineto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prineto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        AppStart.closeAll();
    }

    @Test
    public void firstStartGoesFromTheSplashScreenToTheLoginScreen() throws Exception {
        AppStart app = AppStart.launch();
        assertEquals("[SplashScreenFragment]", app.fragments().toString());
        app.run(2000);
        assertEquals("[LoginFragment]", app.fragments().toString());
        assertTrue(app.texts().contains(app.current().getString(R.string.app_name)));
        assertTrue(app.services.containsKey("com.prineto.services.AgoraServiceWrapper"));
    }
}
