/*
 * Builds and posts one push notification from a NotiParams bundle. generateNotificationForPush
 * downloads the optional status icon and a big picture chosen by screen size, then resizes both.
 * It uses a big-picture layout when a picture arrived and a big-text layout otherwise. Tapping the
 * notification starts StartActivityDispatchService with the clickEnd extra. Downloads retry with
 * long sleeps, so callers must run it off the UI thread, as the debug-only test entry does through
 * a background executor. Every post reuses notification id 0 and, on Android O and later, the
 * "default" channel it creates first.
 */
package com.welsatra.camera.open.common.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.util.FileDownloader;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.util.concurrent.Executors;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * pushに関するnotification周りのユーティリティクラスです
 * 
 */
public class NotificationUtil {

    public static final String STAMP_SHOP_SUB_URL = "stamp/category/SHOP";

    public static final String FRAME_SHOP_SUB_URL = "frame/category/SHOP";

    private static final String PUSH_STAMP_SUB_URL = "push/";

    /**
     * A fixed id means each new push replaces the notification already shown instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID_STAMP = 0;

    /**
     * Compared against the shorter screen side. A 1080x1920 screen gives 1080, which is above 640,
     * so the 640 picture is fetched. A shorter side of exactly 640 or less uses the 320 picture.
     */
    private static final int HIGH_RESOLUSION_PIVOT = 640;

    /**
     * The builders post to this id and the channel created on Android O uses the same one, so the
     * notification lands in that channel.
     */
    private static final String PRIMARY_CHANNEL_ID = "default";
    private static final String PRIMARY_CHANNEL_NAME = "default";

    private static final LogObject LOG = PushUtilities.LOG;

    /**
     * Payload of one push. clickEnd travels as the "clickEnd" extra to
     * StartActivityDispatchService, and an empty title is replaced by the app name. The two
     * picture URLs are alternatives picked by screen size, and each URL field is skipped when
     * null.
     */
    public static class NotiParams extends BaseModel {
        public String clickEnd;
        public String title;
        public String message;
        public String statusIconUrl;
        public String bigPicture320Url;
        public String bigPicture640Url;
    }

    /**
     * テスト用のメソッド<br>
     * テスト用のデータをセットして通知を生成します(デバッグ時のみ)
     * 
     * @param clickEnd
     */
    public static void testGenerateNotificationAsync(final Context context, final String clickEnd) {
        // Test values are filled in before the debug check, so on release builds the method
        // returns without posting anything.
        final NotiParams params = new NotiParams();
        params.title = "title";
        params.message = "message\ntest1\ntest2\ntest3\n12312454534535304698340683054304358908543043038sdfsf ";
        params.statusIconUrl = "iconFileKo1378295125577.png";
        params.bigPicture640Url = "bigIconFileKo1378295125577.png_640.jpg";
        params.bigPicture320Url = "bigIconFileKo1378295125577.png_320.jpg";
        params.clickEnd = clickEnd;
        if (!AppConfig.isDebug()) {
            return;
        }
        // generateNotificationForPush can block for about a minute of retries, so it runs on its
        // own single-thread executor rather than on the caller's thread.
        Executors.newSingleThreadScheduledExecutor().execute(new Runnable() {

            @Override
            public void run() {
                generateNotificationForPush(context, params);
            }
        });
    }

    /**
     * NOTE: 画像のダウンロードとリトライ待ちを含むため、必ずWorkerThreadで呼び出すこと<br>
     * 
     * @param context
     * @param params
     */
    public static void generateNotificationForPush(final Context context,
            NotiParams params) {
        if (AppConfig.isDebug()) {
            LOG.info("===== NotificationUtil.generateNotificationForPush " + params);
        }

        // Request code 0 and the same service component make every push resolve to the same
        // PendingIntent. From KitKat the old one is cancelled and replaced; before that its extras
        // are updated. Either way the clickEnd delivered on tap is the latest push's.
        int pendingIntentFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        final Intent startActivityIntent = new Intent(context, StartActivityDispatchService.class);
        startActivityIntent.putExtra("clickEnd", params.clickEnd);

        final PendingIntent pendingIntent = PendingIntent.getService(context,
                0,
                startActivityIntent,
                pendingIntentFlag
                );

        // A missing URL or a failed download leaves null here. The resize passes null through, and
        // the next statement replaces it with R.mipmap.icon.
        Bitmap iconBitmap = resizeBigIconBitmapIfNecessary(context,
                params.statusIconUrl == null ? null : downloadBitmapAndRetry(params.statusIconUrl));
        iconBitmap = iconBitmap == null ?
                BitmapFactoryEx.decodeResource(context.getResources(), R.mipmap.icon)
                : iconBitmap;
        Notification notification;
        if (TextUtils.isEmpty(params.title)) {
            params.title = context.getString(R.string.app_name);
        }
        // Expanded styles appear from Jelly Bean, so only there is a big picture fetched; earlier
        // versions always get the big-text layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap bigPictureBitmap = null;
            if (HIGH_RESOLUSION_PIVOT < getScreenDisplayWidth(context)) {
                if (params.bigPicture640Url != null) {
                    bigPictureBitmap = downloadBitmapAndRetry(params.bigPicture640Url);
                }
            } else {
                if (params.bigPicture320Url != null) {
                    bigPictureBitmap = downloadBitmapAndRetry(params.bigPicture320Url);
                }
            }
            // This stays null if the chosen size has no URL or all download attempts fail, which
            // selects the big-text layout.
            bigPictureBitmap = resizeBigPictureBitmapIfNecessary(context, bigPictureBitmap);
            notification =
                    bigPictureBitmap == null ?
                            makeBigTextNotification(context, pendingIntent, params.title,
                                    params.message, R.drawable.status_bar_icon, iconBitmap)
                            :
                            makeBigPictureNotification(context, pendingIntent, params.title,
                                    params.message, R.drawable.status_bar_icon, iconBitmap,
                                    bigPictureBitmap);
        } else {
            notification = makeBigTextNotification(context, pendingIntent,
                    params.title, params.message, R.drawable.status_bar_icon, iconBitmap);
        }

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Repeating this for each push with the same id keeps a single channel. It must exist
        // before notify, because both builders post to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL_ID, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_ID_STAMP, notification);
    }

    /**
     * The expanded view shows the picture, with the title as its heading and the message as
     * summary, while the collapsed view still shows both texts. The ticker is the title alone when
     * the message is empty, otherwise "title message". Auto-cancel removes the notification once
     * tapped.
     */
    @SuppressLint("NewApi")
    @TargetApi(VERSION_CODES.JELLY_BEAN)
    private static Notification makeBigPictureNotification(final Context context,
            final PendingIntent pendingIntent,
            final String title,
            final String message,
            final int smallIconRes,
            final Bitmap iconBitmap,
            final Bitmap bigPictureBitmap) {
        final CharSequence ticker = TextUtils.isEmpty(message) ? title : title + " " + message;
        final NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bigPictureBitmap);
        bigPictureStyle.setSummaryText(message);
        bigPictureStyle.setBigContentTitle(title);
        return new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(iconBitmap)
                .setStyle(bigPictureStyle)
                .build();
    }

    /**
     * Same fields as the picture variant, but the expanded view shows the whole multi-line
     * message. Below Honeycomb the built content view's icon slot is also filled with the large
     * icon directly.
     */
    @SuppressLint({ "NewApi", "InlinedApi" })
    @TargetApi(VERSION_CODES.JELLY_BEAN)
    private static Notification makeBigTextNotification(final Context context,
            final PendingIntent pendingIntent,
            final String title,
            final String message,
            final int smallIconRes,
            final Bitmap largeIconBitmap) {
        final CharSequence ticker = TextUtils.isEmpty(message) ? title : title + " " + message;
        final NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        final Notification notification = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(largeIconBitmap)
                .setStyle(bigTextStyle)
                .build();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification.contentView.setImageViewBitmap(android.R.id.icon, largeIconBitmap);
        }
        return notification;
    }

    /**
     * Bounds the status icon by the platform large-icon size: the smaller of its width and height
     * on Honeycomb and later, otherwise the app's own notification_icon_size. That bound goes to
     * BitmapEx.scaleGracefully. A null bitmap stays null so the caller can fall back to
     * R.mipmap.icon.
     */
    private static Bitmap resizeBigIconBitmapIfNecessary(final Context context,
            Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        int maxSize =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Math.min(context.getResources()
                        .getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                        context.getResources()
                                .getDimensionPixelSize(android.R.dimen.notification_large_icon_height))
                        : context.getResources()
                                .getDimensionPixelSize(R.dimen.notification_icon_size);

        bitmap = BitmapEx.scaleGracefully(bitmap, maxSize, true);
        return bitmap;
    }

    /**
     * Bounds the big picture by the shorter screen side, the same value that chose between the 320
     * and 640 URLs.
     */
    private static Bitmap resizeBigPictureBitmapIfNecessary(final Context context,
            Bitmap bigPictureBitmap) {
        if (bigPictureBitmap == null) {
            return bigPictureBitmap;
        }
        int maxSize = getScreenDisplayWidth(context);
        bigPictureBitmap = BitmapEx.scaleGracefully(bigPictureBitmap, maxSize, true);
        return bigPictureBitmap;
    }

    /**
     * Returns the shorter of the two display dimensions, so the result is the same in portrait and
     * landscape; 1920x1080 gives 1080.
     */
    private static int getScreenDisplayWidth(final Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.min(size.x, size.y);
    }

    /**
     * Makes up to three download attempts. It sleeps 30 seconds after only the first and second
     * failures, so an unreachable URL blocks for about a minute before null is returned. The first
     * non-null bitmap ends the loop early.
     */
    private static Bitmap downloadBitmapAndRetry(String iconUrl) {
        Bitmap bitmap = null;
        for (int i = 0; i < 3; i++) {
            bitmap = FileDownloader.downloadBitmap(iconUrl);
            if (bitmap != null) {
                break;
            }
            if (i < 3 - 1) {
                LOG.debug("downloadBitmap retry " + i);
                SystemClock.sleep(30000L);
            }
        }
        return bitmap;
    }

}
