/*
 * Classifies an Intent action into the flow the app should run and reports whether that flow came
 * from outside the app. getFlowTypeFromAction asks each constant's isRelevant in declaration order
 * and returns the first match, falling back to DEFAULT. Every constant except DEFAULT counts as an
 * external request through the shared isExternalRequest.
 */
package com.welsatra.camera.open.activity.param;

import android.content.Intent;
import android.provider.MediaStore;

import jp.naver.android.commons.lang.StringUtils;

public enum FlowType {
    //@formatter:off
    DEFAULT {
        @Override
        boolean isRelevant(String action) {
            return StringUtils.isEmpty(action);
        }

        @Override
        public boolean isExternalRequest() {
            return false;
        }
    },
    EXTERN_CAMERA {
        // Static fields in a constant body are allowed only because they are compile-time constant
        // Strings, which in turn requires COMMON_PREFIX to remain a final String initialized from
        // a literal.
        final static String ACTION_IMAGE_CAPTURE = COMMON_PREFIX + "IMAGE_CAPTURE";

        @Override
        boolean isRelevant(String action) {
            return ACTION_IMAGE_CAPTURE.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                    || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action);
        }
    },
    EXTERN_IMAGE_EDIT {
        final static String ACTION_IMAGE_EDIT = COMMON_PREFIX + "EDIT";

        @Override
        boolean isRelevant(String action) {
            return Intent.ACTION_EDIT.equals(action)
                    || ACTION_IMAGE_EDIT.equals(action);
        }
    },
    EXTERN_SHARE {
        final static String ACTION_IMAGE_SHARE = COMMON_PREFIX + "SEND";

        @Override
        boolean isRelevant(String action) {
            return Intent.ACTION_SEND.equals(action)
                    || ACTION_IMAGE_SHARE.equals(action);
        }
    },
    EXTERN_DIRECT_IMAGE_EDIT {
        final static String ACTION_IMAGE_DIRECT_EDIT = COMMON_PREFIX + "DIRECT_EDIT";
        @Override
        boolean isRelevant(String action) {
            return ACTION_IMAGE_DIRECT_EDIT.equals(action);
        }
    },
    EXTERN_DIRECT_IMAGE_EDIT_FREE_RATIO {
        final static String ACTION_IMAGE_DIRECT_EDIT_FREE_RATION = COMMON_PREFIX + "DIRECT_EDIT_FREE_RATIO";
        @Override
        boolean isRelevant(String action) {
            return ACTION_IMAGE_DIRECT_EDIT_FREE_RATION.equals(action);
        }
    },
    ACTION_SEND_MULTIPLE {
        @Override
        boolean isRelevant(String action) {
            return Intent.ACTION_SEND_MULTIPLE.equals(action);
        }
    };
    //@formatter:on

    final static String COMMON_PREFIX = "com.welsatra.camera.open.";

    /**
     * For example, COMMON_PREFIX + "EDIT" matches EXTERN_IMAGE_EDIT. A non-empty action that no
     * constant accepts also ends at DEFAULT, so it is treated as not external.
     */
    public static FlowType getFlowTypeFromAction(String action) {
        for (FlowType flowType : values()) {
            if (flowType.isRelevant(action)) {
                return flowType;
            }
        }

        return DEFAULT;
    }

    abstract boolean isRelevant(String action);

    public boolean isExternalRequest() {
        return true;
    }
}
