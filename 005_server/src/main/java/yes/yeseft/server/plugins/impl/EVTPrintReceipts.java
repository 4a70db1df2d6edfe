/*
 * Prints a plain-text receipt file as one page on the default printer, and can later print the
 * same text again as a duplicate. init points myFile at the given file and starts a print job that
 * calls back print, which draws each line in 9-point Courier and copies it into the static
 * duplicateString. init2 writes that saved text to DuplicateYESpos.txt under MELVIRO_HOME, points
 * myFile at it, prints it the same way and deletes it. init2 therefore only has content to print
 * after a page has been rendered.
 */
package yes.yeseft.server.plugins.impl;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

public class EVTPrintReceipts implements Printable {

	private String fileContent;
	String melviRoHome;
	public File  myFile;
	public File myDuplicateFile;
	 
	
	private Image image;
	private String strData;

	public  File DupFile;
	EVTPrintReceipts() {
	}
	
	 /**
	  * Static, so every instance shares it; it holds the text of the last page rendered, and init2
	  * prints it as the duplicate.
	  */
	 public static String duplicateString = "";

	 public void init(File file) throws FileNotFoundException, IOException {
		 myFile = file;
		 FileInputStream in = new FileInputStream(myFile);	 
		 BufferedReader br = new BufferedReader(new InputStreamReader(in));
		 String firstLine = br.readLine();
		 // An empty file ends here without starting a print job.
		 if (firstLine == null)
		 {
			 br.close();
			 return;
		 }		 
		 br.close();
		 
		melviRoHome = System.getenv("MELVIRO_HOME");

		// When the environment variable is unset, the current working directory is used.
		if (melviRoHome == null) {
			melviRoHome = ".";
		}

		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat pf = printJob.defaultPage();
		Paper paper = new Paper();
		double margin = 0;
		// With a margin of 0 the imageable area covers the whole new Paper, so drawing coordinates
		// start at the sheet's corner.
		paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2,
				paper.getHeight() - margin * 2);
		pf.setPaper(paper);
	
		
		// The job calls back print below on this object, and print reads myFile, so myFile must be
		// set before this line.
		printJob.setPrintable(this, pf);

		try {
			printJob.setJobName("YESeftInterface");
			printJob.print();
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is kept, so callers of init see the printer error through the declared
			// IOException.
			throw new IOException("Receipt could not be printed", e);
		}
		
		
	}
	
	
	public void init2() throws FileNotFoundException, IOException {
		melviRoHome = System.getenv("MELVIRO_HOME");

		if (melviRoHome == null) {
			melviRoHome = "." ;  
		}
		
		 Writer output = null;
		 File mydupFile = new File(melviRoHome.trim()+"/"+"DuplicateYESpos.txt"); 

			 output = new BufferedWriter(new FileWriter(mydupFile));
			 output.write(duplicateString); 
			  output.close(); 
		 
		  // print reads myFile, so it has to point at the duplicate file before the job starts.
		  myFile = mydupFile;
		  
		 FileInputStream in = new FileInputStream(myFile);	
		 BufferedReader br = new BufferedReader(new InputStreamReader(in));
		 String firstLine = br.readLine();
		 // When duplicateString is empty the file has no first line, and the method returns
		 // without printing or deleting it.
		 if (firstLine == null)
		 {
			 in.close();
			 return;
		 }		 
		 br.close();
		 
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat pf = printJob.defaultPage();
		Paper paper = new Paper();
		double margin = 0;
		paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2,
				paper.getHeight() - margin * 2);
		pf.setPaper(paper);
	
		
		printJob.setPrintable(this, pf);

		try {
			printJob.setJobName("YESeftInterface");
			printJob.print();
			
		} catch (Exception e) {
			// Unlike init, a print failure here is only logged, and the file is still deleted
			// below.
			e.printStackTrace();
		}
		
		 mydupFile.delete();
     
	}

	 @Override
	 public int print(Graphics g, PageFormat pageFormat, int page) {

		 if (page == 0) { 

			 String strLine = "";
			 // Cleared on each page-0 call so that rendering the page again rebuilds the text
			 // instead of appending a second copy.
			 duplicateString = "" ;
			  try {
				   FileInputStream in = new FileInputStream(myFile);
				   BufferedReader br1 = new BufferedReader(new InputStreamReader(in));

				   /*
				     Step through each line in the file one by one and
				     populate the print object
				   */


				   Font font = new Font("Courier", Font.PLAIN, 9);
				   g.setFont(font);
				   FontMetrics fm = g.getFontMetrics(font);
				   int fontHeight = fm.getHeight();
				   int x, y;
				   x = (int) pageFormat.getImageableX();
				   y = (int) pageFormat.getImageableY();

		
			   while ((strLine = br1.readLine()) != null ) {
				   // Baselines start at the font height plus 10 and step down by 10 per line: with
				   // a font height of 11, lines land at y 21, 31, 41.
				   fontHeight = fontHeight + 10 ;
				   g.drawString(strLine, x, fontHeight);
				   duplicateString = duplicateString + strLine +"\n" ;

			}

				     br1.close();
				     in.close();
			  } catch (Exception ex)
			  {
				  // A read error stops rendering with an unchecked exception, because print cannot
				  // throw IOException.
				  throw new RuntimeException("Receipt could not be rendered", ex);
			  } 
				   return Printable.PAGE_EXISTS;
				 }
		  else {
				   // Only page 0 exists, so every receipt is one page whatever its length.
				   return Printable.NO_SUCH_PAGE;
				 }
		 
		 
	 }
	
}
