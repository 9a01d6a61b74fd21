/*
 * Checks that Util.formatLine breaks a line of words onto new lines at width 10.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void formatLineBreaksAtEveryWidth() {
		assertEquals("aaaa bbbb\ncccc dddd\neeee ffff", Util.formatLine("aaaa bbbb cccc dddd eeee ffff", 10));
	}
}
