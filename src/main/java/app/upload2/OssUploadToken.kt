package app.upload2

/** One upload's target: bucket, endpoint and the folder its object keys go under. */
class OssUploadToken(val bucket: String, val endpoint: String, val path: String)
