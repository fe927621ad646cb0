/*
 * Shows timestamped log lines in a list inside a dialog. addLog and cleanLog change the adapter's
 * list and tell the ListView to redraw, and getCurTimeString prefixes each added line. The
 * overridden show displays the dialog only when ISDEBUG is true, so with it false as set here the
 * dialog never appears, although lines are still collected.
 */
package cn.sh.changxing.ct.zna.mobile.dialog.comm;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogDebugInfo extends Dialog {
	private ListView mlvlog;
	private LogListAdp mLogListAdp;
	
	/**
	 * Only show checks this flag; lines can be added whether or not it is true.
	 */
	private static final boolean ISDEBUG = false;

	public DialogDebugInfo(Context context, int msgId) {
		super(context, R.style.LbsLoadDialog);
		setContentView(R.layout.dialog_debug_info);
		initView();
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	public DialogDebugInfo(Context context) {
		super(context, R.style.LbsLoadDialog);
		setContentView(R.layout.dialog_debug_info);
		initView();
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Runs after setContentView in both constructors, since findViewById needs the inflated
	 * layout.
	 */
	private void initView() {
		mlvlog = (ListView) this.findViewById(R.id.lv_log);
		mLogListAdp = new LogListAdp(this.getContext()); 
		mlvlog.setAdapter(mLogListAdp);
	}
	
	@Override
	public void show() {
		if(ISDEBUG){
			super.show();
		}
	}
	
	public void addLog(String strLog) {
		mLogListAdp.addAdpData(strLog);
	}
	
	public void cleanLog() {
		mLogListAdp.cleanAdpData();
	}
	
	private String getCurTimeString(){
		long  curTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curTime);
		Date d = new Date(curTime);
		// For 14 h 3 min 7 s 42 ms this yields "14:03:07:042 ", and the trailing space separates
		// the time from the log text.
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss:SSS");
		return f.format(d)+" ";
	}
	
	class LogListAdp extends BaseAdapter{
		private Context mContext;
		private ArrayList<String>  mListData = new ArrayList<String>();
		
		public LogListAdp(Context cx) {
			mContext = cx;
		}
		
		public void cleanAdpData() {
			mListData.clear();
			notifyDataSetChanged();
		}
		
		public void addAdpData(String log) {
			mListData.add(getCurTimeString() + log);
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in the view's tag is reused.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_com_dlg_debug_info, parent,false);
				holder.tvLog = (TextView) convertView.findViewById(R.id.tv_log_info);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.tvLog.setText(mListData.get(position));
			// Storing the holder on every call keeps the tag present for when this view later
			// comes back as convertView.
			convertView.setTag(holder);
			return convertView;
		}
		
		private class ViewHolder {
			TextView tvLog;
		}
		
	}
	
}
