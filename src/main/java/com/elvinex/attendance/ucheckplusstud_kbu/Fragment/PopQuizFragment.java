/*
 * Fetches the pop quizzes of one session, named by the day and class numbers given at
 * construction, from the server through requestValue and lists each one with the student's answer.
 * A row tap copies that quiz's question and saved answer into the flipper's second child and shows
 * it. The send button posts the edited answer, and a result 1 reply flips back to the list. Each
 * flip is reported to the optional listener. mQuizzes holds the array from the last reply, and row
 * positions index into it. mOpenQuiz is the quiz on the question page.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvinex.attendance.ucheckplusstud_kbu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The quizzes of one lecture session, with the student's answers. A tap flips to the question
 * and an answer field; sending the answer flips back.
 */
public class PopQuizFragment extends BaseFragment {

    /** Told of every flip: true when the question shows, false when the list is back. */
    public interface OnViewFlipperStateListener {
        void OnFlipStateChange(boolean isFlipped);
    }

    private final int mDayNo;
    private final int mClassNo;
    private OnViewFlipperStateListener mListener;
    private ViewFlipper mViewFlipper;
    private ListView mQuizLv;
    private TextView mQuestionTv;
    private EditText mAnswerEt;
    /**
     * Replaced as a whole by each refreshList reply, and the adapter rows are built from the same
     * array in the same order, so a tapped position always names the matching quiz.
     */
    private JSONArray mQuizzes = new JSONArray();
    /**
     * Set by a row tap and read by the send button. The button sits on the question page, which
     * only a tap shows, so the field is set by the time the button can be pressed.
     */
    private JSONObject mOpenQuiz;

    public PopQuizFragment(int dayNo, int classNo) {
        mDayNo = dayNo;
        mClassNo = classNo;
    }

    public void setOnViewFlipperStateListener(OnViewFlipperStateListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.pop_quiz_fragment, container, false);
        mViewFlipper = layout.findViewById(R.id.popquiz_flipper);
        mQuizLv = layout.findViewById(R.id.popquiz_list);
        mQuestionTv = layout.findViewById(R.id.popquiz_question_tv);
        mAnswerEt = layout.findViewById(R.id.popquiz_answer_et);

        // From child 0, showNext lands on child 1, the question page, which is the child
        // getIsFlipped tests for.
        mQuizLv.setOnItemClickListener((parent, view, position, id) -> {
            mOpenQuiz = mQuizzes.optJSONObject(position);
            mQuestionTv.setText(mOpenQuiz.optString("question"));
            mAnswerEt.setText(mOpenQuiz.optString("answer"));
            mViewFlipper.showNext();
            if (mListener != null) {
                mListener.OnFlipStateChange(true);
            }
        });
        // Posts the field's current text, which may be empty. The flip back happens only on a
        // result 1 reply; a result 0 leaves the question page open behind requestValue's alert.
        // The list is not refetched here, so its row shows the old answer until refreshList runs
        // again.
        layout.findViewById(R.id.popquiz_send_btn).setOnClickListener(v -> {
            Map<String, String> fields = new HashMap<>();
            fields.put("quiz_no", mOpenQuiz.optString("quiz_no"));
            fields.put("answer", mAnswerEt.getText().toString());
            requestValue("/api/popquiz/answer", fields, value -> restoreViewFlipper());
        });
        refreshList();
        return layout;
    }

    /**
     * True only while the question page, child 1, is showing.
     */
    public boolean getIsFlipped() {
        return mViewFlipper.getDisplayedChild() == 1;
    }

    /**
     * setDisplayedChild(0) lands on the list from either page, and the listener is told false even
     * if the list was already showing.
     */
    public void restoreViewFlipper() {
        mViewFlipper.setDisplayedChild(0);
        if (mListener != null) {
            mListener.OnFlipStateChange(false);
        }
    }

    /**
     * Posts day_no and class_no. On result 1 the value is cast to JSONArray; a non-array value
     * throws inside the response handler, where requestValue catches and logs it. Each row is
     * popquiz_row filled with the question and the answer, using popquiz_no_answer when the answer
     * is empty or missing. For example, an answer of "" shows the no-answer text.
     */
    public void refreshList() {
        Map<String, String> fields = new HashMap<>();
        fields.put("day_no", String.valueOf(mDayNo));
        fields.put("class_no", String.valueOf(mClassNo));
        requestValue("/api/popquiz", fields, value -> {
            mQuizzes = (JSONArray) value;
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < mQuizzes.length(); i++) {
                JSONObject quiz = mQuizzes.optJSONObject(i);
                String answer = quiz.optString("answer");
                rows.add(getString(R.string.popquiz_row, quiz.optString("question"),
                        TextUtils.isEmpty(answer) ? getString(R.string.popquiz_no_answer) : answer));
            }
            mQuizLv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        });
    }
}
