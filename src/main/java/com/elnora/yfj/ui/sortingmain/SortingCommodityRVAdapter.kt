/*
 * Binds a list of sorting commodities to RecyclerView rows and keeps a single selected row. Each
 * bind shows either a pie of updated versus total count or a status label, and sets enabled and
 * selected flags from the item's clicked state and update status. A tap marks only that item
 * clicked, closes the activity's grid popup, redraws every row and passes the item to the listener
 * set through setListener.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.PieView

class SortingCommodityRVAdapter(private val mContext: Context, var data:List<SortCommodityOrCustomerList>):RecyclerView.Adapter<SortingCommodityRVAdapter.ViewHolder>(){

    class ViewHolder :RecyclerView.ViewHolder{

        constructor(item: View):super(item) {

        }

    }

    /**
     * Must be set through setListener before any row is tapped, or reading this lateinit property
     * throws.
     */
    lateinit var mListener:(SortCommodityOrCustomerList) -> Unit

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView
        val sortingCommodityList = data[position]
        // A null or blank spec becomes an empty string so the name is not followed by the text
        // "null".
        val mulspec = if(sortingCommodityList.mulspec == null || sortingCommodityList.mulspec!!.isBlank())""  else sortingCommodityList.mulspec

        val shouldConcise = SPUtils.get(item.context, Contants.TYPE_SELECTED_SORTING, true) as Boolean
        if (shouldConcise) {
            item.findViewById<TextView>(R.id.mSortingCommodityItemName)?.apply {
                text=sortingCommodityList.name+mulspec
            }
        } else {
            item.findViewById<TextView>(R.id.mSortingCommodityItemName)?.apply {
                text=sortingCommodityList.name+mulspec
            }
        }


        // A null status or any status other than 1 shows the progress pie; status 1 hides it and
        // shows the label image.
        if(sortingCommodityList.updateStatus == null || sortingCommodityList.updateStatus!!.toInt() != 1){
            var shouldShow = false
            var sweepAngle = 0f;
            if (sortingCommodityList.totalCount > 0){
                // A negative updated count counts as 0, which leaves the pie hidden.
                val boxCount = Math.max(sortingCommodityList.updatedCount, 0)
                if (boxCount != 0) {
                    shouldShow = true
                    // For example, 2 of 8 gives 360 * 2 / 8 = 90 degrees; 10 of 8 gives 450,
                    // capped at 360.
                    sweepAngle = Math.min(360f * boxCount / sortingCommodityList.totalCount, 360f)
                }
            }

            if (shouldShow) {
                // Visibility is only written when it differs from the wanted value.
                if (!(item.findViewById<PieView>(R.id.pieView)).visibility.equals(View.VISIBLE)) {
                    item.findViewById<PieView>(R.id.pieView).visibility = View.VISIBLE
                }
                item.findViewById<PieView>(R.id.pieView).updateProgress(sweepAngle)
            } else {
                if (!(item.findViewById<PieView>(R.id.pieView)).visibility.equals(View.GONE)) {
                    item.findViewById<PieView>(R.id.pieView).visibility = View.GONE
                }
            }
            item.findViewById<ImageView>(R.id.mSortingCommodityItemLabel).visibility = View.GONE
        } else {
            item.findViewById<ImageView>(R.id.mSortingCommodityItemLabel).visibility = View.VISIBLE
            item.findViewById<PieView>(R.id.pieView).visibility = View.GONE
        }

        println("---------------mSortingGridItem,isClicked:"+sortingCommodityList.isClicked)
        // The clicked row gets an enabled name and a selected container; its gridItem is disabled,
        // while other rows enable gridItem only when status is 1.
        item.findViewById<TextView>(R.id.mSortingCommodityItemName).isEnabled = sortingCommodityList.isClicked == true
        item.findViewById<LinearLayout>(R.id.mSortingGridItem).isSelected = sortingCommodityList.isClicked == true
        if (sortingCommodityList.isClicked == true) {
            item.findViewById<LinearLayout>(R.id.gridItem).isEnabled = false
        } else {
            item.findViewById<LinearLayout>(R.id.gridItem).isEnabled = sortingCommodityList.updateStatus != null && sortingCommodityList.updateStatus!!.toInt() == 1
        }

        // The captured position stays current because each click calls notifyDataSetChanged, which
        // rebinds every row.
        item.findViewById<LinearLayout>(R.id.mSortingGridItem).setOnClickListener { onClickItem(position) }
    }

    private fun onClickItem(position: Int) {
        // Single selection: only the tapped index stays clicked. An empty list gives the empty
        // range 0..-1.
        for (i in 0..(data.size-1)) {
            data[i].isClicked = i == position
        }
        // Requires the adapter's Context to be SortingCommodityMainActivity, or this cast throws.
        var gridAdapter = (mContext as SortingCommodityMainActivity).sortingCommodityGridAdapter
        if (gridAdapter != null) {
            gridAdapter.dismissWindow()
        }
        // Rows are redrawn with the new selection before the listener runs.
        notifyDataSetChanged()
        mListener(data[position])
    }

    fun setListener(listen:(SortCommodityOrCustomerList) -> Unit) {
        mListener=listen
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        val item = LayoutInflater.from(mContext).inflate(R.layout.item_sorting_commodity_list,parent,false)
        return ViewHolder(item)
    }

    override fun getItemCount(): Int = data.size
}
