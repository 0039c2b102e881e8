/*
 * Holds the state and collaborators for loading one container, and starts the load as soon as it
 * is built. The constructor queues a gtm.load event in pendingEvents and hands a kind-3
 * DispatchTask to the executor. DispatchTask then reads and updates state, forbidden,
 * pendingEvents and pendingTimeout on this object. rescheduleTimeout replaces any earlier pending
 * refresh timer with a new one.
 */
package app.hits;

import android.content.Context;
import android.os.Bundle;

import app.bridge.BridgeClient;

import dispatch.Dispatcher;

import storage.TemplateValue;

import common.Assert;

import options.OptionsHolder;

import proxy.MeasurementProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ContainerLoader {
    public final BridgeClient config;
    public final String containerId;
    public final String containerName;
    public final Context context;
    public Container container;
    public final TemplateValue dataLayer;
    public final Dispatcher dispatcher;
    public final ExecutorService executor;
    /**
     * Set by a kind-3 DispatchTask from the FORBIDDEN_COUNT preference; when true, that task tries
     * source 1 before source 0.
     */
    public boolean forbidden;
    public final OptionsHolder clock;
    public final MeasurementProxy measurementProxy;
    /**
     * Events held until a kind-2 DispatchTask logs them; that task sets the list to null
     * afterwards.
     */
    public ArrayList pendingEvents;
    public ScheduledFuture pendingTimeout;
    public final String path;
    public final ScheduledExecutorService scheduler;
    /**
     * Load phase read from executor and scheduler threads: 1 at construction, which a kind-3 task
     * requires; 3 once queued events have been logged; kind-0 and kind-4 tasks act only on 2.
     */
    public volatile int state;

    public ContainerLoader(Context context, String containerId, String path, String containerName, BridgeClient config, Dispatcher dispatcher, ExecutorService executorService, ScheduledExecutorService scheduledExecutorService, MeasurementProxy measurementProxy, TemplateValue preferences) {
        OptionsHolder optionsHolder = OptionsHolder.INSTANCE;
        this.state = 1;
        this.pendingEvents = new ArrayList();
        this.pendingTimeout = null;
        this.forbidden = false;
        this.context = context;
        Assert.checkNotNull(containerId);
        this.containerId = containerId;
        this.config = config;
        Assert.checkNotNull(dispatcher);
        this.dispatcher = dispatcher;
        Assert.checkNotNull(executorService);
        this.executor = executorService;
        Assert.checkNotNull(scheduledExecutorService);
        this.scheduler = scheduledExecutorService;
        Assert.checkNotNull(measurementProxy);
        this.measurementProxy = measurementProxy;
        this.clock = optionsHolder;
        this.dataLayer = preferences;
        this.containerName = containerName;
        this.path = path;
        // Queued before the first task is submitted, so the load event is already in the list when
        // the pending events are flushed.
        this.pendingEvents.add(new Event("gtm.load", new Bundle(), "gtm", new Date(), false, measurementProxy));
        // Starts the load off the caller's thread; kind 3 asserts that state is still 1, so this
        // must follow the assignment above.
        executorService.execute(new DispatchTask(this, 3));
    }

    public static void rescheduleTimeout(ContainerLoader loader, long delayMillis) {
        Future future = loader.pendingTimeout;
        if (future != null) {
            // cancel(false) lets a refresh that is already running finish, but stops one that has
            // not started, so each call replaces the earlier timer.
            future.cancel(false);
        }
        // After delayMillis, a kind-1 task runs on the scheduler and only moves the refresh work
        // (kind 4) onto the executor.
        loader.pendingTimeout = loader.scheduler.schedule(new DispatchTask(loader, 1), delayMillis, TimeUnit.MILLISECONDS);
    }
}
