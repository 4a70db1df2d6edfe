/*
 * Provides an abstract base for clients that send one SOAP RPC request through the Apache SOAP
 * Call API and return the decoded reply. A static initializer first fills the messages table with
 * fifteen strings, which serve as error texts, property keys, configuration path pieces and the
 * encoding style URI. It then loads the shared timeouts from a properties file and clamps them to
 * fixed limits. Every call method checks that an endpoint, a target object URI and a mapping
 * registry are present, builds a Call with at most one parameter and invokes it, turning SOAP
 * faults, SOAPException and MalformedURLException into SOAPClientException. The variants differ in
 * where the endpoint, target and timeout come from, when the parameter is sent, and whether the
 * reply is cast to APIResponseParameter; two of them also read or update static state shared with
 * EVTTransactionManager.callCounter through the alternate flag.
 */
package yes.api.client;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;
import yes.yeseft.server.EVTTransactionManager;

/**
 * Base client for calling remote SOAP services
 */
public abstract class SOAPClient {
    /**
     * Timeouts are in milliseconds, as handed to Call.setTimeout; loadTimeouts keeps a configured
     * value between MIN_TIMEOUT and MAX_TIMEOUT, so 3000 becomes 5000 and 100000 becomes 80000.
     */
    private static final int DEFAULT_TIMEOUT = 20000;        //20 seconds
    private static final int MAX_TIMEOUT = 80000;            //80 seconds
    private static final int MIN_TIMEOUT = 5000;             //5 second
    /**
     * Shared by every instance and read by each call method except callMethodAtWithTimeout, whose
     * parameter of the same name shadows it.
     */
    protected static int timeout = DEFAULT_TIMEOUT;
    /**
     * The short timeout is clamped the same way with its own bounds, so a configured 1000 becomes
     * 2500 and 30000 becomes 20000.
     */
    private static final int DEFAULT_SHORT_TIMEOUT = 5000;   //5 seconds
    private static final int MAX_SHORT_TIMEOUT = 80000 / 4;  //20 seconds
    private static final int MIN_SHORT_TIMEOUT = 5000 / 2;   //2.5 second
    /**
     * Protected and static, so all subclasses see the single value loaded at class initialization.
     */
    protected static int shortTimeout = DEFAULT_SHORT_TIMEOUT;

    /**
     * Request target for callMethod, callMethodWithObject and invokeMethod; the methods whose
     * names end in At or AtTarget send to their own endpoint argument instead.
     */
    private String endpoint;
    /**
     * Used by every call method except callObjectAtTarget, which receives its own target URI.
     */
    private String targetObjectUri;
    /**
     * Every call method checks this value; the no-argument and two-argument constructors leave it
     * null, so setMappingRegistry must run before any call, or the call throws
     * SOAPClientException.
     */
    private SOAPMappingRegistry mappingRegistry;
    /**
     * Public and static, so one flag is shared by all clients; callMethodWithObject flips it, and
     * callObjectAt reads it to decide whether to advance EVTTransactionManager.callCounter.
     */
    static public boolean alternate = false;
    /**
     * Filled once by the static initializer; the indices are fixed by their use below, for example
     * 7, 4 and 2 for the missing endpoint, target and registry errors, and 8 to 14 for
     * loadTimeouts.
     */
    private static final String[] messages;
    static {
        // Fifteen slots match the fifteen passes of the loop: the first pass stores index 0 from
        // the default branch, and stages 0 to 13 store indices 1 to 14.
        String[] ms = new String[15];
        int idxC = 0;
        String data = "";
        // Starting at -1 sends the first pass to the default branch; after that the stage steps 0,
        // 1, and so on up to 13, one stage per decoded string.
        int pStage = -1;
        String v;
        char[] cs;
        int c;
        int key;
        // The label lets stage 13 leave the loop from inside the switch, because a plain break
        // there would only leave the switch.
        l: while(true){
            //decode the next string with the rotating XOR key
            cs = data.toCharArray();
            // Each character is XORed with a key picked by its position modulo 5, so positions 0,
            // 5 and 10 use 19, positions 1, 6 and 11 use 111, and the cycle continues through 79,
            // 88 and 106.
            for (c = 0; c < cs.length; c++) {
                switch (c % 5) {
                    case 0: key = 19; break;
                    case 1: key = 111; break;
                    case 2: key = 79; break;
                    case 3: key = 88; break;
                    default: key = 106;
                }
                cs[c] = (char) (cs[c] ^ key);
            }
            // Interning makes equal decoded strings share one pooled instance.
            v = new String(cs).intern();
            // Each case stores the decoded string, clears data for the next pass and advances the
            // stage, so idxC always equals the current stage plus one when it is used.
            switch(pStage){
                case 0:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 1;
                    break;
                case 1:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 2;
                    break;
                case 2:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 3;
                    break;
                case 3:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 4;
                    break;
                case 4:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 5;
                    break;
                case 5:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 6;
                    break;
                case 6:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 7;
                    break;
                case 7:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 8;
                    break;
                case 8:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 9;
                    break;
                case 9:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 10;
                    break;
                case 10:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 11;
                    break;
                case 11:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 12;
                    break;
                case 12:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 13;
                    break;
                case 13:
                    ms[idxC++] = v;
                    // messages must be assigned before loadTimeouts runs, because loadTimeouts
                    // reads indices 8 to 14 of it.
                    messages = ms;
                    // Defaults are restored before loading, so a missing key leaves that timeout
                    // at its default.
                    timeout = DEFAULT_TIMEOUT;
                    shortTimeout = DEFAULT_SHORT_TIMEOUT;
                    loadTimeouts();
                    break l;
                // Reached only on the first pass, while pStage is still -1.
                default:
                    ms[idxC++] = v;
                    data = "";
                    pStage = 0;
            }
        }
    }

    /**
     * Load the timeouts from the configuration file, clamped to their limits
     */
    private static synchronized void loadTimeouts(){

        Properties properties = new Properties();
        // The system property named by messages[12] gives the directory; when it is unset or
        // empty, messages[13] is used instead. In both cases messages[14] is appended directly, so
        // the property value must carry any trailing separator itself.
        String path = System.getProperty (messages[12]);
        if (path == null || path.equals ("")){
            path = messages[13] + messages[14];
        } else {
            path = path + messages[14];
        }
        File configFile = new File (path);
        FileInputStream is = null;

        try {
            is = new FileInputStream (configFile);
            // Properties.load reads key=value lines from the opened stream.
            properties.load (is);

            //load timeout keys if possible
            String timeoutStr = properties.getProperty (messages[10]);
            // An absent or empty key keeps the current value; a non-numeric value makes parseInt
            // throw NumberFormatException, and the catch below handles that case.
            if (timeoutStr != null && !timeoutStr.equals ("")) {
                SOAPClient.timeout = Integer.parseInt (timeoutStr);
                if (SOAPClient.timeout < MIN_TIMEOUT) {
                    SOAPClient.timeout = MIN_TIMEOUT;
                }
                if (SOAPClient.timeout > MAX_TIMEOUT) {
                    SOAPClient.timeout = MAX_TIMEOUT;
                }
            }

            //load short timeout when possible
            timeoutStr = properties.getProperty (messages[11]);
            // Handled the same way as the main timeout, but with the short bounds of 2500 and
            // 20000.
            if (timeoutStr != null && !timeoutStr.equals ("")) {
                SOAPClient.shortTimeout = Integer.parseInt (timeoutStr);
                if (SOAPClient.shortTimeout < MIN_SHORT_TIMEOUT) {
                    SOAPClient.shortTimeout = MIN_SHORT_TIMEOUT;
                }
                if (SOAPClient.shortTimeout > MAX_SHORT_TIMEOUT) {
                    SOAPClient.shortTimeout = MAX_SHORT_TIMEOUT;
                }
            }

        } catch (Exception err) {
            // Any failure resets both values, including a missing file or a bad short timeout read
            // after the main one was already set, so a partly valid file yields the defaults for
            // both.
            timeout = DEFAULT_TIMEOUT;
            shortTimeout = DEFAULT_SHORT_TIMEOUT;
            err.printStackTrace();
            System.err.println (messages[9]);
        } finally {
            // Exceptions from close are ignored, including the one raised when the file never
            // opened and is is still null.
            try {
                is.close();
            } catch (Exception err){
            }
        }

        // Prints the effective main timeout once per class load, after clamping or defaulting.
        System.out.println (messages[8] + timeout);

    }

    /**
     * Constructor with no parameters
     */
    public SOAPClient() {
    }


    /**
     * Constructor with end point and target object
     * @param endpoint service end point
     * @param targetObjectUri target object
     */
    public SOAPClient(String endpoint, String targetObjectUri) {
        this.endpoint = endpoint;
        this.targetObjectUri = targetObjectUri;
    }


    /**
     * Constructor with required parameters
     * @param endpoint service end point
     * @param targetObjectUri target object
     * @param mappingRegistry type mapping registry
     */
    public SOAPClient(String endpoint, String targetObjectUri, SOAPMappingRegistry mappingRegistry) {
        // Supplies all three values the call methods check, so this constructor needs no further
        // setup beyond non-empty strings.
        this.endpoint = endpoint;
        this.targetObjectUri = targetObjectUri;
        this.mappingRegistry = mappingRegistry;
    }


    /**
     * Get service end point
     * @return service end point
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Set service end point
     * @param endpoint service end point
     */
    public void setEndpoint(String endpoint) {
        // Each call reads the field afresh, so a change applies to the next request made by this
        // instance.
        this.endpoint = endpoint;
    }

    /**
     * Get target object
     * @return target object
     */
    public String getTargetObjectUri() {
        return targetObjectUri;
    }

    /**
     * Set target object
     * @param targetObjectUri target object URI
     */
    public void setTargetObjectUri(String targetObjectUri) {
        this.targetObjectUri = targetObjectUri;
    }

    /**
     * Get type mapping registry
     * @return type mapping registry
     */
    public SOAPMappingRegistry getMappingRegistry() {
        return mappingRegistry;
    }

    /**
     * Set type mapping registry
     * @param mappingRegistry type mapping registry
     */
    public void setMappingRegistry(SOAPMappingRegistry mappingRegistry) {
        this.mappingRegistry = mappingRegistry;
    }




    /**
     * Call remote procedure
     * @param methodParameter method parameter for remote call
     * @param argumentName argument name in remote procedure
     * @param argumentType argument type in remote procedure
     * @param signature method signature
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callMethod(APIRequestParameter methodParameter, String argumentName,
                                         Class argumentType, String signature)
            throws SOAPClientException {

        // Validation runs before any network work and checks endpoint, then target, then registry,
        // so the first missing piece decides which message is thrown.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();

            // When argumentName is null or empty, the request carries no parameters and
            // methodParameter is ignored.
            if (argumentName != null && !argumentName.equals("")) {
                // The null encoding style on the Parameter leaves it to use the call-level style
                // set below.
                params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));
            }
            // A new Call is built for every request, so requests share only the static timeout and
            // this instance's fields.
            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            // messages[5] is the encoding style URI for the whole call, and so for every parameter
            // it carries.
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            // Uses the shared static timeout, in milliseconds, as loaded and clamped at class
            // initialization.
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                // The fault text is built from messages[1], the method signature, messages[3] and
                // the server's fault string.
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                // The reply is cast to APIResponseParameter, so a reply of another type raises
                // ClassCastException, which neither catch below wraps.
                Parameter ret = resp.getReturnValue();
                APIResponseParameter responseParameter = (APIResponseParameter) ret.getValue();
                return responseParameter;
            }
        } catch (SOAPException err) {
            // Transport and encoding errors keep the original message and cause, with the
            // signature added for context.
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            // Only the URL constructor throws MalformedURLException here, so the message names the
            // endpoint that failed to parse.
            throw new SOAPClientException (messages[6] + endpoint, err.getMessage(), err);
        }
    }



    /**
     * Call remote procedure with an Object as a parameter
     * @param methodParameter method parameter for remote call
     * @param argumentName argument name in remote procedure
     * @param argumentType argument type in remote procedure
     * @param signature method signature
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callMethodWithObject (Object methodParameter, String argumentName,
                                                    Class argumentType, String signature)
            throws SOAPClientException {
        // The counter is read at entry, and after a successful call that value decides whether
        // alternate flips.
        int counter = EVTTransactionManager.callCounter;
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        APIResponseParameter responseParameter;
        try {
            //prepare request
            Vector params = new Vector();
            // Unlike callMethod, the parameter is always added, even when argumentName is null or
            // empty.
            params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                // The result is held rather than returned, so the alternate update below runs only
                // after a successful reply.
                responseParameter = (APIResponseParameter) ret.getValue();
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + endpoint, err.getMessage(), err);
        }
        // Every failure throws before this point, so alternate flips only on success and only if
        // callCounter was nonzero at entry; with 0 at entry it stays as it was.
        if(counter!=0){
            alternate = !alternate;
        }
        return responseParameter;
    }



    /**
     * call remote procedure at specific endpoint
     * @param methodParameter method parameter for remote call
     * @param argumentName argument name in remote procedure
     * @param argumentType argument type in remote procedure
     * @param signature method signature
     * @param endpoint endpoint URL to make remote call
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callMethodAt(APIRequestParameter methodParameter, String argumentName,
                                        Class argumentType, String signature, String endpoint)
            throws SOAPClientException {
        // Checks the endpoint argument, which shadows the field and is the URL the request is sent
        // to.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();
            if (argumentName != null && !argumentName.equals("")) {
                params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));
            }

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                APIResponseParameter responseParameter = (APIResponseParameter) ret.getValue();
                return responseParameter;
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + this.endpoint, err.getMessage(), err);
        }
    }


    /**
     * Call remote procedure at specific endpoint with specific timeout
     * @param methodParameter method parameter for remote call
     * @param argumentName argument name in remote procedure
     * @param argumentType argument type in remote procedure
     * @param signature method signature
     * @param endpoint endpoint URL to make remote call
     * @param timeout call timeout
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callMethodAtWithTimeout(APIRequestParameter methodParameter, String argumentName,
                                                         Class argumentType, String signature, String endpoint,
                                                         int timeout) throws SOAPClientException {
        // Same checks as callMethodAt; only the timeout source differs.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();
            if (argumentName != null && !argumentName.equals("")) {
                params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));
            }

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            // This is the timeout parameter, which shadows the static field, so the configured
            // value and its clamping limits do not apply here.
            call.setTimeout (timeout);      

            // invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                APIResponseParameter responseParameter = (APIResponseParameter) ret.getValue();
                return responseParameter;
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + this.endpoint, err.getMessage(), err);
        }
    }

    /**
     * Call remote object at specific endpoint
     * @param methodParameter
     * @param argumentName
     * @param argumentType
     * @param signature
     * @param endpoint
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callObjectAt(Object methodParameter, String argumentName,
                                        Class argumentType, String signature, String endpoint)
            throws SOAPClientException {

        // Snapshot of the shared counter taken before the request; the update below writes this
        // snapshot plus one and does not read the field again.
        int counter = EVTTransactionManager.callCounter;
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        APIResponseParameter responseParameter;
        try {
            //prepare request
            Vector params = new Vector();
            // The parameter is always added, as in callMethodWithObject.
            params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                responseParameter = (APIResponseParameter) ret.getValue();
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + this.endpoint, err.getMessage(), err);
        }
        // Runs only after a successful reply: when alternate is set, callCounter becomes its entry
        // value plus one, so 3 at entry gives 4; when alternate is false, the counter is left
        // unchanged.
        if(alternate){
            counter++;
            EVTTransactionManager.callCounter=counter;
        }
        return responseParameter;
    }

    /**
     * Call remote object at specific endpoint and specific object
     * @param methodParameter
     * @param argumentName
     * @param argumentType
     * @param signature
     * @param endpoint
     * @param targetObjectUri
     * @return APIResponceParameter response parameter from remote service
     * @throws SOAPClientException
     */
    protected APIResponseParameter callObjectAtTarget(Object methodParameter, String argumentName,
                                                      Class argumentType, String signature, String endpoint,
                                                      String targetObjectUri)
            throws SOAPClientException {

        // Both the endpoint and targetObjectUri arguments shadow the fields, so only
        // mappingRegistry comes from the instance.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();
            // The parameter is skipped when its value is null, not when its name is empty, so a
            // null methodParameter sends an empty parameter list.
            if(methodParameter!=null){
                params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));
            }

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            // This is the targetObjectUri argument, not the field set through the constructor or
            // setter.
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                APIResponseParameter responseParameter = (APIResponseParameter) ret.getValue();
                return responseParameter;
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + this.endpoint, err.getMessage(), err);
        }
    }


    /**
     * Call remote procedure, returning the raw return value
     * @param methodParameter
     * @param argumentName
     * @param argumentType
     * @param signature
     * @return return value from remote service
     * @throws SOAPClientException
     */
    protected Object invokeMethod(APIRequestParameter methodParameter, String argumentName,
                                         Class argumentType, String signature)
            throws SOAPClientException {

        // Same flow as callMethod, but the reply is returned uncast, so replies of any type the
        // registry can map are accepted.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();

            if (argumentName != null && !argumentName.equals("")) {
                params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));
            }
            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                // With no cast here, callers must cast the returned object themselves.
                Object objectReference = ret.getValue();
                return objectReference;
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + endpoint, err.getMessage(), err);
        }
    }


    /**
     * Invoke at specific endpoint
     * @param methodParameter
     * @param argumentName
     * @param argumentType
     * @param signature
     * @param endpoint
     * @return return value from remote service
     * @throws SOAPClientException
     */
    protected Object invokeObjectAt(Object methodParameter, String argumentName,
                                        Class argumentType, String signature, String endpoint)
            throws SOAPClientException {
        // Takes its endpoint from the argument as callMethodAt does, returns the uncast reply as
        // invokeMethod does, and always adds the parameter.
        if (endpoint == null || endpoint.equals("")) {
            throw new SOAPClientException (messages[7]);
        }
        if (targetObjectUri == null || targetObjectUri.equals("")) {
            throw new SOAPClientException (messages[4]);
        }
        if (mappingRegistry == null) {
            throw new SOAPClientException (messages[2]);
        }
        try {
            //prepare request
            Vector params = new Vector();
            // The parameter is added whatever argumentName holds, unlike in invokeMethod.
            params.addElement (new Parameter (argumentName, argumentType, methodParameter, null));

            Call call = new Call();
            call.setSOAPMappingRegistry (mappingRegistry);
            call.setTargetObjectURI (targetObjectUri);
            call.setMethodName (signature);
            call.setEncodingStyleURI (messages[5]);
            call.setParams (params);
            call.setTimeout (timeout);

            //invoke request
            Response resp = call.invoke (new URL (endpoint), "");

            //check response
            if (resp.generatedFault()) {
                Fault fault = resp.getFault();
                throw new SOAPClientException(messages[1] + signature + messages[3] + fault.getFaultString());
            } else {
                Parameter ret = resp.getReturnValue();
                Object objectReference = ret.getValue();
                return objectReference;
            }
        } catch (SOAPException err) {
            throw new SOAPClientException (messages[0] + signature, err.getMessage(), err);
        } catch (MalformedURLException err) {
            throw new SOAPClientException (messages[6] + this.endpoint, err.getMessage(), err);
        }
    }

}
