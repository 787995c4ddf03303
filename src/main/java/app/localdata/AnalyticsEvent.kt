/*
 * Fixes the screen name, category and action sent for each analytics event; logEvent reads these
 * three values, and the category alone decides whether a screen view is also recorded.
 */
package app.localdata

enum class AnalyticsEvent(val screenName: String, val eventCategory: String, val eventAction: String) {

    COMMON_OCCURRENCE_TIME_SCREEN_ACTIVATION("앱 활성화", "scene", "앱 활성화"),
    /**
     * Category "status" rather than "scene", so logEvent sends only the event and records no
     * screen view.
     */
    COMMON_OCCURRENCE_TIME_SCREEN_BACKGROUND("앱 백그라운드", "status", "앱 백그라운드"),
    NATIVE_SPLASH("네이티브 스플래시", "scene", "네이티브 스플래시"),
    UNITY_SPLASH("유니티 스플래시", "scene", "유니티 구동"),
    LOGIN_SCREEN("로그인 화면", "scene", "로그인 완료"),
    AGREE_TERMS_CONDITIONS("약관 동의", "scene", "약관 동의 화면"),
    GUARDIAN_PAGE_MAIN("보호자 페이지 > 메인", "scene", "보호자 메인"),
    APP_SETTING("앱 설정", "scene", "앱 설정 열기"),
    CURRICULUM_GUARDIAN_CONFIRM("커리큘럼 > 보호자 확인", "scene", "보호자 확인 열기"),
    /**
     * The settings actions share one screen name, so they are told apart only by their eventAction
     * text.
     */
    APP_SETTING_USE_CELLULAR("앱 설정", "action", "앱 설정 > 셀룰러 데이터 사용"),
    APP_SETTING_CONTENTS_DATA_DELETE("앱 설정", "action", "앱 설정 > 콘텐츠 데이터 삭제"),
    APP_SETTING_HELPDESK("앱 설정", "action", "앱 설정 > 도움말"),
    APP_SETTING_PRIVACY_RULES("앱 설정", "action", "앱 설정 > 개인정보처리 방침"),
    APP_SETTING_OPENSOURCE_LICENSE("앱 설정", "action", "앱 설정 > 오픈소스 라이선스"),
    APP_SETTING_LOGOUT("앱 설정", "action", "앱 설정 > 로그아웃"),
    APP_SETTING_WITHDRAWAL("앱 설정", "action", "앱 설정 > 회원탈퇴"),
    APP_SETTING_BACKGROUND_SOUND_ON("앱 설정", "action", "앱 설정 > 배경음악 켜기"),
    APP_SETTING_BACKGROUND_SOUND_OFF("앱 설정", "action", "앱 설정 > 배경음악 끄기"),
    POPUP_NOTICE_CONFIRM("앱 공지", "action", "공지 팝업 확인"),
    PELVENIA_OCR("인공지능 > 필기 인식", "action", "필기 인식"),

}
