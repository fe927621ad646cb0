package cn.sh.changxing.ct.zna.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.comm.IFragmentsManager;
import cn.sh.changxing.ct.zna.mobile.fragment.lbs.MapDisplaySetFragment;
import cn.sh.changxing.ct.zna.mobile.fragment.lbs.MapOperFragment;
import cn.sh.changxing.ct.zna.mobile.fragment.lbs.MapViewFragment;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.MarkerManagerLogic;

import java.util.HashMap;

/**
 * Hosts the map view, the map operation panel and a display-set panel kept outside the fragment
 * stack; the operation panel is hidden while any pushed fragment is paused.
 */
public class LbsActivity extends ActivityEx implements View.OnClickListener{
	public enum UIFragmentType {
	};
	private String mCarNumber;
	private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;
	private MapOperFragment mMapOperFragment;
	private MapDisplaySetFragment mMapDisplaySetFragment;
	private MapViewFragment mMapViewFragment;
	private ImageButton mbtnBack;
	private Button mbtnUpdate;
	
	public LbsActivity() {
		super();
		
		this.setIsFinishOnFragmentsNone(false);
		
		//initialize the fragment type map
		this.initUIFragmentMap();
	}	
	
	private void initMapViewFragment(){
		//Get the containing fragment for the map view and use it.
		mMapViewFragment = (MapViewFragment)getFragmentManager().findFragmentById(R.id.map_view_container);
	}
	
	private void initMapOperFragment(){
		// Only the first call creates and loads the panel; later calls keep the existing instance.
		if(mMapOperFragment == null){
			mMapOperFragment = new MapOperFragment();
			
			//Load the map operation member layout dynamically.
			replaceFragment(R.id.map_oper_container, mMapOperFragment, false);
		}
	}
	
	//Hide the map operation view layers through the map operation fragment view layer.
	private void hideMapOperFragment(){
		// This does nothing before initMapOperFragment has run. The view is redrawn before it is
		// hidden.
		if(mMapOperFragment != null){
			//Redraw the map operation fragment's view layers before hiding it.
			mMapOperFragment.redrawSubViewLayers();

			View fragmentRootView = mMapOperFragment.getView();
			if(fragmentRootView != null){
				fragmentRootView.setVisibility(View.GONE);
			}
		}
	}
	
	//The map operation fragment view is restored to its normally displayed state.
	private void appearMapOperFragment(){
		if(mMapOperFragment != null){
			View fragmentRootView = mMapOperFragment.getView();
			if(fragmentRootView != null){
				fragmentRootView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//Initialize the Activity fragment type and object mapping map
	private void initUIFragmentMap(){
		mUIFragmentTypeMap = new HashMap<UIFragmentType, Class<?>>(
				UIFragmentType.values().length);
	}
			
	private void initFragments(){	
		mbtnBack = (ImageButton)findViewById(R.id.btn_lib_return);
		mbtnBack.setOnClickListener(this);
		mbtnUpdate = (Button)findViewById(R.id.btn_update);
		mbtnUpdate.setOnClickListener(this);
		
		//Initialize the map view fragment.
		this.initMapViewFragment();
		
		//Initialize the user operation view fragment of the map.
		this.initMapOperFragment();
	}
	
	protected void doIntentActionProcess() {
		try{
			// Get the Intent that started this Activity
			Intent i = this.getIntent();

			this.dispatchIntentAction(i);
		}catch(Exception e){
			System.err.println(LOG_TAG + " Exception:" + e.getMessage());
			e.printStackTrace();
		}finally{
			// The intent is cleared even when dispatch throws, so the same intent is not handled
			// twice; onNewIntent stores the next one.
			this.setIntent(null);
		}
	}
	
	protected void dispatchIntentAction(Intent i) {
		try{			
			if(i == null){
				Log.i(LOG_TAG, "dispatchIntentProcess(): null intent received!");
			}
		}catch(Exception e){
			System.err.println(LOG_TAG + "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lbs);

		this.setIsFinishOnFragmentsNone(false);
		
		// The carNumber extra is read before the fragments are set up; getCarNumber returns null
		// if the extra is absent.
		initArgs();
		this.initFragments();

	}
	
	private void initArgs(){
		Intent intent=this.getIntent();
		mCarNumber = intent.getStringExtra("carNumber");
	}
	
	public String getCarNumber(){
		return mCarNumber;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//Must first close the pop menu UI Fragment.
		this.closeMapDisplaySetUIFragment();
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState != null){
			IFragmentsManager fragmentsManager = this.getFragmentsManager();
			// After a restore, the hidden state is applied again to match the pushed fragments
			// that were restored.
			if(fragmentsManager.getPausedFragmentSize() > 0){
				this.hideMapOperFragment();
			}//end if
		}//end if
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		this.setIntent(intent);		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Release the marker cache when leaving this Activity.
		MarkerManagerLogic.getInstance().clear();
	}

	@Override
	public void onBackPressed() {
		try{
			// Back is handled in this order: the display-set panel, then the top stacked fragment,
			// then a non-Normal map mode, and only then the default finish.
			if(this.isMapDisplaySetUIVisible()){
				//This UI panel is outside the Fragment stack management, so use special processing here.
				this.closeMapDisplaySetUIFragment();
			}else{
				IFragmentsManager fragmentsManager = this.getFragmentsManager();
				if(fragmentsManager.getPausedFragmentSize() != 0){	
					this.closePopFragmentOnTop(true);
				}else{
					//Go back to the normal mode and redraw it!
					if(mMapOperFragment.getCurMode() != MapOperFragment.ViewLayerMode.Normal){
						mMapOperFragment.setCurMode(MapOperFragment.ViewLayerMode.Normal);
						mMapOperFragment.redrawSubViewLayers();
					}else{
						super.onBackPressed();
						
						Log.i(LOG_TAG, "onBackPressed()");
					}//end if
				}//end if					
			}//end if
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception:" + e.getMessage());
			e.printStackTrace();
		}//end try
	}//end onBackPressed
	
	@Override
	public boolean showExistentFragmentByTag(String tag){
		return super.showExistentFragmentByTag(tag);
	}
	
	@Override
	protected void deleteAllPushedFragment() {
		try{
			super.deleteAllPushedFragment();

			//Determine if the map operation view should be restored to the display state.
			IFragmentsManager fragmentsManager = this.getFragmentsManager();
			// Rule: the operation view is shown only when no pushed fragment is paused;
			// showPushFragment applies the reverse.
			if(fragmentsManager.getPausedFragmentSize() <= 0){
				this.appearMapOperFragment();
			}//end if
		}catch(Exception e){
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void showPushFragment(int containerViewId, FragmentEx fragment, String tag, 
			boolean deleteSameInStack,
			boolean isFinishActivityOnCloseFragment){
		try{
			super.showPushFragment(containerViewId, fragment, tag, deleteSameInStack,
					isFinishActivityOnCloseFragment);
			
			//Determine whether the map operation view needs to be hidden.
			IFragmentsManager fragmentsManager = this.getFragmentsManager();
			// Super runs first, so the count here includes the fragment just pushed.
			if(fragmentsManager.getPausedFragmentSize() > 0){
				this.hideMapOperFragment();
			}
		}catch(Exception e){
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void closePopFragmentOnTop(boolean chkTopFragmentBackPressedResultFlag){
		try{
			super.closePopFragmentOnTop(chkTopFragmentBackPressedResultFlag);
			
			//Determine if the map operation view should be restored to the display state.
			IFragmentsManager fragmentsManager = this.getFragmentsManager();
			// The count is checked after super has popped the fragment, so closing the last one
			// shows the panel again.
			if(fragmentsManager.getPausedFragmentSize() <= 0){
				this.appearMapOperFragment();
			}
		}catch(Exception e){
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/******************************************************************
	 * <br>description    : Get the map view fragment used by this Activity.
	 */
	public MapViewFragment getMapViewFragment(){
		return mMapViewFragment;
	}
	
	public MapOperFragment getMapOperFragment(){
		return mMapOperFragment;
	}
	
	public boolean isMapDisplaySetUIVisible(){
		// Visibility follows whether the field is set, not the state of the view.
		return (mMapDisplaySetFragment != null);
	}
	
	public void showMapDisplaySetUIFragment(int viewTop){
		// Each call builds a new panel, and replaceFragment puts it in place of any earlier one in
		// the container.
		mMapDisplaySetFragment = new MapDisplaySetFragment(viewTop);
		
		this.replaceFragment(R.id.map_display_set_ui_container, 
				mMapDisplaySetFragment, 
				false);
	}
	
	public void closeMapDisplaySetUIFragment(){
		if(mMapDisplaySetFragment != null){
			this.detachFragment(mMapDisplaySetFragment, false);
			
			mMapDisplaySetFragment = null;
		}
	}
	
	/******************************************************************
	 * <br>description: Display the extended UI Fragment interface according to the type passed.
	 *                    Contains commonly used graphical modules of the interface.
	 */
	public void showUIFragment(UIFragmentType fragmentType, String tag, boolean deleteSame){
		this.showUIFragment(fragmentType, tag, null, deleteSame);
	}
	
	/******************************************************************
	 * <br>description: Display the extended UI Fragment interface according to the type passed.
	 *                    Contains commonly used graphical modules of the interface.
	 */
	public void showUIFragment(UIFragmentType fragmentType, String tag, 
			Bundle args, boolean deleteSame){
		this.showUIFragment(fragmentType, tag, args, deleteSame, false);
	}
			
	/******************************************************************
	 * <br>description: Display the extended UI Fragment interface according to the type passed.
	 *                    Contains commonly used graphical modules of the interface.
	 */
	public void showUIFragment(UIFragmentType fragmentType, String tag, 
			Bundle args, boolean deleteSame,
			boolean isFinishActivityOnCloseFragment){
		if(fragmentType != null){
			try {
				// A type with no entry in the map gives a null class, and the exception from
				// newInstance is caught below. The class needs a public no-argument constructor.
				Class<?> fragmentClass = mUIFragmentTypeMap.get(fragmentType);
				FragmentEx fragment = (FragmentEx) fragmentClass.newInstance();

				// Every typed UI fragment is pushed into the same full-cover container.
				int containerId = R.id.lbs_full_cover_ui_container;

				//Set the passed arguments.
				if(args != null){
					fragment.setArguments(args);
				}//end if
						
				this.showPushFragment(containerId, fragment, tag, deleteSame,
						isFinishActivityOnCloseFragment);
			}catch (Exception e) {
				e.printStackTrace();
			}//end try
		}//end if
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_lib_return:{
				this.finish(); 
				break;
			}
			case R.id.btn_update:
				mMapViewFragment.updatePosition();
				break;
			default:
				break;
		}
		
	}
	
	public void showPosTime(String strTime){
		if(strTime!=null){
			// Only a time update makes the time and address block visible, so an address stays
			// hidden until a time has been shown. Null strings are ignored.
			this.showTimeAndAddress();
			TextView txTime = (TextView)findViewById(R.id.tx_map_oper_time);
			if(txTime!=null){
				txTime.setText(strTime);
			}
		}
	}
	
	public void showPosAddress(String strAddress){
		if(strAddress!=null){
			TextView txAddress = (TextView)findViewById(R.id.tx_map_oper_address);
			if(txAddress!=null){
				txAddress.setText(strAddress);
			}
		}
	}
	
	/**
	 * Each level is made visible only if its parent was found, so a missing outer view leaves the
	 * inner views unchanged.
	 */
	private void showTimeAndAddress(){
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_map_oper_time_address);
		if(rl!=null){
			rl.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout)findViewById(R.id.ll_map_oper_time_address);
			if(ll!=null){
				ll.setVisibility(View.VISIBLE);
				TextView txTime = (TextView)findViewById(R.id.tx_map_oper_time);
				if(txTime!=null){
					txTime.setVisibility(View.VISIBLE);
					TextView txAddress = (TextView)findViewById(R.id.tx_map_oper_address);
					if(txAddress!=null){
						txAddress.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
