package yes.yeseft.server.swingevt;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import yes.yeseft.server.MessageResource;

/**
 *
 * @see InputAskerForNumber
 * @see FrmCardSecurityCode
 */
public class FrmGcKeyedCardDetails extends javax.swing.JDialog{

    /**
     * Shared by every instance and not reset by the constructor. OK sets it to true and Cancel
     * sets it to false, and the caller reads it after the modal dialog is hidden. If the dialog is
     * closed any other way, the earlier value stays.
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
     * This becomes "colorNotSet" only in initLookAndFeel. While it is still empty, both popups get
     * the red, green and blue values, which are 0, 0, 0 until setColor is called.
     */
    private String noColor = ""; // value of keyboard color
    public static boolean alwaysOnTop = false; //always on top of the main windowfomr
    public static boolean FULLSCREEN = false; //fullscreen of the main window form
    /**
     * TOP and LEFT are shared by all instances and copied to both KeyBoard and InputAskerForNumber
     * by setGcKeyedCardDetailsFrmPosition, so set them first. The pair TOP 200 and LEFT 270 means
     * center this dialog, and in full screen only the flag is passed on.
     */
    public static int TOP; //position top of the main window form
    public static int LEFT; //position left of the main window form

    /**
     * Creates new form FrmGcKeyedCardDetails
     */
    public FrmGcKeyedCardDetails(JDialog jd) {
        // The dialog is modal, so showWindow blocks until OK or Cancel hides it.
        super(jd, true);
        initComponents();
    }

    /*
     * setgcKeyedCardDetailsFrmPosition
     */
    public void setGcKeyedCardDetailsFrmPosition(){
        //check if full screen
        if (FULLSCREEN == true){
            //set full screen keyboard position i keyboard
            KeyBoard.FULLSCREEN = FULLSCREEN;
            //set full screen keyboard position i card number
            InputAskerForNumber.FULLSCREEN = FULLSCREEN;
            //set gc keyed card details frame into center
            this.setLocationRelativeTo(null);
        }else if(TOP == 200 && LEFT == 270){
            //set gc keyed card details frame into center
            this.setLocationRelativeTo(null);
            //set keyboard position top
            KeyBoard.TOP = TOP;
            //set keyboard position left
            KeyBoard.LEFT = LEFT;
            //set card number position top
            InputAskerForNumber.TOP = TOP;
            //set card number position left
            InputAskerForNumber.LEFT = LEFT;
        }
        else{
            //set gc keyed card details frame into given position
            this.setLocation(LEFT, TOP);
            //set keyboard position top
            KeyBoard.TOP = TOP;
            //set keyboard position left
            KeyBoard.LEFT = LEFT;
            //set card number position top
            InputAskerForNumber.TOP = TOP;
            //set card number position left
            InputAskerForNumber.LEFT = LEFT;
        }

    }

    //set color
    public void setColor(int red,int green,int blue){
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /*
     * get installed look and feel
     */
    public void initLookAndFeel(){
        noColor = "colorNotSet";//no color set
        intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        // This is the same index choice as in initComponents: (2 + 1) modulo the installed count,
        // e.g. index 0 when 3 are installed. An empty list makes the modulo fail outside the try.
        intLAF = (intLAF + 1) % looks.length;

        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //set gc keyed card details always on top
    public void setAlwaysOnTopFrm(boolean alwaysOnTop){
        // alwaysOnTop is static, so this also affects every other instance and the popups opened
        // afterwards.
        this.alwaysOnTop = alwaysOnTop;
        this.setAlwaysOnTop(alwaysOnTop);
    }

    //set color ofkeyboard if apply
    public void setKeyBoardColors(KeyBoard kb){
        //set the background color
        kb.jPanel1.setBackground(new Color(red, green, blue));
    }

    /*
     * show gc keyed card details
     */
    public void showWindow(){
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
        melviroHome = System.getProperty("MELVIRO_HOME");
        if (melviroHome == null) melviroHome = ".";
        // The look and feel is switched before any component is created, so the fields and buttons
        // are built with it. The change is global to the application, and a failure is only
        // printed.
        intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        intLAF = (intLAF + 1) % looks.length;
        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        cardNumber = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtCardSCode = new javax.swing.JTextField();
        cmdAccept = new javax.swing.JButton();
        cmdDecline = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 11));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText(MessageResource.getMessage("C/TOnTextBoxToPopupKeyboard", "Click/Touch on the textbox to popup a keyboard")); // NOI18N
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 70, 280, -1));

        jLabel2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 14));
        jLabel2.setText(MessageResource.getMessage("cardNumber", "Card Number:")); // NOI18N
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 110, 100, -1));

        // These colors are fixed white on blue here, whatever the operating system.
        cardNumber.setBackground(new java.awt.Color(51, 102, 255));
        cardNumber.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 18)); // NOI18N
        cardNumber.setSelectedTextColor(new java.awt.Color(255, 255, 255));
        cardNumber.setForeground(new java.awt.Color(255, 255, 255));
        cardNumber.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        cardNumber.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        cardNumber.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                cardNumberActionPerformed(evt);
            }
        });
        cardNumber.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent kevt) {
                // Enter in the card number moves focus to the security code, and Enter there moves
                // it to OK; neither accepts.
                if(kevt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER){
                	txtCardSCode.requestFocusInWindow();
                }
            }
        });
        jPanel1.add(cardNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 100, 230, 30));

        jLabel3.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 14));
        jLabel3.setText(MessageResource.getMessage("cardSecurityCode", "Card Security Code:")); // NOI18N
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 170, 150, -1));

        txtCardSCode.setBackground(new java.awt.Color(51, 102, 255));
        txtCardSCode.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 18)); // NOI18N
        txtCardSCode.setSelectedTextColor(new java.awt.Color(255, 255, 255));
        txtCardSCode.setForeground(new java.awt.Color(255, 255, 255));
        txtCardSCode.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        txtCardSCode.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        txtCardSCode.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtCardSCodeActionPerformed(evt);
            }
        });
        txtCardSCode.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent kevt) {
                if(kevt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER){
                	cmdAccept.requestFocusInWindow();
                }
            }
        });
        jPanel1.add(txtCardSCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 160, 110, 30));

        cmdAccept.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        cmdAccept.setText(MessageResource.getMessage("ok", "OK")); // NOI18N
        cmdAccept.setMnemonic('O');
        cmdAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAcceptActionPerformed(evt);
            }
        });
        jPanel1.add(cmdAccept, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 240, 100, 40));

        cmdDecline.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        cmdDecline.setText(MessageResource.getMessage("cancel", "Cancel")); // NOI18N
        cmdDecline.setMnemonic('C');
        cmdDecline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeclineActionPerformed(evt);
            }
        });
        jPanel1.add(cmdDecline, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 240, 130, 40));

        jLabel4.setIcon(new javax.swing.ImageIcon(melviroHome + "/images/emboss_logo_small.JPG")); // NOI18N
        jLabel4.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 310, -1, 30));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 370));

        // This must come before pack(), which makes the dialog displayable and fixes its
        // decoration.
        setUndecorated(true);
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /*
     * Called when card number is clicked jsut to popup the number input
     * then the returned value is placed in to card number textbox
     */
    private void cardNumberActionPerformed(java.awt.event.MouseEvent evt) {

        String cardNum = "";
        JDialog jDialog = new JDialog();
        InputAskerForNumber inp = new InputAskerForNumber(jDialog, MessageResource.getMessage("cardNumber", "Card Number"));
        //set the inputasker for certain position
        inp.setInputAskerForNumberPosition();
        // After initLookAndFeel the number pad uses its own look and feel. Otherwise it gets red,
        // green and blue, which are 0, 0, 0 unless setColor was called.
        if(noColor.equals("colorNotSet")){
            //set default color
            inp.initLookAndFeel();
        }
        else{
            //set custom color
            inp.setColor(red, green, blue);
        }
        inp.setVisible(true);
        //set inputasker for number always on top
        inp.setAlwaysOnTop(alwaysOnTop);
        // hopefully we got the number from inputed from inputasker
        cardNum = inp.getNumberToReturn();
        cardNum.length();

        // Whatever the number pad returns replaces the current field text.
        cardNumber.setText(cardNum);
    }

    /*
     * if security code is clicked just to popup the keyboard
     * and the returned value is placed in to the security code textbox
     */
    private void txtCardSCodeActionPerformed(java.awt.event.MouseEvent evt) {

        JDialog jDialog = new JDialog();
        KeyBoard kb = new KeyBoard(jDialog, MessageResource.getMessage("securityCode", "Security Code"));
        //invoke the keyboard
        kb.setKeyBoardPosition();
        if (noColor.equals("colorNotSet")) {
            //init look and feel of the keyboard
            kb.initLookAndFeel();
        } else {
            //set keyboard color
            this.setKeyBoardColors(kb);
        }
        kb.setAlwaysOnTop(alwaysOnTop);
        kb.setVisible(true);
        //get string value of the keyboard
        String securityCode = kb.getStringToReturn();
        //set into txtCardSCode
        txtCardSCode.setText(securityCode);

    }

    /*
     * if OK is clicked
     * then check if the value is valid
     */
    private void cmdAcceptActionPerformed(java.awt.event.ActionEvent evt){
        try {
            //checking whether 0-1-2-3-4-5-6-7-8-9 only are accepted in cardNo
            //and whether it is within the range 13-22
            String cNumber = cardNumber.getText().trim();
            // Length is checked first on the trimmed text, so an empty field gets the length
            // message rather than the digit message. Lengths 13 to 22 pass this check.
            if(cNumber.length()>=13 && cNumber.length()<=22 )
            {
                for(int i=0;i<cNumber.length();i++)
                {
                    // Only ASCII '0' to '9' pass. Spaces, dashes or other digit characters stop at
                    // the first such character, e.g. "4000-0000-0000-0".
                    if(cNumber.charAt(i)=='0'||cNumber.charAt(i)=='1'||cNumber.charAt(i)=='2'||cNumber.charAt(i)=='3'||cNumber.charAt(i)=='4'||cNumber.charAt(i)=='5'||cNumber.charAt(i)=='6'||cNumber.charAt(i)=='7'||cNumber.charAt(i)=='8'||cNumber.charAt(i)=='9')
                    {
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideOnlyDigitsInCardNo", "Please provide only digits in card number."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideCardNumberBetweenDigits", "Please provide card number between 13 to 19 digits."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
                //return pls..card number not valid
                return;
            }

            //checking whether 0-1-2-3-4-5-6-7-8-9 only are accepted in Security Code
            //and whether it is within the range 4-6
            String sCode = txtCardSCode.getText().trim();
            // A code of 4 to 6 characters must be all digits, so "12a4" is rejected.
            if(sCode.length()>=4 && sCode.length()<=6 )
            {
                for(int j=0;j<sCode.length();j++)
                {
                    if(sCode.charAt(j)=='0'||sCode.charAt(j)=='1'||sCode.charAt(j)=='2'||sCode.charAt(j)=='3'||sCode.charAt(j)=='4'||sCode.charAt(j)=='5'||sCode.charAt(j)=='6'||sCode.charAt(j)=='7'||sCode.charAt(j)=='8'||sCode.charAt(j)=='9')
                    {
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this, MessageResource.getMessage("provide4DigitsSecurityCode", "Please provide 4 to 6 digits Security Code."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
                        return;//security code not ok
                    }
                }
            }
            else
            { //we can leave it blank or empty
                //Ok still not good..maybe it is a whitespace only..
                String value = txtCardSCode.getText().trim();
                // Outside 4 to 6 characters only inner spaces are rejected, so an empty field,
                // "123" or "1234567" is accepted.
                if (value.lastIndexOf(" ") != -1) {
                    JOptionPane.showMessageDialog(this, MessageResource.getMessage("notProvideSpaceInSecurityCode", "Please do not provide any space in Security Code."), "EasyVTerminal", JOptionPane.INFORMATION_MESSAGE);
                    return;//it is a white space..sorry
                }
            }
            accepted=true;
            String cardDetails_g = "\u001F"+cardNumber.getText().trim() + "\u001F" + "00"+"00";
            setCardDetails(cardDetails_g);
            //set visible to false
            setVisible(false);
        } catch (Exception e) {
            // Any exception is only printed, and the dialog then stays visible.
            e.printStackTrace();
        }
    }

    public void setCardDetails(String cardData) {
        this.cardDataStr = cardData;
    }

    /**
     * This is null until OK has succeeded once. Cancel does not clear it, so it may hold the
     * details of an earlier OK.
     */
    public String getCardDetails() {
        return this.cardDataStr;
    }

    private void cmdDeclineActionPerformed(java.awt.event.ActionEvent evt) {
        //set this to false
        accepted=false;
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JTextField cardNumber;
    public javax.swing.JButton cmdAccept;
    public javax.swing.JButton cmdDecline;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JLabel jLabel2;
    public javax.swing.JLabel jLabel3;
    public javax.swing.JLabel jLabel4;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JTextField txtCardSCode;
    // End of variables declaration//GEN-END:variables

}
