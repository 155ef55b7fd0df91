/*
 * Handles taps on a feed ad row: it logs a click event tagged by which view was tapped, then
 * either hands the ad to the app open/download flow or opens its web page. All data comes from the
 * AdViewHolder it was built with, so the holder's adData at tap time decides what is logged and
 * opened. A tap before any ad is bound does nothing.
 */
package com.ss.android.essay.base.feed.adapter;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.essay.base.feed.data.AdOpener;

import org.json.JSONObject;

class AdClickListener implements View.OnClickListener {
    final AdViewHolder adHolder;

    AdClickListener(AdViewHolder holder) {
        adHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adHolder.adData != null) {
            // The image flag is 1 only when the gif URL is non-empty; both the event and the open
            // call receive it.
            boolean hasImg = !StringUtils.isEmpty(adHolder.adData.gifUrl);

            JSONObject extraObj = null;
            try{
                extraObj = new JSONObject();
                if(!StringUtils.isEmpty(adHolder.adData.logExtra))
                    extraObj.put("log_extra", adHolder.adData.logExtra);
            }catch (Exception e){
                // If building the extra fails, the event is still logged, with a null extra.
                extraObj = null;
            }

            int viewId = v.getId();
            if(viewId == R.id.ad_btn){
                EventLogger.onEvent(adHolder.context, "click_embebed_ad", "button", adHolder.adData.adId, hasImg ? 1 : 0, extraObj);
            }else if(viewId == R.id.ad_avatar || viewId == R.id.ad_name){
                EventLogger.onEvent(adHolder.context, "click_embebed_ad", "portrait_name", adHolder.adData.adId, hasImg ? 1 : 0, extraObj);
            }else {
                // Any other id, including the row view itself, counts as a content click.
                EventLogger.onEvent(adHolder.context, "click_embebed_ad", "ad_content", adHolder.adData.adId, hasImg ? 1 : 0, extraObj);
            }

            // Only ads whose type2 equals SOURCE_APP go through the open/download flow with a
            // download confirm; every other ad opens webUrl, and that call gets no log extra.
            if(AdEssay.SOURCE_APP.equals(adHolder.adData.type2)){
                AdOpener.handleAdClick(adHolder.context, adHolder.adData.openUrl, adHolder.adData.packageName,
                        adHolder.adData.downloadUrl, adHolder.adData.webUrl, adHolder.adData.adId,
                        adHolder.adData.source, "download_confirm", adHolder.adData.source,
                        adHolder.adData.displayInfo, "", hasImg ? 1 : 0, extraObj);
            }else {
                AdOpener.openAdUrlLegacy(adHolder.context, adHolder.adData.webUrl, adHolder.adData.source, adHolder.adData.adId, false, false
                        , hasImg ? 1 : 0);
            }
        }
    }
}
