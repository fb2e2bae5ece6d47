package de.zennorel.apps.factory.dialer.base

import android.support.v4.app.Fragment

/**
 * This class adds no members to Fragment, and BaseFilterableFragment builds on it.
 */
open class BaseFragment: Fragment() {


}
