/*
 * Application subclass that runs the base setup, then initializes the Baidu map SDK with the
 * application context, and afterwards records itself as the static instance that getInstance
 * returns.
 */
package cn.sh.changxing.ct.zna.mobile.application;

import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.comm.ApplicationEx;

public class MobileApplication extends ApplicationEx {
	private static MobileApplication mInstance;

	public MobileApplication()
	{
		super();
	}

	public static MobileApplication getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new MobileApplication();
		}

		return mInstance;
	}

	@Override
	public void onCreate()
	{
		// Failures in base setup or SDK init are only printed, so onCreate still goes on and
		// stores mInstance afterwards.
		try
		{
			// 调用基类方法
			super.onCreate();

			// 初始化百度SDK
			BdLbsManagerAdapter.getInstance().initializeSDK(getApplicationContext());
		}
		catch(Exception ex)
		{
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}

		// ApplicationEx对象在全局只能存在一个
		mInstance = this;
	}
}
