/*
 * One callback with no arguments and no result, named onSuccess.
 */
package com.newland.wisdomhome.listener;

public interface ControlListener {
   void onSuccess();
}
