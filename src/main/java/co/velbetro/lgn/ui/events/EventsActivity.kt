/*
 * Shows the event list: EventsViewModel's listEvents feeds an EventsListAdapter in the
 * RecyclerView, and a progress view shows while the state is LOADING.
 */
package co.velbetro.lgn.ui.events

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseActivity
import co.velbetro.lgn.utils.Status
import co.velbetro.lgn.utils.setVisibilityBool

/**
 * Every upcoming event, under the header of its month.
 */
class EventsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        val adapter = EventsListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The view model is scoped to this activity, so it is shared by anything that asks
        // ViewModelProvider with the same activity.
        val viewModel = ViewModelProvider(this).get(EventsViewModel::class.java)
        viewModel.listEvents.observe(this, Observer {
            findViewById<View>(R.id.progress).setVisibilityBool(it.status == Status.LOADING)
            // An ERROR state only hides the progress and leaves the list as it was; a null list on
            // success becomes empty.
            if (it.status == Status.SUCCESS) adapter.setListEvent(it.data.orEmpty())
        })
        viewModel.getEvents()
    }
}
