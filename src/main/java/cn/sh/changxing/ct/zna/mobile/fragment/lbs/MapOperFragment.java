/*
 * Inflates the operation layout, finds its MapOperViewLayer once the activity is created, and
 * shows that layer according to mCurMode in redrawSubViewLayers. setCurMode only stores the mode.
 * Callers must call redrawSubViewLayers afterwards for a new mode to show.
 */
package cn.sh.changxing.ct.zna.mobile.fragment.lbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.view.lbs.MapOperViewLayer;

/**
 * Map operation panel of LbsActivity. Its view layers are shown according to the current mode.
 */
public class MapOperFragment extends FragmentEx {

	public enum ViewLayerMode {
		Normal
	}

	private ViewLayerMode mCurMode = ViewLayerMode.Normal;
	private MapOperViewLayer mMapOperViewLayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lbs_map_oper, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs initComponent on the view layers of the layout.
		super.onActivityCreated(savedInstanceState);
		mMapOperViewLayer = (MapOperViewLayer) getView().findViewById(R.id.layer_map_oper);
	}

	public ViewLayerMode getCurMode() {
		return mCurMode;
	}

	public void setCurMode(ViewLayerMode mode) {
		mCurMode = mode;
	}

	/**
	 * redrawSubViewLayers,描述：<br>
	 * 按当前模式显示各ViewLayer（视图创建前不做处理）
	 */
	public void redrawSubViewLayers() {
		// The layer is null until onActivityCreated, so an earlier call does nothing. The stored
		// mode is still applied by the next call.
		if (mMapOperViewLayer == null) {
			return;
		}
		switch (mCurMode) {
		case Normal:
			mMapOperViewLayer.appearSelf();
			break;
		// Normal is the only mode, so nothing reaches this branch.
		default:
			break;
		}
	}
}
