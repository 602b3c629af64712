package co.velbetro.lgn.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.FragmentReClickInterface
import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseFragment
import co.velbetro.lgn.ui.detailArticle.DetailArticleActivity
import co.velbetro.lgn.ui.main.ArticlesListAdapter
import co.velbetro.lgn.ui.main.MainViewModel
import co.velbetro.lgn.utils.Status

/**
 * The home tab: popular articles, the next events and the latest articles, with the ads that
 * MainActivity loads. Its data comes from MainActivity's MainViewModel.
 */
class HomeFragment : BaseFragment(), FragmentReClickInterface {

    private lateinit var viewModel: MainViewModel
    private val adapter = ArticlesListAdapter { article ->
        activity?.let { startActivity(DetailArticleActivity.newIntent(it, article.getDetailArticle())) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.home_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // Once the first page is shown, the end of the list asks for the next page, until the last
        // page has come.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (viewModel.showPagesFinish.value != true && viewModel.homeLiveData.value?.status == Status.SUCCESS &&
                    !recyclerView.canScrollVertically(1)) viewModel.getArticles()
            }
        })

        viewModel.homeLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) it.data?.run {
                adapter.setLists(listArticles.orEmpty(), listPopular.orEmpty(), listEvent.orEmpty())
            }
        })
        // A page that came before this view existed is not appended again.
        val shownPage = viewModel.articlesLiveData.value
        viewModel.articlesLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS && it !== shownPage) adapter.addListArticle(it.data.orEmpty())
        })
        viewModel.mNativeAdsLiveData.observe(viewLifecycleOwner, Observer { adapter.insertAdsInMenuItems(it, true) })
    }

    override fun onReClick() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }
}
