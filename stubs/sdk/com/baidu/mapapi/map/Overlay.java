// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): something added to a map.
package com.baidu.mapapi.map;

public class Overlay {
}
