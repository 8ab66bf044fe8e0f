package com.miratra.sc.application;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The product as the About page shows it: name, version, build number and release date (null
 * for a development build).
 */
public final class Product {
    private final String name;
    private final String version;
    private final int build;
    private final Date releaseDate;

    public Product(@NotNull String name, @NotNull String version, int build, @Nullable Date releaseDate) {
        this.name = name;
        this.version = version;
        this.build = build;
        this.releaseDate = releaseDate;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    @Nullable
    public Date getReleaseDate() {
        return releaseDate;
    }
}
