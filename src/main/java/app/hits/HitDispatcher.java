/*
 * Formats values for logs, reports the screen's size and default locale, and logs warnings for
 * discarded hits, built on the tracker base class. Discard warnings prefix the given reason with a
 * fixed text and attach either the hit's string form or the parameters joined as key=value pairs.
 * storeInstance publishes this object to the static instance field only when variant is 0, and
 * collectScreenInfo needs the tracker initialized first.
 */
package app.hits;

import android.content.Context;
import android.util.DisplayMetrics;

import app.text.StringBuilders;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HitDispatcher extends BaseTracker {
    public static HitDispatcher instance;
    // Selects the behaviour of storeInstance(); only variant 0 registers itself as the shared instance.
    public final int variant;

    public HitDispatcher(TrackerConfig trackerConfig, int variant) {
        super(trackerConfig);
        this.variant = variant;
    }

    // Formats a value for logging; numbers of 100 or more become their order-of-magnitude range.
    public static final String abbreviate(Object obj) {
        if (obj == null) {
            return null;
        }
        long longValue;
        if (obj instanceof Integer) {
            longValue = (long) ((Integer) obj).intValue();
        } else {
            if (obj instanceof Long) {
                longValue = ((Long) obj).longValue();
            } else {
                if (obj instanceof Boolean) {
                    return obj.toString();
                }
                // Other types are not shown; only the class name of a Throwable is logged, and
                // anything else becomes "-".
                return obj instanceof Throwable ? obj.getClass().getCanonicalName() : "-";
            }
        }
        if (Math.abs(longValue) < 100) {
            return obj.toString();
        }
        String str2;
        // The sign is read from the text so negative values keep a leading minus on both bounds.
        if (obj.toString().charAt(0) == '-') {
            str2 = "-";
        } else {
            str2 = "";
        }
        String str = String.valueOf(Math.abs(longValue));
        // Bounds come from the digit count, e.g. 4567 gives "1000...9999" and -250 gives
        // "-100...-999".
        long round = Math.round(Math.pow(10.0d, (double) (str.length() - 1)));
        long round2 = Math.round(Math.pow(10.0d, (double) str.length()) - 1.0d);
        StringBuilder stringBuilder = StringBuilders.newBuilder(str2);
        stringBuilder.append(round).append("...").append(str2).append(round2);
        return stringBuilder.toString();
    }

    private void resetState() {
    }

    private void releaseState() {
    }

    @Override
    public final void storeInstance() {
        if (variant == 0) {
            // The lock on the class orders this write with other code synchronizing on
            // HitDispatcher.class.
            synchronized (HitDispatcher.class) {
                instance = this;
            }
        }
    }

    public ScreenInfo collectScreenInfo() {
        // Checked before reading the environment so an uninitialized tracker fails here.
        checkInitialized();
        Context context = (Context) getEnvironment().context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.locale = ValueUtils.toLanguageTag(Locale.getDefault());
        screenInfo.width = displayMetrics.widthPixels;
        screenInfo.height = displayMetrics.heightPixels;
        return screenInfo;
    }

    public void logDiscardedHit(Hit hit, String str) {
        String hitString = hit.toString();
        logWarning("Discarding hit. ".concat(str), hitString);
    }

    public void logDiscardedParams(String str, HashMap<String, String> hashMap) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry entry : hashMap.entrySet()) {
            // Commas go only between pairs, so {a=1, b=2} gives "a=1,b=2" in HashMap iteration
            // order, and an empty map gives "".
            if (stringBuilder.length() > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append((String) entry.getKey()).append('=').append((String) entry.getValue());
        }
        logWarning("Discarding hit. ".concat(str), stringBuilder.toString());
    }
}
