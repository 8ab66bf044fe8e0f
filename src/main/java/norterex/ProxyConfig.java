/*
 * Maps a URI to a single java.net.Proxy, and an HTTP proxy named in the preferences wins over any
 * ProxySelector.
 */
package norterex;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the proxy for a connection: the one of the preferences, else the fallback selector (the
 * system's when null).
 */
public final class ProxyConfig {
    private final ProxySettings settings;
    private final ProxySelector fallback;

    public ProxyConfig(@NotNull ProxySettings settings, @Nullable ProxySelector fallback) {
        this.settings = settings;
        this.fallback = fallback;
    }

    @NotNull
    public Proxy select(@NotNull URI uri) {
        final String host = settings.getHost();
        if (host != null) {
            // The address is left unresolved, so no DNS lookup happens here; getPort gives 8080
            // when the section has no numeric port.
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, settings.getPort()));
        }
        final ProxySelector selector = fallback != null ? fallback : ProxySelector.getDefault();
        final List<Proxy> proxies = selector != null ? selector.select(uri) : List.of();
        // Only the selector's first choice is used; a missing selector or an empty answer means a
        // direct connection.
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
}
