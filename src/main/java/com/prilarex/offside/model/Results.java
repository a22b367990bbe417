/*
 * JSON-bound finished match result; processContent turns a parsed array into a list in the same
 * order, resolving each team's image int from its name through Util.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilarex.offside.util.Util;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Results {

    public long mId;

    /**
     * Only set by processContent; stays zero for results built any other way.
     */
    public int mLocalImgInt, mVisitorImgInt;

    @JsonProperty("stadium")
    public String mStadium;

    @JsonProperty("local_name")
    public String mLocalName;

    @JsonProperty("visitor_name")
    public String mVisitorName;

    /**
     * Primitive ints, so a missing score reads as zero, unlike the nullable scores in Matches.
     */
    @JsonProperty("local_score")
    public int mLocalScore;

    @JsonProperty("visitor_score")
    public int mVisitorScore;

    @JsonProperty("date")
    public String mDate;

    public static List<Results> processContent(Results[] results) {
        List<Results> resultsList = new ArrayList<Results>();
        for (Results result : results) {
            result.mLocalImgInt = Util.getTeamImageInt(result.mLocalName);
            result.mVisitorImgInt = Util.getTeamImageInt(result.mVisitorName);
            resultsList.add(result);
        }
        return resultsList;
    }

}
