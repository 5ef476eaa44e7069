/*
 * Base for validation problems that carry a number, a long message and an issue text. The level is
 * taken from the first character of the number. getExtendedProblem clones a problem and appends
 * text to the copy's message, so the original stays unchanged.
 */
package com.evrirex.validations.problem;

public abstract class CoreProblem implements Cloneable
{
   String problemNumber;
   String longMessage;
   char problemLevel;
   String issueText;

   protected CoreProblem ( String problemNumber, String longMessage, String issueText )
   {
      super();
      this.problemNumber = problemNumber;
      this.longMessage = longMessage;
      this.issueText = issueText;
      // charAt(0) throws on a null or empty number; for example "E12" gives level 'E'.
      this.problemLevel = problemNumber.charAt( 0 );
   }

   public static CoreProblem getExtendedProblem ( CoreProblem coreProblem, String extraText )
   {
      CoreProblem clone = coreProblem;

      try
      {
         // clone is shallow, but Strings are immutable, so appending to the copy's message never
         // changes the original's.
         clone = ( CoreProblem ) coreProblem.clone();
         clone.extendMessage( extraText );
      }
      catch ( CloneNotSupportedException e )
      {
         // falls back to the original, unextended problem
      }

      return clone;
   }

   private void extendMessage ( String extraText )
   {
      // If longMessage is null, += produces "null" followed by extraText.
      this.longMessage += extraText;
   }

   public String getLongMessage()
   {
      return longMessage;
   }

   public String getProblemNumber()
   {
      return problemNumber;
   }

   public boolean hasLongMessage()
   {
      return longMessage != null;
   }

   public char getProblemLevel()
   {
      return problemLevel;
   }

   public String getIssueText()
   {
      return issueText;
   }
}
