/*
 * Tests the address book and the two people pickers, each started with a token extra and driven by
 * clicks on list rows, breadcrumb items and title bar buttons against the shared test server.
 * Server replies arrive on other threads, so every check goes through await, which idles the main
 * looper between polls. row forces a measure and layout so the RecyclerView binds its visible rows
 * before they are searched. result and ids decode the JSON in the "people" extra of the result
 * intent. Failure paths use "token-none", which the server refuses, or unreachable(), which swaps
 * the app's HTTP client and must be undone in a finally block.
 */
package com.cw.phoneclient.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.appserver.TestServer;
import com.cw.okhttp.OkHttpManage;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.activity.NewPeopleToSelectActivity;
import com.cw.phoneclient.address.activity.PeopleAddressActivity;
import com.cw.phoneclient.address.activity.PeopleToSelectActivity;
import com.cw.phoneclient.address.fragment.CompanyOrganizationFragment;
import com.hjq.bar.TitleBar;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book and the two pickers, as the web shells start them, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        // TestServer.start returns at once after the first call in the JVM, so each test can call
        // it.
        TestServer.start();
    }

    private static <T extends Activity> T start(Class<T> cls, String token) {
        // The screens send this token extra to the server; "token-none" is the one the server
        // refuses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("token", token);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The final assert makes a timeout fail the test
        // instead of returning quietly.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown row of the list with this id whose text view (nameId) reads label, or null. */
    private static View row(Activity a, int listId, int nameId, String label) {
        RecyclerView rv = a.findViewById(listId);
        if (rv == null) {
            return null;
        }
        // Measuring 1080 px wide and at most 1920 px high, then laying out, makes the RecyclerView
        // create and bind the rows that fit in that box. A row whose label sits below that height
        // is not found and gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Assumes every row of the list has a TextView with nameId.
            if (label.equals(((TextView) v.findViewById(nameId)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static View org(Activity a, String label) {
        return row(a, R.id.fragment_company_recycler, R.id.item_organization_name, label);
    }

    /** Clicks the organisation row (or its check mark) once it has arrived. */
    private static void tap(Activity a, String label, boolean check) throws InterruptedException {
        // The row is looked up again after the wait because the lambda keeps nothing. With check
        // set, the row's check mark is clicked instead of the row itself.
        await(() -> org(a, label) != null);
        View v = org(a, label);
        (check ? v.findViewById(R.id.item_organization_check) : v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void crumb(Activity a, int position) {
        ((ViewGroup) a.findViewById(R.id.rv_parts)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitCount(Activity a, int n) throws InterruptedException {
        TextView commit = a.findViewById(R.id.people_select_btn_commit);
        // The commit button's text holds the selected count, so for n = 3 this waits for
        // "(已选3人)确定".
        await(() -> commit.getText().toString().equals("(已选" + n + "人)确定"));
    }

    private static JSONObject result(Activity a) throws Exception {
        // Cancelling also ends with RESULT_OK. The outcome is told apart by "code" in the JSON: 0
        // for a selection or the address book's back, -1 for a cancel, 401 for a refused token.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new JSONObject(shadowOf(a).getResultIntent().getStringExtra("people"));
    }

    /** The ids of a committed selection, sorted; each entry carries exactly id, label and icon. */
    private static List<String> ids(Activity a) throws Exception {
        JSONObject result = result(a);
        assertEquals(0, result.getInt("code"));
        // "msg" is itself JSON array text. Sorting the ids makes the check independent of the
        // order people were ticked.
        JSONArray people = new JSONArray(result.getString("msg"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            assertEquals(3, p.length());
            assertTrue(p.has("label") && p.has("icon"));
            ids.add(p.getString("id"));
        }
        Collections.sort(ids);
        return ids;
    }

    /** The server is shared by the JVM: the app's one HTTP client goes through a closed port instead; returns the client to put back. */
    private static OkHttpClient unreachable() throws Exception {
        int closed;
        // Port 0 gets a free port, and closing the socket at once leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        OkHttpClient client = OkHttpManage.getInstance().getClient();
        // Every request now goes through an HTTP proxy on that closed port, so it fails to
        // connect. The shared server stays up for other tests.
        setClient(client.newBuilder().proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed))).build());
        return client;
    }

    private static void setClient(OkHttpClient client) throws Exception {
        // Writes OkHttpManage's private mClient field by reflection; this breaks if that field is
        // renamed.
        Field field = OkHttpManage.class.getDeclaredField("mClient");
        field.setAccessible(true);
        field.set(OkHttpManage.getInstance(), client);
    }

    private static int crumbs(Activity a) {
        // One breadcrumb per level: 1 at the root, and 3 after opening two levels below it.
        return ((RecyclerView) a.findViewById(R.id.rv_parts)).getAdapter().getItemCount();
    }

    @Test
    public void addressBookBrowsesLevelsAndReturnsOnBackAtTheRoot() throws Exception {
        PeopleAddressActivity a = start(PeopleAddressActivity.class, "token-zhangsan");
        // The address book has no commit button; its result comes from back or the title bar at
        // the root.
        assertEquals(View.GONE, a.findViewById(R.id.people_select_btn_commit).getVisibility());
        tap(a, "总部", false);
        tap(a, "组织部", false);
        await(() -> org(a, "组织一科") != null && org(a, "王五") != null);
        assertEquals(3, crumbs(a));
        // Below the root, back goes up one level instead of finishing the activity.
        a.onBackPressed();                       // up one level through the fragment's listener
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> org(a, "吴九") != null);
        assertEquals(2, crumbs(a));
        tap(a, "办公室", false);
        await(() -> org(a, "李四") != null);
        crumb(a, 0);                             // the root crumb
        await(() -> org(a, "总部") != null);
        assertEquals(1, crumbs(a));
        assertFalse(a.isFinishing());
        // Only back at the root finishes the address book, with code 0.
        a.onBackPressed();
        JSONObject result = result(a);
        assertEquals("点击了返回键", result.getString("msg"));
        assertEquals(0, result.getInt("code"));
    }

    @Test
    public void addressBookReturnsTheSelectionAtTheRoot() throws Exception {
        PeopleAddressActivity a = start(PeopleAddressActivity.class, "token-zhangsan");
        tap(a, "总部", false);
        tap(a, "组织部", false);
        await(() -> org(a, "王五") != null);
        ((TitleBar) a.findViewById(R.id.fragment_company_title)).getRightView().performClick();
        awaitCount(a, 3);
        crumb(a, 0);
        await(() -> org(a, "总部") != null);
        ((TitleBar) a.findViewById(R.id.fragment_company_title)).getLeftView().performClick();
        assertEquals(Arrays.asList("1003", "1004", "1005"), ids(a));
    }

    @Test
    public void peoplePickerTicksPeopleAndDepartmentsAndCommits() throws Exception {
        NewPeopleToSelectActivity a = start(NewPeopleToSelectActivity.class, "token-zhangsan");
        tap(a, "总部", false);
        tap(a, "吴九", true);
        awaitCount(a, 1);
        // A ticked department counts its own people and those of the department below it, so 1
        // becomes 4.
        tap(a, "组织部", true);                   // 王五, and 赵六 and 孙七 of 组织一科 below it
        awaitCount(a, 4);
        assertTrue(org(a, "组织部").findViewById(R.id.item_organization_check).isSelected());
        TitleBar bar = a.findViewById(R.id.fragment_company_title);
        bar.getRightView().performClick();       // select all: the ticked ones count once
        awaitCount(a, 7);
        // A second select all clears everything, including the earlier ticks, so the count returns
        // to 0.
        bar.getRightView().performClick();
        awaitCount(a, 0);
        a.findViewById(R.id.people_select_btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Committing with nobody selected only shows a toast and keeps the picker open.
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        tap(a, "组织部", true);
        awaitCount(a, 3);
        a.findViewById(R.id.people_select_btn_commit).performClick();
        assertEquals(Arrays.asList("1003", "1004", "1005"), ids(a));
    }

    @Test
    public void peoplePickerCrumbAndBackAtTheRootCancel() throws Exception {
        NewPeopleToSelectActivity a = start(NewPeopleToSelectActivity.class, "token-zhangsan");
        tap(a, "总部", false);
        tap(a, "组织部", false);
        await(() -> org(a, "王五") != null);
        crumb(a, 0);
        await(() -> org(a, "总部") != null);
        assertEquals(1, crumbs(a));
        // Back at the root of the picker cancels with code -1, even though people were shown a
        // level down.
        a.onBackPressed();
        JSONObject result = result(a);
        assertEquals("未选择联系人", result.getString("msg"));
        assertEquals(-1, result.getInt("code"));
    }

    @Test
    public void peoplePickerTitleBackAtTheRootCancels() throws Exception {
        NewPeopleToSelectActivity a = start(NewPeopleToSelectActivity.class, "token-zhangsan");
        await(() -> org(a, "总部") != null);
        ((TitleBar) a.findViewById(R.id.fragment_company_title)).getLeftView().performClick();
        assertEquals(-1, result(a).getInt("code"));
    }

    @Test
    public void groupPickerAddsGroupMembersAndOrganisationPeople() throws Exception {
        PeopleToSelectActivity a = start(PeopleToSelectActivity.class, "token-zhangsan");
        await(() -> row(a, R.id.fragment_people_recycler, R.id.item_group_name, "青年学习小组") != null);
        // Ticking a group adds its members; the counts show that ticking it again removes its
        // members, and the other group's members stay.
        row(a, R.id.fragment_people_recycler, R.id.item_group_name, "支部委员会").performClick();
        awaitCount(a, 3);                        // 1001, 1003, 1004
        row(a, R.id.fragment_people_recycler, R.id.item_group_name, "青年学习小组").performClick();
        awaitCount(a, 6);
        row(a, R.id.fragment_people_recycler, R.id.item_group_name, "支部委员会").performClick();
        awaitCount(a, 3);                        // 1002, 1005, 1006 stay
        // Switching to the organisation view keeps the selection made through groups, so rows
        // already selected show their check marks.
        a.findViewById(R.id.fragment_people_text_origin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, "总部", false);
        tap(a, "办公室", false);
        await(() -> org(a, "李四") != null);
        assertTrue(org(a, "李四").findViewById(R.id.item_organization_check).isSelected());
        assertFalse(org(a, "张三").findViewById(R.id.item_organization_check).isSelected());
        tap(a, "张三", true);
        awaitCount(a, 4);
        a.findViewById(R.id.people_select_btn_commit).performClick();
        // The person ticked in the organisation view is 1001, who had left the selection with the
        // first group.
        assertEquals(Arrays.asList("1001", "1002", "1005", "1006"), ids(a));
    }

    @Test
    public void refusedTokenShowsTheServerMessageOrClosesTheAddressBook() throws Exception {
        String msg = "登录已失效，请重新登录";
        NewPeopleToSelectActivity picker = start(NewPeopleToSelectActivity.class, "token-none");
        TextView warn = picker.findViewById(R.id.fragment_company_tv_warn);
        // The pickers stay open and show the server's message in place of the list.
        await(() -> warn.getVisibility() == View.VISIBLE);
        assertEquals(msg, warn.getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.fragment_company_recycler).getVisibility());

        PeopleToSelectActivity groups = start(PeopleToSelectActivity.class, "token-none");
        TextView groupWarn = groups.findViewById(R.id.fragment_people_tv_warn);
        await(() -> groupWarn.getVisibility() == View.VISIBLE);
        assertEquals(msg, groupWarn.getText().toString());

        PeopleAddressActivity book = start(PeopleAddressActivity.class, "token-none");
        // The address book closes instead, passing the server's message and a 401 code back.
        await(book::isFinishing);
        JSONObject result = result(book);
        assertEquals(msg, result.getString("msg"));
        assertEquals(401, result.getInt("code"));
    }

    @Test
    public void unreachableServerToastsOrClosesTheAddressBook() throws Exception {
        OkHttpClient client = unreachable();
        try {
            ShadowToast.reset();
            start(NewPeopleToSelectActivity.class, "token-zhangsan");
            // An unreachable server makes a picker only toast, while the address book below closes
            // with code -1 and the same text as msg.
            await(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));

            PeopleAddressActivity book = start(PeopleAddressActivity.class, "token-zhangsan");
            await(book::isFinishing);
            JSONObject result = result(book);
            assertEquals("请求数据失败", result.getString("msg"));
            assertEquals(-1, result.getInt("code"));
        } finally {
            // Restoring the original client lets later tests in the JVM reach the server again.
            setClient(client);
        }
    }

    /** A department ticked (or the address book's select all) with the server unreachable: the toast, and the loading goes. */
    @Test
    public void aDepartmentAddedWithTheServerUnreachableLeavesNoLoading() throws Exception {
        NewPeopleToSelectActivity picker = start(NewPeopleToSelectActivity.class, "token-zhangsan");
        PeopleToSelectActivity groups = start(PeopleToSelectActivity.class, "token-zhangsan");
        groups.selectFragment(CompanyOrganizationFragment.newInstance()); // its origin tap, with no double-tap clock left for the next test
        PeopleAddressActivity book = start(PeopleAddressActivity.class, "token-zhangsan");
        // All three screens load their root list first, so only the department request made after
        // the swap meets the closed port.
        for (Activity a : Arrays.asList(picker, groups, book)) {
            await(() -> org(a, "总部") != null);
        }
        OkHttpClient client = unreachable();
        try {
            for (Activity a : Arrays.asList(picker, groups, book)) {
                ShadowToast.reset();
                if (a == book) {
                    ((TitleBar) a.findViewById(R.id.fragment_company_title)).getRightView().performClick();
                } else {
                    tap(a, "总部", true);
                }
                await(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
                // The latest dialog, the loading shown for the request, must be gone once the
                // failure toast appears.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            setClient(client);
        }
    }
}
