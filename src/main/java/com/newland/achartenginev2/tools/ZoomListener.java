/*
 * Two callbacks: zoom reset, and zoom applied with a ZoomEvent.
 */
package com.newland.achartenginev2.tools;

public interface ZoomListener {

    void zoomReset();

    void zoomApplied(ZoomEvent e);

}
