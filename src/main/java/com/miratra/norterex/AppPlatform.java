/*
 * Loads the program's images from classpath resources into SWT images on the current display, so
 * each call must run on the UI thread. The icon is loaded once and kept in a static field. init
 * fills that field, then adds a display-wide Show filter that gives the icon to a shell shown
 * without an image.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's images (resources norterex/splash.png and norterex/icon.png), made on the UI
 * thread; {@link #init()} makes the icon the one of every window opened later.
 */
final class AppPlatform {
    /**
     * Shared by getAppImage and the Show filter; null until the first load.
     */
    private static Image appImage;

    private AppPlatform() {
    }

    @NotNull
    static Image getSplashImage() {
        // Not cached: each call makes a new Image.
        return load("/norterex/splash.png");
    }

    static void init() {
        // The filter reads the field directly, so it must be filled before the filter is added.
        getAppImage();
        Display.getCurrent().addFilter(org.eclipse.swt.SWT.Show, event -> {
            // Shells that already have an image keep it.
            if (event.widget instanceof org.eclipse.swt.widgets.Shell shell && shell.getImage() == null) {
                shell.setImage(appImage);
            }
        });
    }

    @NotNull
    static Image getAppImage() {
        if (appImage == null) {
            appImage = load("/norterex/icon.png");
        }
        return appImage;
    }

    @NotNull
    private static Image load(@NotNull String resource) {
        try (InputStream in = AppPlatform.class.getResourceAsStream(resource)) {
            return new Image(Display.getCurrent(), in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
