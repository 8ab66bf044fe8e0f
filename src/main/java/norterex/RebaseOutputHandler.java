/*
 * Filters rebase output: lines shaped like Rebasing (n/m) become dialog progress instead of
 * reaching the base handler, and an editor error mentioning irebase.sh is dropped from error
 * output. lastTotal ties every accepted progress line to the first total seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseOutputHandler extends ProcessOutputHandler {

    private final ProgressDialog progress;

    private int lastTotal;

    protected RebaseOutputHandler(ProgressMonitor2 monitor, ProgressDialog progress) {
        super(monitor);
        this.progress = progress;
    }

    @Override
    public void filterLine(@NotNull String line) {
        if (parseRebasingLine(line))
            return;
        super.filterLine(line);
    }

    @Override
    public void filterError(@NotNull String line) {
        // Ignore the editor error reported by irebase.sh.
        if (line.contains("here was a problem with the editor") && line.contains("irebase.sh")) {
            return;
        }

        super.filterError(line);
    }

    /**
     * Example: Rebasing (3/7) has its slash at 11 and ')' as the last char at 13, giving
     * setProgress(2, 7); a later (4/8) is refused because 8 differs from lastTotal 7, as is n
     * below 1 or above m, and refused or unparsable lines go to the base handler.
     */
    private boolean parseRebasingLine(String line) {
        final String PREFIX = "Rebasing (";
        if (!line.startsWith(PREFIX)) {
            return false;
        }

        final int slashIndex = line.indexOf('/', PREFIX.length() + 1);
        if (slashIndex < 0) {
            return false;
        }

        final int end = line.indexOf(')', slashIndex + 1);
        if (end != line.length() - 1) {
            return false;
        }

        final String currentString = line.substring(PREFIX.length(), slashIndex);
        final String totalString = line.substring(slashIndex + 1, end);
        try {
            final int current = Integer.parseInt(currentString);
            final int total = Integer.parseInt(totalString);
            if (current < 1)
                return false;
            if (total < current)
                return false;
            if (lastTotal > 0 && lastTotal != total)
                return false;
            lastTotal = total;
            progress.setProgress(current - 1, total);
            return true;
        } catch (NumberFormatException e) {
            log.d("Could not parse line: " + line);
        }
        return false;
    }

}
