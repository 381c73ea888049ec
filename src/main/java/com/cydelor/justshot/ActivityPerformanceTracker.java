/*
 * Records one Firebase Performance trace per activity, from resume to pause, and adds
 * frame-rendering counters to it. Resume starts a trace keyed by the activity's simple class name
 * and registers the activity with a shared FrameMetricsAggregator. Pause looks the trace up by
 * that name, drains the aggregated frame histograms into "frozen_frames", "slow_frames" and
 * "total_frames", then stops and discards the trace. Separately, create and destroy keep a list of
 * live activity class names. When that list empties, quick save is switched off through
 * AppStorageUtils using AppConfig's context.
 */
package com.cydelor.justshot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.common.ContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase Activity's lifecycle performance tracker
 */

public class ActivityPerformanceTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Keyed by simple class name, so two activities of the same class share one slot and a later
	 * resume replaces the stored trace.
	 */
	Map<String, Trace> traces = new HashMap<>();
	FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();
	/**
	 * Holds one fully qualified name per created activity instance; duplicates are allowed and
	 * each destroy removes one occurrence.
	 */
	List<String> activityNames = new ArrayList<>();
	public ActivityPerformanceTracker() {
	}

	public void onActivityCreated(Activity activity, Bundle saveInstanceState) {
		activityNames.add(activity.getClass().getName());
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
		if (activity != null) {
			ContextHolder.setContext(activity.getApplicationContext());
		}

		if (activity == null || activity.getClass() == null) {
			return;
		}

		Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
		trace.start();
		traces.put(activity.getClass().getSimpleName(), trace);
		frameMetrics.add(activity);
	}

	public void onActivityPaused(Activity activity) {
		// An activity paused without a matching trace, such as one whose resume returned early, is
		// skipped entirely.
		if (traces.containsKey(activity.getClass().getSimpleName())) {
			Log.v("FirebasePerformance","stopTrace:" + activity.getClass().getSimpleName());
			Trace trace = traces.get(activity.getClass().getSimpleName());
			frameMetrics.remove(activity);
			// reset returns the collected histograms and clears them; each SparseIntArray maps a
			// frame duration in milliseconds to how many frames took that long.
			SparseIntArray[] sparceArrayArray = frameMetrics.reset();
			if (sparceArrayArray != null) {
				for (SparseIntArray sparseIntArray : sparceArrayArray) {
					if (sparseIntArray == null) {
						continue;
					}
					for (int i = 0; i < sparseIntArray.size(); i++) {
						int duration = sparseIntArray.keyAt(i);
						int count = sparseIntArray.valueAt(i);
						// Example: a bucket of 40 ms with count 3 adds 3 to slow_frames and 3 to
						// total_frames; 800 ms goes to frozen_frames; 16 ms or less counts only
						// toward total_frames.
						if (duration > 700) {
							trace.incrementCounter("frozen_frames", count);
						} else if (duration > 16) {
							trace.incrementCounter("slow_frames", count);
						}
						trace.incrementCounter("total_frames", count);
					}
				}
			}
			trace.stop();
			traces.remove(activity.getClass().getSimpleName());
		}
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	public void onActivityDestroyed(Activity activity) {
		activityNames.remove(activity.getClass().getName());
		// Reaching zero means the last created activity has been destroyed, so this runs once the
		// app has no activities left.
		if (activityNames != null && activityNames.size() == 0) {
			AppStorageUtils.setQuickSaveEnabled(AppConfig.getInstance().context,false);
			AppStorageUtils.isEnabled = true;
		}
	}

}
