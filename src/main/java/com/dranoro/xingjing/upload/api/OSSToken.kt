package com.dranoro.xingjing.upload.api

/** The server's signature of one object storage request: the whole Authorization value. */
class OSSToken(val appsig: String? = null)
