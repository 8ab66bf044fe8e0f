package norterex;

/**
 * Extra options of a {@link FilterBar}; a bar given none uses its defaults.
 */
interface FilterOptions
{
}
