/*
 * Settings form for the server address, customer identity and feature switches, all kept in the
 * "jx_setting" preferences. init fills every field from those preferences; protocol, host and port
 * fall back to the IM config's server address when the stored value is empty. onPause writes every
 * field back and commits each time the screen leaves the foreground. The suborg checkbox is hidden
 * when the "suborg" intent extra is false.
 */
package com.quavenia.ui.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.R;

public class JXSettingActivity extends Activity implements View.OnClickListener{

	private EditText edtHost;
	private EditText edtPort;
	private EditText edtProtocol;
	private EditText edtCid;
	private EditText edtName;
	private CheckBox cbTransfer;
	private CheckBox cbEndsession;
	private CheckBox cbMessagebox;
	private CheckBox cbSuborg;
	private EditText editSelfOrder;
	private CheckBox cbCommonQuestion;
	private CheckBox cbSendImg2robot;
	private CheckBox cbSendVoice2robot;
	private CheckBox cbRerequestAfterChangeChannelNo;
	
	/**
	 * Assigned in init and used in onPause, so init must run during onCreate before any pause.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Click counter kept only for this instance; a recreated screen starts again at 0 with the
	 * self-order field hidden.
	 */
	private int openOther = 0;

	/**
	 * Request code for starting this screen. Callers check it together with the RESULT_OK set in
	 * onCreate.
	 */
	public static final int JX_CONFIG_REQUEST_CODE = 0x2766;
	/**
	 * Preferences file name shared by init for reading and onPause for writing.
	 */
	public static final String CONFIG_NAME = "jx_setting";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_activity_jxsetting);

		edtProtocol = (EditText) findViewById(R.id.edt_prot);
		edtHost = (EditText) findViewById(R.id.edt_host);
		edtPort = (EditText) findViewById(R.id.edt_port);
		edtCid = (EditText) findViewById(R.id.edt_cid);
		edtName = (EditText) findViewById(R.id.edt_name);
		editSelfOrder = (EditText) findViewById(R.id.edt_self_order);
		cbTransfer = (CheckBox) findViewById(R.id.cb_transfer);
		cbTransfer.setOnClickListener(this);
		cbEndsession = (CheckBox) findViewById(R.id.cb_endsession);
		cbMessagebox = (CheckBox) findViewById(R.id.cb_messagebox);
		cbCommonQuestion = (CheckBox) findViewById(R.id.cb_common_question);
		cbSendImg2robot = (CheckBox) findViewById(R.id.cb_send_img_to_robot);
		cbSendVoice2robot = (CheckBox) findViewById(R.id.cb_send_voice_to_robot);
		cbRerequestAfterChangeChannelNo = (CheckBox) findViewById(R.id.cb_re_request_after_change_channel_no);
		cbSuborg = (CheckBox) findViewById(R.id.cb_suborg);
		// Defaults to true, so the checkbox stays visible when the extra is absent.
		boolean showSuborg = getIntent().getBooleanExtra("suborg", true);
		if(!showSuborg){
			cbSuborg.setVisibility(View.GONE);
		}
		init();
		// finish() sends the result at once, before onPause saves, so RESULT_OK is set here
		setResult(Activity.RESULT_OK);
	}
	
	public void init(){
		
		sharedPreferences = getSharedPreferences(CONFIG_NAME, MODE_PRIVATE);
		String protocol;
		// An empty stored value counts as unset; if the host field is saved empty, the next init
		// shows the config's ip again.
		if(TextUtils.isEmpty(sharedPreferences.getString("protocol", ""))){
			protocol = JXImManager.Config.getInstance().getServerAddress().protocol;
		}else{
			protocol = sharedPreferences.getString("protocol", "");
		}
		String host;
		if(TextUtils.isEmpty(sharedPreferences.getString("host", ""))){
			host = JXImManager.Config.getInstance().getServerAddress().ip;
		}else{
			host = sharedPreferences.getString("host", "");
		}
		String port;
		if(TextUtils.isEmpty(sharedPreferences.getString("port", ""))){
			// The port is stored as text, so the config's numeric port is converted to a string
			// for the field.
			port = String.valueOf(JXImManager.Config.getInstance().getServerAddress().port);
		}else{
			port = sharedPreferences.getString("port", "");
		}
		
		edtProtocol.setText(protocol);
		edtHost.setText(host);
		edtPort.setText(port);

		// cid and name have no config fallback and show empty until saved.
		String cid = sharedPreferences.getString("cid", "");
		String  name = sharedPreferences.getString("name", "");
		edtCid.setText(cid);
		edtName.setText(name);

		// Defaults apply only before the first save: true for robot transfer, end session and
		// message box, false for the remaining switches.
		boolean showRobotTransfer = sharedPreferences.getBoolean("showRobotTransfer", true);
		cbTransfer.setChecked(showRobotTransfer);
		
		boolean showEndSession = sharedPreferences.getBoolean("showEndSession", true);
		cbEndsession.setChecked(showEndSession);
		
		boolean messageboxEnable = sharedPreferences.getBoolean("messageBox", true);
		cbMessagebox.setChecked(messageboxEnable);
		
		boolean useCommonQuestion = sharedPreferences.getBoolean("useCommonQuestion", false);
		cbCommonQuestion.setChecked(useCommonQuestion);
		
		boolean sendImgToRobotEnable = sharedPreferences.getBoolean("sendImgToRobot", false);
		cbSendImg2robot.setChecked(sendImgToRobotEnable);
		
		boolean sendVoiceToRobotEnable = sharedPreferences.getBoolean("sendVoiceToRobot", false);
		cbSendVoice2robot.setChecked(sendVoiceToRobotEnable);
		
		boolean reRequestAfterChangeChannelNo = sharedPreferences.getBoolean("reRequest", false);
		cbRerequestAfterChangeChannelNo.setChecked(reRequestAfterChangeChannelNo);

		// The suborg state is loaded and saved even when the checkbox is hidden.
		boolean suborg = sharedPreferences.getBoolean("suborg", false);
		cbSuborg.setChecked(suborg);
		
		String selforderUrl = sharedPreferences.getString("selfOrderUri", "");
		editSelfOrder.setText(selforderUrl);
	}
	
	@Override
	protected void onPause() {
		// Runs on every pause, so switching apps or recreating the screen also saves the current
		// field values.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		String protocol = edtProtocol.getText().toString();
		String host = edtHost.getText().toString();
		String port = edtPort.getText().toString();
		editor.putString("protocol", protocol);
		editor.putString("host", host);
		editor.putString("port", port);
		
		String cid = edtCid.getText().toString();
		String name = edtName.getText().toString();
		editor.putString("cid", cid);
		editor.putString("name", name);

		String selfOrderUri = editSelfOrder.getText().toString();
		
		editor.putString("selfOrderUri", selfOrderUri);
		
		editor.putBoolean("showRobotTransfer", cbTransfer.isChecked());
		editor.putBoolean("showEndSession", cbEndsession.isChecked());
		editor.putBoolean("messageBox", cbMessagebox.isChecked());
		editor.putBoolean("useCommonQuestion", cbCommonQuestion.isChecked());
		editor.putBoolean("sendImgToRobot", cbSendImg2robot.isChecked());
		editor.putBoolean("sendVoiceToRobot", cbSendVoice2robot.isChecked());
		editor.putBoolean("reRequest", cbRerequestAfterChangeChannelNo.isChecked());
		editor.putBoolean("suborg", cbSuborg.isChecked());
		// commit writes synchronously and finishes before super.onPause, so the values are stored
		// by the time the pause completes.
		editor.commit();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onClick(View v) {
		// clicking the transfer checkbox more than five times reveals the self-order field
		if (v.getId() == R.id.cb_transfer) {
			openOther++;
			// The field appears on the sixth click, when openOther reaches 6, and stays visible
			// afterwards.
			if (openOther > 5) {
				editSelfOrder.setVisibility(View.VISIBLE);
			}
		}
	}
}
