/* Stand-in for the sign-in SDK's log sender (the SDK is not served here): unused, the repository logs through AppLogger. */
package com.navercorp.nid.nelo.data.remote

import com.navercorp.nid.nelo.base.network.NeloApi

class NeloRemoteDataSource(val api: NeloApi)
