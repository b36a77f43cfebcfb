/*
 * Boots the app inside Robolectric against a local UniversityServer and walks from IntroActivity
 * through every screen that each screen starts by itself. Each step idles the main looper until
 * the current activity launches another, then builds that activity from the launching intent. The
 * walk stops at the first screen that starts nothing or after ten steps. It then prints the
 * visible texts and named images of the final screen by walking its view tree depth-first. Unlike
 * the StandIn rule, it writes no access_url preference and resets no singletons, so the app keeps
 * whatever state and address it already has.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import university.UniversityServer;

/**
 * The README's start command: the university stand-in on its default port, then the app from its
 * launcher, following each screen it opens, and the screen it reaches printed (texts, and what each
 * image shows). With -Dregist=number,name,phone the registration screen is filled in and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        UniversityServer server = new UniversityServer(18080);
        server.start();
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // At most ten hops, so two screens that keep starting each other cannot loop forever;
        // after ten the last screen built is printed.
        for (int step = 0; step < 10; step++) {
            String[] regist = System.getProperty("regist", "").split(",");
            // The check runs on every step, so any screen that has the send button is filled in
            // each time it appears. Without the property, or with other than three comma-separated
            // parts, the form is left alone.
            if (screen.findViewById(R.id.regist_send_btn) != null && regist.length == 3) {
                ((EditText) screen.findViewById(R.id.regist_number_et)).setText(regist[0]);
                ((EditText) screen.findViewById(R.id.regist_name_et)).setText(regist[1]);
                ((EditText) screen.findViewById(R.id.regist_phone_et)).setText(regist[2]);
                screen.findViewById(R.id.regist_send_btn).performClick();
            }
            // The lambda below needs an effectively final copy of the loop variable.
            final Activity current = screen;
            // A one-slot array lets the lambda keep the intent it pulled. getNextStartedActivity
            // hands each intent out once, and the short-circuit stops any further polling once one
            // has been caught.
            Intent[] next = {null};
            try {
                // idleUntil fails with an AssertionError after roughly 1000 rounds; that means the
                // screen never started another, so it is the one to print.
                StandIn.idleUntil(() -> next[0] != null || (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            } catch (AssertionError stays) {
                break;
            }
            // The same intent is passed to the new activity so its extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + texts);
        server.stop();
    }

    /**
     * Pre-order walk: a view's own text or image comes before its children's.
     */
    private static void collectTexts(View view, StringBuilder out) {
        // isShown is false for a view that is hidden or has a hidden ancestor, so this prunes the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; EditText is a TextView, so typed input shows up too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Only images with an id are listed, because the id's entry name labels the line and NO_ID
        // has no entry name.
        if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            // A drawable from resources is named; a loaded or generated picture is a bitmap.
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A placeholder from resources prints as, for example, "[pad_user_picture_iv:
            // <drawable name>]", and a decoded photo prints as "[pad_user_picture_iv: bitmap]".
            out.append("  [").append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(resId == -1 ? "bitmap" : view.getResources().getResourceEntryName(resId)).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
