/*
 * Checks shared screens under Robolectric. These are the push alert popup with and without links,
 * the large QR screen with and without a stored code, and the bottom menu whose six buttons each
 * start their own activity. Each test builds an activity, drives it with clicks, and reads the
 * started intents or the finishing state through shadows.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PadActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PadBigQRActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PopQuizListActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SpecialLectureViewingActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TestBeaconSelectActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TimeTableActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void pushAlertShowsMessageAndOpensTappedLink() {
        // The popup reads the TITLE, MESSAGE and URLS extras, and URLS fills the link list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAlertDialogActivity.class)
                .putExtra("TITLE", "휴강").putExtra("MESSAGE", "내일 휴강입니다")
                .putExtra("URLS", new String[]{"http://example.org/a"});
        PushAlertDialogActivity activity = Robolectric.buildActivity(PushAlertDialogActivity.class, intent).setup().get();
        assertEquals("휴강", ((TextView) activity.findViewById(R.id.popup_title_tv)).getText().toString());
        assertEquals("내일 휴강입니다", ((TextView) activity.findViewById(R.id.popup_message_tv)).getText().toString());
        ListView links = activity.findViewById(R.id.popup_listview);
        assertEquals(View.VISIBLE, links.getVisibility());
        // Tapping a link opens its URL with ACTION_VIEW and closes the popup.
        shadowOf(links).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/a", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushAlertWithoutLinksHidesListAndConfirmCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAlertDialogActivity.class)
                .putExtra("TITLE", "t").putExtra("MESSAGE", "m");
        PushAlertDialogActivity activity = Robolectric.buildActivity(PushAlertDialogActivity.class, intent).setup().get();
        // Without URLS the link list is hidden, and the confirm button closes the popup.
        assertEquals(View.GONE, activity.findViewById(R.id.popup_listview).getVisibility());
        activity.findViewById(R.id.popup_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bigQrShowsStoredCodeAndClosesOnTap() {
        // A non-empty stored QR value is drawn as a bitmap on the image, and tapping that image
        // closes the screen.
        UserInformation.getInstance(RuntimeEnvironment.getApplication()).setUserQR("120201234");
        PadBigQRActivity activity = Robolectric.buildActivity(PadBigQRActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.pad_big_qr_iv);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        qr.performClick();
        assertTrue(activity.isFinishing());

        // With an empty stored value there is no image. The image view is gone, and tapping the
        // surrounding container closes the screen instead.
        UserInformation.getInstance(RuntimeEnvironment.getApplication()).setUserQR("");
        activity = Robolectric.buildActivity(PadBigQRActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.pad_big_qr_iv).getVisibility());
        activity.findViewById(R.id.pad_big_qr_container_rl).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBarButtonsOpenTheirScreens() {
        // Built without extras, since the test only needs the bottom menu buttons it contains.
        PushAlertDialogActivity activity = Robolectric.buildActivity(PushAlertDialogActivity.class).setup().get();
        int[] buttons = {R.id.base_menu_pad_btn, R.id.base_menu_attend_btn, R.id.base_menu_timetable_btn,
                R.id.base_menu_popquiz_btn, R.id.base_menu_special_btn, R.id.base_menu_selfcheck_btn};
        Class<?>[] screens = {PadActivity.class, AttendanceCheckActivity.class, TimeTableActivity.class,
                PopQuizListActivity.class, SpecialLectureViewingActivity.class, TestBeaconSelectActivity.class};
        // Buttons and screens are paired by index. Each click's intent is consumed before the next
        // click, so every assertion sees only its own button's screen.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
