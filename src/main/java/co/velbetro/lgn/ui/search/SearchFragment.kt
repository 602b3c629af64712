/*
 * Search screen: the user types a query, presses the keyboard search action, and the view model
 * runs the search while this fragment shows a progress bar, the result list or an empty view.
 * Searches are throttled through a timestamp kept on MainActivity, so the throttle holds across
 * fragments of that activity. Tapping a result asks the view model for that single article, and a
 * successful reply opens the detail activity. The view model is created in onCreate and must exist
 * before any view callbacks or observers touch it.
 */
package co.velbetro.lgn.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import co.velbetro.lgn.R
import co.velbetro.lgn.base.BaseFragment
import co.velbetro.lgn.http.model.response.ArticleResult
import co.velbetro.lgn.http.model.response.SearchItem
import co.velbetro.lgn.ui.detailArticle.DetailArticleActivity
import co.velbetro.lgn.ui.main.MainActivity
import co.velbetro.lgn.utils.Resource
import co.velbetro.lgn.utils.Status
import co.velbetro.lgn.utils.dpToPx
import co.velbetro.lgn.utils.hideKeyboard
import co.velbetro.lgn.utils.setVisibilityBool

import com.google.android.material.appbar.AppBarLayout

import java.lang.System.currentTimeMillis

class SearchFragment : BaseFragment() {

    private lateinit var viewModel: SearchViewModel
    /**
     * The lambda only runs on a row tap, by which time onCreate has set viewModel.
     */
    private val adapter = SearchAdapter { viewModel.getSingleNews(it.itemId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model and its live data outlive view
        // recreation.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.search_fragment, container, false)
        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBar)

        appBarLayout.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing itself on the first layout pass sets the padding once, after the app
                // bar has a real height.
                appBarLayout.removeOnLayoutChangeListener(this)
                // Top padding is the app bar height plus 20 dp so the first row starts below the
                // bar; for example, a 168 px bar at 3x density gives 168 + 60 = 228 px.
                this@SearchFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, appBarLayout.height + dpToPx(20), 0, dpToPx(120))
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner, so each observer is dropped when the view is destroyed.
        viewModel.articlesLiveData.observe(viewLifecycleOwner, object : Observer<Resource<List<SearchItem>>> {
            override fun onChanged(articleItemResource: Resource<List<SearchItem>>) {

                when (articleItemResource.status) {
                    Status.SUCCESS -> {
                        // The empty view shows when the result is null or has no items.
                        requireView().findViewById<LinearLayout>(R.id.emptyView).setVisibilityBool(articleItemResource.data == null || articleItemResource.data.isEmpty())
                        adapter.setList(articleItemResource.data!!)
                    }
                    Status.ERROR, Status.LOADING -> {
                         // While loading or after an error, the empty view reflects whatever list
                         // the adapter already holds.
                         requireView().findViewById<LinearLayout>(R.id.emptyView).setVisibilityBool(adapter.itemCount == 0)
                    }
                }
            }
        })

        viewModel.articleResultLiveData.observe(viewLifecycleOwner, object : Observer<Resource<ArticleResult>> {
            override fun onChanged(articleItemResource: Resource<ArticleResult>) {

                when (articleItemResource.status) {
                    Status.SUCCESS -> {
                        // Skipped when the fragment is no longer attached to an activity.
                        activity?.let { startActivity(DetailArticleActivity.newIntent(it, articleItemResource.data!!.getDetailArticle())) }
                    }
                    Status.ERROR -> {
                        // Only SUCCESS and ERROR are handled; LOADING does nothing here.
                        Toast.makeText(requireActivity(), "Error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        viewModel.isSearching.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // A null value hides the progress bar, just as false does.
                requireView().findViewById<ProgressBar>(R.id.progress).setVisibilityBool(t == true)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<AppCompatEditText>(R.id.editText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled; every other action returns false and keeps
                // the editor's default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    v?.let {
                        if (it.text != null && !it.text.isBlank()) {
                            val searchString = v.text.toString()
                            // A query needs at least 4 non-blank characters; "cat" gets the toast
                            // and no search.
                            if (!searchString.isBlank() && searchString.length >= 4) {
                                val mainActivity = activity as? MainActivity
                                // Throttle searches started from the same activity
                                mainActivity?.let {
                                    // A new search is blocked within 9 seconds of the last
                                    // accepted one.
                                    if (it.timeLastCall + 9000 > currentTimeMillis()) {
                                        // Example: with the last call 3000 ms ago, the check 3000
                                        // + 9000 > now blocks it and the wait is (10000 − 3000) /
                                        // 1000 = 7 seconds, using integer division.
                                        val waitSeconds: Long = (10000 - (currentTimeMillis() - it.timeLastCall)) / 1000
                                        Toast.makeText(it, "Please wait $waitSeconds seconds before trying again", Toast.LENGTH_SHORT).show()
                                        return true
                                    }
                                    // The timestamp is updated only when a search is let through,
                                    // so blocked attempts do not extend the wait.
                                    it.timeLastCall = currentTimeMillis()
                                } ?: return false

                                viewModel.search(searchString)
                                hideKeyboard(activity)
                                return true
                            } else {
                                Toast.makeText(requireActivity(), "Enter at least 4 characters", Toast.LENGTH_SHORT).show()
                                return true
                            }
                        }
                    }
                }
                // Blank or null text also reaches here, so nothing happens for an empty query.
                return false
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is visible only while there is text.
                requireView().findViewById<AppCompatImageView>(R.id.cancel).setVisibilityBool(text?.isEmpty() == false)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when(newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // The keyboard hides as soon as the user starts dragging a list that has
                        // items.
                        if (adapter.itemCount > 0) hideKeyboard(activity)
                    }
                }
            }
        })

        // Clearing the text fires onTextChanged, which then hides this icon.
        requireView().findViewById<AppCompatImageView>(R.id.cancel).setOnClickListener { requireView().findViewById<AppCompatEditText>(R.id.editText).setText("") }
    }
}
