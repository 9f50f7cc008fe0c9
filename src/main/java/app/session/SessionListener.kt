package app.session

/**
 * Listener type of the session manager's (unused) listener slot.
 */
interface SessionListener
