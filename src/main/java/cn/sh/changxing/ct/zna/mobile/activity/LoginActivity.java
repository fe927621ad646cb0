package cn.sh.changxing.ct.zna.mobile.activity;

import android.os.Bundle;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.fragment.login.LoginFragment;

import java.util.HashMap;

/**
 * Shows the login flow as pushed fragments inside login_full_container.
 */
public class LoginActivity extends ActivityEx {
	public enum UIFragmentType {
		TYPE_LOGIN
	};
	private HashMap<UIFragmentType, Class<?>> mUIFragmentTypeMap;
	public LoginActivity(){
		super();
		initUIFragmentMap();
	}
	
	//Initialize the Activity fragment type and object mapping map
	private void initUIFragmentMap(){
		mUIFragmentTypeMap = new HashMap<UIFragmentType,Class<?>>();
		// TYPE_LOGIN is the only type with a class; showUIFragment needs a mapping for any type it
		// is given.
		mUIFragmentTypeMap.put(UIFragmentType.TYPE_LOGIN, LoginFragment.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initFragment(savedInstanceState);
	}

	private void initFragment(Bundle savedInstanceState){
		// This runs on every onCreate, including recreation, with the enum name as the tag and
		// deleteSame set to true; savedInstanceState is not used.
		showUIFragment(UIFragmentType.TYPE_LOGIN, UIFragmentType.TYPE_LOGIN.toString(), true);
	}
	
	@Override
	public void closePopFragmentOnTop(){
		super.closePopFragmentOnTop();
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
	
	public void showUIFragment(UIFragmentType fragmentType, String tag, 
			Bundle args, boolean deleteSame, boolean clearAndShowFlag){
		this.showUIFragment(fragmentType, tag, args, deleteSame, clearAndShowFlag, false);
	}
			
	/******************************************************************
	 * <br>description: Display the extended UI Fragment interface according to the type passed.
	 *                    Contains commonly used graphical modules of the interface.
	 */
	public void showUIFragment(UIFragmentType fragmentType, String tag, 
			Bundle args, boolean deleteSame,
			boolean clearAndShowFlag,
			boolean isFinishActivityOnCloseFragment){
		if(fragmentType != null){
			try {
				Class<?> fragmentClass = mUIFragmentTypeMap.get(fragmentType);
				// The mapped class needs a public no-argument constructor.
				FragmentEx fragment = (FragmentEx) fragmentClass.newInstance();

				int containerId = R.id.login_full_container;

				//Set the passed arguments.
				if(args != null){
					fragment.setArguments(args);
				}//end if
				
				// When clearAndShowFlag is set, clearAndShowPushFragment is used, and deleteSame
				// and isFinishActivityOnCloseFragment have no effect.
				if(clearAndShowFlag){
					clearAndShowPushFragment(containerId, fragment, tag);
				}else{
					this.showPushFragment(containerId, fragment, tag, deleteSame,
							isFinishActivityOnCloseFragment);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}//end try
		}//end if
	}
}
