package analytics.events

/**
 * 스크린 타입 정보
 */
enum class ScreenType(val value: Int) {
    /**
     * Codes are fixed integers, independent of declaration order.
     */
    ACTIVITY(1),
    FRAGMENT(2)
}
