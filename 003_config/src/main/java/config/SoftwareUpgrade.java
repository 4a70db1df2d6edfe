/*
 * Builds a settings panel with a start-up upgrade check box, an auto-upgrade check box, an upgrade
 * button and a label showing YESEFTConfig.VersionForCountry, placed with a GridBagLayout.
 */
package config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SoftwareUpgrade extends JPanel {

    JPanel Upgrade = new JPanel();
    JCheckBox Stratup = new JCheckBox("Check Upgrades at startup");
    JCheckBox Auto;
    JLabel version;
    JButton Runupgrade;

    public SoftwareUpgrade() {

        // The listener is registered before Auto is created. This works because the listener reads
        // the field only when the box is clicked, and by then the constructor has assigned it.
        Stratup.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (Stratup.isSelected()) {
                    Auto.setEnabled(true);
                } else {
                    Auto.setEnabled(false);
                }
                // Every toggle clears Auto. Auto-upgrade can only be ticked while start-up
                // checking is on, and it must be ticked again after any change.
                Auto.setSelected(false);

            }
        });


        Auto = new JCheckBox("Auto Upgrade");
        Runupgrade = new JButton("RunUpgradenow");

        // The text is read once, at construction, so later changes to VersionForCountry do not
        // update the label.
        version = new JLabel("Current Version:: " + YESEFTConfig.VersionForCountry);

        setLayout(new GridBagLayout());
        // One constraints object is reused for every component, so each setting carries over until
        // it is reset. For example, anchor LINE_START and ipady 10 also apply to the version
        // label.
        GridBagConstraints c = new GridBagConstraints();
        //add component 1
        c.anchor = GridBagConstraints.LINE_START;
        c.insets.set(2, -100, 2, 10);
        c.ipady = 10;
        c.gridx = 0;
        c.gridy = 0;
        add(Stratup, c);
        //add component 2
        c.gridx = 0;
        c.gridy = 1;
        c.insets.set(2, -100, 2, 10);
        c.ipady = 10;
        add(Auto, c);
        //add component 3
        c.gridx = 0;
        c.gridy = 2;
        c.insets.set(20, -100, 2, 20);
        c.ipady = 10;
        add(Runupgrade, c);
        //add component 4
        c.gridx = 2;
        c.gridy = 2;
        c.insets = new Insets(2, 200, 0, 0);
        add(version, c);

    }
}
