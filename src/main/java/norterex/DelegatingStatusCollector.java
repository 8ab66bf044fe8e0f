/*
 * Connects StatusCollector to a plain StatusListener: each event the collector passes on through a
 * forward method goes to the matching method of the delegate, and the cancellation question goes
 * to the delegate as well. StatusCollector.create builds this class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DelegatingStatusCollector extends StatusCollector {

  // ~ Instance fields ========================================================

  final StatusListener delegate;

  // ~ Constructors ===========================================================

  DelegatingStatusCollector(StatusCache cache,
                            StatusListener listener) {
    super(cache);
    this.delegate = listener;
  }

  // ~ Methods ================================================================

  @Override
  protected void forwardStatus(StatusEntry entry) {
    this.delegate.onStatus(entry);
  }

  @Override
  protected void forwardChange(@NotNull PathStatus status,
                               @NotNull ChangeKind kind) {
    this.delegate.onChange(status, kind);
  }

  @Override
  protected void forwardOther(@NotNull SubmoduleStatus status) {
    this.delegate.onOther(status);
  }

  @Override
  protected boolean isDelegateCancelled() {
    return this.delegate.isCancelled();
  }

}
