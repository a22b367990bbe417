package com.prilarex.offside.util;

import android.util.Patterns;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Helpers shared by the server calls, the models and the forms.
 */
public final class Util {

    /**
     * One mapper for every call; ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper sObjectMapper = new ObjectMapper();

    private Util() {

    }

    public static ObjectMapper getObjectMapper() {
        return sObjectMapper;
    }

    /**
     * The crest of a team is the drawable "team_" plus its name in lower case without accents,
     * words joined by "_": "Liga de Quito" gives team_liga_de_quito. A team without a crest, or no
     * name, gets dark_ball.
     */
    public static int getTeamImageInt(String teamName) {
        int id = 0;
        if (teamName != null) {
            String name = Normalizer.normalize(teamName, Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "").toLowerCase(Locale.US).trim()
                    .replaceAll("[^a-z0-9]+", "_");
            id = OffsideAPP.sAppContext.getResources().getIdentifier("team_" + name, "drawable",
                    OffsideAPP.sAppContext.getPackageName());
        }
        return id != 0 ? id : R.drawable.dark_ball;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
