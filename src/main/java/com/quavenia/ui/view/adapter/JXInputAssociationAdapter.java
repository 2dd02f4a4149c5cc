/*
 * Lists plain suggestion strings, one TextView per row; refreshMessageList swaps the contents in
 * place and redraws.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavenia.ui.R;

import java.util.ArrayList;
import java.util.List;

public class JXInputAssociationAdapter extends JXBasicAdapter<String, ListView> {

    private LayoutInflater mInflater;
    /**
     * Never read or written.
     */
    private List<String> fiveQuestionList = new ArrayList<>();

    public JXInputAssociationAdapter(Context ctx, List<String> list) {
        super(ctx, list);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null root means the row's top-level layout params come from the list, not from the
            // item layout.
            convertView = mInflater.inflate(R.layout.jx_input_association_item, null);
        }

        TextView evaluateView = (TextView) convertView.findViewById(R.id.tv_input_association_item);
        // A null entry in the list throws here, because toString is called on it.
        evaluateView.setText(list.get(position).toString());

        return convertView;
    }

    public void refreshMessageList(List<String> messages) {
        // Passing the adapter's own list empties it, because clear runs before addAll.
        list.clear();
        list.addAll(messages);
        notifyDataSetChanged();
    }
}
