/*
 * Shows an editing panel for one FX2 tool in place of the tool list. show points the slider at the
 * tool's range and at a working model supplied by the caller. Slider moves and blur-shape taps
 * write into that model and ask the listener to refresh the preview, and hide restores the list
 * and reports save or cancel. The panel is built on the first show and reused after that. A
 * listener must be set before show, because show, the slider and hide call it without a null
 * check.
 */
package com.welsatra.camera.open.edit.fx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nhn.android.common.image.filter.BlurType;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.edit.fx.model.Fx2EditType;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;

/**
 * Detail panel of an FX2 tool: a slider over the tool's range edits the working model, with
 * cancel and done; the blur tool also switches its blur shape. The panel takes the place of the
 * tool list while it is shown.
 */
public class Fx2Detail {

    /**
     * onBlurStart and onBlurEnd bracket a blur session and come only for the BLUR tool; onBlurEnd
     * is sent before onSave or onCancel.
     */
    public interface OnFx2ChangeDetailListener {
        void onPreviewChanged();

        void onSave();

        void onCancel();

        void onBlurStart();

        void onBlurEnd();
    }

    public static class Model {
        private boolean visible = false;
        private Fx2EditType type;

        public boolean isVisible() {
            return visible;
        }

        public Fx2EditType getType() {
            return type;
        }
    }

    public static class Ctrl {
        public final Model model = new Model();
        private final EditCtrl editCtrl;
        private OnFx2ChangeDetailListener listener;
        /**
         * This is the model passed to the latest show, and edits go straight into it; the panel
         * itself never undoes them on cancel.
         */
        private Fx2Model editingModel;
        private LinearLayout panel;
        private SeekBar seekBar;
        private Button blurTypeBtn;
        private TextView titleView;

        public Ctrl(EditCtrl editCtrl) {
            this.editCtrl = editCtrl;
        }

        public void setListener(OnFx2ChangeDetailListener listener) {
            this.listener = listener;
        }

        private View getListView() {
            return editCtrl.findViewById(R.id.fx2_list);
        }

        /**
         * Builds the controls in code and appends the panel to the tool list's parent, so the list
         * must already sit in a ViewGroup.
         */
        private void buildPanel() {
            View list = getListView();
            Context context = list.getContext();
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(context);
            panel.addView(titleView);
            seekBar = new SeekBar(context);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Ignores programmatic changes such as the setProgress call in show, so
                    // opening the panel neither writes to the model nor refreshes the preview.
                    if (!fromUser || model.type == null) {
                        return;
                    }
                    // The slider counts from zero, so the tool's minimum is added back: with a
                    // range of -100 to 100, progress 150 stores 50.
                    editingModel.set(model.type.getFx2Type(), progress + model.type.getMin());
                    listener.onPreviewChanged();
                }

                public void onStartTrackingTouch(SeekBar bar) {
                }

                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            panel.addView(seekBar);
            blurTypeBtn = new Button(context);
            blurTypeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editingModel.setBlurType(nextBlurType(editingModel.getBlurType()));
                    updateBlurButton();
                    listener.onPreviewChanged();
                }
            });
            panel.addView(blurTypeBtn);
            LinearLayout buttons = new LinearLayout(context);
            Button cancel = new Button(context);
            cancel.setText(R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hide(false);
                }
            });
            Button done = new Button(context);
            done.setText(R.string.done);
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hide(true);
                }
            });
            buttons.addView(cancel);
            buttons.addView(done);
            panel.addView(buttons);
            ((ViewGroup) list.getParent()).addView(panel);
        }

        /** Off, circle and linear in turn; the automatic (face) blur is for the camera only. */
        static BlurType nextBlurType(BlurType type) {
            // Any other value, including OFF, null or the automatic type, restarts the cycle at
            // CIRCLE.
            if (type == BlurType.CIRCLE) {
                return BlurType.LINEAR;
            } else if (type == BlurType.LINEAR) {
                return BlurType.OFF;
            }
            return BlurType.CIRCLE;
        }

        private void updateBlurButton() {
            BlurType type = editingModel.getBlurType();
            // Falls back to the off label when there is no type or the type has no label resource
            // (0).
            blurTypeBtn.setText(type == null || type.labelRes == 0 ? R.string.tooltip_blur_off : type.labelRes);
        }

        public void show(Fx2EditType type, Fx2Model editingModel) {
            this.editingModel = editingModel;
            model.type = type;
            model.visible = true;
            // Later shows only rebind the title, the range and the slider position.
            if (panel == null) {
                buildPanel();
            }
            titleView.setText(type.getTitleRes());
            seekBar.setMax(type.getMax() - type.getMin());
            // With a range of -50 to 50 and a stored value of 0, the slider gets max 100 and
            // progress 50.
            seekBar.setProgress(editingModel.get(type.getFx2Type()) - type.getMin());
            boolean blur = type == Fx2EditType.BLUR;
            blurTypeBtn.setVisibility(blur ? View.VISIBLE : View.GONE);
            getListView().setVisibility(View.GONE);
            panel.setVisibility(View.VISIBLE);
            if (blur) {
                // Opening blur with no shape or with blur off switches to CIRCLE, so the blur is
                // visible from the start.
                if (editingModel.getBlurType() == null || editingModel.getBlurType().isOff()) {
                    editingModel.setBlurType(BlurType.CIRCLE);
                }
                updateBlurButton();
                listener.onBlurStart();
            }
        }

        void hide(boolean save) {
            // Repeated hides do nothing, so each show gets at most one save or cancel.
            if (!model.visible) {
                return;
            }
            boolean blur = model.type == Fx2EditType.BLUR;
            model.visible = false;
            panel.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            if (blur) {
                listener.onBlurEnd();
            }
            if (save) {
                listener.onSave();
            } else {
                listener.onCancel();
            }
        }

        /** Cancels the open panel; false when none is open. */
        public boolean onBackPressed() {
            if (!model.visible) {
                return false;
            }
            hide(false);
            return true;
        }
    }
}
