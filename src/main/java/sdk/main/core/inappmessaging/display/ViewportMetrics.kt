package sdk.main.core.inappmessaging.display

/**
 *
 * Viewport metrics for determining where and what size elements are placed on viewport
 *
 */
data class ViewportMetrics(
    /**
     * Breakpoint width of the viewport, null if not set
     * */
    var breakpointWidth: Dimension? = null,
    /**
     * Where to lay element on viewport
     */
    var top: Dimension? = Dimension(0f, UnitType.DP),
    /**
     * Where to lay element on viewport
     */
    var bottom: Dimension? = Dimension(0f, UnitType.DP),
    /**
     * Where to lay element on viewport
     */
    var start: Dimension? = Dimension(0f, UnitType.DP),
    /**
     * Where to lay element on viewport
     */
    var end: Dimension? = Dimension(0f, UnitType.DP),
    /**
     * Element width
     */
    var width: Dimension? = null,
    /**
     * Element height
     */
    var height: Dimension? = null,
)
