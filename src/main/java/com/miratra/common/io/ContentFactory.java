package com.miratra.common.io;

import com.miratra.io.ContentSource;

/**
 * The content of one side of a diff: a file, an index entry or a blob, read afresh on each
 * {@link #createStream()}.
 */
public interface ContentFactory extends ContentSource {
}
