/*
 * Exercises the building access survey in SurveyActivity under Robolectric. Filling in and sending
 * the form starts CustomQRReaderActivity. Feeding a scan result back either checks in and opens a
 * forced result screen, or shows the server's message in an alert. Other tests cover the order of
 * the form's warnings and the behaviour of the agreement check boxes. Every test starts signed in,
 * and idleUntil drives the looper until the network replies have been handled.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.app;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.CustomQRReaderActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SurveyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessSurveyTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void signIn() {
        // Every test here runs as the same signed-in user, whose last flag is N.
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
    }

    private static SurveyActivity openSurvey(Intent intent) {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        // Opening waits until one of the two panels is visible, because which one shows is decided
        // after setup.
        idleUntil(() -> survey.findViewById(R.id.survey_question_ll).isShown() || survey.findViewById(R.id.survey_result_ll).isShown());
        return survey;
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Fills in the form and sends it; returns the scan it started. */
    private static Intent sendForm(SurveyActivity survey) {
        // The temperature choice and the privacy consent are the two inputs the send button
        // insists on, as formWarnsOfMissingTemperatureThenMissingConsent shows.
        survey.findViewById(R.id.survey_temp_normal_btn).performClick();
        survey.findViewById(R.id.survey_privacy_agreement_cb).performClick();
        survey.findViewById(R.id.survey_send_question_btn).performClick();
        Intent scan = shadowOf(survey).getNextStartedActivity();
        assertEquals(CustomQRReaderActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    @Test
    public void formThenBuildingScanChecksInAndShowsResult() {
        SurveyActivity survey = openSurvey(null);
        assertTrue(survey.findViewById(R.id.survey_question_ll).isShown());
        Intent scan = sendForm(survey);
        // Hands the building code back as the reader's RESULT_OK result, which triggers the
        // check-in.
        shadowOf(survey).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KBU-BUILDING-ENG"));
        Intent[] result = {null};
        // getNextStartedActivity consumes the intent it returns. The first non-null intent is
        // therefore kept in the array, and later polls stop asking once it is there.
        idleUntil(() -> result[0] != null || (result[0] = shadowOf(survey).getNextStartedActivity()) != null);
        assertTrue(result[0].getBooleanExtra("IS_FORCE_RESULT", false));
        // After starting the result screen, the survey screen finishes itself.
        assertTrue(survey.isFinishing());

        SurveyActivity shown = openSurvey(result[0]);
        assertEquals("공학관", ((TextView) shown.findViewById(R.id.survey_result_location_tv)).getText().toString());
        // The visit date must read as year.month.day, a weekday in parentheses, then
        // hours:minutes:seconds.
        assertTrue(((TextView) shown.findViewById(R.id.survey_result_visit_date_tv)).getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\(.+\\) \\d{2}:\\d{2}:\\d{2}"));

        // A fresh survey with no intent opens straight on the result panel with the same building,
        // so the check-in is remembered beyond the screen that made it.
        SurveyActivity again = openSurvey(null);
        assertTrue(again.findViewById(R.id.survey_result_ll).isShown());
        assertEquals("공학관", ((TextView) again.findViewById(R.id.survey_result_location_tv)).getText().toString());
    }

    @Test
    public void unknownBuildingQrShowsServersMessage() {
        SurveyActivity survey = openSurvey(null);
        Intent scan = sendForm(survey);
        shadowOf(survey).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NOT-A-BUILDING"));
        String expected = app().getString(R.string.error_api_unknown_building_qr);
        // The alert must carry the message mapped from the server's result code, and the survey
        // stays open for another try.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && expected.equals(latestAlertMessage()));
        assertFalse(survey.isFinishing());
    }

    @Test
    public void formWarnsOfMissingTemperatureThenMissingConsent() {
        SurveyActivity survey = openSurvey(null);
        // An empty form warns about the temperature first. The consent warning appears only once a
        // temperature has been chosen.
        survey.findViewById(R.id.survey_send_question_btn).performClick();
        assertEquals(app().getString(R.string.access_survey_warn_temperature_not_entered), latestAlertMessage());
        survey.findViewById(R.id.survey_temp_abnormal_btn).performClick();
        survey.findViewById(R.id.survey_send_question_btn).performClick();
        assertEquals(app().getString(R.string.access_survey_warn_privacy_agreement_not_checked), latestAlertMessage());
        // Neither refusal starts the QR reader.
        assertEquals(null, shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void agreeToAllIsTickedExactlyWhenAllThreeAre() {
        SurveyActivity survey = openSurvey(null);
        CheckBox all = survey.findViewById(R.id.survey_full_agreement_cb);
        // The full agreement box follows the three boxes below it. It becomes ticked only when the
        // corona symptoms, chulguk and privacy boxes are all ticked, and it clears as soon as one
        // is unticked.
        survey.findViewById(R.id.survey_corona_symptoms_cb).performClick();
        assertFalse(all.isChecked());
        survey.findViewById(R.id.survey_chulguk_cb).performClick();
        assertFalse(all.isChecked());
        survey.findViewById(R.id.survey_privacy_agreement_cb).performClick();
        assertTrue(all.isChecked());
        survey.findViewById(R.id.survey_chulguk_cb).performClick();
        assertFalse(all.isChecked());
        // The fold icon hides the fold container.
        survey.findViewById(R.id.survey_fold_iv).performClick();
        assertEquals(View.GONE, survey.findViewById(R.id.survey_fold_container_ll).getVisibility());
    }
}
