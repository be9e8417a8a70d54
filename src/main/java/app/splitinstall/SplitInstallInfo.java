/*
 * Captures a Context and its package name at construction. A class-wide logger is tagged
 * "SplitInstallInfoProvider".
 */
package app.splitinstall;

import android.content.Context;

import app.playcore.Logger;

public final class SplitInstallInfo {
  private static final Logger logger;
  private final Context context;
  private final String packageName;
  
  static {
    logger = new Logger("SplitInstallInfoProvider");
  }
  
  SplitInstallInfo(Context context) {
    this.context = context;
    this.packageName = context.getPackageName();
  }
}
