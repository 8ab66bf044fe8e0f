package norterex;

/**
 * Lets Java's URL connections use the system's proxy settings unless the property
 * "java.net.useSystemProxies" was given.
 */
public final class ProxyInit {
    private ProxyInit() {
    }

    public static void init() {
        if (System.getProperty("java.net.useSystemProxies") == null) {
            System.setProperty("java.net.useSystemProxies", "true");
        }
    }
}
