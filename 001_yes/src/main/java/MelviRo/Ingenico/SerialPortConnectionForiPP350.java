/*
 * Opens the serial link to the terminal using a properties file and passes card-reader events on
 * to listeners. setEvents, or the card-insertion timer, hands an STSEvent to an entry of
 * eventListeners. The listener added in the constructor forwards it to
 * smartCardReader_ActionPerformed, which sends a StatusUpdateEvent with the event's status to
 * every status-update listener. checkConnection uses the port opened by open, so open must succeed
 * first.
 */
package MelviRo.Ingenico;

import MelviRo.Ingenico.Driver.MelviRoSerialConnection;
import MelviRo.Ingenico.Driver.MelviRoSerialPort;
import MelviRo.drivers.common.EventCallbacks;
import MelviRo.drivers.common.Timer;
import MelviRo.drivers.common.MelviRoSerialPortException;
import MelviRo.events.OutputCompleteEvent;
import MelviRo.events.OutputCompleteListener;
import MelviRo.events.STSEvent;
import MelviRo.events.STSEventListener;
import MelviRo.events.StatusUpdateEvent;
import MelviRo.events.StatusUpdateListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.comm.UnsupportedCommOperationException;

public class SerialPortConnectionForiPP350 {

    /**
     * If this is set before open is called, it is used as is; otherwise open fills it from the
     * smartCardReader.port property.
     */
    public String portName;
    private int baudRate;
    public String configPortName = "";
    public MelviRoSerialConnection YESPayserialConnection;
    public MelviRoSerialPort MelviRoSerialPort = new MelviRoSerialPort();
    public EMVELINKCallbacks callbacks = new EMVELINKCallbacks();
    protected cardActionListener smartCardActionListenerX = new cardActionListener();
    Vector statusUpdateListeners = new Vector();
    protected Vector outputCompleteListeners = new Vector();
    protected Vector eventListeners = new Vector();
    protected Timer cardInsertionStatusPolling;
    protected cardInsertionStatusListener cardInsertionStatusListenerX;
    /**
     * Holds the id of the last event passed to setEvents; the polling path sends this same id
     * again.
     */
    private int eventId;
    private String track2;

    /**
     * The event list is empty here, so the remove has no effect and the card listener lands at
     * index 0, the slot the polling path reads.
     */
    public SerialPortConnectionForiPP350() {

        removeEventListener(smartCardActionListenerX);
        addEventListener(smartCardActionListenerX);
    }

    // Reads port and baud rate from <dir>/properties/terminal.properties and opens the serial port.
    public void open(String commonPropFile)
            throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException {
        System.out.println("Inside serialportconnectionIPP350 Open.....");
        String COMMON_PROPERTIES_DIR = "/properties";
        String COMMON_PROPERTIES_FILE = "/terminal.properties";
        // The argument is a directory, and the fixed relative path is appended, so "base" becomes
        // "base/properties/terminal.properties".
        commonPropFile = commonPropFile + COMMON_PROPERTIES_DIR + COMMON_PROPERTIES_FILE;
        Properties props = new Properties();
        FileInputStream propsIn = new FileInputStream(commonPropFile);
        try {
            props.load(propsIn);
        } finally {
            propsIn.close();
        }
        if (portName == null || portName.equals("")) {
            portName = props.getProperty("smartCardReader.port");
            configPortName = portName;
        }
        // If smartCardReader.XPIbaudrate is missing or not numeric, parseInt throws
        // NumberFormatException, which open does not catch.
        baudRate = Integer.parseInt(props.getProperty("smartCardReader.XPIbaudrate"));

        YESPayserialConnection = new MelviRoSerialConnection(portName, baudRate);
        MelviRoSerialPort.setConnection(YESPayserialConnection);

        // Errors from opening the port are passed to the caller as an IOException.
        try {
            MelviRoSerialPort.open();
        } catch (Exception e) {
            throw new IOException("Could not open serial port " + portName, e);
        }
    }

    public void addEventListener(STSEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.addElement(listener);
        }
    }

    public void removeEventListener(STSEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.removeElement(listener);
        }
    }

    protected void cardInsertionStatusPolling_ActionPerformed(ActionEvent event) {
        ((STSEventListener) eventListeners.elementAt(0)).eventOccurred(new STSEvent(this, eventId));
    }

    protected class cardInsertionStatusListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == cardInsertionStatusPolling) {
                cardInsertionStatusPolling_ActionPerformed(event);
            }
            // The timer stops after any action event, whatever its source, so each start produces
            // at most one delivery.
            cardInsertionStatusPolling.stop();
        }
    }

    public class EMVELINKCallbacks implements EventCallbacks {

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {

            // The list lock is held while every listener runs, so another thread that adds or
            // removes a status-update listener waits until the whole round has been delivered.
            synchronized (statusUpdateListeners) {
                for (int x = 0; x < statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (outputCompleteListeners) {
                for (int x = 0; x < outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        protected EMVELINKCallbacks() {
        }
    }

    protected class cardActionListener implements STSEventListener {

        @Override
        public void eventOccurred(STSEvent event) {
            event.getSource();
            smartCardReader_ActionPerformed(event);

        }
    }

    /**
     * Synchronized on this object, so events from different threads become status updates one at a
     * time.
     */
    protected synchronized void smartCardReader_ActionPerformed(STSEvent event) {
        callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, event.getStatus()));
    }

    public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.addElement(l);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.removeElement(l);
        }
    }

    public void addOutputCompleteListener(OutputCompleteListener l) {
        synchronized (outputCompleteListeners) {
            outputCompleteListeners.addElement(l);
        }
    }

    public void removeOutputCompleteListener(OutputCompleteListener l) {
        synchronized (outputCompleteListeners) {
            outputCompleteListeners.removeElement(l);
        }
    }

    /**
     * index picks the listener. An index outside the list makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException. With only the constructor's listener registered, index 0
     * sends the event on to the status-update listeners.
     */
    public void setEvents(int index, int eventid) {
        eventId = eventid;

        ((STSEventListener) eventListeners.elementAt(index)).eventOccurred(new STSEvent(this, eventId));
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack2() {

        return track2;
    }

    /**
     * Sends a fixed setup frame, waits up to 10 seconds for the reply and strips DLE characters
     * from it. It then writes a single byte back before returning the parsed text, whatever the
     * reply held.
     */
    public String checkConnection() throws UnsupportedCommOperationException, IOException {

        byte[] response = new byte[0];
        byte[] setUPLink = {0x02, 0x0, 0x02, (byte) 0xfe, (byte) 0xfe, 0x03};
        response = MelviRoSerialPort.physicalLayer(setUPLink, 10000, "non-interactive");
        String parsedResponse = Ingenico350Util.removeDLECharacters(response);
        // Acknowledge the terminal's reply
        byte[] cmd = {0x06};
        MelviRoSerialPort.physicalLayerWriteOnly(cmd, 10000);
        return parsedResponse;
    }
}
