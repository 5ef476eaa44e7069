package com.evrirex.app;

/**
 * The size and position of the main window, and the width of the progress window, as stored
 * in the settings
 */
public class StoredDimensions
{
   private int frameWidth;
   private int frameHeight;
   private int frameXPos;
   private int frameYPos;
   private int pleaseWaitWidth;

   public int getFrameWidth()
   {
      return frameWidth;
   }

   public void setFrameWidth(int frameWidth)
   {
      this.frameWidth = frameWidth;
   }

   public int getFrameHeight()
   {
      return frameHeight;
   }

   public void setFrameHeight(int frameHeight)
   {
      this.frameHeight = frameHeight;
   }

   public int getFrameXPos()
   {
      return frameXPos;
   }

   public void setFrameXPos(int frameXPos)
   {
      this.frameXPos = frameXPos;
   }

   public int getFrameYPos()
   {
      return frameYPos;
   }

   public void setFrameYPos(int frameYPos)
   {
      this.frameYPos = frameYPos;
   }

   public int getPleaseWaitWidth()
   {
      return pleaseWaitWidth;
   }

   public void setPleaseWaitWidth(int pleaseWaitWidth)
   {
      this.pleaseWaitWidth = pleaseWaitWidth;
   }
}
