/*
 * Shows warning and info toasts by posting work to the handler from MainHandler rather than
 * touching views on the caller's thread. The show overloads return at once when the process is not
 * in the foreground; their posted runnables skip any DestroyedAware context that is already
 * destroyed, then hand text and icon to one shared CustomToast. getToast reuses that CustomToast
 * until SkinController reports a different skin type, then builds a new one. The context-free
 * showWarn(int) instead reuses that CustomToast if one exists, else a plain Toast built from the
 * context given to setContext, which must be set first.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.DestroyedAware;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.ProcessHelper;

import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.exception.NetworkException;
import jp.naver.android.commons.lang.LogObject;

public class CustomToastHelper {
    protected static final LogObject LOG = new LogObject("njapp");
    private static final int WARN_ICON_ID = R.drawable.alert_icon_exclam_skin_flat;
    private static final int INFO_ICON_ID = R.drawable.alert_icon_check;
    /**
     * Every post goes through this handler, so toasts are created and shown on its thread, not the
     * caller's.
     */
    static Handler handler = MainHandler.handler;
    /**
     * Read only by showWarn(int) when it builds the fallback Toast; still null until setContext
     * runs.
     */
    static Context staticContext = null;
    /**
     * Created once with empty text and LENGTH_LONG and then reused, with only its text replaced;
     * volatile plus the class lock form a double-checked lazy init.
     */
    static volatile Toast toast = null;
    /**
     * Skin type in effect when customToast was last built; getToast compares against it to notice
     * a skin switch.
     */
    static SkinType lastSkin = null;
    /**
     * Shared by all callers and keeps the context it was built with until a skin change resets it.
     */
    static CustomToast customToast = null;

    public static void setContext(Context context) {
        staticContext = context;
    }

    /**
     * Unlike the context overloads, this skips the foreground and destroyed checks.
     */
    public static void showWarn(final int res) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A themed toast built by an earlier context call wins; the plain Toast is only
                // the fallback.
                if (customToast != null) {
                    customToast.show(res, WARN_ICON_ID);
                } else {
                    if (toast == null) {
                        synchronized (CustomToastHelper.class) {
                            if (toast == null) {
                                toast = Toast.makeText(staticContext, "", Toast.LENGTH_LONG);
                            }
                        }
                    }
                    toast.setText(res);
                    toast.show();
                }
            }
        });
    }

    public static void showWarn(Context context, int res) {
        show(context, res, WARN_ICON_ID);
    }

    public static void showInfo(Context context, int res) {
        show(context, res, INFO_ICON_ID);
    }

    public static void showWarn(Context context, String message) {
        show(context, message, WARN_ICON_ID);
    }

    public static void showInfo(Context context, String message) {
        show(context, message, INFO_ICON_ID);
    }

    public static void showWarn(Context context, int res, String suffix) {
        show(context, res, WARN_ICON_ID, suffix);
    }

    /**
     * Only this variant catches exceptions from building or showing the toast and logs them, so
     * they never reach the handler's thread.
     */
    private static void show(final Context context, final int res, final int iconRes) {
        if (!ProcessHelper.isForeground()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context instanceof DestroyedAware && ((DestroyedAware) context).isDestroyed()) {
                        return;
                    }
                    getToast(context).show(res, iconRes);
                } catch (Exception e) {
                    LOG.warn(e);
                }
            }
        });
    }

    /**
     * Example: built first under skin A; after a switch to B, lastSkin becomes B, the old toast is
     * dropped and a new one is built with the context passed now.
     */
    static CustomToast getToast(Context context) {
        if (lastSkin != SkinController.INSTANCE.getSkinType()) {
            lastSkin = SkinController.INSTANCE.getSkinType();
            customToast = null;
        }
        if (customToast == null) {
            customToast = new CustomToast(context);
        }
        return customToast;
    }

    public static void show(final Context context, final int res, final int iconRes, final String suffix) {
        if (!ProcessHelper.isForeground()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof DestroyedAware && ((DestroyedAware) context).isDestroyed()) {
                    return;
                }
                getToast(context).show(res, iconRes, suffix);
            }
        });
    }

    /**
     * The id text is shown unless the exception is an OutOfMemoryException, which swaps in the
     * out-of-memory string; a null exception keeps the id text.
     */
    public static void showErrorMessage(Context context, int id, Exception exception) {
        String errorMessage = context.getString(id);
        if (exception instanceof OutOfMemoryException) {
            errorMessage = context.getString(R.string.exception_out_of_memory);
        }
        showWarn(context, errorMessage);
    }

    public static void show(final Context context, final String message, final int iconRes) {
        if (!ProcessHelper.isForeground()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof DestroyedAware && ((DestroyedAware) context).isDestroyed()) {
                    return;
                }
                getToast(context).show(message, iconRes);
            }
        });
    }

    public static void showExceptionTemporalError(Context context) {
        showWarn(context, R.string.exception_temporal_toast);
    }

    /**
     * InvalidStatusCodeException with actualCode 503 shows the temporal text with "(503)" on a
     * second line; any other exception shows its simple class name, such as "(IOException)". The
     * last branch is reached only when e is null, since every non-null e passes instanceof
     * Exception.
     */
    public static void showExceptionError(Context context, Exception e) {
        if (e instanceof NetworkException) {
            showWarn(context, R.string.exception_network);
        } else if (e instanceof InvalidStatusCodeException) {
            InvalidStatusCodeException invalidException = (InvalidStatusCodeException) e;
            showWarn(context, String.format("%s\n(%s)", context.getString(R.string.exception_temporal_toast),
                invalidException.actualCode));
        } else if (e instanceof Exception) {
            showWarn(context, String.format("%s\n(%s)", context.getString(R.string.exception_temporal_toast),
                e.getClass().getSimpleName()));
        } else {
            showExceptionTemporalError(context);
        }
    }

    /**
     * No foreground check, and when no CustomToast exists nothing happens, so the plain Toast from
     * showWarn(int) is not hidden here.
     */
    public static void hide(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (customToast != null) {
                    customToast.hide();
                }
            }
        });
    }
}
