package co.velbetro.lgn.utils

/**
 * A loaded value with its state. Only errors carry a message and an ErrorType.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String? = null,
    val errorType: ErrorType? = null
) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)
        fun <T> error(msg: String): Resource<T> = Resource(Status.ERROR, null, msg, ErrorType.SERVER)
        fun <T> errorConnection(msg: String): Resource<T> = Resource(Status.ERROR, null, msg, ErrorType.CONNECTION)
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null)
    }
}
