/*
 * Pushes the current instruction and information text to one TCP client at a time. setInstruction
 * and setInformation only store text, and update writes it to the connected socket as a
 * newline-separated block. setYeseftContext must be called first: it reads the message port and
 * starts a listener thread that accepts clients, keeping only the newest and closing the one it
 * replaces. Signature verification and callBank report 1 and gratuity 0 regardless of input.
 */
package yes.yeseft.server.plugins.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTView;

public class SocketView 
    implements JVTView
{    
    int viewPort;
    /**
     * Volatile because the listener thread replaces it while update reads it on the caller's
     * thread.
     */
    volatile Socket connectedSocket = null;
    boolean keepListening = true;
    String instruction;
    String information;
    private YeseftContext yeseftContext;
    
    public SocketView() {
      viewPort = 0;
    }
    
    public void setInstruction(String instruction)
    {
        this.instruction = instruction;
    }
    
    public void setInformation(String information)
    {
        this.information = information;
    }
    
    public void update()
    {
        try {
            if( connectedSocket != null )
            {
              OutputStream os = this.connectedSocket.getOutputStream();
              // Sends one message with fields keyed 1, 2 and 99, where 2 and 99 are always 0; for
              // example instruction "Insert card" and information "Ready" give the first line
              // "1=Insert card Ready".
              os.write(("1=" + instruction  + " " +  information + "\n2=0\n99=0\n").getBytes());                          
            }
        }
        catch(IOException ioe) { ioe.printStackTrace();}                        
    }
    
     public int getSignatureVerification() {
       
       return 1;
    }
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
      this.yeseftContext = yeseftContext;
      viewPort = yeseftContext.getConfig().getMessagePort(0);
      Thread t = new Thread(new ViewConnectionListenerThread());
      t.start();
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

    class ViewConnectionListenerThread implements Runnable
    {
        public void run()
        {
            int i=0;
            try
            {
                ServerSocket listener = new ServerSocket(viewPort);
                while(keepListening)
                {
                    Socket accepted = listener.accept();
                    // Publishes the new client before closing the old one, so later update calls
                    // go to the newest connection.
                    Socket previous = connectedSocket;
                    connectedSocket = accepted;
                    if( previous != null )
                    {
                        try { previous.close(); } catch(IOException closeEx) { closeEx.printStackTrace(); }
                    }
                }
            }
            catch(IOException ioe)
            {
                System.out.println("IOException on socket listen: " + ioe);
                ioe.printStackTrace();
            }                        
        }
    }
    
    protected void finalize() throws Throwable
    {
        keepListening = false;
    }
}
