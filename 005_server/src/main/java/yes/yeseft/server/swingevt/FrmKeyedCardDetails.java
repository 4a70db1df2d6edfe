/*
 * Shows a modal, borderless dialog where a card is keyed in by hand. It takes a card number, an
 * expiry date, an optional start date and issue number, and optional CVV, address, zip and state
 * fields. Callers set the public static flags before construction, because initComponents reads
 * acqCode, STATENAME, setEventLisDisable and LANGUAGE while it builds the fields. They then call
 * setDetailMethod to decide which verification fields are enabled, and show the dialog. Touching a
 * field opens an InputAskerForNumber or KeyBoard popup that fills it. OK validates the input,
 * stores a unit-separator-delimited string read back through getCardDetails, sets the static
 * accepted flag and hides the dialog.
 */
package yes.yeseft.server.swingevt;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sts.businesslogic.STSEMVTerminal;

import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.yeseft.server.MessageResource;
import yes.yeseft.services.CardUtils;

/**
 * Most settings live in public static fields, so they are shared by every instance and stay set
 * from one dialog to the next until a caller assigns them again.
 */
public class FrmKeyedCardDetails extends javax.swing.JDialog {
    /**
     * Gates the on-screen keyboard popups for Address1, Address2 and Zipcode. Only the AVS
     * checkbox listener sets it. Because it is static, its last value carries over to the next
     * dialog built.
     */
    private static boolean flagInitKeyboard = false;
    /**
     * Gates the numeric popup for the CVV field in the same way as flagInitKeyboard. It becomes
     * true only when the AVS checkbox is selected, whether by the user or by setDetailMethod
     * through the item listener.
     */
    private static boolean flagInitKeypad = false;

    /**
     * The caller reads this after the dialog hides. cmdAccept sets it true once the input passes
     * its checks, and cmdDecline sets it false. In PCNP mode a missing or wrong-length CVV sets it
     * back to false after the dialog is hidden.
     */
    public static boolean accepted;
    /**
     * When true, setDetailMethod greys out every verification field, and cmdAccept skips both the
     * mandatory CVV/zip checks and the PCNP rule branches that test !isRefund.
     */
    public static boolean isRefund;
    /**
     * Combined with useAVS and iPPCNP, this chooses which verification fields setDetailMethod
     * enables and which checks cmdAccept applies.
     */
    public static boolean avsDetailsMandatory;
    /**
     * When true, the non-PCNP mandatory path in cmdAccept skips its CVV and zip checks entirely.
     */
    public static boolean XPIInterfaceCardReader;

    /**
     * Base directory for the logo image path. It comes from the MELVIRO_HOME system property, or
     * "." when that property is absent.
     */
    private String melviroHome;
    /**
     * Installed look-and-feel list. intLAF indexes into it after the wrap-around step in
     * initLookAndFeel and initComponents.
     */
    private UIManager.LookAndFeelInfo[] looks;
    private int intLAF;
    /**
     * Result string built by cmdAccept. It stays null until an OK press passes validation.
     */
    private String cardDataStr;
    /**
     * Colour that popups receive through setColor or setKeyBoardColors. Until setColor is called,
     * the int defaults give black (0,0,0).
     */
    private int red,green,blue;
    /**
     * When initLookAndFeel sets this to "colorNotSet", every popup applies a look and feel instead
     * of the red/green/blue colour. Nothing in this class resets it.
     */
    private String noColor="";

    /**
     * Expiry date stored as YYMM, reordered from the MMYY the user enters.
     */
    private String expDate;
    /**
     * Start date stored as YYMM, and only when the user entered one that passed validation.
     */
    private String startDate;

    /**
     * Passed to each popup's setAlwaysOnTop so popups stack the same way as this dialog.
     */
    private boolean alwaysOnTop;

    /**
     * Copied into KeyBoard and InputAskerForNumber by setKeyedCardDetailFrmPosition so popups
     * follow the same full-screen choice.
     */
    public static boolean FULLSCREEN;
    /**
     * When non-empty, the OK and Cancel labels are rendered as HTML with their first letter bold
     * and underlined.
     */
    public static String LANGUAGE;

    /**
     * Primary colours for active fields. The constructor overwrites both pairs before
     * initComponents reads them.
     */
    public Color FOREGROUND_COLOR = Color.BLACK;
    public Color BACKGROUND_COLOR = Color.WHITE;

    /**
     * Secondary colours, used as the greyed background of verification fields while they are
     * disabled.
     */
    public Color FOREGROUND_COLOR_1 = Color.BLACK;
    public Color BACKGROUND_COLOR_1 = Color.WHITE;

    /**
     * When true, cardNumber, expiryDate and Cvv get no listeners and are built disabled. enableAVS
     * keeps the CVV disabled, and disableAVS keeps any CVV text already present.
     */
    public static boolean setEventLisDisable;
    /**
     * Keys of this table become the state choices, sorted, after a "State Name" placeholder at
     * index 0.
     */
    public static Properties STATENAME;

    /**
     * Acquirer code "30" or "53" turns on the state combo and routes focus from the issue number
     * to it. Any other value, null or empty hides the combo.
     */
    public static String acqCode;

    // PCNP code
    public static boolean iPPCNP;
    /**
     * When true, setDetailMethod and the AVS checkbox use the per-rule field layout in enableAVS1
     * instead of enabling every field.
     */
    public static boolean useAVS;
    public static int txnType;
    /**
     * Rule number read by enableAVS1 and cmdAccept. Rules 0, 3 and 5 enable every verification
     * field, 1 enables CVV and zip, 2 enables CVV and address, and 4 enables CVV only. Other
     * values change no fields.
     */
    public static int avsrul;

    /**
     * True only while the user has ticked the AVS checkbox. setDetailMethod clears it after its
     * own programmatic selection.
     */
    private boolean dynamicAvsSelected = false;
    /**
     * Set in PCNP mode when the CVV is empty although a rule allows it. OK then clears accepted
     * and shows "CVV NOT Entered".
     */
    private boolean cvvNotEntered = false;
    private STSEMVTerminal terminal;
    /**
     * Issuer code compared with getIssuerCode's result. A match requires a four-digit CVV, and any
     * other code, including the empty string returned on lookup failure, requires three.
     */
    private String issuerCodeForAMEX = "012";
    /**
     * Set in PCNP mode when the CVV length does not fit the issuer rule. It clears accepted only
     * when cvvNotEntered is false.
     */
    private boolean cvvInvalid = false;

    static public boolean pemMode;

    /**
     * Screen position for the dialog and its popups. The pair TOP 200, LEFT 270 is treated as the
     * default and centres the dialog instead.
     */
    public static int TOP;
    public static int LEFT;

    /** Creates new form frmKeyedCardDetails */
    public FrmKeyedCardDetails(JDialog parent, STSEMVTerminal terminal) {
        // Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
        super(parent,true);
        // The first three characters of os.name pick the text colour. A "Win" prefix or a missing
        // name gives white text, and any other system gives black, all on the same blue. The
        // greyed background is the same in every case.
        String nameOS = "os.name";
        String nameOS1 =  System.getProperty(nameOS);
        if (nameOS1 != null && (nameOS1.length() > 0)) {
                String nameOS2 = nameOS1.substring(0,3);
                if (nameOS2.equals("Win")) {
                    FOREGROUND_COLOR = new Color(255,255,255);
                    BACKGROUND_COLOR = new Color(51,102,255);

                    FOREGROUND_COLOR_1 = FOREGROUND_COLOR;
                    BACKGROUND_COLOR_1 = new Color(153,153,153);
                } else {
                    BACKGROUND_COLOR = new java.awt.Color(51, 102, 255);
                    FOREGROUND_COLOR = new java.awt.Color(0,0,0);

                    FOREGROUND_COLOR_1 = new java.awt.Color(255,255,255);
                    BACKGROUND_COLOR_1 = new java.awt.Color(153,153,153);

                }
        } else {
             FOREGROUND_COLOR = new Color(255,255,255);
             BACKGROUND_COLOR = new Color(51,102,255);

             FOREGROUND_COLOR_1 = FOREGROUND_COLOR;
             BACKGROUND_COLOR_1 = new Color(153,153,153);
        }
        // initComponents runs before terminal is stored. That order is safe because terminal is
        // read only by getIssuerCode when OK is pressed.
        initComponents();
        this.terminal=terminal;
    }

    /**
     * Call before showing the dialog so that popups inherit the placement. In full-screen mode
     * only the FULLSCREEN flag is copied and the popups' TOP/LEFT are left as they were. Otherwise
     * TOP/LEFT are copied even when the 200/270 default centres this dialog.
     */
    public void setKeyedCardDetailFrmPosition() {
        if (FULLSCREEN) {
            KeyBoard.FULLSCREEN = FULLSCREEN;
            InputAskerForNumber.FULLSCREEN = FULLSCREEN;

            setLocationRelativeTo(null);
        } else {
            if (TOP == 200 && LEFT == 270) {
                setLocationRelativeTo(null);

                KeyBoard.TOP = TOP;
                KeyBoard.LEFT = LEFT;

                InputAskerForNumber.TOP = TOP;
                InputAskerForNumber.LEFT = LEFT;

           } else {
                setLocation(LEFT, TOP);

                KeyBoard.TOP = TOP;
                KeyBoard.LEFT = LEFT;

                InputAskerForNumber.TOP = TOP;
                InputAskerForNumber.LEFT = LEFT;
           }
        }
    }

    /**
     * Only stores the colour. It does not clear noColor, so after initLookAndFeel has run, popups
     * still ignore these values.
     */
    public void setColor(int r,int g,int b) {
        red=r;
        green=g;
        blue=b;
    }


    /**
     * Picks index (2 + 1) mod the number of installed looks. With four installed that is index 3,
     * with three it wraps to 0, and with two it gives 1. It sets the choice globally through
     * UIManager, then refreshes this dialog's component tree. Failures are printed and the current
     * look stays in place.
     */
    public void initLookAndFeel() {
        noColor = "colorNotSet";
        intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();

        intLAF = (intLAF + 1) % looks.length;

        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Call after construction and after the static flags are set. It sets which verification
     * fields are usable for this transaction.
     */
    public void setDetailMethod(){
        System.out.println("xpiinterface reader ::  -- >>"+XPIInterfaceCardReader);
        System.out.println("Value of Avs Details in keyed Form"+avsDetailsMandatory);
        System.out.println("isRefund:----->>  "+isRefund);
         // Refunds hide the AVS checkbox and grey out CVV, address and zip. For acquirers 30 and
         // 53 the state combo is greyed out too.
         if (isRefund) {
            AVSDetailsFlag.setVisible(false);
            AVSDetailsFlag.setEnabled(false);
            Cvv.setEnabled(false);
            Address1.setEnabled(false);
            Address2.setEnabled(false);
            Zipcode.setEnabled(false);
            if (acqCode != null && !acqCode.equals("") && (acqCode.equals("30") || acqCode.equals("53"))) {
                StateName.setEnabled(false);
            }
        } else
         if (avsDetailsMandatory && !useAVS) {
            AVSDetailsFlag.setSelected(true);
            AVSDetailsFlag.setVisible(false);
            AVSDetailsFlag.setEnabled(false);
            enableAVS();
        } else if ((!avsDetailsMandatory && useAVS) || (avsDetailsMandatory && useAVS)) {
            AVSDetailsFlag.setSelected(true);
            enableAVS1();
        } else {
                // AVS is optional, so the user can tick the box to open the fields. A CVV that
                // already holds text is kept visible in the primary colour but is read-only.
                AVSDetailsFlag.setVisible(true);
                AVSDetailsFlag.setEnabled(true);

                if (Cvv.getText().equals("")) {
                    Cvv.setEnabled(false);
                } else {
                    Cvv.setBackground(BACKGROUND_COLOR);
                    Cvv.setEnabled(false);
                    Cvv.setEditable(false);
                }

                Address1.setEnabled(false);
                Address2.setEnabled(false);
                Zipcode.setEnabled(false);
                if (acqCode != null && !acqCode.equals("") && (acqCode.equals("30") || acqCode.equals("53"))) {
                    StateName.setEnabled(false);
                }
            
        }
        // setSelected(true) above runs AVSDetailsFlagItemStateChanged, which sets this to true.
        // Clearing it here leaves it true only after a later tick by the user, the case
        // cmdAccept's optional-AVS branch tests.
        dynamicAvsSelected = false;
    }

    /**
     * Stores the value for popups as well as applying it to this dialog. Note that initComponents
     * already forces always-on-top to true.
     */
    public void setAlwaysOnTopFrm(boolean onTop){
        alwaysOnTop = onTop;
        setAlwaysOnTop(onTop);
    }
    
    /**
     * Blocks the caller until OK or Cancel, because the dialog is modal.
     */
    public void showWindow() {
        setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    public void initComponents() {
        // The logo image is loaded relative to MELVIRO_HOME, or relative to the working directory
        // when that property is not set.
        melviroHome = System.getProperty("MELVIRO_HOME");

        if (melviroHome == null) {
            melviroHome = ".";
        }

        // Same look-and-feel choice as initLookAndFeel, but without setting noColor, so popups
        // still use the red/green/blue colour unless initLookAndFeel is called later.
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
        AVSDetailsFlag = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        cardNumber = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        Cvv = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        expiryDate = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        Address1 = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        StartDate = new javax.swing.JTextField("");
        jLabel7 = new javax.swing.JLabel();
        Address2 = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        issueNumber = new javax.swing.JTextField("");
        jLabel9 = new javax.swing.JLabel();
        Zipcode = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        StateName = new javax.swing.JComboBox();
        cmdAccept = new javax.swing.JButton();
        cmdDecline = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();

        // The dialog is undecorated, so OK and Cancel are its only controls, and both only hide
        // it. The dispose setting would matter only for a close request made in code.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setUndecorated(true);
        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED, javax.swing.UIManager.getDefaults().getColor("Button.focus"), null));
        jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel1.setForeground(new java.awt.Color(102, 102, 255));
        jLabel1.setText(MessageResource.getMessage("C/TOnTextBoxToPopupKeyboard","Click/Touch on the textbox to popup a keyboard"));

        AVSDetailsFlag.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        AVSDetailsFlag.setText(MessageResource.getMessage("AVS","Address Verification Required (AVS)"));
        AVSDetailsFlag.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                AVSDetailsFlagItemStateChanged(evt);
            }
        });
        jLabel2.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel2.setText(MessageResource.getMessage("cardNumber","Card Number"));
        cardNumber.setBackground(BACKGROUND_COLOR);
        cardNumber.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        cardNumber.setForeground(FOREGROUND_COLOR);
        cardNumber.setSelectedTextColor(java.awt.Color.WHITE);
        cardNumber.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        // With listeners disabled the card number cannot be typed or touched. Its content must
        // then come from a caller writing to the public field.
        if (!setEventLisDisable) {
                cardNumber.addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                         cardNumberMouseClicked(evt);
                    }
                });
                cardNumber.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         // Tab order is reassigned each time the field gains focus, and Enter
                         // moves focus explicitly. The chain runs card number, expiry, start date,
                         // issue number, then state, CVV or OK depending on which are enabled.
                         cardNumber.setNextFocusableComponent(expiryDate);
                    }
                });
                cardNumber.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                               expiryDate.requestFocusInWindow();
                         }
                    }
                });
         } else {
                 cardNumber.setEnabled(false);
                 cardNumber.setEditable(false);
         }


        jLabel3.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel3.setText(MessageResource.getMessage("CVV","CVV"));
        // CVV and the address and zip fields start with the grey secondary background. enableAVS
        // or enableAVS1 switches them to the primary colour.
        Cvv.setBackground(BACKGROUND_COLOR_1);

        Cvv.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18)); // NOI18N
        Cvv.setSelectedTextColor(java.awt.Color.WHITE);
        Cvv.setForeground(FOREGROUND_COLOR);
        Cvv.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        if (!setEventLisDisable)
        {
                Cvv.addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                        CvvMouseClicked(evt);
                    }
                });
                Cvv.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         Cvv.setNextFocusableComponent(Address1);
                    }
                });
                Cvv.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                               Address1.requestFocusInWindow();
                         }
                    }
                });
        }else {
                Cvv.setEnabled(false);
                Cvv.setEditable(false);
        }

        jLabel4.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel4.setText(MessageResource.getMessage("expiryDate","Expiry Date (MMYY):"));
        expiryDate.setBackground(BACKGROUND_COLOR);
        expiryDate.setForeground(FOREGROUND_COLOR);
        expiryDate.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        expiryDate.setSelectedTextColor(java.awt.Color.WHITE);
        expiryDate.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        if (!setEventLisDisable) {
                expiryDate.addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                         expiryDateMouseClicked(evt);
                    }
                });
                expiryDate.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         expiryDate.setNextFocusableComponent(StartDate);
                    }
                });
                expiryDate.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                               StartDate.requestFocusInWindow();
                         }
                    }
                });
        } else {
                expiryDate.setEnabled(false);
                expiryDate.setEditable(false);
        }

        jLabel5.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel5.setText(MessageResource.getMessage("address1","Address1:"));

        Address1.setBackground(BACKGROUND_COLOR_1);

        Address1.setForeground(FOREGROUND_COLOR);
        Address1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18)); // NOI18N
        Address1.setSelectedTextColor(java.awt.Color.WHITE);
        Address1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        // Unlike the card, expiry and CVV fields, the address fields always get listeners. Their
        // popups still open only while flagInitKeyboard is true.
        Address1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                Address1MouseClicked(evt);
            }
        });
        Address1.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         Address1.setNextFocusableComponent(Address2);
                    }
        });
        Address1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent kevt) {
                 if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                       Address2.requestFocusInWindow();
                 }
            }
        });

        jLabel6.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel6.setText(MessageResource.getMessage("startDate","Start Date (MMYY):"));
        StartDate.setBackground(BACKGROUND_COLOR);
        StartDate.setForeground(FOREGROUND_COLOR);
        StartDate.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        StartDate.setSelectedTextColor(java.awt.Color.WHITE);
        StartDate.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        StartDate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                StartDateMouseClicked(evt);
            }
        });
        StartDate.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         StartDate.setNextFocusableComponent(issueNumber);
                    }
        });
        StartDate.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                               issueNumber.requestFocusInWindow();
                         }
                    }
        });

        jLabel7.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel7.setText(MessageResource.getMessage("address2","Address2:"));

        Address2.setBackground(BACKGROUND_COLOR_1);

        Address2.setForeground(FOREGROUND_COLOR);
        Address2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        Address2.setSelectedTextColor(java.awt.Color.WHITE);
        Address2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        Address2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                Address2MouseClicked(evt);
            }
        });

        Address2.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         Address2.setNextFocusableComponent(Zipcode);
                    }
        });
        Address2.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                               Zipcode.requestFocusInWindow();
                         }
                    }
        });

        jLabel8.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11)); // NOI18N
        jLabel8.setText(MessageResource.getMessage("issueNo","Issue No:"));

        issueNumber.setBackground(BACKGROUND_COLOR);

        issueNumber.setForeground(FOREGROUND_COLOR);
            issueNumber.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        issueNumber.setSelectedTextColor(java.awt.Color.WHITE);
        issueNumber.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        issueNumber.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                issueNumberMouseClicked(evt);
            }
        });
      // For acquirers 30 and 53, Tab and Enter from the issue number go to the state combo when it
      // is enabled, and to OK otherwise. The check happens at focus or key time, so it follows
      // later AVS changes.
      if (acqCode != null && !acqCode.equals("") && (acqCode.equals("30") || acqCode.equals("53"))) {
            issueNumber.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         if (StateName.isEnabled()) {
                            issueNumber.setNextFocusableComponent(StateName);
                         } else {
                            issueNumber.setNextFocusableComponent(cmdAccept);
                         }
                    }
            });
            issueNumber.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                             if (StateName.isEnabled()) {
                                  StateName.requestFocusInWindow();
                             } else {
                                  cmdAccept.requestFocusInWindow();
                             }
                         }
                    }
            });
      } else {
                // For other acquirers the next stop is the CVV when enabled, otherwise OK.
                issueNumber.addFocusListener(new java.awt.event.FocusAdapter() {
                        public void focusGained(java.awt.event.FocusEvent fevt) {
                             if (Cvv.isEnabled()) {
                                 issueNumber.setNextFocusableComponent(Cvv);
                             } else {
                                 issueNumber.setNextFocusableComponent(cmdAccept);
                             }
                        }
                });
                issueNumber.addKeyListener(new java.awt.event.KeyAdapter() {
                        public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                             if (Cvv.isEnabled()) {
                                  Cvv.requestFocusInWindow();
                             } else {
                                  cmdAccept.requestFocusInWindow();
                             }
                         }
                    }
                });
                        
      }

      // Hides the state label and combo unless the acquirer code is exactly "30" or "53".
      if (acqCode == null || acqCode.equals("") || (!(acqCode.equals("30") || acqCode.equals("53")))) {
           jLabel11.setVisible(false);
           StateName.setVisible(false);
      }

        // The placeholder is added first so index 0 always means no state chosen. disableAVS and
        // the selection below rely on that.
        try {
            StateName.addItem("State Name");

            // If STATENAME is null this throws. The catch prints it, and the combo holds only the
            // placeholder.
            STATENAME.keys();

            Set keySet = STATENAME.keySet();
            // TreeSet orders the keys naturally, for example "CA" before "NY". Keys of mixed types
            // would make it throw, leaving only the entries added before the failure.
            TreeSet sorted = new TreeSet<Object>(keySet);

            Iterator<Object> keysIterator = sorted.iterator() ;
            while(keysIterator.hasNext()){
               StateName.addItem(keysIterator.next());
            }
        } catch (Exception ex) {
              ex.printStackTrace();
        }

        System.out.println(":::::::::::::::::::: TESt 1 >>> :::::::::::::::::::::");
        
        jLabel11.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel11.setText(MessageResource.getMessage("StateName","State Name"));

        StateName.setSelectedIndex(0); // NOI18N
        StateName.setBackground(BACKGROUND_COLOR);

        StateName.setForeground(FOREGROUND_COLOR);
        StateName.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 13)); // NOI18N
        StateName.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        // The state combo sits between the issue number and the CVV in the Tab/Enter chain. It
        // goes to OK when the CVV is disabled.
        StateName.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         if (Cvv.isEnabled()) {
                             StateName.setNextFocusableComponent(Cvv);
                         } else {
                             StateName.setNextFocusableComponent(cmdAccept);
                         }
                    }
        });
        StateName.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                             if (Cvv.isEnabled()) {
                                  Cvv.requestFocusInWindow();
                             } else {
                                  cmdAccept.requestFocusInWindow();
                             }
                         }
                    }
        });

        System.out.println(":::::::::::::::::::: TESt 2>>> :::::::::::::::::::::");
        
        jLabel9.setFont(new java.awt.Font("Microsoft Sans Serif", 0, 11));
        jLabel9.setText(MessageResource.getMessage("zipCode","Zip Code"));
        Zipcode.setBackground(BACKGROUND_COLOR_1);

        Zipcode.setForeground(FOREGROUND_COLOR);
        Zipcode.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        Zipcode.setSelectedTextColor(java.awt.Color.WHITE);
        Zipcode.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        Zipcode.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ZipcodeMouseClicked(evt);
            }
        });
        Zipcode.addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent fevt) {
                         Zipcode.setNextFocusableComponent(cmdAccept);
                    }
        });
        Zipcode.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyPressed(java.awt.event.KeyEvent kevt) {
                         if (kevt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                              cmdAccept.requestFocusInWindow();
                         }
                    }
        });
        
        char firstok = ' ';
        String remainok = null;
        cmdAccept.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        String okButtonText = MessageResource.getMessage("ok","OK");
        // The first character of the localised label becomes the mnemonic, so with "OK" Alt+O
        // triggers the button. The label is split into that character and the rest for the
        // underlined HTML form.
        firstok = okButtonText.charAt(0);
        remainok = okButtonText.substring(1,okButtonText.length());

        // The HTML label is used only when a language is set and the label is longer than one
        // character. The mnemonic is set on the next line in every case.
        if ((LANGUAGE != null) && (!LANGUAGE.equals(""))) {
            if (!remainok.equals("")) {
                cmdAccept.setText("<html><b><u>" + firstok + "</u></b>" + remainok + "</html>");
                cmdAccept.setMnemonic(firstok);
            }
        }
        cmdAccept.setMnemonic(firstok);
        cmdAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAcceptActionPerformed(evt);
            }
        });

        char firstcancel = ' ';
        String remaincancel = null;

        cmdDecline.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        String cancelButtonText = MessageResource.getMessage("cancel","Cancel");
        firstcancel = cancelButtonText.charAt(0);
        remaincancel = cancelButtonText.substring(1,cancelButtonText.length());
        
        // Unlike OK, the Cancel button gets a mnemonic only when a language is set, and its label
        // is rewritten even when it is a single character.
        if ((LANGUAGE != null) && (!LANGUAGE.equals(""))) {
            cmdDecline.setText("<html><b><u>" + firstcancel + "</u></b>" + remaincancel + "</html>");
            cmdDecline.setMnemonic(firstcancel);
        }

        cmdDecline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeclineActionPerformed(evt);
            }
        });

        // A missing image file leaves the label without an icon rather than raising an error.
        jLabel10.setIcon(new javax.swing.ImageIcon(melviroHome+"/images/emboss_logo_small.JPG"));
        jLabel10.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.UIManager.getDefaults().getColor("Button.background"), null));
        
        // Fixed widths and gaps place the fields in two columns: card, expiry, start date, issue
        // number and state on the left, and CVV, address and zip on the right, with the logo and
        // buttons along the bottom.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        System.out.println(":::::::::::::::::::: TESt 3>>> :::::::::::::::::::::");
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(9, 9, 9)
                        .addComponent(jLabel10)
                        .addGap(56, 56, 56)
                        .addComponent(cmdAccept, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                        .addGap(39, 39, 39)
                        .addComponent(cmdDecline, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                                .addGap(25, 25, 25)
                                .addComponent(cardNumber, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 41, Short.MAX_VALUE)
                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(Cvv, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel11)
                                    .addComponent(jLabel8)
                                    .addComponent(jLabel4)
                                    .addComponent(jLabel6))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(StateName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(issueNumber, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                                    .addComponent(expiryDate, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                    .addComponent(StartDate))
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(35, 35, 35)
                                        .addComponent(jLabel5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addComponent(jLabel9)
                                            .addComponent(jLabel7))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)))
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(Zipcode)
                                    .addComponent(Address2, GroupLayout.Alignment.TRAILING)
                                    .addComponent(Address1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE))))
                        .addGap(275, 275, 275))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(243, 243, 243)
                        .addComponent(AVSDetailsFlag))
                    .addComponent(jLabel1))
                .addContainerGap()));
            
        System.out.println(":::::::::::::::::::: TESt 4>> :::::::::::::::::::::");
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 3, Short.MAX_VALUE)
                .addComponent(AVSDetailsFlag)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cardNumber, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(Cvv, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(expiryDate, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(Address1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(StartDate, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(Address2, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7))))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(issueNumber, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .addComponent(Zipcode, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel9))
                    .addComponent(jLabel8))
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(StateName, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel11)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(cmdDecline, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cmdAccept, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                        .addGap(21, 21, 21))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addContainerGap())))
        );

        // The panel is held at 510 by 370 pixels, and pack() sizes the dialog to that.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup( 
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 510, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 370, GroupLayout.PREFERRED_SIZE)
        );
        // Always-on-top is forced here. A later setAlwaysOnTopFrm call can change it and also
        // decides what popups use.
        setAlwaysOnTop(true);
        cardNumber.requestFocusInWindow();
        pack();
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return this.startDate;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a message, leaving the dialog
     * open. They cover the card number, the expiry date, the non-PCNP AVS fields, the PCNP rule
     * checks and then the start date. Only after all of them pass is the card string stored and
     * the dialog hidden.
     */
    private void cmdAcceptActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            String cNumber;

            String cardData_g;
            
            cNumber = cardNumber.getText().trim();

            // Card numbers must be 13 to 19 characters after trimming. For example, 16 digits pass
            // and a 12-digit number is rejected.
            if (cNumber.length() < 13 || cNumber.length() > 19) {
                JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideCardNumberBetweenDigits","Please provide card number between 13 to 19 digits."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Every character must be an ASCII digit, so spaces or dashes inside the number are
            // rejected.
            for (int i = 0; i < cNumber.length(); i++) {
                if (
                        cNumber.charAt(i) == '0' ||
                        cNumber.charAt(i) == '1' ||
                        cNumber.charAt(i) == '2' ||
                        cNumber.charAt(i) == '3' ||
                        cNumber.charAt(i) == '4' ||
                        cNumber.charAt(i) == '5' ||
                        cNumber.charAt(i) == '6' ||
                        cNumber.charAt(i) == '7' ||
                        cNumber.charAt(i) == '8' ||
                        cNumber.charAt(i) == '9'
                        )
                {

                } else {
                    JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideOnlyDigitsInCardNo","Please provide only digits in card number."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }

         // The trimmed expiry must be exactly four characters. Both "927" and "09275" fail here.
         if (expiryDate.getText().trim().length() != 4) {
                JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideMini4DigitsExpDate","Please provide minimum 4 digits expiry date."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                return;
         }

         String value = expiryDate.getText().trim();

         // Catches an inner space such as "09 7", which has length four after trimming.
         if (value.lastIndexOf(" ") != -1) {
               JOptionPane.showMessageDialog(this, MessageResource.getMessage("NotProvideSpaceInExpDate","Please do not provide any space in expiry date."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
               return;
         }

         for (int i = 0; i < value.length(); i++) {
                if (
                       value.charAt(i) == '0' ||
                       value.charAt(i) == '1' ||
                       value.charAt(i) == '2' ||
                       value.charAt(i) == '3' ||
                       value.charAt(i) == '4' ||
                       value.charAt(i) == '5' ||
                       value.charAt(i) == '6' ||
                       value.charAt(i) == '7' ||
                       value.charAt(i) == '8' ||
                       value.charAt(i) == '9'
                      )
                {

                } else {
                    JOptionPane.showMessageDialog(this, MessageResource.getMessage("giveOnlyDigitsInExpDate","Please give only digits in expiry date"), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
         }

         // Expiry is entered as MMYY and stored as YYMM. For example, "0927" becomes "27" + "09" =
         // "2709".
         String value1 = expiryDate.getText().trim();
         String part1 = value1.substring(0,2);
         String part2 = value1.substring(2,4);

         String finalVal = part2 + part1;

         setExpDate(finalVal);

         // Outside PCNP mode, a sale with mandatory AVS needs both CVV and zip, and the CVV must
         // be 3 or 4 digits with no spaces. The XPI card-reader flag skips all of these checks.
         if (!isRefund && avsDetailsMandatory && !iPPCNP) {
               if (!XPIInterfaceCardReader) {
                    if (Cvv.getText().trim().equals("") || Zipcode.getText().trim().equals("")) {
                       JOptionPane.showMessageDialog(this, MessageResource.getMessage("enterAddrVerificationDetails","Please enter address verification details."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                       return;
                    }
                }
                String cvvVal = Cvv.getText().trim();
                
                if (!XPIInterfaceCardReader) {
                    if (cvvVal.length() != 3 && cvvVal.length() != 4) {
                       JOptionPane.showMessageDialog(this, MessageResource.getMessage("provideCVV3To4Digits","Please provide CVV 3 to 4 digits."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                       return;
                    }

                    if (cvvVal.lastIndexOf(" ") != -1) {
                       JOptionPane.showMessageDialog(this, MessageResource.getMessage("notProvideAnySpaceInCVVDetail","Please do not provide any space in CVV detail."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                       return;
                    }

                    for (int i = 0; i < cvvVal.length(); i++) {
                        if (
                              cvvVal.charAt(i) == '0' ||
                              cvvVal.charAt(i) == '1' ||
                              cvvVal.charAt(i) == '2' ||
                              cvvVal.charAt(i) == '3' ||
                              cvvVal.charAt(i) == '4' ||
                              cvvVal.charAt(i) == '5' ||
                              cvvVal.charAt(i) == '6' ||
                              cvvVal.charAt(i) == '7' ||
                              cvvVal.charAt(i) == '8' ||
                              cvvVal.charAt(i) == '9'
                             )
                        {

                        } else {
                             JOptionPane.showMessageDialog(this, MessageResource.getMessage("enterOnlyDigitsInCVVDetail","Please enter only digits in CVV detail."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                             return;
                        }
                    }
                }
         }

        System.out.println("iPPCNP ::"+iPPCNP);
        System.out.println("avsDetailsMandatory ::"+avsDetailsMandatory);
        System.out.println("isRefund ::"+isRefund);
        System.out.println("useAVS ::"+useAVS);
        System.out.println("dynamicAvsSelected ::"+dynamicAvsSelected);

        // In PCNP mode the CVV problems do not block OK. They set flags that clear accepted after
        // the dialog hides. Both flags are reset on every press so an earlier attempt does not
        // leak into this one.
        if( iPPCNP ) {
            cvvNotEntered = false;
            cvvInvalid = false;
            // Optional AVS that the user ticked. At least one of CVV, zip and the two address
            // lines must be filled, and a CVV, when given, must have the length the issuer
            // requires.
            if(((!avsDetailsMandatory) && (!useAVS) && dynamicAvsSelected) == true)
            {
                if (Cvv.getText().trim().equals("") && Zipcode.getText().trim().equals("") && Address1.getText().trim().equals("") && Address2.getText().trim().equals("") ) {
                    JOptionPane.showMessageDialog(this,"Please enter address verification details." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                
                if (Cvv.getText() != null && !Cvv.getText().trim().equals("")) {
                    // getIssuerCode returns "" when the lookup fails, which never equals
                    // issuerCodeForAMEX, so the three-digit rule then applies.
                    String issuercode = getIssuerCode(cardNumber.getText().trim());
                    System.out.println("Issuer code is ::: "+issuercode);
                    String cvvVal = Cvv.getText().trim();
                    if(issuercode.equals(issuerCodeForAMEX)) {
                        // it's an AMEX card. So, entered length must be 4 or 0
                        if(cvvVal.length() != 4 )
                            cvvInvalid = true;
                    }
                    else {
                        if(cvvVal.length() != 3 )
                            cvvInvalid = true;
                    }
                }
            }
            else if( (!isRefund) && avsDetailsMandatory && (!useAVS) )
            {
                if (Cvv.getText().trim().equals("")) {
                    cvvNotEntered = true;
                }

                if (Zipcode.getText().trim().equals("")) {
                    JOptionPane.showMessageDialog(this,"Please enter address verification details." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                String issuercode = getIssuerCode(cardNumber.getText().trim());
                System.out.println("Issuer code is ::: "+issuercode);

                String cvvVal = Cvv.getText().trim();
                if(issuercode.equals(issuerCodeForAMEX))
                {
                    // it's an AMEX card. So, entered length must be 4 or 0
                    if(cvvVal.length() != 4 )
                        cvvInvalid = true;
                }
                else
                {
                    if(cvvVal.length() != 3 )
                        cvvInvalid = true;
                }
            }
            else if( (!isRefund) && avsDetailsMandatory && useAVS )
            {
                // Rules 0, 3 and 5 share one CVV length check after their field checks. Rules 1, 2
                // and 4 are checked in the blocks after this one.
                if( avsrul == 0 || avsrul == 3 || avsrul == 5 )
                {
                    if( (avsrul == 0) || (avsrul == 5) )
                    {
                        if (Cvv.getText().trim().equals("")) {
                            cvvNotEntered = true;
                        }

                        // && binds tighter than ||, so this fails when the zip is empty or when
                        // both address lines are empty. Rules 0 and 5 need the zip plus at least
                        // one address line.
                        if (Zipcode.getText().trim().equals("") || Address1.getText().trim().equals("") && Address2.getText().trim().equals("") ) {
                            JOptionPane.showMessageDialog(this,"Please enter address verification details." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                    }
                    else
                    {
                        if (Cvv.getText().trim().equals("")) {
                            System.out.println("33333333333333333333333333333333333333333");
                            cvvNotEntered = true;
                        }

                        // Rule 3 fails only when zip and both address lines are all empty, so any
                        // one of them is enough.
                        if ( Zipcode.getText().trim().equals("") && Address1.getText().trim().equals("") && Address2.getText().trim().equals("") ) {
                            JOptionPane.showMessageDialog(this,"Please enter address verification details." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    }

                    String issuercode = getIssuerCode(cardNumber.getText().trim());
                    System.out.println("Issuer code is ::: "+issuercode);

                    String cvvVal = Cvv.getText().trim();
                    if(issuercode.equals(issuerCodeForAMEX))
                    {
                        // it's an AMEX card. So, entered length must be 4 or 0
                        if(cvvVal.length() != 4 )
                            cvvInvalid = true;
                    }
                    else
                    {
                        if(cvvVal.length() != 3 )
                            cvvInvalid = true;
                    }
                }
                
                // Rule 1 needs only the zip, matching the fields enableAVS1 enables for it.
                if( avsrul == 1 )
                {
                    
                     if(Cvv.getText().trim().equals("")) {
                        System.out.println("444444444444444444444444444444444444444444444444");
                        cvvNotEntered = true;
                    }
                    
                    if(Zipcode.getText().trim().equals("")) {
                        JOptionPane.showMessageDialog(this,"Please enter address verification details...." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }    
                
                // Rule 2 needs at least one address line. The zip is not checked because
                // enableAVS1 disables it for this rule.
                if( avsrul == 2 )
                {
                    if(Cvv.getText().trim().equals("")) {
                        System.out.println("5555555555555555555555555555555555555555");
                        cvvNotEntered = true;
                    }
                    
                    if(Address1.getText().trim().equals("") && Address2.getText().trim().equals("")) {
                        JOptionPane.showMessageDialog(this,"Please enter address verification details...." , "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
                
                // Rule 4 enables only the CVV, so the only check is a flag for an empty CVV.
                if( avsrul == 4 )
                {
                    if( Cvv.getText().trim().equals("") ) {
                           System.out.println("66666666666666666666666666666666666666666666666666");
                           cvvNotEntered = true;
                    }
                }

                // Every rule outside 0, 3 and 5, including 1, 2, 4 and unknown values, gets the
                // CVV length check here. For example, with rule 4 and a three-digit CVV on a card
                // whose issuer code matches issuerCodeForAMEX, cvvInvalid becomes true.
                if( avsrul != 5 && avsrul != 0 && avsrul != 3) {
                    String issuercode = getIssuerCode(cardNumber.getText().trim());
                    System.out.println("Issuer code is ::: "+issuercode);

                    String cvvVal = Cvv.getText().trim();
                    if(issuercode.equals(issuerCodeForAMEX)) {
                        // it's an AMEX card. So, entered length must be 4 or 0
                        if(cvvVal.length() != 4 )
                            cvvInvalid = true;
                    }
                    else {
                        if(cvvVal.length() != 3 )
                            cvvInvalid = true;
                    }
                }
            }
        }
        
        accepted = true;

        String sDate;

        // Start date is optional. When present it must be exactly four digits with no spaces, and
        // it is reordered like the expiry date, so "0124" is stored as "2401".
        if (!StartDate.getText().trim().equals("") && StartDate.getText() != null) {
            sDate = StartDate.getText().trim();

            if (sDate.length() != 4) {
                 JOptionPane.showMessageDialog(this, MessageResource.getMessage("enterStartDateExactly4DigitsOrLeaveItBlank","Please enter start date exactly 4 digits or leave it blank."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                 return;
            }

            if (sDate.lastIndexOf(" ") != -1) {
                    JOptionPane.showMessageDialog(this, MessageResource.getMessage("notProvideAnySpaceInStartDate","Please do not provide any space in start date."), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                    return;
            }

            for (int i = 0; i < sDate.length(); i++) {
                if (
                       sDate.charAt(i) != '0' &&
                       sDate.charAt(i) != '1' &&
                       sDate.charAt(i) != '2' &&
                       sDate.charAt(i) != '3' &&
                       sDate.charAt(i) != '4' &&
                       sDate.charAt(i) != '5' &&
                       sDate.charAt(i) != '6' &&
                       sDate.charAt(i) != '7' &&
                       sDate.charAt(i) != '8' &&
                       sDate.charAt(i) != '9'
                     )
                {
                        JOptionPane.showMessageDialog(this, MessageResource.getMessage("giveOnlyDigitsInStartDate","Please give only digits in start date"), "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
                        return;           
                }
            }

            String part11 = sDate.substring(0,2);
            String part21 = sDate.substring(2,4);

            String finalVal1 = part21 + part11;

            setStartDate(finalVal1);
        }

        SimpleDateFormat dformat = new java.text.SimpleDateFormat("yyMM");

        accepted = true;

        // Fields are joined with the ASCII unit separator (0x1F), which also leads the string. A
        // 16-digit card with expiry "0927" gives separator, card, separator, "2709". An issue
        // number is appended as typed and the start date in YYMM form. When the issue number is
        // empty, the start date takes the third position.
        cardData_g = '\u001f' + cardNumber.getText().trim() + '\u001f' + getExpDate();

        if (!issueNumber.getText().trim().equals("")) {
            cardData_g += '\u001f' + issueNumber.getText();
        }

        if (!StartDate.getText().trim().equals("")) {
            cardData_g += '\u001f' + getStartDate();
        }

        setCardDetails(cardData_g);
                
        // Hiding ends the modal wait, but the rest of this handler still runs, so the CVV flags
        // below can turn accepted back to false.
        setVisible(false);
        
        // A missing CVV takes precedence, so at most one of the two CVV messages is shown.
        if( iPPCNP && cvvNotEntered == true )
        {
            accepted = false;
            JOptionPane.showMessageDialog(this, "CVV NOT Entered", "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
        }
        
        if( iPPCNP && cvvInvalid == true && cvvNotEntered == false )
        {
            accepted = false;
            JOptionPane.showMessageDialog(this, "CVV INVALID", "YESEFTInterface", JOptionPane.INFORMATION_MESSAGE);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Holds the string built by cmdAccept. Callers should read it only when accepted is true,
     * since Cancel leaves any earlier value in place.
     */
    public void setCardDetails(String cardData) {
        this.cardDataStr = cardData;
    }

    public String getCardDetails() {
        return this.cardDataStr;
    }

    /**
     * Opens a numeric popup with a new parentless JDialog as owner and copies its result into the
     * field when setVisible returns. The popup result replaces whatever was typed before.
     */
    private void cardNumberMouseClicked(java.awt.event.MouseEvent evt) {
        String cardNum = "";
        JDialog jDialog = new JDialog();
        InputAskerForNumber inp = new InputAskerForNumber(jDialog,MessageResource.getMessage("cardNumber","Card Number")  );
        inp.setInputAskerForNumberPosition();
        // Follows the same colour choice as every popup: a look and feel when initLookAndFeel was
        // called on this dialog, otherwise the stored RGB colour.
        if(noColor.equals("colorNotSet")) {
            inp.initLookAndFeel();
        } else {
            inp.setColor(red,green,blue);
        }
        inp.setAlwaysOnTop(alwaysOnTop);
        inp.setVisible(true);
        cardNum = inp.getNumberToReturn();
        int len = cardNum.length();
        cardNumber.setText(cardNum);
    }

    /**
     * Whatever the popup returns goes into the field unchanged. Format checks happen only when OK
     * is pressed.
     */
    private void expiryDateMouseClicked(java.awt.event.MouseEvent evt) {
        String expiryDt = "";
        JDialog jDialog = new JDialog();
        InputAskerForNumber inp = new InputAskerForNumber(jDialog,MessageResource.getMessage("expiryDate","Expiry Date") );
        inp.setInputAskerForNumberPosition();
        if(noColor.equals("colorNotSet")) {
          inp.initLookAndFeel();
        } else {
          inp.setColor(red,green,blue);
        }
        inp.setAlwaysOnTop(alwaysOnTop);
        inp.setVisible(true);
        expiryDt = inp.getNumberToReturn();
        int len = expiryDt.length();
        expiryDate.setText(expiryDt);
    }

    /**
     * Clearing the popup input leaves the start date empty, which cmdAccept treats as no start
     * date.
     */
    private void StartDateMouseClicked(java.awt.event.MouseEvent evt) {
        String startDt = "";
        JDialog jDialog = new JDialog();
        InputAskerForNumber inp = new InputAskerForNumber(jDialog,MessageResource.getMessage("startDate","Start Date") );
        inp.setInputAskerForNumberPosition();
        if(noColor.equals("colorNotSet")) {
            inp.initLookAndFeel();
        } else {
            inp.setColor(red,green,blue);
        }
        inp.setAlwaysOnTop(alwaysOnTop);
        inp.setVisible(true);
        startDt = inp.getNumberToReturn();
        StartDate.setText(startDt);
    }

    /**
     * Only the first two characters of the popup result are kept, so "123" becomes "12" and "7"
     * stays "7".
     */
    private void issueNumberMouseClicked(java.awt.event.MouseEvent evt) {
        String issueNum = "";
        JDialog jDialog = new JDialog();
        InputAskerForNumber inp = new InputAskerForNumber(jDialog, MessageResource.getMessage("issueNumber","Issue Number"));

        inp.setInputAskerForNumberPosition();
        if(noColor.equals("colorNotSet")) {
            inp.initLookAndFeel();
        } else {
            inp.setColor(red,green,blue);
        }
        inp.setAlwaysOnTop(alwaysOnTop);
        inp.setVisible(true);
        issueNum = inp.getNumberToReturn();
        int length = issueNum.length();
        if (length > 2)
          issueNumber.setText(issueNum.substring(0,2) );
        else
          issueNumber.setText(issueNum);
    }
    
    /**
     * Opens the numeric popup only while the AVS checkbox is selected. Otherwise a click on the
     * CVV does nothing.
     */
    private void CvvMouseClicked(java.awt.event.MouseEvent evt){
        if (flagInitKeypad) {
            JDialog jDialog = new JDialog();
            InputAskerForNumber inp = new InputAskerForNumber(jDialog, MessageResource.getMessage("creditCardVerificationNo","Credit Card Verification Number") );
            inp.setInputAskerForNumberPosition();
            if(noColor.equals("colorNotSet")) {
                inp.initLookAndFeel();
            } else {
                inp.setColor(red,green,blue);
            }
            inp.setAlwaysOnTop(alwaysOnTop);
            inp.setVisible(true);
            Cvv.setText(inp.getNumberToReturn());
        }
    }
    
   /**
    * Colours only the popup's main panel. With no earlier setColor call the stored RGB is 0,0,0,
    * so the panel turns black.
    */
   public void setKeyBoardColors(KeyBoard kb) {
       kb.jPanel1.setBackground(new Color(red,green,blue));
   }

    /**
     * The keyboard popup opens only while flagInitKeyboard is true, and its returned text replaces
     * the field content.
     */
    private void Address1MouseClicked(java.awt.event.MouseEvent evt) {
        if (flagInitKeyboard) {
            JDialog jDialog = new JDialog();
            KeyBoard kb = new KeyBoard(jDialog, MessageResource.getMessage("addressLine1","Address Line 1"));

            kb.setKeyBoardPosition();
            if(noColor.equals("colorNotSet")) {
                kb.initLookAndFeel();
            } else {
                setKeyBoardColors(kb);
            }
            kb.setAlwaysOnTop(alwaysOnTop);
            kb.setVisible(true);

            String addressline1 = kb.getStringToReturn();
            Address1.setText(addressline1);
        }
    }

    /**
     * Same flow as Address1MouseClicked, writing to the second address line.
     */
    private void Address2MouseClicked(java.awt.event.MouseEvent evt) {
        if (flagInitKeyboard) {
            JDialog jDialog = new JDialog();
            KeyBoard kb = new KeyBoard(jDialog, MessageResource.getMessage("addressLine2","Address Line 2"));

            kb.setKeyBoardPosition();
            if(noColor.equals("colorNotSet")) {
                kb.initLookAndFeel();
                
            } else {
                setKeyBoardColors(kb);
            }
            kb.setAlwaysOnTop(alwaysOnTop);
            kb.setVisible(true);

            String addressline2 = kb.getStringToReturn();
            Address2.setText(addressline2);
        }
    }

    /**
     * The zip uses the full keyboard rather than the numeric popup, so letters can be entered.
     */
    private void ZipcodeMouseClicked(java.awt.event.MouseEvent evt) {
        if (flagInitKeyboard) {
            JDialog jDialog = new JDialog();
            KeyBoard kb = new KeyBoard(jDialog, MessageResource.getMessage("zipcode","Zip code"));

            kb.setKeyBoardPosition();
            if(noColor.equals("colorNotSet")) {
                kb.initLookAndFeel();
            } else {
                setKeyBoardColors(kb);
            }
            kb.setAlwaysOnTop(alwaysOnTop);
            kb.setVisible(true);

            String zipcode = kb.getStringToReturn();
            Zipcode.setText(zipcode);
        }
    }
       

    /**
     * Only sets the result flag and hides the dialog. Field text and any earlier card string stay
     * as they were.
     */
    private void cmdDeclineActionPerformed(java.awt.event.ActionEvent evt) {
        accepted = false;
        setVisible(false);
    }

    /**
     * State change 1 is ItemEvent.SELECTED. Selecting opens the verification fields, through
     * enableAVS1 when useAVS is set and enableAVS otherwise. Deselecting clears them.
     */
    private void AVSDetailsFlagItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == 1) {
            flagInitKeypad = true;
            flagInitKeyboard = true;
            dynamicAvsSelected = true;

            if (useAVS) {
                enableAVS1();
            } else {
                enableAVS();
            }
        } else {
            flagInitKeypad = false;
            flagInitKeyboard = false;
            dynamicAvsSelected = false;
            disableAVS();
        }
    }

    /**
     * Enables every verification field in the primary colour. The CVV stays disabled while
     * setEventLisDisable is true. The state combo is enabled only for acquirers 30 and 53.
     * setEditable(false) calls made by enableAVS1 are not undone here.
     */
    public void enableAVS() {
            Cvv.setBackground(BACKGROUND_COLOR);
            if (!setEventLisDisable){
                Cvv.setEnabled(true);
            } else{
                Cvv.setEnabled(false);
            }

            Address1.setBackground(BACKGROUND_COLOR);
            Address1.setEnabled(true);

            Address2.setBackground(BACKGROUND_COLOR);
            Address2.setEnabled(true);

            Zipcode.setBackground(BACKGROUND_COLOR);
            Zipcode.setEnabled(true);

            if (acqCode != null && !acqCode.equals("") && (acqCode.equals("30") || acqCode.equals("53"))) {
                StateName.setBackground(BACKGROUND_COLOR);
                StateName.setEnabled(true);
            }

    }
    
      /**
       * Each independent if hides the AVS checkbox and opens only the fields its rule uses. Rules
       * 1, 2 and 4 also make the unused fields read-only. For example, rule 2 enables CVV and both
       * address lines and locks the zip.
       */
      public void enableAVS1() { 
          
          if( avsrul == 0 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                enableAVS();
          }  
          
          if( avsrul == 1 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                Cvv.setBackground(BACKGROUND_COLOR);
                Cvv.setEnabled(true);
                Address1.setEnabled(false);
                Address1.setEditable(false);
                Address2.setEnabled(false);
                Address2.setEditable(false);
                Zipcode.setBackground(BACKGROUND_COLOR);
                Zipcode.setEnabled(true);
          }
          
          if( avsrul == 2 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                Cvv.setBackground(BACKGROUND_COLOR);
                Cvv.setEnabled(true);
                Address1.setBackground(BACKGROUND_COLOR);
                Address1.setEnabled(true);
                Address2.setBackground(BACKGROUND_COLOR);
                Address2.setEnabled(true);
                Zipcode.setEnabled(false);
                Zipcode.setEditable(false);
          }
          
          if( avsrul == 3 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                enableAVS();
                
          }
          
          if( avsrul == 4 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                Cvv.setBackground(BACKGROUND_COLOR);
                Cvv.setEnabled(true);
                Address1.setEnabled(false);
                Address2.setEnabled(false);
                Zipcode.setEnabled(false);
                Address1.setBackground(BACKGROUND_COLOR_1);
                Address2.setBackground(BACKGROUND_COLOR_1);
                Zipcode.setBackground(BACKGROUND_COLOR_1);
                Address1.setEditable(false);
                Address2.setEditable(false);
                Zipcode.setEditable(false);
          }
          
          if( avsrul == 5 ) {
                AVSDetailsFlag.setVisible(false);
                AVSDetailsFlag.setEnabled(false);
                enableAVS();
                
          }
            
    }

    /**
     * Clears the address and zip text and greys them out. The CVV is cleared only when listeners
     * are enabled; otherwise any CVV text already present is kept. For acquirers 30 and 53 the
     * state combo is reset to its placeholder and disabled.
     */
    public void disableAVS() {
            
            if (!setEventLisDisable){
                Cvv.setText("");
                Cvv.setBackground(BACKGROUND_COLOR_1);
                Cvv.setEnabled(false);
            } else {
                if(Cvv.getText().equals("")){
                    Cvv.setBackground(BACKGROUND_COLOR_1);
                    Cvv.setEnabled(false);
                }
            }

            Address1.setText("");
            Address1.setBackground(BACKGROUND_COLOR_1);
            Address1.setEnabled(false);

            Address2.setText("");
            Address2.setBackground(BACKGROUND_COLOR_1);
            Address2.setEnabled(false);

            Zipcode.setText("");
            Zipcode.setBackground(BACKGROUND_COLOR_1);
            Zipcode.setEnabled(false);

            if (acqCode != null && !acqCode.equals("") && (acqCode.equals("30") || acqCode.equals("53"))) {
                StateName.setSelectedIndex(0);
                StateName.setBackground(BACKGROUND_COLOR_1);
                StateName.setEnabled(false);
            }

    }

    
    /**
     * Finds the issuer whose card range covers the number, using the "ISSDS" entry in the terminal
     * data and CardUtils.getRangeDetailsForPAN. Any exception along the way, such as a missing
     * terminal or entry, is printed, and the empty string is returned.
     */
    public String getIssuerCode(String cardNo) {
        String issuerCode = "";
    try
    {
        EFTIssuerDataSetList list = ((EFTIssuerDataSetList) terminal.terminalData.get("ISSDS"));
        EFTIssuerDataSet[] issuerDataset = list.getEFTIssuerDataSet();
        EFTIssuerDataSet rangeDetails = CardUtils.getRangeDetailsForPAN(cardNo, issuerDataset);
        issuerCode = rangeDetails.getCode();
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
        return issuerCode;
    }
    
    // Variables declaration
    public javax.swing.JTextField Address1;
    public javax.swing.JTextField Address2;
    /**
     * The checkbox listener is the only code that sets flagInitKeypad, flagInitKeyboard and
     * dynamicAvsSelected to true.
     */
    private javax.swing.JCheckBox AVSDetailsFlag;
    public javax.swing.JTextField Cvv;
    public javax.swing.JTextField StartDate;
    public javax.swing.JComboBox StateName;
    public javax.swing.JTextField Zipcode;
    /**
     * Public so a caller can prefill or read the raw number. This matters when setEventLisDisable
     * leaves the field without input listeners.
     */
    public javax.swing.JTextField cardNumber;
    private javax.swing.JButton cmdAccept;
    private javax.swing.JButton cmdDecline;
    public javax.swing.JTextField expiryDate;
    public javax.swing.JTextField issueNumber;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    public javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    public javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    public javax.swing.JPanel jPanel1;
    
    
// End of variables declaration
      
}
