/*
 * Adapter whose filter matches against a copy of the constructor list. On publishing, it replaces
 * the adapter's items with the matches, or empties the adapter when nothing matches.
 */
package com.weldarel.examenescazador.UI.Adapters

import android.content.Context
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * ArrayAdapter whose filter keeps the items containing the trimmed input
 */

open class ArrayAdapterRemoveTrailing(context: Context, resource: Int, list: List<Any>) : ArrayAdapter<Any>(context, resource, list) {

    var list = list

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Copied when the filter object is built, so later matching runs against that
             * snapshot, not the adapter's current items.
             */
            var allObjs = list.toMutableList()

            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = FilterResults()
                if (constraint != null) {
                    Log.e("FILTERING", "INPUT: " + constraint.toString().trim())
                    // Case-sensitive substring test on toString, and trim drops only outer
                    // whitespace, so input " ab " matches "cab".
                    val mFilteredArr = allObjs.filter { it.toString().contains(constraint.toString().trim()) }
                    Log.e("FILTERING", "filterResults size: " +mFilteredArr.size)
                    filterResults.values = mFilteredArr
                    filterResults.count = mFilteredArr.size

                } else {
                    filterResults.values = allObjs
                    filterResults.count = allObjs.size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Zero matches clear the adapter and call notifyDataSetInvalidated instead of
                // notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    clear()
                    addAll(results.values as List<Any>)
                    notifyDataSetChanged()
                } else {
                    clear()
                    notifyDataSetInvalidated()

                }

            }
        }
    }
}
