package com.elnedor.schloopparent;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnedor.schloopparent.utils.CommonUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import schoolapi.SchoolApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the school API stand-in, started once per test JVM with the app's base-URL setting
 * pointed at it, and waiting for the app's background calls while idling the main looper.
 */
public final class StandIn {

    /** A parent of the stand-in's data who has signed in before. */
    public static final String EMAIL = "asha.rao@example.com", PASSWORD = "asha1234";
    /** A parent who signs in for the first time. */
    public static final String FIRST_EMAIL = "vikram.iyer@example.com", FIRST_PASSWORD = "welcome1";

    private static SchoolApiServer server;

    private StandIn() {
    }

    public static synchronized SchoolApiServer server() {
        if (server == null) {
            server = SchoolApiServer.start();
            System.setProperty("schloop.api.url", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start one of the type (passing over permission requests). */
    public static Intent started(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    /** Waits for the activity to start one of the type, then creates that one with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Signs the parent in on the stand-in and stores the token, as a finished login leaves it. */
    public static void signIn(String email, String password) throws Exception {
        JSONObject data = post("api/v1/parent/login",
                "{\"parent\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}").getJSONObject("data");
        CommonUtils.setUserAccessToken(ApplicationController.getInstance(), data.getString("token"));
        CommonUtils.setUserId(ApplicationController.getInstance(), data.getInt("id"));
    }

    /** Signs in with a saved token and returns the dashboard that the launch opens. */
    public static DashboardActivity dashboard() throws Exception {
        server();
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DashboardActivity dashboard = next(main, DashboardActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationController.getTags() != null
                        && ((android.view.ViewGroup) dashboard.findViewById(R.id.container)).getChildCount() > 0;
            }
        });
        return dashboard;
    }

    /** A request straight to the stand-in, for a test's own set-up. */
    public static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
