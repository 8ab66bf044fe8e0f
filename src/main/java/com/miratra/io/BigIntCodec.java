/*
 * Wraps a BigInteger and converts it to and from text in a positional base-64 or base-61 notation,
 * and to and from raw two's-complement bytes. The static factories decode text with one of two
 * fixed alphabets built once at class load, and encode writes digits back with the same alphabet.
 * For a non-negative value, encode64 output (also returned by toString) reads back with parse or
 * decode64, and encode61 output reads back with decode61. Equality and hashing use only the
 * wrapped value.
 */
package com.miratra.io;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norterex.Assertions;
import norterex.ConsistencyException;
import norterex.Pair2;

public class BigIntCodec {
	private static final List base64Alphabet = buildBase64Alphabet();
	private static final List base61Alphabet = buildBase61Alphabet();

	/**
	 * Same as decode64, but a character outside the alphabet surfaces as an unchecked
	 * ConsistencyException instead of an IOException.
	 */
	public static BigIntCodec parse(String s) {
		try {
			return decode64(s);
		}
		catch (IOException e) {
			throw new ConsistencyException(e);
		}
	}

	public static BigIntCodec decode64(String s) throws IOException {
		return new BigIntCodec(decode(s, base64Alphabet));
	}

	public static BigIntCodec decode61(String s) throws IOException {
		return new BigIntCodec(decode(s, base61Alphabet));
	}

	public static BigIntCodec of(BigInteger value) {
		return new BigIntCodec(value);
	}

	/**
	 * Reads the bytes as a big-endian two's-complement number, the inverse of toBytes.
	 */
	public static BigIntCodec ofBytes(byte[] bytes) {
		return new BigIntCodec(new BigInteger(bytes));
	}

	/**
	 * Computes base^exponent mod modulus, taking the modulus from the pair's first element and the
	 * exponent from its second; e.g. base 4 with pair (5, 3) gives 64 mod 5 = 4.
	 */
	public static BigIntCodec modPow(BigIntCodec base, Pair2<BigIntCodec, BigIntCodec> powMod) {
		return BigIntCodec.of(base.value.modPow(powMod.getSecond().value, powMod.getFirst().value));
	}

	private final BigInteger value;

	private BigIntCodec(BigInteger value) {
		this.value = value;
	}

	@Override
	public boolean equals(final Object object) {
		return object instanceof BigIntCodec && value.equals(((BigIntCodec)object).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return encode64();
	}

	public BigInteger getValue() {return value;}

	/**
	 * Digits are grouped in fives with '-' separators, counted from the least significant end.
	 */
	private String encode64() {
		return encode(
			value,
			base64Alphabet,
			5,
			0
		);
	}

	public String encode61() {
		return encode(
			value,
			base61Alphabet,
			Integer.MAX_VALUE,
			0
		);
	}

	public byte[] toBytes() {
		return value.toByteArray();
	}

	/**
	 * Digits are produced least significant first by repeated mod and divide, and each one is
	 * prepended, so the result reads most significant first. A '-' goes in front of each new group
	 * once groupSize digits are out; with groupSize 5 and seven digits this gives "dd-ddddd", and
	 * Integer.MAX_VALUE means no separator in practice. Zero yields the single index-0 digit.
	 * minLength pads with leading index-0 digits until that many digits are written.
	 */
	private static String encode(BigInteger bigInt, List alphabet, int groupSize, int minLength) {
		// '-' is reserved as the group separator and is skipped when decoding, so it must not also
		// be a digit.
		Assertions.check(!alphabet.contains('-'));

		BigInteger base = new BigInteger(String.valueOf(alphabet.size()));
		StringBuilder builder = new StringBuilder();

		for (int i = 0, last = 0; ; last++) {
			BigInteger newInt = bigInt.mod(base);
			bigInt = bigInt.divide(base);

			char ch = (char)alphabet.get(newInt.intValue());
			if (i == groupSize) {
				builder.insert(0, '-');
				i = 0;
			}
			i++;

			builder.insert(0, ch);

			if (!bigInt.equals(BigInteger.ZERO) || last + 1 < minLength) {
				continue;
			}
			break;
		}
		return builder.toString();
	}

	/**
	 * Horner's rule: each digit multiplies the running total by the base and adds the digit's
	 * alphabet index. Dashes anywhere are ignored, so "ab-c" and "abc" decode the same, and an
	 * empty string gives zero.
	 */
	private static BigInteger decode(String base64, List alphabet) throws IOException {
		Assertions.check(!alphabet.contains('-'));

		BigInteger base = new BigInteger(String.valueOf(alphabet.size()));
		BigInteger accum = BigInteger.ZERO;
		for (int i = 0; i < base64.length(); i++) {
			char chr = base64.charAt(i);
			if (chr == '-') {
				continue;
			}

			int charIndex = alphabet.indexOf(chr);
			// Any other character that is not in the alphabet is rejected.
			if (charIndex == -1) {
				throw new IOException("missing '-'");
			}

			accum = accum.multiply(base);
			accum = accum.add(BigInteger.valueOf(charIndex));
		}
		return accum;
	}

	/**
	 * The list index is the digit value: 0..9 are ten consecutive codes from 0x30, 10..35 and
	 * 36..61 are 26-code runs from 0x41 and 0x61, and 62 and 63 are two fixed codes. The list is
	 * unmodifiable because every encode and decode shares it.
	 */
	private static List buildBase64Alphabet() {
		List alphaBet = new ArrayList();
		for (int i = 0; i < 64; i++) {
			char chr;
			if (i < 10) {
				chr = (char)(i + 0x30);
			}
			else if (i < 36) {
				chr = (char)(i - 10 + 0x41);
			}
			else if (i < 62) {
				chr = (char)(i - 36 + 0x61);
			}
			else if (i < 63) {
				chr = 0x3C;
			}
			else {
				chr = 0x3E;
			}
			alphaBet.add(chr);
		}
		return Collections.unmodifiableList(alphaBet);
	}

	/**
	 * Same layout with 61 entries: nine codes from 0x31, then the two 26-code runs.
	 */
	private static List buildBase61Alphabet() {
		List alphabet = new ArrayList();
		for (int i = 0; i < 61; i++) {
			char chr;
			if (i < 9) {
				chr = (char)(i + 0x31);
			}
			else if (i < 35) {
				chr = (char)(i - 9 + 0x41);
			}
			else {
				chr = (char)(i - 35 + 0x61);
			}
			alphabet.add(chr);
		}
		return Collections.unmodifiableList(alphabet);
	}
}
