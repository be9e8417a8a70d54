package app.playcore;

/**
 * A log writer named after the component that owns it.
 */
public final class Logger {
  private final String tag;

  public Logger(String tag) {
    this.tag = tag;
  }
}
