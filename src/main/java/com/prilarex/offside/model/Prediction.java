/*
 * JSON-bound user prediction: the predicted local and away scores for the nested match and when it
 * was submitted.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Prediction {

    public long id;

    @JsonProperty("match")
    public Matches mMatch;

    @JsonProperty("away_score")
    public int mAwayScore;

    @JsonProperty("local_score")
    public int mLocalScore;

    @JsonProperty("date_submitted")
    public String mDate;
}
