/*
 * Builds a new SplitInstallInfo on every get call by casting the wrapped provider's result to
 * Context, so that provider must supply a Context.
 */
package app.splitinstall;

import android.content.Context;

import app.playcore.InstanceProvider;

public final class SplitInstallInfoFactory implements InstanceProvider {
  private final InstanceProvider contextProvider;
  
  @Override
  public final Object get() {
    return new SplitInstallInfo((Context)this.contextProvider.get());
  }
  
  public SplitInstallInfoFactory(InstanceProvider contextProvider) {
    this.contextProvider = contextProvider;
  }
}
