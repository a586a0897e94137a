/*
 * Lists cameras found by a LAN search and hands the one the user picks back to the caller.
 * searchDevice clears the shown list and starts run_search on a new thread. That thread queries
 * twice, builds a list without duplicate UIDs and posts it to handler, which swaps it into the
 * list field read by SearchResultListAdapter and updates the count text. Picking a row whose UID
 * MainActivity already has only shows a warning; any other row ends the activity with that
 * device's UID and IP as the result. Rows for UIDs already added are drawn gray.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceActivity extends Activity {
	private ListView lstSearchResult;	
	private TextView btnRefresh;
	private TextView tvDeviceCount;
	/**
	 * Read by the adapter on every call. It is emptied at the start of each search and replaced
	 * whole by the handler when a search completes, both on the main thread.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private SearchResultListAdapter adapter;
	private ProgressDialog processDialog;	
	
	/**
	 * The what code of the message the search thread posts with its result list.
	 */
	private final int MSG_SearchComplete = 1;
	private Handler handler ;
	private ImageView mAddBackImgBtn;
	
	/**
	 * Does nothing; pressing the warning's button closes the alert dialog on its own.
	 */
	private DialogInterface.OnClickListener onDialogClickListener  =  new  DialogInterface.OnClickListener(){  
		public   void  onClick(DialogInterface dialog,  int  which)  {  		      
		}  		  	    		  	  	  	  	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setTitle(getText(R.string.dialog_SearchDevice));
		
		this.setContentView(R.layout.search_device);
		
		// Created in onCreate on the main thread, so messages posted from the search thread are
		// handled here on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {	
				case MSG_SearchComplete:
					// The search's own list replaces the shown one here, on the main thread.
					list = (List<SearchResult>) msg.obj;
					adapter.notifyDataSetChanged();					
					SimpleHUD.DismissDialog();
					String result = null;
					// The count is the format's single argument; a null or empty list gives the
					// not-found text instead.
					if (list != null && list.size() > 0) {
						result = String.format(SearchDeviceActivity.this.getText(R.string.msg_camera_found).toString(), list.size());
					}else
						result = SearchDeviceActivity.this.getText(R.string.msg_camera_not_found).toString();						
					
					tvDeviceCount.setText(result);
					break;
				}
			}
		};
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(getText(R.string.msg_searching));
		
		lstSearchResult = (ListView) findViewById(R.id.lstSearchResult);
		btnRefresh = (TextView)findViewById(R.id.btnRefresh);
		tvDeviceCount = (TextView)findViewById(R.id.tvDeviceCount);
		
		adapter = new SearchResultListAdapter(this);
		lstSearchResult.setAdapter(adapter);		
		
		lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{		
				// position indexes the same list field the adapter draws, so the clicked row and
				// this entry match.
				SearchResult r = list.get(position);
				
				
				// A device MainActivity already has can't be added again; the user is warned and
				// the list stays open.
				if(MainActivity.isExistDevice(r.UID))
				{
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(SearchDeviceActivity.this);
					dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					dlgBuilder.setTitle(getText(R.string.tips_warning));
					dlgBuilder.setMessage(getText(R.string.msg_camera_exist));
					dlgBuilder.setPositiveButton("ok", onDialogClickListener).show();
				}
				else
				{
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();  
					// The caller reads the UID under "result" and the IP under "result_IP".
					bundle.putString("result", r.UID);
					bundle.putString("result_IP", r.IP);					
					resultIntent.putExtras(bundle);					
					setResult(RESULT_OK, resultIntent);
					finish();
				}				
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchDevice();
			}
		});
		
		mAddBackImgBtn = (ImageView) findViewById(R.id.btn_backsearch);		
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();

			}

		});		
		
		// Searching starts as soon as the screen opens; the refresh button repeats it.
		searchDevice();
	}	
	
	/**
	 * Static wrapper the adapter uses to decide, per row, whether to gray it out.
	 */
	public static Boolean checkUIDExist(String uid){

		return MainActivity.isExistDevice(uid);
	}
	

	/**
	 * Queries the LAN twice and keeps the entries of only one answer: the second call's array
	 * (arrResp) if it is strictly longer, otherwise the first call's. If just one call returns an
	 * array, that one is used; if both return null, an empty list is posted.
	 */
	Runnable run_search = new Runnable() {
		@Override
		public void run() {
			// Each search fills a list of its own, which the list view gets with the completion
			// message, so a running search never changes what the view shows.
			List<SearchResult> list = new ArrayList<SearchResult>();

			int nType = 0;
			st_LanSearchInfo[] arrRespTemp = Camera.SearchLANInfo_Again();
			st_LanSearchInfo[] arrResp = Camera.SearchLANInfo();
			
			if (arrResp == null && arrRespTemp == null) {
				handler.obtainMessage(MSG_SearchComplete, list).sendToTarget();
				return;				
			} else if (arrResp != null && arrRespTemp != null) {
				int num = arrResp.length;
				int numTemp = arrRespTemp.length;
				if (num == 0 && numTemp == 0) {
					nType = 0;
				}else if (num > numTemp) {
					nType = 1; 
				}else if (numTemp > num) {
					nType = 2;
				}else if (num == numTemp) {
					nType = 3;
				}
				
				if (nType == 1) {
					if (arrResp != null && arrResp.length > 0) {							
						for(st_LanSearchInfo resp : arrResp){
							// trim drops leading and trailing characters up to the space,
							// including zero padding, so equal UIDs compare equal in
							// CheckListExist.
							String uid = new String(resp.UID).trim();
							if (!CheckListExist(list, uid)) {								
								list.add(new SearchResult(uid, new String(resp.IP).trim(), resp.port));								
							}
						}
					}
				} else {
					if (arrRespTemp != null && arrRespTemp.length > 0) {	
						
						for(st_LanSearchInfo resp : arrRespTemp){
							String uid = new String(resp.UID).trim();
							if (!CheckListExist(list, uid)) {								
								list.add(new SearchResult(uid, new String(resp.IP).trim(), resp.port));								
							}
						}
					}
				}
			}else {
				if (arrResp != null && arrRespTemp == null) {
					if (arrResp != null && arrResp.length > 0) {							
						for(st_LanSearchInfo resp : arrResp){
							String uid = new String(resp.UID).trim();
							if (!CheckListExist(list, uid)) {								
								list.add(new SearchResult(uid, new String(resp.IP).trim(), resp.port));								
							}
						}
					}
				} 
				
				if (arrResp == null && arrRespTemp != null) {
					if (arrRespTemp != null && arrRespTemp.length > 0) {	
						
						for(st_LanSearchInfo resp : arrRespTemp){
							String uid = new String(resp.UID).trim();
							if (!CheckListExist(list, uid)) {								
								list.add(new SearchResult(uid, new String(resp.IP).trim(), resp.port));								
							}
						}
					}							
				}
			}
			
			// Both exits post the list, empty or not, so the handler can dismiss the HUD and set
			// the count text.
			handler.obtainMessage(MSG_SearchComplete, list).sendToTarget();
		}
	};
		
	/**
	 * Runs on the main thread. Emptying the list first blanks the view while searching. Each call
	 * starts a new thread, so a second refresh runs a second search and whichever message is
	 * handled last sets the list.
	 */
	private void searchDevice() {
		list.clear();
		adapter.notifyDataSetChanged();
		
		tvDeviceCount.setText(getString(R.string.msg_searching));
		
		SimpleHUD.showLoadingMessage_Search(this,getString(R.string.msg_searching),false, 4200);
		Thread tSearch = new Thread(run_search);
		tSearch.start();
	}	
	
	/**
	 * Linear scan of the given list with an exact, case-sensitive UID match. An empty list gives false.
	 */
	public boolean CheckListExist(List<SearchResult> list, String uid) {
		boolean isExist = false;
		if (list != null) {
			
			if (list != null && list.size() > 0) {
				int nSize = list.size();
				for (int i = 0; i < nSize; i++) {
					SearchResult searTemp = list.get(i);
					if (searTemp.UID.equals(uid)) {
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	/**
	 * One found device, as shown in a row and returned to the caller.
	 */
	private class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP = ip;
		}
	}

	/**
	 * Draws the outer list field, so a swapped list shows after notifyDataSetChanged without a new
	 * adapter.
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SearchResultListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable id; the position serves as one.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SearchResult result = (SearchResult) getItem(position);
			// A row is inflated only when no recycled view is given; its holder is kept in the
			// view's tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_device_result,
						null);

				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);
				// remember the layout's colors so recycled rows can be restored
				holder.uidColors = holder.uid.getTextColors();
				holder.ipColors = holder.ip.getTextColors();

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.uid.setText(result.UID);
			holder.ip.setText(result.IP);
			
			// already added devices are shown grayed out
			if(checkUIDExist(result.UID)){
				holder.uid.setTextColor(Color.GRAY);
				holder.ip.setTextColor(Color.GRAY);
			} else {
				holder.uid.setTextColor(holder.uidColors);
				holder.ip.setTextColor(holder.ipColors);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView ip;
			public TextView uid;
			public ColorStateList ipColors;
			public ColorStateList uidColors;
		}
	}
}
