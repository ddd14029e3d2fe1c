/*
 * Declares touch handling that takes a MotionEvent and returns a boolean, plus separate add and
 * remove calls for pan and zoom listeners.
 */
package com.newland.achartenginev2;

import android.view.MotionEvent;

import com.newland.achartenginev2.tools.PanListener;
import com.newland.achartenginev2.tools.ZoomListener;

public interface ITouchHandler {

   public boolean handleTouch(MotionEvent event);
  
   public void addPanListener(PanListener panListener);
  
   public void removePanListener(PanListener panListener);
  
   public void addZoomListener(ZoomListener zoomListener);
  
   public void removeZoomListener(ZoomListener zoomListener);
}
