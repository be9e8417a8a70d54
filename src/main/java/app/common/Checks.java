package app.common;

/**
 * Argument checks shared by the library pieces.
 */
public final class Checks {

  private Checks() {
  }

  /**
   * Throws NullPointerException for a null reference; otherwise returns it unchanged.
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException("null reference");
    }
    return reference;
  }
}
