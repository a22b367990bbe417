/*
 * Fetches match results and turns them into a per-day map shared through the application object.
 * doInBackground returns whatever offsideAPI.getResults() gives, or null after logging a JSON or
 * I/O error. parseResponse reads a JSON text, takes its "matches" array as Results objects, runs
 * Results.processContent on them and stores the date-grouped map in
 * OffsideAPP.sAppContext.mResults, replacing any earlier map. onSuccess then sends the local
 * broadcast that ResultsFragment listens for to redraw its list.
 */
package com.prilarex.offside.results;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.Results;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class GetResults extends OffsideCall<Void, Void, Map<?, ?>> {

    private final static String TAG = "GetResults";
    private final static String JSON_COL_NAME = "matches";

    @Override
    public boolean parseResponse(String response) {

        ObjectMapper mapper = Util.getObjectMapper();
        try {
            JsonNode rootNode = mapper.readTree(response);
            // A missing "matches" key leaves col null, which convertValue turns into a null array,
            // so the check below returns false and the stored results stay as they were.
            JsonNode col = rootNode.get(JSON_COL_NAME);
            Results[] results = mapper.convertValue(col, Results[].class);
            if (results == null) {
                return false;
            }
            OffsideAPP.sAppContext.mResults = groupByDate(Results.processContent(results));
            return true;
        } catch (JsonProcessingException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    private Map<Date, List<Results>> groupByDate(List<Results> matches) {
        // TreeMap keeps the days in ascending date order, and the adapter walks its entries in
        // that order to lay out the sections.
        Map<Date, List<Results>> groupedResults = new TreeMap<>();
        // Dates are parsed as slash-separated year/month/day at midnight in the default time zone,
        // so two matches on the same day give equal Date keys and land in one list.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        for (Results match : matches) {
            try {
                Date date = df.parse(match.mDate);
                if (groupedResults.containsKey(date)) {
                    groupedResults.get(date).add(match);
                } else {
                    List<Results> matchesList = new ArrayList<>();
                    matchesList.add(match);
                    groupedResults.put(date, matchesList);
                }
            } catch (ParseException e) {
                // A match whose date does not parse is logged and left out; the rest are still
                // grouped.
                LogHelper.e(TAG, "Can not parse date in match", e);
            }
        }
        return groupedResults;
    }

    /**
     * Sends a local broadcast with the action "results updated broadcast"
     * so the results screen can refresh its data.
     */
    @Override
    protected void onSuccess() {
        super.onSuccess();
        Intent intent = new Intent(Constants.RESULTS_UPDATED_BROADCAST);
        LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
    }

    @Override
    public Map<?, ?> doInBackground(Void... params) {
        try {
            return OffsideAPP.sAppContext.offsideAPI.getResults();
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
