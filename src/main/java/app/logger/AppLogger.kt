/*
 * Keeps one process-wide Logger that starts with a NoOpPrinter and is swapped for a real one only
 * when Builder.build succeeds. init stores the application context, reads the debuggable flag and
 * queues receiver and store setup on TaskExecutor. build reads AppLogger.context for the crash
 * dialog texts, so init should run first. init, build and requireLogger share the AppLogger class
 * lock, and the two AtomicBoolean flags make each of init and build take effect once.
 */
package app.logger

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import app.anr.AnrMonitor
import app.config.CrashConfig
import app.config.RemoteConfig
import app.core.Logger
import app.core.LoggerBuilder
import app.printer.ConsolePrinter
import app.printer.NoOpPrinter
import app.receiver.CrashSender
import app.receiver.FlushBroadcastReceiver
import app.receiver.NetworkChangeReceiver
import app.task.TaskExecutor
import app.session.SessionRefresher
import app.startup.StartupTracker
import app.util.AppEnvironment
import app.util.LogTagProvider
import storage.SuspiciousAnrStore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The static context is set to the application context, not an Activity.
 */
@SuppressLint("StaticFieldLeak")
object AppLogger {

	/**
	 * Reading this before init throws UninitializedPropertyAccessException, which is why
	 * applyConfig checks isInitialized first.
	 */
	lateinit var context: Context

	var isDebuggable = false
		private set

	var flag = false

	/**
	 * Replaced only inside build; requireLogger returns this no-op logger until then.
	 */
	private var logger = Logger(NoOpPrinter())

	/**
	 * Becomes true only after a build whose logger has a real printer.
	 */
	val built = AtomicBoolean(false) // just for builder correctly for only one time

	/**
	 * Set last in init, so an init that throws stays false and may be retried.
	 */
	val isInitialized = AtomicBoolean(false)

	/**
	 * Holds the builder after a failed build.
	 */
	var builder: Builder? = null

	@JvmStatic
	fun requireLogger(): Logger = synchronized(AppLogger::class.java) {
		// Before a successful build, this logs an error but still returns the no-op logger instead
		// of throwing.
		if (!built.get()) LogTagProvider.internalLogger().error(
			"AppLogger has not been built, " +
				"please first call the AppLogger.Builder().build() to build AppLogger"
		)
		logger
	}

	/**
	 * Reads [ApplicationInfo.FLAG_DEBUGGABLE] of the application.
	 */
	private fun checkDebuggable(context: Context): Boolean {
		// Infix and binds tighter than !=, so flags 0x2 with FLAG_DEBUGGABLE 0x2 gives true.
		isDebuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
		if (isDebuggable) ConsolePrinter.enable()
		return isDebuggable
	}

	@JvmStatic
	fun flush() {
		// Sends first, then persists; any Throwable is logged and swallowed.
		try {
			LogTagProvider.internalLogger().info("AppLogger.flush")
			CrashSender.flush()
			CrashSender.persist()
		} catch (e1: Throwable) {
			LogTagProvider.internalLogger().warn("AppLogger.flush error", e1)
		}
	}

	fun init(context: Context) {
		try {
			synchronized(AppLogger::class.java) {
				// This return leaves init itself, so later calls do nothing.
				if (isInitialized.get()) return

				this.context = context.applicationContext
				checkDebuggable(context)
				TaskExecutor.init()
				StartupTracker.init()
				// Runs on the executor thread, so init returns before these finish.
				TaskExecutor.execute(Runnable {
					NetworkChangeReceiver.init()
					SuspiciousAnrStore.restore()
					SessionRefresher.start()
					CrashSender.init()
					FlushBroadcastReceiver.init()
				})
				isInitialized.set(true)
			}
		} catch (e1: Throwable) {
			LogTagProvider.internalLogger().error("internalInit error", e1)
		}
	}

	class Builder(reportServer: String, txtToken: String, projectVersion: String) :
		LoggerBuilder<Builder>(reportServer, txtToken, projectVersion) {

		private var debug = false

		private var flushInterval = 5000L

		private var flushTriggerSize = 100

		/**
		 * 16777216 bytes is 16 MiB, inside the allowed range, and applyConfig treats it as the
		 * untouched default.
		 */
		private var cacheSize = 16777216L

		private var reportMode = CrashReportMode.SILENT

		private var showDialog = false

		private var anrThreshold = 30000L

		private var dialogTitle: String? = null

		private var dialogMessage: String? = null

		private var anrEnabled = true

		private var consentState = ConsentState.GRANTED

		private fun setupCrashDialog() {
			CrashConfig.apply {
				this.isEnableShowDialog = showDialog
				this.crashReportMode = reportMode
				// A compact context gets the shorter title and message.
				this.dialogTitle = this@Builder.dialogTitle ?: (if (LogTagProvider.isCompact(AppLogger.context)) {
					"App crashed"
				} else {
					"App has crashed."
				})
				this.dialogMessage = this@Builder.dialogMessage ?: (if (LogTagProvider.isCompact(AppLogger.context)) {
					"Send crash to us?"
				} else {
					"An unexpected error occurred forcing the application to stop. " +
						"Please help us fix this by sending us error data, all you have to do is click OK."
				})
			}
		}

		/**
		 * Runs on TaskExecutor after build has set built to true.
		 */
		private fun applyConfig() {
			RemoteConfig.anrThreshold = anrThreshold
			// cacheSize may only be applied in the main process
			val allowSetCacheSize = if (AppEnvironment.isMainProcess(
					requireLogger()
				) || AppLogger::context.isInitialized && AppEnvironment.isMainProcess(AppLogger.context)
			) {
				true
			} else if (cacheSize != 16777216L) {
				LogTagProvider.internalLogger().warn(
					"cacheSize can only be set in the main process, ignored"
				)
				false
			} else false
			if (allowSetCacheSize) {
				// For example, 40000000 clamps to 31457280 and logs an error.
				RemoteConfig.cacheSize = RemoteConfig.clampLong(
					cacheSize,
					10485760L,
					31457280L
				)
				if (RemoteConfig.cacheSize != cacheSize) LogTagProvider.internalLogger().error(
					"cacheSize configurable range is [10485760, 31457280], input = $cacheSize"
				)
				SuspiciousAnrStore.updateCacheSize(RemoteConfig.cacheSize)
			}
			// For example, 10 becomes 50.
			RemoteConfig.flushTriggerSize = RemoteConfig.clampInt(flushTriggerSize, 50, 200)
			if (RemoteConfig.flushTriggerSize != flushTriggerSize) LogTagProvider.internalLogger().error(
				"flushTriggerSize configurable range is [50, 200], " +
					"input = $flushTriggerSize"
			)
			RemoteConfig.flushInterval = RemoteConfig.clampLong(
				flushInterval,
				5000L,
				30000L
			)
			if (RemoteConfig.flushInterval != flushInterval) LogTagProvider.internalLogger().error(
				"flushInterval configurable range is [5000, 30000], " +
					"input = $flushInterval"
			)
			LogTagProvider.internalLogger().info(
				"config set: cacheSize = ${RemoteConfig.cacheSize}, flushTriggerSize = ${RemoteConfig.flushTriggerSize}, flushInterval = ${RemoteConfig.flushInterval}"
			)
		}

		override fun build(): Logger {
			try {
				synchronized(AppLogger::class.java) {
					// A repeated build returns the existing logger unchanged.
					if (built.get()) {
						LogTagProvider.internalLogger().error(
							"AppLogger has already been built, please use Logger instead of AppLogger if you want build another~"
						)
						return logger
					}

					LogTagProvider.internalLogger().setDebug(debug)
					LogTagProvider.internalLogger().info("Start building App Logger")

					RemoteConfig.consentState = consentState

					logger = super.build()

					// A NoOpPrinter marks failure (as a build before init gives): built stays false
					// and this builder is kept in AppLogger.builder, so build can run again. The
					// crash dialog, whose texts read the context, is set up on success only.
					if (logger.printer !is NoOpPrinter) {
						setupCrashDialog()
						TaskExecutor.execute(Runnable { applyConfig() })
						built.set(true)
						if (anrEnabled) AnrMonitor.start()
					} else {
						LogTagProvider.internalLogger().error("Builder App Logger failed~")
						AppLogger.builder = this
					}
				}
			} catch (e1: Throwable) {
				// On any Throwable, the current logger is still returned, which may be the no-op
				// one.
				LogTagProvider.internalLogger().error("build AppLogger error", e1)
			}
			return logger
		}
	}
}
