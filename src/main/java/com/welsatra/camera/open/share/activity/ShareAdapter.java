/*
 * Builds the list of share targets for a RecyclerView of icons and runs the share action for the
 * tapped target. init must run before binding: it fills shareItems in a fixed order (optional SAVE
 * or GIF, LINE, the apps ShareAppLoader selected for this share type, MORE, and SETTING for images
 * only) and sizes pendingArray to match. Image mode shares the Uri given at creation. Video mode
 * asks VideoShareCallback for Uris. When that callback is not ready, a tap marks the position
 * pending, disables every icon and passes the item to the callback. The host then calls onClick to
 * run that item, and onClick also clears the pending flags.
 */
package com.welsatra.camera.open.share.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.share.fragment.ShareMoreFragment;
import com.welsatra.camera.open.share.fragment.VideoSaveFragment;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.model.AppInfo;
import com.welsatra.camera.open.share.model.FixedShareableSNS;
import com.welsatra.camera.open.share.model.ShareItem;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.camera.open.share.util.ShareUtils;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    public static final LogObject LOG = new LogObject("ShareAdapter");
    /**
     * Request code for ShareSendToEditActivity. The owner's onActivityResult must check for this
     * same value.
     */
    public static final int REQUEST_CODE_SEND_TO_EDIT = 16;

    private final ShareType shareType; /*Image or video*/
    private FragmentActivity owner;
    /**
     * Empty until init runs, so getItemCount is 0 before then.
     */
    private List<ShareItem> shareItems = Collections.emptyList();
    private final VideoShareCallback callback;
    private UriHolder uri;
    /**
     * One flag per adapter position, kept parallel to shareItems. Both init and clearPending
     * rebuild it at the current item count.
     */
    private boolean[] pendingArray;
    /**
     * When set, the GIF item is styled with FG02_01 instead of its own style guide.
     */
    private boolean isGIFSaved;
    /**
     * Created on the first More tap and reused on later taps.
     */
    private ShareMoreFragment shareMoreFragment;

    private ShareAdapter(FragmentActivity owner, UriHolder uri, ShareType shareType, VideoShareCallback callback) {
        this.owner = owner;
        this.uri = uri;
        this.shareType = shareType;
        // A null callback is replaced with the NULL object, so image instances can call callback
        // methods without null checks. NULL reports not ready and returns null for both Uris.
        if (callback == null) {
            callback = VideoShareCallback.NULL;
        }
        this.callback = callback;
    }

    public static ShareAdapter newImageInstance(FragmentActivity owner, Uri uri) {
        return new ShareAdapter(owner, new UriHolder(uri));
    }

    /**
     * No fixed Uri is kept. Every video Uri is asked of the callback when it is needed.
     */
    public static ShareAdapter newVideoInstance(FragmentActivity owner, VideoShareCallback callback) {
        return new ShareAdapter(owner, null, ShareType.VIDEO, callback);
    }

    private ShareAdapter(FragmentActivity owner, UriHolder uri) {
        this(owner, uri, ShareType.IMAGE, null);
    }

    /**
     * Initializes with Type.PHOTO
     */
    public void init() {
        this.init(Type.PHOTO);
    }

    /**
     * Example: for a video instance with VIDEO_SAVE the order is SAVE, LINE, the selected apps,
     * MORE, and no SETTING. PHOTO and VIDEO add no leading item. Any exception is only logged;
     * shareItems may then be partly filled and the view is not notified.
     */
    public void init(Type type) {
        HandyProfiler profile = new HandyProfiler(LOG);
        try {
            shareItems = new ArrayList<ShareItem>();
            switch (type) {
                case VIDEO_SAVE:
                    shareItems.add(ShareItem.SAVE);
                    break;
                case VIDEO_CONFIRM:
                    shareItems.add(ShareItem.GIF);
                    break;
            }
            shareItems.add(ShareItem.LINE);
            // Apps are loaded by the instance's shareType, not by the type argument.
            ShareAppLoader.ShareApps shareApps = ShareAppLoader.instance().load(shareType);
            for (AppInfo each : shareApps.selectedList) {
                // A package missing from the icon map gets 0 as its resource id.
                Integer iconResId = FixedShareableSNS.iconResMap.get(each.packageName);
                shareItems.add(new ShareItem(each, iconResId == null ? 0 : iconResId.intValue()));
            }
            shareItems.add(ShareItem.MORE);
            if (shareType == ShareType.IMAGE) {
                shareItems.add(ShareItem.SETTING);
            }

            // Allocated after every item is added, so each position has its own flag.
            pendingArray = new boolean[shareItems.size()];
            this.notifyDataSetChanged();
        } catch (Exception e) {
            LOG.error(e);
        }

        profile.tockWithDebug("setDynamicShareToLayout");
    }

    public boolean isGIFSaved() {
        return isGIFSaved;
    }

    public void setGIFSaved(boolean GIFSaved) {
        isGIFSaved = GIFSaved;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View shareItemView = LayoutInflater.from(context)
                .inflate(R.layout.share_item, parent, false);
        return new ViewHolder(shareItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareItem shareItem = shareItems.get(position);
        // Holders are recycled and pendingClick hides icons, so enabled state and visibility are
        // reset on every bind.
        holder.icon.setEnabled(true);
        holder.icon.setVisibility(View.VISIBLE);
        if (shareItem.isFixedIcon()) {
            holder.icon.setImageResource(shareItem.getDrawableId());
        } else {
            // Icons that are not fixed resources are looked up by the app's package name.
            holder.icon.setImageDrawable(ShareAppLoader.instance().getAppIconDrawable(shareItem.getAppInfo().packageName));
        }

        switch (shareItem.getType()) {
            case APP:
                final AppInfo appInfo = shareItem.getAppInfo();
                holder.icon.setOnClickListener(v -> {
                    // Video taps made before the callback is ready are deferred. Once ready, the
                    // LINE item uses the Uri for save type LINE and other apps use the callback's
                    // default Uri.
                    if (shareType == ShareType.VIDEO) {
                        if (!callback.isReadyForShare()) {
                            pendingClick(position, holder, shareItem);
                            return;
                        }
                        if (shareItem == ShareItem.LINE) {
                            ShareUtils.startVideoShareActivity(owner, callback.getUri(VideoSaveFragment.Model.SaveType.LINE), appInfo.packageName);
                        } else {
                            onClickVideoApp(appInfo);
                        }
                        return;
                    }
                    // Image path: log the share event, then build and start a share intent for
                    // this package with the fixed Uri.
                    ShareAppLoader.instance().sendEventIfNessary(shareType, appInfo.packageName);
                    Intent intent = ShareUtils.makeShareIntent(owner, shareType, getUri(), appInfo.packageName);
                    ShareUtils.startShareIntent(owner, shareType, intent);
                });
                break;
            case SETTING:
                holder.icon.setOnClickListener(v -> {
                    NStatHelper.sendEvent(ShareUtils.getAreaCodePrefix(shareType) + "mnu", "setting");
                    Intent intent = new Intent(owner, ShareSendToEditActivity.class);
                    owner.startActivityForResult(intent, REQUEST_CODE_SEND_TO_EDIT);
                });
                break;
            // SAVE gets the same listener whether or not the callback is ready, and GIF gets it
            // too. Each tap on these items is pended and handed to the callback.
            case SAVE:
                if (callback.isReadyForShare()) {
                    holder.icon.setOnClickListener(v -> pendingClick(position, holder, shareItem));
                    break;
                }
                // fall through
            case GIF:
                holder.icon.setOnClickListener(v -> pendingClick(position, holder, shareItem));
                break;
            case MORE:
                holder.icon.setOnClickListener(v -> {
                    // In image mode, and in video mode once ready, More opens at once.
                    if (shareType == ShareType.VIDEO && !callback.isReadyForShare()) {
                        pendingClick(position, holder, shareItem);
                        return;
                    } else {
                        onClick(shareItem);
                    }
                });
                break;
        }
        // If any position is pending, every icon is disabled. pendingClick rebinds all items so
        // this takes effect on each holder.
        holder.icon.setEnabled(!isPending());
        if (isGIFSaved && shareItem.getType() == ShareItem.Type.GIF) {
            ResType.IMAGE.apply(holder.icon, Option.DEFAULT, StyleGuide.FG02_01);
        } else {
            ResType.IMAGE.apply(holder.icon, Option.DEFAULT, shareItem.getStyleGuide());
        }
    }

    public boolean isPending() {
        for (boolean each : pendingArray) {
            if (each) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pending flag stays set until clearPending or onClick rebuilds the array. Rebinding
     * disables all icons before the callback receives the item.
     */
    private void pendingClick(int position, ViewHolder holder, ShareItem shareItem) {
        pendingArray[position] = true;
        notifyDataSetChanged();
        holder.icon.setVisibility(View.INVISIBLE);
        callback.onShareItemClicked(shareItem);
    }

    /**
     * Does not notify the adapter, so icons stay disabled until the next bind.
     */
    public void clearPending() {
        pendingArray = new boolean[getItemCount()];
    }

    /**
     * Runs an item the callback deferred. Only APP and MORE items start anything; other types only
     * clear the pending flags.
     */
    public void onClick(ShareItem item) {
        clearPending();
        switch (item.getType()) {
            case APP:
                if (item == ShareItem.LINE) {
                    ShareUtils.startVideoShareActivity(owner, callback.getUri(VideoSaveFragment.Model.SaveType.LINE), item.getAppInfo().packageName);
                } else {
                    onClickVideoApp(item.getAppInfo());
                }
                break;
            case MORE:
                onClickMore();
                break;
        }
    }

    private UriHolder getUri() {
        // In video mode the callback is asked again on each call, so the Uri reflects the
        // callback's current state.
        return shareType == ShareType.IMAGE ? uri : callback.getUri();
    }

    public void onClickVideoApp(AppInfo appInfo) {
        ShareUtils.startVideoShareActivity(owner, callback.getUri(), appInfo.packageName);
    }

    public void onClickMore() {
        FragmentManager fragmentManager = owner.getSupportFragmentManager();
        // The tag check stops a second More fragment from being added while one is already shown.
        if (fragmentManager.findFragmentByTag("ShareMoreFragment") != null) {
            return;
        }
        NStatHelper.sendEvent(ShareUtils.getAreaCodePrefix(shareType) + "saa", "anotherappbutton");
        if (shareMoreFragment == null) {
            shareMoreFragment = ShareMoreFragment.newInstance(shareType);
        }
        // The Uri is set again on every call because the same fragment instance is reused.
        shareMoreFragment.setUriHolder(getUri());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.share_fragment_container, shareMoreFragment, "ShareMoreFragment");
        transaction.addToBackStack("ShareMoreFragment");
        // Committing while allowing state loss lets the fragment be added even after the activity
        // has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        return this.shareItems.size();
    }


    /**
     * Holds the single icon view from the share_item layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_item_icon);

        }
    }

    /**
     * Supplied by the video host. It reports readiness, supplies the Uris and takes deferred taps.
     */
    public interface VideoShareCallback {
        void onShareItemClicked(ShareItem shareItem);

        UriHolder getUri();

        UriHolder getUri(VideoSaveFragment.Model.SaveType saveType);

        boolean isReadyForShare();

        VideoShareCallback NULL = new VideoShareCallback() {

            @Override
            public void onShareItemClicked(ShareItem shareItem) {
            }

            @Override
            public UriHolder getUri() {
                return null;
            }

            @Override
            public UriHolder getUri(VideoSaveFragment.Model.SaveType saveType) {
                return null;
            }

            @Override
            public boolean isReadyForShare() {
                return false;
            }
        };
    }

    /**
     * Picks the leading item in init: VIDEO_SAVE adds SAVE, VIDEO_CONFIRM adds GIF, PHOTO and
     * VIDEO add none.
     */
    public enum Type {
        PHOTO, VIDEO, VIDEO_SAVE, VIDEO_CONFIRM
    }
}
