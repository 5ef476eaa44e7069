package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.exceptions.CommandLineException;

import java.util.List;
import java.util.Properties;

interface Tab
{
   public static final String RESET_MESSAGES = EvriRex.MESSAGES;

   /**
    * Update this tab with the correct common details
    */
   public void updateTab(Properties props);

   public void saveProperties(Properties props);

   /**
    * Reset the common details for this tab
    */
   public void resetTab(Properties options);

   public void getFields(List<String> fields) throws CommandLineException;
}
