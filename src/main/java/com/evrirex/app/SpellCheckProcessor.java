/*
 * Handles HTTP requests from the browser side for spelling corrections and returns the complete
 * response, headers included, as UTF-8 bytes. A non-empty "wordlist" parameter takes precedence
 * and returns SpellingValidation.checkSavedWords for the corrections folder. Otherwise a non-empty
 * "word" is saved through SpellingValidation.saveCorrection, and any other request gets a bare 404
 * status line. Empty parameter values are treated as absent.
 */
package com.evrirex.app;

import com.evrirex.utils.HttpProcessor;
import com.evrirex.validations.SpellingValidation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

public class SpellCheckProcessor implements HttpProcessor
{
   private static final String MISSING_WORD = "Missing word, so nothing added";
   /**
    * The headers allow any origin and turn off caching, so page scripts from other sites can call
    * this local service and always get a fresh answer.
    */
   private static final String SPELL_CHECK_PAGE_HEADERS =
         "HTTP/1.0 200 OK\r\nConnection: close\r\nAccess-Control-Allow-Origin: *\r\nPragma: no-cache\r\nCache-Control: no-cache\r\nExpires: -1\r\nContent-Type: text/html\r\n\r\n";

   private static final String SPELL_CHECK_PAGE_TOP = "<!DOCTYPE html><html><head><title>Spell Check Correction</title></head><body><p>";
   private static final String SPELL_CHECK_PAGE_BOTTOM = ".</p><p> Press the back button on your browser to continue.</p></body></html>\r\n";
   private static final String JS = "js"; // present when the request comes from javascript
   private static final String WORD = "word";
   private static final String WORD_LIST = "wordlist";
   private static final String NOT_FOUND = "HTTP/1.0 404 OK\r\n\r\n";
   private Path correctionsFolder;

   public SpellCheckProcessor(Path correctionsFolder)
   {
      this.correctionsFolder = correctionsFolder;
   }

   @Override
   public byte[] process(Map<String, String> params, Map<String, String> headers)
   {
      // Has a list of words been given ?
      String wordList = params.get(WORD_LIST);

      if (wordList != null && wordList.length() > 0)
      {
         // The word-list result is sent as it is, without the HTML page wrapper used for single
         // words.
         return (SPELL_CHECK_PAGE_HEADERS + SpellingValidation.checkSavedWords(wordList, correctionsFolder)).getBytes(StandardCharsets.UTF_8);
      }
      else
      {
         String result = MISSING_WORD;

         String wordReceived = params.get(WORD);
         if (wordReceived != null && wordReceived.length() > 0)
         {
            result = SpellingValidation.saveCorrection(wordReceived, correctionsFolder);
         }
         else
         {
            // Unexpected parameters, so just reject the request
            return NOT_FOUND.getBytes(StandardCharsets.UTF_8);
         }

         // Any "js" parameter, even an empty one, returns the bare result text; without it the
         // result is wrapped in a small HTML page telling the user to go back.
         boolean fromJavascript = params.get(JS) != null;
         return (SPELL_CHECK_PAGE_HEADERS + (fromJavascript ? result : SPELL_CHECK_PAGE_TOP + result + SPELL_CHECK_PAGE_BOTTOM)).getBytes(StandardCharsets.UTF_8);
      }
   }
}
