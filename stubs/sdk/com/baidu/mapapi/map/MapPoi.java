// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a point of interest that was tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
