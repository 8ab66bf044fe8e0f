/*
 * Progress listener that ignores every text and progress update.
 */
package norterex;

class NullProgressListener implements ProgressDialog {
    @Override
    public void setText(String text) {
    }

    @Override
    public void update(long value, long maxValue) {
    }
}
