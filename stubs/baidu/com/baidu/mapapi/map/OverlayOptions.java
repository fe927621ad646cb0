// Stand-in for the map SDK class OverlayOptions, for running this project off-device.
package com.baidu.mapapi.map;

/**
 * Describes an overlay; BaiduMap.addOverlay makes the overlay from it.
 */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
