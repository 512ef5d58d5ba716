// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a change of zoom or centre; nothing is drawn.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
