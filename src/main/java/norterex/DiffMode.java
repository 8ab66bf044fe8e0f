package norterex;

/**
 * How the blame window compares file versions.
 */
public enum DiffMode {
    DEFAULT
}
