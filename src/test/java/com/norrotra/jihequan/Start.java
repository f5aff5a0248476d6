package com.norrotra.jihequan;

import android.app.Activity;
import android.content.Intent;

import com.norrotra.jihequan.ui.main.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the replacement server on loopback, the application from the
 * manifest, the launcher activity; then prints the screen it reached. See README.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup();
        System.out.println("Reached screen: " + next.getComponent().getShortClassName());
    }
}
