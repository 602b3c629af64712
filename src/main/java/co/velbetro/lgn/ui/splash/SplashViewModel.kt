/*
 * Fetches one article by id through HttpService and posts the outcome as a Resource through a
 * SingleLiveEvent, exposed as plain LiveData. A successful status maps to success carrying the
 * body, any other status maps to error, and a transport failure maps to errorConnection.
 */
package co.velbetro.lgn.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import co.velbetro.lgn.http.HttpService
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.utils.Resource
import co.velbetro.lgn.utils.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashViewModel: ViewModel() {
    private val _articleResultLiveData = SingleLiveEvent<Resource<ArticleResult>>()
    val articleResultLiveData: LiveData<Resource<ArticleResult>>
        get() = _articleResultLiveData

    /**
     * Each call starts a new request; nothing here prevents overlapping requests for the same id.
     */
    fun getSingleNews(id: Int) {
        HttpService.instance.getSingleNews(id, object: Callback<ArticleResult> {
            override fun onResponse(call: Call<ArticleResult>, response: Response<ArticleResult>) {
                if(response.isSuccessful) {
                    _articleResultLiveData.value = Resource.success(response.body())
                } else {
                    _articleResultLiveData.value = Resource.error("")
                }
            }

            override fun onFailure(call: Call<ArticleResult>, t: Throwable) {
                _articleResultLiveData.value = Resource.errorConnection("")
            }
        })
    }
}
