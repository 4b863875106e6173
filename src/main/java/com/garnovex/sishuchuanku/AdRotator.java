/*
 * Picks which ad network fills a banner container and swaps banners over time. The constructor
 * builds a name-to-weight map from built-in defaults, overridden by configuration strings from
 * AppConfig, and reads an optional showAd switch from it. Each loadNextAd call keeps a banner that
 * has loaded or is still inside its 30-second request window. Otherwise it releases the current
 * provider through removeAd, draws a number in 0..99 against the cumulative weights, and creates
 * and shows the matching provider.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class AdRotator {
    private final static Logger log = LoggerFactory.getLogger();

    /**
     * Order matters: weights are matched to networks by position, and loadNextAd walks networks in
     * this order when laying out weight ranges and choosing its fallback.
     */
    public final static String[] networks = {"admob", "adtouch", "youmi", "smartmad"};
    private int[] weights = {50, 0, 50, 0};
    /**
     * Maps a network name to an Integer weight; a configured map may also carry a showAd entry,
     * and names missing from it count as weight 0.
     */
    private HashMap weightMap = new HashMap(10);
    private boolean adEnabled;

    private Activity activity = null;
    private ViewGroup container = null;
    private AdProvider currentAd = null;
    /**
     * Set at the start of each replacement in loadNextAd, and read only while the current provider
     * reports Requesting.
     */
    private long lastRequestTime = 0;

    public AdRotator(final Activity activity, final ViewGroup adContainer) {
        this.adEnabled = true;
        this.activity = activity;
        this.container = adContainer;

        for (int i = 0, N = networks.length; i < N; ++i) {
            int w = 0;
            if (i < weights.length) {
                w = weights[i];
            }
            weightMap.put(networks[i], Integer.valueOf(w));
        }

        if (this.activity != null) {
            final AppConfig appConfig = AppConfig.getInstance(this.activity);
            Map adCfg = parseWeights(appConfig.adConfig);
            // Precedence: appConfig.adConfig first, then the market-specific entry of propAdCfg,
            // then its defads entry. The first that yields at least one weight replaces the whole
            // map, so any network it omits drops to weight 0.
            if (adCfg != null && adCfg.size() > 0) {
                weightMap.clear();
                weightMap.putAll(adCfg);
            } else {
                Map settings = parseSettings(appConfig.propAdCfg);
                if (settings != null && settings.size() > 0) {
                    boolean done = false;

                    // For example, a market value of demo looks up the key demo_ads.
                    String key = appConfig.market + "_ads";
                    adCfg = parseWeights((String)settings.get(key));
                    if (adCfg != null && adCfg.size() > 0) {
                        weightMap.clear();
                        weightMap.putAll(adCfg);
                        done = true;
                    }

                    if (!done) {
                        adCfg = parseWeights((String)settings.get("defads"));
                        if (adCfg != null && adCfg.size() > 0) {
                            weightMap.clear();
                            weightMap.putAll(adCfg);
                        }
                    }
                }
            }

            // A showAd entry of 0, written in a weight string such as showAd:0, makes every
            // loadNextAd a no-op; any other value, or no entry, leaves ads enabled.
            final Integer enabledAd = (Integer)weightMap.get("showAd");
            if (enabledAd != null) {
                this.adEnabled = enabledAd.intValue() != 0;
                log.info("HasAd: " + this.adEnabled);
            } else {
                this.adEnabled = true;
            }
        }
    }

    // Format:
    // name1=value1; name2=value2;
    private static Map parseSettings(final String settings) {
        // Splits on semicolons, then on the first equals sign, trimming both sides, so a=1; b = 2
        // gives {a=1, b=2}. Empty pieces, pieces with no equals sign or no name before it are
        // skipped, and a repeated name keeps its last value. Null or empty input returns null,
        // otherwise a map that may be empty.
        Map result = null;
        if (settings != null && settings.length() > 0) {
            result = new HashMap(10);
            final int N = settings.length();
            int pos = 0;
            int next;
            String token;
            while (pos < N) {
                token = null;
                next = settings.indexOf(";", pos);
                if (next >= 0) {
                    token = settings.substring(pos, next);
                    pos = next + 1;
                } else {
                    token = settings.substring(pos);
                    pos = N;
                }
                if (token != null && token.length() > 0) {
                    String name = null;
                    String value = null;
                    next = token.indexOf("=");
                    if (next > 0) {
                        name = token.substring(0, next).trim();
                        value = token.substring(next + 1).trim();
                        result.put(name, value);
                    }
                }
            }
        }
        return result;
    }

    // Format:
    // name1:weight1,name2:weight2,
    private static Map parseWeights(final String weights) {
        // Splits on commas, then on the first colon, so admob:70,youmi:30 gives {admob=70,
        // youmi=30}. Pieces with no name before a colon are skipped, and a repeated name keeps its
        // last weight. Null or empty input returns null.
        Map weightMap = null;
        if (weights != null && weights.length() > 0) {
            weightMap = new HashMap(10);
            final int N = weights.length();
            int pos = 0;
            int next;
            String token;
            while (pos < N) {
                token = null;
                next = weights.indexOf(",", pos);
                if (next >= 0) {
                    token = weights.substring(pos, next);
                    pos = next + 1;
                } else {
                    token = weights.substring(pos);
                    pos = N;
                }
                if (token != null && token.length() > 0) {
                    next = token.indexOf(":");
                    if (next > 0) {
                        String name = token.substring(0, next).trim();
                        int weight = StringUtil.toIntOrDefault(token.substring(next + 1).trim(), 0);
                        weightMap.put(name, Integer.valueOf(weight));
                    }
                }
            }
        }
        return weightMap;
    }

    public final void loadNextAd() {
        if (!adEnabled) {
            return;
        }

        AdStatus adStatus = AdStatus.None;

        if (null != currentAd) {
            adStatus = currentAd.getStatus();
            if (AdStatus.Requesting == adStatus) {
                // a pending request gets 30 seconds before it is replaced
                long time = System.currentTimeMillis();
                if (time - lastRequestTime <= 30 * 1000) {
                    return;
                }
            } else if (AdStatus.Got == adStatus) {
                // A loaded banner is kept indefinitely; only an unfinished request is ever
                // replaced.
                return;
            }
        }

        // Releasing first means the container never holds two banners, and the timer restarts for
        // the new request.
        removeAd();
        lastRequestTime = System.currentTimeMillis();

        AdProvider adProvider = null;

        if (container != null) {
            int firstAdIndex = -1;
            int targetIndex = -1;

            int wSum = 0;
            Integer weightEntry = null;
            int w = 0;
            String name = null;
            // The draw in 0..99 is matched against the cumulative weights of networks with nonzero
            // weight, in array order. With the defaults, admob covers 0..49 and youmi 50..99, so a
            // draw of 73 selects youmi. Any range above 99 is never reached.
            final int randValue = ((int) (Math.random() * 100)) % 100;
            final int N = networks.length;
            int i = 0;
            while (i < N) {
                name = networks[i];
                weightEntry = (Integer) weightMap.get(name);
                w = 0;
                if (null != weightEntry) {
                    w = weightEntry.intValue();
                }
                if (w == 0) {
                    i++;
                    continue;
                }
                if (firstAdIndex < 0) {
                    firstAdIndex = i;
                }

                int bottom = wSum;
                wSum += w;
                if (randValue >= bottom && randValue < wSum) {
                    targetIndex = i;
                    break;
                }
                i++;
            }

            // no weight range matched: fall back to the first enabled network
            if (targetIndex < 0) {
                // For example, with only admob:20 configured, draws 20..99 match no range and
                // still select admob.
                targetIndex = firstAdIndex;
            }

            // When every weight is 0, firstAdIndex is still -1, so the name is empty and the final
            // else branch below creates an AdMobProvider.
            if (targetIndex >= N || targetIndex < 0) {
                name = "";
            } else {
                name = networks[targetIndex];
            }

            log.info("Gen ad: " + name);

            if ("adtouch".equals(name)) {
                adProvider = new AdTouchProvider(activity, container);
            } else if ("admob".equals(name) || "casee".equals(name) || "wooboo".equals(name)) {
                adProvider = new AdMobProvider(activity, container);
            } else if ("smartmad".equals(name)) {
                adProvider = new SmartMadProvider(activity, container);
            } else if ("youmi".equals(name) || "wiyun".equals(name)) {
                adProvider = new YoumiProvider(activity, container);
            } else  {
                adProvider = new AdMobProvider(activity, container);
            }
        }

        currentAd = adProvider;

        if (currentAd == null) {
            log.debug("Failed to create ad");
            return;
        }

        currentAd.showAd();
    }

    /**
     * Leaves currentAd null, so the next loadNextAd requests a new ad whatever the previous status
     * was.
     */
    public final void removeAd() {
        if (null != container) {
            container.removeAllViews();
        }
        if (null != currentAd) {
            currentAd.release();
        }
        currentAd = null;
    }

}
