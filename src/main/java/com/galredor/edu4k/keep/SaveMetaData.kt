package com.galredor.edu4k.keep

/**
 * No field has a default, so every value must be given.
 */
data class SaveMetaData(
    var installKey : String,            //      설치ID
    var deviceType : String,            //	디바이스타입
    var platformVersion : String,       //	플랫폼버전
    var appVersion :String ,            //	애플리케이션버전
    var timezone :String,           //	디바이스에 설정된 타임존
    var languageCode: String      //	언어코드
)
