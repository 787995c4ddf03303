/*
 * Models each lifecycle log event as an immutable data class whose toParams turns its fields into
 * the flat parameter map sent for it. Every map starts with a "type" taken from EventType and a
 * fixed "nlog_send_type" of 1, then adds event-specific keys. Optional values go through
 * listOfNotNull, so a null field drops its key rather than sending a null value.
 */
package nlog.event

import analytics.events.ScreenInfo
import analytics.events.TrackerSdk
import app.event.PreviousSessionInfo

sealed class LogEvent : LogEventBase() {
	
	data class AppOpen(
		val installReferrerUrl: String?,
		val clickTs: Long,
		val installTs: Long
	) : LogEvent() {
		/**
		 * Device and environment values are read from the TrackerSdk singleton when toParams runs,
		 * not when the event is built, so two calls can give different maps.
		 */
		override fun toParams(): Map<String, Any> {
			val deviceInfo = TrackerSdk.getInstance().deviceInfo
			val environmentInfo = deviceInfo.environmentInfo
			// The nested install_ref map is added only when there is a referrer URL; clickTs and
			// installTs are sent nowhere else, so they are dropped when the URL is null.
			return listOfNotNull(
				"type" to EventType.APP_OPEN.type,
				"nlog_send_type" to 1,
				"storage_size" to deviceInfo.totalStorage,
				"last_boot_ts" to deviceInfo.bootTime,
				"build" to deviceInfo.appVersionCode,
				"os_build" to deviceInfo.buildId,
				"bundle_id" to deviceInfo.packageName,
				environmentInfo.appVersion?.let { "prev_app_ver" to it },
				environmentInfo.osVersion?.let { "prev_os_ver" to it },
				installReferrerUrl?.let {
					"install_ref" to mapOf(
						"url" to it,
						"click_ts" to clickTs,
						"install_ts" to installTs
					)
				},
			).toMap()
		}

	}
	
	data class ScreenStop(
		val screenInfo: ScreenInfo,
		val duration: Long
	) : LogEvent() {
		/**
		 * Same keys as ScreenStart plus screen_duration; parent_name and parent_id are each left
		 * out on their own when null.
		 */
		override fun toParams(): Map<String, Any> {
			return listOfNotNull(
				"type" to EventType.SCREEN_END.type,
				"nlog_send_type" to 1,
				"screen_name" to screenInfo.screenName,
				"screen_id" to screenInfo.instanceId,
				"screen_type" to screenInfo.type.value,
				"screen_duration" to duration,
				screenInfo.parentScreenName?.let { "parent_name" to it },
				screenInfo.parentInstanceId?.let { "parent_id" to it }
			).toMap()
		}
	}
	
	data class ScreenStart(
		val screenInfo: ScreenInfo
	) : LogEvent() {
		override fun toParams(): Map<String, Any> {
			return listOfNotNull(
				"type" to EventType.SCREEN_START.type,
				"nlog_send_type" to 1,
				"screen_name" to screenInfo.screenName,
				"screen_id" to screenInfo.instanceId,
				"screen_type" to screenInfo.type.value,
				screenInfo.parentScreenName?.let { "parent_name" to it },
				screenInfo.parentInstanceId?.let { "parent_id" to it }
			).toMap()
		}
	}
	
	data class SessionEnd(
		val duration: Long,
		val heartbeatCount: Int,
		val screenName: String
	) : LogEvent() {
		override fun toParams(): Map<String, Any> {
			// All fields are non-null, so a plain mapOf is used and every key is always present.
			return mapOf(
				"type" to EventType.SESSION_END.type,
				"nlog_send_type" to 1,
				"heartbeat_cnt" to heartbeatCount,
				"session_duration" to duration,
				"screen_name" to screenName
			)
		}
	}
	
	data class Heartbeat(
		val previousAppVersion: String?
	) : LogEvent() {
		override fun toParams(): Map<String, Any> {
			return listOfNotNull(
				"type" to EventType.HEARTBEAT.type,
				"nlog_send_type" to 1,
				previousAppVersion?.let { "prev_app_ver" to it },
			).toMap()
		}
	}
	
	data class SessionStart(
		val screenName: String,
		val prevSessionInfo: PreviousSessionInfo?
	) : LogEvent() {
		override fun toParams(): Map<String, Any> {
			// The four prev_ keys all come from one PreviousSessionInfo, so they are either all
			// present or all absent.
			return listOfNotNull(
				"type" to EventType.SESSION_START.type,
				"nlog_send_type" to 1,
				"screen_name" to screenName,
				prevSessionInfo?.let { "prev_session_id" to it.sessionID },
				prevSessionInfo?.let { "prev_evt_ts" to it.endTime },
				prevSessionInfo?.let { "prev_duration" to it.duration },
				prevSessionInfo?.let { "prev_evt_type" to it.type.info },
			).toMap()
		}
	}
}
