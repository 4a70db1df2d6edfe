/*
 * Builds plain-text card-payment receipts as single strings of fixed-width lines. Each public
 * layout method covers one receipt style: a void or cancel receipt, a basic GBP receipt, a wallet
 * receipt, a general receipt, and a variant with centred header and footer lines. Each layout
 * reads one ReceiptDetails, appends heading, merchant, identifier, card, amount, verification and
 * result lines in a fixed order, and returns the whole text upper-cased. Shared helpers do the
 * layout work: formatField right-aligns a value after a label, breakLineForWidth wraps words,
 * breakLineForWidthCanada also centres each line through returnPosition, and the masking helpers
 * hide card numbers and merchant or terminal ids. The layouts and wrappers read the width and
 * endOfLineChar fields, so set those before formatting; formatReceipt(int) works on the receipt
 * stored earlier by setReceipt.
 */
package yes.yeseft.server;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * Simple receipt formatter for UK like currencies (2 decimal places)
 *
 */
public class SimpleReceiptFormatterForUK implements ReceiptFormatter
{

    /**
     * Text printed as a line of its own just before the credit or debit account wording in
     * EVTformatReceipt, and before the debit wording only in FormatFintraxReceipt. Because
     * endOfLineChar always follows it, the default empty value still leaves a blank line there.
     * The field is public and this class never resets it, so a value set once carries over to
     * every later receipt from the same instance.
     */
    public String myReceipt = "";
    
    /**
     * Receipt kept by setReceipt and read only by formatReceipt(int); while it is null, that
     * method returns an empty string instead of formatting.
     */
    protected ReceiptDetails receiptDetails = null;
    /**
     * Separator appended after every receipt line and placed between wrapped lines by both
     * wrapping helpers, so setting it to "\r\n", for example, changes every layout at once.
     */
    private String endOfLineChar = "\n";
    /**
     * Characters per printed line. It drives formatField alignment, word wrapping, the dashed
     * signature rule and the one-line MID/TID test; returnPosition ignores it and centres against
     * a fixed 42.
     */
    private int width = 42;

    /**
     * Only one receipt is held, so a second call replaces the first. The reference is kept as
     * passed, so changes made to that object afterwards show up on the next formatReceipt(int)
     * call.
     */
    @Override
    public void setReceipt(ReceiptDetails receipt)
    {
        this.receiptDetails = receipt;
    }

    /**
     * Delegates to formatReceipt(ReceiptDetails, int), so the stored receipt always comes out in
     * the basic GBP layout, never the void or EVT layouts; the empty string signals that no
     * receipt has been stored.
     */
    @Override
    public String formatReceipt(int type)
    {
        if (receiptDetails != null)
        {
            return formatReceipt(receiptDetails, type);
        }
        else
        {
            return "";
        }
    }

    /**
     * Void or cancel receipt. Types 0, 1 and 2 pick the Customer, Merchant or Duplicate Copy
     * heading, and any other value prints none. Everything up to the void marker sits in a try
     * block, so an exception there keeps the lines already added and appends one **Transaction
     * VOID** line in place of the rest. The merchant-message step after the block is outside it,
     * so exceptions there leave the method.
     */
    public String formatVoidReceipt(ReceiptDetails receipt, int type) throws Exception
    {
        String receiptString = "";

        try
        {      
            if (type == 0) {
                receiptString += "Customer Receipt"+endOfLineChar;
            } else if (type == 1) {
                receiptString += "Merchant Receipt"+endOfLineChar;
            } else if (type == 2) {
                receiptString += "Duplicate Copy"+endOfLineChar;
            }
                    
            // Created per call and formatted in the JVM default time zone; sdf1 yields the date
            // part and sdf2 the time of day.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat sdf3 = new SimpleDateFormat("MM/yy");
            

            receiptString += breakLineForWidth(receipt.getMerchantName(),width)+endOfLineChar;
            receiptString += breakLineForWidth(receipt.getMerchantAddress(),width)+endOfLineChar;
            // A stored time of exactly 00:00:00 is replaced by the current clock time, while the
            // date still comes from the receipt. Formatted at 14:07:31, such a receipt shows the
            // stored date followed by 14:07:31; a transaction really made at midnight gets the
            // same substitution.
            if (sdf2.format(receipt.getTxnDateTime()).equals("00:00:00")) {
                receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(new Date())+endOfLineChar;
            } else {
                receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(receipt.getTxnDateTime())+endOfLineChar;
            }
            receiptString += "Receipt No.:"+receipt.getReceiptNumber()+endOfLineChar;
            // The table line needs a non-null, non-empty target reference; otherwise nothing is
            // added, not even a blank line.
            if (receipt.getTargetReference()!= null && !receipt.getTargetReference().equals(""))
            {
            	receiptString += "Table : "+receipt.getTargetReference()+endOfLineChar;
            }          
           
            // With getUsaCreditDebit true, the whole MID/TID block is skipped.
            if (!receipt.getUsaCreditDebit()) {
                // The test measures both prefixes and ids with no space between them and compares
                // the total against width minus 2, which is 40 at the default width. A
                // 15-character MID and an 8-character TID measure 4+15+4+8 = 31, so they share one
                // line, with formatField putting 42-31 = 11 spaces between them; longer ids go on
                // two lines. Masking keeps the lengths, so the same test holds for masked copies.
                if ((("MID:" + receipt.getMerchantId() + "TID:" + receipt.getTerminalId()).length()) > width - 2) {
                    // Only the merchant copy (type 1) prints the ids in full. Every other type,
                    // including 0, 2 and unlisted values, goes through getMaskedMID and
                    // getMaskedTID.
                    if (type == 1) {
                        receiptString += "MID:" + receipt.getMerchantId() + endOfLineChar;
                        receiptString += "TID:" + receipt.getTerminalId() + endOfLineChar;
                    } else {
                        receiptString += "MID:" + getMaskedMID(receipt.getMerchantId()) + endOfLineChar;
                        receiptString += "TID:" + getMaskedTID(receipt.getTerminalId()) + endOfLineChar;
                    }
                } else {
                    if (type == 1) {                        
                        receiptString += formatField("MID:"+receipt.getMerchantId(),"TID:"+receipt.getTerminalId(),width)+endOfLineChar;
                    } else {
                        receiptString += formatField("MID:"+getMaskedMID(receipt.getMerchantId()),"TID:"+getMaskedTID(receipt.getTerminalId()),width)+endOfLineChar;
                    }
                }
            }
     

            // Transaction type 3 is the cancel path: it prints no amounts, only the status text
            // from getCancelTransactionStatus. Any other type prints the amount lines and then the
            // void marker.
            if (receipt.getTxnType() != 3) {

                // Amounts come in minor units and are divided by 100 before formatting with
                // exactly two decimals and at least one integer digit, so 1250 prints as 12.50 and
                // 5 as 0.05. The currency code is joined to the number with no space, as in
                // GBP12.50.
                DecimalFormat df = new DecimalFormat("#0.00");

                // Types 20 and 52 show the gross txnAmount on a Refund line, with no gratuity or
                // cash deducted.
                if (receipt.getTxnType() == 20 ||  receipt.getTxnType() == 52) {
                    receiptString += formatField("Refund",receipt.getCurrencyCode()+df.format((double)(receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
                } else {
                    if (receipt.getTxnType() == 9 ) {
                        // Example for type 9: txnAmount 2500, gratuity 300 and cash 1000 give
                        // Goods/Services 12.00, CashBack 10.00, Gratuity 3.00 and Total 25.00, so
                        // the listed parts add up to the Total line.
                        receiptString += formatField("Goods/Services", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                                receipt.getGratuityAmount() -
                                receipt.getCashAmount()) / 100), width) + endOfLineChar;
                        // For type 9 this line is printed even when the cash amount is 0, showing
                        // 0.00; in this layout no other type lists the cash amount on its own
                        // line.
                        receiptString += formatField("CashBack", receipt.getCurrencyCode() + df.format((double) (receipt.getCashAmount()) / 100), width) + endOfLineChar;

                    } else if (receipt.getTxnType() == 53) {
                        // Type 53 shows the gross amount on a Load line.
                        receiptString += formatField("Load",receipt.getCurrencyCode()+df.format((double) (receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
                    } else if (receipt.getTxnType() == 51) {
                        // Type 51 uses the same Sale figure, net of gratuity and cash, as the
                        // default branch below.
                        receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                                receipt.getGratuityAmount() -  receipt.getCashAmount()) / 100), width) + endOfLineChar;
                    } else if (receipt.getTxnType() == 54 ||	receipt.getTxnType() == 55) {
                        // no amount line for these transaction types
                    } else {

                            // All remaining types show Sale as txnAmount less gratuity and cash.
                            // With gratuity 300 on 2500 and no cash this prints 22.00, and the
                            // Gratuity and Total lines below supply 3.00 and 25.00.
                            receiptString += formatField("Sale",receipt.getCurrencyCode()+df.format((double)(receipt.getTxnAmount() - receipt.getGratuityAmount() - receipt.getCashAmount() ) / 100),width)+endOfLineChar;

                    } 
                }
                // Gratuity is listed whenever it is non-zero, including for types 54 and 55, which
                // have no amount line.
                if (receipt.getGratuityAmount() != 0)
                {
                    receiptString += formatField("Gratuity",receipt.getCurrencyCode()+df.format((double)(receipt.getGratuityAmount()) / 100),width)+endOfLineChar;
                }
                // Total is always the gross txnAmount and is left out for the same types 54 and 55
                // that print no amount line.
                if (receipt.getTxnType() != 54 && receipt.getTxnType() != 55) {
                        receiptString += formatField("Total",receipt.getCurrencyCode()+df.format((double)(receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
                }

                // Reached only when every amount line above was built without an exception;
                // otherwise the catch below adds the same marker.
                receiptString += "**Transaction VOID**"+endOfLineChar;

            } else {
                // The status text is wrapped to width. The 54-character non-sale rejection splits
                // after "cancel", because adding "non-sale" would bring the line to 42, which
                // fails the strict below-width test; "non-sale transaction" goes on the second
                // line. Every other message fits on one line.
                String cancelStatus = getCancelTransactionStatus(receipt.getTxnResult());
                receiptString += breakLineForWidth(cancelStatus, width)+endOfLineChar;
            }

        } catch (Exception e) {
            // Any exception thrown while building the lines above lands here; the partial text is
            // kept, and this marker closes it.
            receiptString += "**Transaction VOID**"+endOfLineChar;
        }

        // The merchant message is skipped when it is null, empty or exactly "0"; otherwise it is
        // word-wrapped to width.
        if (receipt.getMerchantMessage() != null && !receipt.getMerchantMessage().equals("")
                && !receipt.getMerchantMessage().equals("0")) {
            receiptString += breakLineForWidth(receipt.getMerchantMessage(),width) + endOfLineChar;
        }
        
        // Upper-cases the entire receipt, headings and data alike, using the JVM default locale,
        // so the mixed-case labels above print in capitals.
        return receiptString.toUpperCase() ;
    }

    /**
     * Basic layout that always prints GBP as the currency, whatever currency code the receipt
     * carries. A Duplicate line comes first when isDuplicate is true; types 0 and 1 then add their
     * heading, and type 2 adds none here. The PAN is always masked, even on the merchant copy, and
     * there is no midnight time substitution.
     */
    @Override
    public String formatReceipt(ReceiptDetails receipt, int type)
    {
        String receiptString = "";

        if (receipt.isDuplicate())
        {
            receiptString += "Duplicate"+endOfLineChar;
        }
        if (type == 0) {
            receiptString += "Customer Receipt"+endOfLineChar;
        } else if (type == 1) {
            receiptString += "Merchant Receipt"+endOfLineChar;
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/yy");

        receiptString += breakLineForWidth(receipt.getMerchantName(),width)+endOfLineChar;
        receiptString += breakLineForWidth(receipt.getMerchantAddress(),width)+endOfLineChar;

        // The 10-character date and 8-character time go at opposite ends of one line, 24 spaces
        // apart at the default width of 42.
        receiptString += formatField(sdf1.format(receipt.getTxnDateTime()),sdf2.format(receipt.getTxnDateTime()),width)+endOfLineChar;
        receiptString += "Receipt No.:"+receipt.getReceiptNumber()+endOfLineChar;
        if (receipt.getTargetReference()!= null && !receipt.getTargetReference().equals(""))
        {
            receiptString += "Table : "+receipt.getTargetReference()+endOfLineChar;
        }
        // Same one-line-or-two-line MID/TID rule as in formatVoidReceipt, but applied whatever
        // getUsaCreditDebit returns.
        if ((("MID:" + receipt.getMerchantId() + "TID:" + receipt.getTerminalId()).length()) > width - 2) {
            if (type == 1) {
                receiptString += "MID:" + receipt.getMerchantId() + endOfLineChar;
                receiptString += "TID:" + receipt.getTerminalId() + endOfLineChar;
            } else {
                receiptString += "MID:" + getMaskedMID(receipt.getMerchantId()) + endOfLineChar;
                receiptString += "TID:" + getMaskedTID(receipt.getTerminalId()) + endOfLineChar;
            }
        } else {
            if (type == 1) {
                receiptString += formatField("MID:" + receipt.getMerchantId(), "TID:" + receipt.getTerminalId(), width) + endOfLineChar;
            } else {
                receiptString += formatField("MID:" + getMaskedMID(receipt.getMerchantId()), "TID:" + getMaskedTID(receipt.getTerminalId()), width) + endOfLineChar;
            }
        }
        DecimalFormat df = new DecimalFormat("#0.00");

        // Entry mode 2 prints the application label. Mode 5 prints the AID and then the preferred
        // name, falling back to the label when the name is null or empty. Other modes print no
        // application lines.
        switch (receipt.getPosEntryMode()) {
            case 2:
                receiptString += receipt.getApplLabel().trim() + endOfLineChar;
                break;
            case 5:
                receiptString += "AID:" + receipt.getApplId() + endOfLineChar;
                if ((receipt.getApplPreferredName() != null) && (!receipt.getApplPreferredName().equals(""))) {
                    receiptString += receipt.getApplPreferredName().trim() + endOfLineChar;
                } else {
                    receiptString += receipt.getApplLabel().trim() + endOfLineChar;
                }
                break;
        }
        // Printed for every copy type. getMaskedPanForVX670 hides all but the last four characters
        // without grouping, so a 16-digit number becomes twelve X characters followed by its last
        // four digits; a value shorter than 5 characters passes through unchanged.
        receiptString += getMaskedPanForVX670(receipt.getApplPan(),type) + endOfLineChar;

        // Always adds a line, so an empty getSeqNo result shows up as a blank line; the same holds
        // below for entry modes that getPosEntryMode does not name.
        receiptString += getSeqNo(receipt)+endOfLineChar;
        receiptString += getPosEntryMode(receipt) + endOfLineChar;

        // Type 20 shows the gross amount as Refund. Every other type shows Sale net of gratuity
        // and cash, so 2500 with 300 gratuity and 1000 cash gives GBP12.00.
        if (receipt.getTxnType() == 20)
            receiptString += formatField("Refund","GBP"+df.format((double)(receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
        else
            receiptString += formatField("Sale","GBP"+df.format((double)(receipt.getTxnAmount() - receipt.getGratuityAmount() - receipt.getCashAmount() ) / 100),width)+endOfLineChar;
                

        if ( receipt.getGratuityAmount() != 0 )
            receiptString += formatField("Gratuity","GBP"+df.format((double)(receipt.getGratuityAmount()) / 100),width)+endOfLineChar;
        if (receipt.getCashAmount() != 0) {
            receiptString += formatField("Cash Back","GBP"+df.format((double)(receipt.getCashAmount()) / 100),width)+endOfLineChar;
        }
        // Total is the gross txnAmount, so the Sale, Gratuity and Cash Back lines add up to it:
        // 12.00 + 3.00 + 10.00 = 25.00 in the example above.
        receiptString += formatField("Total","GBP"+df.format((double)(receipt.getTxnAmount()) / 100),width)+endOfLineChar;

        // Results 1, 2, 3, 6, 8 and 20 all take the accepted path, with verification lines,
        // account wording and auth code. Results 4, 5 and 16 print TRANSACTION VOID and NOT
        // AUTHORISED, and any other value prints only TRANSACTION VOID.
        switch (receipt.getTxnResult())
        {
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 20:
                switch (receipt.getCvm())
                {
                    // For signature verification also print the signature box on the merchant copy only.
                    case 1:
                    case 10:

                        // On the merchant copy, four lines holding a single space leave room above
                        // a rule of width dashes (42 at the default width), followed by the
                        // sign-here prompt.
                        if (type == 1)
                        {
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            for (int i=0; i<width; i++) {
                                receiptString += "-";
                            }
                            receiptString += endOfLineChar;
                            receiptString += "Please sign here"+endOfLineChar;
                            // CVM 10 adds PIN VERIFIED under the signature box on the merchant
                            // copy.
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN VERIFIED"+endOfLineChar;
                        }
                        else
                        {
                            // Every copy type other than 1 reaches here: CVM 10 prints PIN AND
                            // SIGNATURE and CVM 1 prints SIGNATURE VERIFIED.
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN AND SIGNATURE"+endOfLineChar;
                            else
                                receiptString += "SIGNATURE VERIFIED"+endOfLineChar;
                        }
                        break;
                    // For PIN verification, print on both the merchant and customer receipts
                    case 2:
                        receiptString += "PIN VERIFIED"+endOfLineChar;
                        break;
		    
                    // CVM 8 prints its line on every copy. A CVM value not listed adds nothing
                    // here but still gets the account wording below.
                    case 8:
                        receiptString += "NO VERIFICATION"+endOfLineChar;
                        break;
                        
                    default:
                        break;
                }

                // Print a disclaimer on the receipt.
            	
                if (receipt.getTxnType() == 20)
                    receiptString += breakLineForWidth("PLEASE CREDIT MY ACCOUNT",width)+endOfLineChar;
                else
                    receiptString += breakLineForWidth("PLEASE DEBIT MY ACCOUNT",width)+endOfLineChar;
                
                // At 41 characters this sentence fits the default width of 42, so
                // breakLineForWidth returns it unchanged; it wraps only if the width is set below
                // 41.
                receiptString += breakLineForWidth("PLEASE KEEP THIS RECEIPT FOR YOUR RECORDS",width)+endOfLineChar;
                
                // Printed on every accepted result in this layout, after the record-keeping line.
                receiptString += "AUTH CODE: "+receipt.getAuthCode()+endOfLineChar;
                               	
                break;
            case 4:
            case 5:
            case 16:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;     
            default:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
        }
    
        if (receipt.getMerchantMessage() != null && !receipt.getMerchantMessage().equals("")
                && !receipt.getMerchantMessage().equals("0")) {
            receiptString += breakLineForWidth(receipt.getMerchantMessage(),width) + endOfLineChar;
        }
        // The TVR, TSI and CVMR lines are printed only when debug is on and the entry mode is 5.
        if (receipt.getDebug() && receipt.getPosEntryMode() == 5) {
            receiptString += "TVR:" + receipt.getTvr()+endOfLineChar;
            receiptString += "TSI:" + receipt.getTsi()+endOfLineChar;
            receiptString += "CVMR:" + receipt.getCvmr()+endOfLineChar;	
        }
        // Extended debug parameters arrive as one comma-separated string and are printed one item
        // per line. StringTokenizer skips empty items, so "a,,b" gives two lines, not three.
        if (receipt.getExtendedDebug() && receipt.getPosEntryMode() == 5) {
            String debugParameters = receipt.getExtendedDebugParameters();
            StringTokenizer st = new StringTokenizer(debugParameters, ",");
            while (st.hasMoreTokens()) {
                receiptString += st.nextToken()+endOfLineChar;
            }
        }

        return receiptString.toUpperCase() ;
    }
    
    /**
     * Wallet layout. It takes the currency code from the receipt, treats type 13 as a refund, and
     * counts only result 1 as approved. The card label is printed whenever it is non-null,
     * regardless of entry mode, and the Total line is preceded by a blank line.
     */
    public String EVTWalletformatReceipt(ReceiptDetails receipt, int type) throws Exception
    {
        String receiptString = "";
       
        String issuerAuthLimit="";

        if (receipt.isDuplicate())
        {
            receiptString += "Duplicate"+endOfLineChar;;
        }
        if (type == 0) {
            receiptString += "Customer Receipt"+endOfLineChar;
        } else if (type == 1) {
            receiptString += "Merchant Receipt"+endOfLineChar;
        } else if (type == 2) {
            receiptString += "Duplicate Copy"+endOfLineChar;
        }
                
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/yy");
        
        receiptString += breakLineForWidth(receipt.getMerchantName(),width)+endOfLineChar;
        receiptString += breakLineForWidth(receipt.getMerchantAddress(),width)+endOfLineChar;
        // Same midnight substitution as in formatVoidReceipt: the current clock time replaces a
        // stored 00:00:00.
        if (sdf2.format(receipt.getTxnDateTime()).equals("00:00:00")) {
            receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(new Date())+endOfLineChar;
        } else {
            receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(receipt.getTxnDateTime())+endOfLineChar;
        }
        receiptString += "Receipt No.:"+receipt.getReceiptNumber()+endOfLineChar;
        if (receipt.getTargetReference()!= null && !receipt.getTargetReference().equals(""))
        {
        	receiptString += "Table : "+receipt.getTargetReference()+endOfLineChar;
        }
    
        // MID/TID lines are printed whatever getUsaCreditDebit returns, using the same
        // one-line-or-two-line rule as the other layouts.
        if ((("MID:" + receipt.getMerchantId() + "TID:" + receipt.getTerminalId()).length()) > width - 2) {
            if (type == 1) {
                receiptString += "MID:" + receipt.getMerchantId() + endOfLineChar;
                receiptString += "TID:" + receipt.getTerminalId() + endOfLineChar;
            } else {
                receiptString += "MID:" + getMaskedMID(receipt.getMerchantId()) + endOfLineChar;
                receiptString += "TID:" + getMaskedTID(receipt.getTerminalId()) + endOfLineChar;
            }
        } else {
            if (type == 1) {                        
                receiptString += formatField("MID:"+receipt.getMerchantId(),"TID:"+receipt.getTerminalId(),width)+endOfLineChar;
            } else {
                receiptString += formatField("MID:"+getMaskedMID(receipt.getMerchantId()),"TID:"+getMaskedTID(receipt.getTerminalId()),width)+endOfLineChar;
            }
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        if(receipt.getApplLabel() != null){
        	receiptString += receipt.getApplLabel().trim()+endOfLineChar;	
        }
        // Customer (0) and duplicate (2) copies always get the masked PAN. The merchant copy (1)
        // is masked only when isMaskCardNumber is true, and any other type value prints the PAN in
        // full. getMaskedPan groups in fours, so a 16-digit number prints as XXXX XXXX XXXX
        // followed by the last four digits. A null or blank PAN adds no line.
        if (receipt.getApplPan() != null && !receipt.getApplPan().trim().equals("")) {
            if (type == 1 && receipt.isMaskCardNumber())
                receiptString += getMaskedPan(receipt.getApplPan())+endOfLineChar;
            else if (type == 0 || type == 2 )
                receiptString += getMaskedPan(receipt.getApplPan())+endOfLineChar;
            else
                receiptString += receipt.getApplPan()+endOfLineChar;
            
        }
        // Unlike formatReceipt, an empty sequence result adds no blank line here. The entry-mode
        // line below is still always added, and it is blank for modes that getPosEntryMode does
        // not name.
        String retVal = getSeqNo(receipt);
        if(!retVal.trim().equals("")){
            receiptString += retVal+endOfLineChar;
        }
        receiptString += getPosEntryMode(receipt) + endOfLineChar;
        // A double copy of the gross amount, so the Sale and Total arithmetic below is done in
        // floating point before formatting.
        double amount = receipt.getTxnAmount();                	
        // Type 13 shows the gross amount as Refund; every other type shows Sale net of gratuity
        // and cash.
        if (receipt.getTxnType() == 13) {
            receiptString += formatField("Refund", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount()) / 100), width) + endOfLineChar;
        } else {
			receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((amount - receipt.getGratuityAmount() - receipt.getCashAmount()) / 100), width) + endOfLineChar;
	
        }
        if ( receipt.getGratuityAmount() != 0 ) {
            receiptString += formatField("Gratuity", receipt.getCurrencyCode() + df.format((double) (receipt.getGratuityAmount()) / 100), width) + endOfLineChar;
        }
        if (receipt.getCashAmount() != 0) {
            receiptString += formatField("Cash Back", receipt.getCurrencyCode() + df.format((double) (receipt.getCashAmount()) / 100), width) + endOfLineChar;
        } 
        // The Total is the gross amount and comes after an empty line.
        receiptString+=endOfLineChar+formatField("Total",receipt.getCurrencyCode()+df.format(amount / 100),width)+endOfLineChar;
        // Only result 1 is approved. Results 4, 5, 16, 9 and every other value all print the same
        // two lines, TRANSACTION VOID and NOT AUTHORISED.
        switch (receipt.getTxnResult())
        {
           case 1:
            {	
 		switch (receipt.getCvm())
                {
                    // For signature verification also print the signature box on the merchant copy only.
                    case 1:
                    case 10:

                        // Same merchant-copy signature box as the basic layout: four single-space
                        // lines, a rule of width dashes, and the prompt.
                        if (type == 1)
                        {
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            for (int i=0; i<width; i++) {
                                receiptString += "-";
                            }
                            receiptString += endOfLineChar;
                            receiptString += "Please sign here"+endOfLineChar;
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN VERIFIED"+endOfLineChar;
                        }
                        else
                        {
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN AND SIGNATURE"+endOfLineChar;
                            else
                                receiptString += "SIGNATURE VERIFIED"+endOfLineChar;
                        }
                        break;
                    // For PIN verification, print on both the merchant and customer receipts
                    case 2:
                        receiptString += "PIN VERIFIED"+endOfLineChar;
                        break;
		    
                    case 8:
                        receiptString += "NO VERIFICATION"+endOfLineChar;
                        break;
                        
                    default:
                        break;
                }

                // Print a disclaimer on the receipt.
                if (receipt.getTxnType() == 13)
                    receiptString += breakLineForWidth("PLEASE CREDIT MY ACCOUNT",width)+endOfLineChar;
                else
                    receiptString += breakLineForWidth("PLEASE DEBIT MY ACCOUNT",width)+endOfLineChar;

                receiptString += breakLineForWidth("PLEASE KEEP THIS RECEIPT FOR YOUR RECORDS",width)+endOfLineChar;

                // Blank line separating the record-keeping text from the approval line.
                receiptString += endOfLineChar;
                
                // Type 2 shows the completion auth id, and types 12 and 13 show the auth code,
                // each as APPROVED [code], for example APPROVED [A1B2C3]. Other types, or a null
                // or empty code, print no approval line.
                if (receipt.getTxnType() == 2) {
				if (receipt.getCompletionAuthId() != null && !receipt.getCompletionAuthId().equals("")) {
					receiptString += "APPROVED [" + receipt.getCompletionAuthId() + "]" + endOfLineChar;
				}

			} else if (receipt.getTxnType() == 12
					|| receipt.getTxnType() == 13) {

				if (receipt.getAuthCode() != null && !receipt.getAuthCode().equals("")) {
					receiptString += "APPROVED [" + receipt.getAuthCode() + "]" + endOfLineChar;
				}
			}

                break;
            }
            case 4:
            case 5:
            case 16:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;

            case 9:   
            	receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;
           
            default: 
                receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;
        }

        // Same skip rule as the other layouts: a null, empty or exactly "0" message prints
        // nothing.
        if (receipt.getMerchantMessage() != null && receipt.getMerchantMessage().length() > 0
                && !receipt.getMerchantMessage().equals("0")) {
            receiptString += breakLineForWidth(receipt.getMerchantMessage(),width) + endOfLineChar;
        }

       
        return receiptString.toUpperCase() ;
    }
    
  
    /**
     * General layout. It adds load and activation wording for types 53 and 54, a
     * converted-currency line, a donation line, card-scheme lines for contactless payments,
     * reference numbers, balance and trace lines, and single-line messages for a set of result
     * codes. When getUsaCreditDebit is true, the MID/TID block is omitted and an approved amount
     * string can replace txnAmount in the default Sale line and in Total.
     */
    public String EVTformatReceipt(ReceiptDetails receipt, int type) throws Exception
    {
        String receiptString = "";
       
        String issuerAuthLimit="";

        if (receipt.isDuplicate())
        {
            receiptString += "Duplicate"+endOfLineChar;;
        }
        if (type == 0) {
            receiptString += "Customer Receipt"+endOfLineChar;
        } else if (type == 1) {
            receiptString += "Merchant Receipt"+endOfLineChar;
        } else if (type == 2) {
            receiptString += "Duplicate Copy"+endOfLineChar;
        }
                
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/yy");

        receiptString += breakLineForWidth(receipt.getMerchantName(),width)+endOfLineChar;
        receiptString += breakLineForWidth(receipt.getMerchantAddress(),width)+endOfLineChar;
        if (sdf2.format(receipt.getTxnDateTime()).equals("00:00:00")) {
            receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(new Date())+endOfLineChar;
        } else {
            receiptString += sdf1.format(receipt.getTxnDateTime()) + " " + sdf2.format(receipt.getTxnDateTime())+endOfLineChar;
        }
        receiptString += "Receipt No.:"+receipt.getReceiptNumber()+endOfLineChar;
        if (receipt.getTargetReference()!= null && !receipt.getTargetReference().equals(""))
        {
        	receiptString += "Table : "+receipt.getTargetReference()+endOfLineChar;
        }

            // With getUsaCreditDebit true, no MID or TID line is printed.
            if (!receipt.getUsaCreditDebit()) {
                if ((("MID:" + receipt.getMerchantId() + "TID:" + receipt.getTerminalId()).length()) > width - 2) {
                    if (type == 1) {
                        receiptString += "MID:" + receipt.getMerchantId() + endOfLineChar;
                        receiptString += "TID:" + receipt.getTerminalId() + endOfLineChar;
                    } else {
                        receiptString += "MID:" + getMaskedMID(receipt.getMerchantId()) + endOfLineChar;
                        receiptString += "TID:" + getMaskedTID(receipt.getTerminalId()) + endOfLineChar;
                    }
                } else {
                    if (type == 1) {                        
                        receiptString += formatField("MID:"+receipt.getMerchantId(),"TID:"+receipt.getTerminalId(),width)+endOfLineChar;
                    } else {
                        receiptString += formatField("MID:"+getMaskedMID(receipt.getMerchantId()),"TID:"+getMaskedTID(receipt.getTerminalId()),width)+endOfLineChar;
                    }
                }
            }
        DecimalFormat df = new DecimalFormat("#0.00");
        // Modes 1, 81, 2 and 91 print the application label. Modes 5 and 7 print the AID when it
        // is non-blank, then the preferred name, or the label when the name is null or empty.
        // Other modes add no application line.
        switch (receipt.getPosEntryMode()) {
            case 1:
            case 81:
                receiptString += receipt.getApplLabel().trim() + endOfLineChar;
                break;
            case 2:
            case 91:
                receiptString += receipt.getApplLabel().trim() + endOfLineChar;
                break;
            case 5:
            case 7:
                if ((receipt.getApplId() != null) && (!receipt.getApplId().trim().equals(""))) {
                    receiptString += "AID:" + receipt.getApplId() + endOfLineChar;
                }

                if ((receipt.getApplPreferredName() != null) && (!receipt.getApplPreferredName().equals(""))) {
                    receiptString += receipt.getApplPreferredName().trim() + endOfLineChar;
                } else {
                    receiptString += receipt.getApplLabel().trim() + endOfLineChar;
                }

                break;
        }

        // Same PAN rule as EVTWalletformatReceipt: always masked on copies 0 and 2, masked on copy
        // 1 only when isMaskCardNumber is true, and in full for any other type.
        if (receipt.getApplPan() != null && !receipt.getApplPan().trim().equals("")) {
            if (type == 1 && receipt.isMaskCardNumber())
                receiptString += getMaskedPan(receipt.getApplPan())+endOfLineChar;
            else if (type == 0 || type == 2 )
                receiptString += getMaskedPan(receipt.getApplPan())+endOfLineChar;
            else
                receiptString += receipt.getApplPan()+endOfLineChar;
            
        }

        String retVal = getSeqNo(receipt);
        if(!retVal.trim().equals("")){
            receiptString += retVal+endOfLineChar;
        }
        // Modes 7 and 91 are not named by getPosEntryMode, so for them this adds an empty line.
        receiptString += getPosEntryMode(receipt) + endOfLineChar;
       
        // With getUsaCreditDebit true and a non-blank approved amount, that string is parsed,
        // rounded to the nearest whole minor unit, and used instead of txnAmount for the default
        // Sale line and for Total; the Issuer Auth limit note is also armed. For example, "1234.6"
        // becomes 1235 and Total prints 12.35. A string that is not a number makes parseDouble
        // throw NumberFormatException, which leaves the method.
        double amount;
        if (receipt.getUsaCreditDebit() ) {
                        
                if ((receipt.getApprovedAmount() != null) && (!receipt.getApprovedAmount().trim().equals(""))) {
                
                amount = (double) (int) Math.round(Double.parseDouble(receipt.getApprovedAmount().trim()));
                issuerAuthLimit = "[Issuer Auth limit]"; 
                
            } else {
                amount = receipt.getTxnAmount();
            }
        } else
        amount = receipt.getTxnAmount();

        // Refund lines for types 20 and 52 always use the gross txnAmount, never the approved
        // amount.
        if (receipt.getTxnType() == 20 || receipt.getTxnType() == 52) {
            
            receiptString += formatField("Refund",receipt.getCurrencyCode()+df.format((double)(receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
             // The converted amount is appended exactly as stored, right after
             // getDccCurrencyCode's value, without the two-decimal formatting applied to the other
             // amounts.
             if (receipt.getConvertedAmount() != null && !receipt.getConvertedAmount().equals("")) {
            receiptString += formatField("TRANSACTION CURRENCY: ",receipt.getDccCurrencyCode() + receipt.getConvertedAmount() ,width)+endOfLineChar;
            }
        }else if (receipt.getTxnType() == 54 ||receipt.getTxnType() == 55) {
            // no amount line for these transaction types
		} else {
            // Type 9 shows Goods/Services net of gratuity and cash; the cash itself appears on the
            // Cash Back line below when it is non-zero.
            if (receipt.getTxnType() == 9) {
                receiptString += formatField("Goods/Services", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                        receipt.getGratuityAmount() -
                        receipt.getCashAmount()) / 100), width) + endOfLineChar;
				
            } else if (receipt.getTxnType() == 53)
            {
                   receiptString += formatField("Load",receipt.getCurrencyCode()+df.format((double) (receipt.getTxnAmount() )/100) ,width)+endOfLineChar;
            } else if (receipt.getTxnType() == 51) {
                receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                        receipt.getGratuityAmount() -
                        receipt.getCashAmount()) / 100), width) + endOfLineChar;
            } else {
                
                // Only this default branch uses the possibly replaced amount. Example: an approved
                // amount of 1500 with gratuity 200 and no cash gives Sale 13.00 and the Issuer
                // Auth limit note, then Gratuity 2.00 and Total 15.00, whatever txnAmount was.
                receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((amount - receipt.getGratuityAmount() - receipt.getCashAmount()) / 100), width) + endOfLineChar;
                if (receipt.getConvertedAmount() != null && !receipt.getConvertedAmount().equals("")) {
                receiptString += formatField("TRANSACTION CURRENCY: ", receipt.getDccCurrencyCode() + receipt.getConvertedAmount(), width) + endOfLineChar;
                }
                // The note is set only by the approved-amount branch above, so it never appears
                // without that replacement.
                if(issuerAuthLimit != null && !issuerAuthLimit.trim().equals("")){
                    receiptString += breakLineForWidth(issuerAuthLimit,width)+endOfLineChar; 
                }
            }
        }
        // Gratuity and Cash Back are listed whenever non-zero, for every transaction type,
        // including 54 and 55.
        if (receipt.getGratuityAmount() != 0) {
            receiptString += formatField("Gratuity", receipt.getCurrencyCode() + df.format((double) (receipt.getGratuityAmount()) / 100), width) + endOfLineChar;
        }

        if (receipt.getCashAmount() != 0) {
            receiptString += formatField("Cash Back", receipt.getCurrencyCode() + df.format((double) (receipt.getCashAmount()) / 100), width) + endOfLineChar;
        } 
        // Total uses the same amount as the default Sale line, so with an approved amount in force
        // it shows that figure; types 54 and 55 get no Total.
        if (receipt.getTxnType() != 54  && (receipt.getTxnType() != 55) ) {
            receiptString += formatField("Total", receipt.getCurrencyCode() + df.format(amount / 100), width) + endOfLineChar;
        }

        // The donation only adds an informational line after Total; it is neither added to nor
        // subtracted from any amount printed above.
        if (receipt.getDonationAmount() != 0) {
            receiptString += formatField("INCLUDES PENNIES DONATION", receipt.getCurrencyCode() + df.format((double) (receipt.getDonationAmount()) / 100), width) + endOfLineChar;
        }
       
        // Results 1, 2, 3, 6, 8, 18 and 20 take the accepted path, and 4, 5 and 16 print void and
        // not authorised. The listed codes further down each map to one message, and any other
        // value prints TRANSACTION VOID alone.
        switch (receipt.getTxnResult())
        {
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 18:
            case 20:
            {
                // Types 20 and 52 get the credit wording, 53 and 54 their success lines, and 55
                // nothing; all other types get the debit wording. The credit and debit cases are
                // preceded by the myReceipt line.
                if ((receipt.getTxnType() == 20) || (receipt.getTxnType() == 52)) {
                    receiptString += myReceipt + endOfLineChar;
                    receiptString += breakLineForWidth("PLEASE CREDIT MY ACCOUNT", width) + endOfLineChar;
                } else if (receipt.getTxnType() == 53) {
                    receiptString += breakLineForWidth("CARD HAS BEEN LOADED SUCCESSFULLY", width) + endOfLineChar;
                } else if (receipt.getTxnType() == 54) {
                    receiptString += breakLineForWidth("CARD HAS BEEN ACTIVATED SUCCESSFULLY", width) + endOfLineChar;
                    
                } else if (receipt.getTxnType() != 55) {
                    receiptString += myReceipt + endOfLineChar;
                    receiptString += breakLineForWidth("PLEASE DEBIT MY ACCOUNT", width) + endOfLineChar;
                }

                // On a contactless terminal the whole CVM block is skipped, so it prints no
                // signature box or verification text.
                if (!receipt.getContactLessTerminal() ) {
                switch (receipt.getCvm())
                {
                    // For signature verification also print the signature box on the merchant copy only.
                    case 1:
                    case 10:

                        if (type == 1)
                        {
                           // A type 20 partial contactless refund gets no signature box and no
                           // SIGNATURE VERIFIED line, though CVM 10 still prints its PIN line. The
                           // box here has three single-space lines above the rule, one fewer than
                           // in the basic and wallet layouts.
                           if(!(receipt.getTxnType()==20 && receipt.getCTLS_refund_partial())){
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            receiptString += " "+endOfLineChar;
                            for (int i=0; i<width; i++) {
                                receiptString += "-";
                            }
                            receiptString += endOfLineChar;
                            receiptString += "Please sign here"+endOfLineChar;
                           }
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN VERIFIED"+endOfLineChar;
                        }
                        else
                        {
                            if (receipt.getCvm() == 10)
                                receiptString += "PIN AND SIGNATURE VERIFIED"+endOfLineChar;
                            else if(!(receipt.getTxnType()==20 && receipt.getCTLS_refund_partial()))
                                receiptString += "SIGNATURE VERIFIED"+endOfLineChar;
                        }
                        break;
                    // For PIN verification, print on both the merchant and customer receipts
                    case 2:
                        receiptString += "PIN VERIFIED"+endOfLineChar;
                        break;
		
                    case 8:
                        receiptString += "NO CARDHOLDER VERIFICATION"+endOfLineChar;
                        break;
                        
                    default:
                        break;
                }
                }

                	// For contactless terminals with entry mode 7 or 91, the text comes from
                	// MessageResource under key R_cvmrInfo, with NO CARDHOLDER VERIFICATION passed
                	// as the second argument.
                	if ( receipt.getContactLessTerminal() && ( (receipt.getPosEntryMode() == 7) || (receipt.getPosEntryMode() == 91 ))) { 
                    receiptString += MessageResource.getMessage("R_cvmrInfo","NO CARDHOLDER VERIFICATION") +endOfLineChar;
                }
                
                // The first scheme line needs either contactless flag, plus either a label
                // starting with V or an AID starting with A000000003. The && inside the
                // parentheses binds before the ||, so a matching AID is enough even with a null
                // label. The PIN pad value only chooses between the two wordings.
                if((receipt.getContactLessTerminal() || receipt.getCTLS_refund_partial()) && (receipt.getApplLabel() != null && receipt.getApplLabel().startsWith("V") || receipt.getApplId().startsWith("A000000003")) ) {
                	 if(receipt.getPinPad820().startsWith("iPP350")) {
                		 receiptString += "Visa PayWave Contactless"+endOfLineChar;
                     }
                     else {
						receiptString += "Visa PayWave "+endOfLineChar;
                      }                	   
                }
                	
                // This test is independent of the one above, so a receipt whose label starts with
                // V but whose AID starts with A000000004 gets both scheme lines.
                if((receipt.getContactLessTerminal() || receipt.getCTLS_refund_partial()) && ( (receipt.getApplLabel() != null && receipt.getApplLabel().startsWith("M")) || receipt.getApplId().startsWith("A000000004"))) {
                	 receiptString += "PayPass Contactless "+ endOfLineChar;            	   
                }
                
                receiptString += breakLineForWidth("PLEASE KEEP THIS RECEIPT FOR YOUR RECORDS",width)+endOfLineChar;
                
                // Pennies text containing # is split on it, and the first three parts are printed
                // as separate trimmed lines. Because split drops trailing empty parts, at least
                // three parts must remain; with fewer, the array index throws and the exception
                // leaves the method. Text without # is word-wrapped instead.
                if ( receipt.getPennieReceiptText() != null ) {
                String penniesRecText = receipt.getPennieReceiptText();
                if ( penniesRecText.contains("#") ) {
                    String[] str = penniesRecText.split("#");
                    receiptString+=str[0].trim()+endOfLineChar;
                    receiptString+=str[1].trim()+endOfLineChar;
                    receiptString+=str[2].trim()+endOfLineChar;
                } else {
                    receiptString += breakLineForWidth(receipt.getPennieReceiptText(),width)+endOfLineChar;
                }
                }
                
                    // With getUsaCreditDebit true, type 1 prints the reference and the auth code
                    // unconditionally, and type 2 prints the reference plus the completion auth id
                    // when present. Other types print the auth code when present.
                    if(receipt.getUsaCreditDebit()) {
                        if(receipt.getTxnType()==1){
                            receiptString += "REF NO: "+receipt.getPgtr()+endOfLineChar;
                            receiptString += "AUTH CODE: "+receipt.getAuthCode()+endOfLineChar; 

			} else if (receipt.getTxnType() == 2) {

				receiptString += "REF NO: " + receipt.getPgtr() + endOfLineChar;
				if (receipt.getCompletionAuthId() != null && !receipt.getCompletionAuthId().equals("")) {
					receiptString += "AUTH CODE: " + receipt.getCompletionAuthId() + endOfLineChar;
				}
                    } else {
                            if (receipt.getAuthCode() != null && !receipt.getAuthCode().equals("")) {
                                receiptString += "AUTH CODE: "+receipt.getAuthCode()+endOfLineChar;
                            }
                    }
                    } else {
					// Without getUsaCreditDebit, types 1 and 2 print only the reference number,
					// with no auth code; other types print the auth code when present.
					if(receipt.getTxnType()==1 || receipt.getTxnType()==2) {
					receiptString += "REF NO: "+receipt.getPgtr()+endOfLineChar;
				} else {
                        if (receipt.getAuthCode() != null && !receipt.getAuthCode().equals("")) {
                            receiptString += "AUTH CODE: "+receipt.getAuthCode()+endOfLineChar;
                        }
                    }              	
                }

                break;
            }
         
            // Decline results 4, 5 and 16 get two lines, the same as in the other layouts.
            case 4:
            case 5:
            case 16:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;

        // Each of these result codes prints one fixed message in place of the generic void text.
        case 33:
            receiptString += "EXPIRED CARD"+endOfLineChar;
            break;
        case 56:
        case 124:
            receiptString += "INAVILD CARD"+endOfLineChar;
            break;
        case 104:
            receiptString += "PLEASE ACTIVATE YOUR CARD"+endOfLineChar;
            break;
        case 43:
            receiptString += "HOTLISTED CARD"+endOfLineChar;
            break;
        case 81:
            receiptString += "INVALID SECURITY CODE"+endOfLineChar;
            break;
        case 125:
            receiptString += "INVALID TERMINAL"+endOfLineChar;
            break;
        case 51:
            receiptString += "INSUFFICIENT BALANCE"+endOfLineChar;
            break;
        case 94:
            receiptString += "CARD IS ALREADY ACTIVATED"+endOfLineChar;
            break;
            default:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
        }

        // The balance line appears only for types 51 to 55 with result 1. The balance is appended
        // as returned, without the division by 100 and the two-decimal format used for the amounts
        // above.
        if ((receipt.getTxnType() == 55 || receipt.getTxnType() == 53 || 
        receipt.getTxnType() == 54 || receipt.getTxnType() == 51 || receipt.getTxnType() == 52) && (receipt.getTxnResult() == 1) ) {
            receiptString += formatField("Available balance is : ", receipt.getCurrencyCode() + receipt.getAvaliableBalance(), width) + endOfLineChar;
        }
        
         // The trace number line needs a non-blank value; label and value are aligned with
         // formatField.
         if ( receipt.getDebitTraceNumber() != null && !receipt.getDebitTraceNumber().trim().equals("")) {
             receiptString += formatField("debit Trace Number :", receipt.getDebitTraceNumber(), width) + endOfLineChar;
        }

        if (receipt.getMerchantMessage() != null && !receipt.getMerchantMessage().equals("")
                && !receipt.getMerchantMessage().equals("0")) {
            receiptString += breakLineForWidth(receipt.getMerchantMessage(),width) + endOfLineChar;
        }
        
        // Debug lines here cover entry modes 5 and 7, whereas the basic layout covers only mode 5.
        if (receipt.getDebug() && ( (receipt.getPosEntryMode() == 5) || (receipt.getPosEntryMode() == 7 ) ) ) {
            receiptString += "TVR:" + receipt.getTvr()+endOfLineChar;
            receiptString += "TSI:" + receipt.getTsi()+endOfLineChar;
            receiptString += "CVMR:" + receipt.getCvmr()+endOfLineChar;           
        }
        
        if (receipt.getExtendedDebug() && ( (receipt.getPosEntryMode() == 5) || (receipt.getPosEntryMode() == 7 ) ) ) {
            String debugParameters = receipt.getExtendedDebugParameters();
            StringTokenizer st = new StringTokenizer(debugParameters, ",");
            while (st.hasMoreTokens()) {
                receiptString += st.nextToken()+endOfLineChar;
            }
        }
       
        return receiptString.toUpperCase() ;
    }

    /**
     * Variant of the general layout with centred lines. Merchant name and address are centred, and
     * date and time share one line. The card label shares a line with the entry-mode text, the
     * masked PAN shares a line with the sequence value, and the copy-type heading is printed
     * centred at the bottom. The amount section ends with the Sale, Gratuity and Cash Back lines,
     * and accepted results get centred verification text, reference lines, a CSC/AVS line, the
     * post-disclaimer and the account wording.
     */
    public String FormatFintraxReceipt(ReceiptDetails receipt, int type) throws Exception {
        DecimalFormat df1 = new DecimalFormat("#0.000");
        String receiptString = "";
        String issuerAuthLimit = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/yy");

        // Each wrapped part is centred by breakLineForWidthCanada; a name of up to 42 characters
        // stays on one line with leading spaces.
        receiptString += breakLineForWidthCanada(receipt.getMerchantName(),width)+endOfLineChar;
        receiptString += breakLineForWidthCanada(receipt.getMerchantAddress(),width)+endOfLineChar;
        // Same midnight substitution as the other layouts, but the date and time are placed at the
        // two ends of one line by formatField.
        if (sdf2.format(receipt.getTxnDateTime()).equals("00:00:00")) {
            receiptString += formatField(sdf1.format(receipt.getTxnDateTime()), sdf2.format(new Date()), width) + endOfLineChar;
        } else {
            receiptString += formatField(sdf1.format(receipt.getTxnDateTime()), sdf2.format(receipt.getTxnDateTime()), width) + endOfLineChar;
        }
        receiptString += "Receipt No.:"+receipt.getReceiptNumber()+endOfLineChar;
        if (receipt.getTargetReference()!= null && !receipt.getTargetReference().equals(""))
        {
        	receiptString += "Table : "+receipt.getTargetReference()+endOfLineChar;
        }


        // MID/TID lines are left out when getUsaCreditDebit is true, as in EVTformatReceipt.
        if (!receipt.getUsaCreditDebit()) {
            if ((("MID:" + receipt.getMerchantId() + "TID:" + receipt.getTerminalId()).length()) > width - 2) {
                if (type == 1) {
                    receiptString += "MID:" + receipt.getMerchantId() + endOfLineChar;
                    receiptString += "TID:" + receipt.getTerminalId() + endOfLineChar;
                } else {
                    receiptString += "MID:" + getMaskedMID(receipt.getMerchantId()) + endOfLineChar;
                    receiptString += "TID:" + getMaskedTID(receipt.getTerminalId()) + endOfLineChar;
                }
            } else {
                if (type == 1) {
                    receiptString += formatField("MID:" + receipt.getMerchantId(), "TID:" + receipt.getTerminalId(), width) + endOfLineChar;
                } else {
                    receiptString += formatField("MID:" + getMaskedMID(receipt.getMerchantId()), "TID:" + getMaskedTID(receipt.getTerminalId()), width) + endOfLineChar;
                }
            }
        }

        DecimalFormat df = new DecimalFormat("#0.00");
        // When an exchange rate is present, it goes on its own line first. The label and the
        // entry-mode text then share a line: a label DEBIT with mode text ICC is 5+3 characters,
        // so formatField puts 34 spaces between them. Mode 5 also prints the AID line when
        // non-blank and prefers the preferred name over the label.
        switch (receipt.getPosEntryMode()) {
            case 1:  
            case 81:
                if(receipt.getRate() != null && !receipt.getRate().trim().equals(""))
                   receiptString += formatField("EXCHANGE RATE: ",receipt.getRate(),width)+endOfLineChar;
                receiptString += formatField(receipt.getApplLabel().trim(),getPosEntryMode(receipt),width) + endOfLineChar;
                break;
            case 2:
                if(receipt.getRate() != null && !receipt.getRate().trim().equals(""))
                   receiptString += formatField("EXCHANGE RATE: ",receipt.getRate(),width)+endOfLineChar;
                receiptString += formatField(receipt.getApplLabel().trim(),getPosEntryMode(receipt),width) + endOfLineChar;
                break;
            case 5:
                if(receipt.getRate() != null && !receipt.getRate().trim().equals(""))
                   receiptString += formatField("EXCHANGE RATE: ",receipt.getRate(),width)+endOfLineChar;
                
                if ((receipt.getApplId() != null) && (!receipt.getApplId().trim().equals(""))) {
                    receiptString += "AID:" + receipt.getApplId() + endOfLineChar;
                }

                if ((receipt.getApplPreferredName() != null) && (!receipt.getApplPreferredName().equals(""))) {
                    receiptString += formatField(receipt.getApplPreferredName().trim(),getPosEntryMode(receipt),width) + endOfLineChar;
                } else {
                    receiptString += formatField(receipt.getApplLabel().trim(),getPosEntryMode(receipt),width) + endOfLineChar;
                }
                break;
        }

        String retVal = "";
        String val = "";
        // Keeps the trimmed text after the first colon of getSeqNo's result, so "PAN Seq No. : 01"
        // becomes 01 and "Issue No: 3" becomes 3. An empty result leaves val empty, and a text
        // without a colon would be kept whole because indexOf returns -1.
        retVal = getSeqNo(receipt);
        if(retVal != null && !retVal.equals("")){
            // keep only the value after the label
            val = retVal.substring(retVal.indexOf(':') + 1).trim();
        }
        // Same masking rule as EVTformatReceipt, with the sequence value right-aligned on the PAN
        // line. The 19-character grouped mask of a 16-digit PAN plus the value 01 make 21
        // characters, leaving 21 spaces between them.
        if (!receipt.getApplPan().trim().equals("")) {
            if (type == 1 && receipt.isMaskCardNumber()) {
                receiptString += formatField(getMaskedPan(receipt.getApplPan()), val, width) + endOfLineChar;
            } else if (type == 0 || type == 2) {
                receiptString += formatField(getMaskedPan(receipt.getApplPan()), val, width) + endOfLineChar;
            } else {
                receiptString += formatField(receipt.getApplPan(), val, width) + endOfLineChar;
            }
        }

        // Same approved-amount replacement as in EVTformatReceipt; here it affects only the
        // default Sale line, since this layout prints no Total.
        double amount;
        if (receipt.getUsaCreditDebit()) {

            if ((receipt.getApprovedAmount() != null) && (!receipt.getApprovedAmount().trim().equals(""))) {

                amount = (double) (int) Math.round(Double.parseDouble(receipt.getApprovedAmount().trim()));
                issuerAuthLimit = "[Issuer Auth limit]";

            } else {
                amount = receipt.getTxnAmount();
            }
        } else {
            amount = receipt.getTxnAmount();
        }
        // Same amount lines as EVTformatReceipt, except that the donation line sits inside the
        // default branch, right after Sale.
        if (receipt.getTxnType() == 20 || receipt.getTxnType() == 52) {
                receiptString += formatField("Refund", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount()) / 100), width) + endOfLineChar;
                if (receipt.getConvertedAmount() != null && !receipt.getConvertedAmount().equals("")) {
                receiptString += formatField("TRANSACTION CURRENCY: ", receipt.getDccCurrencyCode() + receipt.getConvertedAmount() , width) + endOfLineChar;
                }
        } else if (receipt.getTxnType() == 54 || receipt.getTxnType() == 55) {
            // no amount line for these transaction types
        } else {
            if (receipt.getTxnType() == 9) {
                receiptString += formatField("Goods/Services", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                        receipt.getGratuityAmount() -
                        receipt.getCashAmount()) / 100), width) + endOfLineChar;

            } else if (receipt.getTxnType() == 53)
                    {
                receiptString+= formatField("Load",receipt.getCurrencyCode()+df.format((double) (receipt.getTxnAmount() ) / 100),width)+endOfLineChar;
            } else if (receipt.getTxnType() == 51) {
                receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((double) (receipt.getTxnAmount() -
                        receipt.getGratuityAmount() -
                        receipt.getCashAmount()) / 100), width) + endOfLineChar;
            } else {
                receiptString += formatField("Sale", receipt.getCurrencyCode() + df.format((amount - receipt.getGratuityAmount() - receipt.getCashAmount()) / 100), width) + endOfLineChar;
                if (receipt.getDonationAmount() != 0) {
                    receiptString += formatField("INCLUDES PENNIES DONATION", receipt.getCurrencyCode() + df.format((double) (receipt.getDonationAmount()) / 100), width) + endOfLineChar;
                }
                if (receipt.getConvertedAmount() != null && !receipt.getConvertedAmount().equals("")) {
                receiptString += formatField("TRANSACTION CURRENCY: ", receipt.getDccCurrencyCode() + receipt.getConvertedAmount(), width) + endOfLineChar;
                }
                if(issuerAuthLimit != null && !issuerAuthLimit.trim().equals("")){
                    receiptString += breakLineForWidth(issuerAuthLimit,width)+endOfLineChar; 
                }
            }
        }
        if (receipt.getGratuityAmount() != 0) {
            receiptString += formatField("Gratuity", receipt.getCurrencyCode() + df.format((double) (receipt.getGratuityAmount()) / 100), width) + endOfLineChar;
        }

        if (receipt.getCashAmount() != 0) {
            receiptString += formatField("Cash Back", receipt.getCurrencyCode() + df.format((double) (receipt.getCashAmount()) / 100), width) + endOfLineChar;
        }
        
        // Same accepted set as EVTformatReceipt (1, 2, 3, 6, 8, 18 and 20) and the same decline
        // and message mapping below.
        switch (receipt.getTxnResult()) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 18:
            case 20:
            {	
            switch (receipt.getCvm()) {
                // For signature verification also print the signature box on the merchant copy only.
                case 1:
                case 10:
                    // The merchant copy gets three single-space lines and a dashed rule, then
                    // centred prompt and PIN text: "Please sign here" has 16 characters, so it is
                    // preceded by 1 + (42-16)/2 = 14 spaces.
                    if (type == 1) {
                        receiptString += " " + endOfLineChar;
                        receiptString += " " + endOfLineChar;
                        receiptString += " " + endOfLineChar;
                        for (int i = 0; i < width; i++) {
                            receiptString += "-";
                        }
                        receiptString += endOfLineChar;
                        receiptString += breakLineForWidthCanada("Please sign here", width) + endOfLineChar;
                        if (receipt.getCvm() == 10) {
                            receiptString += breakLineForWidthCanada("PIN VERIFIED", width) + endOfLineChar;
                        }
                    } else {
                        // Other copy types print centred verification text; this layout makes no
                        // exception for partial contactless refunds.
                        if (receipt.getCvm() == 10) {
                            receiptString += breakLineForWidthCanada("PIN AND SIGNATURE VERIFIED", width) + endOfLineChar;
                        } else {
                            receiptString += breakLineForWidthCanada("SIGNATURE VERIFIED", width) + endOfLineChar;
                        }
                    }
                    break;
                // For PIN verification, print on both the merchant and customer receipts
                case 2:
                    receiptString += breakLineForWidthCanada("PIN VERIFIED", width) + endOfLineChar;
                    break;
                case 8:
                    receiptString += breakLineForWidthCanada("NO CARDHOLDER VERIFICATION", width) + endOfLineChar;
                    break;
                    
                default:
                    break;
            }
              // With getUsaCreditDebit true, type 1 prints centred reference and auth code lines,
              // while type 2 and other types print theirs left-aligned.
              if(receipt.getUsaCreditDebit()) {
                        if(receipt.getTxnType()==1){
                            receiptString += breakLineForWidthCanada("REF NO: "+receipt.getPgtr(), width)+endOfLineChar;
                            receiptString += breakLineForWidthCanada("AUTH CODE: "+receipt.getAuthCode(), width)+endOfLineChar; 
			} else if (receipt.getTxnType() == 2) {

				receiptString += "REF NO: " + receipt.getPgtr() + endOfLineChar;
				if (receipt.getCompletionAuthId() != null && !receipt.getCompletionAuthId().equals("")) {
					receiptString += "AUTH CODE: " + receipt.getCompletionAuthId() + endOfLineChar;
				}

                    } 
                            else
                            {
                                if (receipt.getAuthCode() != null && !receipt.getAuthCode().equals("")) {
                                    receiptString += "AUTH CODE: "+receipt.getAuthCode()+endOfLineChar;
                                }
                            }
                    } else {
					// Without getUsaCreditDebit, types 1 and 2 print the centred reference number
					// and other types the centred auth code, which here is printed even when
					// empty. The CSC/AVS line follows only in this branch, and only when the
					// additional response data is non-empty.
					if(receipt.getTxnType()==1 || receipt.getTxnType()==2 ) {
					receiptString += breakLineForWidthCanada("REF NO: "+receipt.getPgtr(), width)+endOfLineChar;
				} else {
                        receiptString += breakLineForWidthCanada("AUTH CODE: "+receipt.getAuthCode(), width)+endOfLineChar;
                    }
                        if (!receipt.getAdditionalResponseData().equals("")) {
                            receiptString += "CSC/AVS: " + receipt.getAdditionalResponseData() + endOfLineChar;
                    }
                    
                }
               
                // A blank line and then the post-disclaimer, wrapped left-aligned, come before the
                // account wording.
                receiptString += endOfLineChar;               
                receiptString += breakLineForWidth(receipt.getPostDisclaimer(), width) + endOfLineChar;


                // Same wording choice by type as EVTformatReceipt, except that the credit wording
                // here has no myReceipt line before it.
                if (receipt.getTxnType() == 20 || receipt.getTxnType() == 52) {                   
                    receiptString += breakLineForWidth("PLEASE CREDIT MY ACCOUNT", width) + endOfLineChar;
                } else if (receipt.getTxnType() == 53) {
                    receiptString += breakLineForWidth("CARD HAS BEEN LOADED SUCCESSFULLY", width) + endOfLineChar;
                } else if (receipt.getTxnType() == 54) {
                    receiptString += breakLineForWidth("CARD HAS BEEN ACTIVATED SUCCESSFULLY", width) + endOfLineChar;
                    
                } else if (receipt.getTxnType() != 55) {
                    receiptString += myReceipt + endOfLineChar;
                    receiptString += breakLineForWidth("PLEASE DEBIT MY ACCOUNT", width) + endOfLineChar;
                }
                receiptString += breakLineForWidth("PLEASE KEEP THIS RECEIPT FOR YOUR RECORDS",width)+endOfLineChar;
                

                break;
            }

            case 4:
            case 5:
            case 16:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
                receiptString += "NOT AUTHORISED"+endOfLineChar;
                break;           

        case 33:
            receiptString += "EXPIRED CARD" + endOfLineChar;
            break;
        case 56:
        case 124:
            receiptString += "INAVILD CARD" + endOfLineChar;
            break;
        case 104:
            receiptString += "PLEASE ACTIVATE YOUR CARD" + endOfLineChar;
            break;
        case 43:
            receiptString += "HOTLISTED CARD" + endOfLineChar;
            break;
        case 81:
            receiptString += "INVALID SECURITY CODE" + endOfLineChar;
            break;
        case 125:
            receiptString += "INVALID TERMINAL" + endOfLineChar;
            break;
        case 51:
            receiptString += "INSUFFICIENT BALANCE" + endOfLineChar;
            break;
        case 94:
            receiptString += "CARD IS ALREADY ACTIVATED" + endOfLineChar;
            break;
  	default:
                receiptString += "TRANSACTION VOID"+endOfLineChar;
        }


        if ((receipt.getTxnType() == 55  || receipt.getTxnType() == 53 ||
                receipt.getTxnType() == 54 || receipt.getTxnType() == 51 || receipt.getTxnType() == 52 ) && (receipt.getTxnResult() == 1) ) {

            receiptString += formatField("Available balance is : ", receipt.getCurrencyCode() + receipt.getAvaliableBalance(), width) + endOfLineChar;
        }
        
        if ( receipt.getDebitTraceNumber() != null && !receipt.getDebitTraceNumber().trim().equals("")) {
            receiptString += formatField("debit Trace Number :", receipt.getDebitTraceNumber(), width) + endOfLineChar;
        }

        // In this layout the merchant message is added as it is, not wrapped.
        if (receipt.getMerchantMessage() != null && !receipt.getMerchantMessage().equals("")
                && !receipt.getMerchantMessage().equals("0")) {
            receiptString += receipt.getMerchantMessage() + endOfLineChar;
        }
        
        if (receipt.getDebug() && receipt.getPosEntryMode() == 5) {
            receiptString += "TVR:" + receipt.getTvr()+endOfLineChar;
            receiptString += "TSI:" + receipt.getTsi()+endOfLineChar;
            receiptString += "CVMR:" + receipt.getCvmr()+endOfLineChar;	
        }
        
        if (receipt.getExtendedDebug() && receipt.getPosEntryMode() == 5) {
            String debugParameters = receipt.getExtendedDebugParameters();
            StringTokenizer st = new StringTokenizer(debugParameters, ",");
            while (st.hasMoreTokens()) {
                    receiptString += st.nextToken()+endOfLineChar;
            }
        }
        // receipt copy type is printed at the bottom
       if (receipt.isDuplicate()) {
            // The copy heading is printed last and centred; a receipt flagged duplicate gets both
            // the Duplicate line and its copy-type line.
            receiptString += breakLineForWidthCanada("Duplicate", width) + endOfLineChar;
        }
        if (type == 0) {
            receiptString += breakLineForWidthCanada("Customer Receipt", width) + endOfLineChar;
        } else if (type == 1) {
            receiptString += breakLineForWidthCanada("Merchant Receipt", width) + endOfLineChar;
        } else if (type == 2) {
            receiptString += breakLineForWidthCanada("Duplicate Copy", width) + endOfLineChar;
        }
        
        return receiptString.toUpperCase();
    }

  

    /**
     * Maps a cancel result code to the status line of formatVoidReceipt. Codes 1 and 2 both give
     * Cancel Approved, 4 and 5 the online and offline declines, and 22 to 26 specific rejection
     * reasons; any other code gives a plain Cancel Rejected.
     */
    private String getCancelTransactionStatus(int result) {
        try {
            String message;
            switch (result) {
                case 1:
                    message = "Cancel Approved";
                    break;
                case 2:
                    message = "Cancel Approved";
                    break;
                case 4:
                    message = "Cancel Declined Online";
                    break;
                case 5:
                    message = "Cancel Declined Offline";
                    break;
                case 22:
                    message = "Cancel Rejected: Cardnumber not matched";
                    break;
                case 23:
                    message = "Cancel Rejected: Expiry date not matched";
                    break;
                case 24:
                    message = "Cancel Rejected: Invalid transaction state";
                    break;
                case 25:
                    message = "Cancel Rejected: Trying to cancel non-sale transaction";
                    break;
                case 26:
                    message = "Cancel Rejected: Transaction not found";
                    break;
                default:
                    message = "Cancel Rejected";
            }
            return message;
        } catch (Exception e) {
            return "Cancel Rejected";
        }
    }


    /**
     * Right-aligns value against label by padding spaces between them up to width. Total with
     * GBP12.50 is 5+8 = 13 characters, so 29 spaces make a 42-character line. When the two exactly
     * fill the width, they are joined with no space; when they exceed it, a single space separates
     * them and the line is longer than width.
     */
    public static String formatField(String label, String value, int width)
    {
        if ( (label.length() + value.length()) > width)
        {
            return label + " " + value;
        }
        int nspaces = width - (label.length() + value.length());

        String spaces = "";
        for (int i=0; i<nspaces; i++)
            spaces+=" ";
            

        return label + spaces + value;
        
    }

     /**
      * Greedy word wrap on whitespace. A line no longer than width is returned as it is. Otherwise
      * a word joins the current line only while line length plus word plus one stays below width,
      * so wrapped lines are at most width minus 1 characters long, and a word that does not fit
      * starts the next line. Lines are joined with endOfLineChar, with no trailing separator.
      */
     public String breakLineForWidth(String line, int width) {
        if (line.length() <= width) {
            return line;
        } else {
            String returnString = "";
            String currentLine = "";
            String residualString = line;
            StringTokenizer st = new StringTokenizer(line);
            int wordCount = st.countTokens();
            for (int i = 0; i < wordCount; i++) {
                String nextWord = st.nextToken();
                //add a +1 in the line length check to account for the space that needs to be inserted after each word
                if ((currentLine.length() + nextWord.length() + 1) < width) {
                    if (currentLine.equals("")) {
                        currentLine = nextWord;
                    } else {
                        currentLine += " " + nextWord;
                    }
                } else {
                    // A word that cannot join even an empty line, one of width minus 1 characters
                    // or more, is emitted on a line of its own without being split, and
                    // currentLine is cleared.
                    if (currentLine.equals("")) {
                        currentLine = nextWord;
                        nextWord = "";
                    }
                    if (returnString.equals("")) {
                        returnString = currentLine;
                    } else {
                        returnString += endOfLineChar + currentLine;
                    }
                    currentLine = nextWord;
                }
            }
            // The last partial line is always prefixed with endOfLineChar. When no earlier line
            // was flushed, for example for a string longer than width only because of repeated
            // spaces, the result therefore starts with a line break.
            if (!currentLine.equals("")) {
                returnString += endOfLineChar + currentLine;
            }
            return returnString;
        }
    }
     /**
      * Masks every character except the last four and inserts a space after each fourth X. Sixteen
      * characters give XXXX XXXX XXXX followed by the last four, and nineteen give XXXX XXXX XXXX
      * XXX followed by the last four. Null, or anything shorter than 5 characters, is returned
      * unchanged.
      */
     public static String getMaskedPan(String pan)
    {
        if(pan == null || pan.length() <5 )
            return pan;

        String maskedPan = "";
        for(int i=1;i<pan.length()-4;i++){
            maskedPan+="X";
            if(i%4==0){
                maskedPan += " ";
             }
        }
        maskedPan +="X "+pan.substring(pan.length()-4);
        return maskedPan;
    }
     
    /**
     * Same masking without grouping spaces, so the output keeps the input length; receiptType does
     * not change the result.
     */
    public static String getMaskedPanForVX670(String pan,int receiptType)
    {
        if(pan == null || pan.length() <5 )
            return pan;

        String maskedPan = "";
        
        for(int i=1;i<pan.length()-4;i++){
            maskedPan+="X";
        }
        
        maskedPan +="X"+pan.substring(pan.length()-4);
        return maskedPan;
    }
    /**
     * Replaces the first four characters with X and keeps the rest, so 12345678 becomes XXXX5678;
     * ids shorter than 5 characters are returned unmasked.
     */
    public static String getMaskedTID(String TID) {
        if (TID == null || TID.length() < 5) {
            return TID;
        }
        String maskedTid = "";
        for (int i = 1; i <= 4; i++) {

            maskedTid += "X";
        }
        maskedTid += TID.substring(4);
        return maskedTid;
    }

    /**
     * Keeps only the last five characters visible, so the 12-character id 123456789012 becomes
     * seven X characters followed by 89012. Ids shorter than 6 characters are returned unmasked.
     */
    public static String getMaskedMID(String MID) {
        if (MID == null || MID.length() < 6) {
            return MID;
        }
        String maskedMid = "";
        for (int i = 1; i <= MID.length() - 5; i++) {

            maskedMid += "X";
        }
        maskedMid += MID.substring(MID.length() - 5);
        return maskedMid;
    }

    /**
     * Entry modes 5 and 7 with a non-negative sequence number give PAN Seq No., zero-padded to two
     * digits, so 1 prints as 01 and 12 stays 12. Other modes with a non-negative number give Issue
     * No., unpadded. A negative number falls back to the start date as MM/yy when a date is
     * present and the mode is not 5; otherwise the result is an empty string.
     */
    public static String getSeqNo(ReceiptDetails receipt) {
        String seqNo = "";
        if (((receipt.getPosEntryMode() == 5 ) ||(receipt.getPosEntryMode() == 7)) && receipt.getApplPanSeqNo() >= 0){
            String panSeq = String.valueOf(receipt.getApplPanSeqNo());
            if(panSeq != null && panSeq.length() == 1)
                panSeq = "0"+panSeq;
            seqNo = "PAN Seq No. : " + panSeq;
        } else {
            if (receipt.getApplPanSeqNo() >= 0) {
                seqNo = "Issue No: " + receipt.getApplPanSeqNo();
            } else if (receipt.getStartDate() != null && receipt.getPosEntryMode() != 5) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
                seqNo = "Start Date : " + sdf.format(receipt.getStartDate());
            } else {
                seqNo = "";
            }
        }
        return seqNo;
    }

    /**
     * Only modes 1, 81, 2 and 5 have text; every other mode, including 7 and 91, gives an empty
     * string.
     */
    public static String getPosEntryMode(ReceiptDetails receipt) {
        String posEntryMode = "";
        switch (receipt.getPosEntryMode()) {
            case 1:
                posEntryMode = "Keyed";
                break;
            case 81:
                posEntryMode = "Keyed, CNP";
                break;
            case 2:
                posEntryMode = "Mag. Stripe";
                break;
            case 5:
                posEntryMode = "ICC";
                break;
            default:
                posEntryMode = "";
        }
        return posEntryMode;
    }

    /**
     * Same greedy wrap as breakLineForWidth, with each output line prefixed by the centring spaces
     * from returnPosition; a short line is centred as a whole. The same line-length limits apply,
     * as does the leading break in the repeated-space case.
     */
    public String breakLineForWidthCanada(String line, int width) {
        String currentLine = "";
                String returnString = "";
        if (line.length() <= width) {
            return this.returnPosition(line) + line;
        } else {

            
            String residualString = line;
            StringTokenizer st = new StringTokenizer(line);
            int wordCount = st.countTokens();
            for (int i = 0; i < wordCount; i++) {
                String nextWord = st.nextToken();
                //add a +1 in the line length check to account for the space that needs to be inserted after each word
                if ((currentLine.length() + nextWord.length() + 1) < width) {
                    if (currentLine.equals("")) {
                        currentLine = nextWord;
                    } else {
                        currentLine += " " + nextWord;
                    }
                } else {
                    if (currentLine.equals("")) {
                        currentLine = nextWord;
                        nextWord = "";
                    }
                    if (returnString.equals("")) {
                        returnString = this.returnPosition(currentLine) + currentLine;
                    } else {
                        returnString += endOfLineChar+ this.returnPosition(currentLine)+ currentLine;
                    }
                    currentLine = nextWord;
                }
            }
            if (!currentLine.equals("")) {
                returnString += endOfLineChar + this.returnPosition(currentLine) + currentLine;
            }
            return returnString;
        }
    }
    /**
     * Returns one space plus half the gap between 42 and the line length, rounded down: a
     * 16-character line gets 1 + 13 = 14 spaces, and a 41-character line gets 1. Lines of 42
     * characters or more still get the single space. The fixed 42 is used whatever the width field
     * holds.
     */
    public String returnPosition(String currentline){
        int maxlength = 42;
        int len =currentline.length();
        int min = maxlength-len;
        int mod = min/2;
            String s= " ";
            for(int i=0;i<mod;i++){
                s+=" ";            
                }
            return s;
       }
    
    public String getEndOfLineChar() {
        return endOfLineChar;
    }

    /**
     * @param endOfLineChar the endOfLineChar to set
     */
    public void setEndOfLineChar(String endOfLineChar) {
        // The new separator applies to receipts formatted after this call, in every layout and in
        // both wrappers.
        this.endOfLineChar = endOfLineChar;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        // Changes alignment, wrapping, the rule length and the MID/TID test for later receipts.
        // returnPosition keeps centring against 42, so at any other width the centred lines sit
        // off-centre.
        this.width = width;
    }
}
