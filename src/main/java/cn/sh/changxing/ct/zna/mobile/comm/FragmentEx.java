/*
 * Every lifecycle callback calls super first and then logs, except onDestroyView, which disposes
 * before calling super. In onActivityCreated the host activity is cast to ActivityEx and kept in
 * mActivity for subclasses, and the recursive IOperViewLayer walk runs with the init action.
 * onDestroyView runs the same walk with the dispose action. Toasts are shown against the
 * application instance rather than the activity.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;

/**
 * Base fragment that logs its lifecycle and walks its view tree for IOperViewLayer views. It runs
 * initComponent after the activity is created and dispose in onDestroyView, while the view is
 * still there.
 */
public class FragmentEx extends Fragment {
	protected final String LOG_TAG = this.getClass().getSimpleName();
	protected static final boolean isLog = true;
	/**
	 * Null until onActivityCreated; the cast there throws ClassCastException if the host activity
	 * is not an ActivityEx.
	 */
	protected ActivityEx mActivity;

	/**
	 * Selects which IOperViewLayer method callChildOperViewLayersAction invokes on each matching
	 * view.
	 */
	protected enum CallViewLayerAction {
		ACTION_OF_INIT_COMPONENT, ACTION_OF_DISPOSE
	}

	/**
	 * callChildOperViewLayersAction,描述：<br>
	 * 递归方式调用ViewLayer
	 * 
	 * @param containerView
	 * @param actionValue
	 */
	protected void callChildOperViewLayersAction(View containerView,
			CallViewLayerAction actionValue) {
		try {
			// Pre-order, depth-first walk over descendants only: the container itself is never
			// checked, and a null or non-ViewGroup container does nothing. A child that is both
			// IOperViewLayer and ViewGroup gets the action before its own children. For example,
			// if root holds A (a layer group containing layer B) and then layer C, the calls run
			// A, B, C. An exception from a view's action is caught in the call iterating its
			// siblings, so those remaining siblings are skipped while outer levels continue.
			if (containerView instanceof ViewGroup) {
				ViewGroup rootViewGroup = (ViewGroup) containerView;
				int childViewCount = rootViewGroup.getChildCount();
				for (int i = 0; i < childViewCount; i++) {
					View childView = rootViewGroup.getChildAt(i);
					if (childView instanceof IOperViewLayer) {
						IOperViewLayer operViewLayer = (IOperViewLayer) childView;
						switch (actionValue) {
						case ACTION_OF_INIT_COMPONENT:
							operViewLayer.initComponent();
							break;
						case ACTION_OF_DISPOSE:
							operViewLayer.dispose();
							break;
						// Unreachable with the two current enum values; it logs if a new action is
						// added without a case.
						default:
							if (isLog) {
								Log.e(LOG_TAG,
										"callChildOperViewLayersAction():unknown action value=["
												+ actionValue + "]");
							}
							break;
						}
					}
					if (childView instanceof ViewGroup) {
						callChildOperViewLayersAction(childView, actionValue);
					}
				}
			}
		} catch (Exception ex) {
			if (isLog) {
				Log.e(LOG_TAG, "Exception:" + ex.getMessage());
			}
			ex.printStackTrace();
		}
	}

	/**
	 * setInterceptTouchEvent,描述：<br>
	 * 消费所有触摸事件，不再向下层视图传递
	 * 
	 * @param view
	 */
	protected void setInterceptTouchEvent(View view) {
		// The listener returns true for every event, so this view consumes all touches and views
		// under it never receive them.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * onAttach,描述：<br>
	 * 将Fragment添加到Activity时被调用
	 * 
	 * @param activity
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onAttach()");
		}
	}

	/**
	 * onCreate,描述：<br>
	 * 初始化Fragment时被调用（此方法不能操作View否则会出错）
	 * 
	 * @param savedInstanceState
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onCreate()");
		}
	}

	/**
	 * onSaveInstanceState,描述：<br>
	 * 保存当前Activity的状态时被调用
	 * 
	 * @param outState
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onSaveInstanceState()");
		}
	}

	/**
	 * onActivityCreated,描述：<br>
	 * 当前Activity完成onCreate时被调用，Fragment的布局可操作
	 * 
	 * @param savedInstanceState
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (ActivityEx) getActivity();
		// getView() is null if onCreateView returned no view, and then no initComponent calls
		// happen.
		callChildOperViewLayersAction(getView(),
				CallViewLayerAction.ACTION_OF_INIT_COMPONENT);
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onActivityCreated()");
		}
	}

	/**
	 * onStart,描述：<br>
	 * 当前Activity调用onStart时被调用
	 * 
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onStart()");
		}
	}

	/**
	 * onResume,描述：<br>
	 * 当前Activity调用onResume时被调用，Activity可见
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onResume()");
		}
	}

	/**
	 * onPause,描述：<br>
	 * 当前Activity调用onPause时被调用，Activity不获取用户焦点
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onPause()");
		}
	}

	/**
	 * onStop,描述：<br>
	 * 当前Activity调用onStop时被调用
	 * 
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onStop()");
		}
	}

	/**
	 * onDestroyView,描述：<br>
	 * Fragment的视图层次结构从屏幕中分离出来，不可见时被调用，资源被释放
	 * 
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		// Dispose runs before super.onDestroyView() so that getView() still returns the tree being
		// torn down.
		callChildOperViewLayersAction(getView(),
				CallViewLayerAction.ACTION_OF_DISPOSE);
		super.onDestroyView();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDestroyView()");
		}
	}

	/**
	 * onDestroy,描述：<br>
	 * 当前Activity调用onDestroy时被调用
	 * 
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDestroy()");
		}
	}

	/**
	 * onDetach,描述：<br>
	 * Fragment从当前Activity中销毁时被调用，系统认为它不再被使用
	 * 
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (isLog) {
			Log.i(LOG_TAG, "Fragment.onDetach()");
		}
	}

	public void showToast(String msg) {
		// The application context is used, so showing the toast does not depend on the fragment
		// being attached; duration is long.
		Toast.makeText(MobileApplication.getInstance(), msg, Toast.LENGTH_LONG)
				.show();
	}

	public void showToast(int stringId) {
		Toast.makeText(MobileApplication.getInstance(), stringId,
				Toast.LENGTH_LONG).show();
	}

}
