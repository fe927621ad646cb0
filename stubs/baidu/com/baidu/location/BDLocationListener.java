// Stand-in for the map SDK class BDLocationListener, for running this project off-device.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
