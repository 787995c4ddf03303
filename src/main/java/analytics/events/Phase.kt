/*
 * Build phase passed to initialize; its label is printed in the startup log.
 */
package analytics.events

enum class Phase(val label: String) {
    DEBUG("debug"),
    RELEASE("release"),
}
