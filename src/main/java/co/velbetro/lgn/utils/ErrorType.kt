/*
 * Two error categories: one for server failures and one for connection failures.
 */
package co.velbetro.lgn.utils

enum class ErrorType {
    SERVER,
    CONNECTION
}
