/*
 * Modal, undecorated referral dialog that shows card number, amount, an optional merchant ID and
 * two referral telephone numbers, and collects an authorization code. The constructor fixes the
 * colours, referral mode and merchant-ID flag, then initComponents builds an absolute layout whose
 * Accept, Decline, Enter-key and on-screen-keyboard handlers all act on the AuthorizationCode
 * field. Callers fill the public labels, may call the flag setters, setColor or initLookAndFeel
 * and the positioning method, then call showWindow, which returns only after dispose. At that
 * point accepted tells whether the code was accepted. TOP, LEFT and FULLSCREEN are static, so
 * every instance shares them.
 */
package yes.yeseft.server.swingevt;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import yes.yeseft.server.MessageResource;

/**
 * Call Your Bank referral dialog.
 * Shows the card number, amount and referral telephone numbers
 * and asks the clerk for an authorization code.
 */
public class CallYourBankFrm extends javax.swing.JDialog implements KeyListener {

    /** Creates new form CallYourBankFrm */
    public CallYourBankFrm(JDialog jd, int refMode, boolean midflag) {
    	// Passing true makes the dialog modal, so setVisible(true) in showWindow blocks the caller
    	// until one of the handlers calls dispose.
    	super(jd,true);
    	this.referralMode=refMode;
        this.midFlag = midflag;
    	// The OS name picks the text colour; field initializers have already run, so these
    	// assignments override the declared BLACK/WHITE defaults.
    	String nameOS = "os.name";  
        String nameOS1 = System.getProperty(nameOS);
        if (nameOS1 != null && nameOS1.length() > 0) {
        	String nameOS2 = nameOS1.substring(0,3);
        	// Example: "Windows 10" gives "Win" and white text, while "Linux" gives "Lin" and
        	// black text; the blue background is the same in every branch.
        	if (nameOS2.equals("Win")) {
        		FOREGROUND_COLOR = new Color(255,255,255);
        		BACKGROUND_COLOR = new Color(51,102, 255);
        	} else {
        		BACKGROUND_COLOR = new Color(51,102, 255);
        		FOREGROUND_COLOR = new Color(0,0,0);
        	}
        } else {
        	FOREGROUND_COLOR = new Color(255,255,255);
    		BACKGROUND_COLOR = new Color(51,102, 255);
        }
	    // Must run after the colour and midFlag assignments, because initComponents reads both
	    // when it styles the title, the code field and the merchant-ID label.
	    initComponents();
    }
	
    /**
     * Because the dialog is modal, this call does not return until Accept, Enter or Decline
     * disposes the dialog.
     */
    public void showWindow(){
        this.setVisible(true) ;
    }
    
    public void setCallYourBankFrmPosition() {
    	// TOP 200 with LEFT 270 counts as the default and centres the dialog, as does FULLSCREEN;
    	// any other pair places the dialog at exactly those screen coordinates.
    	if (CallYourBankFrm.TOP == 200 && CallYourBankFrm.LEFT == 270) {
			setLocationRelativeTo(null);
		} else if (CallYourBankFrm.FULLSCREEN) {
			setLocationRelativeTo(null);
		} else {
			setLocation(CallYourBankFrm.LEFT, CallYourBankFrm.TOP);
		}
    }
    
    /**
     * The value is also stored so that each on-screen keyboard opened later from this dialog gets
     * the same always-on-top setting.
     */
    public void setAlwaysOnTopFrm(boolean alwaysOnTop) {
    	this.alwaysOnTop = alwaysOnTop;
    	this.setAlwaysOnTop(alwaysOnTop);
    }
    
    public void initLookAndFeel() {
    	// Setting this marker makes the keyboard handlers switch the keyboard's look and feel
    	// instead of painting its panel with the stored RGB values.
    	noColor = "noColorSet";
    	intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        // The index is always (2 + 1) mod the number of installed looks: with 4 installed it picks
        // index 3, and with 3 installed it wraps to index 0.
        intLAF = (intLAF + 1) % looks.length;
        // next look and feel
        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            // Re-skins the components that already exist; without this call only components
            // created afterwards would use the new look and feel.
            SwingUtilities.updateComponentTreeUI(CallYourBankFrm.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The values are kept so that keyboards opened later get the same panel colour, unless
     * initLookAndFeel has set the noColor marker.
     */
    public void setColor(int red,int green,int blue) {
    	this.red = red;
        this.green = green;
        this.blue = blue;

        jPanel1.setBackground(new Color(red, green, blue));
        jPanel2.setBackground(new Color(red, green, blue));
    }
    
    private UIManager.LookAndFeelInfo[] looks;
    private int intLAF;
    
    /**
     * Set to true only on the successful Accept or Enter paths; Decline leaves it unchanged, so a
     * fresh dialog that is declined reports false.
     */
    public boolean accepted ;
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    
    private void initComponents() {
    	//jPanel1 for top component
       jPanel1 = new JPanel();
       
    	//jLabel1 for Main Dialog title
       jLabel1 = new JLabel();
       
       //jButton1 for Decline button on main "Call Your Bank"  Dialog box     
       jButton1 = new JButton();
       
       //jButton2 for Accept button on main "Call Your Bank"  Dialog box       
       jButton2 = new JButton();
       
       //jPanel2 for center component / main referral info box
       jPanel2 = new JPanel();
       
       
       //jLabel2 for Card number:  
       jLabel2 = new JLabel();
       
       //jLabel3  for Amount:  
       jLabel3 = new JLabel();
       
       //jLabel4 for Merchant ID:
       jLabel4 = new JLabel();
       
       //lblCardNumber for Value of Cardnumber
       lblCardNumber = new javax.swing.JLabel();
       
       //lblAmount for Value of Amount
       lblAmount = new javax.swing.JLabel();
       
       //jLabel6 for Value next to jLabel4
       jLabel6 = new JLabel();
       
       //jLabel8 for Click/Touch on Text box to popup a keyboard
       jLabel8 = new JLabel();
       
       //jLabel9 for Authorisation Code: prompt next to <textbox>
       jLabel9 = new JLabel();
       
       //jLabel10 for Referral Telephone 1: prompt next to telephone Number
       jLabel10 = new JLabel();
       
       //jLabel11 for Referral Telephone 2: prompt next to telephone Number
       jLabel11 = new JLabel();
       
       //values of Referral Telephone 1 and 2
       refTele1 = new JLabel();
       refTele2 = new JLabel();
       
       //text field holding the Authorisation Code
       AuthorizationCode = new JTextField();
       
       cmdForceOnLine = new JButton();
       cmdForceOnLine.setFont(new Font("Microsoft Sans Serif", 1, 17));
       cmdForceOnLine.setText(MessageResource.getMessage("ok","OK"));
       cmdForceOnLine.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               cmdForceOnLineActionPerformed(evt);
           }
       });
       
       
       //keyboard button KBT that pops up the on-screen keyboard
       KBT = new javax.swing.JButton();
       // Icon path is $MELVIRO_HOME/images/keyboard1.jpg. If the variable is unset, the path is
       // relative to the working directory.
       String yesPayhome = System.getenv("MELVIRO_HOME");
       if (yesPayhome == null) {
           yesPayhome = ".";
       }
       String path = yesPayhome + "/images/keyboard1.jpg";
       // The icon is loaded from the file path given above.
       ImageIcon img = new ImageIcon(path);

       System.out.println("------ img ::"+img);
       KBT.setIcon(img);
       

       // The keyboard button and a mouse click on the code field open the same on-screen keyboard.
       KBT.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(java.awt.event.ActionEvent evt) {
               AuthorizationCodeActionPerformed(evt);
           }
       });      
              
       lblCardNumber.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 16));
       
       lblAmount.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 16));
       // Shown until the caller writes the real amount into the public lblAmount label.
       lblAmount.setText("0.00");
       
       jLabel6.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 16));
       
       refTele1.setFont(new Font("Microsoft Sans Serif", 1, 16));
       
       refTele2.setFont(new Font("Microsoft Sans Serif", 1, 16));
                  
       
       // Must come before pack, since a window can only be made undecorated while it is not yet
       // displayable, and pack makes it displayable.
       setUndecorated(true);
       jPanel1.setBorder(BorderFactory.createEtchedBorder(new Color(0, 0, 0), null));
       jPanel2.setBorder(BorderFactory.createEtchedBorder());
       getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
       
       jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
       
       //jLabel1 setting for Main title Dialog "Call Your Bank"
       jLabel1.setBackground(BACKGROUND_COLOR); 
       jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 12));
       jLabel1.setForeground(FOREGROUND_COLOR); 
       jLabel1.setText(MessageResource.getMessage("callYourBank","Call Your Bank"));
       jLabel1.setOpaque(true);
       // The title runs across the full 480-pixel width as a coloured bar at the very top of the
       // outer panel.
       jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 17));
       
       
       //jButton1 setting for Decline button
       jButton1.setFont(new java.awt.Font("Tahoma", 1, 14));
       jButton1.setText(MessageResource.getMessage("decline","Decline"));
       jButton1.setMnemonic('D');
       jButton1.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(java.awt.event.ActionEvent evt) {
               cmdDeclineActionPerformed(evt);
           }
       });
       // Decline sits on the right and Accept at x=50 on the left, both 40 pixels below the bottom
       // edge of the info panel (30 + 250).
       jPanel1.add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 290, 110, 50));
      
       //jButton2 setting for Accept button on main "Call Your Bank" referral box 
       jButton2.setFont(new java.awt.Font("Tahoma", 1, 14));      
       
       jButton2.setText(MessageResource.getMessage("accept","Accept"));
       jButton2.setMnemonic('A');
       jButton2.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(java.awt.event.ActionEvent evt) {
               cmdAcceptActionPerformed(evt);
           }
       });
       jPanel1.add(jButton2, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 290, 110, 50));
       
       jLabel2.setFont(new java.awt.Font("Tahoma", 1, 16));
       jLabel2.setText(MessageResource.getMessage("cardNumber","Card Number"));
       
       jLabel3.setFont(new java.awt.Font("Tahoma", 1, 16));
       jLabel3.setText(MessageResource.getMessage("amount","Amount"));
       
       jLabel4.setFont(new java.awt.Font("Tahoma", 1, 16));
       // Without midFlag the label stays empty, but its row stays in the layout, so the
       // merchant-ID line shows as a blank gap.
       if (midFlag)
    	   jLabel4.setText(MessageResource.getMessage("merchantID","Merchant ID"));
       
      
       //jLabel8 for Message ~ Click/Touch on Text box to popup a keyboard~
       jLabel8.setFont(new java.awt.Font("Tahoma", 1, 10));
       jLabel8.setForeground(new java.awt.Color(102, 153, 255));
       
       String texttop=MessageResource.getMessage("C/TOnTextBoxToPopupKeyboard","Click/Touch on Text box to popup a keyboard");
       jLabel8.setFont(new java.awt.Font("Tahoma", 1, 10));
       String part2="";
       String part1="";
       
       String []st1=null;
       try
       {
    	  int i=0;
         
         // long messages are split over two lines at the first space from index 42
         if(texttop.length()>43)
         {
               // Scans from index 42 to the first space or the end. Example: a 50-character
               // message with a space at 45 gives part1 = chars 0–44 and part2 = " " plus the
               // rest; with no space after 42, part2 is empty.
               for(i=42;i<texttop.length() && texttop.charAt(i)!=0x20;i++){}
               System.out.println("value of 1   "+i);
               part1= texttop.substring(0,i);
               part2=texttop.substring(i, texttop.length());
               
               System.out.println("Part1::::"+part1+"   "+"part2::::::"+part2);
               // JLabel renders the HTML form, so the br tag forces the second line inside the
               // 237-pixel-wide hint column.
               jLabel8.setText("<html>"+part1+"<br>"+part2+"</html>");
         }
         else
         {
             // The default English text is exactly 43 characters, so it stays on one line.
             jLabel8.setText(texttop);
         }
       
       }catch(Exception e){e.printStackTrace();}
      
       
       jLabel9.setFont(new java.awt.Font("Tahoma", 1, 14));
       jLabel9.setText(MessageResource.getMessage("authorizationCode","Authorization Code"));
       
       jLabel10.setFont(new java.awt.Font("Tahoma", 1, 12));
       jLabel10.setText(MessageResource.getMessage("referralTelephone1","Referral telephone1"));
       
       jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12));
       jLabel11.setText(MessageResource.getMessage("referralTelephone2","Referral telephone2"));
      
       // The entry field uses the same colour pair as the title bar, so typed text matches the
       // OS-dependent foreground.
       AuthorizationCode.setBackground(BACKGROUND_COLOR);
       AuthorizationCode.setForeground(FOREGROUND_COLOR);
       AuthorizationCode.setFont(new Font("Microsoft Sans Serif", 1, 18));
       
       AuthorizationCode.setBorder(BorderFactory.createBevelBorder(1));
       AuthorizationCode.setFocusable(true);
       // A click on the field opens the on-screen keyboard, which replaces the field's contents
       // with the keyboard's result.
       AuthorizationCode.addMouseListener(new java.awt.event.MouseAdapter() {
           public void mouseClicked(java.awt.event.MouseEvent evt) {
               AuthorizationCodeMouseClicked(evt);
           }
       });
       // Enter is handled in keyPressed below; keyTyped and keyReleased do nothing.
       AuthorizationCode.addKeyListener(this);
      
       
       // Horizontally: the hint is right-aligned; below it sit the prompt, code field and keyboard
       // button in a row; then a column of captions (card, amount, merchant) 110 px left of their
       // values; then the telephone captions 92 px left of their numbers.
       GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
        	jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
           .addContainerGap(185, Short.MAX_VALUE)
           .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 237, GroupLayout.PREFERRED_SIZE)
         .addContainerGap())
       
      .addGroup(jPanel2Layout.createSequentialGroup().addGap(5, 5, 5).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup()
       .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE).addGap(50, 50, 50)
       .addComponent(AuthorizationCode, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5)
       .addComponent(KBT, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
      .addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jLabel2)
      .addComponent(jLabel3).addComponent(jLabel4)).addGap(110, 110, 110).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
       .addComponent(jLabel6).addComponent(lblAmount).addComponent(lblCardNumber)))
        .addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jLabel10)
       .addComponent(jLabel11)).addGap(92, 92, 92).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(refTele2).addComponent(refTele1)))).addContainerGap(19, Short.MAX_VALUE)));
       
       
       // Vertically the rows run top to bottom: card number, amount, merchant ID, hint, the code
       // row, then telephone 1 and 2, each caption baseline-aligned with its value.
       jPanel2Layout.setVerticalGroup(
       jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(21, 21, 21)
       .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(lblCardNumber)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
       .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(lblAmount)).addGap(19, 19, 19)
          .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(jLabel6)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel8)
         .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(9, 9, 9).addComponent(jLabel9))
         .addGroup(jPanel2Layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(AuthorizationCode, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
         .addGroup(jPanel2Layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(KBT, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
           .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel10).addComponent(refTele1)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel11)
         .addComponent(refTele2)).addContainerGap(35, Short.MAX_VALUE)));
       
       // The info panel is placed inside the outer panel below the title bar, and the outer panel
       // fills the 480x370 content area.
       jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(8, 30, 463, 250));
       getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 370));
       // pack sizes the window from these absolute constraints.
       pack();
    }

    

	public void keyTyped(KeyEvent e) {
		
	}

    
    public void keyPressed(KeyEvent e) {
    	// Only Enter does anything. It runs the same empty-code and character checks as Accept
    	// but, unlike Accept, applies no minimum length.
    	int code = e.getKeyCode(); 
    	
    	if (code == KeyEvent.VK_ENTER) {	// Enter Key hit
    		// Blank or whitespace-only text counts as no code.
    		if (AuthorizationCode.getText().trim().equals("")) {	// Auth Code not entered
    			if (referralMode == 1) {	// AcceptOrDecline
    				JLabel optionLabel = new JLabel(MessageResource.getMessage("continueWithoutAuthCode", "Continue without Authorization Code?"));
        			int confirm = JOptionPane.showConfirmDialog(this, optionLabel, MessageResource.getMessage("referral","Referral"), JOptionPane.OK_CANCEL_OPTION);	
        			// 0 is OK_OPTION; on OK, control falls through and the dialog closes as
        			// accepted with an empty code.
        			if (confirm != 0) 	// Not OK - do nothing
        				return;			// Stay in Dialog
    			} else if (referralMode == 2) {		// MustAccept
    				JLabel optionLabel = new JLabel(MessageResource.getMessage("pleaseEnterAuthCode", "Please Enter Authorization Code"));
        			JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral","Referral"),JOptionPane.INFORMATION_MESSAGE);
        			return;		// Stay in Dialog
    			}
    		} else {	// Auth Code is entered
    			// On a bad character the field is cleared and refocused, so the clerk retypes the
    			// whole code.
    			if (checkChars()) {
    				JLabel optionLabel = new JLabel(MessageResource.getMessage("authCodeCharsCheck", "Please Enter Alpha Numeric characters only"));
        			JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral","Referral"),JOptionPane.INFORMATION_MESSAGE);
        			AuthorizationCode.setText("");
        			AuthorizationCode.requestFocusInWindow();
        			return; 
    			}
    		}
    		// Reached for an accepted empty code in mode 1, for any mode other than 1 or 2, or for
    		// a code made only of letters and digits.
    		accepted = true;	// Close dialog. returning accepted = true;
    		dispose();
    	}
	}

	public void keyReleased(KeyEvent e) {
		
	}

	
    private void cmdAcceptActionPerformed(ActionEvent evt) {
        // Same empty-code rules as the Enter key, except that mode 2 also clears and refocuses the
        // field.
        if (AuthorizationCode.getText().trim().equals("")) {
        	System.out.println("referralMode::" + referralMode);
            if (referralMode == 1) {	// AcceptOrDecline
                JLabel optionLabel = new JLabel(MessageResource.getMessage("continueWithoutAuthCode", "Continue without Authorization Code?"));
                int confirm = JOptionPane.showConfirmDialog(this, optionLabel,MessageResource.getMessage("referral", "Referral"), JOptionPane.OK_CANCEL_OPTION);
                // Any answer other than OK, including closing the confirm box, keeps the dialog
                // open.
                if (confirm != 0) {
                    return;
                }
            } else if (referralMode == 2) {		// MustAccept
                JLabel optionLabel = new JLabel(MessageResource.getMessage("pleaseEnterAuthCode", "Please Enter Authorization Code"));
                JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral", "Referral"),JOptionPane.INFORMATION_MESSAGE);
                AuthorizationCode.setText("");
        		AuthorizationCode.requestFocusInWindow();
                return;
            }
        } else {
        	// The length checks use the trimmed text and run before the character check. Example:
        	// "1234" with this flag set is rejected, while "12345" passes on to the next check.
        	if (gpcFlag && (AuthorizationCode.getText().trim().length() < 5)) {
        		JLabel optionLabel = new JLabel(MessageResource.getMessage("authCodeLengthGPC", "Please Enter Authorization Code above 4 characters"));
                JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral", "Referral"),JOptionPane.INFORMATION_MESSAGE);
                AuthorizationCode.setText("");
            	AuthorizationCode.requestFocusInWindow();
                return;
        	}
        	// This flag and wpFlag both require at least 6 characters and show the same message; a
        	// code of 5 characters is rejected.
        	if (monerisFlag && (AuthorizationCode.getText().trim().length() < 6)) {
        		JLabel optionLabel = new JLabel(MessageResource.getMessage("authCodeLengthMoneris", "Please Enter Authorization Code above 5 characters"));
                JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral", "Referral"),JOptionPane.INFORMATION_MESSAGE);
                AuthorizationCode.setText("");
            	AuthorizationCode.requestFocusInWindow();
                return;
        	}
        	if (wpFlag && (AuthorizationCode.getText().trim().length() < 6)) {
    			JLabel optionLabel = new JLabel(MessageResource.getMessage("authCodeLengthMoneris", "Please Enter Authorization Code above 5 characters"));
    			JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral", "Referral"),JOptionPane.INFORMATION_MESSAGE);
    			AuthorizationCode.setText("");
    			AuthorizationCode.requestFocusInWindow();
    			return;
    		}
        	// Runs only when every set length flag is satisfied, so a short code is reported as
        	// too short even if it also holds bad characters.
        	if (checkChars()) {
				JLabel optionLabel = new JLabel(MessageResource.getMessage("authCodeCharsCheck", "Please Enter Alpha Numeric characters only"));
    			JOptionPane.showMessageDialog(this, optionLabel, MessageResource.getMessage("referral", "Referral"),JOptionPane.INFORMATION_MESSAGE);
    			AuthorizationCode.setText("");
    			AuthorizationCode.requestFocusInWindow();
    			return; 
    		}        	
        }
        
        // Same success path as Enter: the caller, unblocked by dispose, reads accepted as true.
        accepted = true;
        dispose();
    }
    
    private void cmdDeclineActionPerformed(ActionEvent evt) {
        // Closes without touching accepted.
        dispose();
    }
    
    private void cmdForceOnLineActionPerformed(ActionEvent evt) {
    }
    
    /**
     * Opens a keyboard dialog owned by a new, unshown JDialog and reads its result right after
     * setVisible returns.
     */
    private void AuthorizationCodeMouseClicked(MouseEvent evt) {
    	String authCode = "";
    	JDialog jDialog = new JDialog();
		KeyBoard kb = new KeyBoard(jDialog,MessageResource.getMessage("authorizationCode","Authorisation Code"));
		kb.setKeyBoardPosition();
		// The marker is set only by initLookAndFeel; if that was never called, the keyboard panel
		// is painted with the setColor values, which are black (0,0,0) when setColor was never
		// called either.
		if (noColor.equals("noColorSet")) {
			kb.initLookAndFeel();
		} else {
			kb.jPanel1.setBackground(new Color(red,green,blue));
		}
		kb.setAlwaysOnTop(alwaysOnTop);
		kb.setVisible(true);
		
		
		authCode = kb.getStringToReturn();
		int length = authCode.length();
		// The keyboard result is capped at 6 characters: "ABC1234" becomes "ABC123", while "AB12"
		// is kept whole.
		if (length > 6) {
			AuthorizationCode.setText(authCode.substring(0, 6));
		} else {
			AuthorizationCode.setText(authCode);
		}
    	
    }
    
    /**
     * Does the same as the mouse-click handler, so the keyboard button and a click on the field
     * give identical results.
     */
    private void AuthorizationCodeActionPerformed(ActionEvent evt) {
    	String authCode = "";
    	JDialog jDialog = new JDialog();
		KeyBoard kb = new KeyBoard(jDialog,MessageResource.getMessage("authorizationCode","Authorisation Code"));
		kb.setKeyBoardPosition();
		if (noColor.equals("noColorSet")) {
			kb.initLookAndFeel();
		} else {
			kb.jPanel1.setBackground(new Color(red,green,blue));
		}
		kb.setAlwaysOnTop(alwaysOnTop);
		kb.setVisible(true);
		
		authCode = kb.getStringToReturn();
		int length = authCode.length();
		if (length > 6) {
			AuthorizationCode.setText(authCode.substring(0, 6));
		} else {
			AuthorizationCode.setText(authCode);
		}
    }
    
    /**
     * Set once in the constructor: 1 lets the clerk confirm continuing without a code, 2 demands a
     * code, and other values accept an empty code silently.
     */
    private int referralMode;
	private int callBanktop;
	private int callBankleft;
	private int red;
	private int green;
	private int blue;
	/**
	 * Starts empty so the keyboard handlers use the RGB colouring until initLookAndFeel sets the
	 * marker.
	 */
	private String noColor = "";
	private boolean alwaysOnTop;
	
	/**
	 * Static, so a position set for one dialog applies to every later CallYourBankFrm.
	 */
	public static boolean FULLSCREEN;
	public static int TOP, LEFT;
	/**
	 * Defaults are always replaced in the constructor before initComponents reads them.
	 */
	public Color FOREGROUND_COLOR = Color.BLACK;
	public Color BACKGROUND_COLOR = Color.WHITE;
	
	/**
	 * The three length flags start false and are set only through their setters, which must be
	 * called before the clerk presses Accept to have any effect.
	 */
	private boolean monerisFlag = false;
	private boolean gpcFlag = false;
	private boolean wpFlag = false;
	private boolean midFlag = false;
        
	public void setMonerisFlag(boolean monerisFlag) {
		this.monerisFlag = monerisFlag;
	}
	
	public void setGPCFlag(boolean gpcFlag) {
		this.gpcFlag = gpcFlag;
	}
	
	
	public void setWorldpayFlag(boolean wpFlag) {
		this.wpFlag = wpFlag;
	}
	
	/** Returns true if the authorization code contains a character that is not a letter or digit. */
	public boolean checkChars() {
		int j;
		// Returns true at the first character that falls outside the ASCII ranges 0x30–0x39,
		// 0x41–0x5A and 0x61–0x7A. Example: "AB-12" fails at '-' (0x2D); empty text returns false.
		for (j = 0 ; j < AuthorizationCode.getText().trim().length() ; j++) {
			System.out.println("chars ___________" + (int) AuthorizationCode.getText().trim().charAt(j));
				if ( !((AuthorizationCode.getText().charAt(j) > 0x2F && AuthorizationCode.getText().charAt(j) < 0x3A) ||
					   (AuthorizationCode.getText().charAt(j) > 0x40 && AuthorizationCode.getText().charAt(j) < 0x5B) ||
					   (AuthorizationCode.getText().charAt(j) > 0x60 && AuthorizationCode.getText().charAt(j) < 0x7B))) {
					System.out.println("test2");
					return true;
				}
				System.out.println("test1");
		}
		System.out.println("test3");
		return false;
	}
   
    // Variables declaration
    public javax.swing.JTextField AuthorizationCode;
    /**
     * Public labels are filled in by the caller before showWindow; lblAmount shows "0.00" until
     * then.
     */
    public javax.swing.JLabel lblAmount;
    public javax.swing.JLabel lblCardNumber;
    public javax.swing.JLabel refTele1;
    public javax.swing.JLabel refTele2;
    public boolean forceOnLine;
    public javax.swing.JButton cmdForceOnLine;
    public javax.swing.JButton KBT;
        
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * Public so the caller can put the merchant ID value next to the label that midFlag controls.
     */
    public javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration
}
