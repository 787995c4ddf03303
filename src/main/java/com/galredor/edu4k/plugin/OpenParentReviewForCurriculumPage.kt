package com.galredor.edu4k.plugin

interface OpenParentReviewForCurriculumPage {
    fun onComplete(toNotice: Boolean, curriculumName: String)
}
