package com.galredor.edu4k.plugin

interface OpenParentMainPageCallback {
    fun onComplete(isJuniver: Boolean, site: String)
}
