/*
 * JSON-bound row of the league table; processContent returns the parsed rows as a list in input
 * order after resolving each team's image int from its name.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilarex.offside.util.Util;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamTable {

    /**
     * Not part of the JSON; filled only by processContent.
     */
    public int mTeamImageInt;

    @JsonProperty("name")
    public String mName;

    @JsonProperty("points")
    public int mPoints;

    @JsonProperty("played")
    public int mPlayedGames;

    @JsonProperty("won")
    public int mWonGames;

    @JsonProperty("tied")
    public int mTiedGames;

    @JsonProperty("lost")
    public int mLostGames;

    @JsonProperty("gd")
    public int mGoalDiff;

    @JsonProperty("gf")
    public int mGoalFavor;

    @JsonProperty("ga")
    public int mGoalAgainst;

    /**
     * The input objects are reused, not copied; an empty array gives an empty list.
     */
    public static List<TeamTable> processContent(TeamTable[] teamsTable) {
        List<TeamTable> teams = new ArrayList<TeamTable>();
        for (TeamTable teamTable : teamsTable) {
            teamTable.mTeamImageInt = Util.getTeamImageInt(teamTable.mName);
            teams.add(teamTable);
        }
        return teams;
    }

}
