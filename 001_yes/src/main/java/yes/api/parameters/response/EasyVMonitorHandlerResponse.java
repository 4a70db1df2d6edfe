/*
 * Declares a response type that adds no members to APIResponseParameter, relying only on what it
 * inherits.
 */
package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

public class EasyVMonitorHandlerResponse extends APIResponseParameter {

}
