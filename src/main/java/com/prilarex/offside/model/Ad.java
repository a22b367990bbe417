/*
 * Plain JSON-bound record for one advertisement: a target url and an image, with unknown fields
 * ignored.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad {
    @JsonProperty("url")
    public String mUrl;
    @JsonProperty("img")
    public String mImg;
}
