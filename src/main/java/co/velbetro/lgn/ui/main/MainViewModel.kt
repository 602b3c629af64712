/*
 * Holds the main screen's data: a one-time home request that feeds the splash and home views, a
 * paged article list, and a batch of native ads passed in by the activity. Each stream is exposed
 * as read-only LiveData over a private mutable one. Each request first sets a loading state, which
 * observers and the paging guard rely on.
 */
package co.velbetro.lgn.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.http.model.request.EventsResponse
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.http.model.response.ArticlesResponse
import co.velbetro.lgn.utils.Resource
import co.velbetro.lgn.utils.SingleLiveEvent
import co.velbetro.lgn.utils.Status
import co.velbetro.lgn.utils.getFirstEvents
import co.velbetro.lgn.utils.getString

import com.google.android.gms.ads.formats.UnifiedNativeAd

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlin.math.min

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainViewModel : ViewModel() {
    private val _articlesLiveData: MutableLiveData<Resource<List<ArticleResult>>> = MutableLiveData()
    val articlesLiveData: LiveData<Resource<List<ArticleResult>>> = _articlesLiveData

    private val _showPagesFinish: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val showPagesFinish: LiveData<Boolean> = _showPagesFinish


    private val _homeLiveData: MutableLiveData<Resource<HomeResponse>> = MutableLiveData()
    val homeLiveData: LiveData<Resource<HomeResponse>> = _homeLiveData
    /**
     * Next page to fetch; it starts at 2 and advances only after a successful response, so a
     * failed page is requested again with the same number.
     */
    private var currentPage: Int = 2


    val mNativeAdsLiveData: MutableLiveData<List<UnifiedNativeAd>> = MutableLiveData()


    fun start() {
        getHomeCall()
    }

    fun getArticles() {
        // Skips the call while a page is loading, so repeated triggers do not fetch the same page
        // twice.
        if (_articlesLiveData.value?.status != Status.LOADING) {
            getArticles(currentPage)
        }
    }

    fun insertAdsInMenuItems(list: List<UnifiedNativeAd>) {
        mNativeAdsLiveData.value = list
    }

    private fun getHomeCall() {
        _homeLiveData.value = Resource.loading()
        val httpService = HttpService.getInstance()
        // Results arrive as: two article lists followed by the events response
        Observable.zip(
            httpService.getHomeObservable(Calendar.getInstance().getString("yyyy-MM-dd")),
            Function<Array<Any>, HomeResponse> {
                // Keeps at most two of the events returned by getFirstEvents.
                HomeResponse(
                    (it[0] as ArticlesResponse).results,
                    (it[1] as ArticlesResponse).results,
                    (it[2] as EventsResponse).results.getFirstEvents().take(2)
                )
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe(Consumer {
                // Results are delivered on a background thread, which is why postValue is used
                // instead of setting the value directly.
                _homeLiveData.postValue(Resource.success(it))
            }, Consumer {
                // Any failure in the zipped requests yields one error state.
                _homeLiveData.postValue(Resource.error(""))
            })


    }

    private fun getArticles(page: Int) {
        _articlesLiveData.value = Resource.loading()
        HttpService.getInstance().getArticles(page, false, object :
            Callback<ArticlesResponse> {
            override fun onFailure(call: Call<ArticlesResponse>, t: Throwable) {
                _articlesLiveData.value = Resource.errorConnection("")
            }

            override fun onResponse(call: Call<ArticlesResponse>, response: Response<ArticlesResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let {
                        currentPage++
                        _articlesLiveData.value = Resource.success(it.results)
                        // A short page marks the end. With perPage 20 and 7 results, 7 < min(10,
                        // 20), so the finish event fires, and only once.
                        if (it.results.size < min(10, it.perPage)
                            && _showPagesFinish.value != true
                        ) _showPagesFinish.value = true
                    }
                } else {
                    _articlesLiveData.value = Resource.error("")
                }
            }

        })


    }
}
