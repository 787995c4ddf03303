/* Stand-in for the sign-in SDK's log collector API (the SDK is not served here): its logs go to AppLogger instead. */
package com.navercorp.nid.nelo.base.network

interface NeloApi
