/*
 * Requests events starting from today's date and flattens them into the mixed list
 * EventsListAdapter expects, inserting a capitalised month-and-year heading before each run of
 * events in the same month. Observers get loading first, then success with that list or an error
 * with an empty message.
 */
package co.velbetro.lgn.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.utils.Resource
import co.velbetro.lgn.utils.getFirstEvents
import co.velbetro.lgn.utils.getString

import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventsViewModel : ViewModel() {


    private val _listEvents = MutableLiveData<Resource<List<Any>>>()
    val listEvents: LiveData<Resource<List<Any>>>
        get() = _listEvents

    fun getEvents() {
        // Set directly before the request starts so observers see loading first; later results use
        // postValue because they arrive on a background scheduler.
        _listEvents.value = Resource.loading()

        HttpService.getInstance().getEvents(Calendar.getInstance().getString("yyyy-MM-dd"))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ response ->
                val listResult = response.results.getFirstEvents()

                //inserisco i titoli dentro la lista
                val list = mutableListOf<Any>()

                // Starting empty guarantees the first event always gets a heading.
                var lastMonth = ""

                listResult.forEach { event ->
                    //il substring mi permette di avere direttamente il mese
                    val month = event.start.substring(5, 7)
                    // Only month digits are compared, so headings follow the input order: months
                    // 03, 03, 04 give heading, event, event, heading, event.
                    if (month != lastMonth) {
                        list.add(getMonth(event.start))
                        lastMonth = month
                    }
                    list.add(event)
                }

                list.run { _listEvents.postValue(Resource.success(this)) }

            }, {
                _listEvents.postValue(Resource.error(""))
            })
    }

    /**
     * Parses a timestamp shaped like yyyy-MM-ddTHH:mm:ssZ and formats it as the full English month
     * name and year with the first letter upper-cased. If parsing throws, the input text is
     * returned unchanged and becomes the heading.
     */
    fun getMonth(dateText: String): String {
        return try {
            val date =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(dateText)
            SimpleDateFormat(
                "MMMM, yyyy",
                Locale.ENGLISH
            ).format(date ?: Date()).capitalize()
        } catch (e: Exception) {
            dateText
        }
    }
}
