/*
 * Turns a US state or territory name, military mail region names included, into its two-letter
 * code in upper case. Any name it does not know is returned as given. The lookup table is built
 * once in the static block and only read afterwards.
 */
package com.calvafen.mobile.consumer.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts state name to abbreviated state code.
 */
public class StateAbbreviations {

    /**
     * Keys use only lower-case letters and single spaces, matching what abbreviate reduces its
     * input to; values are lower-case codes.
     */
    private static final Map<String, String> STATE_ABBREVIATIONS = new HashMap<>();

    static {
        STATE_ABBREVIATIONS.put("alabama", "al");
        STATE_ABBREVIATIONS.put("alaska", "ak");
        STATE_ABBREVIATIONS.put("arizona", "az");
        STATE_ABBREVIATIONS.put("arkansas", "ar");
        STATE_ABBREVIATIONS.put("california", "ca");
        STATE_ABBREVIATIONS.put("colorado", "co");
        STATE_ABBREVIATIONS.put("connecticut", "ct");
        STATE_ABBREVIATIONS.put("delaware", "de");
        STATE_ABBREVIATIONS.put("florida", "fl");
        STATE_ABBREVIATIONS.put("georgia", "ga");
        STATE_ABBREVIATIONS.put("hawaii", "hi");
        STATE_ABBREVIATIONS.put("idaho", "id");
        STATE_ABBREVIATIONS.put("illinois", "il");
        STATE_ABBREVIATIONS.put("indiana", "in");
        STATE_ABBREVIATIONS.put("iowa", "ia");
        STATE_ABBREVIATIONS.put("kansas", "ks");
        STATE_ABBREVIATIONS.put("kentucky", "ky");
        STATE_ABBREVIATIONS.put("louisiana", "la");
        STATE_ABBREVIATIONS.put("maine", "me");
        STATE_ABBREVIATIONS.put("maryland", "md");
        STATE_ABBREVIATIONS.put("massachusetts", "ma");
        STATE_ABBREVIATIONS.put("michigan", "mi");
        STATE_ABBREVIATIONS.put("minnesota", "mn");
        STATE_ABBREVIATIONS.put("mississippi", "ms");
        STATE_ABBREVIATIONS.put("missouri", "mo");
        STATE_ABBREVIATIONS.put("montana", "mt");
        STATE_ABBREVIATIONS.put("nebraska", "ne");
        STATE_ABBREVIATIONS.put("nevada", "nv");
        STATE_ABBREVIATIONS.put("new hampshire", "nh");
        STATE_ABBREVIATIONS.put("new jersey", "nj");
        STATE_ABBREVIATIONS.put("new mexico", "nm");
        STATE_ABBREVIATIONS.put("new york", "ny");
        STATE_ABBREVIATIONS.put("north carolina", "nc");
        STATE_ABBREVIATIONS.put("north dakota", "nd");
        STATE_ABBREVIATIONS.put("ohio", "oh");
        STATE_ABBREVIATIONS.put("oklahoma", "ok");
        STATE_ABBREVIATIONS.put("oregon", "or");
        STATE_ABBREVIATIONS.put("pennsylvania", "pa");
        STATE_ABBREVIATIONS.put("rhode island", "ri");
        STATE_ABBREVIATIONS.put("south carolina", "sc");
        STATE_ABBREVIATIONS.put("south dakota", "sd");
        STATE_ABBREVIATIONS.put("tennessee", "tn");
        STATE_ABBREVIATIONS.put("texas", "tx");
        STATE_ABBREVIATIONS.put("utah", "ut");
        STATE_ABBREVIATIONS.put("vermont", "vt");
        STATE_ABBREVIATIONS.put("virginia", "va");
        STATE_ABBREVIATIONS.put("washington", "wa");
        STATE_ABBREVIATIONS.put("west virginia", "wv");
        STATE_ABBREVIATIONS.put("wisconsin", "wi");
        STATE_ABBREVIATIONS.put("wyoming", "wy");
        // Several keys share a code, such as "district of columbia" and "washington dc", so the
        // mapping cannot be reversed.
        STATE_ABBREVIATIONS.put("american samoa", "as");
        STATE_ABBREVIATIONS.put("district of columbia", "dc");
        STATE_ABBREVIATIONS.put("washington dc", "dc");
        STATE_ABBREVIATIONS.put("federated states of micronesia", "fm");
        STATE_ABBREVIATIONS.put("micronesia", "fm");
        STATE_ABBREVIATIONS.put("guam", "gu");
        STATE_ABBREVIATIONS.put("marshall islands", "mh");
        STATE_ABBREVIATIONS.put("northern mariana islands", "mp");
        STATE_ABBREVIATIONS.put("palau", "pw");
        STATE_ABBREVIATIONS.put("puerto rico", "pr");
        STATE_ABBREVIATIONS.put("virgin islands", "vi");
        // The armed forces names map onto only three codes: ae for the Africa, Canada, Europe and
        // Middle East entries, aa for the Americas and ap for the Pacific.
        STATE_ABBREVIATIONS.put("armed forces africa", "ae");
        STATE_ABBREVIATIONS.put("armed forces americas", "aa");
        STATE_ABBREVIATIONS.put("armed forces canada", "ae");
        STATE_ABBREVIATIONS.put("armed forces europe", "ae");
        STATE_ABBREVIATIONS.put("armed forces middle east", "ae");
        STATE_ABBREVIATIONS.put("armed forces pacific", "ap");

        // Short forms beginning with "af" give the same codes as the full armed forces names
        // above.
        STATE_ABBREVIATIONS.put("af africa", "ae");
        STATE_ABBREVIATIONS.put("af americas", "aa");
        STATE_ABBREVIATIONS.put("af canada", "ae");
        STATE_ABBREVIATIONS.put("af europe", "ae");
        STATE_ABBREVIATIONS.put("af middle east", "ae");
        STATE_ABBREVIATIONS.put("af pacific", "ap");

    }

    /**
     * Returns the abbreviated state name.
     * @param stateName The name of a state
     * @return The abbreviated state name. Otherwise, stateName.
     */
    public static String abbreviate(final String stateName) {
        // Drops every character that is not an ASCII letter or space, then lower-cases with the US
        // locale so the result does not depend on the device locale. For example, "Washington,
        // D.C." becomes "washington dc" and returns "DC". Spaces are not collapsed, so "New  York"
        // with two spaces finds no match. A null name throws.
        String truncated = stateName.replaceAll("[^a-zA-Z ]", "").toLowerCase(Locale.US);
        if (STATE_ABBREVIATIONS.containsKey(truncated)) {
            return STATE_ABBREVIATIONS.get(truncated).toUpperCase(Locale.US);
        } else {
            // The unmatched input is returned untouched, punctuation and case included, not the
            // cleaned string.
            return stateName;
        }
    }
}
