/*
 * Wraps fastjson lookups and conversions and turns name/value lists into XML and XML into JSON
 * text. xml2JSON moves a pull parser to the root element, readElement then walks each element
 * recursively, and put merges repeated sibling names into arrays. The three share only the parser
 * and the object being filled. Objects are created in ordered mode, so keys come out in document
 * order.
 */
package com.peldelia.emp.client.uitl;

import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class JsonUtil {

	/**
	 * 页面事件的参数数组：paramIsObject 时为 [对象]，否则为 [字符串]
	 */
	public static JSONArray dealCallBackData(String data, boolean paramIsObject) {
		JSONArray args = new JSONArray();
		// With paramIsObject set, null or blank data still takes the string branch, giving [null]
		// or ["  "] instead of a parse error.
		if (paramIsObject && !Tools.isStrEmpty(data)) {
			// JSON.parse returns whatever the text holds, so "5" becomes a number and "[1]" an
			// array, not only objects.
			args.add(JSON.parse(data));
		} else {
			args.add(data);
		}
		return args;
	}

	/** 没有该键时为 null */
	public static String getJsonString(JSONObject json, String key) {
		return json.getString(key);
	}

	/** 没有该键时为 null */
	public static String getString(JSONObject json, String key) {
		return json.getString(key);
	}

	/** 没有该键时为 0 */
	public static int getInt(JSONObject json, String key) {
		return json.getIntValue(key);
	}

	/** 没有该键时为 false，"true" 字符串也算 true */
	public static boolean getBoolean(JSONObject json, String key) {
		return json.getBooleanValue(key);
	}

	public static JSONObject toJSON(Object bean) {
		// A bean or map gives a JSONObject; a collection converts to a JSONArray, and the cast
		// then throws ClassCastException.
		return (JSONObject) JSON.toJSON(bean);
	}

	public static String toOneLineString(JSONObject json) {
		return json.toJSONString();
	}

	public static String toOneLineString(org.json.JSONObject json) {
		return json.toString();
	}

	/** &lt;root&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/root&gt; */
	public static String listNameValuePairToXml(List<NameValuePair> params, String root) {
		StringBuilder sb = new StringBuilder("<").append(root).append(">");
		for (NameValuePair p : params) {
			// Only values are HTML-escaped; names and root are written raw and must already be
			// valid tag names. Example: name a, value 1<2, root req gives
			// <req><a>1&lt;2</a></req>.
			sb.append("<").append(p.getName()).append(">").append(TextUtils.htmlEncode(p.getValue()))
					.append("</").append(p.getName()).append(">");
		}
		return sb.append("</").append(root).append(">").toString();
	}

	/**
	 * XML 转 JSON 字符串：{根元素:{...}}，只有文本的元素为字符串，同名兄弟元素合为数组；
	 * 不是合法 XML 时原样返回
	 */
	public static String xml2JSON(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Skips the prolog, comments and whitespace up to the root element.
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			// The true flag keeps insertion order, so output keys follow the order of the XML.
			JSONObject json = new JSONObject(true);
			put(json, parser.getName(), readElement(parser));
			return json.toJSONString();
		} catch (Exception e) {
			// Any parse or read failure is logged and the untouched input is returned, so a caller
			// gets a String either way.
			Log4j.debug(e);
			return xml;
		}
	}

	/**
	 * Called with the parser on a START_TAG and returns once the matching END_TAG is consumed;
	 * each nested start tag is handled by a recursive call that consumes its own end. Attributes
	 * are never read. As soon as one child appears the element becomes a JSONObject and its text
	 * is dropped; otherwise the trimmed text is returned, so <a/> yields "".
	 */
	private static Object readElement(XmlPullParser parser) throws Exception {
		JSONObject obj = null;
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new JSONObject(true);
				}
				put(obj, parser.getName(), readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return obj != null ? obj : text.toString().trim();
	}

	private static void put(JSONObject obj, String name, Object value) {
		// Example: children <i>1</i><i>2</i><i>3</i> are stored as 1, then [1,2], then [1,2,3].
		// readElement never returns a JSONArray, so an array found under a name always comes from
		// this merging.
		Object old = obj.get(name);
		if (old == null) {
			obj.put(name, value);
		} else if (old instanceof JSONArray) {
			((JSONArray) old).add(value);
		} else {
			JSONArray array = new JSONArray();
			array.add(old);
			array.add(value);
			obj.put(name, array);
		}
	}
}
