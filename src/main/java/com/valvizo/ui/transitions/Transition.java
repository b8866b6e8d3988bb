/*
 * Contract for stepped image transitions: init, then getTransitionScreen for each frame, then
 * destroy.
 */
package com.valvizo.ui.transitions;

import java.awt.image.BufferedImage;

public interface Transition {
   void init(BufferedImage before, BufferedImage after, int count);
   BufferedImage getTransitionScreen();
   void destroy();

}
