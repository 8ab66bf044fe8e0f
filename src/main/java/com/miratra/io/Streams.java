package com.miratra.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Pair2;

/**
 * Reading whole streams, closing quietly, and the PATH entry of a process environment.
 */
public final class Streams {
	private Streams() {
	}

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	@SneakyThrows
	public static long countBytes(@NotNull InputStream stream) {
		final CountingInputStream counting = new CountingInputStream(stream);
		counting.transferTo(NullOutputStream.NULL_OUTPUT);
		return counting.getBytesRead();
	}

	/**
	 * The stream's text in that charset; text that is not valid in it gives an IOException
	 * (CharacterCodingException). The caller closes the stream.
	 */
	public static @NotNull String readString(@NotNull InputStream stream, @NotNull String charsetName) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		stream.transferTo(bytes);
		return Charset.forName(charsetName).newDecoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT)
			.decode(ByteBuffer.wrap(bytes.toByteArray()))
			.toString();
	}

	/**
	 * The stream's text in the platform's charset. The caller closes the stream.
	 */
	public static @NotNull String readString(@NotNull InputStream stream) throws IOException {
		return new String(stream.readAllBytes(), Charset.defaultCharset());
	}

	/**
	 * Closes, ignoring null and a failure to close.
	 */
	public static void close(@Nullable Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			// nothing left to do with it
		}
	}

	/**
	 * The PATH entry of the environment with directories put in front: its key as the environment
	 * spells it (Windows has "Path") and the new value.
	 */
	public static @NotNull Pair2<String, String> parseEntry(@NotNull String directories, @NotNull Map<String, String> environment) {
		String key = "PATH";
		for (String name : environment.keySet()) {
			if (name.equalsIgnoreCase("PATH")) {
				key = name;
				break;
			}
		}
		final String path = environment.get(key);
		return new Pair2<>(key, path == null || path.isEmpty() ? directories : directories + File.pathSeparator + path);
	}
}
