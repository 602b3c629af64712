package co.velbetro.lgn.http

import android.os.Handler
import android.os.Looper

import co.velbetro.lgn.http.model.request.EventsResponse
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.http.model.response.ArticlesResponse
import co.velbetro.lgn.http.model.response.SearchResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The site's API. Its address is the setting API_URL_PROPERTY, a system property that defaults to
 * the site's own address.
 */
class HttpService private constructor(baseUrl: String) {

    interface Api {
        @GET("articles")
        fun articles(@Query("page") page: Int, @Query("sortBy") sortBy: String): Observable<ArticlesResponse>

        @GET("articles")
        fun articlesCall(@Query("page") page: Int, @Query("sortBy") sortBy: String): Call<ArticlesResponse>

        @GET("articles/{id}")
        fun article(@Path("id") id: Int): Call<ArticleResult>

        @GET("events")
        fun events(@Query("from") date: String): Observable<EventsResponse>

        @GET("search")
        fun search(@Query("q") text: String): Call<SearchResponse>
    }

    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        // Callbacks come on the main thread, as the view models expect, on any host.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Api::class.java)

    /**
     * The home screen's sources, in this order: popular articles, the first page of the latest
     * ones, and the events from date (yyyy-MM-dd) on.
     */
    fun getHomeObservable(date: String): List<Observable<out Any>> =
        listOf(api.articles(1, SORT_VIEWS), api.articles(1, SORT_DATE), api.events(date))

    fun getEvents(date: String): Observable<EventsResponse> = api.events(date)

    fun getArticles(page: Int, popular: Boolean, callback: Callback<ArticlesResponse>) =
        api.articlesCall(page, if (popular) SORT_VIEWS else SORT_DATE).enqueue(callback)

    fun searchNews(text: String, callback: Callback<SearchResponse>): Call<SearchResponse> =
        api.search(text).also { it.enqueue(callback) }

    fun getSingleNews(id: Int, callback: Callback<ArticleResult>) = api.article(id).enqueue(callback)

    companion object {
        const val API_URL_PROPERTY = "lgn.api.url"
        private const val SORT_DATE = "date"
        private const val SORT_VIEWS = "views"

        @get:JvmName("instance")
        val instance: HttpService by lazy {
            HttpService(System.getProperty(API_URL_PROPERTY, "https://fansite.example/api/"))
        }

        fun getInstance() = instance
    }
}
