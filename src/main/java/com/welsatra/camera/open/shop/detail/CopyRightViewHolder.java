package com.welsatra.camera.open.shop.detail;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.share.util.IntentStarter;
import com.welsatra.common.android.utils.util.DeviceUtils;

public class CopyRightViewHolder extends ViewHolder {
    private TextView copyRightView;
    private TextView commercialLawView;

    public CopyRightViewHolder(ViewGroup viewRoot, SectionDetailHolderParam param) {
        super(viewRoot, param);

        copyRightView = (TextView) viewRoot.findViewById(R.id.stamp_download_detail_copy_right);
        commercialLawView = (TextView) viewRoot.findViewById(R.id.stamp_download_detail_specified_commercial_law);
        copyRightView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getDisplayWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(int position) {
        copyRightView.setText(param.detail.copyright);

        // Paid items in the Japanese locale show a link to the commercial law terms
        if(BasicPreferenceAsyncImpl.instance().getLocale() == LocaleType.JAPANESE && param.detail.saleType == SaleType.PAID){
            commercialLawView.setText(getSpecifiedCommercialLawString());
            // The terms page is opened with the link view's own context.
            commercialLawView.setOnClickListener((View v) -> {
                String url = "http://terms.example/commerce_rule/?lang=ja";
                IntentStarter.startBorwserWithUrl(commercialLawView.getContext(), url);
            });
            ResType.TEXT.apply(commercialLawView, Option.DEEPCOPY, StyleGuide.SIMPLE_ALPHA);
        } else{
            ((LinearLayout.LayoutParams) copyRightView.getLayoutParams()).bottomMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.section_download_detail_specified_commercial_law_bottom_margin);
            commercialLawView.setVisibility(View.GONE);
        }
    }

    /**
     * Underlines the whole localized label, from index 0 to its length, with no span flags.
     */
    private SpannableString getSpecifiedCommercialLawString(){
        String sourceString = context.getString(R.string.specified_commercial_law);
        SpannableString content = new SpannableString(sourceString);
        content.setSpan(new UnderlineSpan(), 0, sourceString.length(), 0);
        return content;
    }
}
