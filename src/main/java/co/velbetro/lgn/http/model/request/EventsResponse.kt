/*
 * Holds one page of events together with its page number, page size and total counts.
 */
package co.velbetro.lgn.http.model.request

data class EventsResponse(
    val page: Int,
    val perPage: Int,
    val results: List<Event>,
    val totalPages: Int,
    val totalResults: Int
) {
    /**
     * Only start is a var, so it can be reassigned after construction.
     */
    data class Event(
        var start: String,
        val title: String
    )
}
