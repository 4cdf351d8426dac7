/*
 * Launches MainActivity without signing in and checks that the login form appears: a visible email
 * field wrapped in a TextInputLayout, a password field, and a runtime permission request as the
 * only activity started.
 */
package com.elnedor.schloopparent;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void launchWithoutTokenShowsLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ApplicationController.getInstance() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.email).getVisibility());
        assertNotNull(main.findViewById(R.id.password));
        assertTrue(main.findViewById(R.id.input_layout_email) instanceof TextInputLayout);
        // The permission request must be the first started activity, and the null check after it
        // proves that nothing else, such as the dashboard, was launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
