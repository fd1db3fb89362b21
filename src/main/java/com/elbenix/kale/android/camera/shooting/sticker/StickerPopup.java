/*
 * Runs the camera's sticker bottom popup, which holds a horizontal category strip above a
 * horizontal strip of the current category's stickers. ViewEx finds the views, builds both
 * adapters, the Model and the Ctrl in that order, and redraws when bus events arrive. Model holds
 * the shared static sticker container, the error flag, the reserved and loading sticker ids, and
 * Rx subjects that decide when the face-trigger tooltip pulses. Ctrl reacts to lifecycle,
 * list-load, download and scheme events and routes every selection through setCategory and
 * setSticker. setSticker queues a download for a sticker that is not ready and applies it once a
 * DownloadedUpdated event arrives. ViewEx.onCreate must run before any Ctrl path that reaches
 * tc.stickerPopup's adapters or views.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.GrayscaleTransformation;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.controller.RecyclerViewScrollCtrl;
import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.BaseViewEx;
import com.welsatra.camera.open.shooting.controller.CaptureRectStatus;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.controller.ViewModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.linecorp.b612.android.filter.oasis.filter.sticker.StickerFilterChain;
import com.elbenix.kale.android.config.KaleConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.subjects.BehaviorSubject;

public class StickerPopup {
    static final LogObject LOG = new LogObject("Sticker");

    /**
     * Binds one item per id in the current category's sticker list, so the item count changes
     * whenever liveState.categoryId changes and the adapter is notified. Each bind reads ready,
     * new and read state from the static Model.container.
     */
    public static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        private final TakeCtrl tc;
        private final Model vm;

        public StickerAdapter(TakeCtrl tc, Model vm) {
            this.tc = tc;
            this.vm = vm;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Sticker s = vm.getStickerByPosition(position);
            // The read flag is set to false only while the sticker popup is the current popup, so
            // binds that happen under another popup leave the flag alone.
            // ViewEx.onStatus(PopupType) rebinds the whole list when the sticker popup opens,
            // which clears every visible item.
            if (tc.vm.getPopupType().isSticker()) {//스티커팝업을 사용자가 눌렀을때만 읽음표시를 해제한다.
                Model.container.setReadFlag(s, false);
            }

            // The name label is filled only in debug-sticker mode, and otherwise keeps the text
            // from the layout.
            if (KaleConfig.INSTANCE.useDebugSticker) {
                holder.label.setText(s.name);
            }

            // This one ready status drives three things: whether the status icon shows, its
            // selected state, and whether the spinning progress view shows.
            StickerStatus.ReadyStatus readyStatus = Model.container.getReadyStatus(s.stickerId);

            // 썸네일
            DrawableRequestBuilder<String> builder = Glide.with(tc.fragment).load(s.thumbnailUrl());
            builder.fitCenter();
            builder.into(holder.thumbnail);

            // 선택중
            holder.selectedMark.setVisibility(
                    tc.vm.liveState.isSelected(s)
                            ? View.VISIBLE
                            : View.GONE
            );

            // 다운로드
            boolean showStatus = readyStatus.ableToShowStatus(s.downloadType);
            holder.status.setVisibility(
                    showStatus
                            ? View.VISIBLE
                            : View.GONE
            );
            // The icon is put in its selected state only for FAILED_OR_UPDATED, which sets that
            // case apart from other statuses that also show the icon.
            holder.status.setSelected(readyStatus == StickerStatus.ReadyStatus.FAILED_OR_UPDATED);

            // 로딩중
            boolean showProgress = readyStatus.ableToShowProgress(s.downloadType);
            holder.progress.setVisibility(
                    showProgress
                            ? View.VISIBLE
                            : View.GONE
            );

            // 뉴
            holder.newMark.setVisibility(Model.container.isNew(s)
                    ? View.VISIBLE
                    : View.GONE
            );

            // 사운드
            holder.sound.setVisibility(s.sound ? View.VISIBLE : View.GONE);

            ResType.IMAGE.apply(holder.sound, Option.DEEPCOPY
                    , StyleGuide.BG01_01, StyleGuide.BG01_03, StyleGuide.FG02_01);

            // Colours follow the bottom background. On a transparent bottom the status and
            // progress views use a WHITE foreground on an FG01_05 background at alpha 0.4.
            // Otherwise they use P2_01 on BG01_01 at full alpha, and the selected mark uses the
            // same WHITE or P2_01 choice.
            ResType.IMAGE.apply(tc.tm.isBottomBgTransparent() ? StyleGuide.WHITE : StyleGuide.P2_01,
                    Option.STATELESS_NO_COPY, holder.status, holder.progress);

            ResType.BG.apply(tc.tm.isBottomBgTransparent() ? StyleGuide.WHITE : StyleGuide.P2_01,
                    Option.STATELESS_NO_COPY, holder.selectedMark);

            ResType.BG.apply(tc.tm.isBottomBgTransparent() ? StyleGuide.FG01_05 : StyleGuide.BG01_01,
                    Option.STATELESS_NO_COPY, holder.status, holder.progress);

            float alpha = tc.tm.isBottomBgTransparent() ? 0.4f : 1f;
            holder.status.setAlpha(alpha);
            holder.progress.setAlpha(alpha);
        }

        @Override
        public int getItemCount() {
            return vm.getStickerIds().size();
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            View selectedMark;
            TextView label;
            View newMark;
            ImageView status;
            View progress;
            View sound;

            public ViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                selectedMark = itemView.findViewById(R.id.selected_mark);
                label = (TextView) itemView.findViewById(R.id.label);
                newMark = itemView.findViewById(R.id.new_mark);
                status = (ImageView) itemView.findViewById(R.id.sticker_status);
                progress = itemView.findViewById(R.id.progress);
                sound = itemView.findViewById(R.id.sticker_sound);

                // Each holder starts its own endless linear rotation of the progress view, a full
                // 360 degrees every 350 ms. The animator runs for the life of the holder, and
                // binds only switch the view's visibility.
                ObjectAnimator progressAnim = ObjectAnimator.ofFloat(progress, "rotation", 0f, 360f);
                progressAnim.setInterpolator(new LinearInterpolator());
                progressAnim.setRepeatCount(Animation.INFINITE);
                progressAnim.setDuration(350);
                progressAnim.start();
            }
        }
    }

    /**
     * Lays the category strip out as a "none" row at position 0, one row per category, and a
     * "settings" row last. With 3 categories the count is 5: position 0 is none, positions 1 to 3
     * are categories 0 to 2, and position 4 is settings.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private final TakeCtrl tc;
        private final Model vm;
        /**
         * Turns every category thumbnail except the selected one grey.
         */
        private final GrayscaleTransformation tr;

        public CategoryAdapter(TakeCtrl tc, Model vm) {
            this.tc = tc;
            this.vm = vm;
            tr = new GrayscaleTransformation(tc.fragment.getContext());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the ordinal returned by getItemViewType, so values()[viewType] gets the
            // same enum constant back.
            ViewType vt = ViewType.values()[viewType];
            View v = LayoutInflater.from(parent.getContext()).inflate(vt.layoutResId, parent, false);
            return new ViewHolder(v, vt);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The none and settings rows show their fixed itemResId drawable. The none row also
            // gets a colour background and the SIMPLE_ALPHA tint, and settings gets FG02_01.
            // Returning here keeps these rows away from the category lookup below.
            if (!holder.vt.isNormal()) {
                holder.thumbnail.setImageResource(holder.vt.itemResId);
                if (holder.vt.isNull()) {
                    holder.itemView.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_cm01_08));
                    ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEFAULT
                            , holder.thumbnail);
                } else {
                    ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEFAULT
                            , holder.thumbnail);
                }
                return;
            }
            // first, next is "settings" 포지션 조정하기.
            StickerCategory c = Model.container.overview.categories.get(position - 1);

            DrawableRequestBuilder<?> builder;
            // A non-zero bundled thumbnail resource wins over the thumbnail URL.
            if (c.thumbnailResId != 0) {
                builder = Glide.with(tc.fragment).load(c.thumbnailResId);
                builder.fitCenter();
            } else {
                builder = Glide.with(tc.fragment).load(c.thumbnailUrl());
                builder.fitCenter();
            }

            // Only the category whose id equals liveState.categoryId loads in colour. Every other
            // category loads through the grayscale transformation.
            if (tc.vm.liveState.categoryId == c.id) {
                builder.into(holder.thumbnail);
            } else {
                builder.bitmapTransform(tr);
                builder.into(holder.thumbnail);
            }

            holder.newMark.setVisibility(Model.container.isNew(c) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // Two extra rows for none and settings, so an empty category list still yields a count
            // of 2.
            return Model.container.overview.categories.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // These ordinals must stay in step with ViewType, because onCreateViewHolder turns
            // them back into constants.
            if (position == 0) {
                return ViewType.NULL.ordinal();
            }
            if (position == getItemCount() - 1) {
                return ViewType.SETTINGS.ordinal();
            }
            return ViewType.NORMAL.ordinal();
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            final ViewType vt;
            ImageView thumbnail;
            View newMark;
            public ViewHolder(View itemView, ViewType vt) {
                super(itemView);
                this.vt = vt;
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // newMark is looked up only for NORMAL rows and stays null for none and settings,
                // whose bind returns before it is touched.
                if (!vt.isNormal()) return;
                newMark = itemView.findViewById(R.id.new_mark);
            }
        }
    }

    /**
     * 카테고리의 ViewType
     */
    enum ViewType {
        /**
         * NULL and SETTINGS share the resource-item layout and carry a fixed image. NORMAL uses
         * the category layout with itemResId 0.
         */
        NULL(R.layout.sticker_resource_item, R.drawable.camera_sticker_none_skin_flat),
        SETTINGS(R.layout.sticker_resource_item, R.drawable.take_sticker_edit_skin_flat),
        NORMAL(R.layout.sticker_category_item)
        ;

        public
        final int layoutResId;
        public final int itemResId; // image view image resource

        ViewType(int layoutResId) {
            this(layoutResId, 0);
        }

        ViewType(int layoutResId, int itemResId) {
            this.layoutResId = layoutResId;
            this.itemResId = itemResId;
        }

        public boolean isNull() {
            return ViewType.NULL.equals(this);
        }

        public boolean isNormal() {
            return ViewType.NORMAL.equals(this);
        }
    }

    /**
     * Owns the popup's views and adapters. The constructor stores itself in tc.stickerPopup, which
     * is how Ctrl reaches the adapters, the focus controllers and the tooltip views.
     */
    public static class ViewEx extends BaseViewEx {
        StickerAdapter adapter; // 스티커
        CategoryAdapter categoryAdapter; // 카테고리
        RecyclerViewScrollCtrl focusCtrl;
        RecyclerViewScrollCtrl categoryFocusCtrl;
        RecyclerView categoryRv;
        RecyclerView rv;
        public
        Ctrl ctrl;
        public
        Model model;
        public
        LinearLayout faceWarn;
        TextView faceWarnTv;
        /**
         * Base bottom margin of the face tooltip, 18dp in pixels.
         */
        private final int MARGIN_BOTTOM = GraphicUtils.dipsToPixels(18);
        private View detailBtn;
        private View error; // 에러메시지와 새로고침 버튼
        private View loading; // 다운로드 로딩중
        private View listContainer;

        public ViewEx(TakeCtrl tc) {
            super(tc);
            tc.stickerPopup = this;
        }

        @Override
        protected void onCreate() {
            ViewGroup stickerPopup = (ViewGroup) vf.findViewById(R.id.bottom_popup_sticker);

            listContainer = stickerPopup.findViewById(R.id.list_container);
            loading = stickerPopup.findViewById(R.id.sticker_loading_progress);
            error = stickerPopup.findViewById(R.id.sticker_error);
            stickerPopup.findViewById(R.id.sticker_reload_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry asks StickerOverviewBo for the list again. The result comes back as
                    // ListLoadResult, which clears or sets the error.
                    ctrl.load();
                }
            });

            // The model must exist before the two adapters below, since both take it.
            model = new Model(tc);

            if (KaleConfig.INSTANCE.useDebugSticker) {
                detailBtn = vf.findViewById(R.id.sticker_detail_btn);
                detailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctrl.showDetail();
                    }
                });
            }

            faceWarn = (LinearLayout) vf.findViewById(R.id.sticker_tooltip_layout);
            faceWarnTv = (TextView) vf.findViewById(R.id.sticker_tooltip);

            // category list
            categoryRv = (RecyclerView) stickerPopup.findViewById(R.id.categroy_list);
            categoryRv.setLayoutManager(new LinearLayoutManager(tc.owner, LinearLayoutManager.HORIZONTAL, false));
            categoryFocusCtrl = new RecyclerViewScrollCtrl(categoryRv);
            categoryRv.addOnItemTouchListener(new RecyclerItemClickListener(tc.owner, categoryRv,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Click positions follow CategoryAdapter's layout. Position 0 clears
                            // the selection with Sticker.NULL and the last position opens
                            // settings. Anything else maps to category position - 1 and passes
                            // scrollPosition true, the user-tap path.
                            if (position == 0) { // none
                                ctrl.setSticker(Sticker.NULL, true);
                                return;
                            }
                            if (position == categoryAdapter.getItemCount() - 1) { // settings
                                tc.stickerSettings.ctrl.open();
                                return;
                            }
                            StickerCategory c = Model.container.overview.categories.get(position - 1); // first is none
                            tc.sendEvent("animation_sticker_category", Long.toString(c.id));
                            ctrl.setCategory(c, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    },
                    categoryFocusCtrl
            ));
            categoryAdapter = new CategoryAdapter(tc, model);
            categoryRv.setAdapter(categoryAdapter);
            categoryRv.setHasFixedSize(true);

            // sticker list
            rv = (RecyclerView) stickerPopup.findViewById(R.id.sticker_list);
            rv.setLayoutManager(new LinearLayoutManager(tc.owner, LinearLayoutManager.HORIZONTAL, false));
            focusCtrl = new RecyclerViewScrollCtrl(rv);
            rv.addOnItemTouchListener(new RecyclerItemClickListener(tc.owner, rv,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A sticker tap passes true, so setSticker sets its read flag and
                            // marks the scheme consumed instead of moving focus.
                            Sticker s = model.getStickerByPosition(position);
                            tc.sendEvent("animation_sticker", Long.toString(s.stickerId));
                            ctrl.setSticker(s, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    },
                    focusCtrl
            ));
            adapter = new StickerAdapter(tc, model);
            rv.setAdapter(adapter);
            rv.setHasFixedSize(true);

            // ctrl is created last. The click listeners only use it once a click happens, which is
            // after onCreate has returned.
            ctrl = new Ctrl(tc, model);
        }

        /**
         * Three outcomes. On error only the error view shows. With no error and an empty sticker
         * list, the list container and the loading view both show. Otherwise only the list
         * container shows.
         */
        public void updateErrorVisibility() {
            listContainer.setVisibility(model.error ? View.GONE : View.VISIBLE);
            error.setVisibility(model.error ? View.VISIBLE : View.GONE);
            loading.setVisibility(!model.error && Model.container.stickers.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReady() {
            super.onReady();
            updateDetailBtn();
            updateErrorVisibility();
            // Runs the ratio handler once with the current mode's aspect ratio, so the tooltip
            // margin is right before any ratio event arrives.
            onStatus(new CaptureRectStatus.Ratio(tc.tm.curMode.getEffAspectRatioType()));
            notifyDataSetChanged();
        }


        /**
         * 스티커 팝업은 에러와 로딩중 화면이 있다. 초기에 에러가 뜰 수 있으며, 다운로드가 되면 사라진다.
         */
        @Subscribe
        public void oStatus(Model.ErrorStatus s) {
            updateErrorVisibility();
        }

        @Subscribe
        public void onStatus(PopupType o) {
            updateDetailBtn();
            if (o.isSticker()) {
                adapter.notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onStatus(ViewModel.StickerDetail s) {
            updateDetailBtn();
        }

        private void updateDetailBtn() {
            if (! KaleConfig.INSTANCE.useDebugSticker) return;
            detailBtn.setVisibility(tc.vm.getPopupType().isSticker() && !tc.vm.detailOpened.getValue()
                    ? View.VISIBLE : View.GONE);
        }

        @Subscribe
        public void onStatus(CaptureRectStatus.Ratio s) {
            LinearLayout.LayoutParams faceWarnLp = (LinearLayout.LayoutParams) faceWarnTv.getLayoutParams();
            // When the bottom is transparent, the tooltip is pushed above the sticker popup by
            // adding its height. For example, a popup height of 300 px plus 18dp of 54 px on a 3x
            // screen gives 354 px. Otherwise the margin is just 18dp.
            faceWarnLp.bottomMargin = MARGIN_BOTTOM
                    + ( tc.tm.isBottomBgTransparent() ? tc.composer.stickerBottomPopupHeight : 0 );
            faceWarnTv.requestLayout();
            notifyDataSetChanged();
            // Posting makes the tooltip's vertical animation start after the margin change has
            // been laid out.
            faceWarnTv.post(() -> tc.bottomMainMenu.buildVerticalAnimForStickerTooltip().start());

        }

        /**
         * 스킴으로 지정된 스티커는 다운로드가 되면 바로 선택해준다.
         */
        @Subscribe
        public void onStatus(StickerStatus o) {
            // When the status belongs to the currently live sticker, the selection is reset to
            // NULL and the category strip is scrolled to its first row. Otherwise, a ready status
            // for the scheme's sticker selects it, and the consumed flag makes this happen only
            // once.
            Sticker s = Model.container.getNonNullSticker(o.stickerId);
            if (o.stickerId == tc.vm.liveState.stickerId) { // 로딩 중간에 선택이 해제될 수 있다.
                ctrl.setSticker(Sticker.NULL, false);
                categoryFocusCtrl.focusItem(0);
            } else if (o.getReadyStatus().ready() && o.stickerId == tc.vm.schemeParam.stickerId) {
                if (!tc.vm.schemeParam.consumed) {
                    ctrl.setSticker(s, false); // 스킴이라면 해당 스티커 사용처리하기
                    tc.vm.schemeParam.consumed = true; // 한번만 할 것.
                }
            }

            // The item to refresh is found by the sticker's index in the current category. The
            // whole category strip is also redrawn so that new marks update.
            adapter.notifyItemChanged(
                    Model.container.getNonNullStickerCategory(tc.vm.liveState.categoryId).stickerIds.indexOf(s.stickerId)
            );
            categoryAdapter.notifyDataSetChanged(); // 뉴 마크 처리때문에
        }

        public void notifyDataSetChanged() {
            categoryAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-popup state. container is static and shared, taken from StickerOverviewBo's singleton.
     */
    public static class Model {
        public static
        StickerContainer container = StickerOverviewBo.INSTANCE.container;
        public
        boolean error;
        /**
         * Id of the sticker being loaded now. setSticker skips a second load of the same id. Ctrl
         * sets it back to INVALID_ID on resume and when the filter chain or blend support changes,
         * so that applySticker can load again.
         */
        public long loadingStickerId; //큐잉 처리된 것을 로딩하는 작업중에는 또다른 로딩을 방지하기 위해서 태그를 둔다.
        /**
         * Receives the live sticker id after each StickerLoadStatus. Together with the two
         * subjects below it feeds the warning logic in initRx.
         */
        BehaviorSubject<Long> loadedStickerId = BehaviorSubject.create(Sticker.INVALID_ID);
        BehaviorSubject<TriggerType> triggerType = BehaviorSubject.create(TriggerType.ALWAYS);
        BehaviorSubject<Boolean> warnRemovedOnce = BehaviorSubject.create(true);
        /**
         * Set by setSticker while a chosen sticker downloads, and read by the DownloadedUpdated
         * handler to apply it. Each new selection, category change or pause clears it.
         */
        public long reserveStickerId = Sticker.INVALID_ID; //스티커다운로드 큐잉 처리를 하면 값이 들어간다. 다운로드가 완료되면 바로 붙여준다.
        // injected
        private final TakeCtrl tc;
        private final FaceModel faceModel;
        Bus bus;

        public Model(TakeCtrl tc) {
            this.tc = tc;
            this.bus = tc.bus;
            this.faceModel = tc.faceDetection.faceModel;
            initRx();
        }

        /**
         * An unknown category id goes through getNonNullStickerCategory, and the adapter uses that
         * category's id list.
         */
        public List<Long> getStickerIds() {
            return Model.container.getNonNullStickerCategory(tc.vm.liveState.categoryId).stickerIds;
        }

        /**
         * @return null 이면 안된다. selectedSticker 설정을 하기때문이다.
         */
        public Sticker getStickerByPosition(int position) {
            // position indexes the current category's id list, and getNonNullSticker turns the id
            // into a sticker object.
            long stickerId = getStickerIds().get(position);
            return Model.container.getNonNullSticker(stickerId);
        }

        /**
         * Posting ErrorStatus makes ViewEx re-run updateErrorVisibility.
         */
        public
        void setError(boolean bool) {
            error = bool;
            bus.post(ErrorStatus.STATUS);
        }

        enum ErrorStatus {
            STATUS,
        }

        enum FaceWarnStatus {
            STATUS
        }


        public Sticker getSelectedSticker() {
            return StickerOverviewBo.INSTANCE.container.getNonNullSticker(tc.vm.liveState.stickerId);

        }

        /**
         * The warning is due only when it has not yet been removed for the current sticker and the
         * trigger condition is not met now. For example, removedOnce false with the trigger
         * failing gives true. Either a true removedOnce or a met trigger gives false.
         */
        public boolean timeToShowWarn() {
            if (warnRemovedOnce.getValue()) {
                return false;

            } else if (isTriggerOk()) {
                return false;
            }

            return true;
        }


        boolean isTriggerOk() {
            return triggerType.getValue().isTriggerOk(faceModel);
        }

        private void initRx() {
            warnRemovedOnce.subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean removedOnce) {
                    LOG.debug("warnRemovedOnce " + removedOnce);
                }
            });


            // Each newly loaded distinct sticker id re-arms the warning, by setting removedOnce to
            // false, when its trigger is not met at that moment.
            loadedStickerId.distinctUntilChanged()
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long stickerId) {
                            if (!isTriggerOk()) {
                                warnRemovedOnce.onNext(false);
                            }
                        }
                    });

            // 트리거 조건이 맞았을때, 한번이라도 맞았던 스티커면 영구적으로 한번 경고를 리무브 처리한다.
            Observable.combineLatest(
                    triggerType, faceModel.faceNum, faceModel.mouthOpened,
                    new Func3<TriggerType, Integer, Boolean, Boolean>() {
                        @Override
                        public Boolean call(TriggerType type, Integer faceCount, Boolean mouthOpen) {
                            return isTriggerOk();
                        }
                    })
                    .distinctUntilChanged()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean triggerOk) {
                            // Once the trigger is met at any point, removedOnce latches true and
                            // the warning stays off until a different sticker loads. combineLatest
                            // emits only after each of its sources has emitted once.
                            if (isTriggerOk()) {
                                warnRemovedOnce.onNext(true);
                            }
                        }
                    });

            // Recomputes whether the warning is due when any of the four inputs changes.
            // distinctUntilChanged posts FaceWarnStatus only when the answer flips, and Ctrl then
            // re-reads timeToShowWarn to start or stop the pulse.
            Observable.combineLatest(
                    triggerType,
                    faceModel.faceNum, faceModel.mouthOpened, warnRemovedOnce,
                    new Func4<TriggerType, Integer, Boolean, Boolean, Boolean>() {
                        @Override
                        public Boolean call(TriggerType type, Integer faceCount, Boolean mouthOpen, Boolean removedOnce) {
                            return timeToShowWarn();
                        }
                    })
                    .distinctUntilChanged()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean showWarn) {
                            bus.post(FaceWarnStatus.STATUS);
                        }
                    });

        }


    }

    /**
     * Selection logic for the popup. It also consumes back presses while the debug detail view is
     * open.
     */
    public static class Ctrl extends BaseCtrl implements BackPressable {
        public static final LogObject LOG = new LogObject("Sticker");

        /**
         * Empty until onReady swaps in the alpha pulse on the tooltip.
         */
        ObjectAnimator animator = new ObjectAnimator();


        private final Model model;
        boolean needToLoad = false;

        public Ctrl(TakeCtrl tc, Model model) {
            super(tc);
            this.model = model;
            // skip(1) ignores the first emission, so only later changes to the chain config or
            // blend support clear loadingStickerId and re-apply the live sticker. Without the
            // clearing, setSticker's duplicate guard would skip the reload.
            subscriptions.add(
                    StickerFilterChain.chainConfig.skip(1).subscribe( v -> {
                        model.loadingStickerId = Sticker.INVALID_ID;
                        applySticker();
                    })
            );
            subscriptions.add(
                    StickerItem.supportBlend.skip(1).subscribe(v -> {
                        model.loadingStickerId = Sticker.INVALID_ID;
                        applySticker();
                    })
            );
        }


        @Override
        public void onReady() {
            super.onReady();
            initCategoryIfNotInited();

            // Pulses the tooltip's alpha from 0.3 to 1 over 800 ms, reversing and repeating
            // without end until it is cancelled.
            animator = ObjectAnimator.ofFloat(tc.stickerPopup.faceWarn,"alpha", 0.3f, 1f );
            animator.setDuration(800);
            animator.setRepeatCount(Animation.INFINITE);
            animator.setRepeatMode(Animation.REVERSE);
        }

        /**
         * Chooses the first category only when the live category resolves to the null category. A
         * valid live category is left as is.
         */
        private void initCategoryIfNotInited() {
            StickerCategory curC = Model.container.getNonNullStickerCategory(tc.vm.liveState.categoryId);
            if (! curC.isNull()) {
                return;
            }

            StickerCategory c = StickerOverviewBo.INSTANCE.container.overview.categories.get(0);
            setCategory(c, false);
        }

        @Subscribe
        public void onStatus(CameraModelIntf.ReadyToPreviewStatus s) {
            // The list load waits until the preview is ready and a resume has asked for it.
            // needToLoad is cleared first so that a later ready event does not load again.
            if (! tc.cm.isReadyToPreview()) {
                return;
            }
            if ((! needToLoad)) {
                return;
            }
            needToLoad = false;
            load();
        }

        @Subscribe
        public void onStatus(FragmentStatus s) {
            // A load is wanted only on RESUME with the face detector enabled, and every other
            // fragment status clears the request.
            needToLoad = s.isResume() && FaceDetectorHolder.INSTANCE.isEnabled();
            switch(s) {
                case RESUME:
                    model.loadingStickerId = Sticker.INVALID_ID;
                    break;

                case PAUSE:
                    resetReserveSticker();
                    // Pausing drops the pending reservation and cancels queued sticker downloads,
                    // so nothing is applied on return.
                    StickerOverviewBo.INSTANCE.cancelLoading();// 스티커 다운로드 큐에 있는 것도 미리 cencel 해버린다.
                    break;
            }
        }

        private void load() {
            StickerOverviewBo.INSTANCE.loadAsync();
        }

        @Subscribe
        public void onStatus(StickerOverviewBo.ListLoadCompleted o) {
            // Scheme handling runs once. built is set before the scheme check, so launches without
            // a scheme also mark it done.
            if (tc.vm.schemeParam.built) return;
            tc.vm.schemeParam.built = true;
            if (! tc.cp.isStickerScheme()) return;

            tc.vm.schemeParam.build(tc.cp.schemeParam);
            tc.bottomPopup.ctrl.setPopup(PopupType.STICKER);

            // An id of 0 means the scheme gave no category or sticker. If the scheme's sticker is
            // not ready yet, the method returns before setting consumed, and ViewEx's
            // StickerStatus handler selects it once the download reports ready.
            if (tc.vm.schemeParam.categoryId != 0) {
                setCategory(StickerOverviewBo.INSTANCE.container.getNonNullStickerCategory(tc.vm.schemeParam.categoryId), false);

                if (tc.vm.schemeParam.stickerId != 0) {
                    Sticker s = StickerOverviewBo.INSTANCE.container.getNonNullSticker(tc.vm.schemeParam.stickerId);
                    if (s.isNull()) {
                        LOG.warn("can not find sticker");
                        return;
                    }

                    setSticker(s, false);

                    if (! StickerOverviewBo.INSTANCE.container.getNonNullStatus(s).getReadyStatus().ready()) return;
                }
            }

            // 스킴 처리가 끝났음을 표시한다.
            tc.vm.schemeParam.consumed = true;
        }

        @Subscribe
        public void onStatus(StickerContainer.DownloadedUpdated o) {
            // After a download update, the reserved sticker, if one is set and known, is selected
            // again. Posting runs setSticker on the main handler.
            if (model.reserveStickerId == Sticker.INVALID_ID) return;
            Sticker s = StickerOverviewBo.INSTANCE.container.getNonNullSticker(model.reserveStickerId);
            if (s.isNull()) return;

           MainHandler.post(()-> setSticker(s, false));
        }

        @Subscribe
        public void onStatus(StickerOverviewBo.ListLoadResult o) {
            // A failed list load shows the error view. A successful one clears the error and
            // triggers loadLibraryIfNeeded, then redraws both strips, makes sure a category is
            // chosen and selects the live sticker again.
            if (o.isError()) {
                tc.stickerPopup.model.setError(true);
                return;
            }

            tc.stickerPopup.model.setError(false);
            tc.faceDetection.ctrl.loadLibraryIfNeeded();

            tc.stickerPopup.notifyDataSetChanged();

            initCategoryIfNotInited();
            // An unknown live id becomes whatever getNonNullSticker returns, and writing that id
            // back keeps liveState consistent with the selection.
            Sticker s = StickerOverviewBo.INSTANCE.container.getNonNullSticker(tc.vm.liveState.stickerId);
            tc.vm.liveState.setStickerId(s.stickerId);
            setSticker(s, false);
        }

        @Subscribe
        public void onStatus(StickerOverviewBo.StickerLoadStatus o) {
            // The trigger type, the loaded id and the tooltip text all come from the live sticker
            // each time a load status arrives.
            Sticker s = Model.container.getNonNullSticker(tc.vm.liveState.stickerId);
            TriggerType maxTriggerType = s.getMaxTriggerType();
            model.triggerType.onNext(maxTriggerType);
            model.loadedStickerId.onNext(tc.vm.liveState.stickerId);

            tc.faceDetection.ctrl.loadLibraryIfNeeded();

            // Multi-face stickers get the multi-face text unless their strongest trigger is
            // MOUTH_OPEN, which keeps its own text.
            int stringResId = s.hasMultiFace() && maxTriggerType != TriggerType.MOUTH_OPEN
                    ? R.string.video_sticker_tooltip_multiface
                    : maxTriggerType.stringResId;
            String resString = getStringTooltip(stringResId, s.sound);
            tc.stickerPopup.faceWarnTv.setText(resString);

        }

        /**
         * Always returns two lines. Without sound the result is "\n" followed by the warning. With
         * sound it is the warning, "\n", then the sound text.
         */
        public String getStringTooltip(int stringResId, boolean sticker_with_sound) {
            Resources resources = tc.getResources();
            String stringWarn = resources.getString(stringResId);
            if (!sticker_with_sound) {
                return "\n" + stringWarn;
            }
            String stringSound = resources.getString(R.string.video_sticker_tooltip_sound);
            return stringWarn + "\n" + stringSound;
        }

        @Subscribe
        public void onStatus(Model.FaceWarnStatus status) {
            // When the warning is not due, the pulse is cancelled and alpha is set to 0, since
            // cancelling alone would leave the last animated alpha.
            if( model.timeToShowWarn() ){
                animator.start();
            }else{
                animator.cancel();
                tc.stickerPopup.faceWarn.setAlpha(0f);
            }
        }

        /**
         * Re-selects the live sticker on the main handler. Callers clear loadingStickerId first so
         * that the same id actually reloads.
         */
        public void applySticker()
        {
            MainHandler.handler.post( new Runnable(){
                public void run() {
                    Sticker s = StickerOverviewBo.INSTANCE.container.getNonNullSticker(tc.vm.liveState.stickerId);
                    setSticker(s, false);
                }
            } );
        }


        /**
         * setCategory turns the NULL category into the first category, so reset lands on the first
         * category, not the none row, and then clears the sticker.
         */
        public void reset() {
            setCategory(StickerCategory.NULL, false);
            setSticker(Sticker.NULL, false);
        }

        /**
         * Maps c to its list index and shifts it by 1 for the none row. For categories [A, B, C]
         * with A current and C chosen, the old index is 0 and the new one 2, so positions 1 and 3
         * are redrawn. Choosing the current category again returns early.
         */
        public void setCategory(StickerCategory c, boolean scrollPosition) {
            model.reserveStickerId = Sticker.INVALID_ID; // 스티커는 스티커부터 고르고 다운로드가 완료되었을때 사용처리를 해야한다.
            // Both the reservation reset above and this empty check run before any category
            // lookup.
            if (Model.container.overview.categories.isEmpty()) return;
            if (c.isNull()) {
                c = Model.container.overview.categories.get(0);
            }

            int oldCategoryIndex = Model.container.overview.categories
                    .indexOf(Model.container.getNonNullStickerCategory(tc.vm.liveState.categoryId));
            int categoryIndex = Model.container.overview.categories.indexOf(c);
            if (oldCategoryIndex == categoryIndex) return;

            int realPosition = categoryIndex + 1;

            // Programmatic changes scroll the strip to the category. User taps leave scrolling to
            // the user and mark the scheme consumed.
            if (! scrollPosition) {
                tc.stickerPopup.categoryFocusCtrl.focusItem(realPosition);
            } else {
                tc.vm.schemeParam.consumed = true;
            }

            RecyclerView.Adapter<CategoryAdapter.ViewHolder> categoryAdapter = tc.stickerPopup.categoryAdapter;

            tc.vm.liveState.setCategoryId(c.id);
            // adapter 갱신
            if (oldCategoryIndex != -1) {
                categoryAdapter.notifyItemChanged(oldCategoryIndex + 1);
            }
            categoryAdapter.notifyItemChanged(realPosition);

            // The sticker list now shows the new category's ids, so it is fully rebound and
            // scrolled back to its start.
            tc.stickerPopup.adapter.notifyDataSetChanged();
            tc.stickerPopup.focusCtrl.layoutManager.scrollToPosition(0); // 스크롤 포지션 처음으로

            // 선택중인 스티커가 새 카테고리에 있으면 그 위치로 포커스를 옮긴다.
            final int pos = Model.container.getNonNullStickerCategory(tc.vm.liveState.categoryId).stickerIds.indexOf(tc.vm.liveState.stickerId);
            // Index 0 is already in view after the scroll to 0, and -1 means the live sticker is
            // not in this category. Both cases skip the focus step.
            if (pos > 0) {
                // Posting lets the rebound list lay out before the focus moves to the live
                // sticker.
                tc.stickerPopup.rv.post(new Runnable() {
                    public void run() {
                        LOG.debug("tc.stickerPopup.focusCtrl.focusItem " + pos);
                        tc.stickerPopup.focusCtrl.focusItem(pos);
                    }
                });
            }
        }

        /**
         * deSelect 하는 경우 null 스티커를 넣어줄것, 준비되지 않은 스티커는 다운로드를 예약한다.
         */
        public void setSticker(Sticker s, boolean scrollPosition) {
            // Any reservation is cleared first. A non-null sticker that is not ready is reserved
            // and queued, and the method returns with liveState unchanged. Otherwise liveState
            // takes the new id and, when the camera is open, the sticker is loaded and the old and
            // new items are redrawn.
            StickerStatus ss = Model.container.getNonNullStatus(s);

            model.reserveStickerId = Sticker.INVALID_ID; // 스티커는 스티커부터 고르고 다운로드가 완료되었을때 사용처리를 해야한다.
            // User taps set the read flag and consume the scheme. Programmatic calls move the
            // sticker strip's focus to the sticker's index in the current category.
            if (scrollPosition) {
                Model.container.setReadFlag(s, true);
                tc.vm.schemeParam.consumed = true;
            } else {
                tc.stickerPopup.focusCtrl.focusItem( model.getStickerIds().indexOf(s.stickerId) );
            }
            if (! ss.getReadyStatus().ready() && ! s.isNull()) {
                // 다운로드가 완료되었을때 바로 사용하기 위해 선택태그를 걸어둔다.
                model.reserveStickerId = s.stickerId;
                StickerOverviewBo.queueDownload(s, ss);

                return;
            }

            long lastStickerId = tc.vm.liveState.stickerId;
            tc.vm.liveState.setStickerId(s.stickerId);
            // With the camera closed, the live id is still updated but loading waits. NULL still
            // goes on through, so that the current sticker gets cleared.
            if (! tc.cm.getCameraStatus().isOpened() && ! s.isNull()) {
                return;
            }

            if (model.loadingStickerId == s.stickerId) return; // 같은 스티커를 중복 로딩하지 않는다.

            model.loadingStickerId = s.stickerId;

            RecyclerView.Adapter<StickerAdapter.ViewHolder> adapter = tc.stickerPopup.adapter;

            // 여기서, 로딩 및 로딩권한 판단을 하고 뷰 UI 턴온, 턴오프를 한다.
            adapter.notifyItemChanged(model.getStickerIds().indexOf(lastStickerId));
            adapter.notifyItemChanged(model.getStickerIds().indexOf(s.stickerId));

            StickerOverviewBo.INSTANCE.loadSticker(s, tc, ss);

        }

        public void showDetail() {
            tc.vm.detailOpened.onNext(true);
        }

        @Override
        public boolean onBackPressed() {
            // Back is consumed only to close the open detail view. Otherwise it is passed on.
            if (tc.vm.detailOpened.getValue()) {
                tc.vm.detailOpened.onNext(false);
                return true;
            }
            return false;
        }

        public void resetReserveSticker() {
            model.reserveStickerId = Sticker.INVALID_ID;
        }
    }
}
