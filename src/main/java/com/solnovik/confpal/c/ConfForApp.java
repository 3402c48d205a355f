/*
 * Collects app-wide constants. The flags and the server root are compile-time values, while the
 * names, tab-hiding switches and ids are read once through ConfigReader when the class is first
 * initialized.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.util.ConfigReader;

/** 
 * app级别的配置
 */
public class ConfForApp {
	public static final String urlName = "com.solnovik.agendapop";
	// Constants
	public static final String protocalVersion = "7";
    /**
     * The qualified forward reference to isDevMode is legal because it is a compile-time constant,
     * and with false this picks the https host.
     */
    public static final String INIT_SERVER_ROOT = ConfForApp.isDevMode ? "http://203.0.113.10" : "https://www.eventhost.example";

	public static final boolean isDevMode = false;
	public static final boolean isLogDebug = false;
	public static final boolean isLogVerbose = false;
	// Static Configs
	public static final String APP_CONF_NAME = ConfigReader.getConfigString("config.APP_CONF_NAME");
	public static final String APP_KEYNAME = ConfigReader.getConfigString("config.APP_KEYNAME");
	public static final String packageName = ConfigReader.getConfigString("config.packageName");
	public static final String svnVersion = ConfigReader.getConfigString("config.svnVersion");
	// 不显示的Tab
	public static final boolean hideExhibitsTab = ConfigReader.getConfigBoolean("config.hideExhibitsTab");
	// 不显示的Tab
	public static final boolean hideAttendeeTab = ConfigReader.getConfigBoolean("config.hideAttendeeTab");
	// 不显示的Tab
	public static final boolean hideMyTab = ConfigReader.getConfigBoolean("config.hideMyTab");
	// 普通的app
	public static final boolean isGenericApp = ConfigReader.getConfigBoolean("config.genericApp");
    /**
     * The container app id is read as an int from the same config source as the strings and
     * switches above.
     */
    public static final int containerAppId = ConfigReader.getConfigInt("config.containerAppId");
	// for facebook
	public static final String facebookHashKey = ConfigReader.getConfigString("config.facebookHashKey");
}
