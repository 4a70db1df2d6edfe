/*
 * Shows a modal, undecorated keypad dialog for entering a money amount with two fixed decimal
 * places, and keeps the entered value for the caller after the dialog closes. Digits from the
 * on-screen buttons or the keyboard are shifted by swap into a ten-slot buffer: eight integer
 * characters in first and two decimal characters in second. Clear and Backspace shift them back
 * out through reverseSwap, and both methods rebuild finalText and show it in the read-only
 * ValueText field. The Enter button or key copies the shown text into numberToReturn, sets done to
 * true and disposes the dialog, while Cancel sets done to false. Because the dialog is modal, a
 * caller's setVisible(true) returns only once the dialog is gone, and the caller then reads done
 * and getNumberToReturn.
 */
package yes.yeseft.server.swingevt;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

/**
 * Acts as the KeyListener for ValueText and for every keypad button except Cancel and Enter, so
 * typed keys reach keyPressed whichever of those components has focus.
 */
public class InputAsker extends javax.swing.JDialog implements KeyListener {

    /**
     * Last text read from ValueText by returnValue; getValue returns it.
     */
    private String value;
    /**
     * Only setAmount and getAmount touch this; no other code in this class reads it.
     */
    private String inputAmount;
    private int callBanktop;
    private int callBankleft;
    private int intLAF;
    private String melviroHome = null;
    private UIManager.LookAndFeelInfo[] looks;
    /**
     * Result handed to the caller: it is set from the display only when the amount is confirmed
     * with Enter, and it stays unchanged (null for a new dialog) on Cancel.
     */
    private String numberToReturn;
    /**
     * True while ValueText lacks focus; keyPressed then ignores Enter, so Enter confirms only
     * while the display field itself has focus.
     */
    boolean flag = false;
    /**
     * Static placement settings read by setInputAskerForNumberPosition, shared by every instance.
     */
    public static boolean FULLSCREEN;
    public static int TOP, LEFT;

    /** Creates new form InputAsker */
    public InputAsker(JDialog parent, String labelToset) {

        // Modal to the parent, so setVisible(true) blocks the caller until the dialog is disposed;
        // the label text is set after initComponents because textLabel is created there.
        super(parent, true);
        initComponents();

        textLabel.setText(labelToset);
    }

    /**
     * Centers the dialog on screen in full-screen mode or when TOP and LEFT hold the pair 200 and
     * 270; any other pair puts the dialog's top-left corner at (LEFT, TOP).
     */
    public void setInputAskerForNumberPosition() {

        if (FULLSCREEN) {
            this.setLocationRelativeTo(null);
        } else if (TOP == 200 && LEFT == 270) {
            this.setLocationRelativeTo(null);
        } else {
            this.setLocation(LEFT, TOP);
        }
    }

    /**
     * Shifts first one slot left and drops first[0]; the last slot keeps its old value until the
     * caller overwrites it. Since swap calls this only when first[0] is '0', no digit is lost.
     */
    void swapFirst() {
        for (int i = 0; i < first.length - 1; i++) {
            first[i] = first[i + 1];
        }
    }
     /**
      * Text last built from the buffer; the key handlers restore ValueText to it, and it starts as
      * .00 to match the field's initial text.
      */
     String finalText = ".00";
    /**
     * Appends one digit at the right of the amount and moves every digit up one place: second[1]
     * takes the new digit, second[0] moves into the integer part, and first shifts left. Starting
     * empty, '5' gives .05, then '2' gives .52, then '3' gives 5.23. A digit is accepted only
     * while first[0] is '0'. Once the highest slot holds a nonzero digit the buffer is full, and
     * the call only redisplays finalText.
     */
    public void swap(char newChar) {
        String firstPart="";
        String secondPart="";
        if (first[0] == '0') {
            swapFirst();
            first[first.length - 1] = second[0];
            second[0] = second[1];
            second[1] = newChar;
            
            secondPart = Character.toString(second[0]) + Character.toString(second[1]);

            for (int i = 0; i < first.length; i++){
                firstPart = firstPart+Character.toString(first[i]);
            }
            
            // skip leading zeros of the integer part
            int j = 0;
            // Leaves j at the first nonzero character; if all eight are '0', the integer part
            // becomes empty, so small amounts show as .00 or .05 with no leading 0.
            for (j = 0; j < firstPart.length() && firstPart.charAt(j) == '0'; j++) {
                
            }

            firstPart = firstPart.substring(j);

            finalText = firstPart + "." + secondPart; 
            ValueText.setText(finalText);
            
        } else {
            
            ValueText.setText(finalText);
        }
    }

    /**
     * Opens the dialog on the event dispatch thread with a throwaway parent and a sample label, so
     * the keypad can be tried on its own.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new InputAsker(new javax.swing.JDialog(), "vishal").setVisible(true);
            }
        });
    }

    /**
     * Shifts first one slot right and drops the last integer digit, which reverseSwap has already
     * copied into second; first[0] keeps its old value until the caller sets it.
     */
    void reverseSwapFirst() {
        for (int i = first.length; i >= 2; i--) {
            first[i - 1] = first[i - 2];
        }
    }
    final char ZERO = '0';

    /**
     * Removes the rightmost digit, the inverse of swap: each digit moves down one place and a '0'
     * enters at first[0], so 5.23 becomes .52. On an empty buffer it shifts zeros and still shows
     * .00.
     */
    void reverseSwap() {

        // Order matters here: second[1] must be overwritten before second[0] takes the last
        // integer digit, and that digit must be copied before reverseSwapFirst shifts it out.
        second[1] = second[0];
        second[0] = first[first.length - 1];

        reverseSwapFirst();
        first[0] = ZERO;

        String firstPart="";
        String secondPart="";
        secondPart = Character.toString(second[0]) + Character.toString(second[1]);

        for (int i = 0; i < first.length; i++){
            firstPart  = firstPart+Character.toString(first[i]);
        }
        
        // skip leading zeros of the integer part
        int j = 0;
        for (j = 0; j < firstPart.length() && firstPart.charAt(j) == '0'; j++) {
            
        }

        firstPart = firstPart.substring(j);

        finalText = firstPart + "." + secondPart; 
        ValueText.setText(finalText);
    }

    public String getNumberToReturn() {
        return numberToReturn;
    }

    public void setnumberToReturn(String inputAmount) {
        this.numberToReturn = inputAmount;
    }

    public void setColor(int R, int G, int B) {

        jPanel1.setBackground(new java.awt.Color(R, G, B));
    }

    /**
     * Picks the installed look and feel at index (2 + 1) modulo the installed count, e.g. index 3
     * with four installed or index 0 with three, and redraws this dialog. A failure in
     * setLookAndFeel is printed and the current look stays. UIManager is global, so components
     * created afterwards take this look as well.
     */
    public void initLookAndFeel() {
        intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        intLAF = ++intLAF % looks.length;
        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Makes the same look-and-feel choice as initLookAndFeel before any component below is
        // built, so all of them take that look; this local intLAF leaves the field untouched.
        int intLAF = 2;
        looks = UIManager.getInstalledLookAndFeels();
        intLAF = ++intLAF % looks.length;
        try {
            UIManager.setLookAndFeel(looks[intLAF].getClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception exl) {
            exl.printStackTrace();
        }

        // Images are loaded relative to the MELVIRO_HOME system property, or the working directory
        // when it is unset.
        melviroHome = System.getProperty("MELVIRO_HOME");

        if (melviroHome == null) {
            melviroHome = ".";
        }

        jPanel1 = new javax.swing.JPanel();
        ValueText = new javax.swing.JTextField();
        ValueText.setText(".00");
        ValueText.addKeyListener(this);
        // Not editable, so the text changes only through swap, reverseSwap and resets to
        // finalText; the field still takes focus and passes key events to this listener.
        ValueText.setEditable(false);
        JButton NumKey1 = new javax.swing.JButton();
        JButton NumKey2 = new javax.swing.JButton();
        JButton NumKey3 = new javax.swing.JButton();
        JButton NumKey4 = new javax.swing.JButton();
        JButton NumKey5 = new javax.swing.JButton();
        JButton NumKey6 = new javax.swing.JButton();
        JButton NumKey7 = new javax.swing.JButton();
        JButton NumKey8 = new javax.swing.JButton();
        JButton NumKey9 = new javax.swing.JButton();
        JButton NumKey0 = new javax.swing.JButton();
        JButton NumKey00 = new javax.swing.JButton();
        javax.swing.JButton btCancel = new javax.swing.JButton();
        JButton Clear = new javax.swing.JButton();
        NumKey1.addKeyListener(this);
        NumKey2.addKeyListener(this);
        NumKey3.addKeyListener(this);
        NumKey4.addKeyListener(this);
        NumKey5.addKeyListener(this);
        NumKey6.addKeyListener(this);
        NumKey7.addKeyListener(this);
        NumKey8.addKeyListener(this);
        NumKey9.addKeyListener(this);
        NumKey0.addKeyListener(this);
        NumKey00.addKeyListener(this);
        Clear.addKeyListener(this);
        JButton NumKeyEqual = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();



        textLabel = new javax.swing.JLabel();
        textLabel.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 11));
        textLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        textLabel.setPreferredSize(new Dimension(50,35));
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setBorder(BorderFactory.createEtchedBorder(new java.awt.Color(51, 51, 51), null));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        ValueText.setBackground(new java.awt.Color(102, 102, 255));
        ValueText.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 18));
        ValueText.setHorizontalAlignment(SwingConstants.RIGHT);

        ValueText.setSelectedTextColor(java.awt.Color.WHITE);
        ValueText.setForeground(new java.awt.Color(255, 255, 255));
        ValueText.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        // Keeps flag current for the Enter check in keyPressed.
        ValueText.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e){
                flag = false;
            }
            public void focusLost(FocusEvent e){
                flag = true;
            }
        });
        // AbsoluteLayout places each component at a fixed x, y, width and height in pixels inside
        // the 480 by 370 panel; a width of -1 keeps the preferred width.
        jPanel1.add(textLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 445, 10));

        jLabel1.setIcon(new ImageIcon(melviroHome + "/images/emboss_logo_small.JPG"));
        jLabel1.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 340, -1, 30));
        jPanel1.add(ValueText, new AbsoluteConstraints(40, 30, 420, 40));

        NumKey1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey1.setText("1");
        NumKey1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey1ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey1, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 80, 110, 60));

        NumKey2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey2.setText("2");
        NumKey2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey2ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey2, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 80, 110, 60));

        NumKey3.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey3.setText("3");
        NumKey3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey3ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey3, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 80, 110, 60));

        NumKey4.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey4.setText("4");
        NumKey4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey4ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey4, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 140, 110, 60));

        NumKey5.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey5.setText("5");
        NumKey5.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey5ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey5, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 140, 110, 60));

        NumKey6.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey6.setText("6");
        NumKey6.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey6ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey6, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 140, 110, 60));

        NumKey7.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey7.setText("7");
        NumKey7.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey7ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey7, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 200, 110, 60));

        NumKey8.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey8.setText("8");
        NumKey8.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey8ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey8, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 200, 110, 60));

        NumKey9.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey9.setText("9");
        NumKey9.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey9ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey9, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 200, 110, 60));

        NumKey0.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey0.setText("0");
        NumKey0.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey0ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey0, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 80, 90, 90));

        NumKey00.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 36));
        NumKey00.setText("00");
        NumKey00.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKey00ActionPerformed(evt);
            }
        });
        jPanel1.add(NumKey00, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 170, 90, 90));

        btCancel.setIcon(new ImageIcon(melviroHome + "/images/cancel.gif"));
        btCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelActionPerformed(evt);
            }
        });
        jPanel1.add(btCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 260, 140, 50));

        Clear.setIcon(new ImageIcon(melviroHome + "/images/clear.gif"));
        Clear.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClearActionPerformed(evt);
            }
        });
        jPanel1.add(Clear, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 260, 140, 50));

        NumKeyEqual.setIcon(new ImageIcon(melviroHome + "/images/Enter.gif"));
        NumKeyEqual.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NumKeyEqualActionPerformed(evt);
            }
        });
        jPanel1.add(NumKeyEqual, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 260, 140, 50));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 370));

        // Must come before pack, which makes the dialog displayable; calling setUndecorated on a
        // displayable dialog throws.
        setUndecorated(true);

        ValueText.requestFocusInWindow();
        pack();
    }

    // </editor-fold>
    private void NumKey1ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('1');        
    }

    private void NumKey2ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('2');
        
    }

    private void NumKey3ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('3');
        
    }

    private void NumKey4ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('4');        
    }

    private void NumKey5ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('5');        
    }

    private void NumKey6ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('6');        
    }

    private void NumKey7ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('7');       
    }

    private void NumKey8ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('8');        
    }

    private void NumKey9ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('9');        
    }

    private void NumKey0ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('0');        
    }

    /**
     * Appends two zeros as two separate shifts, so 5.23 becomes 52.30 and then 523.00; if the
     * buffer fills after the first shift, the second is ignored.
     */
    private void NumKey00ActionPerformed(java.awt.event.ActionEvent evt) {
        swap('0');
        swap('0');
        
    }
    public boolean done;
    public boolean isStrValue;
    public String fieldName;

    /**
     * Leaves done false and numberToReturn unchanged, so the caller can tell a cancel from a
     * confirmed amount.
     */
    private void btCancelActionPerformed(java.awt.event.ActionEvent evt) {
        done = false;
        this.dispose();
    }

    /**
     * Removes only the last digit, the same as Backspace; pressing it repeatedly empties the
     * amount.
     */
    private void ClearActionPerformed(java.awt.event.ActionEvent evt) {
        reverseSwap();
    }

    /**
     * Copies the shown text, e.g. 5.23, into numberToReturn before disposing, so the caller can
     * read it after the modal setVisible returns.
     */
    private void NumKeyEqualActionPerformed(java.awt.event.ActionEvent evt) {
        setnumberToReturn(returnValue());
        done = true;
        this.dispose();
    }

    public void setAmount(String inputAmount) {
        this.inputAmount = inputAmount;
    }

    /**
     * Stores the display text in value and returns it; the result is the formatted text, such as
     * .05 or 5.23, not a parsed number.
     */
    public String returnValue() {
        value = ValueText.getText();
        return getValue();
    }

    public String getValue() {
        return value;
    }

    public void keyTyped(KeyEvent e) {
    }
    /**
     * Integer part of the amount, highest digit first; together with second it forms the ten-digit
     * buffer behind finalText, and each instance starts with all zeros.
     */
    char[] first = {'0','0','0','0','0','0','0','0'};
    /**
     * The two decimal digits, tenths then hundredths.
     */
    char[] second = {'0','0'};

    /**
     * Space moves focus back to the display and Enter confirms the amount as the Enter button
     * does. Delete redisplays the amount, Backspace removes the last digit, and top-row or numpad
     * digits are appended. Any other key except the arrow keys resets the display to finalText.
     */
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == e.VK_SPACE) {
            ValueText.requestFocusInWindow();
            return;
        }
        
        if (code == e.VK_ENTER) {
            // flag is true when a keypad button, not the display, has focus; in that case Enter is
            // ignored here.
            if(flag)
                return;
            setnumberToReturn(returnValue());
            done = true;
            this.dispose();
        }
        
        if (code ==e.VK_DELETE){
            
            ValueText.setText(finalText);
            return;
        }
                
        // For top-row and numpad digit keys alike, getKeyChar gives the digit character, e.g. '7'
        // for VK_NUMPAD7, and swap stores it as is.
        char newChar = e.getKeyChar();
               
        if (code == e.VK_BACK_SPACE) {
            reverseSwap();
        }else if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9 || code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9) {
            swap(newChar);
            
        } else {
            if(e.getKeyCode() == KeyEvent.VK_RIGHT)
                return;
            if (e.getKeyCode() != KeyEvent.VK_LEFT){
                ValueText.setText(finalText);
            }
        }
    }

    /**
     * After every key except the arrows, the display is set back to finalText, so whatever the key
     * did to the field's text is replaced by the buffer's value; Space also returns focus to the
     * display.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            ValueText.requestFocusInWindow();
            ValueText.setText(ValueText.getText());
            return;
        } else if (e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode()!= KeyEvent.VK_RIGHT){
                ValueText.setText(finalText);

        }
    }

    public String getAmount() {
        return inputAmount;
    }
    /**
     * Read-only display of the amount: integer digits without leading zeros, a point, then two
     * decimals.
     */
    private javax.swing.JTextField ValueText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel textLabel;
}
