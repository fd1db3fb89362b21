/*
 * A slide-up tuning panel for the sticker chosen in the sticker popup: each OperationType becomes
 * one seek bar row whose integer progress maps to a value, which is written into the selected
 * sticker items or into global filter and debug settings. onCreate builds Model and Ctrl and then
 * inflates the rows. Each StickerDetail event slides the panel in or out, and opening it rebuilds
 * the item labels and selects item 0. Ctrl.setItem stores the index in the shared Model and calls
 * updateSelectedItem, which re-reads every row from the newly selected item and moves the enabled
 * flags onto its group.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.linecorp.b612.android.filter.oasis.filter.smooth.SkinSmoothFactor;
import com.linecorp.b612.android.filter.oasis.filter.sticker.ChainConfig;
import com.linecorp.b612.android.filter.oasis.filter.sticker.StickerFilterChain;
import com.elbenix.kale.android.camera.shooting.sticker.DownloadedSticker;
import com.elbenix.kale.android.camera.shooting.sticker.FaceAnchorType;
import com.elbenix.kale.android.camera.shooting.sticker.FaceLocationType;
import com.elbenix.kale.android.camera.shooting.sticker.Sticker;
import com.elbenix.kale.android.camera.shooting.sticker.StickerItem;
import com.elbenix.kale.android.camera.shooting.sticker.StickerPopup;
import com.elbenix.kale.android.config.KaleConfig;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BottomDetail {

	/**
	 * Index into the items of the selected downloaded sticker; refresh stores -1 when the sticker
	 * has no items, and getSelectedItem treats any out-of-range index as no selection.
	 */
	static class Model {
		public int selectedItem;

	}

	static class ViewEx extends BaseViewEx {

		/**
		 * Labels for the ITEM_SELECT row, rebuilt by refresh as "index drawType" and looked up by
		 * ITEM_SELECT.getStringValue.
		 */
		String[] stickerItems = new String[0];
		/**
		 * Starts as DownloadedSticker.NULL rather than null, so the unconditional setEnabled calls
		 * in onStatus and updateSelectedItem always have an object to act on.
		 */
		DownloadedSticker lastDownloaded = DownloadedSticker.NULL;

		public ViewEx(TakeCtrl tc) {
			super(tc);
			tc.stickerDetail = this;
		}

		@Override
		protected void onCreate() {
			// Model is created first because the Ctrl constructor copies view.model into its own
			// final field.
			model = new Model();
			ctrl = new Ctrl(tc, this);
			init();
		}

		@Subscribe
		public void onStatus(ViewModel.StickerDetail se) {

			// vg and vhs stay null until init runs, so events that arrive earlier are dropped.
			if (!inited) {
				return;
			}

			boolean show = tc.vm.detailOpened.getValue();
			// Translation 0 shows the panel, and its own height moves it fully below its laid-out
			// position; the single target value makes the animation start from the current
			// translation.
			ObjectAnimator.ofFloat(vg, "translationY", new float[] { show ? 0 : vg.getHeight() }).start();
			// Undoes the setEnabled(false) left by the last updateSelectedItem, so closing the
			// panel leaves that sticker with its items re-enabled; opening disables them again
			// through refresh.
			lastDownloaded.setEnabled(true);

			if (show) {
				refresh();
			}
		}

		Model model;

		Ctrl ctrl;
		private boolean inited;

		ViewGroup vg;

		private LayoutInflater inflater;

		ViewHolder[] vhs;

		private void init() {

			inited = true;

			ViewStub vs = (ViewStub) vf.findViewById(R.id.sticker_detail_stub);
			vs.inflate();

			vg = (ViewGroup) vf.findViewById(R.id.sticker_detail);

			// The panel must start hidden, but its height is 0 until the first layout, so the
			// first layout with a real height sets the offset and the listener then removes itself
			// so later layouts cannot hide an open panel.
			vg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					if (v.getHeight() > 0) {
						vg.setTranslationY(v.getHeight());
						vg.removeOnLayoutChangeListener(this);
					}
				}
			});

			ViewGroup lv = (ViewGroup) vg.findViewById(R.id.detail_list);
			// Clears any children from the layout so the list holds exactly one row per
			// OperationType, in declaration order.
			lv.removeAllViews();

			inflater = (LayoutInflater) tc.owner.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Rows are stored by ordinal, which lets setLastDownloaded reach the ITEM_SELECT row
			// directly.
			vhs = new ViewHolder[OperationType.values().length];

			for (OperationType ot : OperationType.values()) {
				ViewHolder vh = ot.build(inflater, this);
				lv.addView(vh.vf);
				vhs[ot.ordinal()] = vh;
			}

		}

		/**
		 * Returns the selected item first, followed by every item whose isSameGroup check against
		 * it passes, so one seek bar edit reaches a whole group; an index of -1, or 3 with three
		 * items, returns an empty list.
		 */
		public List<StickerItem> getSelectedItem() {
			if (model.selectedItem >= getSelected().items.size()
					|| model.selectedItem < 0) {
				return Collections.emptyList();
			}

			StickerItem si = getSelected().items.get(model.selectedItem);
			List<StickerItem> result = new ArrayList<StickerItem>();
			result.add(si);

			for (StickerItem i : getSelected().items) {
				if (!si.isSameGroup(i)) {
					continue;
				}
				result.add(i);
			}

			return result;
		}

		public Sticker getSelectedSticker() {
			return tc.stickerPopup.model.getSelectedSticker();
		}

		/**
		 * Every caller reads items from the result without a null check and relies on
		 * getNonNullDownloaded to return an object.
		 */
		DownloadedSticker getSelected() {
			Sticker st = getSelectedSticker();
			return StickerPopup.Model.container.getNonNullDownloaded(st.stickerId);
		}

		/**
		 * With three items the labels become "0 …", "1 …", "2 …" and item 0 is selected; with
		 * none, -1 is selected, which hides the sticker-only rows.
		 */
		private void refresh() {
			DownloadedSticker ds = getSelected();

			stickerItems = new String[ds.items.size()];

			for (int i = 0, n = ds.items.size(); i < n; i++) {
				stickerItems[i] = Integer.toString(i) + " "
						+ ds.items.get(i).getDrawType().toString();
			}
			ctrl.setItem(ds.items.size() > 0 ? 0 : -1);
		}

		/**
		 * The ITEM_SELECT row uses step 1 from 0, so setting its max to size-1 makes progress
		 * equal the item index, e.g. 4 items give max 3; these programmatic changes reach the
		 * listener with fromUser false and only refresh its label.
		 */
		private void setLastDownloaded(DownloadedSticker data) {
			lastDownloaded = data;
			vhs[OperationType.ITEM_SELECT.ordinal()].sb.setProgress(0);
			vhs[OperationType.ITEM_SELECT.ordinal()].sb.setMax(data.items.size() - 1);
		}

		/**
		 * Order matters here: re-enable the old sticker, switch lastDownloaded, sync the rows,
		 * then disable the whole sticker and re-enable only the selected group.
		 */
		public void updateSelectedItem() {

			lastDownloaded.setEnabled(true);

			if (model.selectedItem < 0) {
				setLastDownloaded(DownloadedSticker.NULL);
			} else {
				DownloadedSticker value = getSelected();
				setLastDownloaded(value);
				// The index is in range here because refresh stores 0 or -1 and the ITEM_SELECT
				// bar max is the item count minus one.
				StickerItem si = value.items.get(model.selectedItem);

				for (ViewHolder vh : vhs) {
					vh.update(this, si);
				}
			}

			for (ViewHolder vh : vhs) {
				// Without a sticker, sticker-only rows are hidden; global rows are re-read with a
				// null item because their getValue ignores the item.
				if (vh.type.stickerOnly) {
					vh.vf.setVisibility(lastDownloaded.isNull() ? View.GONE : View.VISIBLE);
				} else {
					vh.update(this, null);
				}
			}

			lastDownloaded.setEnabled(false);

			for (StickerItem sti : getSelectedItem()) {
				sti.enabled = true;
			}
		}

		/**
		 * step is the value change per seek bar unit, so a range of zeroValue..maxValue gives
		 * (maxValue - zeroValue) / step units; ANGLE over 0..360 gives 8 units of 45.
		 */
		static enum DataType {
			FLOAT(0.005f), INTEGER(1f), BOOLEAN(1f), ANGLE(45);

			public final float step;

			DataType(float step) {
				this.step = step;
			}

			boolean isBoolean() {
				return this == BOOLEAN;
			}
		}

		/**
		 * Each constant is one row with the range zeroValue..maxValue. setValue writes the value
		 * and getValue reads it back for display; stickerOnly rows receive each item from
		 * getSelectedItem, and the other rows receive a null item.
		 */
		enum OperationType {
			/**
			 * The builder defaults give a range of 0..1, which with the BOOLEAN step of 1 makes a
			 * two-position switch.
			 */
			SHOW_DEBUG(new Builder().dataType(DataType.BOOLEAN).stickerOnly(false)) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					KaleConfig.INSTANCE.showDebug.onNext(value == 1);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return KaleConfig.INSTANCE.showDebug.getValue() ? 1 : 0;
				}
			},
			/**
			 * The three-argument constructor keeps stickerOnly true, yet the flag is written on
			 * the selected Sticker, so it is set once per item in the selected group.
			 */
			FE_DEBUG(0, 1, DataType.BOOLEAN) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					v.getSelectedSticker().debugEffect = value == 1f;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return v.getSelectedSticker().debugEffect ? 1 : 0;
				}
			},
			/**
			 * Progress equals the ChainConfig ordinal, so the value is cast to int to index
			 * values().
			 */
			CAHIN_CONFIG(new Builder().dataType(DataType.INTEGER).zeroValue(0f)
					.maxValue(ChainConfig.values().length - 1).stickerOnly(false)) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					StickerFilterChain.chainConfig.onNext(ChainConfig.values()[(int) value]);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return StickerFilterChain.chainConfig.getValue().ordinal();
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					return ChainConfig.values()[(int) value].toString();
				}
			},
			SUPPORT_BLEND(0, 1, DataType.BOOLEAN) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					StickerItem.supportBlend.onNext(value == 1f);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return StickerItem.supportBlend.getValue() ? 1 : 0;
				}

			},
			/**
			 * Distortion rows edit only the first distortion; an item with none ignores writes and
			 * reads back 0.
			 */
			FE_ANCHOR(0, FaceAnchorType.values().length - 1, DataType.INTEGER) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).faceAnchor = FaceAnchorType.values()[(int) value];
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).faceAnchor.ordinal();
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					return FaceAnchorType.values()[(int) value].toString();
				}
			},
			FE_MAX(0f, 2f) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).max = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).max;
				}

			},
			FE_RADIUS(0f, 10f) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).radiusX = value;
					si.distortions.get(0).radiusY = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).radiusX;
				}

			},
			/**
			 * With the FLOAT step of 0.005 over -15..15 this bar has about 6000 units; an item
			 * without distortions reads back 1 here instead of 0.
			 */
			FE_SCALE(-15, 15) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).scale = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 1;
					}
					return si.distortions.get(0).scale;
				}

			},
			FE_OFFSET_X(-1, 1) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).offsetX = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).offsetX;
				}

			},
			FE_OFFSET_Y(-1, 1) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).offsetY = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).offsetY;
				}

			},
			/**
			 * The ANGLE step of 45 limits the bar to 0, 45, …, 360, which are stored as int.
			 */
			FE_ANGLE(0f, 360, DataType.ANGLE) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					if (si.distortions.isEmpty()) {
						return;
					}
					si.distortions.get(0).angle = (int) value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					if (si.distortions.isEmpty()) {
						return 0;
					}
					return si.distortions.get(0).angle;
				}

			},
			/**
			 * The range 0..0 is only the starting one; setLastDownloaded resets the max to match
			 * the sticker's item count, and setValue re-runs updateSelectedItem through
			 * Ctrl.setItem.
			 */
			ITEM_SELECT(0f, 0f, DataType.INTEGER) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					v.ctrl.setItem((int) value);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return v.model.selectedItem;
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					// Covers -1 and any position before refresh has filled the labels, for which
					// "empty" is shown.
					if (value < 0 || value >= v.stickerItems.length) {
						return "empty";
					}
					return v.stickerItems[(int) value];
				}
			},
			RENDER_SELECTED(0, 1, DataType.BOOLEAN) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					StickerItem.renderSelectedOnly = value == 1f;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return StickerItem.renderSelectedOnly ? 1 : 0;
				}
			},
			FACE_LOCATION(0, FaceLocationType.values().length - 1, DataType.INTEGER) {

				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.faceLocationType = FaceLocationType.values()[(int) value];
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.faceLocationType.ordinal();
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					return FaceLocationType.values()[(int) value].toString();
				}
			},
			ANCHOR(0, Sticker.AnchorType.values().length - 1, DataType.INTEGER) {

				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.anchorType = Sticker.AnchorType.values()[(int) value];
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.anchorType.ordinal();
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					return Sticker.AnchorType.values()[(int) value].toString();
				}

			},
			BLEND_TYPE(0, StickerItem.BlendType.values().length - 1, DataType.INTEGER) {

				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.blendType = StickerItem.BlendType.values()[(int) value];
					// Publishes supportBlend's current value again so its observers run after
					// blendType changes.
					StickerItem.supportBlend.onNext(StickerItem.supportBlend.getValue());
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.blendType.ordinal();
				}

				@Override
				String getStringValue(ViewEx v, float value) {
					return StickerItem.BlendType.values()[(int) value].toString();
				}

			},
			BLEND_OFF(0, 1, DataType.BOOLEAN) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					v.getSelectedSticker().blendOff = value == 1f;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return v.getSelectedSticker().blendOff ? 1 : 0;
				}
			},
			/**
			 * Step 1 over 1..60 gives bar max 59, and progress 0 maps to 1 fps.
			 */
			FPS(1, 60, DataType.INTEGER) {

				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.fps = (int) value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.fps;
				}
			},
			SCALE(0.2f, 3) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.scale = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.scale;
				}
			},
			TR_X(-1.2f, 1.2f) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.translateX = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.translateX;
				}
			},
			TR_Y(-1.2f, 1.2f) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					si.translateY = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return si.translateY;
				}
			},

			/**
			 * This value is static on Sticker, so it applies to every sticker even though the row
			 * is sticker-only and is written once per selected item.
			 */
			NEAR_Z(0.5f, 2) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					Sticker.near = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return Sticker.near;
				}
			},
			ZERO_Z(1.5f, 10) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					Sticker.zeroZ = value;
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return Sticker.zeroZ;
				}
			},
			/**
			 * The boolean false marks these smoothing rows as global: they stay visible without a
			 * sticker and are written with a null item.
			 */
			SMOOTH_TEXEL(0.1f, 10, false) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					SkinSmoothFactor.bilateralTexelSpacing.onNext(value);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return SkinSmoothFactor.bilateralTexelSpacing.getValue();
				}
			},
			SMOOTH_DIST(0.1f, 15, false) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					SkinSmoothFactor.bilateralDistanceNormalize.onNext(value);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return SkinSmoothFactor.bilateralDistanceNormalize.getValue();
				}
			},
			SMOOTH_BLUR_OPACITY(0.1f, 1, false) {
				@Override
				void setValue(ViewEx v, StickerItem si, float value) {
					SkinSmoothFactor.blurOpacity.onNext(value);
				}

				@Override
				float getValue(ViewEx v, StickerItem si) {
					return SkinSmoothFactor.blurOpacity.getValue();
				}
			},
			;

			final float zeroValue;
			final float maxValue;
			final DataType dataType;
			/**
			 * Not final because the boolean constructor assigns it after delegating to the
			 * three-argument constructor.
			 */
			boolean stickerOnly = true;

			OperationType(float zeroValue, float maxValue, DataType dataType) {
				this.zeroValue = zeroValue;
				this.maxValue = maxValue;
				this.dataType = dataType;
			}

			OperationType(float zeroValue, float maxValue) {
				this(zeroValue, maxValue, DataType.FLOAT);
			}

			OperationType(float zeroValue, float maxValue, boolean stickerOnly) {
				this(zeroValue, maxValue, DataType.FLOAT);
				this.stickerOnly = stickerOnly;
			}

			OperationType(Builder b) {
				this.zeroValue = b.zeroValue;
				this.maxValue = b.maxValue;
				this.dataType = b.dataType;
				this.stickerOnly = b.stickerOnly;
			}

			/**
			 * Defaults are range 0..1, FLOAT step and sticker-only; constants that use it override
			 * only what they need.
			 */
			public static final class Builder {
				private float zeroValue = 0;
				private float maxValue = 1;
				private boolean stickerOnly = true;
				private DataType dataType = DataType.FLOAT;

				public Builder zeroValue(float val) {
					this.zeroValue = val;
					return this;
				}

				public Builder maxValue(float val) {
					this.maxValue = val;
					return this;
				}

				public Builder dataType(DataType val) {
					this.dataType = val;
					return this;
				}

				public Builder stickerOnly(boolean val) {
					this.stickerOnly = val;
					return this;
				}
			}

			abstract void setValue(ViewEx v, StickerItem si, float value);

			abstract float getValue(ViewEx v, StickerItem si);

			// Maps the seek bar progress back into this operation's value range.
			float getValue(ViewEx v, ViewHolder vh) {
				return vh.sb.getProgress() * dataType.step + zeroValue;
			}

			String getStringValue(ViewEx v, float value) {
				if (dataType.isBoolean()) {
					return Boolean.toString(value == 1);
				} else {
					return String.format(Locale.US, "%.2f", value);
				}
			}

			/**
			 * Inverse of the progress mapping, truncated toward zero: FE_ANGLE at 90 gives
			 * progress 2, and FPS at 30 gives 29.
			 */
			void update(ViewEx v, StickerItem si, ViewHolder vh) {
				float value = getValue(v, si);
				int progress = (int) ((value - zeroValue) / dataType.step);
				vh.sb.setProgress(progress);
			}

			ViewHolder build(LayoutInflater li, final ViewEx view) {

				final ViewHolder vh = new ViewHolder();
				vh.type = this;
				// Each row inflates its own copy of the item layout; the constant's name becomes
				// the title.
				vh.vf = (ViewGroup) li.inflate(R.layout.take_bottom_detail_item, null);
				vh.sb = (SeekBar) vh.vf.findViewById(R.id.detail_seekbar);
				ViewGroup p = (ViewGroup) vh.sb.getParent();
				vh.title = (TextView) vh.vf.findViewById(R.id.detail_title);
				vh.title.setText(vh.type.toString());

				// The value label is taken as the third child of the seek bar's parent, so this
				// depends on the child order in the row layout.
				vh.tv = (TextView) p.getChildAt(2);

				// FPS gives (60 - 1) / 1 = 59, and a BOOLEAN row gives 1.
				vh.sb.setMax((int) ((maxValue - zeroValue) / dataType.step));

				vh.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// The value is recomputed from progress on every change, but only user
						// drags write it; changes made by code still refresh the label.
						float value = getValue(view, vh);
						if (fromUser) {
							if (vh.type.stickerOnly) {
								for (StickerItem sti : view.getSelectedItem()) {
									setValue(view, sti, value);
								}
							} else {
								setValue(view, null, value);
							}

						}

						vh.tv.setText(getStringValue(view, value));
					}
				});

				return vh;

			}
		}

		/**
		 * One row: the seek bar, its title, the value label and the operation it edits.
		 */
		static class ViewHolder {
			SeekBar sb;
			TextView title;
			TextView tv;
			OperationType type;

			public ViewGroup vf;

			public void update(ViewEx v, StickerItem si) {
				type.update(v, si, this);
				// The label is set here too, because setProgress with an unchanged progress does
				// not call the listener.
				tv.setText(type.getStringValue(v, type.getValue(v, si)));
			}
		}

	}

	/**
	 * Ctrl is the single place that changes selectedItem, and refresh and the ITEM_SELECT row both
	 * go through it.
	 */
	static class Ctrl extends BaseCtrl {
		private final ViewEx view;
		private final Model model;

		public Ctrl(TakeCtrl tc, ViewEx view) {
			super(tc);
			this.view = view;
			this.model = view.model;
		}

		public void setItem(int item) {
			// The index is stored before updateSelectedItem runs because that method, and the
			// ITEM_SELECT getValue it triggers, read it from the shared Model.
			model.selectedItem = item;
			view.updateSelectedItem();
		}
	}

}
