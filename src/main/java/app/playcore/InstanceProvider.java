package app.playcore;

/**
 * Supplies an object on request; implementations decide whether it is shared or new on every call.
 */
public interface InstanceProvider {
  Object get();
}
