/*
 * Gates outgoing request submissions through one shared instance that is created under lock. It
 * filters by HTTP method and applies a token-bucket limit unless the container state is 2. It then
 * appends a timestamped QueuedRequest to the shared RequestQueue. enqueue returns false when a
 * request is refused and true once it is queued.
 */
package app.hits;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class RequestQueueManager implements RequestSink {
    public static final HashSet allowedMethods = new HashSet(Arrays.asList(new String[]{"GET", "HEAD", "POST", "PUT"}));
    public static RequestQueueManager instance = null;
    public static final Object lock = new Object();
    public final RequestQueue requestQueue;
    public final TokenBucket tokenBucket;

    public RequestQueueManager(Context context) {
        // The shared queue is created on first use; getInstance calls this under lock, so that
        // path builds only one.
        if (RequestQueue.instance == null) {
            RequestQueue.instance = new RequestQueue(context);
        }
        RequestQueue queue = RequestQueue.instance;
        TokenBucket bucket = new TokenBucket();
        this.requestQueue = queue;
        this.tokenBucket = bucket;
    }

    public static RequestQueueManager getInstance(Context context) {
        RequestQueueManager manager;
        synchronized (lock) {
            if (instance == null) {
                instance = new RequestQueueManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    public final boolean enqueue(String url, String method, String uniqueId, HashMap headers, String body) {
        // A null method skips this check; any other method outside the set is refused.
        if (method != null && !allowedMethods.contains(method)) {
            return false;
        }
        // When the container state is 2, no token is spent and requests are not limited.
        if (ContainerState.current().state != 2) {
            // Rate limit: one token every two seconds, at most 60 stored.
            TokenBucket bucket = this.tokenBucket;
            synchronized (bucket.lock) {
                long currentTimeMillis = System.currentTimeMillis();
                double tokens = bucket.tokens;
                // A full bucket gets no refill and lastRefill is moved on anyway, so idle time
                // spent at the limit is not banked.
                if (tokens < 60.0d) {
                    // For example, 0.4 tokens with 1200 ms since lastRefill gives a refill of 0.6
                    // and 1.0 tokens, so the request takes the last token; with 1000 ms instead,
                    // tokens would be 0.9 and the request would be refused.
                    double refill = ((double) (currentTimeMillis - bucket.lastRefill)) / 2000.0d;
                    if (refill > 0.0d) {
                        tokens = Math.min(60.0d, tokens + refill);
                        bucket.tokens = tokens;
                    }
                }
                bucket.lastRefill = currentTimeMillis;
                if (tokens >= 1.0d) {
                    bucket.tokens -= 1.0d;
                } else {
                    return false;
                }
            }
        }
        RequestQueue queue = this.requestQueue;
        queue.clock.getClass();
        long currentTimeMillis2 = System.currentTimeMillis();
        // Each request records its enqueue time from System.currentTimeMillis.
        queue.requests.add(new QueuedRequest(queue, queue, currentTimeMillis2, url, method, uniqueId, headers, body));
        return true;
    }
}
