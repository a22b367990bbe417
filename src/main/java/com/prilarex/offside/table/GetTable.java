/*
 * Fetches the league standings, turns the JSON reply into the shared team table and announces the
 * update. doInBackground returns the raw response map from offsideAPI.getTable(). parseResponse
 * fills OffsideAPP.sAppContext.mTeamTable from the body, and onSuccess sends
 * TABLE_UPDATED_BROADCAST through LocalBroadcastManager, which TableFragment listens for.
 */
package com.prilarex.offside.table;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.core.OffsideCall;
import com.prilarex.offside.model.TeamTable;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class GetTable extends OffsideCall<Void, Void, Map<?, ?>>{

    private static final String TAG = "GetTable";
    
    @Override
    public Map<?, ?> doInBackground(Void... values) {
        try {
            return OffsideAPP.sAppContext.offsideAPI.getTable();
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.e(TAG, e.getMessage(), e);
        }
        // Reached only after a JSON or I/O error was logged, and null is returned in place of a
        // response map.
        return null;
    }

    @Override
    public boolean parseResponse(String response) {
        ObjectMapper objectMapper = Util.getObjectMapper();
        try {
            JsonNode node = objectMapper.readTree(response);
            JsonNode standingsNode = node.get("standings");
            // If the reply has no standings key, get returns null and Jackson's convertValue turns
            // that into a null array, so the parse reports failure and the shared table keeps its
            // previous value.
            TeamTable[] teams = objectMapper.convertValue(standingsNode, TeamTable[].class);
            if (teams == null) {
                return false;
            }
            OffsideAPP.sAppContext.mTeamTable = TeamTable.processContent(teams);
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
        Intent intent = new Intent(Constants.TABLE_UPDATED_BROADCAST);
        LocalBroadcastManager.getInstance(OffsideAPP.sAppContext).sendBroadcast(intent);
    }

}
