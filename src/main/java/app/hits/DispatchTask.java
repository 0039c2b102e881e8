/*
 * Drives a container load as a small state machine, where kind picks the step a task performs.
 * Kind 3 picks content sources and calls the dispatcher, passing this task along, and onResult
 * picks the next step. That step is a MeasurementTask when the result status equals Status.m.
 * Otherwise it is kind 2, which logs and drops the queued events, or, for refreshes, a new timer
 * via ContainerLoader.rescheduleTimeout. Kind 1 is the timer body and queues kind 4, which repeats
 * the dispatch with source 0 alone; kind 0 acts only once state is 2.
 */
package app.hits;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import common.Assert;

import measurement.tasks.MeasurementTask;

import proxy.MeasurementProxy;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final ContainerLoader loader;

    public DispatchTask(ContainerLoader containerLoader, int i) {
        this.kind = i;
        this.loader = containerLoader;
    }

    /**
     * Only a kind-3 task moves on to flushing queued events when the status is not Status.m; every
     * other kind sets a new timer instead, so a refresh with that status is retried rather than
     * flushing again.
     */
    public void onResult(Result result) {
        Executor executor;
        Runnable runnable;
        switch (this.kind) {
            case 3:
                if (result.status == Status.m) {
                    executor = this.loader.executor;
                    runnable = new MeasurementTask(this.loader, result, 6);
                } else {
                    executor = this.loader.executor;
                    runnable = new DispatchTask(this.loader, 2);
                }
                executor.execute(runnable);
                return;

            default:
                if (result.status == Status.m) {
                    this.loader.executor.execute(new MeasurementTask(this.loader, result, 6));
                    return;
                } else {
                    ContainerLoader containerLoader = this.loader;
                    // The delay is one hour (3600000 ms) plus whatever randomInRange returns for
                    // bounds 600000 and 86400000 ms; if it returned 600000, the next refresh would
                    // come 4200000 ms (70 minutes) later.
                    ContainerLoader.rescheduleTimeout(containerLoader, 3600000L + containerLoader.dataLayer.randomInRange(600000L, 86400000L));
                    return;
                }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.loader.state == 2) {
                    // Called for its side effect of creating the shared request queue manager from
                    // the container's context before the state holder is applied.
                    RequestQueueManager.getInstance(this.loader.container.context);
                    StateHolder stateHolder = StateHolder.instance;
                    // StateHolder is created lazily here and kept in its static field for later
                    // tasks.
                    if (stateHolder == null) {
                        stateHolder = new StateHolder();
                        StateHolder.instance = stateHolder;
                    }
                    stateHolder.apply();
                    return;
                }
                return;

            case 1: {
                ContainerLoader owner = this.loader;
                // Kind 1 runs on the scheduler, so the refresh itself is moved to the executor
                // instead.
                owner.executor.execute(new DispatchTask(this.loader, 4));
                return;
            }
            case 2: {
                // Logs the events queued so far and stops queueing further ones.
                this.loader.state = 3;
                ArrayList arrayList = this.loader.pendingEvents;
                // The null check makes a second kind-2 run do nothing once the list has been
                // cleared.
                if (arrayList != null) {
                    int length = arrayList.size();
                    int i = 0;
                    while (i < length) {
                        Object obj = arrayList.get(i);
                        i++;
                        Event event = (Event) obj;
                        // Events not marked deliverable are dropped without being logged.
                        if (event.deliverable) {
                            // The catch sits inside the loop, so one failed call still lets the
                            // remaining events be logged.
                            try {
                                MeasurementProxy measurementProxy = this.loader.measurementProxy;
                                String name = event.name;
                                Bundle bundle = event.params;
                                measurementProxy.logEvent(event.timestamp.getTime(), bundle, "app", name);
                            } catch (RemoteException e) {
                                Context context = this.loader.context;
                                try {
                                    Assert.checkNotNull(context);
                                } catch (Exception unused) {
                                }
                            }
                        }
                    }
                    this.loader.pendingEvents = null;
                    return;
                }
                return;
            }
            case 3: {
                // The first load must run before any other step has advanced state.
                Assert.checkState(this.loader.state == 1);
                ArrayList urls = new ArrayList();
                this.loader.forbidden = false;
                ContainerState containerState = ContainerState.current();
                String containerId = this.loader.containerId;
                // When the current container state is 2 for this same id, only source 0 is tried
                // and source 2 is not appended.
                if (containerState.state == 2 && containerState.containerId.equals(containerId)) {
                    urls.add(0);
                } else {
                    // A stored count of zero or below, or a missing key, leaves forbidden false;
                    // for example, a count of 3 gives the order 1, 0, 2, while 0 gives 0, 1, 2.
                    this.loader.forbidden = Math.max(0L, this.loader.dataLayer.getPreferences().getLong("FORBIDDEN_COUNT", 0L)) > 0;
                    if (!this.loader.forbidden) {
                        urls.add(0);
                        urls.add(1);
                    } else {
                        urls.add(1);
                        urls.add(0);
                    }
                    urls.add(Integer.valueOf(2));
                }
                ContainerLoader containerLoader = this.loader;
                // This task is handed over itself, so its kind (3) decides what onResult does.
                containerLoader.dispatcher.dispatch(containerLoader.containerId, containerLoader.path, containerLoader.containerName, urls, this, containerLoader.dataLayer);
                return;
            }
            default: {
                // Refreshes assume the load has reached state 2.
                Assert.checkState(this.loader.state == 2);
                ContainerState containerState = ContainerState.current();
                String containerId = this.loader.containerId;
                // When the container state is already 2 for this id, the refresh does nothing and
                // no new timer is set from here.
                if (containerState.state != 2 || !containerState.containerId.equals(containerId)) {
                    ArrayList urls = new ArrayList();
                    urls.add(Integer.valueOf(0));
                    ContainerLoader containerLoader = this.loader;
                    containerLoader.dispatcher.dispatch(containerLoader.containerId, containerLoader.path, containerLoader.containerName, urls, this, containerLoader.dataLayer);
                }
                return;
            }
        }
    }
}
