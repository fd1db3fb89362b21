/*
 * Holds one help-page address per phase; HelpUtils picks one by Phase and falls back to the
 * release address.
 */
package com.welsatra.common.android.bbshelp.limited;

public class Const {
	public static final String ALPHA_URL = "http://dev-web5.alpha.example:20120/helppage/viewHelpPage.nhn";
	public static final String BETA_URL = "http://admin1.beta.example:20140/helppage/viewHelpPage.nhn";
	public static final String RELEASE_URL = "http://apphelp.example:80/helppage/viewHelpPage.nhn";
}
