/*
 * Shows the lectures stored in the local lecture.sqlite database as an expanding list and drives
 * the student's attendance requests from it. setList reads the rows, builds a fresh adapter and
 * scrolls to the lecture whose end time is nearest ahead. onCreateView must have bound the views
 * before setList runs. A button tap in the adapter reaches onRequestAttend, which rejects
 * rest-type lectures, lectures without usable attendance conditions and requests outside the time
 * window, then opens a survey, an attendance-checking dialog or a QR dialog. When a dialog reports
 * a finished request, setChangeAttendBtnState writes the new state code into the matching
 * in-memory item and into the database, so the list array and the helper field are shared by all
 * these paths.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.CustomQRReaderActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Adapter.AttendanceLectureListAdapter;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.QRCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.SurveyDialog;
import com.elvinex.attendance.ucheckplusstud_kbu.View.ExpandingListView.ExpandingListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendanceCheckFragment extends BaseFragment {

    private ExpandingListView mAttendanceLectureLv;
    private AttendanceLectureListAdapter mAttendanceLectureListAdapter;
    /**
     * Rows read by setList. The search loops below look only at the AttendanceLectureItem entries;
     * any other LectureItem entries are skipped.
     */
    private ArrayList<LectureItem> mAttendanceLectureListItemArr;
    /**
     * Recreated on every call of setList and setChangeAttendBtnState and closed in onDestroyView.
     * Each user opens a database from it, uses it and closes that database at once.
     */
    private LectureSQLiteHelper mLectureDB;
    private RelativeLayout mNoLectureRL;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout parameters are not resolved
        // against container. bindEvent must run here because setList and the list callbacks use
        // the views it looks up.
        View layout = inflater.inflate(R.layout.attendance_check_fragment, null);
        bindEvent(layout);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The helper exists only after setList or setChangeAttendBtnState has run, hence the null
        // check. Clearing the field lets a later call start from a new helper.
        if(mLectureDB != null) {
            mLectureDB.close();
            mLectureDB = null;
        }
    }

    private void bindEvent(View layout) {
        // Both views are looked up once here. After a successful load, setList leaves exactly one
        // of them visible.
        mAttendanceLectureLv = layout.findViewById(R.id.attendance_check_list);
        mNoLectureRL = layout.findViewById(R.id.attendance_no_lecture_rl);
    }

    public void setList(boolean today) {
        // The database version is a string resource parsed as an int. A non-numeric value would
        // throw on this line, which sits before the try block, so setList's handler does not catch
        // it.
        mLectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));

        try {
            // The database is closed as soon as the rows are read, and everything afterwards works
            // on the in-memory list.
            SQLiteDatabase db = mLectureDB.getReadableDatabase();
            mAttendanceLectureListItemArr = mLectureDB.selectLectureList(db, today);
            db.close();

            // A new adapter is built and attached on every call, so any adapter from an earlier
            // call is replaced.
            initAttendanceLectureListAdapter();

            // An empty result hides the list and shows the no-lecture layout instead. Otherwise
            // the list is shown and moved to the position of the lecture ending soonest after the
            // current minute.
            if(mAttendanceLectureListItemArr.size() == 0) {
                mAttendanceLectureLv.setVisibility(View.GONE);
                mNoLectureRL.setVisibility(View.VISIBLE);
            } else {
                mAttendanceLectureLv.setVisibility(View.VISIBLE);
                mNoLectureRL.setVisibility(View.GONE);

                mAttendanceLectureLv.setSelection(calcNearListPosition());
            }
        } catch (Exception e) {
            // A failure in the query, the adapter setup or the position calculation is only
            // logged, and the views keep whatever visibility they had before.
            ULog.e("setList error : " + e.getMessage());
        }
    }

    /**
     * Returns 0 until bindEvent has found the list view. After that it reports the size of the
     * list loaded by setList, so setList must have run first.
     */
    public int getLectureCount() {
        if(mAttendanceLectureLv != null) {
            return mAttendanceLectureListItemArr.size();
        }

        return 0;
    }

    /**
     * 출석 상태별 버튼 상태 / 텍스트 변경 후, 출석 상태 업데이트
     * @param LECTURE_NO 강의번호
     * @param ATTEND_TYPE 출석요청타입
     * @param state_cd 출석상태코드
     * @param class_no 분반
     * @param cur_week  주차
     */
    public final void setChangeAttendBtnState(int LECTURE_NO, int ATTEND_TYPE, int state_cd, int class_no, int cur_week) {
        // When the user's new-version flag is "N" (in any case), nothing is updated: neither the
        // in-memory item nor the database is touched.
        UserInformation userInfo = UserInformation.getInstance(getContext());
        String newUnivVersionUserYN = userInfo.getNewUnivVersionUserYN();

        if(newUnivVersionUserYN.equalsIgnoreCase("N")) {
            return;
        }

        // Every AttendanceLectureItem whose lecture number, class section and week all match gets
        // the new code, so the same lecture in another week is left alone. Type 1 sets the attend
        // state, 2 the middle state, 3 the leave state and 4 the cert state, each stored as the
        // decimal string of state_cd. Any other type is only logged.
        if(mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size() > 0) {
            for(int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                if(mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                    AttendanceLectureItem lvItem = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);

                    if (lvItem.lecture_no == LECTURE_NO && lvItem.class_no == class_no && lvItem.cur_week == cur_week) {
                        switch (ATTEND_TYPE) {
                            case 1:
                                lvItem.state_cd_attend = String.valueOf(state_cd);
                                break;
                            case 2:
                                lvItem.state_cd_middle = String.valueOf(state_cd);
                                break;
                            case 3:
                                lvItem.state_cd_leave = String.valueOf(state_cd);
                                break;
                            case 4:
                                lvItem.state_cd_cert = String.valueOf(state_cd);
                                break;
                            default:
                                ULog.e("출석 상태 기록 실패, attendRequestType : " + ATTEND_TYPE);
                        }

                        // The adapter is refreshed once for each matching item, even when the type
                        // was unknown and no field changed.
                        mAttendanceLectureListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // The database write runs even when no in-memory item matched or the list was never
        // loaded, and its fresh helper replaces the one held in mLectureDB. Example: LECTURE_NO
        // 12, ATTEND_TYPE 3 and state_cd 2 set state_cd_leave to "2" on the matching row, then the
        // same five values go to updateAttendState.
        mLectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        SQLiteDatabase db = mLectureDB.getWritableDatabase();
        mLectureDB.updateAttendState(db, LECTURE_NO, ATTEND_TYPE, state_cd, class_no, cur_week);
        db.close();
    }


    /**
     * 현재시간에 뷰포트에서 가장 가까운 강좌의 포지션 리턴
     * @return
     */
    private int calcNearListPosition() {
        // Stays 0 when the list is empty or every lecture has already ended today, so the list
        // then opens at the top.
        int nearPosition = 0;

        if(mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size() > 0) {
            // Seconds are zeroed here and on each end time, so both sides are compared to the
            // minute. Milliseconds are left as they are.
            Calendar cal = Calendar.getInstance();

            cal.setTime(new Date());
            cal.set(Calendar.SECOND, 0);
            Date curDate = new Date(cal.getTimeInMillis());

            long nearValue = Long.MAX_VALUE;

            for (int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                if(mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                    AttendanceLectureItem lvItem = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);

                    if(!TextUtils.isEmpty(lvItem.end_time)) {
                        // The hour and minute of end_time, expected as "HH:mm".
                        String endHour = lvItem.end_time.split(":")[0];
                        // An end_time without a colon makes this index throw, and the exception
                        // reaches setList's catch. Both parts must be digits only before they are
                        // parsed.
                        String endMin = lvItem.end_time.split(":")[1];
                        if (!TextUtils.isEmpty(endHour) && TextUtils.isDigitsOnly(endHour) && !TextUtils.isEmpty(endMin) && TextUtils.isDigitsOnly(endMin)) {

                            Calendar endCal = Calendar.getInstance();

                            endCal.setTime(new Date());
                            // The end time is placed on today's date, so a lecture is a candidate
                            // only if it ends later today than the current minute.
                            endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.end_time.split(":")[0]));
                            endCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.end_time.split(":")[1]));
                            endCal.set(Calendar.SECOND, 0);

                            Date end = new Date(endCal.getTimeInMillis());

                            // Only lectures that have not yet ended are candidates, and the
                            // smallest remaining gap wins. On a tie the earlier index is kept,
                            // because the test is strictly less than. Example: at 10:30, items
                            // ending at 10:00, 11:15 and 12:00 give no candidate, 45 minutes and
                            // 90 minutes, so the 11:15 item's index is returned.
                            if (curDate.before(end)) {
                                long diff = end.getTime() - curDate.getTime();

                                if (diff < nearValue) {
                                    nearValue = diff;
                                    nearPosition = i;
                                }
                            }
                        }
                    }
                }
            }
        }

        return nearPosition;
    }

    /**
     * 현재 시간이 출석허용 시간 범위 안에 있는지 판단
     * @param attendRequestType
     * @return
     */
    final boolean checkAttendTimeRangeIsOK(int attendRequestType, AttendanceLectureItem lvItem) {
        // If start_time, end_time, attend_smin or attend_emin is missing, the check passes rather
        // than fails: which values are present is logged and true is returned.
        boolean isOK = true;

        if(TextUtils.isEmpty(lvItem.start_time) ||
           TextUtils.isEmpty(lvItem.end_time)   ||
           TextUtils.isEmpty(lvItem.attend_smin)||
           TextUtils.isEmpty(lvItem.attend_emin) ) {
            ULog.e("[오류] 출결 허용범위시간계산을 위한 값이 없습니다." + (!TextUtils.isEmpty(lvItem.start_time)) + " / " + (!TextUtils.isEmpty(lvItem.end_time)) + " / " + (!TextUtils.isEmpty(lvItem.attend_smin)) + " / " + (!TextUtils.isEmpty(lvItem.attend_emin)));
            return isOK;
        }

        try {
            Date startDate = null;
            Date endDate = null;

            // Type 3 uses a window around the lecture end. With end_time 12:00, out_smin 10 and
            // out_emin 5, the window is 11:50 to 12:05. Here a missing or non-digit out_smin or
            // out_emin makes the request fail.
            if (attendRequestType == 3) {
                if(TextUtils.isEmpty(lvItem.out_smin) ||
                        TextUtils.isEmpty(lvItem.out_emin) ||
                        !TextUtils.isDigitsOnly(lvItem.out_smin) ||
                        !TextUtils.isDigitsOnly(lvItem.out_emin) ) {
                    ULog.e("[오류] 퇴실 허용범위시간계산을 위한 값이 없습니다.");
                    return false;
                }

                long startAddMillis = Integer.parseInt(lvItem.out_smin) * 60 * 1000;
                long endAddMillis = Integer.parseInt(lvItem.out_emin) * 60 * 1000;

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date());
                startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.end_time.split(":")[0]));
                startCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.end_time.split(":")[1]));
                startCal.set(Calendar.SECOND, 0);
                startDate = new Date(startCal.getTimeInMillis() - startAddMillis); // 수업 종료시각 - 퇴실 시작 허용 분 = 시작시간

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(new Date());
                endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.end_time.split(":")[0]));
                endCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.end_time.split(":")[1]));
                endCal.set(Calendar.SECOND, 0);
                endDate = new Date(endCal.getTimeInMillis() + endAddMillis);   // 수업 종료시각 + 퇴실 종료 허용 분 = 종료시간
            } else if (attendRequestType == 2) {
                long startAddMillis = Integer.parseInt(lvItem.attend_smin) * 60 * 1000;
                long endAddMillis = Integer.parseInt(lvItem.attend_emin) * 60 * 1000;

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date());
                startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.start_time.split(":")[0]));
                startCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.start_time.split(":")[1]));
                startCal.set(Calendar.SECOND, 0);
                startDate = new Date(startCal.getTimeInMillis() - startAddMillis); // 수업 시작시각 - 중간 출석 시작 허용 분 = 시작시간

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(new Date());
                endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.end_time.split(":")[0]));
                endCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.end_time.split(":")[1]));
                endCal.set(Calendar.SECOND, 0);
                endDate = new Date(endCal.getTimeInMillis() + endAddMillis);   // 수업 종료시각 + 중간 출석 종료 허용 분 = 종료시간
            } else {
                long startAddMillis = Integer.parseInt(lvItem.attend_smin) * 60 * 1000;
                long endAddMillis = Integer.parseInt(lvItem.attend_emin) * 60 * 1000;
                long noAttendAddMillis = Integer.parseInt(lvItem.later_min) * 60 * 1000;

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date());
                startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.start_time.split(":")[0]));
                startCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.start_time.split(":")[1]));
                startCal.set(Calendar.SECOND, 0);
                startDate = new Date(startCal.getTimeInMillis() - startAddMillis); // 수업 시작시각 - 출석 시작 허용 분 = 시작시간

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(new Date());
                endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lvItem.end_time.split(":")[0]));
                endCal.set(Calendar.MINUTE, Integer.parseInt(lvItem.end_time.split(":")[1]));
                endCal.set(Calendar.SECOND, 0);
                endDate = new Date(endCal.getTimeInMillis() + (TextUtils.isEmpty(lvItem.out_emin) ? 0 : Integer.parseInt(lvItem.out_emin)) * 60 * 1000);    // 수업 종료시각 + 퇴실 종료 허용 분 = 종료시간
            }

            Date curDate = new Date();
            SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm");

            // Both ends are inclusive: a current time equal to startDate or endDate counts as
            // inside the window.
            if (!curDate.before(startDate) && !curDate.after(endDate)) {
                isOK = true;
                ULog.i("현재 시간이 강좌의 출석허용 범위 안에 있음, " + dateFmt.format(startDate) + " ~ " + dateFmt.format(endDate));
            } else {
                isOK = false;
                ULog.i("현재 시간이 강좌의 출석허용 범위 밖에 있음, " + dateFmt.format(startDate) + " ~ " + dateFmt.format(endDate) + " 안에 있어야함");
            }
        } catch (Exception e) {
            // A parse failure anywhere above, such as a non-numeric minute value or a time without
            // a colon, lands here. isOK keeps its initial true, so the caller lets the request
            // continue.
            ULog.e("[오류] 날짜 데이터 비교 실패 : " + e.getMessage());
        }

        return isOK;
    }

    /**
     * Builds the adapter over the shared list and wires its two callbacks. The adapter is then
     * attached to the list view, which bindEvent must already have found.
     */
    private void initAttendanceLectureListAdapter() {
        mAttendanceLectureListAdapter = new AttendanceLectureListAdapter(getContext(), mAttendanceLectureListItemArr);
        mAttendanceLectureListAdapter.setOnAttendEventListener(new AttendanceLectureListAdapter.OnAttendEventListener() {
            @Override
            public void onOpenAttendBlock(AttendanceLectureItem lvItem) {
                // Opening an attendance block in the list only says a formatted message containing
                // the lecture's curriculum name; no state changes.
                say(String.format(getResources().getString(R.string.tts_open_attend_block), lvItem.curriculum_nm));
            }

            @Override
            public void onRequestAttend(int attendRequestType, AttendanceLectureItem lvItem) {
                // Lecture types 3 and 6 are refused with both a spoken message and a toast before
                // any other check runs.
                if(lvItem.lecture_type == 3 || lvItem.lecture_type == 6) {
                    say(getString(R.string.cannot_attend_in_rest_tag));
                    Toast.makeText(getContext(), getString(R.string.cannot_attend_in_rest_tag), Toast.LENGTH_SHORT).show();

                    return;
                }

                // 출석조건 체크
                if(TextUtils.isEmpty(lvItem.attend_use_yn) || lvItem.attend_use_yn.equalsIgnoreCase("null") || !lvItem.attend_use_yn.equalsIgnoreCase("Y") ||
                        ((lvItem.local_name == null || lvItem.local_name.size() == 0) &&
                         (lvItem.b_maddr == null || lvItem.b_maddr.size() == 0)) ||
                        TextUtils.isEmpty(lvItem.ap_type)) {
                    // Reached when attend_use_yn is not "Y" (empty and the literal string "null"
                    // both count as unset), when both local_name and b_maddr are null or empty, or
                    // when ap_type is empty.
                    showAlertDialog(getContext().getString(R.string.dialog_tag), getContext().getString(R.string.error_unable_electric_attendance), true);
                    return;
                }

                // The time window is tested only after the type and condition checks pass.
                // checkAttendTimeRangeIsOK also returns true when its inputs are missing or cannot
                // be parsed.
                if(!checkAttendTimeRangeIsOK(attendRequestType, lvItem)) {
                    showAlertDialog(getContext().getString(R.string.dialog_tag), getContext().getString(R.string.error_not_in_lecture_time_range_message), true);
                    return;
                }

                // This popup flag decides whether a survey must be completed before the attendance
                // dialog opens. It is read once here and captured by the survey listener.
                final String temptInfoPopUpInsertYN = UserInformation.getInstance(getContext()).getUseAttendPopupYn();

                // Only types 1 and 4 open a dialog. Type 2 and 3 requests pass every check above
                // and then end here with no further action.
                switch (attendRequestType) {
                    case 1:
                    case 4:
                        // 출석/인증 출석 시도
                        String tryAttend = (1 == attendRequestType) ? getResources().getString(R.string.tts_try_first_attend) : getResources().getString(R.string.tts_try_auth_attend);
                        say(lvItem.curriculum_nm + tryAttend);

                        // 설문 처리
                        if(!TextUtils.isEmpty(temptInfoPopUpInsertYN) && temptInfoPopUpInsertYN.equalsIgnoreCase("Y")) {
                            SurveyDialog surveyDialog = new SurveyDialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen, "출석", lvItem.room_nm);
                            surveyDialog.setOnSurveyListener(new SurveyDialog.OnSurveyListener() {
                                @Override
                                public void onSurveyDone(boolean isCompleted) {
                                    // The next dialog opens only when the survey reports
                                    // completion; closing the survey without completing it ends
                                    // the request. Within this case a type other than 1 can only
                                    // be 4, so the else branch opens the QR dialog.
                                    if(isCompleted) {
                                        if(1 == attendRequestType) {
                                            // The checking dialog cannot be cancelled. Its result
                                            // message is spoken, and when the process finishes,
                                            // setChangeAttendBtnState stores the returned state
                                            // code in both the list and the database.
                                            AttendanceCheckingDialog acd = new AttendanceCheckingDialog(getContext(), getString(R.string.attendant_first_btn), lvItem, attendRequestType);
                                            acd.setCancelable(false);
                                            acd.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                                                @Override
                                                public void onAttendResult(int resultCode, String resultMsg) {
                                                    say(resultMsg);
                                                }

                                                @Override
                                                public void onAttendProcFinish(int lecture_no, int attend_request_type, int state_cd, int class_no, int cur_week) {
                                                    setChangeAttendBtnState(lecture_no, attend_request_type, state_cd, class_no, cur_week);
                                                }
                                            });

                                            // The dialog is shown only while the host activity is
                                            // not finishing and this dialog is not already
                                            // showing.
                                            if(!getActivity().isFinishing() && !acd.isShowing()) {
                                                acd.show();
                                            }
                                        } else {
                                            QRCheckingDialog qrCheckingDialog = new QRCheckingDialog(getContext(), null, lvItem);
                                            qrCheckingDialog.setOnQREventListener(new QRCheckingDialog.OnQREventListener() {
                                                @Override
                                                public void onQRScanButton() {
                                                    // The ZXing integrator is built on the host activity
                                                    // with request code 1. The scan result is therefore
                                                    // delivered to that activity's onActivityResult
                                                    // under code 1.
                                                    IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                                                    intentIntegrator.setCaptureActivity(CustomQRReaderActivity.class);
                                                    intentIntegrator.setBeepEnabled(true);
                                                    intentIntegrator.setOrientationLocked(false);
                                                    intentIntegrator.setRequestCode(1);
                                                    intentIntegrator.initiateScan();
                                                }
                                            });
                                            qrCheckingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    // Cancelling the QR dialog only says the cancel
                                                    // label; no attendance state changes.
                                                    say(getResources().getString(R.string.cancel_btn));
                                                }
                                            });

                                            if(!getActivity().isFinishing() && !qrCheckingDialog.isShowing()) {
                                                qrCheckingDialog.show();
                                            }
                                        }
                                    }
                                }
                            });

                            // The survey is shown directly, without the activity-finishing check
                            // that guards the other dialogs.
                            surveyDialog.show();
                        } else {
                            // Without the survey requirement, the same dialogs open at once: type
                            // 1 gets the checking dialog and type 4 the QR dialog.
                            if(1 == attendRequestType) {
                                AttendanceCheckingDialog acd = new AttendanceCheckingDialog(getContext(), getString(R.string.attendant_first_btn), lvItem, attendRequestType);
                                acd.setCancelable(false);
                                acd.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                                    @Override
                                    public void onAttendResult(int resultCode, String resultMsg) {
                                        say(resultMsg);
                                    }

                                    @Override
                                    public void onAttendProcFinish(int lecture_no, int attend_request_type, int state_cd, int class_no, int cur_week) {
                                        setChangeAttendBtnState(lecture_no, attend_request_type, state_cd, class_no, cur_week);
                                    }
                                });

                                if(!getActivity().isFinishing() && !acd.isShowing()) {
                                    acd.show();
                                }
                            } else if(4 == attendRequestType) {
                                QRCheckingDialog qrCheckingDialog = new QRCheckingDialog(getContext(), null, lvItem);
                                qrCheckingDialog.setOnQREventListener(new QRCheckingDialog.OnQREventListener() {
                                    @Override
                                    public void onQRScanButton() {
                                        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                                        intentIntegrator.setCaptureActivity(CustomQRReaderActivity.class);
                                        intentIntegrator.setBeepEnabled(true);
                                        intentIntegrator.setOrientationLocked(false);
                                        intentIntegrator.setRequestCode(1);
                                        intentIntegrator.initiateScan();
                                    }
                                });
                                qrCheckingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        say(getResources().getString(R.string.cancel_btn));
                                    }
                                });

                                if(!getActivity().isFinishing() && !qrCheckingDialog.isShowing()) {
                                    qrCheckingDialog.show();
                                }
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        break;
                }
            }
        });

        // Setting the adapter replaces any adapter left on the list view by an earlier setList
        // call.
        mAttendanceLectureLv.setAdapter(mAttendanceLectureListAdapter);
    }

}
