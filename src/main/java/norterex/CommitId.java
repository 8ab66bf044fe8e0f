package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The 20-byte SHA-1 id of a Git object (mostly commits and trees), used as a map key. The
 * textual forms are the 40 lower-case hex digits. Made by {@link CommitIdConverter}.
 */
public final class CommitId {

    /** Number of bytes in an id. */
    public static final int LENGTH = 20;

    private final byte[] bytes;
    private final int hash;

    CommitId(byte @NotNull [] bytes) {
        if (bytes.length != LENGTH)
            throw new IllegalArgumentException("A commit id has " + LENGTH + " bytes, not " + bytes.length);
        this.bytes = bytes.clone();
        this.hash = Arrays.hashCode(this.bytes);
    }

    /** Returns a copy of the 20 id bytes. */
    public byte @NotNull [] toBytes() {
        return this.bytes.clone();
    }

    /** Returns the 40 hex digits of the id. */
    @NotNull
    public String getHash() {
        final char[] chars = new char[LENGTH * 2];
        for (int i = 0; i < LENGTH; i++) {
            chars[2 * i] = Character.forDigit((this.bytes[i] >> 4) & 0xF, 16);
            chars[2 * i + 1] = Character.forDigit(this.bytes[i] & 0xF, 16);
        }
        return new String(chars);
    }

    @NotNull
    public String getHex() {
        return getHash();
    }

    @NotNull
    public String getName() {
        return getHash();
    }

    @NotNull
    public String getId() {
        return getHash();
    }

    /** Same as {@link #getHash()}: the key of a row in a debug table. */
    @NotNull
    public String value() {
        return getHash();
    }

    /** The abbreviated id, used to prefix names of files written for the commit. */
    @NotNull
    public String idPrefix() {
        return getShortName();
    }

    /** Returns the abbreviated id as shown to the user. */
    @NotNull
    public String getShortName() {
        return CommitNames.getShortName(this);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CommitId other && this.hash == other.hash && Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        return getHash();
    }
}
