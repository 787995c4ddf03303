/*
 * Fluent builder that starts from default Settings and lets each setter overwrite one field.
 */
package ai.pelvenia.see

class SettingsBuilder {
    private var settings = Settings()

    fun setIntermittentInformationRatio(value: Byte): SettingsBuilder {
        this.settings.intermittentInformationRatio = value
        return this
    }

    fun setNumberOfThreads(value: Int): SettingsBuilder {
        this.settings.numberOfThreads = value
        return this
    }

    fun setPerformanceMode(value: Settings.PerformanceMode): SettingsBuilder {
        this.settings.performanceMode = value
        return this
    }

    fun build(): Settings {
        // Returns the builder's own instance, so later setter calls also change a Settings already
        // built.
        return this.settings
    }
}
