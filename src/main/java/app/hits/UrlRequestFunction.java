/*
 * Turns a script map describing an HTTP request into a call to RequestQueueManager.enqueue. Each
 * field is checked in turn: url must be a string, and method defaults to GET and must be one of
 * the allowed methods. uniqueId may be missing, null or a string, headers may be missing or a map,
 * and body may be missing or a string. The result of enqueue is not passed back, and the function
 * returns UNDEFINED either way.
 */
package app.hits;

import app.config.TaggedValue;

import common.Assert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UrlRequestFunction extends Builtin {
    public static final HashSet allowedMethods = new HashSet(Arrays.asList(new String[]{"GET", "HEAD", "POST", "PUT"}));
    /**
     * Held as a RequestSink but cast to RequestQueueManager before use; the constructor only
     * accepts that type.
     */
    public final RequestSink queue;

    public UrlRequestFunction(RequestQueueManager requestQueueManager) {
        this.queue = requestQueueManager;
    }

    @Override
    public final Value execute(TaggedValue taggedValue, Value... valueArr) {
        Assert.checkArgument(valueArr.length == 1);
        Assert.checkArgument(valueArr[0] instanceof MapValue);
        Value urlValue = valueArr[0].get("url");
        Assert.checkArgument(urlValue instanceof StringValue);
        String url = ((StringValue) urlValue).value;
        Value methodValue = valueArr[0].get("method");
        SpecialValue undefined = SpecialValue.UNDEFINED;
        // Only an absent method gets GET; an explicit method that is not a string still fails the
        // check below.
        if (methodValue == undefined) {
            methodValue = new StringValue("GET");
        }
        Assert.checkArgument(methodValue instanceof StringValue);
        String method = ((StringValue) methodValue).value;
        // An unsupported method fails Assert.checkArgument here, whereas enqueue would only return
        // false.
        Assert.checkArgument(allowedMethods.contains(method));
        Value uniqueIdValue = valueArr[0].get("uniqueId");
        SpecialValue nullValue = SpecialValue.NULL;
        Assert.checkArgument(uniqueIdValue == undefined || uniqueIdValue == nullValue || uniqueIdValue instanceof StringValue);
        String body = null;
        String uniqueId;
        // Both UNDEFINED and NULL give a null uniqueId.
        if (uniqueIdValue != undefined && uniqueIdValue != nullValue) {
            uniqueId = ((StringValue) uniqueIdValue).value;
        } else {
            uniqueId = null;
        }
        Value headersValue = valueArr[0].get("headers");
        Assert.checkArgument(headersValue == undefined || headersValue instanceof MapValue);
        HashMap headers = new HashMap();
        // An absent headers entry gives null, while a map with no string values gives an empty
        // map.
        if (headersValue == undefined) {
            headers = null;
        } else {
            // Only string-valued headers are kept.
            for (Map.Entry entry : (Set<Map.Entry>) ((MapValue) headersValue).map.entrySet()) {
                String key = (String) entry.getKey();
                Value value = (Value) entry.getValue();
                if (!(value instanceof StringValue)) {
                    continue;
                }
                headers.put(key, ((StringValue) value).value);
            }
        }
        Value bodyValue = valueArr[0].get("body");
        Assert.checkArgument(bodyValue == undefined || bodyValue instanceof StringValue);
        // body stays null when absent.
        if (bodyValue != undefined) {
            body = ((StringValue) bodyValue).value;
        }
        if (!method.equals("GET")) {
            method.equals("HEAD");
        }
        RequestQueueManager requestQueueManager = (RequestQueueManager) this.queue;
        Object[] formatArgs = new Object[5];
        formatArgs[0] = url;
        formatArgs[1] = method;
        formatArgs[2] = uniqueId;
        formatArgs[3] = headers;
        formatArgs[4] = body;
        requestQueueManager.enqueue(url, method, uniqueId, headers, body);
        String.format("QueueRequest:\n  url = %s,\n  method = %s,\n  uniqueId = %s,\n  headers = %s,\n  body = %s", formatArgs);
        return undefined;
    }
}
