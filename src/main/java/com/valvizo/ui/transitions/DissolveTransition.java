/*
 * Dissolves one image into another over a set number of calls. init stores both images and derives
 * a per-call pixel count. Each getTransitionScreen call copies randomly chosen pixels from the
 * target into the starting image and returns it. destroy drops the references, so init must run
 * again before the next frame. All three methods are synchronized on the instance.
 */
package com.valvizo.ui.transitions;

import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DissolveTransition implements Transition{
   private static final Logger log = LoggerFactory.getLogger(DissolveTransition.class);
   /**
    * Holds the before image passed to init; it is modified in place, and the same object is
    * returned on every call.
    */
   private BufferedImage currentImage;
   private BufferedImage after;

   // destination image attributes
   private int width;
   private int height;

   // iteration attributes
   private int count;
   private int currentIteration;

   // rate is the number of pixels copied per call
   private int rate;


   public synchronized void init(BufferedImage before, BufferedImage after, int count){
      this.currentImage = before;
      this.after = after;
      this.count = count;
      this.after.getWidth();
      this.width = before.getWidth();
      this.height = before.getHeight();
      log.debug("image width: " + width + ", image height: " + height);
      long totalPixels = width * height;
      // count must be non-zero or the division throws ArithmeticException; for 100x50 pixels and
      // count 50, rate is 5000/50*2 = 200.
      this.rate = (int)(totalPixels/count) * 2;
      this.currentIteration = 0;
   }

   public synchronized BufferedImage getTransitionScreen(){
      int iterations = this.rate;
      int percentComplete = (int)((this.currentIteration / (double)this.count) * 100);
      // Speeds up past the midpoint: with count 10, call 6 (60%) copies 2x rate, call 8 (80%) 4x
      // and call 9 (90%) 8x, while exactly 50% stays at 1x.
      if(percentComplete > 50 && percentComplete < 75){
         iterations *= 2;
      }else if (percentComplete >= 75 && percentComplete < 88){
         iterations *= 4;
      }else if (percentComplete >= 88){
         iterations *= 8;
      }
      for(int i=0; i<iterations; i++){
         // Coordinates are drawn independently each time, so a pixel may be copied more than once.
         int x = (int)(Math.random() * this.width);
         int y = (int)(Math.random() * this.height);
         this.currentImage.setRGB(x, y, this.after.getRGB(x, y));
      }
      this.currentIteration++;
      return this.currentImage;
   }

   public synchronized void destroy(){
      this.currentImage = null;
      this.after = null;
      this.count = 0;
      this.currentIteration = 0;
      this.width = 0;
      this.height = 0;
      this.rate = 0;
   }
}
