/*
 * Empty AppCompatActivity base that app activities such as EventsActivity extend.
 */
package co.velbetro.lgn.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
