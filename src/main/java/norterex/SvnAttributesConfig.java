package norterex;

/**
 * Files larger than this many bytes are left out when .gitattributes are converted to SVN
 * properties (setting "svn.gitAttributesSizeThreshold").
 */
public final class SvnAttributesConfig {
    private static volatile int sizeThreshold = 128 * 1024;

    private SvnAttributesConfig() {
    }

    public static void setSizeThreshold(int bytes) {
        sizeThreshold = bytes;
    }

    public static int getSizeThreshold() {
        return sizeThreshold;
    }
}
