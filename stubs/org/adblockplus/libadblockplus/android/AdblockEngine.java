// Stand-in for the closed adblock engine library (org.adblockplus.libadblockplus): the engine that
// decides which requests are refused. It reads the filter list patterns.ini in its base directory
// and matches URLs against its request rules: plain substrings, "||" (the domain or one of its
// subdomains), "|" (start or end of the URL), "*" (any run of characters) and "^" (a separator),
// with "@@" marking an exception. Comments ("!"), headers ("[...]"), element hiding rules ("##")
// and rules with options ("$...") or regular expressions ("/.../") are skipped. A patterns.ini kept
// in the engine's storage form counts only the lines of its "[Subscription filters]" sections.
package org.adblockplus.libadblockplus.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AdblockEngine {
    static final String FILTER_FILE = "patterns.ini";
    private static final String FILTER_SECTION = "[Subscription filters]";

    private volatile boolean enabled;
    private volatile List<Pattern> blockingRules = Collections.emptyList();
    private volatile List<Pattern> exceptionRules = Collections.emptyList();

    AdblockEngine(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether a request rule matches the URL and no exception rule does. */
    public boolean matches(String url) {
        if (url == null || !matchesAny(blockingRules, url)) {
            return false;
        }
        return !matchesAny(exceptionRules, url);
    }

    private static boolean matchesAny(List<Pattern> rules, String url) {
        for (Pattern rule : rules) {
            if (rule.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }

    /** Reads the filter list; a missing or unreadable file leaves the engine without rules. */
    void loadFilters(File filterFile) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filterFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean storageForm = lines.contains(FILTER_SECTION);
        boolean inFilters = !storageForm;
        List<Pattern> blocking = new ArrayList<>();
        List<Pattern> exceptions = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("[")) {
                if (storageForm) {
                    inFilters = line.equals(FILTER_SECTION);
                }
                continue;
            }
            if (!inFilters || line.isEmpty() || line.startsWith("!")) {
                continue;
            }
            if (line.contains("##") || line.contains("#@#") || line.contains("#?#") || line.contains("#$#")) {
                continue;
            }
            if (line.indexOf('$') >= 0 || (line.length() > 1 && line.startsWith("/") && line.endsWith("/"))) {
                continue;
            }
            boolean exception = line.startsWith("@@");
            Pattern pattern = toPattern(exception ? line.substring(2) : line);
            if (pattern != null) {
                (exception ? exceptions : blocking).add(pattern);
            }
        }
        blockingRules = blocking;
        exceptionRules = exceptions;
    }

    /** Turns one request rule into a case-insensitive pattern; null for a rule with no text. */
    static Pattern toPattern(String rule) {
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int end = rule.length();
        if (rule.startsWith("||")) {
            // scheme, then optionally any subdomains in front of the domain
            regex.append("^[a-z][a-z0-9+.-]*://+([^/?#]*\\.)?");
            start = 2;
        } else if (rule.startsWith("|")) {
            regex.append('^');
            start = 1;
        }
        boolean anchoredEnd = end > start && rule.charAt(end - 1) == '|';
        if (anchoredEnd) {
            end--;
        }
        if (rule.substring(start, end).replace("*", "").isEmpty()) {
            return null;
        }
        for (int i = start; i < end; i++) {
            char c = rule.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '^') {
                // anything but a letter, digit, "_", "-", "." or "%", or the end of the URL
                regex.append("(?:[^\\w.%-]|$)");
            } else if (Character.isLetterOrDigit(c)) {
                regex.append(c);
            } else {
                regex.append('\\').append(c);
            }
        }
        if (anchoredEnd) {
            regex.append('$');
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }
}
