/*
 * Keeps settings in sync between processes. A process that changes a preference calls
 * sendBroadcast with its SettingsType, which goes out as an ordinal extra on two package-prefixed
 * actions. Each receiving process maps the ordinal back to a type and refreshes the matching
 * preference singleton. The ordinal is the only shared contract, so all processes must use the
 * same enum order.
 */
package com.welsatra.camera.open.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.TooltipPreferenceAsyncImpl;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * 카메라프로세스와 데코스텀프로세스간의 설정정보 변경을 동기화시키기 위하여
 * SettingsChangedReceiver.sendBroadcast(...)로 보낸 브로드캐스트를 받아
 * 해당 설정을 refresh 하도록 함.
 */
public class SettingsChangedReceiver extends BroadcastReceiver {
    public static final LogObject LOG = new LogObject("njapp");

    static final String BROADCAST_MSG_FOR_CAMERA_PROCESS = ".settings.camera";
    static final String BROADCAST_MSG_FOR_DECO_SUB_PROCESS = ".settings.deco.sub";
    static final String SETTINGS_TYPE = "SetttingsType";

    public enum SettingsType {
        BASIC_PREFERENCE {
            @Override
            void refresh() {
                BasicPreferenceAsyncImpl.instance().refresh();
            }
        },
        SAVE_PREFERENCE {
            @Override
            void refresh() {
                SavePreferenceAsyncImpl.instance().refresh();
            }
        },
        APP_PREFERENCE {
            @Override
            void refresh() {
                AppPreferenceAsyncImpl.instance().refresh();
            }
        },
        CAMERA_PREFERENCE {
            @Override
            void refresh() {
                CameraPreferenceAsyncImpl.instance().refresh();
            }
        },
        DECO_PREFERENCE {
            @Override
            void refresh() {
                EditPreferenceAsyncImpl.instance().refresh();
            }
        },
        TOOLTIP_PREFERENCE {
            @Override
            void refresh() {
                TooltipPreferenceAsyncImpl.instance().refresh();
            }
        };

        /**
         * Unknown ordinals fall back to CAMERA_PREFERENCE instead of throwing; when the extra is
         * missing, onReceive passes 0 and gets BASIC_PREFERENCE.
         */
        public static SettingsType getSettingsTypeFromOrdinal(int ordinal) {
            for (SettingsType ss : values()) {
                if (ss.ordinal() == ordinal) return ss;
            }
            return CAMERA_PREFERENCE;
        }

        /**
         * Each constant reloads its own preference singleton; adding new constants only at the end
         * keeps the existing ordinals stable.
         */
        abstract void refresh();
    }

    /**
     * Built once at class load from the base name. For example, "com.welsatra.camera.open" gives
     * "com.welsatra.camera.open.settings.camera" and "com.welsatra.camera.open.settings.deco.sub".
     */
    static ArrayList<String> intentNames = new ArrayList<String>();

    static {
        intentNames.add(ConfigurableReceiverHelper.getPackageBaseName() + BROADCAST_MSG_FOR_CAMERA_PROCESS);
        intentNames.add(ConfigurableReceiverHelper.getPackageBaseName() + BROADCAST_MSG_FOR_DECO_SUB_PROCESS);
    }

    public static void sendBroadcast(Context context, SettingsType type) {
        // 카메라쪽에서 카메라 관련 설정값 변경시 Send가 있으면 안됨.
        if (type.equals(SettingsType.CAMERA_PREFERENCE)) return;

        // 카메라 or 데코스텀 둘다 보냄
        for (String intentName : intentNames) {
            // Both actions are sent on every call, whichever process is sending, so the type
            // reaches the camera and the deco receivers alike.
            Intent i = new Intent(intentName);
            i.putExtra(SETTINGS_TYPE, type.ordinal());
            context.sendBroadcast(i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsType type = SettingsType.getSettingsTypeFromOrdinal(intent.getIntExtra(SETTINGS_TYPE, 0));
        if (AppConfig.isDebug())
            LOG.info("=== SettingsChangedReceiver type : " + type);
        type.refresh();
    }
}
