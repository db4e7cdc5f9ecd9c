package unnamed;

/**
 * Keeps its Checksum; subclasses define mix over three ints.
 */
abstract class Base {
  private final Checksum owner;

  Base(Checksum owner, Object unused) {
    this.owner = owner;
  }

  abstract int mix(int a, int b, int c);

}
