package yes.yeseft.server.swingevt;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import yes.yeseft.server.MessageResource;

/*
 *
 * @see KeyBoard
 */
public class FrmCardSecurityCode extends javax.swing.JDialog {

    /**
     * Shared by every instance and not reset by the constructor. OK sets it to true and Cancel
     * sets it to false, and the caller reads it once the modal dialog is hidden. If the dialog is
     * closed any other way, the value from an earlier dialog stays.
     */
    public static boolean accepted = false;
    private String melviroHome;
    private UIManager.LookAndFeelInfo looks[];
    private int intLAF;
    private String cardDataStr;
    private int keyTop; // position of keyboard window
    private int keyLeft; // position of keyboard window
    private int red; // value of keyboard color
    private int green; // value of keyboard color
    private int blue; // value of keyboard color
    /**
     * This becomes "colorNotSet" only in initLookAndFeel. While it is still empty, the keyboard
     * popup gets the red, green and blue values instead, which are 0, 0, 0 (black) until setColor
     * is called.
     */
    private String noColor = ""; // value of keyboard color
    //colors of the form
    public Color FOREGROUND_COLOR = Color.BLACK; //line color of the main window form
    public Color BACKGROUND_COLOR = Color.WHITE; //background color of the main window form
    public static boolean alwaysOnTop = false; //always on top of the main windowform
    public static boolean FULLSCREEN = false; //fullscreen of the main window form
    /**
     * TOP and LEFT are shared by all instances and copied to KeyBoard by
     * setFrmSecurityCodeFrmPosition, so set them before calling it. The pair TOP 200 and LEFT 270
     * is taken as a request to center the dialog.
     */
    public static int TOP; //position top of the main window form
    public static int LEFT; //position left of the main window form

    /**
     * Creates new form FrmCardSecurityCode
     */
    public FrmCardSecurityCode(JDialog jd) {
        // The dialog is modal on the given owner, so setVisible(true) in showWindow does not
        // return until OK or Cancel hides it.
        super(jd, true);
        //retrieve os name
        String os_g = "os.name";
        // The background is the same blue on every branch and only the text color differs. It is
        // white when the name starts with "Win" or when os.name is missing or empty, and black
        // otherwise.
        String osName_g = System.getProperty(os_g);
        //check if osName is not null and not empty
        if ((osName_g != null) && (osName_g.length() > 0)) {
            String firstThreeLetter = osName_g.substring(0, 3);
            //check if the first three letters are Win
            if (firstThreeLetter.equals("Win")) {
                /*
                 * if window os --> set the foreground color of the window into
                 * white --> set the background color of the window into
                 * #3366FF
                 */
                FOREGROUND_COLOR = new Color(255, 255, 255);
                BACKGROUND_COLOR = new Color(51, 102, 255);
            } else {
                /*
                 * if other os --> set the background color of the window into
                 * #3366FF --> set the foreground color of the window into black
                 */
                BACKGROUND_COLOR = new Color(51, 102, 255);
                FOREGROUND_COLOR = new Color(0, 0, 0);
            }
        } else {
            /*
             * if osname is null --> set the foreground color of the window into
             * white --> set the background color of the window into #3366FF
             */
            FOREGROUND_COLOR = new Color(255, 255, 255);
            BACKGROUND_COLOR = new Color(51, 102, 255);
        }
        // The colors must be chosen before this call, because the text field reads
        // FOREGROUND_COLOR and BACKGROUND_COLOR when it is built. Changing them afterwards does
        // not recolor it.
        initComponents();
    }

    //set color
    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /*
     * Set Security Code Frame Position
     */
    public void setFrmSecurityCodeFrmPosition() {
        //check if FullScreen
        if (FULLSCREEN == true) {
            // In full screen only the flag is passed on, so KeyBoard.TOP and LEFT keep whatever
            // they held before. This method never sets KeyBoard.FULLSCREEN back to false.
            KeyBoard.FULLSCREEN = FULLSCREEN;
            //set security code frame into center
            this.setLocationRelativeTo(null);
            //check if given coordinate
        } else if (TOP == 200 && LEFT == 270) {
            //set security code frame into center
            this.setLocationRelativeTo(null);
            //set keyboard position coordinate
            KeyBoard.TOP = TOP;
            // The keyboard still gets 200 and 270 even though this dialog is centered rather than
            // placed there.
            KeyBoard.LEFT = LEFT;
        } //set frame into given coordinate
        else {
            // setLocation takes x then y, so LEFT comes first.
            this.setLocation(LEFT, TOP);
            KeyBoard.TOP = TOP;
            KeyBoard.LEFT = LEFT;
        }

    }

    /*
     * get installed look and feel
     */
    public void initLookAndFeel() {
        noColor = "colorNotSet";//no color set
        intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        // This picks index 3 of the installed list, wrapping round. With 4 or more installed it is
        // index 3, with 3 it is index 0, and with 2 it is index 1. The list must not be empty,
        // because the modulo runs outside the try.
        intLAF = (intLAF + 1) % looks.length;

        try {
            // This changes the look and feel for the whole application, not just this dialog. A
            // failure is only printed and the current look and feel stays.
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //set security code frm always on top
    public void setAlwaysOnTopFrm(boolean alwaysOnTop) {
        // alwaysOnTop is static, so this also changes the value every other instance sees.
        this.alwaysOnTop = alwaysOnTop;
        this.setAlwaysOnTop(alwaysOnTop);
    }

    /*
     * show frmSecurityCode
     */
    public void showWindow() {
        setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // This is the base folder for the logo image, and an unset property means the working
        // directory. It is a local variable, so the field of the same name is not filled.
        String melviroHome = System.getProperty("MELVIRO_HOME");
        if (melviroHome == null) {
            melviroHome = ".";
        }

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        cmdAccept = new javax.swing.JButton();
        cmdDecline = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 11));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(MessageResource.getMessage("C/TOnTextBoxToPopupKeyboard", "Click/Touch on the textbox to popup a keyboard")); // NOI18N
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 90, -1, -1));

        jLabel2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 14));
        jLabel2.setText(MessageResource.getMessage("cardSecurityCode", "Card Security Code:")); // NOI18N
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 140, 150, -1));

        jTextField1.setBackground(BACKGROUND_COLOR);
        jTextField1.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 18)); // NOI18N
        jTextField1.setSelectedTextColor(new java.awt.Color(255, 255, 255));
        jTextField1.setForeground(FOREGROUND_COLOR);
        jTextField1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jTextField1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent kevt) {
                // Enter only moves focus to OK; it does not accept the code.
                if(kevt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER){
            			cmdAccept.requestFocusInWindow();
                }
            }
        });
        jPanel1.add(jTextField1, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 130, 160, 30));

        cmdAccept.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        cmdAccept.setText(MessageResource.getMessage("ok", "OK")); // NOI18N
        cmdAccept.setMnemonic('O');
        cmdAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAcceptActionPerformed(evt);
            }
        });
        jPanel1.add(cmdAccept, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 210, 90, 40));

        cmdDecline.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 14));
        cmdDecline.setText(MessageResource.getMessage("cancel", "Cancel")); // NOI18N
        cmdDecline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeclineActionPerformed(evt);
            }
        });
        jPanel1.add(cmdDecline, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 210, 110, 40));

        jLabel3.setIcon(new javax.swing.ImageIcon(melviroHome + "/images/emboss_logo_small.JPG")); // NOI18N
        jLabel3.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 294, -1, 30));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 370));

        // This must come before pack(), which makes the dialog displayable; after that the
        // decoration can no longer be changed.
        setUndecorated(true);
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /*
     * Show Keyboard when click on textbox
     */
    private void jTextField1ActionPerformed(java.awt.event.MouseEvent evt) {

        JDialog jDialog = new JDialog();
        KeyBoard kb = new KeyBoard(jDialog, MessageResource.getMessage("securityCode", "Security Code"));
        //set keyboard position
        kb.setKeyBoardPosition();
        // Once initLookAndFeel has run, the keyboard uses its own look and feel and the red, green
        // and blue values are ignored.
        if (noColor.equals("colorNotSet")) {
            //call init look and feel
            kb.initLookAndFeel();
        } else {
            //set keyboard color
            this.setKeyBoardColors(kb);
        }
        //visible keyboard
        kb.setVisible(true);
        //get the value of returned from keyboard
        String securityCode = kb.getStringToReturn();
        //set returned value into security code
        jTextField1.setText(securityCode);
    }

    //set keyboard colors
    public void setKeyBoardColors(KeyBoard kb) {
        //set the background color
        kb.jPanel1.setBackground(new Color(red, green, blue));
    }

    /*
     * Accept the security code
     */
    private void cmdAcceptActionPerformed(java.awt.event.ActionEvent evt) {

        //check if securucode frame has equal length of 4
        if (jTextField1.getText().trim().length() != 4) {
            JOptionPane.showMessageDialog(this, MessageResource.getMessage("provide4DigitsSecurityCode", "Please provide 4 digits Security Code."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
            //return to stay on thi frame		
            return;
        }
        //Ok still not good..maybe it is a whitespace only..
        String value = jTextField1.getText().trim();
        // The text is already trimmed and exactly 4 long here, so this only catches spaces inside
        // it, e.g. "12 4". Digits are not checked.
        if (value.lastIndexOf(" ") != -1) {
            JOptionPane.showMessageDialog(this, MessageResource.getMessage("notProvideSpaceInSecurityCode", "Please do not provide any space in Security Code."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
            //return pleast=> maybe it is a whitespace only
            return;
        }
        //set accept to true
        accepted = true;
        // Hiding releases the modal setVisible(true) in showWindow. The dialog is not disposed, so
        // its text stays.
        setVisible(false); //hide
    }

    /*
     * if Cancel is clicked
     */
    private void cmdDeclineActionPerformed(java.awt.event.ActionEvent evt) {
        //set accept to false
        accepted = false;
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton cmdAccept;
    public javax.swing.JButton cmdDecline;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JLabel jLabel2;
    public javax.swing.JLabel jLabel3;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JTextField jTextField1;
    // End of variables declaration//GEN-END:variables
}
