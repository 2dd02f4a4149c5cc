/*
 * Fills conversation rows with an avatar, subject, last-message preview, relative time and an
 * unread badge. Row views are looked up once and kept in a Viewholder stored as the row's tag. The
 * preview depends on the message type. Text bodies pass through delHTMLTag, which strips markup
 * with a fixed chain of regular expressions, and then through JXSmileUtils for emoticon spans.
 * Most other types show a fixed resource string.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.ui.R;
import com.quavenia.ui.utils.JXCommonUtils;
import com.quavenia.ui.utils.JXSmileUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JXConversationAdatpter extends JXBasicAdapter<JXConversation, ListView>{

	private LayoutInflater layoutInflater;
	private Context context;
	
	private static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
	private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
	private static final String regEx_html = "<[^>]+>";
	/**
	 * Since \s* can match empty text, it wins at every position; the empty matches replace
	 * nothing, so the net effect is that every run of whitespace is removed.
	 */
	private static final String regEx_space = "\\s*|\t|\r|\n";
	/**
	 * Removes whole elements whose tag name starts with w, together with their content, e.g.
	 * "a<wx>b</wx>c" becomes "ac".
	 */
	private static final String regEx_w = "<w[^>]*?>[\\s\\S]*?<\\/w[^>]*?>";

	public JXConversationAdatpter(Context context, List<JXConversation> list) {
		super(context, list);
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			// Inflating against parent without attaching lets the row take layout params from the
			// list while the ListView still adds it itself.
			convertView = layoutInflater.inflate(R.layout.jx_conversation_item,
					parent, false);
			viewholder.headImageView = (ImageView) convertView
					.findViewById(R.id.iv_headimg);
			viewholder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewholder.lastMsgView = (TextView) convertView
					.findViewById(R.id.tv_lastmessage);
			viewholder.timeStampView = (TextView) convertView
					.findViewById(R.id.tv_timestamp);
			viewholder.unReadCountTextView = (TextView) convertView
					.findViewById(R.id.tv_unreadcount);
			viewholder.unReadImageView = (ImageView) convertView
					.findViewById(R.id.iv_unreadmsg);
			// Storing the holder as the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

        final JXConversation conversation = list.get(position);
		
		int unreadCount = conversation.getUnreadCount();
		// Both badge views are reset first, because a recycled row may still show another
		// conversation's count; INVISIBLE keeps their space in the layout.
		viewholder.unReadImageView.setVisibility(View.INVISIBLE);
		viewholder.unReadCountTextView.setVisibility(View.INVISIBLE);
		if(unreadCount> 0 ){
			viewholder.unReadImageView.setVisibility(View.VISIBLE);
			viewholder.unReadCountTextView.setVisibility(View.VISIBLE);
			// The count is concatenated into a String because setText(int) would treat the number
			// as a resource id.
			viewholder.unReadCountTextView.setText(""+unreadCount);
		}
		
		// A null or empty logo URL shows the default contact image; any other URL loads through
		// Glide, with the same image as a placeholder.
		if(TextUtils.isEmpty(conversation.getLogoUrl())){
			viewholder.headImageView.setImageResource(R.drawable.jx_ic_chat_default_contact);
		}else{
			Glide.with(context).load(conversation.getLogoUrl())
					.apply(new RequestOptions()
							.placeholder(R.drawable.jx_ic_chat_default_contact))
					.into(viewholder.headImageView);
		}
		
		viewholder.titleView.setText(conversation.getSubject());
		
		// last message preview by message type
		if(conversation.getMessageType() != null){
			switch (conversation.getMessageType()) {
			case TEXT:{
				String body = conversation.getBody();
				// Tags are removed and then all whitespace, so "<p>Hi <b>there</b></p>" previews
				// as "Hithere".
				body = delHTMLTag(body);
				Spannable span = JXSmileUtils.getSmiledText(context, body);
                viewholder.lastMsgView.setText(span, TextView.BufferType.SPANNABLE);
				break;
			}
			case IMAGE:
				viewholder.lastMsgView.setText(context.getResources().getString(R.string.jx_image_message));
				break;
			case VOICE:
				viewholder.lastMsgView.setText(context.getResources().getString(R.string.jx_voice_message));
				break;
			case VIDEO:
				viewholder.lastMsgView.setText(context.getResources().getString(R.string.jx_video_message));
				break;
			case NOTIFICATION:
				// Notification bodies are shown as they are, without tag stripping or emoticon
				// spans.
				viewholder.lastMsgView.setText(conversation.getBody());
				break;
			case FILE:
				viewholder.lastMsgView.setText(context.getString(R.string.jx_file_message));
				break;
			case LOCATION:
				viewholder.lastMsgView.setText(context.getString(R.string.jx_location_message));
				break;
			case RICHTEXT:
				viewholder.lastMsgView.setText(context.getResources().getString(R.string.jx_rich_message));
				break;
			default:
				// Types that are not listed clear the preview instead of keeping the text of a
				// recycled row.
				viewholder.lastMsgView.setText("");
				break;
			}
		} else {
			viewholder.lastMsgView.setText("");
		}
		String time = JXCommonUtils.readableTimeDifferenceFull(context, conversation.getDate());
		viewholder.timeStampView.setText(time);
		return convertView;
	}
	static class Viewholder {
		ImageView headImageView;
		TextView titleView;
		TextView lastMsgView;
		TextView timeStampView;
		TextView unReadCountTextView;
		ImageView unReadImageView;
	}
	
	/**
	 * Elements starting with w, script and style are removed with their content before the generic
	 * tag pattern runs; otherwise only their tags would go and their inner text would remain. The
	 * patterns are compiled again on each call. A null argument throws NullPointerException,
	 * because a Matcher needs a non-null input.
	 */
	public static String delHTMLTag(String htmlStr) {

		Pattern p_w = Pattern.compile(regEx_w, Pattern.CASE_INSENSITIVE);
		Matcher m_w = p_w.matcher(htmlStr);
		htmlStr = m_w.replaceAll("");
		
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); 
		
		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll("");
		
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); 

		Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
		Matcher m_space = p_space.matcher(htmlStr);
		htmlStr = m_space.replaceAll("");
		htmlStr = htmlStr.replaceAll(" ", "");
		htmlStr = htmlStr.trim();
		return htmlStr;
	}

}
