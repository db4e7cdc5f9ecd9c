package unnamed;

/**
 * Keeps its Context; subclasses define evaluate over three ints.
 */
abstract class Base {
  private final Context owner;

  private Base(Context owner) {
    this.owner = owner;
  }

  abstract int evaluate(int a, int b, int c);

}
