/*
 * Builds email suggestions from the typed text for SuggestAdapter. Filter runs performFiltering
 * off the main thread and then publishResults on the main thread, which swaps the adapter's list.
 * Each suggestion keeps the text before "@" exactly as typed and appends every suffix that starts
 * with the typed part from "@" onward.
 */
package cn.zenrevik.ui.userinfo.auto;

import android.annotation.SuppressLint;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据输入提供补充信息的弹出框的过滤器
 *
 */
@SuppressLint("DefaultLocale")
class SuggestFilter extends Filter {

    final SuggestAdapter adapter;

    SuggestFilter(SuggestAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence s) {
        FilterResults results = new FilterResults();

        // Empty or null input yields an empty list rather than null, so publishResults always
        // stores a list.
        if (s == null || s.length() == 0) {
            ArrayList<String> values = new ArrayList<String>(0);
            results.values = values;
            results.count = values.size();
        } else {
            String query = s.toString();

            ArrayList<String> newValues = new ArrayList<String>();
            int ix = query.indexOf("@");
            // Text without "@" produces no suggestions. An "@" at the very start still does, with
            // an empty name part.
            if (ix != -1) {
                String suffix = query.substring(ix).toLowerCase();
                for (String item : SuggestAdapter.emailSuffix) {
                    if (item.startsWith(suffix)) {
                        newValues.add(query.substring(0, ix) + item);
                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();

        }
        return results;
    }

    /**
     * Hands the filtered suggestions to the adapter; notifies a change when
     * there are any, otherwise invalidates the data set.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replacing the reference is what getCount, getItem and getView read from then on.
        adapter.mList = (List<String>) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

}
