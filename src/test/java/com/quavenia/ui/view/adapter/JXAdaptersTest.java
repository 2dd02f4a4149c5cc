/*
 * Builds the chat UI's list adapters on a plain activity. Each row is read by collecting the
 * visible, non-empty texts of a freshly made row view. The question list opens one answer at a
 * time, and a long press copies an answer through a dialog. Loan and product order cards map
 * status codes and loan types to labels and list their products. The order and input-hint adapters
 * show their fields as given.
 */
package com.quavenia.ui.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavenia.im.chat.common.entity.JXCommonQuestion;
import com.quavenia.ui.R;
import com.quavenia.ui.entities.JXOrderInfo;
import com.quavenia.ui.entities.ZhuiyiLoanOrderEntity;
import com.quavenia.ui.entities.ZhuiyiProductEntity;
import com.quavenia.ui.entities.ZhuiyiProductOrderEntity;
import com.quavenia.ui.presenter.JXChatPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JXAdaptersTest {

	/**
	 * One activity per test, because JUnit makes a new instance of the class for each test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void commonQuestionsOpenOneAnswerAtATimeAndALongPressCopiesIt() {
		JXCommonQuestionListAdapter adapter = new JXCommonQuestionListAdapter(activity, new ArrayList<JXCommonQuestion>(Arrays.asList(
				new JXCommonQuestion("q1", "How to pay?", "By card"), new JXCommonQuestion("q2", "When?", "Today"))),
				new JXChatPresenter(activity));
		// Collapsed rows show only the numbered question. The hidden answer is skipped by collect.
		assertEquals("1、How to pay?|2、When?|", answers(adapter));
		adapter.getView(0, null, null).findViewById(R.id.rl_question).performClick();
		assertEquals("1、How to pay?|By card|2、When?|", answers(adapter));
		// Opening the second question closes the first.
		adapter.getView(1, null, null).findViewById(R.id.rl_question).performClick();
		assertEquals("1、How to pay?|2、When?|Today|", answers(adapter));
		// Clicking an open question closes it again.
		adapter.getView(1, null, null).findViewById(R.id.rl_question).performClick();
		assertEquals("1、How to pay?|2、When?|", answers(adapter));

		// The answer is long-pressed while its row is collapsed. Item 0 of the dialog that follows
		// puts the answer text on the clipboard.
		adapter.getView(1, null, null).findViewById(R.id.tv_answer).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Today", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void orderCardsShowTheirStatusTypeAndProducts() {
		ZhuiyiLoanOrderListAdapter loans = new ZhuiyiLoanOrderListAdapter(activity, new ArrayList<ZhuiyiLoanOrderEntity>());
		// refresh replaces the empty starting list with the two loans.
		loans.refresh(Arrays.asList(loan(3, 202007), loan(13, 1)));
		// Status 3 gets its label, and type 202007 is shown as it is.
		assertEquals("审核拒绝|订单号：L1|rent|2024-05-01 类型 202007|￥500|", texts(loans, 0));
		// Status 13 gets a different label, and type 1 is shown as 202060.
		assertEquals("待审核|订单号：L1|rent|2024-05-01 类型 202060|￥500|", texts(loans, 1));

		ZhuiyiProductEntity p = new ZhuiyiProductEntity();
		p.setProductName("Tea");
		p.setProductdescription("green");
		p.setProductPrice("9");
		p.setProductNum("2");
		ZhuiyiProductOrderListAdapter products = new ZhuiyiProductOrderListAdapter(activity, new ArrayList<ZhuiyiProductOrderEntity>());
		// Three orders: a known status with two products, another known status with a null product
		// list, and an empty status, which shows no label.
		products.refresh(Arrays.asList(product("WAIT_BUYER_PAY", Arrays.asList(p, p)), product("LOST", null), product("", null)));
		// Each product row gives name, description, price and count. The footer's count is 2 for
		// two entries that each have a count of 2, so it follows the number of entries. The paid
		// total is the order's 18 as set, not worked out from the prices.
		assertEquals("Shop|待付款|Tea|green|￥9|x2|Tea|green|￥9|x2|共2件商品|实付：￥18|", texts(products, 0));
		// A null product list gives no product rows and a count of 0.
		assertEquals("Shop|已关闭|共0件商品|实付：￥18|", texts(products, 1));
		assertEquals("Shop|共0件商品|实付：￥18|", texts(products, 2));

		JXOrderInfo order = new JXOrderInfo();
		order.setOrderId("O7");
		order.setOrderCreatTime("05-01");
		order.setOrderPayPrice("12");
		assertEquals("订单号：O7|订单日期：05-01|价格：12|", texts(new JXOrderListAdapter(activity, Arrays.asList(order)), 0));

		JXInputAssociationAdapter hints = new JXInputAssociationAdapter(activity, new ArrayList<String>(Arrays.asList("a")));
		hints.refreshMessageList(Arrays.asList("pay", "payment"));
		// refreshMessageList replaces the starting a, so row 1 is the second new hint.
		assertEquals("payment|", texts(hints, 1));
	}

	private static ZhuiyiLoanOrderEntity loan(int status, int type) {
		// Every field but status and type is fixed, so two cards differ only where those two are
		// mapped.
		ZhuiyiLoanOrderEntity e = new ZhuiyiLoanOrderEntity();
		e.setOrderStatus(status);
		e.setLoanType(type);
		e.setOrderId("L1");
		e.setLoanReason("rent");
		e.setOrderTime("2024-05-01");
		e.setLoanAmt("500");
		return e;
	}

	private static ZhuiyiProductOrderEntity product(String status, List<ZhuiyiProductEntity> list) {
		ZhuiyiProductOrderEntity e = new ZhuiyiProductOrderEntity();
		e.setShopName("Shop");
		e.setOrderStatus(status);
		e.setOrderTotalPay("18");
		e.setProductList(list);
		return e;
	}

	private static String answers(BaseAdapter adapter) {
		// Rows 0 and 1 joined. An open answer appears right after its question.
		return texts(adapter, 0) + texts(adapter, 1);
	}

	/** The visible texts of a row, in tree order, each followed by "|" */
	private static String texts(BaseAdapter adapter, int row) {
		StringBuilder sb = new StringBuilder();
		// With no recycled view and a null parent, each call builds the row anew from the
		// adapter's current state.
		collect(adapter.getView(row, null, null), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible is skipped along with its whole subtree, so collapsed answers
		// add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank fields add no separator.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
