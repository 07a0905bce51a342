/*
 * Collects user feedback from a list of choice items plus a free-text box and posts it to the
 * server. Row clicks update the adapter's item-id to checked map, and radioButtonSelectedMaps
 * holds the current pick for each single-choice subject so that choosing another item clears the
 * old one. On submit, the checked items are sorted by id into three answer strings and joined with
 * the typed text. That content is sent on a new thread that is given MainEntranceActivity's
 * handler, and the screen closes without waiting for the reply.
 */
package com.dalrivel.xhdlsm.myself;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.adapter.SubjectAdapter;
import com.dalrivel.model.SubjectItem;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.MainEntranceActivity;
import com.dalrivel.xhdlsm.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends Activity
{
	private TextView titleView;
	private Button returnButton;
	private String titleText= "用户体验反馈";
	private EditText userfeedbackEditText;	
	private String userfeedbackStr;
	private Button userfeedbackSubmitbutton;
	/**
	 * Default answers for the first two id groups, kept when no item in those groups is checked.
	 */
	private String userfeedbackStr1="非常满意";
	private String userfeedbackStr2="非常顺畅";
	private String userfeedbackStr3="";
	
	private ListView lvSubject;
	private List<SubjectItem> list;
	private SubjectAdapter subjectAdapter;
	/**
	 * Maps a subject id to the item id currently chosen for it; only single-choice subjects are
	 * ever put here.
	 */
	private HashMap<String,String> radioButtonSelectedMaps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and its layout set
		// after it, or the title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
		titleView = (TextView) findViewById(R.id.Titletext);
		titleView.setText(titleText);
		findView();
	}
	
	private void findView() {
		returnButton=(Button)findViewById(R.id.returnButton);
		lvSubject=(ListView)findViewById(R.id.lv_userfeedback_subject);
		userfeedbackEditText=(EditText)findViewById(R.id.UserfeedbackEditText);
		userfeedbackSubmitbutton=(Button)findViewById(R.id.UserfeedbackSubmitbutton);
		
		list=OverallSituationData.getFeedbackItems();
        subjectAdapter=new SubjectAdapter(list,this);
        lvSubject.setAdapter(subjectAdapter);
        
        radioButtonSelectedMaps=new HashMap<String,String>();

        userfeedbackSubmitbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cleared on every press so a retry starts fresh; the first two answers are not
				// reset and keep their last value.
				userfeedbackStr3 = "";
				// Each checked item overwrites the slot of its group, so when two items of one
				// group are checked, the one later in list order wins.
				for(int i=0;i<list.size();i++){
        			if(subjectAdapter.getSubjectItemMap().get(list.get(i).getItemId())){
        				if(list.get(i).getItemId().equals("01")||list.get(i).getItemId().equals("02")||list.get(i).getItemId().equals("03"))
        				{
        					userfeedbackStr1 = list.get(i).getItemName();
        				}
        				else if(list.get(i).getItemId().equals("11")||list.get(i).getItemId().equals("12")||list.get(i).getItemId().equals("13"))
        				{
        					userfeedbackStr2 = list.get(i).getItemName();
        				}
        				else
        				{
        					userfeedbackStr3 = list.get(i).getItemName();	
        				}
        			}
        		}		
				// With no network the screen stays open so the user can press submit again.
				if(!OverallSituationData.isNetworkConnected(UserFeedbackActivity.this))
				{
					DisplayToast("网络连接异常,请检查");
				}
				else
				{
					adduserfeedback();
					// Closes as soon as the request thread has started; nothing here waits for the
					// server.
					finish();
				}
				
			}
		});
        
        returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
        
        lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter storing its ViewHolder as each row's tag.
				SubjectAdapter.ViewHolder viewHolder = (SubjectAdapter.ViewHolder) view.getTag();
                // Multi-choice rows only flip their checkbox and record the new state, with no
                // clearing of other items.
                if(viewHolder.tvIsMultiChoice.getText().equals("true")) {
                	viewHolder.cbSubjectItem.toggle();
                	subjectAdapter.getSubjectItemMap().put(viewHolder.tvSubjectItemId.getText().toString(), viewHolder.cbSubjectItem.isChecked());
                }else{
                    String selectedSubjectId = viewHolder.tvSubjectId.getText().toString();
                    String selectedSubjectItemId= viewHolder.tvSubjectItemId.getText().toString();
                    //回收上一次被选中的子项
                    if(radioButtonSelectedMaps.containsKey(selectedSubjectId)){
                        String lastSelectedSubjectItemId=radioButtonSelectedMaps.get(selectedSubjectId);
                        subjectAdapter.getSubjectItemMap().put(lastSelectedSubjectItemId,false);
                    }
                    radioButtonSelectedMaps.put(selectedSubjectId, selectedSubjectItemId);
                    // RadioButton.toggle only checks an unchecked button, so clicking the already
                    // chosen item leaves it checked.
                    viewHolder.rbSubjectItem.toggle();
                    subjectAdapter.getSubjectItemMap().put(selectedSubjectItemId, viewHolder.rbSubjectItem.isChecked());
                    // Redraws the rows so the previously chosen item shows as unchecked.
                    updateListView();
                }
			}
		});
	}
	
	private void updateListView(){
        subjectAdapter.notifyDataSetChanged();
    }
	
	private void adduserfeedback() {
		
		userfeedbackStr = userfeedbackEditText.getText().toString();
		// Example: with both defaults kept, a checked item named X outside the first two groups
		// and typed text T, the content is "实用性:非常满意;顺畅性:非常顺畅;不满意:X;个人意见:T.".
		String userfeedbackContent = "实用性:"+userfeedbackStr1+";顺畅性:"+userfeedbackStr2+";不满意:"+userfeedbackStr3+";个人意见:"+userfeedbackStr+".";
		JSONObject reqObj = OverallSituationData.requestDataObj();
		try {
			reqObj.put("userName", OverallSituationData.UserName);
			reqObj.put("feedback",  userfeedbackContent);
			reqObj.put("serverName", OverallSituationData.ProjectDesc);
			
		} catch (JSONException e) {

		}

		// The request runs off the UI thread; the main entrance handler and the MYSELF_FEEDBACK
		// code are passed to DLNetWorkDataGetThread along with the path and request object.
		Thread requestThread = new Thread(new DLNetWorkDataGetThread(MainEntranceActivity.mainEntrancehandler,
				"/xhdlE/api/addUserFeedback", reqObj,
				MainEntranceActivity.MYSELF_FEEDBACK));
		requestThread.start();
	}
	public void DisplayToast(String str) {
		
		Toast toast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_SHORT);
		toast.setGravity(8, 0, 50);
		toast.show();
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    // Touches that no child view consumes hide the soft keyboard when some view has focus, and
	    // the return value is whether the keyboard was hidden.
	    if (getCurrentFocus() != null) {
		    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
