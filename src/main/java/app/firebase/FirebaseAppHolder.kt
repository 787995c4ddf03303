package app.firebase

import com.google.firebase.FirebaseApp

/** The default Firebase app of the process. */
object FirebaseAppHolder {
    val app: FirebaseApp get() = FirebaseApp.getInstance()
}
