/*
 * Reads the Cache-Control head from a map of heads into an immutable policy of two flags and a
 * max-age. Head names match case-insensitively. Directives are split on commas, trimmed and
 * lower-cased, so "No-Store" counts. Unknown directives are skipped.
 */
package com.prilelor.cn_xbhy.fun.response;

import java.util.Map;

/**
 * The cache policy of a request, read from its Cache-Control head. maxAgeSeconds is -1 when the
 * head gives no max-age.
 */
public class CacheControl {

    private static final String HEAD = "Cache-Control";

    public final boolean noCache;

    public final boolean noStore;

    public final int maxAgeSeconds;

    private CacheControl(boolean noCache, boolean noStore, int maxAgeSeconds) {
        this.noCache = noCache;
        this.noStore = noStore;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public static CacheControl parse(Map<String, String> heads) {
        boolean noCache = false;
        boolean noStore = false;
        int maxAgeSeconds = -1;
        // Every entry is scanned. If several keys differ only in case, all of them add to the
        // result, and a later max-age overrides an earlier one.
        for (Map.Entry<String, String> head : heads.entrySet()) {
            if (!HEAD.equalsIgnoreCase(head.getKey())) {
                continue;
            }
            // For example "no-cache, max-age=60".
            for (String directive : head.getValue().split(",")) {
                directive = directive.trim().toLowerCase();
                if (directive.equals("no-cache")) {
                    noCache = true;
                } else if (directive.equals("no-store")) {
                    noStore = true;
                } else if (directive.startsWith("max-age=")) {
                    try {
                        // "max-age=60" yields 60. "max-age= 60" yields 60 as well, because the
                        // number part is trimmed too.
                        maxAgeSeconds = Integer.parseInt(directive.substring("max-age=".length()).trim());
                    } catch (NumberFormatException e) {
                        // A non-number such as "max-age=abc" resets the value to -1, even if an
                        // earlier directive had set one.
                        maxAgeSeconds = -1;
                    }
                }
            }
        }
        return new CacheControl(noCache, noStore, maxAgeSeconds);
    }
}
