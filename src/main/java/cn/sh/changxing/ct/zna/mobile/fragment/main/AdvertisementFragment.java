/*
 * Shows the home-page advertisement images in a ViewPager that advances every five seconds, with a
 * dot indicator, and opens an image's link in a browser when tapped. onActivityCreated reads the
 * locally available adverts into mArrayAdvinfo and builds an adapter with one ImageView per page.
 * It then sets up the indicator and starts a network request on a background thread. When the
 * download completes, the listener posts to sHandler to change mPageCount, rebuild the data and
 * refresh the adapter and indicator. A Timer runs between onResume and onPause; its task also
 * posts to sHandler, so mPageCount, mCurPage and the views are changed through that handler rather
 * than on the Timer or download threads.
 */
package cn.sh.changxing.ct.zna.mobile.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.advertisement.Advertisement;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementInfo;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.utils.NetworkUtils;
import cn.sh.changxing.ct.zna.mobile.view.main.ViewPageIndicatorViewLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 此类为主界面中间的广播
 */
public class AdvertisementFragment extends FragmentEx {
	/**
	 * Static, so all instances share it; both the timer task and the download listener post their
	 * view changes through it.
	 */
	private static Handler sHandler = new Handler();
	private final String TAG = AdvertisementFragment.class.getName();
	private ViewPager mViewPagerAdv;
	private MyViewPageAdapter mViewPagerAdvAdapter;

	// 广播效果切换小圆点
	private ViewPageIndicatorViewLayer mIndicator;
	// 广播切换时间和timertest
	private final long ADV_TIME_PERIOD = 5 * 1000;	// 5s 切换时间
	private final int DEF_ADV_PAGE_COUNT = 3;
	// 广播图片的章节
	private int mPageCount = DEF_ADV_PAGE_COUNT;
	/**
	 * Set only by the page-change listener; the timer derives the next page from it.
	 */
	private int mCurPage = 0;
	// 内存中存放的广播资源
	private ArrayList<AdvertisementInfo>mArrayAdvinfo = new ArrayList<AdvertisementInfo>();
	private Timer mAdvSwitchTimer = null;
	private TimerTask mAdvSwitchTimerTask;
	// 广播资源
	private Advertisement mAdvertisementHome;

	private void initTimerTask() {
		// Each tick posts one page switch. With 3 pages and mCurPage 2, nextPage is (2+1)%3 = 0,
		// so the pager wraps to the first page. With a single page nothing happens.
		mAdvSwitchTimerTask = new TimerTask() {
			@Override
			public void run() {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mPageCount != 1) {
							// 保证广播页面数据已经完形的时后才执行，否则
							// 这里不执行任何东西。
							synchronized (mViewPagerAdvAdapter) {
								int nextPage = (mCurPage + 1) % mPageCount;
								mViewPagerAdv.setCurrentItem(nextPage);
							}
						}
					}
				});
			}
		};
	}

	private void initTimer() {
		// The old timer is cancelled first so repeated onResume calls never leave two timers
		// running. A new Timer is created because a cancelled java.util.Timer cannot schedule
		// again. The first switch comes after 5000 ms, then every 5000 ms.
		destroyTimer();
		mAdvSwitchTimer = new Timer();
		initTimerTask();
		mAdvSwitchTimer.schedule(mAdvSwitchTimerTask, ADV_TIME_PERIOD, ADV_TIME_PERIOD);
	}

	/**
	 * Both fields are nulled after cancelling, so a second call, such as onPause followed by
	 * onDestroy, does nothing.
	 */
	private void destroyTimer() {
		if (mAdvSwitchTimerTask != null) {
			mAdvSwitchTimerTask.cancel();
			mAdvSwitchTimerTask = null;
		}
		if (mAdvSwitchTimer != null) {
			mAdvSwitchTimer.cancel();
			mAdvSwitchTimer = null;
		}
	}

	/**
	 * Uses getView, so it needs the fragment's view to exist. The dots restart at page 0 with
	 * mPageCount entries and are hidden when there is one page.
	 */
	private void initIndicatorViewLayer() {
		mIndicator = (ViewPageIndicatorViewLayer) getView().findViewById(
				R.id.homepage_adv_indicator_container);
		mIndicator.setIndicator(0, mPageCount);
		mIndicator.setPageCount(mPageCount);
		if (mPageCount == 1) {
			mIndicator.hideSelf();
		} else {
			mIndicator.appearSelf();
		}
	}

	/**
	 * Null entries are skipped, so the list can be shorter than mPageCount and later items move
	 * forward. With 3 pages and index 1 missing, the list holds items 0 and 2, and page 2 shows
	 * the default image. A count of 0 is raised to 1 so the pager always has one page.
	 */
	private void initAdvData() {
		mArrayAdvinfo.clear();
		for (int i = 0; i < mPageCount; i++) {
			AdvertisementInfo tempAdvInfo =
					mAdvertisementHome.getAdvertisementInfo(i, 0, 0);
			if (tempAdvInfo != null) {
				mArrayAdvinfo.add(tempAdvInfo);
			}
		}
		
		if (mPageCount == 0) mPageCount = 1;
	}

	private Advertisement.DownloadCompleteListener mHomeAdvDownloadCompleteListener = new Advertisement.DownloadCompleteListener() {
		@Override
		public void onDownloadComplete(final int downLoadCount) {
			// The callback is posted rather than run directly because it may arrive off the
			// handler's thread. The count is capped at 10, so 12 downloaded adverts give 10 pages.
			// The adapter then reuses or inflates views for the new count.
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mViewPagerAdvAdapter) {
						mPageCount = Math.min(downLoadCount, 10);
						initAdvData();
						mViewPagerAdvAdapter.setPageData(mPageCount);
						mViewPagerAdvAdapter.notifyDataSetChanged();
						initIndicatorViewLayer();
						mIndicator.requestLayout();
						mIndicator.invalidate();
					}
				}
			});
		}
	};

	/**
	 * Must run before getControlObjects, because the adapter's constructor reads mPageCount and
	 * mArrayAdvinfo. With no stored adverts, one page with the default image is used.
	 */
	private void initObject() {
		mAdvertisementHome = new Advertisement(mActivity,
				Advertisement.ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE);
		mAdvertisementHome
				.setOnDownloadCompleteListener(mHomeAdvDownloadCompleteListener);

		boolean isAdvExist = mAdvertisementHome.isExistAdvertisement();
		if (isAdvExist) {
			mPageCount = mAdvertisementHome.getHomeAdvCount();
		} else {
			mPageCount = 1;
		}
		initAdvData();
	}

	/*
	 * get the control objects
	 */
	private void getControlObjects() {
		mViewPagerAdv = (ViewPager) mActivity
				.findViewById(R.id.homepage_vp_advertisement);
		mViewPagerAdvAdapter = new MyViewPageAdapter();
	}

	private void setControlObjects() {
		mViewPagerAdv.setAdapter(mViewPagerAdvAdapter);
		mViewPagerAdv.setOnPageChangeListener(mAdvChangeListener);
		mViewPagerAdv.setCurrentItem(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage_advertisement,
				container, false);
		return view;
	}

	/**
	 * startAdvReq comes last because the download listener synchronizes on mViewPagerAdvAdapter,
	 * which must already exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initObject();
		getControlObjects();
		setControlObjects();
		initIndicatorViewLayer();
		startAdvReq();
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Swipes and timer switches both land here, keeping mCurPage and the dots in step.
			mCurPage = position;
			mIndicator.setIndicator(position, mPageCount);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private MyPageChangeListener mAdvChangeListener = new MyPageChangeListener();

	/**
	 * Keeps one ImageView per page in views, which only grows. After a smaller count, extra views
	 * stay stored but mCount hides them.
	 */
	private class MyViewPageAdapter extends PagerAdapter {

		private List<ImageView> views = new ArrayList<ImageView>();

		private int mCount = mPageCount;

		/**
		 * The tag carries the link. Pages without one get an empty tag, which openUrlFormBrowser
		 * ignores.
		 */
		private View.OnClickListener mOnClickListenerImage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String linkUrl = (String) v.getTag();
				// Open Browser.
				openUrlFormBrowser(linkUrl);
			}
		};

		public MyViewPageAdapter() {
			setPageData(mCount);
		}

		/**
		 * Existing views are reused and missing ones inflated. Going from 3 views to 5 pages
		 * reuses views 0–2 and inflates 3–4. Each view shows its advert's bitmap, or the default
		 * drawable when there is no bitmap.
		 */
		public void setPageData(int count) {
			LayoutInflater inflater = mActivity.getLayoutInflater();

			// 设置数据量
			mCount = count;

			// 如果不够。就要添加
			int viewSize = views.size();
			for (int i = 0; i < mCount; i++) {
				ImageView imgv = null;

				if (i < viewSize) {
					imgv = views.get(i);
				} else {
					imgv = (ImageView) inflater.inflate(
							R.layout.imageview_advertisement, null);
				}

				if (i < mArrayAdvinfo.size() && mArrayAdvinfo.get(i).mBmp != null) {
					imgv.setImageBitmap(mArrayAdvinfo.get(i).mBmp);
					// 设置事件，进入浏览器。
					if (mArrayAdvinfo.get(i).mLinkUrl != null && !mArrayAdvinfo.get(i).mLinkUrl.isEmpty()) {
						imgv.setTag(mArrayAdvinfo.get(i).mLinkUrl);
						imgv.setOnClickListener(mOnClickListenerImage);
					}
				} else {
					// 因为缺图片，所以值设置为默认的
					imgv.setImageResource(R.drawable.main_advertisement);
					imgv.setTag("");
				}

				if (i >= viewSize)
					views.add(imgv);

			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Views are removed only for positions that are below mCount and exist in views.
			if (position < mCount)
				if (position < views.size())
					((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * The stored view itself is returned as the page key, which is what isViewFromObject's
		 * identity check expects.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);

			return views.get(position);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// The timer restarts on every resume, so auto-switching pauses while the fragment is
		// paused.
		initTimer();
		mIndicator.requestLayout();
		mIndicator.invalidate();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		destroyTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		destroyTimer();
		// Detaches the download listener when the fragment is destroyed.
		mAdvertisementHome.setOnDownloadCompleteListener(null);
		super.onDestroy();
	}

	private void startAdvReq() {
		// 判断网络状况
		if (NetworkUtils.isConnect(mActivity)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mAdvertisementHome.startAdvertisementInfoReq();
				}
			}).start();
		}
	}

	private void openUrlFormBrowser(String strUrl) {
		if (strUrl != null) {
			String strNewUrl = null;
			if (!strUrl.isEmpty()) {
				if (strUrl.startsWith("http")) {
					strNewUrl = strUrl;
				} else {
					strNewUrl = "http://" + strUrl;
				}
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(strNewUrl);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels the advertisement work when the fragment leaves its activity.
		if (mAdvertisementHome != null)
			mAdvertisementHome.cancelAdvertisement();
	}	
}
