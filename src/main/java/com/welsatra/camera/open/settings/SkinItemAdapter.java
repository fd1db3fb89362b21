/*
 * Backs the skin picker list with one row per SkinType constant, marking the row whose value
 * equals selectedValue with a selected radio button. Rows reuse views through a ListItemHolder
 * tag, reapply the skin's colours and radio image on every bind, and show a new-mark badge when
 * NewMarkHelper reports one for that skin. The adapter subscribes to NewMarkHelper when
 * constructed and redraws on its updates; onDestroy must be called to drop that subscription.
 */
package com.welsatra.camera.open.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.adapter.NewMarkAdapter;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.skin.StyleGuide;

public class SkinItemAdapter extends NewMarkAdapter<SkinType> {

    private SkinType[] skinTypes;
    /**
     * Holds a SkinType value, not a list position; getView compares it against skinType.value.
     */
    private int selectedValue;
    private Activity owner;
    private View.OnClickListener radioBtnClickListener;

    private NewMarkHelper versionNewMarkHelper;

    public SkinItemAdapter(Activity owner) {
        this.skinTypes = SkinType.values();
        selectedValue = 0;
        this.owner = owner;
        // The listener field is initialised before this constructor body runs, so a non-null
        // listener is registered.
        initNewMark();
    }

    public void setRadioBtnClickListener(
            View.OnClickListener radioBtnClickListener) {
        this.radioBtnClickListener = radioBtnClickListener;
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }

    public int getSelectedValue(){
        return selectedValue;
    }

    @Override
    public int getCount() {
        return skinTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return skinTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        ListItemHolder itemHolder = null;
        // A recycled view without a holder tag is treated like no view at all and a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result  = inflater.inflate(R.layout.skin_settings_item_layout, null);
            itemHolder = new ListItemHolder();
            // The click listener is attached only when a row is inflated, so
            // setRadioBtnClickListener must be called before the list first builds its rows.
            result.findViewById(R.id.skin_item_main_layout).setOnClickListener(radioBtnClickListener);
            itemHolder.colorHolder = (ViewGroup)result.findViewById(R.id.skin_color_holder);
            itemHolder.radioBtn = (ImageButton)result.findViewById(R.id.theme_setting_item_radio_btn);
            itemHolder.newMark = (ImageView) result.findViewById(R.id.skin_newmark_image);
            result.setTag(itemHolder);
        } else {
            result = convertView;
            itemHolder = (ListItemHolder)result.getTag();
        }

        SkinType skinType = skinTypes[position];
        // Reapplied on each bind because the skin style may have changed since the recycled view
        // was last drawn.
        ResType.IMAGE.apply(itemHolder.radioBtn, R.drawable.selector_setting_icon_radio, Option.DEEPCOPY, StyleGuide.RADIOBUTTON);
        itemHolder.radioBtn.setSelected(skinType.value == selectedValue);
        
        SkinStyleHelper.updateSkinStatus(itemHolder.colorHolder, skinType);
        itemHolder.item = skinType;
        itemHolder.position = position;
        setNewMark(itemHolder, skinType);
        return result;
    }

    private void setNewMark(ListItemHolder itemHolder, SkinType skinType) {
        View newMark = itemHolder.newMark;
        if (versionNewMarkHelper.isNewMarkVisible(skinType.value, NewMarkType.SKIN)) {
            newMark.setVisibility(View.VISIBLE);
            // Visible badges are passed on to the base adapter.
            addDisableNewMark(skinType);
        } else {
            newMark.setVisibility(View.INVISIBLE);
        }
    }

    private void initNewMark() {
        this.versionNewMarkHelper = NewMarkHelper.instance();
        versionNewMarkHelper.registerListener(onNewMarkLoadListener);
    }

    private NewMarkHelper.OnNewMarkUpdated onNewMarkLoadListener = new NewMarkHelper.OnNewMarkUpdated() {
        @Override
        public void onNewMarkUpdated() {
            notifyDataSetChanged();
        }
    };

    /**
     * Because skinTypes comes from values(), the ordinal equals the list position; it returns 0
     * both when the first skin is new and when none is.
     */
    public int getFirstNewMark() {
        for (SkinType skinType : skinTypes) {
            boolean isNewMarkVisible = versionNewMarkHelper.isNewMarkVisible(skinType.value, NewMarkType.SKIN);
            if (isNewMarkVisible) {
                return skinType.ordinal();
            }
        }

        return 0;
    }

    public void onDestroy(){
        versionNewMarkHelper.unregisterListener(onNewMarkLoadListener);
    }

    /**
     * Stored as the row's tag; item and position record which skin the row last displayed.
     */
    public static class ListItemHolder {
        public SkinType item;
        public ViewGroup colorHolder;
        public ImageButton radioBtn;
        public int position;
        public ImageView newMark;
    }
}
