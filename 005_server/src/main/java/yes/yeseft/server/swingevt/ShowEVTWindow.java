/*
 * Shows the running transaction's message and nine attendant buttons, and hands button presses to
 * a transaction thread. That thread calls waitForAnswer with the buttons valid at the current
 * step; waitForAnswer enables only those and blocks on this window's monitor. actionPerformed,
 * running on the Swing event thread, records the pressed button and notifies. Some buttons first
 * set flags on, or call, the EVTTransactionManager given through setManager.
 */
package yes.yeseft.server.swingevt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;

/**
 * The main EVT window: shows the message of the running transaction and the attendant's buttons
 * (cancel, accept/reject signature, cash back yes/no, continue, PIN bypass, manual entry,
 * duplicate receipt). A button that answers a question is handed to the manager through
 * waitForAnswer.
 */
public class ShowEVTWindow extends JFrame implements ActionListener {

	/**
	 * WATERMARK is read once, by the constructor, so it must be set before the window is built. A
	 * null or empty value gives the default title.
	 */
	public static String WATERMARK;

	public JPanel jPanel4 = new JPanel(new BorderLayout());
	public JButton btCancel = new JButton(MessageResource.getMessage("cancel", "Cancel"));
	public JButton btAccept = new JButton(MessageResource.getMessage("accept", "Accept"));
	public JButton btReject = new JButton(MessageResource.getMessage("decline", "Decline"));
	public JButton btCashBackYes = new JButton("Cash back: Yes");
	public JButton btCashBackNo = new JButton("Cash back: No");
	public JButton DuplicateReceipt = new JButton("Duplicate Receipt");
	public JButton ContinueButton = new JButton("Continue");
	public JButton pinBypassButton = new JButton("PIN Bypass");
	public JButton btManualEntry = new JButton("Manual Entry");

	private JLabel message = new JLabel(" ", SwingConstants.CENTER);
	private EVTTransactionManager manager;
	private JButton answer;

	public ShowEVTWindow() {
		super(WATERMARK == null || WATERMARK.equals("") ? "EasyVTerminal" : WATERMARK);
		message.setFont(new Font("Dialog", Font.BOLD, 18));
		// The nine buttons fill the 3 by 3 grid exactly, in the same order that enableOnly lists
		// them.
		JPanel buttons = new JPanel(new GridLayout(3, 3, 4, 4));
		JButton[] all = { btAccept, btReject, btCancel, btCashBackYes, btCashBackNo, ContinueButton,
				pinBypassButton, btManualEntry, DuplicateReceipt };
		for (int i = 0; i < all.length; i++) {
			all[i].addActionListener(this);
			buttons.add(all[i]);
		}
		jPanel4.add(message, BorderLayout.CENTER);
		jPanel4.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(jPanel4);
		// Closing hides the frame instead of disposing it, so the same window and its listeners
		// stay usable.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setSize(520, 260);
	}

	public void setEVTPosition() {
		setLocationRelativeTo(null);
	}

	public void setColor(int red, int green, int blue) {
		jPanel4.setBackground(new Color(red, green, blue));
	}

	public void setManager(EVTTransactionManager manager) {
		this.manager = manager;
	}

	public void setMessage(String text) {
		message.setText(text == null || text.equals("") ? " " : text);
	}

	/**
	 * Enables the given buttons (greys the others out) and waits until one of them is pressed.
	 */
	public synchronized JButton waitForAnswer(JButton[] choices) {
		enableOnly(choices);
		answer = null;
		// The loop guards against wakeups without a press, and wait() releases the monitor so
		// actionPerformed can enter its synchronized block. The caller must not be the Swing event
		// thread, or no press could ever be delivered.
		while (answer == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait with answer still null, so the caller gets null.
				break;
			}
		}
		// All buttons are greyed out again, so a late press can't be taken as the answer to the
		// next question.
		enableOnly(new JButton[0]);
		return answer;
	}

	public void enableOnly(JButton[] choices) {
		JButton[] all = { btAccept, btReject, btCancel, btCashBackYes, btCashBackNo, ContinueButton,
				pinBypassButton, btManualEntry, DuplicateReceipt };
		for (int i = 0; i < all.length; i++) {
			boolean on = false;
			for (int j = 0; j < choices.length; j++) {
				// Buttons match by identity, so only the exact objects passed in are enabled; an
				// empty array disables all nine.
				on |= choices[j] == all[i];
			}
			all[i].setEnabled(on);
			all[i].setForeground(on ? Color.BLACK : new Color(153, 153, 153));
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Without a manager the press is still recorded as the answer; only the side effects are
		// skipped.
		if (manager != null) {
			if (source == btCashBackYes || source == btCashBackNo) {
				manager.cashBackAnswered(source == btCashBackYes);
			} else if (source == pinBypassButton) {
				manager.pinByPassFlag = true;
			} else if (source == btManualEntry) {
				manager.manualEntry = true;
			} else if (source == DuplicateReceipt) {
				manager.printDuplicateReceipt();
			}
		}
		synchronized (this) {
			// answer is set under the monitor that waitForAnswer waits on, after the manager calls
			// above. The woken thread therefore already sees those flags.
			answer = (JButton) source;
			notifyAll();
		}
	}
}
