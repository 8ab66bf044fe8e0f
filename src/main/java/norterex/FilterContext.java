package norterex;

/**
 * What a log row filter is asked about (passed through to the filters; they read nothing of it
 * directly yet).
 */
public interface FilterContext extends PreviewHost
{
}
