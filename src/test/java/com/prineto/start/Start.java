package com.prineto.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The app's start under Robolectric (see README): `mvn -B test -Dtest=Start`. The system property
 * start.seconds says how long the main looper runs (default 5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppStart app = AppStart.launch();
        app.run(Long.getLong("start.seconds", 5) * 1000);
        System.out.println(app.describe());
        File picture = new File("target/start.png");
        app.savePicture(picture);
        System.out.println("picture: " + picture.getAbsolutePath());
    }
}
