/*
 * Shows a pushed alert built from the TITLE, MESSAGE and URLS intent extras, as a dialog-style
 * screen with the toolbar and other bars hidden. Title and message are spoken together through say
 * and shown in text views. A non-empty URL array fills a list whose rows open the tapped URL and
 * close the screen, and the confirm button just closes it.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;

public class PushAlertDialogActivity extends BaseFragmentActivity {


	private TextView mTitleTv;
	private TextView mMessageTv;
	private ListView mPopupListView;
	private Button mConfirmBtn;
	private Context mContext;
	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStudentInfoBarVisibility(View.GONE);
        setToolBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
		mContext = this;


		String title = getIntent().getStringExtra("TITLE");
		String message = getIntent().getStringExtra("MESSAGE");

		mUrls = getIntent().getStringArrayExtra("URLS");
		// The two strings are joined with no separator before being spoken.
		say(title+message);

		setContentView(R.layout.push_alert_dialog_activity);

		mTitleTv = findViewById(R.id.popup_title_tv);
		mMessageTv = findViewById(R.id.popup_message_tv);
		mConfirmBtn = findViewById(R.id.popup_confirm_btn);
		mPopupListView = findViewById(R.id.popup_listview);

		mTitleTv.setText(title);
		mMessageTv.setText(message);

		// A null or empty URL array hides the list, leaving only the message and the confirm
		// button.
		if(mUrls != null && mUrls.length > 0){
			mPopupListView.setVisibility(View.VISIBLE);
			ArrayAdapter<String> urlAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mUrls){
				// Restyles each simple_list_item_1 row as centered 14sp text in the primary color.
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView textview = (TextView) super.getView(position, convertView, parent);
					
					textview.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textview.setGravity(Gravity.CENTER);
					
					return textview;
				};
			};
			mPopupListView.setAdapter(urlAdapter);
			mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mUrls directly because the adapter was built from the same
					// array.
					CommonUtil.openWebpageByUrl(mContext, mUrls[position]);
					finish();					
				}
				
			});
		}else{
			mPopupListView.setVisibility(View.GONE);
		}

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
