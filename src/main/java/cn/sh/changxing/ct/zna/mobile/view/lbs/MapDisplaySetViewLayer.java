/*
 * Provides a panel of three buttons (satellite, 2D, 3D) that switch the Baidu map's display mode
 * through the shared BdLbsManagerAdapter singleton. The chosen mode is marked by giving its frame
 * image the selected background while the other two get the plain one. initComponent must run once
 * the child views exist and the Context is an LbsActivity whose map fragment already holds a
 * BaiduMap. It looks up the views first, then wires the listeners and applies the starting mode.
 * The IOperViewLayer calls only change visibility.
 */
package cn.sh.changxing.ct.zna.mobile.view.lbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.LbsActivity;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.comm.IOperViewLayer;

import com.baidu.mapapi.map.BaiduMap;

public class MapDisplaySetViewLayer extends LinearLayout implements IOperViewLayer, View.OnClickListener
{

    /**
     * Kept so getControlObject can cast it to LbsActivity.
     */
    private Context mContext;

    /**
     * Taken from the activity's map fragment once, in getControlObject, and reused by every mode
     * switch.
     */
    private BaiduMap mBaiduMap;
    private BdLbsManagerAdapter mBdLbsManagerAdapter;

    private ImageView mImgViewSatelliteFrame;
    private ImageView mImgView2DFrame;
    private ImageView mImgView3DFrame;

    private ImageButton mImgBtnSatellite;
    private ImageButton mImgBtn2D;
    private ImageButton mImgBtn3D;

    private LbsActivity mActivity;

    public MapDisplaySetViewLayer (Context context)
    {
        super(context);
        mContext = context;
    }

    public MapDisplaySetViewLayer (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public MapDisplaySetViewLayer (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Returning true consumes every touch that reaches this listener. A ViewGroup passes touches
     * to its children first, so the buttons still get their clicks, while touches on the panel's
     * empty areas stop here instead of reaching views beneath it.
     */
    private void setInterceptTouchEvent(View view)
    {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                return true;
            }
        });
    }

    /**
     * Throws ClassCastException if the Context is not an LbsActivity. It must run before
     * setControlObject, which uses every field set here.
     */
    private void getControlObject()
    {
        mActivity = (LbsActivity) mContext;
        mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();

        mImgViewSatelliteFrame = (ImageView) findViewById(R.id.img_display_mode_satellite_map_frame);
        mImgView2DFrame = (ImageView) findViewById(R.id.img_display_mode_2d_map_frame);
        mImgView3DFrame = (ImageView) findViewById(R.id.img_display_mode_3d_map_frame);

        mImgBtnSatellite = (ImageButton) findViewById(R.id.imgbtn_display_mode_satellite_map);
        mImgBtn2D = (ImageButton) findViewById(R.id.imgbtn_display_mode_2d_map);
        mImgBtn3D = (ImageButton) findViewById(R.id.imgbtn_display_mode_3d_map);

        mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
    }

    /**
     * Order: click listeners, then touch capture on the panel itself, then the starting display
     * mode on both the map and the frames.
     */
    private void setControlObject ()
    {
        mImgBtnSatellite.setOnClickListener(this);
        mImgBtn2D.setOnClickListener(this);
        mImgBtn3D.setOnClickListener(this);

        setInterceptTouchEvent(this);

        // The starting mode is set to 2D here, so the 2D branch runs. It shows the 2D map, selects
        // the 2D frame and resets the 3D and satellite frames.
        BdLbsManagerAdapter.LbsMapDispMode currMapDispMode = BdLbsManagerAdapter.LbsMapDispMode.MAP_DISP_2D;
        switch (currMapDispMode)
        {
            case MAP_DISP_2D:
                mBdLbsManagerAdapter.show2DMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                break;

            case MAP_DISP_3D:
                mBdLbsManagerAdapter.show3DMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                break;

            case MAP_DISP_SATELLITE:
                mBdLbsManagerAdapter.showSatelliteMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                break;

            // Shows the 2D map but leaves the frame backgrounds as they are.
            default :
                mBdLbsManagerAdapter.show2DMap(mBaiduMap);
        }
    }

    @Override
    public void initComponent ()
    {
        getControlObject();
        setControlObject ();
    }

    @Override
    public boolean isHiding ()
    {
        // Both INVISIBLE and GONE count as hiding.
        return getVisibility() != View.VISIBLE;
    }

    @Override
    public void appearSelf ()
    {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSelf ()
    {
        // GONE also gives up the panel's layout space.
        setVisibility(View.GONE);
    }

    @Override
    public void dispose ()
    {
    }

    /**
     * Each case switches the map and then sets all three frames, one selected and two plain, so
     * exactly one frame stays highlighted. The backgrounds match those in setControlObject for the
     * same mode. Clicks from any other view id are ignored.
     */
    @Override
    public void onClick (View v)
    {
        switch (v.getId())
        {
            case R.id.imgbtn_display_mode_satellite_map:
                mBdLbsManagerAdapter.showSatelliteMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                break;

            case R.id.imgbtn_display_mode_2d_map:
                mBdLbsManagerAdapter.show2DMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                break;

            case R.id.imgbtn_display_mode_3d_map:
                mBdLbsManagerAdapter.show3DMap(mBaiduMap);
                mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
                mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
                break;

            default :
                break;
        }
    }

}
