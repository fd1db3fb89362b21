/*
 * Bundles a crash with dialog resources and NeloLog settings so they can travel in an intent.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the fields in exactly
 * the order writeToParcel wrote them. The int fields use writeInt, and everything that may be
 * unset goes through writeSerializable, which keeps null as null. The getters and setters only
 * store and return fields and check nothing.
 */
package com.navercorp.nelo2.android.errorreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.navercorp.nelo2.android.CrashReportMode;
import com.navercorp.nelo2.android.NeloSendMode;
import com.navercorp.nelo2.android.NeloSessionMode;

/**
 * The crash and the NeloLog settings that CrashHandler hands to CrashReportDialog in an intent.
 * Unset settings stay null (0 for the numbers) and the dialog then leaves NeloLog as it is.
 */
public class BrokenInfo implements Parcelable {

    private Throwable throwable;
    private int resDialogIcon;
    private int resDialogTitle;
    private int resDialogText;
    private CrashReportMode crashReportMode;
    private NeloSendMode neloSendMode;
    /**
     * These are boxed Booleans, so null can stand for unset, which a primitive boolean cannot
     * express.
     */
    private Boolean neloEnable;
    private Boolean neloDebug;
    private int maxFileSize;
    private NeloSessionMode sendInitLog;

    public BrokenInfo() {
    }

    /**
     * A Parcel is read in sequence, so this order must match writeToParcel field for field; a
     * field added to one method must go at the same position in the other.
     */
    protected BrokenInfo(Parcel in) {
        // The throwable comes back through Java serialization, including its cause chain and stack
        // trace.
        throwable = (Throwable) in.readSerializable();
        resDialogIcon = in.readInt();
        resDialogTitle = in.readInt();
        resDialogText = in.readInt();
        crashReportMode = (CrashReportMode) in.readSerializable();
        neloSendMode = (NeloSendMode) in.readSerializable();
        // readSerializable returns null when null was written, so an unset flag stays unset after
        // the round trip.
        neloEnable = (Boolean) in.readSerializable();
        neloDebug = (Boolean) in.readSerializable();
        maxFileSize = in.readInt();
        sendInitLog = (NeloSessionMode) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(throwable);
        dest.writeInt(resDialogIcon);
        dest.writeInt(resDialogTitle);
        dest.writeInt(resDialogText);
        // Enums go through Java serialization, which records the constant by name.
        dest.writeSerializable(crashReportMode);
        dest.writeSerializable(neloSendMode);
        dest.writeSerializable(neloEnable);
        dest.writeSerializable(neloDebug);
        dest.writeInt(maxFileSize);
        dest.writeSerializable(sendInitLog);
    }

    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild BrokenInfo when it unpacks the parcel; newArray supports
     * typed arrays.
     */
    public static final Creator<BrokenInfo> CREATOR = new Creator<BrokenInfo>() {
        @Override
        public BrokenInfo createFromParcel(Parcel in) {
            return new BrokenInfo(in);
        }

        @Override
        public BrokenInfo[] newArray(int size) {
            return new BrokenInfo[size];
        }
    };

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getResDialogIcon() {
        return resDialogIcon;
    }

    public void setResDialogIcon(int resDialogIcon) {
        this.resDialogIcon = resDialogIcon;
    }

    public int getResDialogTitle() {
        return resDialogTitle;
    }

    public void setResDialogTitle(int resDialogTitle) {
        this.resDialogTitle = resDialogTitle;
    }

    public int getResDialogText() {
        return resDialogText;
    }

    public void setResDialogText(int resDialogText) {
        this.resDialogText = resDialogText;
    }

    public CrashReportMode getCrashReportMode() {
        return crashReportMode;
    }

    public void setCrashReportMode(CrashReportMode crashReportMode) {
        this.crashReportMode = crashReportMode;
    }

    public NeloSendMode getNeloSendMode() {
        return neloSendMode;
    }

    public void setNeloSendMode(NeloSendMode neloSendMode) {
        this.neloSendMode = neloSendMode;
    }

    public Boolean getNeloEnable() {
        return neloEnable;
    }

    public void setNeloEnable(Boolean neloEnable) {
        this.neloEnable = neloEnable;
    }

    public Boolean getNeloDebug() {
        return neloDebug;
    }

    public void setNeloDebug(Boolean neloDebug) {
        this.neloDebug = neloDebug;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public NeloSessionMode getSendInitLog() {
        return sendInitLog;
    }

    public void setSendInitLog(NeloSessionMode sendInitLog) {
        this.sendInitLog = sendInitLog;
    }
}
