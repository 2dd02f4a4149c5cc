/*
 * Fills order rows with the order id, store logo, creation time and paid price, each text after a
 * fixed label prefix. refresh replaces the items in place and redraws.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavenia.ui.R;
import com.quavenia.ui.entities.JXOrderInfo;

import java.util.List;

public class JXOrderListAdapter extends JXBasicAdapter<JXOrderInfo, ListView> {
	
	private LayoutInflater mInflater;

	public JXOrderListAdapter(Context ctx, List<JXOrderInfo> list) {
		super(ctx, list);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused without a holder, so the four child views are looked up
			// again on every bind.
			convertView = mInflater.inflate(R.layout.jx_order_item, null);
		}
		final JXOrderInfo orderInfo = list.get(position);
		ImageView orderImg = (ImageView) convertView.findViewById(R.id.iv_order);
		TextView orderIdView = (TextView) convertView.findViewById(R.id.tv_order_id);
		TextView orderDateView = (TextView) convertView.findViewById(R.id.tv_order_date);
		TextView orderstatusView = (TextView) convertView.findViewById(R.id.tv_order_status);
		
		// String concatenation turns a null order id into the text "null" after the prefix.
		orderIdView.setText("\u8ba2\u5355\u53f7\uff1a"+orderInfo.getOrderId());
		
		// The logo loads into the same ImageView on each bind, which lets Glide replace the
		// request left from the row's previous item; the placeholder shows until the image
		// arrives, and the image is scaled with fitCenter.
		Glide.with(context).load(orderInfo.getStoreLogoUrl())
				.apply(new RequestOptions()
								.placeholder(R.drawable.jx_ic_photo_default)
								.fitCenter())
				.into(orderImg);
		
		orderDateView.setText("\u8ba2\u5355\u65e5\u671f\uff1a"+orderInfo.getOrderCreatTime());
		
		// Despite its name, orderstatusView receives the pay price after its fixed prefix.
		orderstatusView.setText("\u4ef7\u683c\uff1a"+orderInfo.getOrderPayPrice());
		
		return convertView;
	}
	
	public void refresh(List<JXOrderInfo> orderList)
	{
		// Passing the adapter's own list empties it, because clear runs before addAll.
		list.clear();
		list.addAll(orderList);
		notifyDataSetChanged();
	}

}
