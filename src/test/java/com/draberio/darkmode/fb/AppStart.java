package com.draberio.darkmode.fb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, from its launcher, and prints what the first screen
 * shows and where accepting leads. It asserts nothing, so the default test run leaves it out:
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity launcher = AppTest.launch();
        System.out.println("Started: " + launcher.getClass().getName());
        System.out.println("Shows: " + ((TextView) launcher.findViewById(R.id.acceptTextTV)).getText());
        launcher.findViewById(R.id.acceptIV).performClick();
        System.out.println("Accept leads to: " + shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
