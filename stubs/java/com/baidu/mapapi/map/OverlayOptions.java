package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 中覆盖物的选项，BaiduMap.addOverlay 由它生成覆盖物。
 */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
