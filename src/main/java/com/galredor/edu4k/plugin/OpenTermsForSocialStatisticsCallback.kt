package com.galredor.edu4k.plugin

interface OpenTermsForSocialStatisticsCallback {
    fun onComplete(isJuniver: Boolean, site: String)
}
