/*
 * A one-shot location request whose outcome reaches the callback exactly once, through finish.
 * execute picks GPS, or the network provider when GPS is off, and then registers mLocationListener
 * and schedules mTimeOut. Whichever runs first, the first fix or the time-out, wins, and finish
 * then cancels the other and removes the updates. gpsInit runs before registration and hands the
 * caller the manager and the listener.
 */
package com.ralrorix.module.main.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.utils.LogUtil;

/**
 * Asks the location service for one fix, without blocking: execute() registers for updates on
 * the main looper and returns. The first fix is reported as new data; when none comes within
 * TIME_OUT, the last known position is reported instead, and with none the callback hears of the
 * time-out. It runs off the AsyncTask queue, so it never holds back the HTTP tasks.
 */
public class GpsTask {

	private static final String TAG = GpsTask.class.getSimpleName();

	/**
	 * 30 seconds, in the milliseconds that postDelayed expects.
	 */
	private static final long TIME_OUT = 30 * 1000;

	public interface GpsTaskCallBack {
		void gpsInit(LocationManager locationManager, LocationListener locationListener);

		void gpsSuccess(GpsData gpsData);

		void gpsTimeOut();
	}

	public static class GpsData {
		private final double lat;
		private final double lon;
		private final boolean isNewData;

		public GpsData(double lat, double lon, boolean isNewData) {
			this.lat = lat;
			this.lon = lon;
			this.isNewData = isNewData;
		}

		public double getLat() {
			return lat;
		}

		public double getLon() {
			return lon;
		}

		public boolean isNewData() {
			return isNewData;
		}
	}

	private final GpsTaskCallBack mCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationManager mLocationManager;
	private String mProvider;
	/**
	 * Makes finish run only once, so a fix after the time-out, or a second fix, is ignored. All
	 * callers run on the main looper, so no locking is used.
	 */
	private boolean isDone;

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			finish(new GpsData(location.getLatitude(), location.getLongitude(), true));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mTimeOut = new Runnable() {

		@Override
		public void run() {
			Location last = null;
			try {
				// With no enabled provider mProvider is null and no last position is looked up, so
				// the result is a time-out.
				last = mProvider == null ? null : mLocationManager.getLastKnownLocation(mProvider);
			} catch (SecurityException e) {
				// Without location permission the lookup throws; the exception is logged and
				// treated as no position.
				LogUtil.log(TAG, e.toString());
			}
			// A stored position is reported with isNewData false, which tells it apart from a live
			// fix.
			finish(last == null ? null : new GpsData(last.getLatitude(), last.getLongitude(), false));
		}
	};

	public GpsTask(GpsTaskCallBack callBack) {
		mCallBack = callBack;
	}

	public void execute() {
		mLocationManager = (LocationManager) FansbookApp.getContext().getSystemService(Context.LOCATION_SERVICE);
		mCallBack.gpsInit(mLocationManager, mLocationListener);
		// GPS is preferred; the network provider is used only when GPS is off.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mProvider = LocationManager.GPS_PROVIDER;
		} else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mProvider = LocationManager.NETWORK_PROVIDER;
		}
		if (mProvider != null) {
			try {
				// minTime and minDistance of 0 ask for a fix as soon as one is available. Delivery
				// on the main looper puts finish on the same thread as the time-out.
				mLocationManager.requestLocationUpdates(mProvider, 0, 0, mLocationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// If registration fails, the failure is logged, and the time-out below still ends
				// the task.
				LogUtil.log(TAG, e.toString());
			}
		}
		// Scheduled even when there is no provider, so every execute ends in exactly one callback
		// within TIME_OUT.
		mHandler.postDelayed(mTimeOut, TIME_OUT);
	}

	private void finish(GpsData data) {
		if (isDone) {
			return;
		}
		isDone = true;
		mHandler.removeCallbacks(mTimeOut);
		mLocationManager.removeUpdates(mLocationListener);
		if (data == null) {
			mCallBack.gpsTimeOut();
		} else {
			mCallBack.gpsSuccess(data);
		}
	}
}
