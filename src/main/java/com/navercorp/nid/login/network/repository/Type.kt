/*
 * DeleteTokenFlow tests only for XML and treats every other value as JSON.
 */
package com.navercorp.nid.login.network.repository

/**
 * Answer format of the legacy login client: sent as the `version` query value, which tells the login
 * server whether to answer in XML or in JSON (read with Gson into the network.model DTOs).
 */
enum class Type(val version: String) {
    XML("xml"),
    JSON("json")
}
