package com.navercorp.nelo2.annotation;

import com.navercorp.nelo2.android.CrashReportMode;
import com.navercorp.nelo2.android.Nelo2LogLevel;
import com.navercorp.nelo2.android.NeloSendMode;
import com.navercorp.nelo2.android.NeloSessionMode;
import com.navercorp.nelo2.android.ProtocolFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nelo2 Report Application(Activity) Configuration<br/>
 * This annotation would be assigned to Application(Activity) class<br/>
 */
@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeloConf {

    /**
     * Set Reporting URL.
     */
    String collectorUrl() default "collector.example";

    /**
     * Set Application name field for report.
     */
    String projectName() default "nelo2-android-test";

    /**
     * Set Application Version field for report.
     */
    String projectVersion() default "1.0.0";

    /**
     * Set Log Source field for report.
     */
    String logSource() default "nelo2-android";

    /**
     * Set Log Type field for report.
     */
    String logType() default "nelo2-log";

    /**
     * set Protocol Factory Class
     */
    Class<? extends ProtocolFactory> protocolFactoryClass();

    /**
     * set enable debug mode (true/false)
     */
    boolean debug() default false;

    /**
     * set enable radio LogCat event
     */
    boolean enableSendLogCatRadio() default false;

    /**
     * set enable main LogCat event
     */
    boolean enableSendLogCatMain() default false;

    /**
     * set enable events LogCat event
     */
    boolean enableSendLogCatEvents() default false;

    /**
     * Send Log Session mode
     */
    NeloSessionMode sendInitLog() default NeloSessionMode.NONE;

    /**
     * Log Sending Mode
     */
    NeloSendMode sendMode() default NeloSendMode.ALL;

    /**
     * Error Reporting Level
     */
    Nelo2LogLevel logLevel() default Nelo2LogLevel.INFO;

    /**
     * Crash Reporting Mode
     */
    CrashReportMode mode() default CrashReportMode.SLIENT;

    /**
     * Crash Reporting Dialog resource type title
     */
    int resDialogTitle() default 0;

    /**
     * Crash Reporting Dialog resource type text
     */
    int resDialogText() default 0;

    /**
     * Crash Reporting Dialog resource type icon
     */
    int resDialogIcon() default 17301543;

}
