package com.galredor.edu4k.plugin

fun shareImage(byteArray: ByteArray?, dummy: String?, callback: ShareImageCallback) {
}
