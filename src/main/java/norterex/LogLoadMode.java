package norterex;

/**
 * Where a load of the log graph shows what it is doing: {@link #DEFAULT} in the log only, a
 * graph panel's mode in the progress display of the task that loads.
 */
@FunctionalInterface
interface LogLoadMode extends ProgressReporter {
    LogLoadMode DEFAULT = (source, text) -> LogFactory.getLogger("norterex.log.graph.load").debug(text);
}
