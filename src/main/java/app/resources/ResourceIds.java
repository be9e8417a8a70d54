/*
 * Holds a single public int constant, dimenResourceId, for other classes.
 */
package app.resources;

public final class ResourceIds {
  public static final int dimenResourceId = 0x7f070064;
}
