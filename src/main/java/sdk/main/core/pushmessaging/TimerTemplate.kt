/*
 * Timer settings as parsed; each field may be null when absent.
 */
package sdk.main.core.pushmessaging

data class TimerTemplate(
    val type: TimerType?,
    val countDownType: CountDownType?,
    val duration: Long?,
    val endTime: String?,
    val timeColor: String?,
    val progressBarColor: String?
)
