/*
 * Plain holder of launch fields plus a string map, with no behavior.
 */
package com.welsatra.camera.open.resource.model;

import java.util.Map;

public class LaunchLog {

    public String first_launched;

    public String app_installed;

    public String utm_campaign;

    public Map<String, String> has;

}
