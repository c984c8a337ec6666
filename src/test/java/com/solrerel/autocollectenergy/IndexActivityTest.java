/*
 * Robolectric tests that drive IndexActivity through its start button, dialogs and menu against
 * the in-process Bmob tables. Every database step is followed by idle(), because the Bmob here
 * posts each answer to the main looper, so listeners and the assertions inside them run only then.
 * Script runs are counted from log entries tagged main.js, and a device is aged by rewriting its
 * TbPhone row's first run. Re-initializing Bmob with a blank id makes every later database call
 * fail, which shows what still works without the database.
 */
package com.solrerel.autocollectenergy;

import static com.solrerel.autocollectenergy.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrerel.autocollectenergy.entity.TbConfiguration;
import com.solrerel.autocollectenergy.entity.TbPhone;
import com.solrerel.autocollectenergy.entity.TbUpdate;
import com.solrerel.autocollectenergy.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Milliseconds in a day, 86,400,000; the L keeps the product long, so 31 * DAY at
     * registeredDaysAgo is 2,678,400,000, which would overflow an int.
     */
    static final long DAY = 24L * 3600 * 1000;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with a freshly initialized database and the
        // permission granted.
        app = application();
    }

    /**
     * The application of this test, with the stand-ins up and the phone-state permission granted.
     */
    static Application application() throws Exception {
        Backend.payServer();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application, so this initialize clears the tables and
        // no rows carry over between tests; a non-blank id is needed, since a blank one makes
        // every call fail.
        Bmob.initialize(app, "test");
        // Without this grant the device id comes out empty, as
        // withoutPhoneStatePermissionTheDeviceIdIsEmpty shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where Bmob posts listener answers;
        // without it done would not yet have been called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // Runs during idle() below, so a failed save throws from this helper in the test's
                // own thread.
                assertNull(e);
            }
        });
        idle();
    }

    static TbPhone phoneRow() {
        List<TbPhone> rows = new ArrayList<>();
        new BmobQuery<TbPhone>("TbPhone").findObjects(new FindListener<TbPhone>() {
            @Override
            public void done(List<TbPhone> list, BmobException e) {
                // On a database error the list is null and addAll throws, so this helper needs
                // Bmob initialized with a working id.
                rows.addAll(list);
            }
        });
        idle();
        // No filter is set, so this is the table's first row, or null when the device never
        // registered.
        return rows.isEmpty() ? null : rows.get(0);
    }

    static void change(TbPhone phone, TbPhone changes) {
        // Only the non-null fields of changes reach the row, which is found by phone's objectId;
        // the row's other columns keep their values.
        changes.update(phone.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                assertNull(e);
            }
        });
        idle();
    }

    static int scriptRuns() {
        return ShadowLog.getLogsForTag("main.js").size();
    }

    static IndexActivity clickStart(IndexActivity activity) {
        activity.findViewById(R.id.btn_start).performClick();
        // The click starts database queries whose answers arrive only when the looper is idled.
        idle();
        return activity;
    }

    /**
     * Runs the first start of this device and moves its first run the given days back.
     */
    static IndexActivity registeredDaysAgo(int days) throws Exception {
        IndexActivity activity = clickStart(Robolectric.setupActivity(IndexActivity.class));
        // The first run must finish before the row is rewritten, or the activity's own writes
        // could follow the change.
        waitFor(() -> scriptRuns() == 1);
        TbPhone changes = new TbPhone();
        // For days = 2 this sets first run 172,800,000 ms before now, stored to the second.
        changes.setFirstRun(new BmobDate(new Date(System.currentTimeMillis() - days * DAY)));
        change(phoneRow(), changes);
        return activity;
    }

    static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Gives null for a view that is not visible, so assertNull on a button means the dialog
        // hides it; the cast holds for buttons too, as Button is a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void launcherActivityHasToolbarAsActionBarAndStartButton() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this checks that IndexActivity is the
        // entry point.
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        assertEquals("自动收取能量", toolbar.getTitle());
        assertTrue(activity.findViewById(R.id.btn_start).isShown());
    }

    @Test
    public void firstRunRegistersThePhoneUnpaidAndRunsTheScript() throws Exception {
        clickStart(Robolectric.setupActivity(IndexActivity.class));
        TbPhone phone = phoneRow();
        assertFalse(phone.isPaid());
        // The stored date keeps only whole seconds, so the parsed time is at most a second early;
        // 5000 ms leaves room for a slow run.
        assertTrue(System.currentTimeMillis() - BmobDate.getTimeStamp(phone.getFirstRun().getDate()) < 5000);
        waitFor(() -> scriptRuns() == 1);
    }

    @Test
    public void trialUsesTheConfiguredDaysAndContinueRunsTheScript() throws Exception {
        // The trial length comes from this configuration row, and the expected message names the
        // days left after a first run two days back.
        save(new TbConfiguration(null, 300, 5, app.getPackageName()));
        clickStart(registeredDaysAgo(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您处于试用期！试用期还有2天！", text(dialog, R.id.tv_message));
        assertEquals("立即支付", text(dialog, R.id.btn_left));
        // The right button continues: the dialog closes and the script runs a second time, the
        // first having run in registeredDaysAgo.
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> scriptRuns() == 2);
    }

    @Test
    public void expiredTrialOffersOnlyPayAndTheBackKeyKeepsTheDialog() throws Exception {
        // No configuration row is saved, and a first run 31 days back is past the trial.
        clickStart(registeredDaysAgo(31));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的试用期已到期！请支付！", text(dialog, R.id.tv_message));
        assertEquals("立即支付", text(dialog, R.id.btn_left));
        assertNull(text(dialog, R.id.btn_right));
        // The expired dialog cannot be dismissed with back, and the script count stays at the one
        // run from registration.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, scriptRuns());
    }

    @Test
    public void paidRowStoresThePaidMarkWhichThenRunsWithoutTheDatabase() throws Exception {
        IndexActivity activity = registeredDaysAgo(31);
        TbPhone paid = new TbPhone();
        paid.setPaid(true);
        change(phoneRow(), paid);
        clickStart(activity);
        waitFor(() -> scriptRuns() == 2);
        // Same Application, so the tables stay and only the id turns blank; every later database
        // call now fails.
        Bmob.initialize(app, "");
        clickStart(activity);
        waitFor(() -> scriptRuns() == 3);
        // The third run succeeds with no error toast, so the paid mark saved after the second run
        // is read locally.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void freeSwitchRunsTheScriptWithoutATrial() throws Exception {
        save(new TbConfiguration("&c@$3e!#bgHQBd^5", null, null, app.getPackageName()));
        clickStart(Robolectric.setupActivity(IndexActivity.class));
        waitFor(() -> scriptRuns() == 1);
        // With the free switch the device is never registered.
        assertNull(phoneRow());
        assertEquals("8*^G6CMy@G$F^joA", SpUtils.getString(app, "paid_key", ""));
    }

    @Test
    public void menuOpensTheSettings() {
        IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS",
                settings.findPreference("accessibility_settings").getIntent().getAction());
    }

    @Test
    public void updateDialogOnlyFromVersionCode203() {
        save(new TbUpdate(202, "2.0.2", true, app.getPackageName()));
        Robolectric.setupActivity(IndexActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // getBoolean's default here is true, so false proves the activity wrote the flag for
        // version 202.
        assertFalse(SpUtils.getBoolean(app, "sp_is_force_update", true));

        // The 202 row stays in the table beside this one.
        save(new TbUpdate(203, "2.0.3", true, app.getPackageName()));
        Robolectric.setupActivity(IndexActivity.class);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.tv_message).startsWith("发现新版本 v2.0.3"));
        assertEquals("确认", text(dialog, R.id.btn_right));
        assertTrue(SpUtils.getBoolean(app, "sp_is_force_update", false));
        // A stored time above 0 shows the check time was written when the dialog was shown.
        assertTrue(SpUtils.getLong(app, "sp_lasttime_check_update", 0L) > 0);
    }

    @Test
    public void withoutPhoneStatePermissionTheDeviceIdIsEmpty() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        clickStart(Robolectric.setupActivity(IndexActivity.class));
        assertEquals("设备id为空", ShadowToast.getTextOfLatestToast());
        assertNull(phoneRow());
    }

    @Test
    public void databaseErrorAsksToCheckTheNetwork() {
        IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
        // Set after setup, so only the click's database calls fail.
        Bmob.initialize(app, "");
        clickStart(activity);
        assertEquals("当前网络不可用,请检查你的网络设置", ShadowToast.getTextOfLatestToast());
    }
}
