/*
 * Checks DashboardActivity under Robolectric against the StandIn server, starting each test from
 * StandIn.dashboard() with both ApplicationController filter flags cleared. The helpers read
 * whichever fragment holds R.id.container. A tab's list can therefore only be checked after
 * selectTab has swapped the fragment and waitForList has seen its rows bound. One test checks that
 * the three tabs load their first pages. The other checks that logout removes the device token
 * from the server's state and empties the saved access token.
 */
package com.elnedor.schloopparent;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.elnedor.schloopparent.firebase.MyFirebaseInstanceIDService;
import com.elnedor.schloopparent.fragment.FragmentContent;
import com.elnedor.schloopparent.fragment.FragmentEcircular;
import com.elnedor.schloopparent.fragment.FragmentFollowupSchloopMarkingTag;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import schoolapi.SchoolApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTest {

    private DashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        // These flags are static in ApplicationController and outlive a test, so they are reset
        // before the dashboard opens.
        ApplicationController.setIsFiltereApplied(false);
        ApplicationController.setIsFiltereContentApplied(false);
        dashboard = StandIn.dashboard();
    }

    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        // A measure and a tall layout give the RecyclerView a size, so its adapter rows are bound
        // without a drawing pass.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private void waitForList(final Class<? extends Fragment> type) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment type is tested first, so a previous tab's list that already has
                // rows cannot end the wait; a count above zero means the first page has arrived.
                return type.isInstance(shown()) && shown().getView() != null
                        && ((RecyclerView) shown().getView().findViewById(R.id.recyclerView)).getAdapter() != null
                        && ((RecyclerView) shown().getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0;
            }
        });
    }

    private void selectTab(int tab) {
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    /** Reached as the launch with a saved token reaches it. */
    @Test
    public void dashboardShowsThreeSectionsOfTheFirstStudent() throws Exception {
        assertEquals(ApplicationController.getProfile().getStudents().get(0), ApplicationController.getmCurrentStudent());
        assertEquals(5, ApplicationController.getTags().getTags().size());
        waitForList(FragmentEcircular.class);
        // The first page holds exactly PAGE_SIZE rows while the pagination reports three pages, so
        // a full page but not all the data is shown.
        assertEquals(SchoolApiServer.PAGE_SIZE, list().getAdapter().getItemCount());
        assertEquals(3, ApplicationController.getPaginationEcircular().getTotal_pages());
        selectTab(1);
        waitForList(FragmentContent.class);
        assertEquals(2, ApplicationController.getPaginationActivities().getTotal_pages());
        selectTab(2);
        waitForList(FragmentFollowupSchloopMarkingTag.class);
    }

    @Test
    public void logoutDeregistersTheDeviceAndShowsLogin() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // Starting the instance-ID service is what should register the captured token; the wait
        // ends once the token appears in the first parent's devices.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices().contains(new JsonPrimitive(token));
            }
        });
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        StandIn.started(dashboard, MainActivity.class);
        assertFalse(devices().contains(new JsonPrimitive(token)));
        assertEquals("", CommonUtils.getUserAccessToken(dashboard));
        assertTrue(dashboard.isFinishing());
    }

    private static JsonArray devices() {
        // The array is deep-copied under the server object's monitor, so later assertions read a
        // snapshot rather than the live state.
        synchronized (StandIn.server()) {
            return StandIn.server().state().getAsJsonArray("parents").get(0).getAsJsonObject().getAsJsonArray("devices").deepCopy();
        }
    }
}
