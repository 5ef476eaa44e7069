/*
 * Holds one link found in a page: the link text, the attribute it came from, and flags for not
 * following it, its form number, screen media and a mixed-content level. Every constructor chains
 * down to the two-argument one. dontFollow and mixedContent given with a null link keep their
 * defaults, false and NONE.
 */
package com.evrirex.validations.http;

public class Link
{
   public enum MixedContent {NONE, WARNING, ERROR}
   private String link = null;
   private String attribute = null;
   private boolean dontFollow = false;
   private int formNumber = 0;
   /**
    * Starts true; only the link-first constructor and setScreenMedia change it.
    */
   private boolean screenMedia = true;
   private MixedContent mixedContent = MixedContent.NONE;

   public Link ( String attribute, String link )
   {
      super();
      this.attribute = attribute;
      this.link = link;
   }

   public Link ( String attribute, String link, boolean dontFollow )
   {
      this( attribute, link );
      // With a null link, dontFollow stays false whatever was passed.
      if ( link!= null )
      {
         this.dontFollow = dontFollow;
      }
   }

   public Link ( String attribute, String link, MixedContent mixedContent )
   {
      this( attribute, link );
      // With a null link, mixedContent stays NONE whatever was passed.
      if ( link!= null )
      {
         this.mixedContent = mixedContent;
      }
   }

   public Link ( String attribute, String link, boolean dontFollow, MixedContent mixedContent )
   {
      // Goes through the mixedContent constructor first, so a null link drops both flags together.
      this( attribute, link, mixedContent );
      if ( link!= null )
      {
         this.dontFollow = dontFollow;
      }
   }

   public Link ( String link, boolean dontFollow, boolean screenMedia, MixedContent mixedContent )
   {
      // The attribute is always null here, and screenMedia is set even when the link is null.
      this( null, link, dontFollow, mixedContent );
      this.screenMedia = screenMedia;
   }

   public Link ( String attribute, String link, boolean dontFollow, int formNumber )
   {
      this( attribute, link, dontFollow );
      // formNumber is kept even for a null link, unlike dontFollow.
      this.formNumber = formNumber;
   }

   public String getLink()
   {
      return link;
   }

   public String getAttribute()
   {
      return attribute;
   }

   public boolean isDontFollow()
   {
      return dontFollow;
   }

   public int getFormNumber()
   {
      return formNumber;
   }

   public boolean isScreenMedia()
   {
      return screenMedia;
   }

   public void setScreenMedia ( boolean screenMedia )
   {
      this.screenMedia = screenMedia;
   }

   public MixedContent getMixedContent()
   {
      return mixedContent;
   }
}
