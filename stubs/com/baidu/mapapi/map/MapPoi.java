// Stand-in for the Baidu map SDK's MapPoi, which can't be had here.
package com.baidu.mapapi.map;

/** A point of interest on the map; the stand-in has no POI data, so it carries nothing. */
public class MapPoi {
}
