/*
 * Lists a station's lines by name, and each row has a control that opens a shared popup menu of
 * actions for that line. The menu is built once in the constructor: device map, single-line
 * diagram and SOE records, plus a settings entry added only if the app is registered and the FA
 * threshold flag is set at that moment. Opening the menu stores the row index in itemIndex, and
 * the menu's click handler reads that field to pick the line. The host activity must be a
 * StationListActivity2, because the constructor casts to it and the actions call its methods.
 */
package com.dalrivel.xhdlsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.LineSvgScreenActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.StationListActivity2;
import com.dalrivel.xhdlsm.device.StationDeviceMapActivity;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.inter.InterfaceFA;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.soe.SOEActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FgLineListAdapter extends BaseAdapter {
	private static String TAG = FgLineListAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;
	private StationListActivity2 activity;
	private List<Line> listData;
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Index of the row whose menu was last opened; the menu actions read it to find their line.
	 */
	private int itemIndex;
	/**
	 * Receives entryFA for the settings action, so it must be set before that action is confirmed.
	 */
	private InterfaceFA interfaceFA;
	public void setInterfaceFA(InterfaceFA interfaceFA) {
		this.interfaceFA = interfaceFA;
	}

	public FgLineListAdapter(List<Line> listData, Activity activity) {
		this.listData = listData;
		WeakReference<StationListActivity2> weakReference = new WeakReference<StationListActivity2>((StationListActivity2) activity);
		this.activity = weakReference.get();
		layoutInflater = LayoutInflater.from(this.activity);
		// One popup view and menu list are created for each adapter and shared by every row.
		View layout=LayoutInflater.from(this.activity).
                inflate(R.layout.pop_listview,null);
		// Each menu entry is a map whose "text" value is bound to the item view. Positions are 0
		// device map, 1 diagram, 2 SOE and 3 settings.
		SimpleAdapter adapter=new SimpleAdapter(this.activity,
                getData(),
                R.layout.pop_list_item,
                new String[]{"text"},
                new int[]{R.id.item});
		listView=(ListView)layout.findViewById(R.id.listview);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
									View view,int position,long id) {
				Log.d(TAG , "onItemClick position:" + position + " itemIndex:" + itemIndex);
				popupWindow.dismiss();

				try {
					Toast.makeText(FgLineListAdapter.this.activity,
							position,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e(TAG , "onItemClick Exception:" + e.toString());
				}
				// Branch numbers follow the order of getData, so they must change if that list is
				// reordered.
				if(position == 1) {
					Intent intent = new Intent();
					intent.setClass(FgLineListAdapter.this.activity, LineSvgScreenActivity.class);
					intent.putExtra("lineid",FgLineListAdapter.this.listData.get(itemIndex).getLineId());
					intent.putExtra("linename",FgLineListAdapter.this.listData.get(itemIndex).getLineName());
					FgLineListAdapter.this.activity.startActivity(intent);

				} else if(position == 0) {
					Intent intent = new Intent(FgLineListAdapter.this.activity, StationDeviceMapActivity.class);
					Line line = FgLineListAdapter.this.listData.get(itemIndex);
					List<Line> lines = new ArrayList<Line>();
					lines.add(line);
					// Stores the line name in the activity's shared map, then opens the device map
					// with a one-element line list, mode 1 and the name, for result with request
					// code 1.
					StationListActivity2.putInMap(PublicData.KEY_LINE ,line.getLineName());
					intent.putExtra("line", (Serializable)lines);
					intent.putExtra("type", 1);
					intent.putExtra("name", line.getLineName());
					FgLineListAdapter.this.activity.startActivityForResult(intent, 1);
				} else if(position == 3) {
					// The flags are checked again on tap, because the menu entry was added from
					// their values at construction.
					if(OverallSituationData.appRegistered == 1&&OverallSituationData.isFAThreshold) {
						// When macAddressDiff is set, the activity's getMacSms runs instead and no
						// dialog is shown.
						if(OverallSituationData.macAddressDiff) {
							FgLineListAdapter.this.activity.getMacSms();
							return;
						}
						// Confirmation dialog warning that the operation is sensitive and logged;
						// only the positive button passes itemIndex to interfaceFA.entryFA.
						MyDialog.Builder builder = new MyDialog.Builder(FgLineListAdapter.this.activity);  
						builder.setTitle("提示")
				        .setMessage("您即将进行敏感操作，所有操作将被记录，是否继续进行?") 
						.setPositiveButton("确定",new DialogListener() {

								@Override
								public void onClick(DialogInterface dialog, String id) {
									Line line = FgLineListAdapter.this.listData.get(itemIndex);
									long lines = 0;
									try {
										lines = Long.parseLong(line.getLineId());
									} catch (Exception e) {}
									long[] lineIds = new long[1];
									lineIds[0] = lines;
									interfaceFA.entryFA(itemIndex);
									dialog.dismiss();
								}  
				        })
				        .setNegativeButton("取消",new DialogListener() {

							@Override
							public void onClick(DialogInterface dialog, String id) {
								dialog.dismiss();
							}
				        }).create2().show();
				    }else{
				    	// Shown when the account lacks permission for settings.
				    	PublicFunction.getToast(FgLineListAdapter.this.activity, "此帐号无定值权限");
				    }
				} else if(position == 2) {
					// Opens the SOE view for this line with mode 1 and the station id taken from
					// the host activity.
					Line line = FgLineListAdapter.this.listData.get(itemIndex);
					Intent intent = new Intent(FgLineListAdapter.this.activity , SOEActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("stationId", FgLineListAdapter.this.activity.getStationId());
					intent.putExtra("lineId", line.getLineId());
					FgLineListAdapter.this.activity.startActivity(intent);
				}
			}
		});
		// The popup is 100 dp wide and as tall as its items. With a background set and outside
		// touches enabled, a touch outside dismisses it.
		popupWindow = new PopupWindow(layout, dip2px(this.activity, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(this.activity.getResources()
				.getDrawable(R.drawable.shape_btn_pop));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);  

	}
	/**
	 * Replaces the rows without notifying the list view; the caller must report the change.
	 */
	public void setListData(List<Line> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_data;
		TextView tv_line_item;
		// row currently bound to this recycled view
		int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.layout_line_item_data, null);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.tv_line_item = (TextView) convertView.findViewById(R.id.tv_line_item);
			// The listener is attached once per inflated view and reads holder.position at tap
			// time, so a reused view acts for the row it currently shows.
			holder.tv_line_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the popup is open, further taps neither move it nor change itemIndex.
					// The offsets shift it 50 px left and 240 px up from its usual place below the
					// control.
					if(!popupWindow.isShowing()) {
						popupWindow.showAsDropDown(holder.tv_line_item,-50,-240);
						itemIndex = holder.position;
						// The host activity is also told which line is selected.
						activity.setIndexLine(itemIndex);
					}

				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so the click listener above sees the current row.
		holder.position = position;
		String lineName = listData.get(position).getLineName();
		holder.tv_data.setText(lineName);
		return convertView;
	}
	private List<Map<String, String>> getData(){
        List<Map<String, String>> list=new ArrayList<Map<String, String>>();
        Map<String,String> map1=new HashMap<String, String>();
        map1.put("text", "设备分布");
        list.add(map1);
        Map<String,String> map2=new HashMap<String, String>();
        map2.put("text", "单线图");
        list.add(map2);
        Map<String,String> map3=new HashMap<String, String>();
        map3.put("text", "SOE");
        list.add(map3);
        // The settings entry is added only when both flags hold at the time the adapter is
        // constructed.
        if(OverallSituationData.appRegistered == 1&&OverallSituationData.isFAThreshold) {
            Map<String,String> map4=new HashMap<String, String>();
            map4.put("text", "定值整定");
            list.add(map4);
        }
        return list;
    }

	/**
	 * Same dp-to-pixel rounding as used for the popup width: 100 dp at density 3.0 gives 300.5,
	 * truncated to 300 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
