// Stand-in for the map SDK class GeoCodeResult, for running this project off-device.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of a forward geocode (address to point); the stand-in never makes one.
 */
public class GeoCodeResult extends SearchResult {
}
