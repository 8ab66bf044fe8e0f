/*
 * Returns the fixed English titles of the main menus, of the exit entry and of two views named in
 * the menus. Each static method returns one constant string, so callers share the same text
 * wherever a title appears.
 */
package norterex;

/**
 * Titles of the main menus and of the views named in them.
 */
public final class MenuTitles {
    /**
     * Not instantiable; callers use the static methods.
     */
    private MenuTitles() {
    }

    public static String repository() {
        return "Repository";
    }

    public static String edit() {
        return "Edit";
    }

    public static String view() {
        return "View";
    }

    public static String remote() {
        return "Remote";
    }

    public static String local() {
        return "Local";
    }

    public static String branch() {
        return "Branch";
    }

    public static String file() {
        return "File";
    }

    public static String tools() {
        return "Tools";
    }

    public static String window() {
        return "Window";
    }

    public static String help() {
        return "Help";
    }

    public static String debug() {
        return "Debug";
    }

    public static String pullRequests() {
        return "Pull Requests";
    }

    public static String integrations() {
        return "Integrations";
    }

    public static String exit() {
        return "Exit";
    }

    public static String outputView() {
        return "Output";
    }

    public static String searchView() {
        return "Search";
    }
}
