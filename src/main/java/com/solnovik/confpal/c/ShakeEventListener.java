/*
 * Detects a shake from sensor readings. An event counts as a movement when the summed x, y and z
 * differ from the stored sum by more than 15. Movements less than 200 ms apart accumulate, and on
 * the third within 400 ms of the first, the OnShakeListener is called. A gap of 200 ms or more
 * resets the count, and shakes are reported at most once per 2 seconds.
 */
package com.solnovik.confpal.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 看看能否测测坐标，做个震动
 */
public class ShakeEventListener implements SensorEventListener {
    public static final String LOG_PREFIX_CONFPAL = "ShakeEventListener";

    /** 最小的力量 */
    private static final int MIN_FORCE = 15;

	/** 上下震动的最小次数 */
	private static final int MIN_DIRECTION_CHANGE = 3;

	/** 一个回合最大震动时间 */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

    private long lastCallingShakeTime = 0;

	/** 上下震动的阈值 */
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;

	/**
	 * Minimum time in ms between two reported shakes.
	 */
	private static final int INTERVAL_OF_SHAKES = 2 * 1000;

	/** 记录震动的状态 */
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	private OnShakeListener mShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

    @Override
    public void onSensorChanged(SensorEvent se) {
        // get sensor data
        float x = se.values[SensorManager.DATA_X];
        float y = se.values[SensorManager.DATA_Y];
        float z = se.values[SensorManager.DATA_Z];

        // calculate movement
        float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

        if (totalMovement > MIN_FORCE) {

            // get time
            long now = System.currentTimeMillis();

            // store first movement time
            if (mFirstDirectionChangeTime == 0) {
                mFirstDirectionChangeTime = now;
                mLastDirectionChangeTime = now;
            }

            // check if the last movement was not long ago
            long lastChangeWasAgo = now - mLastDirectionChangeTime;
            // The first movement passes here with a gap of 0, so it counts as movement number one.
            if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

                // store movement data
                mLastDirectionChangeTime = now;
                mDirectionChangeCount++;

                // store last sensor data
                lastX = x;
                lastY = y;
                lastZ = z;

                // check how many movements are so far
                if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

                    // check total time
                    long totalDuration = now - mFirstDirectionChangeTime;
                    // If three movements spanned 400 ms or more, nothing resets here. The count
                    // keeps growing until a 200 ms gap resets it.
                    if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE && now - lastCallingShakeTime > INTERVAL_OF_SHAKES) {
                        // this is a shake action! do something about it!
                        lastCallingShakeTime = now;
                        resetShakeParameters();
                        // setOnShakeListener must be called before a shake can complete, because
                        // the listener is called directly.
                        mShakeListener.onShake();
                    }

                }

            } else {
                resetShakeParameters();
            }
        }
    }

    /**
     * Zeroing the stored readings makes the next comparison run against the raw sum x+y+z.
     */
    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int acc) {
    }
}
