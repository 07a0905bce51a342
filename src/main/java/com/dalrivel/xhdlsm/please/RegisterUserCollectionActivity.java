/*
 * Collects the user's real name and submits the permission request. A non-blank name is stored in
 * OverallSituationData.realName, the same field DeviceMainActivity later puts into its register
 * frame. Then NetWorkFunctionUtils.userRegisterRequest is called with registerHandler. The handler
 * re-enables the button and, on an accepted reply, returns result code 1 and closes the screen.
 */
package com.dalrivel.xhdlsm.please;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述: 权限申请: 填写真实姓名并提交注册
 */
public class RegisterUserCollectionActivity extends Activity {
	private EditText edt_real_name;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user_collection);
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_real_name = (EditText) findViewById(R.id.edt_real_name);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_real_name.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces is refused.
				if (name.equals("")) {
					PublicFunction.getToast(RegisterUserCollectionActivity.this, "请输入真实姓名");
					return;
				}
				// Set before sending, and kept even if the request fails.
				OverallSituationData.realName = name;
				// Stays disabled until any reply arrives, so only one submit is pending at a time;
				// handleMessage re-enables it for every code.
				btn_submit.setEnabled(false);
				NetWorkFunctionUtils.userRegisterRequest(registerHandler);
			}
		});
	}

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_submit.setEnabled(true);
			switch (msg.what) {
				// Code 49 carries the reply JSON. Success needs resultCode 0 and data.result true,
				// and only then is result 1 set for the caller. A missing key shows the
				// service-unavailable toast.
				case 49:
					try {
						JSONObject jsonMessage = new JSONObject((String) msg.obj);
						if (jsonMessage.getInt("resultCode") == 0
								&& jsonMessage.getJSONObject("data").getBoolean("result")) {
							PublicFunction.getToast(RegisterUserCollectionActivity.this, "申请已提交");
							setResult(1);
							finish();
						} else {
							PublicFunction.getToast(RegisterUserCollectionActivity.this, "申请提交失败");
						}
					} catch (JSONException e) {
						PublicFunction.getToast(RegisterUserCollectionActivity.this, "请稍等,服务暂不可用");
					}
					break;
				// A failed request leaves the screen open so the user can submit again.
				case 1000:
					PublicFunction.getToast(RegisterUserCollectionActivity.this, "申请提交失败");
					break;
			}
		}
	};
}
