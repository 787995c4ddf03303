/*
 * Lists the actions possible after a crash.
 */
package app.logger

enum class CrashSendAction { NONE, SEND_WITH_SAVE, SEND_WITHOUT_SAVE }
