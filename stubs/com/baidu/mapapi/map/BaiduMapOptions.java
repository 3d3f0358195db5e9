// Stand-in for the Baidu map SDK's BaiduMapOptions, which can't be had here.
package com.baidu.mapapi.map;

/** Only declared by the app, never used, so it has no members. */
public class BaiduMapOptions {
}
