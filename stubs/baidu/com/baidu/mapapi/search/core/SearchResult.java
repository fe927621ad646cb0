// Stand-in for the map SDK class SearchResult, for running this project off-device.
package com.baidu.mapapi.search.core;

/**
 * Base of the search answers; error tells whether the search found something.
 */
public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}
}
