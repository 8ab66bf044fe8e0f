package com.miratra.io;

/**
 * What a document carries about the way its text is encoded; a {@link CharsetInfoProvider} hands
 * it out together with its writers. The callers only pass it along.
 */
public interface FallbackHandler {
}
