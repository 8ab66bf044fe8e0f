/*
 * Supplies diagnostic text for a ScanNodeFilter. It writes the scan ranges before and after the
 * status scan changed them, each list sorted by ChangeRecordOrder with the default path order, one
 * record per line under its header.
 */
package norterex;

import java.util.List;

class ScanRangesDetails implements DetailsProvider {
	final StatusSource before;
	final StatusSource after;
	final RepoScanner outer;

	ScanRangesDetails(RepoScanner scanner, StatusSource before, StatusSource after) {
		this.outer = scanner;
		this.before = before;
		this.after = after;
	}

	@Override
	public void appendDetails(StringBuilder out) {
		out.append("SCAN RANGES RAW:\n");
		for (ChangeRecord record : (List<ChangeRecord>) ListUtil.sort(this.before.getRanges(), new ChangeRecordOrder(PathOrder.DEFAULT))) {
			out.append(record).append("\n");
		}
		out.append("SCAN RANGES:\n");
		for (ChangeRecord record : (List<ChangeRecord>) ListUtil.sort(this.after.getRanges(), new ChangeRecordOrder(PathOrder.DEFAULT))) {
			out.append(record).append("\n");
		}
	}
}
