// Stand-in for the Baidu map SDK's GeoCodeResult, which can't be had here.
package com.baidu.mapapi.search.geocode;

/** The answer to a forward geocode; the app never asks for one, so it carries nothing. */
public class GeoCodeResult {
}
