/*
 * Checks BigIntCodec's text forms against fixed values, its round trips through both decoders, the
 * error types for a bad character and the argument order of modPow.
 */
package com.miratra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import norterex.ConsistencyException;

class BigIntCodecTest {
	@Test
	void knownValuesInBothAlphabets() throws IOException {
		assertEquals("0", BigIntCodec.of(BigInteger.ZERO).toString());
		assertEquals("10", BigIntCodec.of(BigInteger.valueOf(64)).toString());
		// groups of five digits, counted from the right
		assertEquals("1-00000", BigIntCodec.of(BigInteger.valueOf(64).pow(5)).toString());
		assertEquals("21", BigIntCodec.of(BigInteger.valueOf(61)).encode61());
		assertEquals(BigInteger.valueOf(61), BigIntCodec.decode61("21").getValue());
	}

	@Test
	void roundTripIgnoresGroupSeparators() throws IOException {
		// decode64 must accept the printed form both with and without its dash group separators,
		// and decode61 must undo encode61.
		final BigIntCodec value = BigIntCodec.ofBytes(new byte[]{0x12, 0x34, 0x56, 0x78, (byte)0x9A, (byte)0xBC, (byte)0xDE});
		assertEquals(value, BigIntCodec.decode64(value.toString()));
		assertEquals(value, BigIntCodec.decode64(value.toString().replace("-", "")));
		assertEquals(value, BigIntCodec.decode61(value.encode61()));
	}

	@Test
	void characterOutsideTheAlphabetFails() {
		assertThrows(IOException.class, () -> BigIntCodec.decode64("ab?"));
		// The same bad input fails with a checked IOException from decode64 but with
		// ConsistencyException from parse.
		assertThrows(ConsistencyException.class, () -> BigIntCodec.parse("ab?"));
	}

	@Test
	void modPowTakesModulusFirst() {
		// The expected 4 fits 4 to the power 3 modulo 5 (64 mod 5 = 4); taking 3 as the modulus
		// would give 4^5 mod 3 = 1.
		final BigIntCodec result = BigIntCodec.modPow(BigIntCodec.of(BigInteger.valueOf(4)),
			new norterex.Pair2<>(BigIntCodec.of(BigInteger.valueOf(5)), BigIntCodec.of(BigInteger.valueOf(3))));
		assertEquals(BigInteger.valueOf(4), result.getValue());
	}
}
