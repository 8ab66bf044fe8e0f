package norterex;

/**
 * The connection of a repository window to QC. Nothing in this program says what QC connects to,
 * so {@link #DISABLED} is the only bridge: support is off and no QC action is registered.
 */
public interface QcBridge {
    QcBridge DISABLED = new QcBridge() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void connect() {
        }
    };

    /** Whether QC support is on; the QC actions exist only then. */
    boolean isEnabled();

    boolean isConnected();

    /** Connects the window to QC. */
    void connect();

    void disconnect();
}
