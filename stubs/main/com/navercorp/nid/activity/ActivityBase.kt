/* Stand-in for the sign-in SDK's base activity (the SDK is not served here): an AppCompatActivity. */
package com.navercorp.nid.activity

import androidx.appcompat.app.AppCompatActivity

open class ActivityBase : AppCompatActivity()
