package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

/** Options of the analytics: the time in the background after which a new session starts. */
public class AnalyticsOptions {
	/** Seconds in the background after which coming back starts a new session. */
	private final long sessionInterval = 30;

	public static AnalyticsOptions getDefaultAnalyticsOptions() {
		return new AnalyticsOptions();
	}

	public long getSessionInterval() {
		return sessionInterval;
	}
}
