package app.logger

/**
 * Consent state of the user
 */
enum class ConsentState {
	/**
	 * The builder defaults to GRANTED; build copies the value to RemoteConfig.consentState.
	 */
	PENDING,

	GRANTED,

	NOT_GRANTED,
}
