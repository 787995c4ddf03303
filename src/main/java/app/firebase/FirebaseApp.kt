package app.firebase

import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase

/**
 * The receiver is never read; every call returns FirebaseApp.getInstance().
 */
fun Firebase.firebaseApp(): FirebaseApp {
	return FirebaseApp.getInstance()
}
