/*
 * Fills loan-order rows, turning numeric status codes and loan-type codes into labels from two
 * string-array resources. Both arrays are loaded once in the constructor, and getView indexes into
 * them on each bind. refresh replaces the items in place and redraws.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavenia.ui.R;
import com.quavenia.ui.entities.ZhuiyiLoanOrderEntity;

import java.util.List;

public class ZhuiyiLoanOrderListAdapter extends JXBasicAdapter<ZhuiyiLoanOrderEntity, ListView> {
	
	private LayoutInflater mInflater;
	String[] loanOrderStatusArr;
	String[] loanOrderTypesArr;

	public ZhuiyiLoanOrderListAdapter(Context ctx, List<ZhuiyiLoanOrderEntity> list) {
		super(ctx, list);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loading both arrays once avoids a resource lookup on every bind.
		loanOrderStatusArr = ctx.getResources().getStringArray(R.array.jx_zhuiyi_loan_order_status);
		loanOrderTypesArr = ctx.getResources().getStringArray(R.array.jx_zhuiyi_loan_order_type);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jx_zhuiyi_loan_order_item, null);
		}
		final ZhuiyiLoanOrderEntity entity = list.get(position);
		TextView loanOrderStatus = (TextView) convertView.findViewById(R.id.tv_loan_order_status);
		TextView orderId = (TextView) convertView.findViewById(R.id.tv_loan_order_id);
		TextView loanReason = (TextView) convertView.findViewById(R.id.tv_loan_reason);
		TextView loanTimeAndType = (TextView) convertView.findViewById(R.id.tv_load_time_and_type);
		TextView loanAmt = (TextView) convertView.findViewById(R.id.tv_loan_amt);
		ImageView view = (ImageView) convertView.findViewById(R.id.iv_loan_img);
		
		// Statuses 1 to 12 map to indices 0 to 11; any other value falls back to index 0, which is
		// the same label as status 1. For example, status 5 uses index 4, and 0 or 13 use index 0.
		// For status 12 to work, the status array needs at least 12 entries.
		int statusNum = 0;
		if(entity.getOrderStatus() >= 1 && entity.getOrderStatus() <= 12){
			statusNum = entity.getOrderStatus() - 1;
		}
		
		loanOrderStatus.setText(loanOrderStatusArr[statusNum]);
		// The order number label comes from a string resource and is joined directly to the order
		// id.
		orderId.setText(context.getString(R.string.jx_order_num) + entity.getOrderId());
		loanReason.setText(entity.getLoanReason());
		// Unknown loan types keep the first label; the three known types read indices 0 to 2, so
		// the type array needs at least three entries.
		String loanType = loanOrderTypesArr[0];
		switch (entity.getLoanType()) {
		case ZhuiyiLoanOrderEntity.ORDER_LOAN_TYPE_BAOMIHUA:
			loanType = loanOrderTypesArr[0];
			break;
		case ZhuiyiLoanOrderEntity.ORDER_LOAN_TYPE_HAIHUA:
			loanType = loanOrderTypesArr[1];
			break;
		case ZhuiyiLoanOrderEntity.ORDER_LOAN_TYPE_QUDIANHUA:
			loanType = loanOrderTypesArr[2];
			break;
		}
		// The order time and the type label are joined by a single space.
		loanTimeAndType.setText(entity.getOrderTime() + " " + loanType);
		// The amount follows a fixed currency-sign prefix; a null amount shows as "null".
		loanAmt.setText("\uffe5" +  entity.getLoanAmt());
		
		return convertView;
	}
	
	public void refresh(List<ZhuiyiLoanOrderEntity> orderList)
	{
		// Passing the adapter's own list empties it, because clear runs before addAll.
		list.clear();
		list.addAll(orderList);
		notifyDataSetChanged();
	}

}
