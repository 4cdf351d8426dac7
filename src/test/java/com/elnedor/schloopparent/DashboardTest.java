package com.elnedor.schloopparent;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.elnedor.schloopparent.firebase.MyFirebaseInstanceIDService;
import com.elnedor.schloopparent.fragment.FragmentContent;
import com.elnedor.schloopparent.fragment.FragmentContentTag;
import com.elnedor.schloopparent.fragment.FragmentEcircular;
import com.elnedor.schloopparent.fragment.FragmentFollowupSchloopMarkingTag;
import com.elnedor.schloopparent.model.Activities;
import com.elnedor.schloopparent.model.ActivitiesGetResponse;
import com.elnedor.schloopparent.model.ContentCategories;
import com.elnedor.schloopparent.model.Ecircular;
import com.elnedor.schloopparent.model.EcircularGetResponse;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTest {

    private DashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        ApplicationController.setIsFiltereApplied(false);
        ApplicationController.setIsFiltereContentApplied(false);
        dashboard = StandIn.dashboard();
    }

    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private void waitForList(final Class<? extends Fragment> type) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(shown()) && shown().getView() != null
                        && ((RecyclerView) shown().getView().findViewById(R.id.recyclerView)).getAdapter() != null
                        && ((RecyclerView) shown().getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0;
            }
        });
    }

    private void selectTab(int tab) {
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    /** The list the shown fragment was given (its adapter shows this list). */
    @SuppressWarnings("unchecked")
    private <T> List<T> items() {
        return shown() instanceof FragmentEcircular
                ? (List<T>) ((EcircularGetResponse) shown().getArguments().getParcelable("key_ecircular")).getCirculars()
                : (List<T>) ((ActivitiesGetResponse) shown().getArguments().getParcelable("key_content")).getActivities();
    }

    @Test
    public void dashboardShowsThreeSectionsOfTheFirstStudent() throws Exception {
        assertEquals(ApplicationController.getProfile().getStudents().get(0), ApplicationController.getmCurrentStudent());
        assertEquals(5, ApplicationController.getTags().getTags().size());
        waitForList(FragmentEcircular.class);
        assertEquals(SchoolPage.SIZE, list().getAdapter().getItemCount());
        assertEquals(3, ApplicationController.getPaginationEcommerce().getTotal_pages());
        selectTab(1);
        waitForList(FragmentContent.class);
        assertEquals(2, ApplicationController.getPaginationActivities().getTotal_pages());
        selectTab(2);
        waitForList(FragmentFollowupSchloopMarkingTag.class);
    }

    @Test
    public void filterResultReloadsEcircularsWithTheRequest() throws Exception {
        waitForList(FragmentEcircular.class);
        Intent data = new Intent().putExtra("ActivityResult", "{\"page\":0,\"student_id\":1001,"
                + "\"filter\":{\"from_date\":\"\",\"to_date\":\"\",\"tags\":[3],\"grades\":{}}}");
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        shadowOf(dashboard).receiveResult(StandIn.started(dashboard, FilterEcircularActivity.class), DashboardActivity.RESULT_OK, data);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Ecircular> items = items();
                for (Ecircular circular : items) {
                    if (circular.getCircular_tag().getId() != 3) {
                        return false;
                    }
                }
                return !items.isEmpty();
            }
        });
    }

    @Test
    public void contentFilterResultAndItsClearingReloadContent() throws Exception {
        selectTab(1);
        waitForList(FragmentContent.class);
        ApplicationController.setCurrentFilterCategory("3");
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Intent filter = StandIn.started(dashboard, FilterContentActivity.class);
        assertEquals(7, ((ContentCategories) filter.getParcelableExtra("content_categories")).getData().size());
        shadowOf(dashboard).receiveResult(filter, DashboardActivity.RESULT_OK, new Intent());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationController.getPaginationActivities().getTotal_pages() == 1 && items().size() < SchoolPage.SIZE;
            }
        });
        DashboardActivity.filterRemoveFromFilter(false);
        dashboard.onResume();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationController.getPaginationActivities().getTotal_pages() == 2 && items().size() == SchoolPage.SIZE;
            }
        });
    }

    @Test
    public void refreshReloadsFirstPageOfEcirculars() throws Exception {
        waitForList(FragmentEcircular.class);
        final Fragment before = shown();
        ((FragmentEcircular.SwipeToRefreshCall) dashboard).callSwipeToRefreshCallEcircular();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() != before && shown() instanceof FragmentEcircular && shown().getView() != null;
            }
        });
        assertEquals(0, ApplicationController.getPaginationEcommerce().getCurrent_page());
    }

    @Test
    public void readStatusMarksTheRow() throws Exception {
        waitForList(FragmentEcircular.class);
        final List<Ecircular> items = items();
        int position = 0;
        while (!"false".equals(items.get(position).getIs_read())) {
            position++;
        }
        final int unread = position;
        dashboard.ListenerReadCircularStatus(unread);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(items.get(unread).getIs_read());
            }
        });
    }

    @Test
    public void subjectChoiceShowsOnlyThatSubject() throws Exception {
        selectTab(1);
        waitForList(FragmentContent.class);
        Spinner subjects = dashboard.findViewById(R.id.subjects);
        String subject = (String) subjects.getItemAtPosition(1);
        int matching = 0;
        for (Activities activities : this.<Activities>items()) {
            matching += subject.equalsIgnoreCase(activities.getSubject_name()) ? 1 : 0;
        }
        subjects.setSelection(1);
        waitForList(FragmentContentTag.class);
        assertEquals(matching, list().getAdapter().getItemCount());
        assertNotEquals(SchoolPage.SIZE, matching);
        subjects.setSelection(0);
        waitForList(FragmentContent.class);
    }

    @Test
    public void notificationOfAnActivityOpensTheContentSection() throws Exception {
        Intent intent = new Intent(dashboard, DashboardActivity.class).putExtra("type", "activity").putExtra("id", 101).putExtra("student_id", 1001);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals(1, ((TabLayout) dashboard.findViewById(R.id.tabs)).getSelectedTabPosition());
        waitForList(FragmentContent.class);
    }

    @Test
    public void logoutDeregistersTheDeviceAndShowsLogin() throws Exception {
        final String token = FirebaseInstanceId.getInstance().getToken();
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
        synchronized (StandIn.server()) {
            return StandIn.server().state().getAsJsonArray("parents").get(0).getAsJsonObject().getAsJsonArray("devices").deepCopy();
        }
    }

    private static final class SchoolPage {
        static final int SIZE = schoolapi.SchoolApiServer.PAGE_SIZE;
    }
}
