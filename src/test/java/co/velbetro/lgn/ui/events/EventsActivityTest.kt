/*
 * Robolectric check of EventsActivity against the local API server. It covers events in date
 * order, a month header before the first event of each month, the view type of each item and the
 * texts of the first header and event rows.
 */
package co.velbetro.lgn.ui.events

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.velbetro.lgn.*
import co.velbetro.lgn.http.model.request.EventsResponse.Event
import co.velbetro.lgn.utils.*
import java.time.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class EventsActivityTest {
    @Before fun setUp() = useLocalServer()

    @Test fun eventsUnderMonthHeaders() {
        val activity = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity).get(EventsViewModel::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A holder at position 1 exists only once the list is filled and laid out.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val items = viewModel.listEvents.value!!.data!!
        val events = items.filterIsInstance<Event>()
        // The local server places its events at fixed day offsets from today in UTC, hence 3, 10,
        // 40, 45, 75 and 100 days.
        val today = LocalDate.now(ZoneOffset.UTC)
        assertEquals(listOf(3L, 10, 40, 45, 75, 100).map { "${today.plusDays(it)}" }, events.map { it.start.take(10) })
        // The expected list puts getMonth(start) before an event whenever its yyyy-MM differs from
        // the event before. Events at offsets 40 and 45 can thus share one header.
        val expected = events.flatMapIndexed { i, e ->
            if (i > 0 && e.start.take(7) == events[i - 1].start.take(7)) listOf(e) else listOf(viewModel.getMonth(e.start), e)
        }
        assertEquals(expected, items)
        val headers = items.filterIsInstance<String>()
        // Six events spread over about a hundred days span at least three months. Each header is a
        // capitalised month name, a comma and a four-digit year.
        assertTrue(headers.size >= 3 && headers.all { it.matches(Regex("[A-Z][a-z]+, \\d{4}")) })
        // Header strings use view type 0 and events use view type 1.
        assertEquals(items.map { if (it is String) 0 else 1 }, items.indices.map(list.adapter!!::getItemViewType))

        assertEquals(headers[0], (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val text = { id: Int -> row.findViewById<TextView>(id).text.toString() }
        assertEquals("Ember Keep developer Q&A stream", text(R.id.titleTextView))
        // The day number shown is characters 8 and 9 of the ISO start.
        assertEquals(events[0].start.substring(8, 10), text(R.id.numberTextView))
        assertEquals(events[0].start.getFormattedApp(), text(R.id.dataTextView))
    }
}
