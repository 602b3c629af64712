/*
 * Shows a flat list that mixes month headings and events in a RecyclerView, choosing each row's
 * layout from the runtime type of its element: String elements become title rows,
 * EventsResponse.Event elements become event rows. The caller supplies the whole list through
 * setListEvent, which replaces it and redraws every row. Holder creation also knows a
 * network-state type, which receives an empty callback.
 */
package co.velbetro.lgn.ui.events

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.http.model.request.EventsResponse
import co.velbetro.lgn.utils.NetworkStateItemViewHolder
import co.velbetro.lgn.utils.getFormattedApp
import co.velbetro.lgn.utils.getLayoutView

import kotlinx.android.synthetic.main.row_event.view.dataTextView
import kotlinx.android.synthetic.main.row_event.view.numberTextView
import kotlinx.android.synthetic.main.row_event.view.titleTextView

class EventsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * May hold only String and EventsResponse.Event elements; any other type makes getItemViewType
     * throw.
     */
    private var listEvent: List<Any> = mutableListOf()

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_EVENT = 1
        const val TYPE_NETWORK = 2
    }


    inner class TitleViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(getLayoutView(R.layout.row_title_home, parent)) {

        fun bind(position: Int, item: String) {
            itemView.titleTextView.text = item

        }
    }


    inner class EventViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(getLayoutView(R.layout.row_event, parent)) {

        fun bind(position: Int, item: EventsResponse.Event) {
            itemView.titleTextView.text = item.title
            itemView.dataTextView.text = item.start.getFormattedApp()
            // In a start string shaped like yyyy-MM-dd..., indices 8 and 9 are the two-digit day
            // of the month; a start shorter than 10 characters makes substring throw.
            itemView.numberTextView.text = item.start.substring(8, 10)
        }
    }

    /**
     * An unknown view type throws rather than returning a blank holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(parent)
            TYPE_EVENT -> EventViewHolder(parent)
            TYPE_NETWORK -> {
                NetworkStateItemViewHolder.create(parent) {}
            }
            else -> throw IllegalStateException("type viewholder non gestito")
        }
    }

    override fun getItemCount(): Int {
        return listEvent.size
    }

    /**
     * The row type comes only from the element's class, so list order alone decides where headings
     * appear.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            listEvent[position] is String -> TYPE_TITLE
            listEvent[position] is EventsResponse.Event -> TYPE_EVENT
            else -> throw IllegalStateException("Item Type wrong (it means that I made a big mess)")
        }
    }

    /**
     * Holders of any other type, such as the network row, are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EventViewHolder -> holder.bind(position, listEvent[position] as EventsResponse.Event)
            is TitleViewHolder -> holder.bind(position, listEvent[position] as String)
        }
    }


    /**
     * Keeps the caller's list reference as given and refreshes all rows at once, with no per-item
     * animation.
     */
    fun setListEvent(listEvent: List<Any>) {
        this.listEvent = listEvent
        notifyDataSetChanged()
    }
}
