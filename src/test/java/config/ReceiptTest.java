/*
 * Lays out the receipt tab at its preferred size with jcbVx670printer visible, and checks that the
 * box's bounds miss the receipt port field.
 */
package config;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The receipt tab's layout. */
public class ReceiptTest {

	@Test
	public void vx670PrinterCheckBoxDoesNotCoverTheReceiptPort() {
		Receipt receipt = new Receipt();
		receipt.jcbVx670printer.setVisible(true);
		receipt.setSize(receipt.getPreferredSize());
		receipt.doLayout();
		assertFalse(receipt.jcbVx670printer.getBounds().intersects(receipt.jtfReceiptPort.getBounds()));
	}
}
