/*
 * Windows helpers: one reads tasklist's CSV output into process names, and the other launches a
 * receipt-printer executable whose name depends on a bill count. The executable path is built
 * under the home directory given to the constructor.
 */
package yes.yeseft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WindowsUtils {

	/**
	 * Root directory prefixed to the printer launch command.
	 */
	private String melviroHome = null;
	
	public WindowsUtils(String yeshome) {
		this.melviroHome = yeshome;
	}
	
	public static List<String> listRunningProcesses() {
	    List<String> processes = new ArrayList<String>();
	    try {
	      String line;
	      // The csv and nh switches give quoted, comma-separated rows without a header row.
	      Process p = Runtime.getRuntime().exec("tasklist.exe /fo csv /nh");
	      BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	      while ((line = input.readLine()) != null) {
	    	  if(!line.trim().equals("")) {
	    	  	// For a row starting "java.exe","12", dropping the first quote and cutting at the
	    	  	// first comma keeps java.exe with its closing quote.
	    	  	line = line.substring(1);
	    		processes.add(line.substring(0,line.indexOf(",")));
	    	  }
	      }
	      input.close();
	    } catch (Exception err) {
	      // On failure the names gathered so far are still returned.
	      err.printStackTrace();
	    }
	    return processes;
	}
	
	public void startPrinterUtility(int countOfBill,String currIWorkStation,String receiptPrinType) {
		try {
			
			boolean isPrinterUtilRunning = false;
			String printerExeName = "";
	        // A count of 0 or 10 and above uses the bare name, while 1 to 9 or a negative count
	        // adds the _0 suffix.
	        if(countOfBill < 10) {
	        	if(countOfBill == 0) {
	        		printerExeName = "ReceiptPrinter";
	        	}else {
	        		printerExeName = "ReceiptPrinter" +"_" +"0";
	        	}
	        }else {
	        	printerExeName = "ReceiptPrinter";
	        }
	        
			String fullProcName = null;
			if(countOfBill == 0) {
				fullProcName = printerExeName + "" + "\"";
			}else {
				fullProcName = printerExeName + String.valueOf(countOfBill)+ "" + "\"";
			}
			
			if(!isPrinterUtilRunning) {
				String instaceRecUti = null;
				if(countOfBill == 0) {
					instaceRecUti = "/bin/"+ printerExeName + "";
				}else {
					// A count of 3 gives /bin/ReceiptPrinter_03 and a count of 12 gives
					// /bin/ReceiptPrinter12.
					instaceRecUti = "/bin/"+ printerExeName + String.valueOf(countOfBill)+ "";
				}
				// The count and receipt type are passed as separate arguments after the Printer
				// suffix.
				Runtime.getRuntime().exec(melviroHome  + instaceRecUti +"Printer "+String.valueOf(countOfBill) + " " + receiptPrinType);
			}
			
		}catch(Exception pritEx) {
			pritEx.printStackTrace();
		}
	
	}
}
