/*
 * Loads word sets into a filter and checks what segment returns. Each match comes back as written
 * in the text, in text order, and the longest wins when words share a prefix. Matches also hold
 * across case, full width and punctuation between letters. Loading an empty set clears the earlier
 * words.
 */
package com.quavenia.im.chat.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class SensitiveWordFilterTest {

	private SensitiveWordFilter filter(String... words) {
		// A static setup call, made before each filter is built.
		SensitiveWordFilter.initPunctuation();
		SensitiveWordFilter filter = new SensitiveWordFilter();
		filter.loadWords(new HashSet<String>(Arrays.asList(words)));
		return filter;
	}

	@Test
	public void findsEachLoadedWordInText() {
		SensitiveWordFilter filter = filter("spam", "坏人", "x");
		assertEquals(Arrays.asList("spam", "坏人", "x"), filter.segment("no spam from 坏人 or x"));
		assertEquals(Collections.emptyList(), filter.segment("all good"));
	}

	@Test
	public void keepsTheLongestWordWhenOneIsThePrefixOfAnother() {
		SensitiveWordFilter filter = filter("ab", "abcd");
		// abcd is matched whole. The later abc contains only ab, which is reported second.
		assertEquals(Arrays.asList("abcd", "ab"), filter.segment("abcd abc"));
	}

	@Test
	public void matchesAcrossCaseWidthAndPunctuation() {
		SensitiveWordFilter filter = filter("spam", "坏人");
		// Matches come back as they are written in the text, not as the loaded word.
		assertEquals(Arrays.asList("SPAM", "ｓｐａｍ", "s.p-a*m", "坏！人"), filter.segment("SPAM ｓｐａｍ s.p-a*m 坏！人"));
	}

	@Test
	public void anEmptyWordListFindsNothing() {
		SensitiveWordFilter filter = filter("spam");
		// Reloading with an empty set replaces the earlier words rather than adding to them.
		filter.loadWords(new HashSet<String>());
		assertTrue(filter.segment("spam").isEmpty());
	}
}
