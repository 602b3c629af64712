/*
 * State of a Resource: loaded, failed or still loading.
 */
package co.velbetro.lgn.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
