/*
 * A RecyclerView whose three constructors each set a touch threshold of 12 dp, converted to
 * pixels, and turn off nested scrolling. The direction constants and the start and lock fields
 * hold state for telling horizontal drags from vertical ones.
 */
package co.velbetro.lgn.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class DirectionalRecyclerView : RecyclerView {

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    private var lockDirectionThreshold = 0f

    private var isHandlerStart = false
    private var mLockDirection : Int? = null

    private var startX = 0f
    private var startY = 0f

    constructor(context : Context) : super(context){
        findThreshold(context)
    }

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs){
        findThreshold(context)
    }

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr){
        findThreshold(context)
    }

    private fun findThreshold(context: Context) {
        // Multiplying by the density converts 12 dp to pixels; with a density of 2.0 this gives 24
        // px.
        lockDirectionThreshold = context.resources.displayMetrics.density * 12
        // With nested scrolling off, this list does not pass scroll deltas to a nested-scrolling
        // parent.
        setNestedScrollingEnabled(false)
    }

}
