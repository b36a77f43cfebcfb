/*
 * Feeds a ListView from a mixed list in which plain LectureItem entries are day headers and
 * AttendanceLectureItem entries are lectures. getView reuses one row layout and shows either the
 * header text or the lecture block. At most one lecture's attend block is open at a time, tracked
 * by its position; a tap toggles it and redraws the list. The listener, when set, hears of each
 * opened block and each attend button press with its request type, and performs the request
 * itself.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;

import java.util.ArrayList;

/**
 * Day headers and lectures with the state of each request type. With a listener set, tapping a
 * lecture opens its attend block, whose buttons request attendance by beacon (1) or QR (4).
 */
public class AttendanceLectureListAdapter extends BaseAdapter {

    public interface OnAttendEventListener {
        void onOpenAttendBlock(AttendanceLectureItem lvItem);

        void onRequestAttend(int attendRequestType, AttendanceLectureItem lvItem);
    }

    private final Context mContext;
    private final ArrayList<LectureItem> mItems;
    private OnAttendEventListener mListener;
    /**
     * Index into mItems of the lecture whose attend block is open, or -1 for none; as a plain
     * position it is not reset when the list contents change.
     */
    private int mOpenPosition = -1;

    public AttendanceLectureListAdapter(Context context, ArrayList<LectureItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnAttendEventListener(OnAttendEventListener listener) {
        mListener = listener;
    }

    /** The name of a state code: "" none, 1 present, 2 late, 3 absent. */
    public static String getStateName(Context context, String stateCd) {
        String[] names = context.getResources().getStringArray(R.array.attend_state_names);
        // Null, empty or non-digit codes fall to index 0, the first name in the array; for example
        // "2" picks names[2].
        int code = TextUtils.isEmpty(stateCd) || !TextUtils.isDigitsOnly(stateCd) ? 0 : Integer.parseInt(stateCd);
        // A code past the end is shown raw; with four names, "7" is displayed as 7.
        return code < names.length ? names[code] : stateCd;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because a recycled row may last have shown the other kind, each branch below sets the
        // visibility of both the header and the lecture block.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.lecture_list_item, parent, false);
        LectureItem item = mItems.get(position);
        TextView headerTv = view.findViewById(R.id.lecture_header_tv);
        View lectureLL = view.findViewById(R.id.lecture_ll);
        // Header rows show only lecture_date and get no click handlers.
        if (!(item instanceof AttendanceLectureItem)) {
            headerTv.setText(item.lecture_date);
            headerTv.setVisibility(View.VISIBLE);
            lectureLL.setVisibility(View.GONE);
            return view;
        }
        final AttendanceLectureItem lecture = (AttendanceLectureItem) item;
        headerTv.setVisibility(View.GONE);
        lectureLL.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.lecture_name_tv)).setText(lecture.curriculum_nm);
        ((TextView) view.findViewById(R.id.lecture_info_tv)).setText(
                mContext.getString(R.string.lecture_info, lecture.room_nm, lecture.start_time, lecture.end_time));
        ((TextView) view.findViewById(R.id.lecture_state_tv)).setText(mContext.getString(R.string.lecture_states,
                getStateName(mContext, lecture.state_cd_attend), getStateName(mContext, lecture.state_cd_middle),
                getStateName(mContext, lecture.state_cd_leave), getStateName(mContext, lecture.state_cd_cert)));

        // Set on every bind so a recycled row does not keep another lecture's open block.
        view.findViewById(R.id.lecture_attend_block_ll).setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
        lectureLL.setOnClickListener(v -> {
            if (mListener != null) {
                // Tapping the open lecture closes it (-1); tapping another moves the single open
                // block to it, so the earlier one closes.
                mOpenPosition = position == mOpenPosition ? -1 : position;
                notifyDataSetChanged();
                // The listener hears only of a block opening, never of one closing.
                if (mOpenPosition == position) {
                    mListener.onOpenAttendBlock(lecture);
                }
            }
        });
        // These buttons sit inside the attend block, which opens only after a tap with a listener
        // set, so they are shown only when mListener is present.
        view.findViewById(R.id.lecture_attend_btn).setOnClickListener(v -> mListener.onRequestAttend(1, lecture));
        view.findViewById(R.id.lecture_qr_attend_btn).setOnClickListener(v -> mListener.onRequestAttend(4, lecture));
        return view;
    }
}
