package co.velbetro.lgn.utils

/**
 * The state of a paged list's loading row, carried by NetworkState.
 */
enum class StatusAdapter {
    SUCCESS,
    RUNNING,
    FAILED
}
