/*
 * Sends log entries at five levels (error, warning, exception, info, debug) through the logger
 * that AppLogger.requireLogger returns. Each level method passes a block to runNeloSend, which
 * first sets the "module" custom key on the logger and then runs the block. The block hands over
 * the message, the throwable (which may be null) and a two-entry map built by buildErrorMap. The
 * one-line aliases at the end only forward to logError, logInfo or logDebug with module "native".
 */
package app.localdata

import app.logger.AppLogger

/**
 * 오류 전송 유틸리티 메소드
 */
class ErrorReporter {

    companion object {

        /**
         * Only OutOfMemoryError is caught and dropped, so a failed send is skipped silently in
         * that case. Any other exception from setModuleKey or the block, including one from
         * AppLogger.requireLogger, propagates to the caller. The key is set before the block runs,
         * so it is already in place when the entry is logged.
         */
        fun runNeloSend(module: String, neloSend: () -> Unit) {
            try {
                setModuleKey(module)
                neloSend.invoke()
            } catch (e: OutOfMemoryError) {
                // 메모리 부족 시 전송 생략
            }
        }

        private fun setModuleKey(module: String) {
            AppLogger.requireLogger().setCustomKey("module", module)
        }

        /**
         * For example, errorCode "E100" with errorLocation "LoginActivity.onCreate" gives
         * {"errorCode"="E100", "Position"="LoginActivity.onCreate"}.
         */
        private fun buildErrorMap(errorCode: String, errorLocation: String): Map<String, Any> {
            return mapOf(
                "errorCode" to errorCode,
                "Position" to errorLocation
            )
        }

        /**
         * logError, logWarning and logException default module to "native" (callers of logException pass
         * four arguments); logInfo and logDebug require it.
         */
        fun logError(
            throwable: Throwable?,
            errorCode: String,
            message: String,
            errorLocation: String,
            module: String = "native"
        ) {
            // The message is passed first and the map last, and the same order is kept for every
            // level.
            runNeloSend(module) {
                AppLogger.requireLogger().logError(
                    message,
                    throwable,
                    buildErrorMap(errorCode, errorLocation)
                )
            }
        }

        fun logWarning(
            throwable: Throwable?,
            errorCode: String,
            message: String,
            errorLocation: String,
            module: String = "native"
        ) {
            runNeloSend(module) {
                AppLogger.requireLogger().logWarning(
                    message,
                    throwable,
                    buildErrorMap(errorCode, errorLocation)
                )
            }
        }

        fun logException(
            throwable: Throwable?,
            errorCode: String,
            message: String,
            errorLocation: String,
            module: String = "native"
        ) {
            runNeloSend(module) {
                AppLogger.requireLogger().logException(
                    message,
                    throwable,
                    buildErrorMap(errorCode, errorLocation)
                )
            }
        }

        fun logInfo(
            throwable: Throwable?,
            errorCode: String,
            message: String,
            errorLocation: String,
            module: String
        ) {
            runNeloSend(module) {
                AppLogger.requireLogger().logInfo(
                    message,
                    throwable,
                    buildErrorMap(errorCode, errorLocation)
                )
            }
        }

        fun logDebug(
            throwable: Throwable?,
            errorCode: String,
            message: String,
            errorLocation: String,
            module: String
        ) {
            runNeloSend(module) {
                AppLogger.requireLogger().logDebug(
                    message,
                    throwable,
                    buildErrorMap(errorCode, errorLocation)
                )
            }
        }
    
        // Other names the callers use for the levels above (module "native").

        fun logLaunchError(throwable: Throwable?, errorCode: String, message: String, errorLocation: String) =
            logError(throwable, errorCode, message, errorLocation)

        /**
         * Sends no throwable; the tag becomes the errorCode and the methodName becomes the
         * "Position" value.
         */
        fun reportError(tag: String, message: String, methodName: String) = logError(null, tag, message, methodName)

        /**
         * Like reportError, but at info level.
         */
        fun reportInfo(tag: String, message: String, methodName: String) = logInfo(null, tag, message, methodName, "native")

        fun logMessage(throwable: Throwable?, errorCode: String, message: String, errorLocation: String) =
            logInfo(throwable, errorCode, message, errorLocation, "native")

        fun logEvent(throwable: Throwable?, errorCode: String, message: String, errorLocation: String) =
            logInfo(throwable, errorCode, message, errorLocation, "native")

        fun logVerbose(throwable: Throwable?, errorCode: String, message: String, errorLocation: String) =
            logDebug(throwable, errorCode, message, errorLocation, "native")
    }
}
