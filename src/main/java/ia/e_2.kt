/*
 * Builds a SemaphoreSegment from an id and previous segment, passing zero.
 */
package ia

object e_2 : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
