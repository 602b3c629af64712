package co.velbetro.lgn.ui.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import co.velbetro.lgn.notification.MyFirebaseMessagingService
import co.velbetro.lgn.ui.detailArticle.DetailArticle
import co.velbetro.lgn.ui.detailArticle.DetailArticleActivity
import co.velbetro.lgn.ui.main.MainActivity

/**
 * The launcher. It opens MainActivity; started with a news id, as a notification does, it first
 * loads that article and opens it above MainActivity. An article that can't be loaded opens
 * MainActivity alone.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val newsId = intent.getStringExtra(MyFirebaseMessagingService.NEWS_ID_KEY)?.toIntOrNull()
        if (newsId == null) {
            open(null)
            return
        }
        val viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        viewModel.articleResultLiveData.observe(this, Observer { open(it.data?.getDetailArticle()) })
        viewModel.getSingleNews(newsId)
    }

    private fun open(detailArticle: DetailArticle?) {
        val intents = listOfNotNull(
            Intent(this, MainActivity::class.java),
            detailArticle?.let { DetailArticleActivity.newIntent(this, it) }
        )
        startActivities(intents.toTypedArray())
        finish()
    }
}
