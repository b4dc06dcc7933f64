/*
 * Filterable list adapter whose suggestions come from a callback interface rather than a fixed
 * list. Its Filter asks the interface for items matching the typed text, and publishResults swaps
 * that list in. getView shows each item's toString in a one-line dropdown row.
 */
package com.weldarel.examenescazador.UI.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weldarel.examenescazador.UI.Utils.RemoteAutoCompleteAdapterInterface;

import java.util.ArrayList;
import java.util.List;

public class RemoteAutoCompleteAdapter<T> extends BaseAdapter implements Filterable {

    private Context mContext;
    private RemoteAutoCompleteAdapterInterface<T> myInterface;
    /**
     * Starts empty and is replaced only by the filter; read by getCount, getItem and getView.
     */
    private List<T> resultList;

    public RemoteAutoCompleteAdapter(Context context, RemoteAutoCompleteAdapterInterface<T> myInterface) {
        mContext = context;
        resultList = new ArrayList<>();
        this.myInterface = myInterface;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public final Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // Android's Filter runs performFiltering off the UI thread, so getItemsByFilter
                // may do slow work there; a null constraint returns empty results with count 0.
                if (constraint != null) {
                    List<T> listT = myInterface.getItemsByFilter(mContext, constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = listT;
                    filterResults.count = listT.size();
                }
                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // With no matches the previous resultList is kept and the data set is only marked
                // invalidated; e.g. a query returning an empty list leaves the old suggestions in
                // resultList.
                if (results != null && results.count > 0) {
                    resultList = (List<T>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public T getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).toString());
        return convertView;
    }
}
