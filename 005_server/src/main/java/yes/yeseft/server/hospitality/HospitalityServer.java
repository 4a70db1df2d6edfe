/*
 * Starts the hospitality server process. It reads the default configuration, starts the EVT
 * interface server, then starts one transaction manager thread for each INSTANCE_nn directory
 * under the base directory. tmMap, guarded by synchronizing on itself, maps each instance number
 * to its EVTTransactionManager, or to null while that manager is still being built. A CheckStatus
 * thread copies each manager's status to EVTInstanceManager once a second. A shutdown hook stops
 * that thread, clears the status list and disconnects each terminal's serial port, and
 * closeInstance does the same disconnect for one instance and drops it from the map.
 */
package yes.yeseft.server.hospitality;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

import yes.yeseft.server.EVTInstanceManager;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.evtinterface.EVTInterfaceServer;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.objects.Configuration;

public class HospitalityServer {
	
	/**
	 * Keys are Integer instance numbers, and a null value marks a manager whose initializer thread
	 * has not yet succeeded. Every read and write locks the map itself.
	 */
	protected HashMap tmMap = new HashMap ();
	protected String melviroHome = null;
	
	protected CheckStatus checkStatus = null; 
	protected Thread checkStatusThread = null;
    /**
     * Set to this at the start of initialize, so initializer threads can hand the server to each
     * EVTTransactionManager they build.
     */
    private HospitalityServer hospitalityServer;  
	
	private void initialize ()
	{
	   hospitalityServer = this;
		JVTClassFactory classFactory = new HospitalityClassFactory();
		// MELVIRO_HOME, or "." when the property is absent, is the home passed to
		// EVTInstanceManager.getInstance.
		melviroHome = System.getProperty("MELVIRO_HOME");
		if (melviroHome == null) melviroHome = ".";
		
		
		int instance;
		
		
		Configuration config = classFactory.getConfiguration();
		String basePropertiesDir = config.getBaseDirectory(".");
		// The default configuration holds the EVT interface queue: the POS side and EVTPort
		try {
			// A failure here is only logged, and the instance managers below still start.
			new EVTInterfaceServer(config);
		} catch (Exception e) {
			System.out.println("Unable to start the EVT interface. Reason " + e);
		}
		
		DecimalFormat df = new DecimalFormat("00");
		// Start a transaction manager for every INSTANCE_nn config directory found
		for (instance = 1; instance < 999; instance ++)
		{
			// The "00" pattern pads to at least two digits, so instance 7 looks for
			// base/INSTANCE_07 and instance 120 for base/INSTANCE_120. Numbers 1 to 998 are tried.
			File configDir = new File (basePropertiesDir +  "/"+ "INSTANCE_" + df.format(instance));
			if (configDir.exists() && configDir.isDirectory())
			{
				System.out.println ("Creating transaction manager instance:" + instance);
				HospitalityServer.TransactionManagerInitializer starter = new TransactionManagerInitializer();
				starter.setInstance(instance);
				Thread t = new Thread (starter);
				// The null placeholder goes in before the thread starts, so CheckStatus reports
				// status 0 for this instance until the initializer stores the real manager.
				synchronized (tmMap) { tmMap.put (new Integer (instance), null); }
				t.start();
				// Instances are started one second apart, which spaces out their start-up
				// attempts.
				try { Thread.sleep (1000); }
				catch (InterruptedException ie) {}
			}
		}
		
		// Monitoring starts only after every initializer thread has been launched, and the
		// shutdown hook is registered after that.
		keepMonitoring();
		
		Thread shutThread = new Thread(new ShutdownHandler());
		Runtime.getRuntime().addShutdownHook(shutThread);    
	     	
	}
	/**
	 * initialize returns once its threads are started. The JVM keeps running because those threads
	 * are not daemon threads.
	 */
	public static void main(String[] argv) throws Exception
	{

		HospitalityServer me = new HospitalityServer ();
		me.initialize();
	}
	
	private Object[] instanceIds ()
	{
		// toArray copies the keys under the lock, so callers iterate a snapshot that later puts
		// and removes do not change.
		synchronized (tmMap) { return tmMap.keySet().toArray(); }
	}
	
	private Object managerFor (Object instanceId)
	{
		synchronized (tmMap) { return tmMap.get(instanceId); }
	}
	
	protected void keepMonitoring ()
	{
		checkStatus = new CheckStatus();
		checkStatusThread = new Thread (checkStatus);
		checkStatusThread.start();
	}
	
	public class CheckStatus implements Runnable
	{
	    /**
	     * Declared volatile so that the false written by the shutdown hook's thread is seen by the
	     * loop in run.
	     */
	    public volatile boolean keepRunning = true;		
	    
		@Override
		public void run()
		{
		   EVTInstanceManager instanceManager =  EVTInstanceManager.getInstance(melviroHome);
		    
		   while (keepRunning)
		   {
			   try
			   {
				   Object instances[] = instanceIds();
				   // Integer keys sort numerically, so statuses are updated in instance order.
				   Arrays.sort(instances);
				   for (int i= 0; i < instances.length; i++)
				   {
					   Integer instanceId = (Integer )instances[i];
					   EVTTransactionManager tm= (EVTTransactionManager) managerFor(instanceId);
					   if (tm != null)
					   {
						   instanceManager.setStatusForInstance(instanceId, tm.getStatus());
					   }
					   else
					   {
						   instanceManager.setStatusForInstance(instanceId, 0);
					   }
				   }
			   }
			   catch (Exception e)
			   {
			   	    e.printStackTrace();
			   	    
			   	    // After an exception, the loop sleeps here and again below, about two seconds
			   	    // in total before the next pass.
			   	    try {
			   	    	Thread.sleep (1000);
			   	    }
			   	    catch (Exception ex) {}
			   }
			   
			   try {
			   	    Thread.sleep (1000);
			   	}
			   	catch (Exception ex) {}
		   }
		   
		   // Once keepRunning is false, each manager that was built is closed, and placeholders
		   // that are still null are skipped.
		   try
		   {
			   Object instances[] = instanceIds();
			   Arrays.sort(instances);
			   for (int i= 0; i < instances.length; i++)
			   {
			      Integer instanceId = (Integer )instances[i];
			      EVTTransactionManager tm= (EVTTransactionManager) managerFor(instanceId);
			      if (tm != null)
				  {
			         tm.close();
			      }
			   }
		          
		   }
		   catch (Exception e)
		   {
		   	e.printStackTrace();
		   }
		}

		public void setKeepRunning(boolean keepRunning) {
			this.keepRunning = keepRunning;
		}
	}
	 
	class TransactionManagerInitializer implements Runnable
	{
		int instance;
		
		@Override
		public void run ()
		{
			boolean done = false;
			int trycount = 0;
			JVTClassFactory hospitalityClassFactory = new HospitalityClassFactory(instance);
			
			while (!done)
			{
				try
				{
					System.out.println ("Try " + trycount++ + " to start instance "  + instance);
					// The loop retries every three seconds until this constructor succeeds, so an
					// instance that cannot be built keeps being retried for as long as the process
					// runs.
					EVTTransactionManager txnManager = new EVTTransactionManager(hospitalityClassFactory,hospitalityServer);
					// done is set before the map update and the log line, so an exception after
					// this point is logged but starts no further attempt.
					done = true;
					synchronized (tmMap) { tmMap.put (new Integer (instance), txnManager); }
					System.out.println ("Starting transaction manager instance " 
							+ instance + " for Merchant: " 
							+ txnManager.getYeseftContext().getYeseft().getMerchantID() 
							+ " Terminal: " + txnManager.getYeseftContext().getYeseft().getTerminalID());
					
					Thread.sleep (3000);
				}
				catch (Exception e)
				{
					System.out.println ("Unable to create instance " + instance + ". Reason " + e);
					e.printStackTrace();
					try
					{
						Thread.sleep (3000);//sleep for 3 secs.
					}
					catch (Exception ex) 
					{}
				}
			}
		}
		public int getInstance() {
			return instance;
		}
		/**
		 * Must be called before the thread starts; Thread.start makes the value visible to run
		 * without other locking.
		 */
		public void setInstance(int instance) {
			this.instance = instance;
		}
	}
	/**
	 * Shut down a particular instance.
	 * @param instanceid
	 */
	public void closeInstance(int instanceid)
	{
		int instanceId = instanceid;
		// The int is boxed to an Integer that equals the key stored in initialize, so the lookup
		// finds it.
		EVTTransactionManager tm= (EVTTransactionManager) managerFor(instanceId);
		if (tm != null)
		{
			System.out.println("Exiting........");
			System.out.println("Shutting down instance ::" + instanceId + "tm.terminalTxnCommandsiPP350.serialPort" +tm.terminalTxnCommandsiPP350.serialPort);
			System.out.println("");
		    tm.hospitalityRequestDispatcher.stopListeningForRequest();
		    try
		    {
		       if(tm.terminalTxnCommandsiPP350.serialPort != null){
		    	   tm.terminalTxnCommandsiPP350.serialPort.cancelNotify();
		    	   tm.terminalTxnCommandsiPP350.cancelTxn();
		    	   tm.terminalTxnCommandsiPP350.displayText("", "WELCOME", "", "");
		      	   tm.terminalTxnCommandsiPP350.serialPort.disconnect();
		      	   // The entry is removed only when the serial port was non-null and all four
		      	   // calls succeeded. Otherwise it stays in the map, and CheckStatus keeps
		      	   // reporting it.
		      	   synchronized (tmMap) { tmMap.remove(Integer.valueOf(instanceId)); }
		          }
		     }
		     catch(Exception exe)
		     {
		    	 System.out.println("Exception while disconnection....");
			  }
		 }
	}
	
	public class ShutdownHandler implements Runnable
	{
	    @Override
	    public void run() {
	    	System.out.println("Inside Shutdown Handler");
	    	
	    	try
	    	{
	    		// Stopping CheckStatus and joining it first means its loop has closed every built
	    		// manager before the disconnect steps below run.
	    		checkStatus.keepRunning = false;
	    		checkStatusThread.join();
	    		
	    		EVTInstanceManager instanceManager =  EVTInstanceManager.getInstance(melviroHome);
	    		// Clears the EVTInstanceManager status list before any terminal is disconnected.
	    		instanceManager.clearEVTInstanceStatusList();
	    		
			    Object instances[] = instanceIds();
				   Arrays.sort(instances);
				   System.out.println("instances.length ::" + instances.length);
				   for (int i= 0; i < instances.length; i++)
				   {
					   Integer instanceId = (Integer )instances[i];
					   EVTTransactionManager tm= (EVTTransactionManager) managerFor(instanceId);
					   if (tm != null)
					   {
						   System.out.println("Exiting........");
							System.out.println("Shutting down instance ::" + instanceId + "tm.terminalTxnCommandsiPP350.serialPort" +tm.terminalTxnCommandsiPP350.serialPort);
							System.out.println("");
						    tm.hospitalityRequestDispatcher.stopListeningForRequest();
						    try
						    {
						       // Same disconnect sequence as closeInstance, but entries are not
						       // removed from tmMap. A failure for one instance is logged, and the
						       // loop goes on to the next.
						       if(tm.terminalTxnCommandsiPP350.serialPort != null){
						    	   tm.terminalTxnCommandsiPP350.serialPort.cancelNotify();
						    	   tm.terminalTxnCommandsiPP350.cancelTxn();
						    	   tm.terminalTxnCommandsiPP350.displayText("", "WELCOME", "", "");
						      	   tm.terminalTxnCommandsiPP350.serialPort.disconnect();
						          }
						     }
						     catch(Exception e)
						     {
						    	 System.out.println("Exception while disconnection....");
							  }
					   }
				   }
	    	        
	    	        
	    	
	    	      } 
	    		catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
}
