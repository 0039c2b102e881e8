/*
 * Tracks each screen's lifecycle state, time spent and attached data, keeps a running foreground
 * session time, and turns every parsed in-app message into a flow that emits when its conditions
 * hold. Activity callbacks and per-activity FragmentStateMonitor callbacks feed onCreated,
 * onStarted, onResumed, onPaused, onStopped and onDestroyed, which write into screenTrackerMap,
 * while clockObserver adds elapsed time on each clock value. Raised events go through an unlimited
 * channel into the shared eventsFlow. processMessages must run again whenever the parsed messages
 * change: it cancels the previous collectors and launches one per message, which displays it and
 * records its id, or drops it when display fails.
 */
package sdk.main.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle.State.CREATED
import androidx.lifecycle.Lifecycle.State.RESUMED
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.ProcessLifecycleOwner
import ir.beltetra.android.sdk.prefs.CampaignDataPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import sdk.main.core.ext.MapStateFlow
import sdk.main.core.ext.nowMs
import sdk.main.core.ext.refreshWith
import sdk.main.core.inappmessaging.model.message.EventModel
import sdk.main.core.inappmessaging.model.message.IAMMessage
import sdk.main.core.inappmessaging.model.message.accepts
import sdk.main.core.inappmessaging.model.message.doesScreenCompliesTo
import java.util.HashMap

/**
 * Every activity and fragment callback returns early when activityAndFragmentAutoTracking is
 * false; screens then change only through direct calls such as customNavigatedTo.
 */
internal class ModuleIAMFlows(val iamModule: ModuleIAM) :
    Application.ActivityLifecycleCallbacks,
    ModuleEvents.InTrackEventListener {

    //Counting prefs
    private val campaignDataPrefs = CampaignDataPrefs()

    //screen counters
    val screenTrackerMap = MapStateFlow(hashMapOf<ScreenUnion, ScreenData>())

    // In app messaging related flows and collectors
    private val eventsChannel = Channel<EventModel>(Channel.UNLIMITED)
    /**
     * Started eagerly on IAMScope, so the channel is drained from construction on and shareIn is
     * its single consumer. With the default replay of 0, an event reaches only collectors
     * subscribed when it is emitted, so a message flow built later never sees earlier events.
     */
    private val eventsFlow = eventsChannel.consumeAsFlow().shareIn(IAMScope, SharingStarted.Eagerly)


    //===session data

    val sessionTotalTime = MutableStateFlow(0L)
    /**
     * Time of the last clock value, used for session deltas; it starts at construction time, so
     * the first counted delta runs from then.
     */
    var sessionTotalTimeLastTimeCheck = nowMs
    @Keep
    val clockObserver: Job = IAMScope.launch(context = Dispatchers.Main) {
        clock.collectLatest {
            screenTrackerMap.forEach { (_, u) ->
                if (u.state.isAtLeast(RESUMED)) {
                    u.timeSpentOn = u.timeSpentOn + (it - u.lastTimeCheck)
                }
                // Moving lastTimeCheck even for screens that are not resumed keeps background gaps
                // from being counted once the screen resumes.
                u.lastTimeCheck = it
            }
            //session time
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(RESUMED)) {
                // Session time grows only while the process lifecycle is RESUMED, meaning the app
                // is in the foreground.
                sessionTotalTime.value =
                    sessionTotalTime.value + it - sessionTotalTimeLastTimeCheck
            }
            sessionTotalTimeLastTimeCheck = it
        }
    }

    /**
     * Holds one FragmentStateMonitor per FragmentActivity; entries are removed on destroy so
     * destroyed activities are not kept.
     */
    private val activityToFragmentStateMonitorMap: HashMap<FragmentActivity, FragmentStateMonitor> =
        hashMapOf()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!activityAndFragmentAutoTracking) return

        onCreated(activity.screenUnion)

        (activity as? FragmentActivity)?.apply {
            // This also runs from onActivityStarted; the containsKey check in
            // ensureFragmentStateMonitor makes the second call a no-op.
            ensureFragmentStateMonitor(this)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (!activityAndFragmentAutoTracking) return
        onDestroyed(activity.screenUnion)

        (activity as? FragmentActivity)?.apply {
            removeFragmentStateMonitor(this)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (!activityAndFragmentAutoTracking) return


        onPaused(activity.screenUnion)
    }

    override fun onActivityResumed(activity: Activity) {

        if (!activityAndFragmentAutoTracking) return
        onResumed(activity.screenUnion)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (!activityAndFragmentAutoTracking) return

    }

    override fun onActivityStarted(activity: Activity) {
        if (!activityAndFragmentAutoTracking) return
        onStarted(activity.screenUnion)


        (activity as? FragmentActivity)?.apply {
            ensureFragmentStateMonitor(this)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (!activityAndFragmentAutoTracking) return

        onStopped(activity.screenUnion)
    }

    /**
     * Replaces any existing entry with a new ScreenData in CREATED, so the old entry's time and
     * data for the same union are gone.
     */
    internal fun onCreated(union: ScreenUnion) {
        screenTrackerMap[union] = ScreenData(state = CREATED)
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onCreated ${union.screenTitle}")
        }
    }

    internal fun onDestroyed(union: ScreenUnion) {
        // Once removed, later callbacks for this union find no entry and only log.
        screenTrackerMap.remove(union)
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onDestroyed ${union.screenTitle}")
        }
    }

    override fun onEventRaised(
        key: String,
        data: Map<String, Any?>?,
        operation: UserDetails<*>?,
        instant: UtilsTime.Instant,
        isT2: Boolean,
        isRevenue: Boolean,
    ) {
        try {
            // A null data map becomes an empty one; instant, isT2 and isRevenue are not used here.
            val tmpEventData = EventModel(key, data ?: HashMap<String, Any?>(), operation)
            // trySend never suspends. If no receiver is ready at that moment, the event waits in
            // the channel's buffer.
            eventsChannel.trySend(tmpEventData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun onPaused(union: ScreenUnion) {
        // Moving back to STARTED stops the clock adding time to this screen; unions with no entry
        // are ignored apart from the log.
        val old = screenTrackerMap[union]
        old?.apply {
            state = STARTED
        }
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onPaused ${union.screenTitle}")
        }
    }

    internal fun onResumed(union: ScreenUnion) {

        val old = screenTrackerMap[union]
        old?.apply {
            // Resetting the check time means the next clock value counts only time since this
            // resume.
            lastTimeCheck = nowMs
            state = RESUMED
            // Each resume of any tracked screen increases the stored view count of every parsed
            // message; generateMessageFlow compares this count with activityViews.
            iamModule.parsedMessages.forEach { (_, u) ->
                campaignDataPrefs.increaseScreenViewCount(u)
            }
        }
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onResumed ${union.screenTitle}")
        }
    }

    internal fun onStarted(union: ScreenUnion) {

        val old = screenTrackerMap[union]
        old?.apply {
            state = STARTED
        }
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onStarted ${union.screenTitle}")
        }
    }

    /**
     * Stopping drops the state to CREATED; as with the other transitions, only an existing entry
     * changes.
     */
    internal fun onStopped(union: ScreenUnion) {
        val old = screenTrackerMap[union]
        old?.apply {
            state = CREATED
        }
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] onStopped ${union.screenTitle}")
        }
    }

    // Used to keep track of flows and their collecting jobs
    private var messagesFlows: List<Flow<IAMMessage?>> = mutableListOf()
    /**
     * Holds one job per entry of messagesFlows, in the same order; the next processMessages
     * cancels them all.
     */
    private var messagesFlowsJobs: List<Job?> = mutableListOf()
    /**
     * lateinit because no scope exists before the first processMessages call, hence the
     * isInitialized check before cancelling.
     */
    private lateinit var collectScope: CoroutineScope
    /**
     * Ids of displayed messages; the final filter in generateMessageFlow blocks later emissions of
     * any message whose id is listed here.
     */
    var shownMessageIds = mutableListOf<String>()

    fun processMessages() {
        CoreInternal.sharedInstance()?.L?.i("[ModuleIAMFlows] start processing messages ${iamModule.parsedMessages}")

        //start or stop ticker
        if (iamModule.parsedMessages.isEmpty()) stopClockInvalidation()
        else startClockInvalidation()

        // Close any active jobs and scope before creating new ones
        messagesFlowsJobs.forEach {
            it?.cancel()
        }
        if (this::collectScope.isInitialized) collectScope.cancel()

        // SupervisorJob keeps a failure in one message collector from cancelling the other
        // collectors.
        collectScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // One flow per parsed message; the id from the map key is not used, the flow works on the
        // message itself.
        messagesFlows = iamModule.parsedMessages.map { (id, message) -> generateMessageFlow(message) }
        messagesFlowsJobs = messagesFlows.map { flow ->
            collectScope.launch(Dispatchers.Main) {
                flow.collectLatest { message ->
                    message?.let { iAMMessage ->
                        CoreInternal.sharedInstance()?.L?.i("[ModuleIAMFlows] GoingToShow $iAMMessage")

                        try {
                            iamModule.displayProperMessage(iAMMessage)
                            // A message with a null id is recorded as the string "null".
                            shownMessageIds.add(iAMMessage.id ?: "null")
                            CoreInternal.sharedInstance()?.L?.i("[ModuleIAMFlows] shownMessageIds ${shownMessageIds.toString()}")
                        } catch (e: Exception) {
                            // On a display failure an IN_APP_VIEW_FAILED system event carries the
                            // id and the error text (empty strings when null), and the message is
                            // removed from parsedMessages and stored again, so the next
                            // processMessages builds no flow for it.
                            val data = HashMap<String, Any?>()
                            data["id"] = iAMMessage.id ?: ""
                            data["reason"] = e.message ?: ""
                            CoreInternal.sharedInstance()
                                .events().recordSystemEvent("IN_APP_VIEW_FAILED", data)
                            CoreInternal.sharedInstance()?.L?.e("[ModuleIAMFlows] displayProperMessage Error $e")
                            iamModule.parsedMessages.remove(iAMMessage.id)
                            iamModule.storeMessages()
                        }
                    }
                }
            }
        }


    }


    /**
     * Data is set only on an existing entry; data for a screen that is not tracked is dropped.
     */
    private fun updateScreenData(union: ScreenUnion, data: Map<String, Any>?) {
        screenTrackerMap[union]?.screenData = data
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] updateScreenData ${union.screenTitle}")

        }

    }

    fun updateScreenData(activity: Activity, data: Map<String, Any>?) =
        updateScreenData(activity.screenUnion, data)

    fun updateScreenData(f: Fragment, data: Map<String, Any>?) =
        updateScreenData(f.screenUnion, data)

    fun updateScreenData(customScreen: String, data: Map<String, Any>?) =
        updateScreenData(customScreen.screenUnion, data)

    /**
     * Brings a named screen up to RESUMED, running only the missing steps in order. Example: with
     * no entry it runs onCreated, onStarted and onResumed; a screen already RESUMED gets only its
     * data updated.
     */
    @JvmOverloads
    fun customNavigatedTo(customScreen: String, data:Map<String, Any>?=null) {
        val union = customScreen.screenUnion
        CoreInternal.sharedInstance()?.let {
            it.L?.d("[ModuleIAMFlows] custom navigation to $union")
        }
        // Iterate over a copy, as the callbacks below remove entries
        screenTrackerMap.keys.toTypedArray().forEach {
            // Only other named screens are torn down, in lifecycle order; the target, activity and
            // fragment entries stay.
            if(it?.trackingScreenType == TrackingScreenType.NamedScreen && it != union){
                onPaused(it)
                onStopped(it)
                onDestroyed(it)
            }
        }
        if (screenTrackerMap[union] == null) {
            this.onCreated(union)
        }
        // Comparing with false skips the step when there is no entry, since the safe calls yield
        // null.
        if (screenTrackerMap[union]?.state?.isAtLeast(STARTED) == false) {
            this.onStarted(union)
        }
        if (screenTrackerMap[union]?.state?.isAtLeast(RESUMED) == false) {
            this.onResumed(union)
        }
        // Data is applied last, once the entry is sure to exist.
        updateScreenData(union, data)
    }

    private fun ensureFragmentStateMonitor(activity: FragmentActivity) {
        if (!activityToFragmentStateMonitorMap.containsKey(activity)) {
            val childFrameCallback = FragmentStateMonitor()
            activityToFragmentStateMonitorMap[activity] = childFrameCallback
            // Passing false registers non-recursively, so only fragments of this activity's
            // supportFragmentManager are reported, not those of child fragment managers.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(childFrameCallback, false)
        }
    }

    private fun removeFragmentStateMonitor(activity: FragmentActivity) {
        val callback = activityToFragmentStateMonitorMap.remove(activity)
        if (callback != null) {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(callback)
        }
    }

    /**
     * Fragment screens are created and destroyed with the fragment's view, so a fragment whose
     * view is destroyed, such as one on the back stack, loses its entry and its counters.
     */
    internal inner class FragmentStateMonitor : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (!activityAndFragmentAutoTracking) return

            onPaused(f.screenUnion)
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (!activityAndFragmentAutoTracking) return

            onResumed(f.screenUnion)
        }

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            if (!activityAndFragmentAutoTracking) return

            onStarted(f.screenUnion)
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            if (!activityAndFragmentAutoTracking) return
            onStopped(f.screenUnion)
        }

        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?,
        ) {
            if (!activityAndFragmentAutoTracking) return
            onCreated(f.screenUnion)
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (!activityAndFragmentAutoTracking) return
            onDestroyed(f.screenUnion)
        }
    }

    /**
     * @param message message to check
     * @return Flow of message with all conditions that it need to show
     */
    private fun generateMessageFlow(message: IAMMessage): Flow<IAMMessage?>{
        val wAndW = message.whenAndWhereConditions

        // Both branches end in the same filter, checked at each emission: a message passes only
        // while showCount is above 0, its id is not in shownMessageIds and, when endDate is set,
        // endDate is still later than nowMs.
        return (if (wAndW != null) {
            screenTrackerMap
                .refreshWith(clock)
                .map { list ->
                    list.filter {
                        // An entry qualifies when its key has a filledItem, its screen is RESUMED,
                        // it matches activityNames and its screenData meets activityData; a null
                        // name list or data condition imposes no limit.
                        val condition1 = it.key?.filledItem != null && // is not an empty view ?
                                it.value.state.isAtLeast(RESUMED) && // is activity is active ?
                                (wAndW.activityNames?.doesScreenCompliesTo(it.key) ?: true) && // is this screen in target list ?
                                (wAndW.activityData?.accepts(it.value.screenData) ?: true) // activity have condition ?

                        condition1
                    }
                }.map { list ->
                    list.mapNotNull { entry ->
                        entry.takeIf {
                            val screenViewCount =
                                if (it.key != null) {
                                    // The view count is read per message, so every entry with a
                                    // non-null key gets the same value; a null key gives 0.
                                    campaignDataPrefs.screenViewCount(message) ?: 0
                                } else {
                                    0
                                }
                            // Example: with timeSpentOnActivity 5000, a screen at timeSpentOn 3200
                            // is dropped until later clock values raise it to 5000; session time
                            // must also reach timeSpentOnApp.
                            wAndW.activityViews.accepts(screenViewCount)
                                    && it.value.timeSpentOn >= wAndW.timeSpentOnActivity
                                    && sessionTotalTime.value >= wAndW.timeSpentOnApp
                        }
                    }
                }.filter {
                    // Empty lists are not passed on, so the message flow stays silent while no
                    // screen qualifies, and repeated equal lists are collapsed below.
                    it.isNotEmpty()
                }.distinctUntilChangedBy { entry -> arrayListOf(entry, message.id) }
                .map { message }
                .let {
                    // With event terms present, combine emits only after both a matching event and
                    // a qualifying screen list have arrived; after that, each new matching event
                    // or screen list emits the message again.
                    val event = wAndW.customEvent
                    if (event != null && !event.terms.isNullOrEmpty()) {
                        eventsFlow.filter {
                            event.accepts(it)
                        }.combine(it) { t1, t2 -> t2 }
                    } else {
                        it
                    }
                }
        } else {
            // Without when-and-where conditions the message is emitted once, and only the final
            // filter decides whether it is shown.
            flowOf(message)
        }).filter { message ->
            message.endDate?.let { endDate ->
                endDate.time > nowMs && message.showCount > 0 && !shownMessageIds.contains(message.id)
            } ?: (message.showCount > 0 && !shownMessageIds.contains(message.id))
        }
    }
    }
