/*
 * Sends EFT dataset, dataset status, terminal software and EMV configuration requests to a remote
 * service through the stub handed out by EFTDatasetRemoteServiceLocator, and maps the replies back
 * into the yes.api.parameters beans. The working calls share one path: a null request returns null
 * at once, otherwise the caller's bean is copied into the stub's same-named request type (by
 * copyObjectWithoutNull in all but getEFTDatasetStatus), the shared stub is called, and a non-null
 * reply is copied into a fresh caller-side response. Any exception on that path becomes a null
 * result. The locator, the stub and both endpoint URLs are static and are filled once when the
 * class loads from eftdataset-api-client.properties, so calling setStandbyMode on one instance
 * moves every instance to the standby endpoint.
 */
package yes.api.client.eftdataset;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.rpc.ServiceException;

import yes.api.client.epostransaction.BeanMethodComparator;
import yes.api.parameters.request.AttendantPINResetRequest;
import yes.api.parameters.request.EFTDatasetRequest;
import yes.api.parameters.request.EFTDatasetStatusExRequest;
import yes.api.parameters.request.EFTDatasetStatusKeyRequest;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.EFTKeyChangeRequest;
import yes.api.parameters.request.EFTKeyStatusRequest;
import yes.api.parameters.request.EMVConfigurationRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetResponse;
import yes.api.parameters.response.EFTDatasetStatusExResponse;
import yes.api.parameters.response.EFTDatasetStatusKeyResponse;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.EFTKeyChangeResponse;
import yes.api.parameters.response.EFTKeyStatusResponse;
import yes.api.parameters.response.EMVConfigurationResponse;
import yes.api.parameters.response.HotCardListResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.axis.client.eftdataset.EFTDatasetRemote;
import yes.axis.client.eftdataset.EFTDatasetRemoteServiceLocator;

public class EFTDatasetAxisClient implements EFTDatasetClientInterface {

    /**
     * Static, so every instance shares one stub and one endpoint. They are set when the class is
     * initialised and switched to the standby endpoint by setStandbyMode.
     */
    private static EFTDatasetRemote emvRemote = null;
    /**
     * Value of the targetURL property; Properties.getProperty returns null for a missing key, so
     * this is null when the file failed to load or lacks the entry.
     */
    private static String targetURL = "";
    /**
     * Value of the standbyURL property, null under the same conditions as targetURL.
     */
    private static String standbyURL = "";
    /**
     * Set only by setStandbyMode. The static block reads it while it still holds this false
     * initialiser, so class initialisation always starts on targetURL.
     */
    private static boolean useStandby = false;
    /**
     * Kept after initialisation so setStandbyMode can change its endpoint address and ask it for a
     * new stub.
     */
    private static EFTDatasetRemoteServiceLocator locator = null;

    /**
     * The static block below picks the endpoint at class initialisation. This switches the shared
     * stub to the standby endpoint.
     */
    public void setStandbyMode() {
        // The flag is raised before the switch is tried and stays true even if obtaining the new
        // stub fails.
        useStandby = true;
        try {
            // The address is changed on the locator first and the stub is fetched afterwards; the
            // new stub replaces the static field, so every instance uses the standby endpoint from
            // then on.
            locator.seteftdatasetEndpointAddress(standbyURL);
            emvRemote = locator.geteftdataset();
        } catch (ServiceException se) {
            // On ServiceException only the class name is printed and emvRemote keeps its previous
            // stub, because the assignment above never ran.
            System.out.println(EFTDatasetAxisClient.class.getName());
        }
    }

    static {
        try {
            Properties properties = new Properties();
            // The conf.dir system property picks the directory; when it is null or empty,
            // ./properties relative to the working directory is used instead.
            String propertiesDir = System.getProperty("conf.dir");
            try {

		String fileName;
                if (propertiesDir != null && !propertiesDir.equals("")) {
                    fileName = propertiesDir + "/eftdataset-api-client.properties";
                } else {
                    propertiesDir = "./properties";
                    fileName = propertiesDir + "/eftdataset-api-client.properties";
                }
                // Example: with -Dconf.dir=/opt/conf the file read is
                // /opt/conf/eftdataset-api-client.properties.
                File melviroConnectorFile = new File(fileName);
                FileInputStream melviroConnInputStream =
                        new FileInputStream(melviroConnectorFile);
                try {
                    properties.load(melviroConnInputStream);
                } finally {
                    melviroConnInputStream.close();
                }

            } catch (Exception ex) {
                // Any failure to open or read the file is only reported on stderr. Execution
                // continues with the empty Properties object, which leaves both URLs null.
                System.err.println("Unable to load /eftdataset-api-client.properties file.");
            }
            targetURL = properties.getProperty("targetURL");
            standbyURL = properties.getProperty("standbyURL");

            // Both branches below set the address before geteftdataset is called, so the stub is
            // created for the chosen endpoint.
            locator = new EFTDatasetRemoteServiceLocator();
            if (useStandby) {
                locator.seteftdatasetEndpointAddress(standbyURL);
            } else {
                locator.seteftdatasetEndpointAddress(targetURL);
            }
            // If this throws ServiceException, emvRemote stays null. Later calls on it then throw
            // NullPointerException inside their own try blocks, and those blocks turn it into a
            // null result.
            emvRemote = locator.geteftdataset();
        } catch (ServiceException se) {
            System.out.println(EFTDatasetAxisClient.class.getName());
        }
    }

    /**
     * getMerchantDataset, getIssuerDataset and getAcquirerDataset take the same EFTDatasetRequest
     * and return the same response type; they differ only in which remote operation they call.
     */
    @Override
    public EFTDatasetResponse getMerchantDataset(EFTDatasetRequest clientRequest) {
        try {
            // The stub side has its own classes with the same simple names in the yes.axis
            // packages, which is why they are written out fully qualified.
            yes.axis.client.eftdataset.request.EFTDatasetRequest request =
                    new yes.axis.client.eftdataset.request.EFTDatasetRequest();
            if (clientRequest != null) {
                // Copies only non-null getter values. Reflection errors thrown by the copy fall
                // through to the catch below and give null.
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for Merchant daataset is null");
                return null;
            }
            yes.axis.client.eftdataset.response.EFTDatasetResponse response =
                    emvRemote.getMerchantDataset(request);
            // The response object is built before the null check and is simply dropped when the
            // reply is null.
            EFTDatasetResponse clientResponse = new EFTDatasetResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);
                return clientResponse;
            } else {
                System.out.println("response from emvRemote for merchant dataset is null");
                return null;

            }
        } catch (Exception e) {
            // Remote faults, reflection failures and null stubs all end here with only the message
            // printed, so a caller gets the same null as for a null request or a null reply.
            System.out.println("Exception ::: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same flow as getMerchantDataset, sent to the remote getIssuerDataset operation.
     */
    @Override
    public EFTDatasetResponse getIssuerDataset(EFTDatasetRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.EFTDatasetRequest request =
                    new yes.axis.client.eftdataset.request.EFTDatasetRequest();
            if (clientRequest != null) {
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for IssureDataset is null");
                return null;
            }

            yes.axis.client.eftdataset.response.EFTDatasetResponse response =
                    emvRemote.getIssuerDataset(request);
            EFTDatasetResponse clientResponse = new EFTDatasetResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);

                return clientResponse;
            } else {
                System.out.println("response from emvRemote for IssureDataset is null");
                return null;

            }

        } catch (Exception e) {
            System.out.println("Exception ::: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same flow as getMerchantDataset, sent to the remote getAcquirerDataset operation.
     */
    @Override
    public EFTDatasetResponse getAcquirerDataset(EFTDatasetRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.EFTDatasetRequest request =
                    new yes.axis.client.eftdataset.request.EFTDatasetRequest();
            if (clientRequest != null) {
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for acquirer dataset is null");
                return null;
            }
            yes.axis.client.eftdataset.response.EFTDatasetResponse response =
                    emvRemote.getAcquirerDataset(request);
            EFTDatasetResponse clientResponse = new EFTDatasetResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);
                return clientResponse;
            } else {
                System.out.println("response from emvRemote for acquirer dataset is null");
                return null;

            }
        } catch (Exception e) {
            System.out.println("Exception ::: " + e.getMessage());
            return null;
        }

    }

    /**
     * Maps fields by hand instead of using copyObjectWithoutNull. Only merchant id, terminal id
     * and software version reach the service, and any other field on the caller's request is
     * ignored.
     */
    @Override
    public EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.EFTDatasetStatusRequest request =
                    new yes.axis.client.eftdataset.request.EFTDatasetStatusRequest();
            if (clientRequest != null) {
                request.setMerchantId(clientRequest.getMerchantId());
                request.setTerminalId(clientRequest.getTerminalId());
                request.setSoftwareVersion(clientRequest.getSoftwareVersion());
            } else {
                System.out.println("request for EFTDataset status is null");
                return null;
            }
            yes.axis.client.eftdataset.response.EFTDatasetStatusResponse response =
                    emvRemote.getEFTDatasetStatus(request);
            EFTDatasetStatusResponse clientResponse = new EFTDatasetStatusResponse();
            if (response != null) {
                clientResponse.setStatus(response.getStatus());
                // The do...Update flags are read through is-prefixed accessors.
                // copyObjectWithoutNull matches only get-prefixed names, so these flags are copied
                // explicitly here.
                clientResponse.setDoAcquirerDatasetUpdate(response.isDoAcquirerDatasetUpdate());
                clientResponse.setDoEMVConfigurationUpdate(response.isDoEMVConfigurationUpdate());
                clientResponse.setDoIssuerDatasetUpdate(response.isDoIssuerDatasetUpdate());
                clientResponse.setDoMerchantDatasetUpdate(response.isDoMerchantDatasetUpdate());
                clientResponse.setDoTerminalSoftwareUpdate(response.isDoTerminalSoftwareUpdate());
                clientResponse.setServerDateTime(response.getServerDateTime());
                return clientResponse;
            } else {
                System.out.println("response from emvRemote for EFTDataset status is null");
                return null;
            }


        } catch (Exception e) {
            System.out.println("Exception ::: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same reflective copy-call-copy flow, using the terminal software request and response types.
     */
    @Override
    public TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.TerminalSoftwareRequest request =
                    new yes.axis.client.eftdataset.request.TerminalSoftwareRequest();
            if (clientRequest != null) {
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for TerminalSoftware is null");
                return null;
            }
            yes.axis.client.eftdataset.response.TerminalSoftwareResponse response =
                    emvRemote.getTerminalSoftware(request);
            TerminalSoftwareResponse clientResponse = new TerminalSoftwareResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);
                return clientResponse;
            } else {
                System.out.println("response from emvRemote for Terminal Software is null");
                return null;

            }

        } catch (Exception e) {
            System.out.println("Exception ::: " + e.getMessage());

            return null;
        }
    }

    /**
     * Same reflective copy-call-copy flow, using the EMV configuration request and response types.
     */
    @Override
    public EMVConfigurationResponse getEMVConfiguration(EMVConfigurationRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.EMVConfigurationRequest request =
                    new yes.axis.client.eftdataset.request.EMVConfigurationRequest();
            if (clientRequest != null) {
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for clientRequest is null");
                return null;
            }
            yes.axis.client.eftdataset.response.EMVConfigurationResponse response =
                    emvRemote.getEMVConfiguration(request);
            EMVConfigurationResponse clientResponse = new EMVConfigurationResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);
                return clientResponse;
            } else {
                System.out.println("response form emvRemote for EMVConfiguration is null");
                return null;
            }

        } catch (Exception e) {
            System.out.println("Exception ::: " + e.getMessage());
            return null;
        }
    }

    @Override
    public HotCardListResponse getHotList() {
        return null;
    }

    @Override
    public Boolean doAttendantPINReset(AttendantPINResetRequest request) {
        return null;
    }

    @Override
    public HotCardListResponse getHotListAdditionsDeletions(int version) {
        return null;
    }

    /**
     * Copies every non-null getter value of source into the matching setter of target.
     * Zero primitives are skipped, strings are trimmed, and float amounts are converted
     * to int hundredths (and back) where the getter and setter types differ.
     */
    public static void copyObjectWithoutNull(Object source, Object target) throws Exception {
        // A null source or target fails at getClass with NullPointerException, which reaches the
        // caller's catch.
        Class sourceClass = null;
        Class targetClass = null;
        sourceClass = source.getClass();
        targetClass = target.getClass();

        // getDeclaredMethods lists only methods declared on the class itself, so getters and
        // setters inherited from a superclass are not copied. It also lists non-public ones, and
        // invoking a private getter this way throws IllegalAccessException.
        Method[] sourceMethods = sourceClass.getDeclaredMethods();
        Method[] targetMethods = targetClass.getDeclaredMethods();
        // Scan order follows BeanMethodComparator; because of the break after a successful set, it
        // decides which setter wins when a name is overloaded.
        Arrays.sort(sourceMethods, new BeanMethodComparator());
        Arrays.sort(targetMethods, new BeanMethodComparator());
        for (int i = 0; i < sourceMethods.length; i++) {
            // Only get-prefixed methods are read, so boolean is-prefixed getters are never copied.
            if (sourceMethods[i].getName().startsWith("get")) {
                for (int j = 0; j < targetMethods.length; j++) {

                    // Pairs by name alone, so getMerchantId is matched to setMerchantId; parameter
                    // and return types are checked further down.
                    if (("set" + sourceMethods[i].getName().substring(3)).equals(targetMethods[j].getName())) {
                        Object[] objectArray = new Object[1];

                        if (sourceMethods[i].invoke(source) != null) {
                            // The getter is invoked a second time to take the value that was just
                            // tested for null.
                            objectArray[0] = sourceMethods[i].invoke(source);

                            String returnType = sourceMethods[i].getReturnType().getName();
                            // Types are compared by class name, for example "int" for a primitive
                            // and "java.lang.Integer" for its box; only the setter's first
                            // parameter is looked at.
                            String paramType = ((Class[]) targetMethods[j].getParameterTypes())[0].getName();
                            boolean isParamPrimitive = ((Class[]) targetMethods[j].getParameterTypes())[0].isPrimitive();
                            // The zero test runs only when the setter takes a primitive. Example:
                            // an int getter returning 0 is skipped for setX(int) but copied for
                            // setX(Integer).
                            if (isParamPrimitive) {
                                if (returnType.equals("int")) {
                                    Integer returnValue = (Integer) objectArray[0];
                                    if (returnValue.intValue() == 0) {
                                        // A zero primitive is treated as unset, so skip this setter
                                        continue;
                                    }
                                } else if (returnType.equals("float")) {
                                    Float returnValue = (Float) objectArray[0];
                                    if (returnValue.floatValue() == 0) {
                                        // A zero primitive is treated as unset, so skip this setter
                                        continue;
                                    }
                                }

                            }
                            // Reached with null only if the second getter call returned null after
                            // the first returned a value.
                            if (objectArray[0] == null) {
                                if (isParamPrimitive) {
                                    continue;
                                }
                            } else {
                                // Check param type.
                                if ((paramType.equals("int") || paramType.equals("java.lang.Integer")) && (returnType.equals("float") || returnType.equals("java.lang.Float"))) {
                                    Float returnValue = (Float) objectArray[0];
                                    returnValue = new Float(returnValue.floatValue() * 100);
                                    Integer paramValue = new Integer(Math.round(returnValue.floatValue()));
                                    objectArray[0] = paramValue;
                                }

                                // Int hundredths back to a float amount with float division.
                                // Example: 1234 becomes 12.34f and 5 becomes 0.05f.
                                if ((paramType.equals("float") || paramType.equals("java.lang.Float")) && (returnType.equals("int") || returnType.equals("java.lang.Integer"))) {
                                    Integer returnValue = (Integer) objectArray[0];
                                    float fReturnValue = returnValue.floatValue();
                                    Float paramValue = new Float(fReturnValue / 100);
                                    objectArray[0] = paramValue;
                                }

                                if (paramType.equals("java.lang.String")) {
                                    // Any value headed for a String setter goes through toString
                                    // and trim, so " 0012 " is stored as "0012".
                                    objectArray[0] = objectArray[0].toString().trim();
                                }
                            }
                            // A String getter feeding a Date setter is skipped with a message.
                            // Other type mismatches reach invoke, which throws
                            // IllegalArgumentException and aborts the whole copy.
                            if ((paramType.equals("java.lang.Date") || paramType.equals("java.util.Date")) && returnType.equals("java.lang.String")) {
                                System.out.println("Data type mismatch occured between getter and setter method, hence skipping this field");
                            } else {
                                targetMethods[j].invoke(target, objectArray);
                                // After one successful set, the scan moves to the next getter.
                                break;
                            }

                        }
                    }
                }
            }
        }

    }

    @Override
    public EFTKeyStatusResponse getKeyStatus(EFTKeyStatusRequest request) {
        return null;
    }

    @Override
    public EFTKeyChangeResponse getKeyChange(EFTKeyChangeRequest request) {
        return null;
    }

    /**
     * Same reflective flow as the dataset calls, using the status key request and response types.
     */
    @Override
    public EFTDatasetStatusKeyResponse getEFTDatasetStatusKey(EFTDatasetStatusKeyRequest clientRequest) {
        try {
            yes.axis.client.eftdataset.request.EFTDatasetStatusKeyRequest request =
                    new yes.axis.client.eftdataset.request.EFTDatasetStatusKeyRequest();
            if (clientRequest != null) {
                copyObjectWithoutNull(clientRequest, request);
            } else {
                System.out.println("request for EFTDataset status key is null");
                return null;
            }
            yes.axis.client.eftdataset.response.EFTDatasetStatusKeyResponse response =
                    emvRemote.getEFTDatasetStatusKey(request);
            EFTDatasetStatusKeyResponse clientResponse = new EFTDatasetStatusKeyResponse();
            if (response != null) {
                copyObjectWithoutNull(response, clientResponse);
                return clientResponse;
            } else {
                System.out.println("response from emvRemote for EFTDataStatusKey is null");
                return null;
            }
        } catch (Exception e) {
            // Unlike the other calls, an exception here is returned as null without printing
            // anything.
            return null;
        }
    }

    @Override
    public EFTDatasetStatusExResponse getEFTDatasetStatusEx(EFTDatasetStatusExRequest request){
        
        throw new UnsupportedOperationException("Not supported yet.");
     }
}
