/*
 * Turns a raw content stream into a transformed one, signalling failure with GitException.
 */
package norterex;

import java.io.InputStream;

interface StreamFilter {
	InputStream createInputStream(InputStream fsStream) throws GitException;
}
