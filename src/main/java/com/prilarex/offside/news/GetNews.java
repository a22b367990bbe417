/*
 * Background call that downloads the news feed, parses it into the application's shared news list
 * and announces the update with a local broadcast. doInBackground fetches the raw data,
 * parseResponse extracts the news array and stores the cleaned list on the application object, and
 * onSuccess sends the NEWS_UPDATED_BROADCAST that NewsFragment listens for.
 */
package com.prilarex.offside.news;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.News;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class GetNews extends OffsideCall<Void, Void, Map<?, ?>> {
    private static final String TAG = "GetNews";

    @Override
    public boolean parseResponse(String response) {
        ObjectMapper mapper = Util.getObjectMapper();
        try {
            // If the response has no news field, get returns null, convertValue yields null and
            // the method reports failure without touching the stored list.
            JsonNode node = mapper.readTree(response).get("news");
            News[] news = mapper.convertValue(node, News[].class);
            if (news == null) {
                return false;
            }
            OffsideAPP.sAppContext.mNews = News.cleanupData(news);
            return true;
        } catch (JsonProcessingException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        Intent intent = new Intent(Constants.NEWS_UPDATED_BROADCAST);
        LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
    }

    @Override
    public Map<?, ?> doInBackground(Void... params) {
        // Stays null when the API call throws, after the error is logged.
        Map<?, ?> data = null;
        try {
            data = OffsideAPP.sAppContext.offsideAPI.getNews();
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }
        return data;
    }
}
