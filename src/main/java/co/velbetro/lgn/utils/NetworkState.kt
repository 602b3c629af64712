/*
 * Holds a request's state: the shared LOADED and LOADING values, or error(msg) giving FAILED with
 * its message.
 */
package co.velbetro.lgn.utils

data class NetworkState private constructor(
        val status: StatusAdapter,
        val msg: String? = null
) {
    companion object {
        val LOADED = NetworkState(StatusAdapter.SUCCESS)
        val LOADING = NetworkState(StatusAdapter.RUNNING)
        fun error(msg: String?) = NetworkState(StatusAdapter.FAILED, msg)
    }
}
