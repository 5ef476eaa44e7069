/*
 * Mutable holder for what fetching a link produced: content type, the link to follow, the URL, a
 * screen-media flag, a cache path and a TVReader. Each field starts null or false and changes only
 * through its setter. No method checks the values or relates them to each other.
 */
package com.evrirex.validations.http;

import com.evrirex.utils.TVReader;

public class LinkResult
{
   private String contentType;
   private String linkToFollow;
   private String url;
   /**
    * Starts false, whereas Link starts its screenMedia at true.
    */
   private boolean screenMedia;
   private String cachePath;
   private TVReader reader;

   public void setContentType ( String contentType )
   {
      this.contentType = contentType;
   }

   public String getContentType()
   {
      return contentType;
   }

   public void setLinkToFollow ( String linkToFollow )
   {
      this.linkToFollow = linkToFollow;
   }

   public String getLinkToFollow()
   {
      return linkToFollow;
   }

   public void setUrl ( String url )
   {
      this.url = url;
   }

   public String getUrl()
   {
      return url;
   }

   public boolean isScreenMedia()
   {
      return screenMedia;
   }

   public void setScreenMedia ( boolean screenMedia )
   {
      this.screenMedia = screenMedia;
   }

   public String getCachePath()
   {
      return cachePath;
   }

   public void setCachePath ( String cachePath )
   {
      this.cachePath = cachePath;
   }

   public TVReader getReader()
   {
      return reader;
   }

   public void setReader ( TVReader reader )
   {
      this.reader = reader;
   }
}
