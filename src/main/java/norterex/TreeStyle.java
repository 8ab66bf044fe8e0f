package norterex;

import org.eclipse.swt.SWT;

/**
 * The look of a {@link ChangeTree}: DEFAULT is a bordered tree with a check box per file.
 */
enum TreeStyle {
  DEFAULT(SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL);

  final int swtStyle;

  TreeStyle(int swtStyle) {
    this.swtStyle = swtStyle;
  }
}
