package co.velbetro.lgn

/**
 * A fragment that reacts when its bottom-navigation tab is selected again while it is shown.
 */
interface FragmentReClickInterface {
    fun onReClick()
}
