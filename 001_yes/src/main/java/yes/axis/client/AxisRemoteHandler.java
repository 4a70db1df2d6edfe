/*
 * Turns calls on a remote interface into SOAP requests through a JDK dynamic proxy. createStub
 * checks the endpoint and wraps a new handler in a proxy, and each later call lands in invoke.
 * invoke builds a fresh Axis Call from the shared Service, declares one parameter per Java
 * argument type and the return type through xmlType, then sends the arguments. Type mappings are
 * registered on each Call, not on the Service, so every request sets them up again.
 */
package yes.axis.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The Axis stub behind a remote service interface: each interface method is sent as the RPC/encoded
 * SOAP operation of the same name in the service's namespace, its bean argument and result mapped
 * by simple class name in that namespace.
 */
public class AxisRemoteHandler implements InvocationHandler {

	private final Service service = new Service();
	private final String endpoint;
	private final String namespace;

	private AxisRemoteHandler(String endpoint, String namespace) {
		this.endpoint = endpoint;
		this.namespace = namespace;
	}

	/** Returns a stub of the remote interface that sends its calls to endpoint. */
	public static Object createStub(Class remoteInterface, String endpoint, String namespace) throws ServiceException {
		// A null or empty address fails here, when the stub is asked for, rather than at the first
		// remote call.
		if (endpoint == null || endpoint.length() == 0) {
			throw new ServiceException("No endpoint address for " + remoteInterface.getName());
		}
		return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface },
				new AxisRemoteHandler(endpoint, namespace));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			// toString, equals and hashCode run on this handler itself and make no SOAP request.
			return method.invoke(this, args);
		}
		try {
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			// Overloaded methods share one operation name and differ only in the declared
			// parameter type.
			call.setOperationName(new QName(namespace, method.getName()));
			call.setOperationStyle(Style.RPC);
			call.setOperationUse(Use.ENCODED);
			call.setEncodingStyle(Constants.URI_SOAP11_ENC);
			call.setOption(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
			Class[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				call.addParameter("in" + i, xmlType(call, types[i]), types[i], ParameterMode.IN);
			}
			call.setReturnType(xmlType(call, method.getReturnType()), method.getReturnType());
			// A no-argument method gets a null args array, which is sent as an empty one.
			return call.invoke(args == null ? new Object[0] : args);
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Other failures, such as a malformed endpoint URL, are wrapped with the method name,
			// while a RemoteException from the call passes through unchanged.
			throw new RemoteException(method.getName() + " failed", e);
		}
	}

	/**
	 * String maps to xsd:string. Any other type is registered on this Call as a bean under its
	 * simple name, so EFTDatasetRequest with namespace urn:EFTDataset becomes
	 * {urn:EFTDataset}EFTDatasetRequest.
	 */
	private QName xmlType(Call call, Class type) {
		if (type == String.class) {
			return Constants.XSD_STRING;
		}
		QName qname = new QName(namespace, type.getSimpleName());
		call.registerTypeMapping(type, qname, BeanSerializerFactory.class, BeanDeserializerFactory.class);
		return qname;
	}
}
