/*
 * Groups previous, current and next level details, each nullable.
 */
package com.galredor.edu4k.plugin

data class LevelData(var previous: LevelDetailData?,
                     var current: LevelDetailData?,
                     var next: LevelDetailData?)
