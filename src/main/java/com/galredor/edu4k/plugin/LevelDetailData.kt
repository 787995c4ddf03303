/*
 * A level's title and code, both non-null strings.
 */
package com.galredor.edu4k.plugin

data class LevelDetailData(var title: String,
                           var code: String)
