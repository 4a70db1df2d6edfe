/*
 * Supplies the hospitality plugin's collaborators for one numbered instance: configuration,
 * request dispatcher, view, receipt-number generator and receipt handler. Instance 0 selects the
 * default configuration and the no-argument receipt-number generator. Any other number reads that
 * instance's configuration and stamps it with the instance id.
 */
package yes.yeseft.server.hospitality;

import java.text.DecimalFormat;

import yes.yeseft.server.plugins.impl.ConfigReaderFactory;
import yes.yeseft.server.plugins.impl.FileReceiptNumberGenerator;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.JVTView;
import yes.yeseft.server.plugins.interfaces.ReceiptHandler;
import yes.yeseft.server.plugins.interfaces.ReceiptNumberGenerator;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;

public class HospitalityClassFactory implements JVTClassFactory {

	/**
	 * Zero stands for the default, unnumbered instance; the no-argument constructor uses it.
	 */
	private static final int INSTANCE_DEFAULT = 0;
	private int instance;
	
	
	public HospitalityClassFactory() {
		this.instance = INSTANCE_DEFAULT;
	}
	public HospitalityClassFactory(int instance)
	{
		this.instance = instance;
	}
	/**
	 * Each call reads the configuration again from ConfigReaderFactory rather than caching it. For
	 * instance 3, it calls readConfig(3) and sets instance id 3 on the result.
	 */
	@Override
	public Configuration getConfiguration() {
		if (instance == INSTANCE_DEFAULT)
		{
			System.out.println ("Returning default conf");
			return ConfigReaderFactory.getInstance().readConfig();
		}
		else
		{
			System.out.println ("Returning conf for instance:" + instance);
			Configuration conf = ConfigReaderFactory.getInstance().readConfig(instance);
			DecimalFormat df = new DecimalFormat ("00");
			conf.setInstanceId (instance);
			
			return conf;
		}
	}

	@Override
	public RequestDispatcher getRequestDispatcher() {
		
		JVTClassFactory classFactory = new HospitalityClassFactory(instance);
		Configuration config = classFactory.getConfiguration();
		// The dispatcher is built for the same instance number as this factory.
		return new HospitalityRequestDispatcher(instance);
	}

	@Override
	public JVTView getView() {
		return new HospitalityView();
	}
	
	/**
	 * The generator is created for the same instance. It gets its base directory from a freshly
	 * read configuration, with "." passed to getBaseDirectory.
	 */
	@Override
	public ReceiptNumberGenerator getReceiptNumberGenerator()
	{
		FileReceiptNumberGenerator receiptNumberGenerator;
		
		if (instance == INSTANCE_DEFAULT)
		{
			receiptNumberGenerator = new FileReceiptNumberGenerator();
		}
		else
		{
			receiptNumberGenerator = new FileReceiptNumberGenerator(instance);
		}
		receiptNumberGenerator.setBaseDirectory(getConfiguration().getBaseDirectory("."));
		return receiptNumberGenerator;
	}

	@Override
	public ReceiptHandler getReceiptHandler() {
		return new HospitalityReceiptPrinter();
	}

}
