/*
 * Empty Fragment base that ForumFragment and HomeFragment extend.
 */
package co.velbetro.lgn.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
