/*
 * Drives the contact screens under Robolectric against the replacement servers after one account
 * has logged in. The screens covered are user detail, resume, global search, tag search,
 * group-member search, labels, departments, other companies and the main screen's contacts tab.
 * Most tests build an activity from an intent carrying the extras it reads, then use awaitShown to
 * wait until every expected text is among those that texts gathers from the view tree. The two
 * "does not crash" tests remove a fragment before its data arrives and then issue the same request
 * themselves. Waiting for that answer gives the main looper time to deliver the removed screen's
 * own answer, so the test fails if handling it throws.
 */
package cn.rongcloud.rce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.RceLibrary;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.ResumeDetailVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contact.ContactLabelActivity;
import cn.rongcloud.rce.ui.contact.OrganizationActivity;
import cn.rongcloud.rce.ui.contact.OtherCompanyActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.contact.UserResumeActivity;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import replacement.server.ReplacementServer;

/** The contacts, user-detail and search screens against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    /**
     * Made fresh in setUp for each test and stopped in tearDown.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = RceLibrary.startServers();
        RceLibrary library = RceLibrary.startApp(server);
        // The login's sync fills the local database that several tests wait on before opening a
        // screen.
        library.login("zhangsan", "zs-123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userDetailShowsCompanyDepartmentDutyAndEmailOnTheFirstOpening() throws Exception {
        // Waits until the sync has stored company c1 and u2's organisation entries, so the detail
        // screen has everything on its first opening rather than after a refresh.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return CompanyTask.getInstance().getCompanyInfoFromDb("c1") != null
                        && !OrganizationTask.getInstance().getAllOrganizationInfoFromDb("u2", false).isEmpty();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra(Const.USER_ID, "u2");

        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();

        // The expected texts are the name, company, department, duty and email.
        awaitShown(detail.getWindow().getDecorView(), "李四", "云帆科技", "客户端组", "测试工程师", "lisi@yunfan.example");
    }

    @Test
    public void globalSearchByPinyinInitialsListsTheStaff() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", SearchActivity.TYPE_SUMMARY_SEARCH);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // Two pinyin initials must find the staff row, shown with its department path joined by
        // '/'.
        search.searchBar.setSearchText("zs");

        awaitShown(search.findViewById(R.id.fragment_container), "张三", "云帆科技/研发中心/客户端组");
    }

    @Test
    public void tagSearchListsTheStaffOfThePickedTag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", SearchActivity.TYPE_LABLE_SEARCH);
        // This first screen lists the account's tags.
        SearchActivity tags = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        awaitShown(tags.findViewById(R.id.fragment_container), "党员", "移动开发");

        // Picking a tag and pressing finish starts a second SearchActivity for that tag, which is
        // built below from the recorded intent.
        find(tags.findViewById(R.id.fragment_container), "移动开发").performClick();
        tags.emm_lable_search_finsh.performClick();

        Intent next = shadowOf(tags).getNextStartedActivity();
        SearchActivity people = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        awaitShown(people.findViewById(R.id.fragment_container), "张三", "李四");
        // A staff member outside the picked tag must not be listed, which shows the list is
        // filtered by tag.
        assertFalse(texts(people.findViewById(R.id.fragment_container)).contains("王五"));
    }

    @Test
    public void removeMembersSearchNamesAMemberFoundByMobile() throws Exception {
        final List<GroupMemberInfo> members = new ArrayList<>();
        // Fetches g2's member list and waits for it first, so the delete-mode search has members
        // to match.
        GroupTask.getInstance().getGroupMemberList("g2", new SimpleResultCallback<List<GroupMemberInfo>>() {
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                members.addAll(result);
            }
        }, true);
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !members.isEmpty();
            }
        });
        // The empty selection list means no member is pre-chosen for removal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", SearchActivity.TYPE_GROUP_MEMBER_DELETE)
                .putExtra(SearchActivity.GROUP_ID, "g2").putStringArrayListExtra(SearchActivity.SELECTED_DELETE_GROUP_MEMBER, new ArrayList<String>());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // A mobile number rather than a name must find the member.
        search.searchBar.setSearchText("13800000002");

        awaitShown(search.findViewById(R.id.fragment_container), "李四");
    }

    @Test
    public void resumeScreenShowsTheServersResume() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserResumeActivity.class).putExtra(Const.USER_ID, "u2");

        Activity resume = Robolectric.buildActivity(UserResumeActivity.class, intent).setup().get();

        // The description appears after the rce_tv_indent_replacement string, so the expected text
        // joins the two.
        awaitShown(resume.getWindow().getDecorView(), "测试工程师", "客户端测试与发布验收",
                resume.getString(R.string.rce_tv_indent_replacement) + "2019 年加入云帆科技，负责移动端自动化测试。");
    }

    @Test
    public void resumeScreenLeftBeforeTheResumeArrivesDoesNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserResumeActivity.class).putExtra(Const.USER_ID, "u2");
        // The controller holds the activity instance before any lifecycle step, so the callback
        // below can be registered before the fragment exists.
        final ActivityController<UserResumeActivity> resume = Robolectric.buildActivity(UserResumeActivity.class, intent);
        // The screen closes as soon as the resume shows, before the main looper runs the answer.
        resume.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Removing the fragment as soon as its view is made means its pending answer arrives
            // for a fragment that is no longer added.
            public void onFragmentViewCreated(FragmentManager manager, Fragment shown, View view, Bundle state) {
                manager.beginTransaction().remove(shown).commit();
            }
        }, false);
        // setup runs the lifecycle through to resume, and the callback registered beforehand sees
        // the fragment's first view.
        resume.setup();
        final List<ResumeDetailVO> answered = new ArrayList<>();

        // A second request for the same resume. Waiting for its answer lets the removed screen's
        // answer be delivered in the meantime. The test asserts nothing beyond finishing without
        // an exception.
        EMMTask.getInstance().getPersonResume("u2", new AcEmmHttpClientHelper.ResultCallback<ResumeDetailVO>() {
            public void onSuccess(ResumeDetailVO result) {
                answered.add(result);
            }

            public void onFail(RceErrorCode code, ResumeDetailVO result) {
                answered.add(result);
            }
        });

        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !answered.isEmpty();
            }
        });
    }

    @Test
    public void resumeOfAStaffWithoutOneFailsWithTheServersCode() throws Exception {
        final List<RceErrorCode> failed = new ArrayList<>();

        // u3 has no resume on the server.
        EMMTask.getInstance().getPersonResume("u3", new AcEmmHttpClientHelper.ResultCallback<ResumeDetailVO>() {
            public void onSuccess(ResumeDetailVO resume) {
            }

            public void onFail(RceErrorCode code, ResumeDetailVO resume) {
                failed.add(code);
            }
        });

        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !failed.isEmpty();
            }
        });
        // The server's code must reach onFail mapped to STAFF_NOT_FOUND.
        assertEquals(RceErrorCode.STAFF_NOT_FOUND, failed.get(0));
    }

    @Test
    public void contactsTabGivenANewViewListsEachRowOnce() throws Exception {
        // The login's sync stores the star contacts; the tab reads them once, when it opens.
        final List<StaffInfo> stars = new ArrayList<>();
        // Each poll starts a new query and sleeps 50 ms so its answer can land before the check.
        // Repeated answers may add duplicates to stars, which does no harm because only emptiness
        // is tested.
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                UserTask.getInstance().getStarContactList(new SimpleResultCallback<List<StaffInfo>>() {
                    public void onSuccessOnUiThread(List<StaffInfo> result) {
                        stars.addAll(result);
                    }
                });
                Thread.sleep(50);
                return !stars.isEmpty();
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_tab_contacts).performClick();
        // Runs the tab switch's pending work so that the contacts fragment and its view exist.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment contacts = main.getSupportFragmentManager().findFragmentById(R.id.rce_main_content);
        // The row count is read only after both star contacts are shown.
        int rows = awaitStarContacts((RecyclerView) contacts.getView()).getAdapter().getItemCount();

        // As a pager or the back stack does: the view goes and a new one is made.
        main.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        // Detach followed by attach, each with commitNow, destroys the fragment's view and builds
        // a new one at once on the same fragment instance.
        main.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();

        // The same count on the new view shows that rows were not added again on top of the
        // earlier ones.
        assertEquals(rows, awaitStarContacts((RecyclerView) contacts.getView()).getAdapter().getItemCount());
    }

    @Test
    public void contactsTabLeftBeforeTheOrganisationArrivesDoesNotCrash() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_tab_contacts).performClick();
        // Executing the tab switch now makes the contacts fragment exist so it can be removed.
        main.getSupportFragmentManager().executePendingTransactions();
        // The contacts close at once, before the main looper runs the answer.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentById(R.id.rce_main_content)).commitNow();
        final List<RootOrgDataVO> answered = new ArrayList<>();

        // The same organisation request the tab makes. Waiting for its answer gives the removed
        // tab's answer time to arrive.
        EMMTask.getInstance().getOrgRootList(new AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO>() {
            public void onSuccess(RootOrgDataVO result) {
                answered.add(result);
            }

            public void onFail(RceErrorCode code, RootOrgDataVO result) {
                answered.add(result);
            }
        });

        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return !answered.isEmpty();
            }
        });
    }

    @Test
    public void labelScreenListsMyLabelsAndTheUsersOfOne() throws Exception {
        ArrayList<CrumbView.CrumbNode> crumbs = new ArrayList<>();
        // A single crumb with an empty id is the root of labels, which lists the account's labels.
        crumbs.add(new CrumbView.CrumbNode("标签", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactLabelActivity.class).putParcelableArrayListExtra(Const.CRUMB_DATA, crumbs);

        Activity labels = Robolectric.buildActivity(ContactLabelActivity.class, intent).setup().get();
        awaitShown(labels.getWindow().getDecorView(), "周报小组", "羽毛球");

        // Adding a crumb with label id 1 makes the same screen list that label's users. Putting
        // the list again replaces the earlier extra.
        crumbs.add(new CrumbView.CrumbNode("周报小组", "1"));
        intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbs);
        Activity users = Robolectric.buildActivity(ContactLabelActivity.class, intent).setup().get();
        awaitShown(users.getWindow().getDecorView(), "李四", "王五");
    }

    @Test
    public void departmentKeepsItsPathWhenBackOpensTheParent() throws Exception {
        ArrayList<CrumbView.CrumbNode> crumbs = new ArrayList<>();
        // A three-level path of company c1, department d1 and sub-department d11.
        crumbs.add(new CrumbView.CrumbNode("云帆科技", "c1"));
        crumbs.add(new CrumbView.CrumbNode("研发中心", "d1"));
        crumbs.add(new CrumbView.CrumbNode("客户端组", "d11"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class).putParcelableArrayListExtra(Const.CRUMB_DATA, crumbs);
        OrganizationActivity team = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();

        // Back must start the parent screen with a path that ends at d1.
        team.onBackPressed();
        ArrayList<CrumbView.CrumbNode> parent = shadowOf(team).getNextStartedActivity().getParcelableArrayListExtra(Const.CRUMB_DATA);
        assertEquals("d1", parent.get(parent.size() - 1).id);

        // The option action must still start from d11, so going back did not shorten this screen's
        // own path.
        team.onOptionClick();
        assertEquals("d11", shadowOf(team).getNextStartedActivity().getStringExtra("departId"));
    }

    @Test
    public void otherCompaniesScreenListsTheCompanies() throws Exception {
        // Type 1 is the only value these tests pass for this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCompanyActivity.class).putExtra(Const.OTHER_COMPANY_GROUP_TYPE, 1);

        Activity companies = Robolectric.buildActivity(OtherCompanyActivity.class, intent).setup().get();

        awaitShown(companies.getWindow().getDecorView(), "云帆科技有限公司");
    }

    /**
     * Waits until MainScreenTest.row finds rows for both star contacts in the list, then returns
     * the same list so the caller can read its adapter.
     */
    private static RecyclerView awaitStarContacts(final RecyclerView list) throws Exception {
        RceLibrary.await(new Callable<Boolean>() {
            public Boolean call() {
                return MainScreenTest.row(list, "李四") != null && MainScreenTest.row(list, "赵六") != null;
            }
        });
        return list;
    }

    private static void awaitShown(final View view, final String... wanted) throws Exception {
        final List<String> shown = new ArrayList<>();
        try {
            RceLibrary.await(new Callable<Boolean>() {
                public Boolean call() {
                    // Main-looper work posted by callbacks runs on every poll, so views updated
                    // there are seen.
                    ShadowLooper.idleMainLooper();
                    // Cleared on each poll so that the failure message holds only the latest
                    // snapshot.
                    shown.clear();
                    shown.addAll(texts(view));
                    for (String text : wanted) {
                        if (!shown.contains(text)) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        } catch (AssertionError e) {
            // Keeps the wait's own error as the cause and adds the texts last seen, to show what
            // the screen held.
            throw new AssertionError("shown: " + shown, e);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a view shows, its visible text views in order (list rows from their adapters). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A null view, or one that is GONE or INVISIBLE, contributes nothing, and its subtree is
        // skipped with it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Adapter-backed lists are read through their adapters, one row per item, so items not
        // laid out still count. Their children are not walked as well, since that would list the
        // laid-out rows twice.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes getView build a new row view, with the list passed as
                // its parent.
                texts.addAll(texts(list.getAdapter().getView(i, null, (ViewGroup) view)));
            }
            return texts;
        }
        // Other groups, including RecyclerView since it is not an AdapterView, are walked child by
        // child in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
