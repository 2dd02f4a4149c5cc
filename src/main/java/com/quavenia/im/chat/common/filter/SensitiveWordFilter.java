/*
 * Detects sensitive words in text using a character trie whose first level is split between the
 * root index and the nodes map, and whose deeper levels are TrieNode children. loadWords must run
 * first: it rebuilds the trie from a word set, or disables filtering when the set is empty.
 * segment then scans text and returns each match, taking the longest word that starts at a
 * position and skipping punctuation inside a match. initPunctuation fills the static set that
 * segment skips. Every character passes through normalizeChar both when words are loaded and when
 * text is scanned, so full-width and uppercase forms match their plain lowercase forms.
 */
package com.quavenia.im.chat.common.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 敏感字过滤类，使用前需要先调用loadWords方法
 */
public final class SensitiveWordFilter implements Serializable {
	/** 是否初始化过 */
	private static boolean initialized = false;
	/** 敏感字前后的一些符号 */
	private static final Set<Integer> punctuation = new HashSet<Integer>();
	/** 用于判断首个字 */
	private CharIndex root = new CharIndex();
	/** 存储节点 */
	private final Map<Integer, TrieNode> nodes = new HashMap<Integer, TrieNode>(1024, 1.0F);
	/** 标识开启或关闭 */
	private boolean disabled = false;
	private long timestamp = -1;
	private String tag = "";

	// 标点
	public static synchronized void initPunctuation() {
		// The flag makes repeated calls cheap and keeps the set from being refilled.
		if (!initialized) {
			addChars("!");
			addChars(".");
			addChars(",");
			addChars("#");
			addChars("$");
			addChars("%");
			addChars("&");
			addChars("*");
			addChars("(");
			addChars(")");
			addChars("|");
			addChars("?");
			addChars("/");
			addChars("@");
			addChars("\"");
			addChars("'");
			addChars(";");
			addChars("[");
			addChars("]");
			addChars("{");
			addChars("}");
			addChars("+");
			addChars("~");
			addChars("-");
			addChars("_");
			addChars("=");
			addChars("^");
			addChars("<");
			addChars(">");
			addChars("！");
			addChars("。");
			addChars("，");
			addChars("￥");
			addChars("（");
			addChars("）");
			addChars("？");
			addChars("、");
			addChars("“");
			addChars("‘");
			addChars("；");
			addChars("【");
			addChars("】");
			// Multi-character strings add each of their characters separately, so a single dash or
			// ellipsis character is also skipped.
			addChars("——");
			addChars("……");
			addChars("《");
			addChars("》");
			initialized = true;
		}
	}

	// 添加标点符号到 Set
	private static void addChars(String chars) {
		for (char ch : chars.toCharArray()) {
			punctuation.add(normalizeChar(ch));
		}
	}

	/**
	 * 加载敏感词列表
	 */
	public final void loadWords(Set<String> wordSet) {
		// Both levels are reset, so a reload replaces the previous words instead of merging with
		// them.
		nodes.clear();
		root = new CharIndex();
		if (wordSet.isEmpty()) {
			disabled = true;
		} else {
			disabled = false;
			for (String word : wordSet) {
				// Each word must be non-empty, because characters[0] is read without a check.
				char[] characters = word.toCharArray();
				int startChar = normalizeChar(characters[0]);
				TrieNode current = null;
				if (!root.contains(startChar)) {
					root.add(startChar);
					current = new TrieNode(startChar, characters.length == 1);
					nodes.put(Integer.valueOf(startChar), current);
				} else {
					current = nodes.get(Integer.valueOf(startChar));
					// A one-character word loaded after a longer word with the same first
					// character marks the existing node as a word end.
					if ((!current.isEnd()) && (characters.length == 1)) {
						current.markEnd();
					}
				}
				int maxLen = characters.length - 1;
				for (int i = 1; i < characters.length; i++) {
					int intChar = normalizeChar(characters[i]);
					// Only the last character is created or marked as an end; shared prefixes
					// reuse existing children.
					current = current.getOrAddChild(intChar, i == maxLen);
				}
			}
		}
	}

	/**
	 * 检查该字符是否包含敏感字
	 */
	public final List<String> segment(String word) {
		List<String> result = new ArrayList<String>();
		if (disabled) {
			return result;
		}

		char[] characters = word.toCharArray();
		for (int i = 0, len = characters.length; i < len; i++) {
			int intChar = normalizeChar(characters[i]);
			if ((!root.contains(intChar))) {
				continue;
			}
			//下面处理该字符起始的关键字
			TrieNode current = nodes.get(intChar);
			if (current != null) {
				// temp is the offset of the last word end found from i, and -1 means no match yet.
				int temp = -1;
				boolean key = false;
				if (current.isEnd()) {
					temp = 0;
					key = true;
				}
				int temp2 = i;
				// The walk continues past a word end, so the longest word wins. For example, with
				// words "ab" and "abc" and text "abcd", temp ends at 2 and "abc" is returned.
				while (++temp2 < len) {
					intChar = normalizeChar(characters[temp2]);
					//跳过标点符号
					if (punctuation.contains(intChar)) {
						continue;
					}

					//未在字典中找到该字，则结束这次查找
					if ((current = current.getChild(intChar)) == null) {
						//跳过
						break;
					}
					//当前节点是词尾，表示在字典中找到一个关键字
					if (current.isEnd()) {
						// With the word "ab" and text "a.b", the '.' is skipped and temp becomes
						// 2, so the returned match is "a.b", punctuation included.
						temp = temp2 - i;
						key = true;
					}
				}
				if (key) {
					//找到了一个key
					StringBuilder word1 = new StringBuilder();
					for (int j = 0; j <= temp; j++) {
						word1.append(characters[j + i]);
					}
					result.add(word1.toString());
					//跳过该字
					i = i + temp;
				}
			}
		}
		return result;

	}

	private static int normalizeChar(char ch) {
		// Full-width forms from U+FF01 to U+FF5E are shifted by 0xFEE0 to ASCII, so 'Ａ' (U+FF21)
		// becomes 'A' (0x41) and then 'a' below.
		if ((ch >= '！') && (ch <= '～')) {
			ch = (char) (ch - 0xFEE0);
		} else if (ch == '　') {
			ch = ' ';
		}
		if ((ch >= 'A') && (ch <= 'Z')) {
			ch = (char) (ch + 0x20);
		}
		return ch;
	}
}
