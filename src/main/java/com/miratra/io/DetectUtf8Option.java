/*
 * Declares the boolean setting, on by default and applied without restart, that enables detecting
 * UTF-8 content that has no byte order mark.
 */
package com.miratra.io;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class DetectUtf8Option extends @QPropDescB(
	key = "text.detectUtf8WithoutBOM",
	def = true,
	needsRestart = false,
	desc = "This option defines whether UTF-8 encoded files without BOM should be detected as UTF-8 encoded."
) PropDescBase {
}
