/*
 * Implements the view interface without showing anything: every setter and update discard their
 * input, signature verification and callBank always report 1, and gratuity is always 0 whatever
 * maximum is passed.
 */
package yes.yeseft.server.plugins.impl;

import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTView;

public class NullView 
    implements JVTView
{
    public void setInstruction(String instruction)
    {
    }
    
    public void setInformation(String information)
    {
        
    }
    
    public void update()
    {
    }
    
    public int getSignatureVerification() {
        return 1;
    }
     /**
      * Ignores maxAmount, so no gratuity is ever added through this view.
      */
     public int getGratuityAmount(int maxAmount)
    {
        return 0;
    }
	public int callBank()
    {
        return 1;
    }

    @Override
    public void setYeseftContext(YeseftContext yeseftContext) {
        
    }

    @Override
    public void setCancelAvailable(boolean cancelAvailable) {
       
    }

    @Override
    public void setPrintReceiptAvailable(boolean printReceiptAvailable) {
        
    }

    @Override
    public void setAcceptRejectAvailable(boolean acceptRejectAvailable) {
       
    }
}
