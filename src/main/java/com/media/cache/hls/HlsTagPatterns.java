/*
 * Holds precompiled regular expressions that extract values from HLS playlist tags, each returning
 * the value as capture group 1.
 */
package com.media.cache.hls;

import java.util.regex.Pattern;

public class HlsTagPatterns {
    public static final Pattern targetDurationPattern = Pattern.compile("#EXT-X-TARGETDURATION:(\\d+)\\b");
    /**
     * Group 1 takes any run of digits and dots, so "#EXTINF:9.009," yields "9.009".
     */
    public static final Pattern extInfPattern = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");

    public static final Pattern versionPattern = Pattern.compile("#EXT-X-VERSION:(\\d+)\\b");
    public static final Pattern mediaSequencePattern = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)\\b");

    /**
     * The method must be followed by optional spaces, then a comma or the end of input, so
     * "METHOD=AES-128X" does not match.
     */
    public static final Pattern methodPattern = Pattern.compile("METHOD=(NONE|AES-128|SAMPLE-AES|SAMPLE-AES-CENC|SAMPLE-AES-CTR)\\s*(,|$)");
    public static final Pattern keyFormatPattern = Pattern.compile("KEYFORMAT=\"(.+?)\"");
    public static final Pattern uriPattern = Pattern.compile("URI=\"(.+?)\"");
    /**
     * The IV value stops at the first comma, dot or asterisk.
     */
    public static final Pattern ivPattern = Pattern.compile("IV=([^,.*]+)");
}
