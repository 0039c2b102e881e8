/*
 * Lets script code log a named event with optional parameters through the measurement proxy,
 * reusing the timestamp and origin of the container's current event, and returns UNDEFINED.
 */
package app.hits;

import android.os.Bundle;
import android.os.RemoteException;

import app.config.TaggedValue;

import app.util.TaggedHolder;

import proxy.MeasurementProxy;

import common.Assert;

public final class TrackEventFunction extends Builtin {
    public final MeasurementProxy measurementService;
    public final TaggedHolder containerHolder;

    public TrackEventFunction(MeasurementProxy measurementService, TaggedHolder containerHolder) {
        this.measurementService = measurementService;
        this.containerHolder = containerHolder;
    }

    @Override
    public final Value execute(TaggedValue taggedValue, Value... valueArr) {
        boolean paramsValid = true;
        boolean countValid = valueArr.length == 1 || valueArr.length == 2;
        Assert.checkArgument(countValid);
        Assert.checkArgument(valueArr[0] instanceof StringValue);
        SpecialValue specialValue = SpecialValue.UNDEFINED;
        // A missing second argument is treated as UNDEFINED, meaning no parameters; a second
        // argument, if given, must be UNDEFINED or a MapValue.
        Value value = valueArr.length > 1 ? valueArr[1] : specialValue;
        if (value != specialValue && !(value instanceof MapValue)) {
            paramsValid = false;
        }
        Assert.checkArgument(paramsValid);
        // The container held by containerHolder must have a current event, since its timestamp and
        // origin are read below.
        Event event = ((Container) this.containerHolder.target).currentEvent;
        String name = ((StringValue) valueArr[0]).value;
        // bundle stays null when there are no parameters.
        Bundle bundle = null;
        if (value != specialValue) {
            bundle = ValueUtils.toBundle(((MapValue) value).map);
        }
        // A RemoteException from the proxy is caught here, so the script call still completes and
        // returns normally.
        try {
            this.measurementService.logEvent(event.timestamp.getTime(), bundle, event.origin, name);
        } catch (RemoteException e) {
            "Error calling measurement proxy:".concat(String.valueOf(e.getMessage()));
        }
        return specialValue;
    }
}
