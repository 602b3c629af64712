/*
 * Runs news searches through HttpService and publishes the results, the failures and a busy flag
 * as LiveData for the UI. search starts a request at once, unless a search for a different text is
 * already running. textChangedSearch cancels any delayed search and any running call, then
 * schedules a new search 500 ms later on a Handler. Both paths share stringSearching, searchCall
 * and _isSearching, which searchCall sets and its callbacks clear. getSingleNews loads one article
 * on its own path, with its own in-flight flag.
 */
package co.velbetro.lgn.ui.search

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.http.model.response.SearchItem
import co.velbetro.lgn.http.model.response.SearchResponse
import co.velbetro.lgn.utils.Resource
import co.velbetro.lgn.utils.default
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchViewModel : ViewModel() {

    /**
     * Starts as an error with an empty message, so observers see a non-success state before any
     * search has run.
     */
    private val _articlesLiveData = MutableLiveData<Resource<List<SearchItem>>>().default(Resource.error(""))
    val articlesLiveData: LiveData<Resource<List<SearchItem>>>
        get() = _articlesLiveData

    private val _articleResultLiveData = MutableLiveData<Resource<ArticleResult>>()
    val articleResultLiveData: LiveData<Resource<ArticleResult>>
        get() = _articleResultLiveData

    private val _isSearching = MutableLiveData<Boolean>()
    val isSearching: LiveData<Boolean>
        get() = _isSearching

    private var runnable : Runnable? = null
    private var handler : Handler? = null
    private var searchCall: Call<*>? = null
    private var stringSearching = ""

    fun search(text: String) {
        // A request is running, so a call with a different text is dropped, while the same text
        // restarts it. For example, calling search("abd") while "abc" is still loading does
        // nothing.
        if(_isSearching.value == true && text != stringSearching) {
            return
        }
        clearHandler()
        searchCall(text)
    }

    private fun searchCall(text: String) {
        _isSearching.value = true
        // Recorded before the call, so the guard in search can compare later texts against the one
        // in flight.
        stringSearching = text
        searchCall = HttpService.instance.searchNews(text, object: Callback<SearchResponse> {
            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                // A successful status with a null body is reported as an error, the same as a
                // non-2xx status.
                if(response.isSuccessful && response.body() != null) {
                    _articlesLiveData.value = Resource.success(response.body()!!.results)
                } else {
                    _articlesLiveData.value = Resource.error("")
                }
                _isSearching.value = false
            }

            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                // Transport failures are reported as connection errors, kept apart from the server
                // errors in onResponse.
                _articlesLiveData.value = Resource.errorConnection("")
                _isSearching.value = false
            }
        })
    }

    /**
     * Set before the request and cleared in both callbacks, so repeated calls are ignored while an
     * article is loading.
     */
    private var getSingleNewsCalling = false
    fun getSingleNews(id: Int) {
        if(getSingleNewsCalling) return
        getSingleNewsCalling = true

        HttpService.instance.getSingleNews(id, object: Callback<ArticleResult> {
            override fun onResponse(call: Call<ArticleResult>, response: Response<ArticleResult>) {
                getSingleNewsCalling = false
                if(response.isSuccessful) {
                    _articleResultLiveData.value = Resource.success(response.body())
                } else {
                    _articleResultLiveData.value = Resource.error("")
                }
            }

            override fun onFailure(call: Call<ArticleResult>, t: Throwable) {
                getSingleNewsCalling = false
                _articleResultLiveData.value = Resource.errorConnection("")
            }
        })
    }

    /**
     * Removes the delayed search posted by textChangedSearch, if there is one. Nothing happens if
     * no handler has been created yet.
     */
    private fun clearHandler() {
        runnable?.let { r ->
            handler?.let { h ->
                h.removeCallbacks(r)
            }
        }
        handler?.removeMessages(0)
    }

    @Deprecated("Too many calls")
    fun textChangedSearch(text: String) {
        // Cleared before the running call is cancelled, so search accepts a new text after this.
        _isSearching.value = false
        clearHandler()
        searchCall?.cancel()

        // Blank text cancels everything and schedules nothing, so the last published results stay
        // in place.
        if(text.isBlank()) {
            return
        }

        val newHandler = Handler()
        val newRunnable = Runnable {
            searchCall(text)
        }
        // Each call restarts the 500 ms wait, so the request is sent only after the text stops
        // changing for half a second.
        newHandler.postDelayed(newRunnable, 500)
        runnable = newRunnable
        handler = newHandler
    }
}
