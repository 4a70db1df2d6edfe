package yes.yeseft.server.swingevt;

import java.text.DecimalFormat;

import yes.yeseft.server.plugins.impl.ConfigReaderFactory;
import yes.yeseft.server.plugins.impl.EVTFileRequestDispatcher;
import yes.yeseft.server.plugins.impl.EVTReceiptHandler;
import yes.yeseft.server.plugins.impl.EVTSocketRequestDispatcher;
import yes.yeseft.server.plugins.impl.FileReceiptNumberGenerator;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.JVTView;
import yes.yeseft.server.plugins.interfaces.ReceiptHandler;
import yes.yeseft.server.plugins.interfaces.ReceiptNumberGenerator;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Builds the pieces of the EVT terminal instance given on the command line
 * (InitializingEVT.instance): instance 0 uses the base configuration and the base directory,
 * instance n its own configuration and the folder INSTANCE_nn of the base directory. The POS
 * interface is a socket on the configured port (InterfaceMethod 0) or the input/output folders
 * (InterfaceMethod 1).
 */
public class EVTClassFactory implements JVTClassFactory {

	private InitializingEVT initializingEVT;

	public EVTClassFactory(InitializingEVT initializingEVT) {
		this.initializingEVT = initializingEVT;
	}

	@Override
	public Configuration getConfiguration() {
		int instance = InitializingEVT.instance;
		if (instance == 0) {
			return ConfigReaderFactory.getInstance().readConfig();
		}
		Configuration conf = ConfigReaderFactory.getInstance().readConfig(instance);
		conf.setInstanceId(instance);
		return conf;
	}

	/**
	 * The instance's folder: the base directory for instance 0, else its INSTANCE_nn folder.
	 */
	public String getInstanceDir(Configuration config) {
		String base = config.getBaseDirectory(".");
		if (InitializingEVT.instance == 0) {
			return base;
		}
		return base + "/INSTANCE_" + new DecimalFormat("00").format(InitializingEVT.instance);
	}

	@Override
	public RequestDispatcher getRequestDispatcher() {
		Configuration config = getConfiguration();
		String instanceDir = getInstanceDir(config);
		if (config.getInterfacingMethod(0) == 1) {
			return new EVTFileRequestDispatcher(config.getInputDir(instanceDir), config.getOutputDir(instanceDir),
					instanceDir);
		}
		return new EVTSocketRequestDispatcher(config.getRequestPort(10000), instanceDir);
	}

	@Override
	public JVTView getView() {
		return new EVTView();
	}

	@Override
	public ReceiptNumberGenerator getReceiptNumberGenerator() {
		FileReceiptNumberGenerator generator;
		if (InitializingEVT.instance == 0) {
			generator = new FileReceiptNumberGenerator();
		} else {
			generator = new FileReceiptNumberGenerator(InitializingEVT.instance);
		}
		generator.setBaseDirectory(getConfiguration().getBaseDirectory("."));
		return generator;
	}

	@Override
	public ReceiptHandler getReceiptHandler() {
		Configuration config = getConfiguration();
		String instanceDir = getInstanceDir(config);
		return new EVTReceiptHandler(config.getReceiptDir(instanceDir), config.isUptTerminal(false),
				config.getPrintReceiptFlag(false), instanceDir);
	}
}
