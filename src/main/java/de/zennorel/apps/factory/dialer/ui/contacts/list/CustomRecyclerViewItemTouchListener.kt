/*
 * Turns touch events on a RecyclerView into row callbacks that carry the row's adapter position. A
 * GestureDetector classifies the events. onInterceptTouchEvent passes it each event that lands
 * over a row, and when the detector reports a completed single tap, it chooses between onSmsClick
 * and onClick. Long presses are reported from the detector's own callback. The listener only
 * watches events and never claims them, so scrolling and the rows' own touch handling keep
 * working.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.list

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Turns taps on the rows of a RecyclerView into clicks with the row's adapter position. A tap
 * inside a row's child view whose id is in smsViewIds goes to onSmsClick instead of onClick.
 */
class CustomRecyclerViewItemTouchListener(
    private val recyclerView: RecyclerView,
    private val smsViewIds: IntArray,
    private val clickListener: MyCustomClickListener
) : RecyclerView.OnItemTouchListener {

    interface MyCustomClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
        fun onSmsClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes gestureDetector.onTouchEvent return true for the up event of a tap,
        // which is the signal onInterceptTouchEvent waits for.
        override fun onSingleTapUp(e: MotionEvent) = true

        override fun onLongPress(e: MotionEvent) {
            // A press over empty space between rows finds no child and reports nothing. The
            // position is NO_POSITION for a row whose adapter item is gone.
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                clickListener.onLongClick(it, recyclerView.getChildAdapterPosition(it))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The child is looked up first, so the detector never sees events that fall outside every
        // row.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            val position = rv.getChildAdapterPosition(child)
            // Ids missing from the row give null and are skipped. The first view whose area holds
            // the tap wins, so the order of smsViewIds decides between overlapping views.
            val smsView = smsViewIds.map { child.findViewById<View?>(it) }.firstOrNull { it != null && isUnder(rv, it, e) }
            if (smsView != null) {
                clickListener.onSmsClick(smsView, position)
            } else {
                clickListener.onClick(child, position)
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    /**
     * Maps the view's drawing rect into RecyclerView coordinates, the space MotionEvent x and y
     * use here. For example, a 48x48 icon at (200,10) in a row whose top is at 96 becomes
     * (200,106)-(248,154), and a tap at (220,130) falls inside it.
     */
    private fun isUnder(rv: RecyclerView, view: View, e: MotionEvent): Boolean {
        val area = Rect()
        view.getDrawingRect(area)
        rv.offsetDescendantRectToMyCoords(view, area)
        return area.contains(e.x.toInt(), e.y.toInt())
    }
}
