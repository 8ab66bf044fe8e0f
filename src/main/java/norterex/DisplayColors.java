package norterex;

/**
 * The colours of a display by theme key, as {@link DisplayColorsFactory} makes them.
 */
public interface DisplayColors extends ColorProvider {
}
