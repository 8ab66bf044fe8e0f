package norterex;

/**
 * Plane geometry of screen points.
 */
final class Geometry {
    private Geometry() {
    }

    /** The distance between the points (x1, y1) and (x2, y2). */
    static double distance(int x1, int y1, int x2, int y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
