/*
 * Shows a numbered list of questions, each of which can open to show its answer, and lets the user
 * copy an answer through the chat presenter by long-pressing it. Which rows are open is kept in
 * openQuestionCache, keyed by question id. getView reads that set on every bind. A tap on a
 * question calls switchQuestion and then notifyDataSetChanged, so the rows redraw from the new
 * state. refresh replaces the items in place, and removeAllCache closes every row.
 */
package com.quavenia.ui.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavenia.im.chat.common.entity.JXCommonQuestion;
import com.quavenia.ui.R;
import com.quavenia.ui.presenter.JXChatPresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 常见问题适配器
 */
public class JXCommonQuestionListAdapter extends JXBasicAdapter<JXCommonQuestion, ListView> {
	
	private LayoutInflater mInflater;
	private JXChatPresenter chatPresenter;
	/**
	 * Holds the ids of the open questions; switchQuestion empties it before adding an id, so it
	 * never holds more than one entry and at most one answer shows at a time.
	 */
	private Set<String> openQuestionCache = new HashSet<>();

	public JXCommonQuestionListAdapter(Context ctx, List<JXCommonQuestion> list, JXChatPresenter chatPresenter) {
		super(ctx, list);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.chatPresenter = chatPresenter;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip inflation and keep the state of their last item, so the text,
			// visibility, arrow and both listeners below must be set again on every bind.
			convertView = mInflater.inflate(R.layout.jx_common_question_item, null);
		}
		final JXCommonQuestion commonQuestion = list.get(position);
		RelativeLayout questionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_question);
		TextView questionText = (TextView) convertView.findViewById(R.id.tv_question);
		ImageView arrowImg = (ImageView) convertView.findViewById(R.id.img_arrow);
		TextView answerText = (TextView) convertView.findViewById(R.id.tv_answer);
		
		// Numbering starts at 1, so position 0 shows "1、" before its question text.
		questionText.setText((position+1)+"、"+commonQuestion.getQuestion());
		
		answerText.setText(commonQuestion.getAnswer());
		
		// show the answer only for the expanded question
		if(openQuestionCache.contains(commonQuestion.getId())){
			answerText.setVisibility(View.VISIBLE);
			arrowImg.setImageResource(R.drawable.jx_ic_arr_up);
		} else {
			answerText.setVisibility(View.GONE);
			arrowImg.setImageResource(R.drawable.jx_ic_arr_down);
		}
		
		questionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchQuestion(commonQuestion.getId());
				// The toggle changes only the set, so without this redraw the answer visibility
				// and arrow on screen would not change.
				notifyDataSetChanged();
			}
		});

		answerText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// With no presenter, no dialog appears and the long press is not consumed.
				if (chatPresenter == null) {
					return false;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				AlertDialog alertDialog = builder.setItems(R.array.jx_text_message_operation_item2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Whichever dialog item is chosen, the answer is copied, because which is
						// never checked.
						chatPresenter.copyTextMessage(commonQuestion.getAnswer());
					}
				}).create();
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();

				// Returns false even after the dialog is shown, so the long click is reported as
				// not consumed.
				return false;
			}
		});

		return convertView;
	}
	
	public void refresh(List<JXCommonQuestion> orderList)
	{
		// If orderList is the very list this adapter holds, clear empties it first and the adapter
		// ends up with no items; the open-question set is kept, so a question stays open if its id
		// is still present.
		list.clear();
		list.addAll(orderList);
		notifyDataSetChanged();
	}
	
	public void switchQuestion(String id){
		// Tapping the open question closes it; tapping another one replaces it. For example, with
		// {"a"} open, switchQuestion("b") leaves {"b"} and switchQuestion("a") leaves an empty
		// set.
		if(openQuestionCache.contains(id)){
    		openQuestionCache.remove(id);
    	}else{
    		// only one question is expanded at a time
            openQuestionCache.clear();
    	    openQuestionCache.add(id);
    	}
    }

	public void removeAllCache() {
		openQuestionCache.clear();
	}

}
