package com.evrirex.app;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * This is the splash dialog that pops up for 3 seconds at the start
 */
public class SplashScreen extends JWindow implements Runnable
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    * @param parent The parent frame
    * @param splashPanel The panel to display
    * @param screenCentre True if this should be in the centre of the screen, else FALSE if
    * the position should match the parent frame.
    * @param storedDims The stored dimensions
    */
   public SplashScreen(Frame parent, JPanel splashPanel, boolean screenCentre, StoredDimensions storedDims)
   {
      super(parent);

      getContentPane().add(splashPanel);
      pack();

      SwingUtilities.updateComponentTreeUI(this);
      
      Dimension splashScreenSize = getSize();

      if (!screenCentre && parent.isVisible())
      {
         // Centre the splash panel over the parent panel
         Point p = parent.getLocationOnScreen();
         if (splashScreenSize.height > parent.getHeight())
            splashScreenSize.height = parent.getHeight();
         if (splashScreenSize.width > parent.getWidth())
            splashScreenSize.width = parent.getWidth();

         setLocation(p.x + (parent.getWidth() - splashScreenSize.width)/2,
               p.y + (parent.getHeight() - splashScreenSize.height)/2);
      }
      else if (storedDims != null)
      {
         // Centre the splash panel on the last used position
         setLocation(storedDims.getFrameXPos() + (storedDims.getFrameWidth() - splashScreenSize.width)/2,
               storedDims.getFrameYPos() + (storedDims.getFrameHeight() - splashScreenSize.height)/2);
      }
      else
      {
         // Centre on the screen
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         if (splashScreenSize.height > screenSize.height)
            splashScreenSize.height = screenSize.height;
         if (splashScreenSize.width > screenSize.width)
            splashScreenSize.width = screenSize.width;

         setLocation((screenSize.width - splashScreenSize.width)/2,
               (screenSize.height - splashScreenSize.height)/2);
      }
   }

   @Override
   public void run()
   {
      setVisible(true);
      try { Thread.sleep(3000L); } catch (InterruptedException e) {}
      dispose();
   }
}
