/*
 * Lists integration managers as "name    phoneNum" lines. onCreate binds an ArrayAdapter to
 * contactList and sends the manager request with contactHandler; the handler then refills that
 * same list from the JSON reply. The adapter holds contactList itself, so the list is changed in
 * place and the adapter is notified, never replaced.
 */
package com.dalrivel.xhdlsm.myself;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 联系我们: 一体化经理的姓名和电话
 */
public class MyselfContactActivity extends Activity {
	private List<String> contactList = new ArrayList<String>();
	private ArrayAdapter<String> contactAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_contact);
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.contact_list);
		contactAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactList);
		listView.setAdapter(contactAdapter);
		// Replies come back on contactHandler: what 1 carries the JSON text in obj, and what 1000
		// shows the request-failed toast.
		NetWorkFunctionUtils.getManagersRequest(contactHandler, 1);
	}

	private Handler contactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					try {
						// Expects {"data":{"managerList":[{"name":…,"phoneNum":…}]}}. Any missing
						// key throws JSONException and shows the service-unavailable toast
						// instead.
						JSONObject jsonMessage = new JSONObject((String) msg.obj);
						JSONArray managers = jsonMessage.getJSONObject("data").getJSONArray("managerList");
						// Clearing first makes a repeated reply replace the rows rather than
						// append. If parsing fails midway, the rows added so far stay but the
						// adapter is not notified.
						contactList.clear();
						for (int i = 0; i < managers.length(); i++) {
							JSONObject manager = managers.getJSONObject(i);
							contactList.add(manager.getString("name") + "    " + manager.getString("phoneNum"));
						}
						contactAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						PublicFunction.getToast(MyselfContactActivity.this, "请稍等,服务暂不可用");
					}
					break;
				case 1000:
					PublicFunction.getToast(MyselfContactActivity.this, "请求一体化经理列表失败");
					break;
			}
		}
	};
}
