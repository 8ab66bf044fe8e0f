/*
 * Declares the integer setting that caps how many characters UTF-8 detection examines. It defaults
 * to 65536 with a minimum of 0, where 0 means no limit, and applies without restart.
 */
package com.miratra.io;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class MaxCharsOption extends @QPropDescI(
	key = "text.detectUtf8WithoutBOM.maxChars",
	def = 65536,
	min = 0,
	needsRestart = false,
	desc = "If detection of UTF-8 encoded text files without BOM is enabled, this option configures how much characters are processed. 0 means all characters."
) PropDescBaseInt {
}
