/*
 * Holds the options that PelveniaSee passes to its native initialization: an
 * intermittent-information ratio, a thread count and a performance mode. Each constructor argument
 * only seeds a mutable var, so values can still be changed after construction.
 */
package ai.pelvenia.see

/**
 * Setting
 *
 * Default Setting:
 *     intermittentInformationRatio = 1
 *     numberOfThreads = 4
 *     performanceMode = PerformanceMode.ACCURATE_98
 */
class Settings(intermittentInformationRatio: Byte = DEFAULT_INTERMITTENT_INFORMATION_RATIO,
               numberOfThreads: Int = DEFAULT_NUMBER_OF_THREADS,
               performanceMode: PerformanceMode = PerformanceMode.ACCURATE_98 ){
    /*
    Default values
    */
    companion object {
        /**
         * Declared as Byte to match the intermittentInformationRatio parameter type.
         */
        val DEFAULT_INTERMITTENT_INFORMATION_RATIO: Byte = 1
        val DEFAULT_NUMBER_OF_THREADS = 4
    }

    /*
    Internal or executable os environment related settings
    */
    var intermittentInformationRatio = intermittentInformationRatio
    var numberOfThreads = numberOfThreads
    var performanceMode = performanceMode
    /**
     * Each mode carries an explicit integer value from 0 to 2, kept separate from its ordinal.
     */
    enum class PerformanceMode(val value: Int) {
        ACCURATE_106(0),
        ACCURATE_98(1),
        FAST(2)
    }
}
