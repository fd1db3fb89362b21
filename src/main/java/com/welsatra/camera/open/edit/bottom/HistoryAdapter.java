/*
 * Shows the user's recent frames, stamps or own stamps for one HistoryType, loaded through
 * HistoryHelper. The constructor schedules refresh on the main handler, so the adapter has no
 * items until refresh runs. refresh reloads the list, recomputes the item count including extra
 * cells, then informs the load listener. Extra cells share positions with the list: an add button
 * first for the photo type, a tooltip when that type has no history, and a manage button last
 * whenever history is not empty. Frame rows read the selected frame and the section color from a
 * FrameDataHolder.
 */
package com.welsatra.camera.open.edit.bottom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.controller.OutGlowTransformation;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.helper.HistoryHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.history.HistoryModel;
import com.welsatra.camera.open.edit.history.OnLoadListener;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.RoundedImageView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.List;

public class HistoryAdapter<T> extends RecyclerView.Adapter<HistoryAdapter<T>.ViewHolder> {
    /**
     * View types: only the tooltip cell inflates the tooltip layout.
     */
    public static final int NORMAL = 1;
    public static final int PHOTO_TOOLTIP = 2;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public RoundedImageView thumbFrame;
        public final View selected;
        public final ImageView animated;

        public ViewHolder(View view) {
            super(view);
            // Frame history rows use the frame thumbnail height, and every other type uses the
            // stamp height.
            itemView.getLayoutParams().height = (type == HistoryType.FRAME)
                    ? EditLayoutConst.FRAME_THUMB_HEIGHT : EditLayoutConst.STAMP_THUMB_HEIGHT;
            icon = (ImageView) view.findViewById(R.id.thumb_icon);
            selected = view.findViewById(R.id.frame_selected_layout);
            RoundedImageView thumb = (RoundedImageView) view.findViewById(R.id.frame_item_thumb);
            // Layouts without a frame thumb get a detached RoundedImageView, so clearing or
            // loading into thumbFrame never meets null.
            thumbFrame = (thumb == null) ? new RoundedImageView(view.getContext()) : thumb;
            animated = (ImageView) view.findViewById(R.id.stamp_item_animated);
        }
    }

    private final Context context;
    private final OnLoadListener onLoadListener;
    private FrameDataHolder frameDataHolder;
    private List<T> list;
    private final HistoryType type;
    private final GradientDrawable selectedDrawable;

    /**
     * These counts are written only by refresh and stay false or zero until it first runs.
     */
    private boolean hasManagerButton;
    private int historySize;
    private int itemSize;

    public HistoryAdapter(Context context, HistoryType type) {
        this(context, type, null, OnLoadListener.NULL);
    }

    public HistoryAdapter(Context context, HistoryType type, OnLoadListener listener) {
        this(context, type, null, listener);
    }

    public HistoryAdapter(Context context, HistoryType type, FrameDataHolder holder,
                          OnLoadListener listener) {
        super();
        this.context = context;
        this.type = type;
        frameDataHolder = holder;
        onLoadListener = listener;

        // Even with no delay, refresh runs as a later main-thread message, after the constructor
        // has finished.
        final int delaymilis = 0;
        MainHandler.handler.postDelayed(this::refresh, delaymilis);

        selectedDrawable = new GradientDrawable();
        selectedDrawable.setCornerRadius(GraphicUtils.dipsToPixels(3));
        selectedDrawable.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg02_01));
        // An alpha of 204 out of 255 leaves the selection overlay about 80 percent opaque.
        selectedDrawable.setAlpha(204);
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        try {
            // Text own stamps come from a separate text list and all other types from the general
            // history list. The unchecked cast relies on T matching what HistoryHelper returns for
            // the type.
            if (type == HistoryType.MYSTAMP_TEXT) {
                list = (List<T>) HistoryHelper.getTextList();
            } else {
                list = (List<T>) HistoryHelper.getList(type);
            }

            // Example: photo type with 3 entries gives 3 + add + manage = 5 items; with none it
            // gives add + tooltip = 2. Other types with no history get one extra cell, which binds
            // blank because getItem returns null.
            hasManagerButton = !list.isEmpty();
            historySize = list.size();
            itemSize = list.size();

            if (hasAddbutton()) {
                ++itemSize;
            }
            if (hasManagerButton) {
                ++itemSize;
            }
            if (historySize == 0) {
                ++itemSize;
            }

            onLoadListener.onLoad();
            notifyDataSetChanged();
        } catch (Exception e) {
            // On failure a temporary error toast is shown, and neither the listener nor the data
            // change notification runs.
            CustomToastHelper.showExceptionTemporalError(context);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPhotoTooltip(position)) {
            return HistoryAdapter.PHOTO_TOOLTIP;
        }
        return HistoryAdapter.NORMAL;
    }

    @Override
    public HistoryAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isNormal = (viewType == NORMAL);
        int layoutId = (isNormal) ? R.layout.item_frame : R.layout.stamp_tooltip;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter<T>.ViewHolder holder, int position) {
        if (isPhotoTooltip(position)) {
            // The tooltip is indented by half a stamp thumbnail minus 10dp.
            holder.itemView.setPadding(
                    EditLayoutConst.STAMP_THUMB_HEIGHT / 2 - GraphicUtils.dipsToPixels(10),
                    0, 0, 0);
            ResType.IMAGE.apply(holder.icon, Option.DEEPCOPY, StyleGuide.FG02_01);
        } else {
            // Recycled holders are reset: pending loads are cancelled, and selection and
            // backgrounds are cleared before anything is drawn.
            Glide.clear(holder.thumbFrame);
            Glide.clear(holder.icon);

            holder.selected.setVisibility(View.GONE);
            holder.thumbFrame.setBackgroundDrawable(null);
            holder.icon.setBackgroundDrawable(null);

            holder.icon.setImageDrawable(null);

            // The height is restored on every bind because the manage button shrinks it; otherwise
            // a reused holder would keep the smaller size.
            holder.icon.getLayoutParams().height = (type == HistoryType.FRAME)
                    ? EditLayoutConst.FRAME_THUMB_HEIGHT : EditLayoutConst.STAMP_THUMB_HEIGHT;
            if (isAddButton(position)) {
                holder.icon.setImageResource(R.drawable.stamp_custom_btn_01add_skin_flat);
                ResType.IMAGE.apply(holder.icon, Option.DEEPCOPY, StyleGuide.P2_01);
                return;
            }

            if (isManageButton(position)) {
                holder.animated.setVisibility(View.GONE);
                ViewGroup.LayoutParams param = holder.icon.getLayoutParams();
                // The compound assignment truncates, so a height of 99 becomes 69.
                param.height *= 0.7;
                holder.icon.setImageResource(R.drawable.stamp_btn_04setting_skin_flat);
                ResType.IMAGE.apply(holder.icon, Option.DEEPCOPY, StyleGuide.P2_01);
                return;
            }

            T item = getItem(position);
            String url = getUrl(item);
            // Rows without an image path, meaning a null item or a type getUrl does not handle,
            // stay blank.
            if (url == null) {
                return;
            }

            // The background defaults to the history frame color and switches to the frame's
            // section color when the row has a frame.
            int textBgColor = HistoryModel.COLOR_FRAME_BACKGROUND;
            if (type == HistoryType.FRAME) {
                HistoryDao.HistoryDaoItem historyItem = (HistoryDao.HistoryDaoItem) item;
                Frame frame = historyItem.frame;
                if (frame != null) {
                    // Frame history needs the constructor that takes a FrameDataHolder, because it
                    // is used here without a check.
                    boolean selected = frame.equals(frameDataHolder.getSelectedFrame());
                    holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
                    holder.selected.setBackgroundDrawable(selectedDrawable);
                    textBgColor = frameDataHolder.getFrameBgColor(frame.getSectionId());
                }

                GradientDrawable textBg = new GradientDrawable();
                textBg.setCornerRadius(GraphicUtils.dipsToPixels(3));
                textBg.setColor(textBgColor);
                holder.thumbFrame.setBackgroundDrawable(textBg);
            } else if (type == HistoryType.STAMP) {
                holder.animated.setVisibility(View.GONE);
                HistoryDao.HistoryDaoItem historyItem = (HistoryDao.HistoryDaoItem) item;
                Stamp stamp = historyItem.stamp;
                if (stamp != null) {
                    if (stamp.stampType == StampType.ANIMATED) {
                        holder.animated.setVisibility(View.VISIBLE);
                    }

                    AbstractSectionDetail detail = StampOverallContainer.instance()
                            .getDetail(stamp.sectionId);
                    if (detail != null && detail.backgroundColor != null) {
                        GradientDrawable stampBackground = new GradientDrawable();
                        stampBackground.setCornerRadius(GraphicUtils.dipsToPixels(3));
                        // The section color string must be something Color.parseColor accepts,
                        // because it throws otherwise.
                        stampBackground.setColor(Color.parseColor(detail.backgroundColor));
                        // An alpha of 76 out of 255 makes the stamp's section background about 30
                        // percent opaque.
                        stampBackground.setAlpha(76);

                        holder.icon.setBackgroundDrawable(stampBackground);
                    }
                }
            }

            DrawableRequestBuilder<String> request = Glide.with(holder.icon.getContext()).load(url);
            if (type == HistoryType.MYSTAMP_BRUSH) {
                // Only brush own stamps get the glow transformation.
                request.bitmapTransform(new OutGlowTransformation(holder.icon.getContext()));
            }
            // Frame images go into the rounded frame thumb, and every other type into the icon.
            request.into((type == HistoryType.FRAME) ? holder.thumbFrame : holder.icon);
        }
    }

    public String getUrl(T item) {
        String url = null;
        // Database history items and text entries build their path in different ways; any other
        // item yields null.
        if (item instanceof HistoryDao.HistoryDaoItem) {
            HistoryDao.HistoryDaoItem daoItem = (HistoryDao.HistoryDaoItem) item;
            url = daoItem.getFullUri(true);
        } else if (item instanceof TextHistory) {
            TextHistory historyItem = (TextHistory) item;
            url = MyStampHelper.getImageFilePath(historyItem.name, true);
        }
        return url;
    }

    /**
     * Maps an adapter position to a list index by skipping the add button at 0, and returns null
     * for extra cells. Example: photo type with 3 entries, position 2 is list index 1, and
     * position 4 is the manage button.
     */
    public T getItem(int position) {
        if (isAddButton(position)) {
            return null;
        }
        if (isManageButton(position)) {
            return null;
        }
        if (isPhotoTooltip(position)) {
            return null;
        }

        if (hasAddbutton()) {
            --position;
        }
        // This covers the empty-history cell of types without an add button, which is not caught
        // by the checks above.
        if (list.isEmpty()) {
            return null;
        }
        return list.get(position);
    }

    public int getHistorySize() {
        return historySize;
    }

    private boolean hasAddbutton() {
        return type == HistoryType.MYSTAMP_PHOTO;
    }

    public boolean isAddButton(int position) {
        return hasAddbutton() && position == 0;
    }

    public boolean isPhotoTooltip(int position) {
        // The tooltip takes position 1, just after the add button, and only when the photo history
        // is empty.
        return hasAddbutton() && historySize == 0 && position == 1;
    }

    public boolean isManageButton(int position) {
        // The manage button is always the last position, and exists only while history is not
        // empty.
        return hasManagerButton && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return itemSize;
    }
}
