package com.newland.achartenginev2.tools;

/**
 * Carries the zoom direction and rate to ZoomListener.zoomApplied. Both fields are set only by the
 * constructor.
 */
public class ZoomEvent {
  
   private boolean mZoomIn; // – We will use it to identify whether it was a zoom in or out
   private float mZoomRate; // – Used for storing the rate of the zoom applied
  
   public ZoomEvent(boolean in, float rate) {
       this.mZoomIn = in;
       this.mZoomRate = rate;
   }
   
   public boolean isZoomIn() {
      return mZoomIn;
   }
  
   public float getZoomRate() {
      return mZoomRate;
   }
}
