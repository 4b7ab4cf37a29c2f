package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 中地图上的覆盖物（BaiduMap.addOverlay 的结果）。
 */
public abstract class Overlay {
}
