/*
 * Callback interface that reports a success flag and review data as a string.
 */
package com.galredor.edu4k.plugin

interface OpenParentReviewForCurriculumPage {
    fun onComplete(isSuccess: Boolean, reviewData: String)
}
