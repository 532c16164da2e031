/*
 * Covers the student (school) and address screens reached from the "my" tab, against the served
 * data. Both lists are checked for loading, setting the default, deleting, editing, adding and the
 * count caps, and adding is checked for the input it refuses. Shared helpers open a "my" tab
 * entry, wait for a fetch to settle, find a row's view by data index, draw a finger across a view,
 * find a dialog by title, sign in with saved credentials, answer a text dialog and pick a class.
 * Many checks read MyApplication's static fields, which change when server answers arrive, so they
 * are waited for rather than read at once.
 */
package com.selvovia.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selvovia.su.dataclass.Student;
import com.selvovia.su.dataclass.Address;
import com.selvovia.su.goods.ShoplistActivity;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.my.ClassActivity;
import com.selvovia.su.my.EditAddressActivity;
import com.selvovia.su.my.AddschoolActivity;
import com.selvovia.su.my.MyschoolActivity;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentTest {
    /** The "my" tab's entry with that id, opened from the tabs. */
    static Activity open(Activity home, int entry) throws Exception {
        // The "my" tab is shown first, because its entry views appear only after that, hence the
        // wait.
        home.findViewById(R.id.user_layout).performClick();
        AppHost.waitFor(() -> home.findViewById(entry) != null);
        home.findViewById(entry).performClick();
        return AppHost.next(home);
    }

    /**
     * Lets a student or address fetch finish: HttpPost refills the shared list on the main thread
     * and the screen redraws 700 ms later, so the main looper (and the list's layout) waits till then.
     */
    static void reload() throws InterruptedException {
        Thread.sleep(700);
        AppHost.waitFor(() -> HttpPost.mclient.dispatcher().runningCallsCount() == 0);
    }

    /** The view with that id in the list's row for data index i, once laid out. */
    static View row(ListView list, int i, int id) {
        // Position i + 1 skips the refresh header, and subtracting the first visible position
        // turns it into a child index; e.g. data index 2 with position 1 first visible is child 2.
        // It waits until no layout is pending and that child exists.
        AppHost.waitFor(() -> !list.isLayoutRequested() && list.getChildAt(i + 1 - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** A finger drawn across the view from (x0,y0) to (x1,y1), the main looper idling between events. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share down time t, with event times 20 ms apart, so the gesture spans 220 ms
        // in all.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves in equal steps; e.g. from y 50 to y 400 each step is 35 px.
        for (int i = 1; i <= 10; i++) {
            // Idling before each event lets work posted by the previous one run first.
            shadowOf(getMainLooper()).idle();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        shadowOf(getMainLooper()).idle();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The last shown dialog with that title, or null. */
    static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The loop keeps the last match, so a later dialog with the same title wins; titles go
            // through String.valueOf, so a dialog with no title compares as "null".
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found = (AlertDialog) d;
        }
        return found;
    }

    /** Signs in with that phone as a start with saved credentials does, and waits for the loads. */
    static Activity signIn(String phone) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", phone).putString("PASSWORD", "123456").putInt("versionCode", 1).commit();
        Activity home = AppHost.launch(new Intent());
        // Ready once signed in, with no HTTP call running and a dialog shown.
        AppHost.waitFor(() -> MyApplication.islogin && HttpPost.mclient.dispatcher().runningCallsCount() == 0
                && ShadowAlertDialog.getLatestAlertDialog() != null); // the update notice
        return home;
    }

    /** Taps the button and answers its text dialog with text. */
    static void enter(Activity a, int button, String text) {
        a.findViewById(button).performClick();
        // The dialog used is the latest one shown, so the button must open its text dialog
        // directly.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the positive button finish before the caller reads the
        // result.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the class list's row (ClassActivity started for result by the class button). */
    static void pickClass(Activity add, int row) {
        add.findViewById(R.id.add_class_btn).performClick();
        ShadowActivity.IntentForResult r = shadowOf(add).getNextStartedActivityForResult();
        // The started ClassActivity is not launched automatically; it is built by hand from the
        // requested intent, and its result goes back by hand.
        Activity pick = Robolectric.buildActivity(ClassActivity.class, r.intent).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.class_list);
        // A negative row counts from the end: -1 means getCount() - 1, the last row.
        list.performItemClick(null, row < 0 ? list.getCount() + row : row, 0);
        shadowOf(add).receiveResult(r.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void studentListSetsDefaultDeletesEditsAndCaps() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        Activity school = open(home, R.id.my_school);
        reload();
        assertTrue(school instanceof MyschoolActivity);
        ListView list = (ListView) school.findViewById(R.id.school_list);
        // Data index 1 is 张小红, not yet the default.
        assertEquals("张小红", text(list, 1, R.id.myschool_name_text));
        assertEquals("设为默认", text(list, 1, R.id.myschool_mr_text));

        // Making student 2 the default also sets the school id to 2 and the school name.
        row(list, 1, R.id.myschool_mr_btn).performClick();
        AppHost.waitFor(() -> MyApplication.studentid == 2);
        assertEquals(2, MyApplication.schoolid);
        // called off the main thread as the list does, it returns the server's answer
        assertTrue(CompletableFuture.supplyAsync(() -> HttpPost.studentdefault(2, MyApplication.userid, school)).get());
        assertEquals("明德初级中学", MyApplication.school);
        // pulled down: the list is loaded again from the server, which keeps only student 2 default
        Student before = MyApplication.students.get(0);
        drag(list, 100, 50, 100, 400);
        reload();
        // The reload is done when the list holds two new students and row 0 now offers 设为默认.
        AppHost.waitFor(() -> MyApplication.students.size() == 2 && MyApplication.students.get(0) != before
                && "设为默认".equals(text(list, 0, R.id.myschool_mr_text)));
        assertEquals("默认学校", text(list, 1, R.id.myschool_mr_text));

        // Deleting student 2, the default, leaves student 1 as the default with school id 1.
        row(list, 1, R.id.myschool_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> MyApplication.studentid == 1);
        assertEquals(1, MyApplication.students.size());
        assertEquals(1, MyApplication.schoolid);

        // The edit button starts AddschoolActivity with action 1 and the row's position, 0.
        row(list, 0, R.id.myschool_edit_btn).performClick();
        Intent edit = shadowOf(school).getNextStartedActivity();
        assertEquals(AddschoolActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("action", -1));
        assertEquals(0, edit.getIntExtra("position", -1));

        // Categories must be loaded before the uniforms button opens the goods list, and that list
        // is not the all-goods one.
        AppHost.waitFor(() -> !MyApplication.caterory.isEmpty());
        school.findViewById(R.id.add_school_bxxf).performClick();
        Intent uniforms = shadowOf(school).getNextStartedActivity();
        assertEquals(ShoplistActivity.class.getName(), uniforms.getComponent().getClassName());
        assertFalse(uniforms.getBooleanExtra("isallgoods", true));

        row(list, 0, R.id.myschool_delete_btn).performClick(); // the last one: no default is left
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> MyApplication.students.isEmpty());
        // Student id and school id drop to 0 and the school name is empty, so the expected string
        // ends with a space.
        assertEquals("0 0 ", MyApplication.studentid + " " + MyApplication.schoolid + " " + MyApplication.school);
        school.findViewById(R.id.add_school_bxxf).performClick();
        // With no student left, the uniforms button shows a prompt dialog instead of the list.
        assertNotNull(dialog("请添加后操作"));

        school.findViewById(R.id.add_school_btn).performClick();
        // Below the cap, the add button starts AddschoolActivity; once the list is filled to 10
        // students, it shows the cap dialog instead.
        assertEquals(AddschoolActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
        while (MyApplication.students.size() < 10) MyApplication.students.add(new Student());
        school.findViewById(R.id.add_school_btn).performClick();
        assertNotNull(dialog("数量已达上限请删除后操作"));
    }

    @Test
    public void schoolCodeDialogLeadsToAddingAFirstStudentThenEditingIt() throws Exception {
        AppHost.serve();
        signIn("13800000002");
        MyApplication.myaddress.add(new Address()); // an address kept already: not the student count
        // Built with extra ff set to 3, the frame activity for user 2 shows the school code
        // dialog.
        Activity frame = Robolectric.buildActivity(FrameLayoutActivity.class, new Intent().putExtra("ff", 3)).setup().get();
        AlertDialog code = dialog("请输入学校代码");
        ((EditText) code.findViewById(R.id.dialog_edit)).setText("100003");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Code 100003 leads to AddschoolActivity, whose school name is then fetched.
        Activity add = AppHost.next(frame);
        TextView schoolName = (TextView) add.findViewById(R.id.add_schollname_text);
        AppHost.waitFor(() -> schoolName.getText().toString().equals("实验小学"));

        // Row -1 picks the class list's last row, here 六年级2班.
        pickClass(add, -1);
        assertEquals("六年级2班", ((TextView) add.findViewById(R.id.add_class_text)).getText().toString());
        enter(add, R.id.add_studentname_btn, "王小华");
        // A single tap on the gender button gives 男.
        add.findViewById(R.id.add_gender_btn).performClick();
        add.findViewById(R.id.birthday_btn).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the screen shows 2014/5/9.
        date.updateDate(2014, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2014/5/9", ((TextView) add.findViewById(R.id.birthday_text)).getText().toString());
        enter(add, R.id.height_btn, "125");
        enter(add, R.id.weight_btn, "24.5");
        add.findViewById(R.id.save_school_btn).performClick();
        // The first student saved becomes the default, sets the school to 3 and offers a jump to
        // the school's uniforms.
        AppHost.waitFor(() -> MyApplication.studentid != 0);
        AppHost.waitFor(() -> dialog("是否跳转本校校服") != null);
        Student s = MyApplication.students.get(0);
        assertEquals(3, MyApplication.schoolid);
        assertEquals("实验小学", MyApplication.school);
        assertTrue(s.isIsdefault());
        // Class 602 and grade 6 come from the picked class.
        assertEquals("男 2014/5/9 125 24.5 602 6", s.getSex() + " " + s.getBirthday() + " " + s.getHeight() + " "
                + s.getWeight() + " " + s.getClassid() + " " + s.getGradeid());

        // Built directly with action 1 and position 0 to edit the student just added; while
        // editing, the school code button is disabled.
        Activity edit = Robolectric.buildActivity(AddschoolActivity.class,
                new Intent().putExtra("action", 1).putExtra("position", 0)).setup().get();
        assertFalse(edit.findViewById(R.id.add_schoolid_btn).isEnabled());
        enter(edit, R.id.height_btn, "131");
        edit.findViewById(R.id.save_school_btn).performClick();
        // Saving an edit changes the one student in place and adds none.
        AppHost.waitFor(() -> edit.isFinishing() && MyApplication.students.size() == 1
                && MyApplication.students.get(0).getHeight().equals("131"));
    }

    @Test
    public void addingRefusesWrongMeasurementsAndUnknownCodesAndTakesATypedClass() throws Exception {
        AppHost.serve();
        AppHost.signedInStart();
        Activity add = Robolectric.buildActivity(AddschoolActivity.class).setup().get();
        // Before a school code is entered, the class button shows a dialog instead of the class
        // list.
        add.findViewById(R.id.add_class_btn).performClick();
        assertNotNull(dialog("请输入正确的学校代码"));
        enter(add, R.id.add_schoolid_btn, "100001");
        TextView schoolName = (TextView) add.findViewById(R.id.add_schollname_text);
        AppHost.waitFor(() -> schoolName.getText().toString().equals("阳光小学"));
        // Class row 0 leads to a dialog asking for the full class, which is answered with a typed
        // class.
        pickClass(add, 0);
        ((EditText) dialog("请输入完整的班级信息").findViewById(R.id.dialog_edit)).setText("一年级(9)班");
        dialog("请输入完整的班级信息").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(add, R.id.add_studentname_btn, "张小刚");
        add.findViewById(R.id.add_gender_btn).performClick();
        add.findViewById(R.id.birthday_btn).performClick();
        ((DatePickerDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Height refuses empty input with one toast and 1000 with the digits toast; bust refuses
        // empty input with the digits toast.
        enter(add, R.id.height_btn, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        enter(add, R.id.height_btn, "1000");
        assertEquals("请输入阿拉伯数字", ShadowToast.getTextOfLatestToast());
        enter(add, R.id.bust_btn, "");
        assertEquals("请输入阿拉伯数字", ShadowToast.getTextOfLatestToast());
        enter(add, R.id.weight_btn, "30");
        // Save is refused while fields are still missing; the dialog is kept so a later one can be
        // told apart.
        add.findViewById(R.id.save_school_btn).performClick();
        AlertDialog incomplete = dialog("请完整填写个人信息");
        assertNotNull(incomplete);

        enter(add, R.id.height_btn, "130.5");
        enter(add, R.id.add_schoolid_btn, "999999");
        // With unknown code 999999, the class button keeps being clicked until it no longer starts
        // the class list.
        AppHost.waitFor(() -> {
            add.findViewById(R.id.add_class_btn).performClick();
            return shadowOf(add).getNextStartedActivityForResult() == null;
        });
        add.findViewById(R.id.save_school_btn).performClick();
        // assertNotSame shows a second incomplete dialog was shown, not the first one still on
        // screen.
        assertNotSame(incomplete, dialog("请完整填写个人信息"));

        enter(add, R.id.add_schoolid_btn, "100001");
        // Back on 100001, the class button starts the list again and the save goes through with
        // the typed class.
        AppHost.waitFor(() -> {
            add.findViewById(R.id.add_class_btn).performClick();
            return shadowOf(add).getNextStartedActivityForResult() != null;
        });
        add.findViewById(R.id.save_school_btn).performClick();
        AppHost.waitFor(add::isFinishing);
        HttpPost.getstudent(MyApplication.userid, add); // as the student list does on resume
        AppHost.waitFor(() -> MyApplication.students.size() == 3);
        Student s = MyApplication.students.get(2);
        // A typed class gets class id 0, and the new student is not the default; student 1 stays
        // the default.
        assertEquals("张小刚 一年级(9)班 0 130.5 false", s.getName() + " " + s.getClassname() + " " + s.getClassid()
                + " " + s.getHeight() + " " + s.isIsdefault());
        assertEquals(1, MyApplication.studentid);

        // two students deleted before the first answer comes: each answer drops its own
        ListView list = (ListView) Robolectric.buildActivity(MyschoolActivity.class).setup().get().findViewById(R.id.school_list);
        reload();
        // The queue is held until start, so both deletes are sent before either is answered.
        RequestQueue held = AppHost.oneByOne();
        for (int i = 0; i < 2; i++) {
            row(list, i, R.id.myschool_delete_btn).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        held.start();
        // Each answer removes its own student, so of the three only 张小刚 remains.
        AppHost.waitFor(() -> MyApplication.students.size() == 1);
        assertEquals("张小刚", MyApplication.students.get(0).getName());
    }

    /** Fills the address screen: the texts typed, the region picked from its lists. */
    static void fill(Activity edit, String name, String phone, String province, String city, String county,
                     String detail, String postcode) {
        ((EditText) edit.findViewById(R.id.edit_address_name)).setText(name);
        ((EditText) edit.findViewById(R.id.edit_address_phone)).setText(phone);
        int[] ids = {R.id.edit_address_province, R.id.edit_address_city, R.id.edit_address_county};
        String[] picks = {province, city, county};
        for (int i = 0; i < 3; i++) {
            edit.findViewById(ids[i]).performClick();
            ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Each region is picked by its text among the dialog's items, not by position.
            d.clickOnItem(Arrays.asList(d.getItems()).indexOf(picks[i]));
        }
        ((EditText) edit.findViewById(R.id.edit_address_detail)).setText(detail);
        ((EditText) edit.findViewById(R.id.edit_address_postcode)).setText(postcode);
    }

    static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i, id)).getText().toString();
    }

    @Test
    public void addressListSetsDefaultEditsDeletesAddsAndCaps() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        Activity addresses = open(home, R.id.my_address);
        reload();
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        // Row 1 is 李芳's address, not yet the default.
        assertEquals("李芳 北京市北京市海淀区 设为默认", text(list, 1, R.id.address_name_text) + " "
                + text(list, 1, R.id.address_region_text) + " " + text(list, 1, R.id.address_mr_text));
        row(list, 1, R.id.address_mr_btn).performClick();
        AppHost.waitFor(() -> MyApplication.addressid == 2);
        // The same default call made off the main thread returns true.
        assertTrue(CompletableFuture.supplyAsync(() -> HttpPost.addressdefault(2, MyApplication.userid, addresses)).get());

        row(list, 0, R.id.address_edit_btn).performClick();
        Activity edit = AppHost.next(addresses);
        // Row 0's edit screen opens already filled with its detail.
        assertEquals("科技园路1号", ((EditText) edit.findViewById(R.id.edit_address_detail)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_address_detail)).setText("科技园路2号");
        edit.findViewById(R.id.edit_address_save).performClick();
        AppHost.waitFor(edit::isFinishing);
        drag(list, 100, 50, 100, 400); // pulled down: loaded again from the server
        reload();
        AppHost.waitFor(() -> text(list, 0, R.id.address_details_text).equals("科技园路2号"));
        // After the reload, row 0 offers 设为默认 and row 1 shows 默认地址, so address 2 stayed the
        // default on the server.
        assertEquals("设为默认 默认地址", text(list, 0, R.id.address_mr_text) + " " + text(list, 1, R.id.address_mr_text));

        row(list, 0, R.id.address_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting row 0 leaves one address.
        AppHost.waitFor(() -> MyApplication.myaddress.size() == 1);

        addresses.findViewById(R.id.add_address_btn).performClick();
        Activity add = AppHost.next(addresses);
        fill(add, "王强", "13700000003", "广东省", "深圳市", "福田区", "福华路8号", "518000");
        add.findViewById(R.id.edit_address_save).performClick();
        AppHost.waitFor(() -> MyApplication.myaddress.size() == 2);
        // The second address added is not made the default, and address 2 stays the default.
        assertFalse(MyApplication.myaddress.get(1).isIsdefault());
        assertEquals(2, MyApplication.addressid);
        drag(list, 100, 50, 100, 400);
        reload();
        AppHost.waitFor(() -> text(list, 1, R.id.address_region_text).equals("广东省深圳市福田区"));
        for (int i = 0; i < 2; i++) { // both deleted before the first answer comes
            row(list, i, R.id.address_delete_btn).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppHost.waitFor(() -> MyApplication.myaddress.isEmpty());

        while (MyApplication.myaddress.size() < 20) MyApplication.myaddress.add(new Address());
        addresses.findViewById(R.id.add_address_btn).performClick();
        assertNotNull(dialog("数量已达上限请删除后操作"));
    }

    @Test
    public void firstAddressNeedsEveryFieldAndBecomesTheDefault() throws Exception {
        AppHost.serve();
        signIn("13800000002");
        Activity edit = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        // Tapping city before a province is refused with a toast.
        edit.findViewById(R.id.edit_address_city).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        fill(edit, "赵敏", "13600000004", "北京市", "北京市", "朝阳区", "", "");
        edit.findViewById(R.id.edit_address_save).performClick();
        // An empty detail makes the save refuse with a toast; once detail is filled, the save
        // succeeds with the postcode still empty.
        assertEquals("请完整填写地址信息", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_address_detail)).setText("建国路1号");
        edit.findViewById(R.id.edit_address_save).performClick();
        AppHost.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The first address becomes the default locally, and MyApplication.address holds its
        // detail.
        assertTrue(MyApplication.myaddress.get(0).isIsdefault());
        assertEquals("建国路1号", MyApplication.address);
        int id = MyApplication.addressid;
        // addressid is reset to 0, so the wait passes only when getaddress sets it again, to the
        // same id.
        MyApplication.addressid = 0;
        HttpPost.getaddress(MyApplication.userid); // the server made it the default too
        AppHost.waitFor(() -> MyApplication.addressid == id);
    }
}
