/*
 * Pins how KeyExt maps the single usage bits 1, 2, 4 and 8 to the label suffixes _EN, _SI, _ST and
 * _NM, and how it splits a label into its real label and its usage.
 */
package com.cn.pelvera.pki.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** 密钥标签与用途 */
class KeyExtTest {

	@Test
	void usagesAndLabels() {
		int[] usages = { 1, 2, 4, 8 };
		String[] suffixes = { "_EN", "_SI", "_ST", "_NM" };
		for (int i = 0; i < usages.length; i++) {
			assertEquals(suffixes[i], KeyExt.getStringUsageByInt(usages[i]));
			assertEquals(usages[i], KeyExt.getIntUsageByString(suffixes[i]));
			assertEquals(usages[i], KeyExt.getUsageByLabelWithUsage("BIT" + suffixes[i]));
			assertEquals("BIT", KeyExt.getRealLabelByLabelWithUsage("BIT" + suffixes[i]));
			assertEquals(Collections.singletonMap(usages[i], "BIT"), KeyExt.getUsageAndRealLbel("BIT" + suffixes[i]));
		}
		// BIT_SI and BIT_EN both reduce to BIT, so the real-label map has two entries, each
		// mapping a label to itself.
		List labels = Arrays.asList("BIT_SI", "BIT_EN", "GFA");
		assertTrue(KeyExt.isLabelExist(labels, "BIT"));
		assertTrue(KeyExt.isLabelExist(labels, "GFA"));
		assertFalse(KeyExt.isLabelExist(labels, "OTHER"));
		Map real = new HashMap();
		real.put("BIT", "BIT");
		real.put("GFA", "GFA");
		assertEquals(real, KeyExt.getRealLabels(labels));
	}

	@Test
	void unknownUsageAndBareLabel() {
		// 3 combines two bits and matches no single suffix, so it maps to the empty string.
		assertEquals("", KeyExt.getStringUsageByInt(3));
		assertEquals(0, KeyExt.getIntUsageByString("_XX"));
		// A suffix with nothing before it is not split, so the usage is 0 and the label is kept
		// whole.
		assertEquals(0, KeyExt.getUsageByLabelWithUsage("_SI"));
		assertEquals("_SI", KeyExt.getRealLabelByLabelWithUsage("_SI"));
		assertEquals(Collections.singletonMap(0, "GFA"), KeyExt.getUsageAndRealLbel("GFA"));
	}

	@Test
	void suffixCountsOnlyAtTheEnd() {
		assertEquals(2, KeyExt.getUsageByLabelWithUsage("USER_ENC_SI"));
		assertEquals("USER_ENC", KeyExt.getRealLabelByLabelWithUsage("USER_ENC_SI"));
		assertEquals(Collections.singletonMap(4, "SEAL_SIGN"), KeyExt.getUsageAndRealLbel("SEAL_SIGN_ST"));
		// KEY_ENC contains _EN but ends in NC, so no suffix is found and the label is unchanged.
		assertEquals(0, KeyExt.getUsageByLabelWithUsage("KEY_ENC"));
		assertEquals(Collections.singletonMap("KEY_ENC", "KEY_ENC"), KeyExt.getRealLabels(Arrays.asList("KEY_ENC")));
	}
}
