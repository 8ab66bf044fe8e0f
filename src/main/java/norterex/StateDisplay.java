package norterex;

/**
 * How a file's status is written: {@link #DEFAULT} in words.
 */
enum StateDisplay {
    DEFAULT
}
