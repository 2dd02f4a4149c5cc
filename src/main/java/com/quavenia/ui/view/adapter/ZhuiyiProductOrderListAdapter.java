/*
 * Fills product-order rows with the shop name, a status label, the item count and the total paid.
 * Each row also holds a nested list of product views, built into a LinearLayout. Status codes are
 * string constants mapped to indices of a resource array loaded once in the constructor. The
 * nested product views are removed and inflated again on every bind. refresh replaces the orders
 * in place and redraws.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavenia.ui.R;
import com.quavenia.ui.entities.ZhuiyiProductEntity;
import com.quavenia.ui.entities.ZhuiyiProductOrderEntity;

import java.util.List;

public class ZhuiyiProductOrderListAdapter extends JXBasicAdapter<ZhuiyiProductOrderEntity, ListView> {
	
	private LayoutInflater mInflater;
	String[] productOrderStatus;

	public ZhuiyiProductOrderListAdapter(Context ctx, List<ZhuiyiProductOrderEntity> list) {
		super(ctx, list);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		productOrderStatus = ctx.getResources().getStringArray(R.array.jx_zhuiyi_product_order_status);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jx_zhuiyi_product_order_item, null);
		}
		final ZhuiyiProductOrderEntity entity = list.get(position);
		TextView shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
		TextView orderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
		TextView orderNumSum = (TextView) convertView.findViewById(R.id.tv_product_num_sum);
		TextView orderTotalPay = (TextView) convertView.findViewById(R.id.tv_product_price_sum);
		
		shopName.setText(entity.getShopName());
		List<ZhuiyiProductEntity> products = entity.getProductList();
		// The count is the number of product entries, not a sum of quantities; a null list counts
		// as 0, so three entries show "共3件商品".
		orderNumSum.setText("共" + (products == null ? 0 : products.size()) + "件商品");
		orderTotalPay.setText("实付：\uffe5" + entity.getOrderTotalPay());
		// A null or empty status hides the label with INVISIBLE, keeping its space. Setting
		// VISIBLE in the other branch is needed because a recycled row may have been hidden.
		if (!TextUtils.isEmpty(entity.getOrderStatus())) {
			orderStatus.setVisibility(View.VISIBLE);
			// The isEmpty check above ensures the switch never receives null, which would throw
			// NullPointerException.
			switch (entity.getOrderStatus()) {
				case "WAIT_SELLER_SEND_GOODS": // 待发货
					orderStatus.setText(productOrderStatus[0]);
					break;
				case "WAIT_BUYER_PAY": // 待付款
					orderStatus.setText(productOrderStatus[1]);
					break;
				case "WAIT_BUYER_CONFIRM_GOODS": // 待收货
					orderStatus.setText(productOrderStatus[2]);
					break;
				case "TRADE_CLOSED": // 已关闭
					orderStatus.setText(productOrderStatus[3]);
					break;
				case "TRADE_BUYER_SIGNED": // 交易成功
					orderStatus.setText(productOrderStatus[4]);
					break;
				default:
					// Unknown status codes show the index 3 label, the same as TRADE_CLOSED; the
					// five cases need the array to hold at least five entries.
					orderStatus.setText(productOrderStatus[3]);
					break;
			}
		} else {
			orderStatus.setVisibility(View.INVISIBLE);
		}

		LinearLayout productContent = (LinearLayout) convertView.findViewById(R.id.ll_product_content);
		// Clearing first stops product views from a recycled row's earlier order from piling up
		// under the new ones.
		productContent.removeAllViews();
		if (entity.getProductList() != null && entity.getProductList().size() > 0) {
			for (ZhuiyiProductEntity productEntity : entity.getProductList()) {
				// Each product gets a new child view on every bind, so the cost of a bind grows
				// with the number of products.
				View view = mInflater.inflate(R.layout.jx_zhuiyi_product_item, null);
				TextView productName = (TextView) view.findViewById(R.id.tv_product_name);
				TextView productDes = (TextView) view.findViewById(R.id.tv_product_des);
				TextView productPrice = (TextView) view.findViewById(R.id.tv_product_price);
				TextView productNum = (TextView) view.findViewById(R.id.tv_product_num);
				ImageView productImg = (ImageView) view.findViewById(R.id.iv_product_img);

				productName.setText(productEntity.getProductName());
				productDes.setText(productEntity.getProductdescription());

				productPrice.setText("\uffe5" + productEntity.getProductPrice());
				// The quantity follows an "x" prefix, so 2 shows as "x2".
				productNum.setText("x" + productEntity.getProductNum());

				// The product image loads through Glide with a placeholder and fitCenter scaling,
				// into the new child view.
				Glide.with(context).load(productEntity.getProductImgUrl())
						.apply(new RequestOptions()
								.placeholder(R.drawable.jx_ic_photo_default)
								.fitCenter())
						.into(productImg);

				productContent.addView(view);
			}
		}
		
		return convertView;
	}
	
	public void refresh(List<ZhuiyiProductOrderEntity> orderList)
	{
		// Passing the adapter's own list empties it, because clear runs before addAll.
		list.clear();
		list.addAll(orderList);
		notifyDataSetChanged();
	}

}
