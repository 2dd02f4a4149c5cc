/*
 * One node of the sensitive-word trie: a normalized character code, a flag marking whether a word
 * ends here, and a lazily created list of children. Children are found by a linear scan on their
 * character code. getOrAddChild is used to build the trie and getChild is used to walk it.
 */
package com.quavenia.im.chat.common.filter;

import java.util.LinkedList;
import java.util.List;

/**
 * 敏感词字典树节点
 */
public final class TrieNode {
    /** 节点char */
    private int charCode;
    /** 是否结束的标识 */
    private boolean endOfWord;
    /** 儿子节点 */
    private List<TrieNode> children;

    public TrieNode(int charCode, boolean end) {
        this.charCode = charCode;
        this.endOfWord = end;
    }

    /**
     * The list is created only on the first child, so leaf nodes carry none.
     */
    private TrieNode addChild(TrieNode newChild) {
        if (children == null) {
            children = new LinkedList<TrieNode>();
        }
        children.add(newChild);
        return newChild;
    }

    /**
     * Returns the existing child for the code when there is one, so words that share a prefix
     * share a path. The end flag is only ever raised, never cleared, so loading "abc" after "ab"
     * keeps "ab" marked.
     */
    public final TrieNode getOrAddChild(int charCode, boolean isEnd) {
        if (children != null) {
            for (TrieNode child : children) {
                if (child.charCode == charCode) {
                    if ((!child.endOfWord) && (isEnd)) {
                        child.endOfWord = true;
                    }
                    return child;
                }
            }
        }
        return addChild(new TrieNode(charCode, isEnd));
    }

    /**
     * Returns null when there are no children or no child has the code; the caller ends its match
     * on null.
     */
    public final TrieNode getChild(int charCode) {
        if (children != null) {
            for (TrieNode child : children) {
                if (child.charCode == charCode) {
                    return child;
                }
            }
        }
        return null;
    }

    public final boolean isEnd() {
        return this.endOfWord;
    }

    public final void markEnd() {
        this.endOfWord = true;
    }

    @Override
    public final int hashCode() {
        return charCode;
    }
}
