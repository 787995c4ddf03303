/*
 * Holds one kid's data in mutable fields. Level and the three date strings are nullable, and only
 * those dates default to null when omitted.
 */
package com.galredor.edu4k.plugin

data class KidsDataModel(var isPlayedIntro: Boolean,
                         var id: Int,
                         var nickname: String,
                         var gender: String,
                         var birth: String,
                         var profile: String,
                         var level: LevelData?,
                         var playIntroDate: String? = null,
                         var forcedChange: Boolean,
                         var forcedChangeDate: String? = null,
                         var registerDate: String? = null)
