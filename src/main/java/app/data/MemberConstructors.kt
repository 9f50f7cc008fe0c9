package app.data

/**
 * Kotlin constructor of Member with the parameter names the engine's callers use.
 */
fun Member(id: Long, name: String, avatarUrl: String): Member = Member(id, name, 0L, 0, avatarUrl, 0, null)
