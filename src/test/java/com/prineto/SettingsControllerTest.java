/*
 * Checks, under Robolectric, that SettingsController stores a string and a boolean and reads them
 * back with their stored values, not the defaults.
 */
package com.prineto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    @Test
    public void storesAndReadsValuesThroughTheApplicationContext() {
        // AppController must be the test application for its getContext to serve as the settings
        // context.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        SettingsController settings = SettingsController.getInstance(AppController.getInstance().getContext());
        settings.setValue("username", "a@b.example");
        settings.setValue("is_first_launch", false);
        assertEquals("a@b.example", settings.getValue("username", null));
        // The default true would show if the stored false were lost.
        assertEquals(false, settings.getValue("is_first_launch", true));
    }
}
