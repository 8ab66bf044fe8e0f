/*
 * Lays out a banner at the top of its parent: a label on the left and a right-aligned row of
 * buttons chosen by the repository state, with the wrapped composite filling the space below. Gap
 * and margin come from preferences, scaled by the container's DPI factor once at construction.
 * computeSize leaves room for the label plus the wider of the rebase and bisect button groups,
 * whatever the current state. layout reads config.state on each call, places the buttons from
 * right to left and gives the label what is left.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class ButtonBarLayout extends Layout {
    final Composite composite;
    final RepositoryStateBanner config;

    /**
     * Multiplier from Dpi for the banner's container; gap and margin below are already multiplied
     * by it, so the layout code uses them directly as pixels.
     */
    private final int scale;
    private final int gap;
    private final int margin;

    ButtonBarLayout(RepositoryStateBanner config, Composite composite) {
        this.config = config;
        this.composite = composite;
        this.scale = Dpi.getScale(config.container);
        this.gap = Preferences.getInstance().getSpacing().gap * this.scale;
        this.margin = Preferences.getInstance().getMargin() * this.scale;
    }

    protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
        Point labelSize = Layouts.computeSize(this.config.label, flushCache);
        Point skipSize = this.buttonSize(this.config.rebaseSkipButton, flushCache);
        Point continueSize = this.buttonSize(this.config.rebaseContinueButton, flushCache);
        Point abortSize = this.buttonSize(this.config.abortButton, flushCache);
        Point goodSize = this.buttonSize(this.config.bisectGoodButton, flushCache);
        Point badSize = this.buttonSize(this.config.bisectBadButton, flushCache);
        Point compositeSize = Layouts.computeSize(this.composite, flushCache);
        // Example at scale 1 with margin 5, gap 4, a 100-wide label and every button at its 80
        // minimum: the rebase pair needs 164 and the bisect trio 248, so width is 10 + 100 + 4 +
        // 248 = 362, raised to the composite's width if that is larger.
        int width = 2 * this.margin + labelSize.x + this.gap + Math.max(skipSize.x + this.gap + continueSize.x, goodSize.x + this.gap + badSize.x + this.gap + abortSize.x);
        width = Math.max(width, compositeSize.x);
        // Height stacks one banner row, as tall as the tallest of the label and buttons, plus top
        // and bottom margins, over the composite's preferred height.
        int height = MathUtil.max(labelSize.y, skipSize.y, continueSize.y, abortSize.y, goodSize.y, badSize.y) + 2 * this.margin + compositeSize.y;
        return new Point(width, height);
    }

    protected void layout(Composite parent, boolean flushCache) {
        Point banner = parent.getSize();
        int bannerHeight = 0;
        // With no state this block is skipped, bannerHeight stays 0 and the composite covers the
        // whole parent.
        if (this.config.state != null) {
            Point labelSize = Layouts.computeSize(this.config.label, flushCache);
            int rowHeight;
            int buttonHeight;
            // Buttons are placed leftwards from this edge; after each branch, x holds the left
            // edge of the leftmost placed button.
            int right = banner.x - this.margin;
            int x;
            int positionY;
            if (this.config.state == RepositoryState2.REBASING) {
                Point skipSize = this.buttonSize(this.config.rebaseSkipButton, flushCache);
                Point continueSize = this.buttonSize(this.config.rebaseContinueButton, flushCache);
                buttonHeight = Math.max(skipSize.y, continueSize.y);
                rowHeight = Math.max(labelSize.y, buttonHeight);
                // The buttons share one height and are centred vertically in the row: with margin
                // 4, row 30 and buttons 24, they start at y = 4 + 3 = 7.
                positionY = this.margin + (rowHeight - buttonHeight) / 2;
                x = right - continueSize.x;
                this.config.rebaseContinueButton.setBounds(x, positionY, continueSize.x, buttonHeight);
                x -= this.gap + skipSize.x;
                this.config.rebaseSkipButton.setBounds(x, positionY, skipSize.x, buttonHeight);
            } else if (this.config.state == RepositoryState2.BISECTING) {
                Point goodSize = this.buttonSize(this.config.bisectGoodButton, flushCache);
                Point badSize = this.buttonSize(this.config.bisectBadButton, flushCache);
                Point continueSize = this.buttonSize(this.config.rebaseContinueButton, flushCache);
                buttonHeight = MathUtil.max(goodSize.y, badSize.y, continueSize.y);
                rowHeight = Math.max(labelSize.y, buttonHeight);
                positionY = this.margin + (rowHeight - buttonHeight) / 2;
                x = right - continueSize.x;
                this.config.abortButton.setBounds(x, positionY, continueSize.x, buttonHeight);
                x -= this.gap + badSize.x;
                this.config.bisectBadButton.setBounds(x, positionY, badSize.x, buttonHeight);
                x -= this.gap + goodSize.x;
                this.config.bisectGoodButton.setBounds(x, positionY, goodSize.x, buttonHeight);
            } else {
                Point continueSize = this.buttonSize(this.config.rebaseContinueButton, flushCache);
                buttonHeight = continueSize.y;
                rowHeight = Math.max(labelSize.y, buttonHeight);
                positionY = this.margin + (rowHeight - buttonHeight) / 2;
                x = right - continueSize.x;
                this.config.abortButton.setBounds(x, positionY, continueSize.x, buttonHeight);
            }

            right = x - this.gap;
            // The label starts at the left margin and ends one gap before the leftmost button,
            // centred vertically in the same row.
            this.config.label.setBounds(this.margin, this.margin + (rowHeight - labelSize.y) / 2, right - this.margin, labelSize.y);
            bannerHeight += rowHeight + 2 * this.margin;
        }

        this.composite.setBounds(0, bannerHeight, banner.x, banner.y - bannerHeight);
    }

    /**
     * Preferred button size with the width raised to at least 80 scaled pixels, so at scale 2 a
     * 100-wide button becomes 160 wide.
     */
    private Point buttonSize(Button button, boolean flush) {
        Point result = Layouts.computeSize(button, flush);
        result.x = Math.max(result.x, 80 * Dpi.getScale(this.config.container));
        return result;
    }
}
