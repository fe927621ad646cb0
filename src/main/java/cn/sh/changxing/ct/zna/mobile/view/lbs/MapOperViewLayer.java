/*
 * Provides the map control overlay: zoom in and out, a traffic toggle, a display-settings toggle
 * and a my-location button. The constructors only cache the context, the shared adapter and a
 * listener. initComponent, which needs an LbsActivity context, then gets the BaiduMap, looks up
 * the children, wires the listeners and sets the starting images. Map status-change callbacks
 * enable or disable the zoom buttons against the map's zoom limits. Adapter callbacks swap the
 * location button image between return-to-car, north-up and head-up. Each layout pass moves the
 * fragment's scale bar beside the location button. dispose unregisters the adapter listener.
 */
package cn.sh.changxing.ct.zna.mobile.view.lbs;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.LbsActivity;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.comm.IOperViewLayer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;

public class MapOperViewLayer extends RelativeLayout implements IOperViewLayer,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    private LbsActivity mActivity;
    private Context mContext;

    private BaiduMap mBaiduMap;

    private LbsManagerListenerImpl mLbsManagerListenerImpl;

    private BdLbsManagerAdapter mBdLbsManagerAdapter;

    private ImageButton mImgBtnZoomIn;
    private ImageButton mImgBtnZoomOut;
    private ImageButton mBtnLocMode;

    private TextView mTxtSwitchTrafficEnabledFlag;
    private TextView mTxtDisplaySetting;

    /**
     * Only stored and read back through its accessors; the constructors set it to false.
     */
    private boolean mIsPermitMyCarBtnVisible;

    /**
     * Read from the map in initBaiduMapStatus; both are 0 until then.
     */
    private float mMaxZoomLevel;
    private float mMinZoomLevel;

    /**
     * Horizontal gap, in the same pixel units as View.getX, between the location button's right
     * edge and the scale bar.
     */
    private static final float SCALE_VIEW_MARGIN_LEFT = 10.0f;

    /**
     * Zooms by one level from the current status. For example, zoom 15 animates to 16 or to 14.
     * controlZoomShow disables the button at the matching limit, so it cannot be clicked past that
     * limit.
     */
    private OnClickListener mBtnZoomClickListener = new OnClickListener() {

        @Override
        public void onClick (View v)
        {
            MapStatus mapStatus = mBaiduMap.getMapStatus();

            switch (v.getId())
            {
                case R.id.btn_map_oper_zoom_in:
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
                    break;

                case R.id.btn_map_oper_zoom_out:
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
                    break;

                default :
                    break;
            }
        }
    };

    /**
     * Only the finish callback does work, so the zoom buttons are updated once per gesture or
     * animation rather than on every frame.
     */
    private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener
                = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart (MapStatus mapStatus) { }

        @Override
        public void onMapStatusChangeFinish (MapStatus mapStatus)
        {
            controlZoomShow();
        }

        @Override
        public void onMapStatusChange (MapStatus mapStatus) { }
    };

    public MapOperViewLayer (Context context)
    {
        super(context);
        initMemberData (context);
    }

    public MapOperViewLayer (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initMemberData (context);
    }

    public MapOperViewLayer (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initMemberData (context);
    }

    /**
     * The map and the child views are not touched here; that waits for initComponent.
     */
    private void initMemberData (Context context)
    {
        mContext = context;

        mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
        mLbsManagerListenerImpl = new LbsManagerListenerImpl();

        setIsPermitMyCarBtnVisible(false);
    }

    private void getControlObjects (){

        mTxtSwitchTrafficEnabledFlag = (TextView) findViewById(R.id.txt_map_oper_switch_traffic_enabled_flag);
        mTxtDisplaySetting = (TextView) findViewById(R.id.txt_map_oper_display_setting);
        mImgBtnZoomIn = (ImageButton) findViewById(R.id.btn_map_oper_zoom_in);
        mImgBtnZoomOut = (ImageButton) findViewById(R.id.btn_map_oper_zoom_out);
        mBtnLocMode = (ImageButton) findViewById(R.id.btn_map_oper_my_location);
    }

    private void setControlObjects (){

        // Registered here and removed in dispose, so the listener's callbacks can change
        // mBtnLocMode only after getControlObjects has set it.
        mBdLbsManagerAdapter.addLbsManagerListener(mLbsManagerListenerImpl);

        mTxtSwitchTrafficEnabledFlag.setOnClickListener(this);
        mTxtDisplaySetting.setOnClickListener(this);
        mBtnLocMode.setOnClickListener(this);

        mImgBtnZoomIn.setOnClickListener(mBtnZoomClickListener);
        mImgBtnZoomOut.setOnClickListener(mBtnZoomClickListener);

        // Sets the location and traffic images from the current state at once, since the callbacks
        // only fire on later changes.
        setupBtnLocModeControlState ();

        setupSwitchTrafficEnabledControlState();
    }

    /**
     * If the car position is off the map centre, the button shows return-to-car. Otherwise the
     * current location mode decides: NORMAL gives north-up, and any other mode gives head-up.
     */
    private void setupBtnLocModeControlState ()
    {
        if (!mBdLbsManagerAdapter.isCCPOnMapCenter())
        {
            mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_return_ccp);
        }
        else
        {
            if (mBdLbsManagerAdapter.getCurrLocationMode()
                    == MyLocationConfiguration.LocationMode.NORMAL)
            {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
            }
            else
            {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
            }
        }
    }

    /**
     * The image follows the map's own traffic flag.
     */
    private void setupSwitchTrafficEnabledControlState ()
    {
        mTxtSwitchTrafficEnabledFlag.setBackgroundResource(mBaiduMap.isTrafficEnabled()
                ? R.drawable.selector_btn_lbs_map_road_traffic_info_on : R.drawable.selector_btn_lbs_map_road_traffic_info_off);
    }

    /**
     * Keeps the location button image in step with changes reported by the adapter, using the same
     * three images as setupBtnLocModeControlState.
     */
    private class LbsManagerListenerImpl implements BdLbsManagerAdapter.LbsManagerListener {

        @Override
        public void onIsCCPOnMapCenterChanged(boolean isCCPOnMapCenter)
        {
            if (!isCCPOnMapCenter)
            {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_return_ccp);
            }
            else
            {
                if (mBdLbsManagerAdapter.getCurrLocationMode()
                        == MyLocationConfiguration.LocationMode.NORMAL)
                {
                    mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
                }
                else
                {
                    mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
                }
            }
        }

        /**
         * Picks the north-up or head-up image from the new mode alone, without checking whether
         * the car is centred.
         */
        @Override
        public void onMapLocationModeChanged(MyLocationConfiguration.LocationMode locationMode)
        {
            if (locationMode == MyLocationConfiguration.LocationMode.NORMAL)
            {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
            }
            else
            {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
            }
        }

    }

    /**
     * Each limit check sets both buttons when the limit is reached. For example, with max 21 and
     * min 3, zoom 21 disables zoom in and enables zoom out, while zoom 10 enables both.
     */
    private void controlZoomShow ()
    {
        float currZoomLevel = mBaiduMap.getMapStatus().zoom;
        if (currZoomLevel >= mMaxZoomLevel)
        {
            mImgBtnZoomIn.setEnabled(false);
            mImgBtnZoomOut.setEnabled(true);
        }
        else
        {
            mImgBtnZoomIn.setEnabled(true);
        }

        if (currZoomLevel <= mMinZoomLevel)
        {
            mImgBtnZoomOut.setEnabled(false);
            mImgBtnZoomIn.setEnabled(true);
        }
        else
        {
            mImgBtnZoomOut.setEnabled(true);
        }
    }

    /**
     * The status listener is attached before the zoom limits are read. Both happen in this one
     * call, so the limits are set before any later status change arrives.
     */
    private void initBaiduMapStatus ()
    {
        mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();
        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);

        mMaxZoomLevel = mBaiduMap.getMaxZoomLevel();
        mMinZoomLevel = mBaiduMap.getMinZoomLevel();

        // Traffic always starts off, so the first traffic image drawn is the off image.
        if (mBaiduMap.isTrafficEnabled())
        {
            mBaiduMap.setTrafficEnabled(false);
        }
    }

    /**
     * The scale bar is placed from the location button's laid-out position, so it is recomputed
     * after every layout pass.
     */
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        setScaleViewLayout ();
    }

    @Override
    public void initComponent ()
    {
        // The cast must come first because initBaiduMapStatus reads the activity. The map must be
        // set before setControlObjects, which reads mBaiduMap for the traffic image.
        mActivity = (LbsActivity) mContext;
        initBaiduMapStatus ();
        getControlObjects();
        setControlObjects();
    }

    @Override
    public boolean isHiding ()
    {
        return getVisibility() != View.VISIBLE;
    }

    /**
     * Re-syncs both button images with the current adapter and map state before showing, then
     * places the scale bar again.
     */
    @Override
    public void appearSelf ()
    {
        setupBtnLocModeControlState ();
        setupSwitchTrafficEnabledControlState();

        setVisibility(View.VISIBLE);

        setScaleViewLayout();
    }

    @Override
    public void hideSelf ()
    {
        setVisibility(View.GONE);
    }

    /**
     * Any exception from unregistering is printed rather than thrown, so dispose itself does not
     * fail.
     */
    @Override
    public void dispose ()
    {
        try
        {
            mBdLbsManagerAdapter.removeLbsManagerListener(mLbsManagerListenerImpl);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId())
        {
            case R.id.txt_map_oper_switch_traffic_enabled_flag:
                // Asks the adapter to flip the map's current traffic flag, then redraws the image
                // from the map's resulting state.
                mBdLbsManagerAdapter.setTrafficEnabledFlag(mBaiduMap, !mBaiduMap.isTrafficEnabled());
                setupSwitchTrafficEnabledControlState();
                break;

            case R.id.txt_map_oper_display_setting:
                // The settings text's vertical position in the parent is this layer's top plus the
                // text's top inside the layer. It is passed so the settings UI opens at that
                // height. Each click opens or closes it, depending on whether the activity reports
                // it visible.
                int viewTop = getTop() + mTxtDisplaySetting.getTop();
                if (!mActivity.isMapDisplaySetUIVisible())
                {
                    mActivity.showMapDisplaySetUIFragment(viewTop);

                }
                else
                {
                    mActivity.closeMapDisplaySetUIFragment();
                }
                break;

            case R.id.btn_map_oper_my_location:
                mActivity.getMapViewFragment().switchLocationMode();
                break;

            default :
                break;
        }
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
    {

    }

    /**
     * x is the button's right edge plus the margin, and y is the button's vertical centre in the
     * parent. For example, button x 20 and width 80 give x 110; layer y 300, button y 40 and
     * height 80 give y 300 + 40 + 40 = 380. The height is halved with integer division. Nothing is
     * moved before initComponent sets mActivity.
     */
    public void setScaleViewLayout ()
    {
        View myLocationBtn = findViewById(R.id.btn_map_oper_my_location);
        if (myLocationBtn != null)
        {
            float viewX = myLocationBtn.getX() + myLocationBtn.getWidth() + SCALE_VIEW_MARGIN_LEFT;
            float viewY = this.getY() + myLocationBtn.getY() + myLocationBtn.getHeight() / 2;

            if (mActivity != null)
            {
                mActivity.getMapViewFragment().setScalePosition(viewX, viewY);
                // The compass is placed at a fixed point each time, unlike the scale bar.
                mActivity.getMapViewFragment().setCompassPosition(new Point(50, 150));
            }
        }
    }

    public boolean isPermitMyCarBtnVisible()
    {
        return mIsPermitMyCarBtnVisible;
    }

    public void setIsPermitMyCarBtnVisible (boolean val)
    {
        mIsPermitMyCarBtnVisible = val;
    }

}
