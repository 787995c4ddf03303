package app.firebase

import i6.c_2
import app.firebase.a_2

/**
 * The receiver is never read; every call returns c_2.h().
 */
fun a_2.firebaseApp(): c_2 {
	return c_2.h()
}
