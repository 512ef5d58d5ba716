// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an icon for a marker; nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
