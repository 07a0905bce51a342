/*
 * Collects a user's feedback on a fault diagnosis and posts it to the server. onCreate loads the
 * assessment items from OverallSituationData into SubjectAdapter, whose shared map of item id to
 * checked state is updated by the list's item clicks. Multi-choice rows toggle their own entry,
 * while single-choice rows keep at most one recorded item per subject through
 * radioButtonSelectedMaps. Tapping the add button reads that map into yesornoStr and
 * assessmentStr, and addFaultAssessment sends them on a worker thread. FaultAssessmentHandler then
 * receives the reply on the main thread, shows a toast and closes the page.
 */
package com.dalrivel.xhdlsm.fault;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrivel.adapter.SubjectAdapter;
import com.dalrivel.model.SubjectItem;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.MainEntranceActivity;
import com.dalrivel.xhdlsm.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultAssessmentActivity extends Activity {
	
	private ImageView returnButton;
	private LinearLayout relative_title;
	private SubjectAdapter subjectAdapter;
	private String titleText = "故障判断反馈";
	// 故障有关信息
	private String faultID = "";
	/**
	 * Space-separated names of checked non-accuracy items, rebuilt on each add tap;
	 * addFaultAssessment then appends the typed remark to it.
	 */
	private String assessmentStr = "";
	/**
	 * Default accuracy label, sent when none of items "01" to "03" is checked.
	 */
	private String yesornoStr = "非常准确";
	private String phoneNumberStr = "";

	// 接收ListView
	private ListView lvSubject;
	// 接收用户提交的故障信息
	private EditText assessmentEditText;
	private Button btnAdd;
	private List<SubjectItem> list;

	// 保存RadioButton选中状态Map集合
	private HashMap<String, String> radioButtonSelectedMaps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_assessment);

		// A non-null bundle means the activity is being recreated from saved state; it then starts
		// the login screen in a new, cleared task, though the rest of onCreate still runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, ELoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}

		// 响应返回键
		returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((Activity) FaultAssessmentActivity.this).finish();
			}
		});

		// 初始化界面相关
		lvSubject = (ListView) findViewById(R.id.lv_assessment_subject);
		assessmentEditText = (EditText) findViewById(R.id.assessmentradioEditText);
		btnAdd = (Button) findViewById(R.id.assessment_btn_add);

		// 加载数据源
		list = OverallSituationData.getAssessmentItems();
		// 初始化ListView
		subjectAdapter = new SubjectAdapter(list, this);
		lvSubject.setAdapter(subjectAdapter);

		// 初始化Map集合
		radioButtonSelectedMaps = new HashMap<String, String>();

		// 故障判断信息添加
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Items "01" to "03" are the accuracy choices. The last checked one in list order
				// becomes yesornoStr, and every other checked item is appended to assessmentStr.
				// Both start again from their defaults, so a second tap sends the same items once.
				assessmentStr = "";
				yesornoStr = "非常准确";
				for (int i = 0; i < list.size(); i++) {
					// Each item's checked state is keyed by its item id, and the Boolean is
					// unboxed here, so the adapter's map must hold an entry for every item id in
					// list.
					if (subjectAdapter.getSubjectItemMap().get(
							list.get(i).getItemId())) {
						if (list.get(i).getItemId().equals("01")
								|| list.get(i).getItemId().equals("02")
								|| list.get(i).getItemId().equals("03")) {
							yesornoStr = list.get(i).getItemName();
						} else {
							assessmentStr = assessmentStr
									+ " "
									+ list.get(i).getItemName();
						}
					}
				}
				addFaultAssessment();

			}
		});

		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((Activity) FaultAssessmentActivity.this).finish();
			}
		});

		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				SubjectAdapter.ViewHolder holder = (SubjectAdapter.ViewHolder) view.getTag();
				// 单选与多选模式选择
				if (holder.tvIsMultiChoice.getText().equals("true")) {

					// 多选模式
					// 切换被选中的按钮
					holder.cbSubjectItem.toggle();

					/*
					 * 将CheckBox的选中状况存入集合，要响应ListView的点击事件，
					 * 所以可以通过获取holder中存放的选项Id获取其在列表中的位置
					 * 从而更新Map中的选中状态(注：要在SubjectAdapter中添加保存相关多选事件)
					 */
					subjectAdapter.getSubjectItemMap().put(
							holder.tvSubjectItemId.getText().toString(),
							holder.cbSubjectItem.isChecked());
				} else {

					// 单选模式
					// 获取该项的Id以及选项Id
					String subjectId = holder.tvSubjectId.getText().toString();
					String subjectItemId = holder.tvSubjectItemId.getText()
							.toString();

					// 判断该项是否已经有选项在Map集合中了
					if (radioButtonSelectedMaps.containsKey(subjectId)) {

						// 存在则删除之前的(实际上是将其置false)
						subjectAdapter.getSubjectItemMap().put(
								radioButtonSelectedMaps.get(subjectId), false);
					}

					// 存入本次选中项以及状态
					radioButtonSelectedMaps.put(subjectId, subjectItemId);
					holder.rbSubjectItem.toggle();
					subjectAdapter.getSubjectItemMap().put(subjectItemId,
							holder.rbSubjectItem.isChecked());

					// 更新列表显示
					updateListView();
				}
			}
		});

		// Read after the listeners are set; the add button uses it later through
		// addFaultAssessment.
		faultID = getIntent().getStringExtra("faultID");

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// Pads the title bar by the status bar height and makes it 50dp plus that height tall, so
		// its content sits below the status bar.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams  params = 
				new RelativeLayout.LayoutParams(
				        RelativeLayout.LayoutParams.FILL_PARENT, 
				        RelativeLayout.LayoutParams.FILL_PARENT);
		params.height =PublicFunction.dip2px(this, 50)+PublicFunction.getStateHeight(this);
		relative_title.setLayoutParams(params);

	}

	private void updateListView() {
		subjectAdapter.notifyDataSetChanged();
	}

	// 诊断反馈
	private void addFaultAssessment() {
		// Example: with items "01" (name A), "05" (B) and "07" (C) checked, yesornoStr is A and
		// assessmentStr becomes " B C 个人意见:" plus the typed text, which is sent as "故障原因: B C
		// 个人意见:...".
		assessmentStr += " 个人意见:" + assessmentEditText.getText().toString();
		// 故障相关信息
		JSONObject requestData = OverallSituationData.requestDataObj();
		// A JSONException from put is ignored, and the request still goes out with whatever fields
		// were set.
		try {
			requestData.put("faultId", faultID);
			requestData.put("assessment", "故障原因:" + assessmentStr);
			requestData.put("yesorno", yesornoStr);
			requestData.put("phoneNumber", OverallSituationData.phoneNumber);
		} catch (JSONException e) {

		}
		// FAULTF_ASS_SIGNIN tags the reply so that FaultAssessmentHandler can match it.
		new Thread(new DLNetWorkDataGetThread(FaultAssessmentHandler,
				"/xhdlE/api/addFaultAssessment", requestData, MainEntranceActivity.FAULTF_ASS_SIGNIN))
				.start();
	}

	// 故障评判提交返回信息
	private void analysisFaultAssessmentMsg(String result) {
		// A resultCode of 0 takes the outcome from data.result, and any other code marks the
		// submission as failed.
		String msgString = "";
		Boolean hasAdded = true;

		try {
			JSONObject mainJsonObj = new JSONObject(result);
			if (mainJsonObj.getInt("resultCode") == 0) {
				JSONObject data = mainJsonObj.getJSONObject("data");
				hasAdded = data.getBoolean("result");
			} else {
				hasAdded = false;
			}
		} catch (JSONException e1) {
			OverallSituationData.getToast(this, "您好,您故障评判信息已成功提交");
		}

		if (hasAdded) {
			msgString = "您好,您的故障评判信息已成功提交 感谢您的使用";
		} else {
			msgString = "您好,您的故障评判信息提交失败";
		}

		// Whatever the outcome, the toast is followed by finish, so the page closes after one
		// reply.
		OverallSituationData.getToast(this, msgString);
		// 退出此页面
		((Activity) FaultAssessmentActivity.this).finish();
	}

	/**
	 * Created as a field on the main thread, so it delivers the worker thread's reply there, where
	 * the toast and finish can run.
	 */
	private Handler FaultAssessmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 故障评判提交
			case MainEntranceActivity.FAULTF_ASS_SIGNIN:
				String resultStr = (String) msg.obj;
				// An empty reply is ignored, which leaves the page open so the user can tap add
				// again.
				if (!resultStr.equals(""))
					analysisFaultAssessmentMsg(resultStr);
				break;


			}
		}
	};

}
