// Stand-in for firebase-common-ktx (com.google.firebase.ktx, not served): the Firebase receiver object
// and its app accessors.
package com.google.firebase.ktx

import android.content.Context
import com.google.firebase.FirebaseApp

object Firebase

val Firebase.app: FirebaseApp get() = FirebaseApp.getInstance()

/**
 * Declared non-null here, unlike firebase-common-ktx, which returns FirebaseApp? and gives null
 * when no default options load.
 */
fun Firebase.initialize(context: Context): FirebaseApp = FirebaseApp.initializeApp(context)
