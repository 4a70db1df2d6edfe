package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.swingevt.InitializingEVT;

/**
 * A request dispatcher of the EVT terminal program, started with the program's start-up window.
 */
public interface EVTRequestDispatcher extends RequestDispatcher {

	void startListeningForRequest(InitializingEVT initializingEVT);
}
