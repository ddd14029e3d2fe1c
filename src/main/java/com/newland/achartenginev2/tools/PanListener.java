package com.newland.achartenginev2.tools;

/**
 * Callback with no arguments, so listeners get no pan distance or direction.
 */
public interface PanListener {

  /**
   * This is invoked when pan is applied.
   */
  void panApplied();
}
