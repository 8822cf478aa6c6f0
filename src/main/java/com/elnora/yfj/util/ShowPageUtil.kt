/*
 * Switches which view groups are visible on an activity's sorting commodity screen, using two
 * levels. `showPage` chooses among four outer groups: loading, error, no data and content.
 * `showSortingCommodityGridPage` chooses among four grid views inside the content: grid loading,
 * grid error, grid no data and the grid itself. Each call looks every view up again with
 * `findViewById`, so the activity's layout must contain all of these ids. A page id that matches
 * no branch changes nothing. The loading branches also attach a Fresco controller that plays the
 * `loading_gif` drawable.
 */
package com.elnora.yfj.util

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.elnora.yfj.R

object ShowPageUtil {
    /**
     * Every branch leaves exactly one of the four outer groups visible.
     */
    fun showPage(activity:Activity, page:Int){

        // `page` is compared against `R.id` constants. For the loading state, the key is the id of
        // the drawee view that shows the animation.
        when (page) {
            // Shows the content group with the grid itself visible inside it. Each grid view's
            // visibility is read first and written only when it differs, so a view already in the
            // target state gets no write.
            R.id.mSortingCommodityLoadingPage -> {
                if (activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility != View.GONE) {
                    activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.GONE
                }
                if (activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility != View.GONE) {
                    activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.GONE
                }
                if (activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility != View.GONE) {
                    activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.GONE
                }
                if (activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility != View.VISIBLE) {
                    activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.VISIBLE
                }
                // The outer groups are set here without first checking their visibility.
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityNoData).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityContent).visibility = View.VISIBLE
            }
            // Shows only the error group and leaves the grid views inside content as they were.
            R.id.mSortingCommodityLoadErrorPage -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityError).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityNoData).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityContent).visibility = View.GONE
            }
            // Shows content with the grid-level no-data message inside it.
            // `showSortingCommodityGridPage` also handles this key but changes only the grid
            // views.
            R.id.mSortingCommodityGridNoDataPage -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityNoData).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityContent).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.VISIBLE
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.GONE
            }
            // Shows the loading group and hides content, then starts the animation in the drawee
            // view.
            R.id.mSortingCommodityLoadingGif -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityLoading).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityNoData).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityContent).visibility = View.GONE
                var draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("res://" + activity.packageName + "/" + R.drawable.loading_gif))
                        .setAutoPlayAnimations(true)
                        .build()
                activity.findViewById<SimpleDraweeView>(R.id.mSortingCommodityLoadingGif).controller = draweeController
            }
            // Unlike the grid no-data case, this hides content entirely and shows the outer
            // no-data group.
            R.id.mSortingCommodityNoDataPage -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityNoData).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityContent).visibility = View.GONE
            }
        }
    }
    /**
     * Touches only the four grid views, leaving the outer groups as `showPage` set them. Its
     * changes can be seen only while content is visible. Every branch leaves exactly one of the
     * four grid views visible.
     */
    fun showSortingCommodityGridPage(activity:Activity, page:Int){

        when (page) {
            // Shows the grid itself and hides the grid's loading, error and no-data views.
            R.id.mSortingCommodityGridLoadingPage -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.GONE
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.VISIBLE
            }
            // Shows the grid error view in place of the grid.
            R.id.mSortingCommodityGridLoadErrorPage -> {

                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.GONE
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.GONE
            }
            // Shows the grid no-data view in place of the grid.
            R.id.mSortingCommodityGridNoDataPage -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.VISIBLE
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.GONE
            }
            // Shows the grid loading view and attaches the same auto-playing GIF controller as
            // `showPage`, this time to the grid's own drawee view.
            R.id.mSortingCommodityGridLoadingGif -> {
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridLoading).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridError).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mSortingCommodityGridNoData).visibility = View.GONE
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).visibility = View.GONE
                var draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("res://" + activity.packageName + "/" + R.drawable.loading_gif))
                        .setAutoPlayAnimations(true)
                        .build()
                activity.findViewById<SimpleDraweeView>(R.id.mSortingCommodityGridLoadingGif).controller = draweeController
            }
        }
    }
}
