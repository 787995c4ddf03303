/*
 * Callback interface that reports an updated flag plus an agreement status string.
 */
package com.galredor.edu4k.plugin

interface OpenTermsForSocialStatisticsCallback {
    fun onComplete(updated: Boolean, agreementStatus: String)
}
