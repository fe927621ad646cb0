/*
 * Manages a map display settings panel inside LbsActivity. onCreateView inflates the layout and
 * makes its root consume every touch, closing the panel through the activity when the finger is
 * released. onActivityCreated then looks up the panel views from the activity, installs a
 * LayoutTransition on the parent and moves the close button down by the given top margin. onResume
 * sends a message whose handler makes the sub-window visible, so that change is animated by the
 * transition.
 */
package cn.sh.changxing.ct.zna.mobile.fragment.lbs;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.LbsActivity;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;

public class MapDisplaySetFragment extends FragmentEx implements View.OnClickListener {
	
	private LbsActivity mActivity                       = null;
	private RelativeLayout mParentContainer             = null;              // 父面板.
	private ImageButton mImgBtnMapDisplaySetUIClose     = null;       // 关闭View.
	private ViewGroup mMapDisplaySetSubWindow           = null;     // 待显示的View.
	private LayoutTransition mTransitioner              = null;
	private MsgHandler mMsgHandler                      = null;
	
	/**
	 * Top margin in pixels applied to the close button in setControlObjects; it is 0 with the
	 * no-argument constructor.
	 */
	private int mTopMargin                              = 0;
	
	private static final int ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE = 1;
	
	public MapDisplaySetFragment(){
		mTopMargin = 0;
	}
	
	public MapDisplaySetFragment(int topMargin){
		mTopMargin = topMargin;
	}
	
	/**
	 * Views are found through the activity rather than the fragment's own view, so this must run
	 * after the fragment layout is attached, as it does in onActivityCreated.
	 */
	private void getControlObjects(){
		mActivity = (LbsActivity)this.getActivity();
		mParentContainer = (RelativeLayout)mActivity.findViewById(R.id.fragment_layout_lbs_map_display_set_ui);
		mImgBtnMapDisplaySetUIClose = (ImageButton)mActivity.findViewById(R.id.imgbtn_lbs_map_display_set_ui_close);
		mMapDisplaySetSubWindow = (ViewGroup)mActivity.findViewById(R.id.layout_map_display_set_sub_window);
		mTransitioner = new LayoutTransition();
		mMsgHandler = new MsgHandler();
	}
	
	private void setControlObjects(){
		// With the transition on the parent, the later visibility change of the sub-window is
		// animated instead of instant.
		mParentContainer.setLayoutTransition(mTransitioner);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImgBtnMapDisplaySetUIClose.getLayoutParams();
		layoutParams.topMargin = mTopMargin;
		mImgBtnMapDisplaySetUIClose.setLayoutParams(layoutParams);
		mImgBtnMapDisplaySetUIClose.setOnClickListener(this);
	}
	
	private class MsgHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Any exception while handling is printed and swallowed, so the handler keeps running.
			try{
				switch(msg.what){
				case ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE:
					mMapDisplaySetSubWindow.setVisibility(View.VISIBLE);
					break;
				}// switch(msg.what).
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}// handleMessage(Message msg).
	}// class MsgHandler extends Handler.
	
	private void sendSetUIVisibleMsgDelayed(){
		Message msg = mMsgHandler.obtainMessage();
		msg.what = ACTION_SET_MAP_DISPLAY_SET_UI_VISIBLE;
		// The message is sent at once with no delay, so the sub-window shows on a later pass of
		// the main thread's message loop after onResume returns.
		mMsgHandler.sendMessage(msg);
	}
	
	@Override
	protected void setInterceptTouchEvent(View view){
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					// Touches can reach the root before onActivityCreated sets mActivity, hence
					// the null check.
					if(mActivity != null){
						mActivity.closeMapDisplaySetUIFragment();
					}
				}
				// Returning true consumes the whole gesture, so taps do not pass to views beneath
				// the panel.
				return true;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lbs_map_display_set, container, false);
		setInterceptTouchEvent(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getControlObjects();
		setControlObjects();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendSetUIVisibleMsgDelayed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgbtn_lbs_map_display_set_ui_close:
			// No null check is needed here, because the click listener is set only after mActivity
			// is assigned.
			mActivity.closeMapDisplaySetUIFragment();
			break;
		default:
			break;
		}
	}

}
