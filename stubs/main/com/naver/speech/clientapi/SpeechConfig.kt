// Stand-in for the speech SDK's com.naver.speech.clientapi.SpeechConfig (the CSR SDK AAR is not served).
// Enum and parameter names beyond ServiceType, LanguageType and EndPointDetectType are the stand-in's own.
package com.naver.speech.clientapi

class SpeechConfig(
    val serviceType: ServiceType,
    val languageType: LanguageType,
    val recognitionType: RecognitionType,
    val providerType: ProviderType,
    /** Partial results are reported while the user speaks. */
    val partialResultEnabled: Boolean,
    /** The recorded audio is handed to onRecord as it is read. */
    val recordCallbackEnabled: Boolean,
    val endPointDetectType: EndPointDetectType,
) {
    enum class ServiceType { JUNIVER_SCHOOL }

    enum class LanguageType { KOREAN, ENGLISH, JAPANESE, CHINESE_SIMPLIFIED }

    enum class RecognitionType { WAKEWORD, DICTATION }

    enum class ProviderType { NAVER }

    /** AUTO: recognition ends after a pause in speech; MANUAL: only stop() ends it; HYBRID: the engine picks. */
    enum class EndPointDetectType { AUTO, MANUAL, HYBRID }
}
