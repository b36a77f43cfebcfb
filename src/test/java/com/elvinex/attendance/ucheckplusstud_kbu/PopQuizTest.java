/*
 * Robolectric tests for the pop-quiz screens, driven against the local server that StandIn
 * provides. A student is signed in before each test, and lists fill asynchronously, so loaded()
 * idles the looper until rows exist. The tests check the intent built from the session list,
 * in-activity navigation between the quiz list and a question, sending an answer, and reloading
 * from the menu.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PopQuizActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PopQuizListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopQuizTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void signIn() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
    }

    /**
     * Blocks until an adapter is set and has at least one row, then returns the same list so the
     * call can wrap a lookup.
     */
    private static ListView loaded(ListView list) {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void tappedSessionOpensItsQuizzes() {
        PopQuizListActivity activity = Robolectric.buildActivity(PopQuizListActivity.class).setup().get();
        // The session list is the root view of the activity's first fragment.
        ListView list = loaded((ListView) activity.getSupportFragmentManager().getFragments().get(0).getView());
        // The row label carries the lecture name and the number 12, which the tap below turns into
        // separate LECTURE_NAME and LECTURE_NUMBER extras.
        assertEquals("자료구조 (12차시)", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopQuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("자료구조", quiz.getStringExtra("LECTURE_NAME"));
        assertEquals(12, quiz.getIntExtra("LECTURE_NUMBER", -1));
        // CLASS_NO is not part of the label, so it must come from the server's row data.
        assertEquals(1, quiz.getIntExtra("CLASS_NO", -1));
    }

    @Test
    public void answerIsSentAndListedBackKeyReturnsToListRefreshReloads() {
        // Builds the quiz screen directly with the three extras that the list tap produces.
        Intent intent = new Intent(StandIn.app(), PopQuizActivity.class)
                .putExtra("LECTURE_NAME", "자료구조").putExtra("LECTURE_NUMBER", 12).putExtra("CLASS_NO", 1);
        PopQuizActivity activity = Robolectric.buildActivity(PopQuizActivity.class, intent).setup().get();
        ListView list = loaded(activity.findViewById(R.id.popquiz_list));
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("답: 미제출"));

        // Tapping a quiz switches the same activity to its question view; the back key must return
        // to the list instead of finishing.
        shadowOf(list).performItemClick(0);
        assertTrue(activity.findViewById(R.id.popquiz_question_tv).isShown());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(list.isShown());

        shadowOf(list).performItemClick(0);
        ((EditText) activity.findViewById(R.id.popquiz_answer_et)).setText("pop");
        activity.findViewById(R.id.popquiz_send_btn).performClick();
        // Passes only after the server round-trip: the list is visible again and its first row
        // ends with the sent answer "pop".
        idleUntil(() -> list.isShown() && list.getAdapter().getItem(0).toString().endsWith("답: pop"));

        // Clearing the adapter means loaded() can only pass once the refresh has installed a new,
        // non-empty one.
        list.setAdapter(null);
        shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
        loaded(list);
    }
}
