/*
 * Wraps a Baidu LocationClient. The constructor creates it with a cached default option, and
 * listeners are added or removed directly on it. start, stop and isStarted guard the client with a
 * private lock. Changing options through setOption stops a running client and leaves it stopped
 * until start is called again.
 */
package com.ralnozo.sjtvim.server.helper;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private LocationClient client = null;
	private LocationClientOption option, defaultOption;
	/**
	 * Guards the client during construction, start, stop and isStarted; listener registration and
	 * setOption do not take it.
	 */
	private Object lock = new Object();

	public LocationHelper(Context locationContext) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultOption());
			}
		}
	}

	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			// Returns true only when a non-null listener was handed to the client.
			client.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/***
	 * 
	 * @param option
	 * @return 总是返回 false
	 */
	public boolean setOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (option != null) {
			if (client.isStarted()) {
				// The client is stopped before the new option is applied and is not restarted
				// here.
				client.stop();
			}
			this.option = option;
			client.setLocOption(this.option);
		}
		return isSuccess;
	}

	/**
	 * 设置百度地图扫描间隔为5s
	 */
	public LocationClientOption getDefaultOption() {
		// Built once per instance and cached, so later calls return the same object and any change
		// made to it is shared.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			// Selects high-accuracy mode and the bd09ll coordinate type, requests address,
			// location description, POI list and device direction, and turns altitude off.
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			defaultOption.setCoorType("bd09ll");
			defaultOption.setScanSpan(5000);
			defaultOption.setIsNeedAddress(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setNeedDeviceDirect(true);
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setIsNeedLocationDescribe(true);// 是否需要地址位置描述
			defaultOption.setIsNeedLocationPoiList(true);// 是否需要 周边poi信息
			defaultOption.SetIgnoreCacheException(false); // 收集 crash信息
			defaultOption.setIsNeedAltitude(false);// 是否需要海拔
		}
		return this.defaultOption;
	}

	public void start() {
		synchronized (lock) {
			// Starting a client that is already started is skipped, so repeated start calls do
			// nothing.
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}

	}

	public void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}

	public boolean isStarted() {
		synchronized (lock) {
			boolean bool = false;
			if (client != null) {
				bool = client.isStarted();
			}
			return bool;
		}
	}
}
