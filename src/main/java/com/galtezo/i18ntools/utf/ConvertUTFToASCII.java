package com.galtezo.i18ntools.utf;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class
   ConvertUTFToASCII
{
   public static void
      main(
         String [] args)
   {
      // Check the arguments
      if (args.length != 2)
      {
         System.exit(1);
      }

      InputStreamReader   isr = null;
      BufferedWriter      bw = null;

      try
      {
         isr = UTFUtil.getUTFReader(new FileInputStream(args[0]));

         // False truncates any existing output file instead of appending.
         bw = new BufferedWriter(new FileWriter(args[1], false));

         System.out.println("Converting " + args[0] + " from UTF to ASCII file " + args[1]);

         UTFUtil.streamToEscapedASCII(isr, bw);
         // Flushed here so a write error is reported; the close below ignores it.
         bw.flush();
      }
      catch (Throwable t)
      {
         // Failures are printed and end the process with status 4, as in the other converters.
         System.out.println("An error occurred while converting files: ");

         t.printStackTrace();
         System.exit(4);
      }
      finally
      {
         try
         {
            if (isr != null)
            {
               isr.close();
            }
         }
         catch (IOException ioe)
         {
            // ignore
         }

         // Closed in its own try so a failure closing the reader cannot skip it.
         try
         {
            if (bw != null)
            {
               bw.close();
            }
         }
         catch (IOException ioe)
         {
            // ignore
         }
      }
   }
}
