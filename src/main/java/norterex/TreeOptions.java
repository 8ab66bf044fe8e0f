package norterex;

/**
 * How a {@link ChangeTree} shows its input: DEFAULT checks every file at first.
 */
enum TreeOptions {
  DEFAULT(true);

  final boolean checkAll;

  TreeOptions(boolean checkAll) {
    this.checkAll = checkAll;
  }
}
