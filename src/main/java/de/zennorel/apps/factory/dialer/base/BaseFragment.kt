package de.zennorel.apps.factory.dialer.base

import android.support.v4.app.Fragment
import android.view.View

/**
 * BaseFilterableFragment builds on this class. It adds requireView(), which the support library's
 * Fragment of this version lacks.
 */
open class BaseFragment: Fragment() {

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
