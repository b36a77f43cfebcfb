package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.BaseFragmentActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's fragments: speaks and shows alerts through the hosting activity, and asks the
 * university server for the lists the screens show.
 */
public class BaseFragment extends Fragment {

    public interface OnValueListener {
        void onValue(Object value);
    }

    public void say(String text) {
        ((BaseFragmentActivity) getActivity()).say(text);
    }

    public void showAlertDialog(String title, String message, boolean cancelable) {
        ((BaseFragmentActivity) getActivity()).showAlertDialog(title, message, cancelable, false);
    }

    /**
     * POSTs the fields with the student's key to a path of the server. The value of a result 1
     * goes to the listener; a result 0 shows its message. Replies after the fragment has left are
     * dropped.
     */
    protected void requestValue(final String path, final Map<String, String> fields, final OnValueListener listener) {
        final Context context = getContext();
        String url = UniversityInformation.getInstance(context).getUniversityAccessUrl() + path;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optInt("result") == 1) {
                    listener.onValue(obj.opt("value"));
                } else {
                    showAlertDialog(getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(obj.optString("result_msg_cd"), context), true);
                }
            } catch (Exception e) {
                ULog.e(path + " 알 수 없는 오류 : " + e.getMessage());
            }
        }, error -> {
            if (isAdded()) {
                showAlertDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>(fields);
                params.put("user_key", UserInformation.getInstance(context).getsNumber());
                params.put("user_type", "S");
                return params;
            }
        };
        UniversityInformation.getInstance(context).getRequestQueue().add(request);
    }
}
