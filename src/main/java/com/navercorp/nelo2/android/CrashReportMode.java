package com.navercorp.nelo2.android;

public enum CrashReportMode {
	/**
	 * SLIENT sends without asking, DIALOG asks the user first, NONE sends nothing.
	 */
	SLIENT, DIALOG, NONE;// None Ignore send crash infomation.
}
