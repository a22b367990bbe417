/*
 * Holds one fixture bound from JSON and adds display helpers on top of it. processContent takes a
 * freshly parsed array, fills both team image ints through Util and indexes the fixtures by id,
 * and groupByDate then buckets that map into date-ordered lists. The image getters and getLongDate
 * compute their values on first use and cache them in fields.
 */
package com.prilarex.offside.model;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilarex.offside.util.LogHelper;
import com.prilarex.offside.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Matches {

    public static String TAG = Matches.class.getSimpleName();

    /**
     * Zero means not yet resolved: the getters below recompute from the team name while the cached
     * value is zero.
     */
    public int mLocalImgInt, mVisitorImgInt;

    /**
     * Cache for getLongDate; stays null until a parse succeeds, so a failed parse is retried on
     * the next call.
     */
    private String mLongDate;

    @JsonProperty("id")
    public long id;

    @JsonProperty("stadium")
    public String mStadium;

    @JsonProperty("local_name")
    public String mLocalName;

    @JsonProperty("visitor_name")
    public String mVisitorName;

    @JsonProperty("local_score")
    public Integer mLocalScore;

    @JsonProperty("visitor_score")
    public Integer mVisitorScore;

    @JsonProperty("date")
    public String mDate;

    /**
     * A later fixture with the same id replaces the earlier one in the map; an empty array gives
     * an empty map.
     */
    public static Map<Long, Matches> processContent(Matches[] matches) {
        Map<Long, Matches> matchesMap = new HashMap<Long, Matches>();
        for (Matches match : matches) {
            match.mLocalImgInt = Util.getTeamImageInt(match.mLocalName);
            match.mVisitorImgInt = Util.getTeamImageInt(match.mVisitorName);
            matchesMap.put(match.id, match);
        }
        return matchesMap;
    }

    public int getLocalImgInt() {
        if (mLocalImgInt == 0) {
            mLocalImgInt = Util.getTeamImageInt(mLocalName);
        }
        return mLocalImgInt;
    }

    public int getAwayImgInt() {
        if (mVisitorImgInt == 0) {
            mVisitorImgInt = Util.getTeamImageInt(mVisitorName);
        }
        return mVisitorImgInt;
    }

    @SuppressLint("SimpleDateFormat")
    public String getLongDate() {
        if (mLongDate == null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            try {
                Date date = df.parse(mDate);
                // Input is parsed with Locale.US, but this output format uses the default locale,
                // so the month name follows the device language; a yyyy/MM/dd value becomes full
                // month name, day without leading zero, comma and year.
                df = new SimpleDateFormat("MMMM d, yyyy");
                mLongDate = df.format(date);
                // capitalize
                mLongDate = Character.toUpperCase(mLongDate.charAt(0)) + mLongDate.substring(1);
            } catch (ParseException e) {
                LogHelper.e(TAG, "Can not parse date in match", e);
            }
        }
        return mLongDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static Map<Date, List<Matches>> groupByDate(Map<Long, Matches> matches) {
        // A TreeMap keeps the buckets sorted by ascending date; fixtures on the same day share one
        // list, in the unspecified order of the source HashMap's values.
        Map<Date, List<Matches>> groupedMatches = new TreeMap<Date, List<Matches>>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        for (Matches match : matches.values()) {
            try {
                Date date = df.parse(match.mDate);
                if (groupedMatches.containsKey(date)) {
                    groupedMatches.get(date).add(match);
                } else {
                    List<Matches> l = new ArrayList<Matches>();
                    l.add(match);
                    groupedMatches.put(date, l);
                }
            } catch (ParseException e) {
                // A fixture whose date does not parse is logged and left out of every group.
                LogHelper.e(TAG, "Can not parse date in match", e);
            }

        }
        return groupedMatches;
    }


}
