package yes.yeseft.server.hospitality;

import MelviRo.Ingenico.ReceiptPrinterCommand;


import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import jpos.JposException;
import jpos.YESEFT;

import yes.util.TextUtil;
import yes.yeseft.server.ReceiptDetails;
import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.SimpleReceiptFormatter;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;

public class HospitalityRequestDispatcher implements RequestDispatcher
{
    TransactionRequestHandler txnHandler =null;
    private static final String COMMON_PROPERTIES_DIR = "/properties";
    private static final String COMMON_PROPERTIES_FILE = "/terminal.properties";
    private YeseftContext yeseftContext;
    private boolean keepListening=false;
    private int instance;
    private String melviroHome=null;
    protected RequestDispatcher requestDispatcher = null;
    String line = "";
    private boolean serachingflag = false;
    TransactionRequest txnRequest1 = null;
    ServerSocket eposlistener= null;
    Socket eposServer=null;
    private int eposReceiptPort;
    private String eposReceiptDir="C://YESEFT//ReceiptBackup//";
    private boolean eposReceiptFlag = false;
    private boolean eposReceiptMode = false;
    private Configuration config;
    JVTClassFactory classFactory ;
    private String eposReceiptData="";
    private boolean eposServerFlag=false;
    private String presetno="";
    private boolean presetnoFlag = false;
    private SimpleReceiptFormatter receiptFormatter;
    TerminalRequestDispatcher terminalRequestDispatcher = null;   
    File merchantReceipt;
    File customerReceipt;
    String receiptDir ="C:/YESEFT";

    
    public HospitalityRequestDispatcher(int instance)
    {
        melviroHome=System.getProperty("MELVIRO_HOME");
        if(melviroHome==null)
            melviroHome=".";
        
        this.instance=instance;
    }


    public void setTransactionHandler(TransactionRequestHandler txnHandler)
    {
        this.txnHandler=txnHandler;
    }
    public void startListeningForRequest()
    {
        keepListening=true;
        Thread requestProcessor=new Thread(new RequestProcessorThread());
        requestProcessor.start();
    }
    public void stopListeningForRequest()
    {
        keepListening=false;
    }
    public void setYeseftContext(YeseftContext yeseftContext)
    {
        this.yeseftContext=yeseftContext;
    }
    public void setFlag(boolean condition) {        
    }
    
    class RequestProcessorThread implements Runnable
    {
        RequestResponseParser requestParser ;
        ResourceBundle rb;
        Socket server;
        String host;
        int port;
        File outFile=new File(melviroHome+"\\Output.txt");
        YESEFT yeseft = yeseftContext.getYeseft();
        String currencyName=yeseft.getCurrencyAbbr();
        int CONTINUE_TXN=0,CLOSE_TXN=1,CONTINUE_LATER=2;
        int timeOut=60000;
        String smartCardReader=null;
        boolean resetFlag=false;
        ReceiptDetails receipt=yeseft.geDuplicatePrintReceipt();
        
        public RequestProcessorThread()
        {
            System.out.println("Inside RequestProcessorThread....");
          
            host = yeseftContext.getConfig().getEVTHost("127.0.0.1") ;
            port = yeseftContext.getConfig().getEVTPort(9000) ; 
            classFactory = new HospitalityClassFactory(instance);
                
            config = classFactory.getConfiguration();
                
            //getting the addresss and port on which it is listening
            eposReceiptMode = config.getReadReceipt(false);
            if(eposReceiptMode)
                eposReceiptPort = config.getReadReceiptPort(6000);
            eposReceiptDir = config.getReadReceiptFile("C://YESEFT//ReceiptBackup//");

            eposReceiptFlag = config.getCheckReadReceipt(false);
            requestParser=new RequestResponseParser();
            try{
                //creating connection to listen the input eposdata arriving
                eposlistener = new ServerSocket(eposReceiptPort);
                //starting thread
                Thread t = new Thread(new EposReceiptThread());
                t.start();
            }catch(Exception e){
                System.out.println("connection not created :(");
            }


            //receiving the flag which will say either to perform the preset transaction or not
            presetnoFlag = config.getPresetNoFlag(false);

            String FilePath = yeseft.getConfigDir()+COMMON_PROPERTIES_DIR+COMMON_PROPERTIES_FILE;
            Properties props1 = new Properties();
            try{
                if(FilePath != null && FilePath != ""){
                props1.load(new FileInputStream(FilePath));
                presetno = props1.getProperty("preceedenumber");
            }}
            catch (IOException e){System.out.println("Unable to load Terminal.Property file");e.printStackTrace();}
            
            receiptDir=config.getReceiptDir(receiptDir);
            merchantReceipt =new File(receiptDir+"/MainReceipt.txt");
            customerReceipt =new File(receiptDir+"/CustomerReceipt.txt");


        }

        private boolean askCancel(String txnReference, int totalAmount, TransactionRequest request )
        {
            if(!yeseftContext.getConfig().getShowConfirmTxnScreen(true))
                return true;
            String msg1 = "";
            String msg2 = "";
            String msg3 = "";
            String targetRefNo = "";
            DecimalFormat df = new DecimalFormat("#0.00");
            String txnTypeString = "";
            
            if (request.getTxnType() == 20 || request.getTxnType() == 13){
                txnTypeString = "Refund";
            }
            else if (request.getTxnType() == 1){
                txnTypeString = "Preauth";
            }
            else if (request.getTxnType() == 8){
                txnTypeString = "Vat Voucher";
            }else if(request.getTxnType() == 36){
                txnTypeString = "X-Report";
            }
            else if(request.getTxnType() ==37){
               txnTypeString = "Z-Report";
            }
            else {
                txnTypeString = "Sale" ;
            }

            if(request.getTxnType()!=36 && request.getTxnType()!=37)
                msg1  = TextUtil.fitToWidth(txnTypeString,currencyName+df.format(totalAmount/100.0),16) ;
            else
                msg1 = TextUtil.centerAlign(txnTypeString,16);

            msg2=TextUtil.centerAlign(rb.getString("T_ContinuewithTxn"),16);
            msg3=TextUtil.centerAlign(rb.getString("T_No")+txnReference+"?",16);
            return yeseft.displayMessageBoxOnTerminal(msg1,msg2,msg3,60000);
        }
        
        public void run(){
            int powerVar = 0;
            String newFolder = "";
            rb=yeseftContext.getResourceBundle();
            HospitalityPosIntegrator hpi=HospitalityPosIntegrator.getInstance();
            
            if(instance < 10)
                newFolder = "INSTANCE_0"+instance;
            else
                newFolder = "INSTANCE_"+instance;
                    
            JVTClassFactory classFactory = new HospitalityClassFactory(instance);
                
            Configuration config = classFactory.getConfiguration();
            String lng=config.getLanguage("en");
            String basePropertiesDir=config.getBaseDirectory(".");
            DecimalFormat df = new DecimalFormat("00");
            String FilePath = basePropertiesDir+"/"+newFolder+COMMON_PROPERTIES_DIR+"/terminal.properties";
            requestDispatcher = new TerminalRequestDispatcher(instance,classFactory , config);
            requestDispatcher.setYeseftContext(yeseftContext);
            requestDispatcher.setTransactionHandler(txnHandler);

            yeseft.setStandAloneFlag(false);
        yeseft.setTerminalRequestDispatcher(requestDispatcher);


            receiptFormatter=new SimpleReceiptFormatter(yeseftContext.getResourceBundle());
        receiptFormatter.setWidth(40);
        receiptFormatter.setEndOfLineChar("^r");
        
        while(keepListening){
            try{                
                TransactionRequest txnRequest;
                int choice = 0;
                String txnReference="";
                int environment=config.getEnvironment(2);
                switch(environment){
                    case 2:
                        if(eposReceiptFlag){
                            if(presetno != null && presetnoFlag) 
                                choice = yeseft.displayMenuOnTerminal(rb.getString("listprecede_T")+";"+
                                        rb.getString("getreceipt")+";"+rb.getString("getDuplicateReceipt")+
                                        ";"+rb.getString("T_Reports")+";",timeOut);
                            else
                                choice = yeseft.displayMenuOnTerminal(rb.getString("enterTxnNo_T")+";"+
                                        rb.getString("getTxnList_T")+";"+rb.getString("listprecede_T")+
                                        ";"+rb.getString("getreceipt")+";"+rb.getString("getDuplicateReceipt")+
                                        ";"+rb.getString("T_Reports")+";",timeOut);
                        }else{
                            if(presetno != null && presetnoFlag) 
                                choice = yeseft.displayMenuOnTerminal(rb.getString("listprecede_T")+";"+
                                        rb.getString("getDuplicateReceipt")+";"+rb.getString("T_Reports")+";",timeOut);
                            else
                                choice = yeseft.displayMenuOnTerminal(rb.getString("enterTxnNo_T")+";"+
                                        rb.getString("getTxnList_T")+";"+rb.getString("listprecede_T")+
                                        ";"+rb.getString("getDuplicateReceipt")+";"+rb.getString("T_Reports")+";",timeOut);
                        }break;
                    case 6: choice = 1;break;

                    default:if(eposReceiptFlag){
                                if(presetno != null && presetnoFlag)
                                    choice = yeseft.displayMenuOnTerminal(rb.getString("listprecede_T")+";"+rb.getString("getStandAlone")+";"+rb.getString("getreceipt")+";"+rb.getString("getDuplicateReceipt")+";",timeOut);
                                else
                                    choice = yeseft.displayListMenuOnTerminal(rb.getString("enterTxnNo_T")+";"+
                                                rb.getString("getTxnList_T")+";"+rb.getString("listprecede_T")+";"+
                                                rb.getString("getStandAlone")+";"+rb.getString("getreceipt")+";"+
                                                rb.getString("getDuplicateReceipt")+";",timeOut);
                            }else{
                                if(presetno != null && presetnoFlag)
                                    choice = yeseft.displayMenuOnTerminal(rb.getString("listprecede_T")+";"+rb.getString("getStandAlone")+";"+
                                            rb.getString("getDuplicateReceipt")+";",timeOut);
                                else
                                    choice = yeseft.displayMenuOnTerminal(rb.getString("enterTxnNo_T")+";"+
                                                rb.getString("getTxnList_T")+";"+rb.getString("listprecede_T")+";"+
                                                rb.getString("getStandAlone")+";"+rb.getString("getDuplicateReceipt")+";",timeOut);
                            }break;
                }
                txnRequest=null;
                txnReference="";
                if((environment==2 && choice==1) || (environment==7 && choice==1)){
                    if(presetno != null && presetnoFlag){
                        powerVar = 0;
                        System.out.println("Get PreSet list selected");
                        txnRequest=getTxnRefFromList(true,"");
                        if(txnRequest==null) continue;
                        txnReference=txnRequest.getTargetReference();
                    }else{
                        powerVar = 0;
                        long tableNumber;
                        if(lng!=null && lng.equals("es")){
                            boolean accept10 = yeseft.displayMessageBoxOnTerminal(TextUtil.centerAlign(rb.getString("enterTxnNo_T"),21),"","",30000);
                            if(!accept10){
                                tableNumber = yeseft.getTableNumberFromTerminal();
                                continue;
                            }else
                                tableNumber = yeseft.getTableNumberFromTerminal();
                        }else
                            tableNumber = yeseft.getTableNumberFromTerminal();

                        txnReference=tableNumber+"";

                        if(tableNumber!=-1){
                            txnRequest=getTxnRefFromList(false,txnReference);
                            if(txnRequest==null) continue;
                            txnReference=txnRequest.getTargetReference();
                        }
                    }
                }else if((environment==2 && choice==2) || (environment==7 && choice==2)){
                    if(presetno != null && presetnoFlag){
                        if(environment==2 && choice==2){
                            if(eposReceiptFlag){
                                if(eposReceiptMode){
                                    printSocketData();//Socket receipt print
                                }else{
                                    listFiles(eposReceiptDir);//File receipt print
                                }
                            }else{
                                printDuplicateReceipt();
                            }
                        }
                        if(environment==7&&choice==2){
                            requestDispatcher.startListeningForRequest();
                        }                        
                    }else{
                        powerVar = 0;
                        System.out.println("Get list selected");
                        txnRequest = getTxnRefFromList(false,"");
                        if(txnRequest==null) continue;
                        txnReference=txnRequest.getTargetReference();
                    }
                }else if((environment==2 && choice==3) || (environment==7 && choice==3)){
                    if(presetno != null && presetnoFlag){
                        if(environment==7&&choice==3){
                            if(eposReceiptFlag){
                                if(eposReceiptMode){
                                    printSocketData();//Socket receipt print
                                }else{
                                    listFiles(eposReceiptDir);//File receipt print
                                }
                            }else{
                                printDuplicateReceipt();
                            }
                        }
                        if(environment==2&&choice==3){
                            if(eposReceiptFlag){
                                printDuplicateReceipt();
                            }else{
                                printReports();//reports
                            }
                        }
                    }else{
                        powerVar = 0;
                        System.out.println("Get PreSet list selected");
                        txnRequest=getTxnRefFromList(true,"");
                        if(txnRequest==null) continue;
                        txnReference=txnRequest.getTargetReference();
                    }
                }else if((environment==6 && choice==1) || (environment==7 && choice==4)){
                    if(presetno != null && presetnoFlag && environment==7 && choice==4)
                        printDuplicateReceipt();
                    else
                        requestDispatcher.startListeningForRequest();                    
                }else if((environment==2 && choice==4)){
                    if(presetno != null && presetnoFlag){
                        if(eposReceiptFlag)
                            printReports();
                        else
                            System.out.println("no option");                        
                    }
                    else{
                        if(eposReceiptFlag){
                            if(eposReceiptMode){
                                printSocketData();//socket receipt print
                            }else{
                                listFiles(eposReceiptDir);//file receipt print
                            }
                        }else{
                            printDuplicateReceipt();
                        }
                    }
                }else if((environment==7 && choice==5)){
                    if(eposReceiptFlag){
                        if(eposReceiptMode){
                            printSocketData();//socket receipt print
                        }else{
                            listFiles(eposReceiptDir);//file receipt print
                        }
                    }else{
                        printDuplicateReceipt();
                    }
                }else if((environment==2 && choice==5)){
                    if(eposReceiptFlag){
                        printDuplicateReceipt();
                    }else{
                        printReports();//reports
                    }
                }else if((environment==7 && choice==6)){
                    printDuplicateReceipt();
                }else if((environment==2 && choice==6)){
                    printReports();
                }
                if(txnRequest==null) {
                    continue;
                }

                Vector v=new Vector();
                int amountPaid=0;
                int totalAmount=txnRequest.getAmount();
                int txnContinue=CONTINUE_TXN;
                if(!askCancel(txnReference,totalAmount,txnRequest)){
                    txnContinue=CONTINUE_LATER;
                    TransactionResponse response=new TransactionResponse();
                    response.setTargetReference(txnReference);
                    v.add(response);
                }

                while(txnContinue==CONTINUE_TXN){
                    yeseft.setStandAloneFlag(false);
                    TransactionResponse txnResponse=txnHandler.handleTransactionRequest(txnRequest);

                    int txnResult = txnResponse.getTxnResult();
                    if(txnResponse.getTxnType()!=36 && txnResponse.getTxnType()!=37){
                        if(txnResponse.getTxnType()==8) txnResponse.setTargetReference(txnReference);
                        else if(txnResult!=19) displayResponseMessage(txnResponse);
                    }else {
                        txnResponse.setTargetReference(txnReference);
                        totalAmount = 0;
                    }

                    while (yeseft.getCardPresentFlag()) {
                        yeseft.displayMessage(rb.getString("RMOVE_CARD"));
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {}
                    }

                    v.add(txnResponse);

                    if(txnResponse.getTxnResult()==1
                            ||txnResponse.getTxnResult()==2
                            ||txnResponse.getTxnResult()==3
                            ||txnResponse.getTxnResult()==20){
                        amountPaid+=txnResponse.getTotalAmount()-txnResponse.getGratuityAmount() - (int) Math.round(Double.valueOf(txnResponse.getDonationAmt()) *100) ;
                    }

                    if(amountPaid>=totalAmount || txnResponse.getTxnType()== 36 || txnResponse.getTxnType()== 37 || txnResponse.getTxnType()== 8){txnContinue=CLOSE_TXN; }
                    else{
                        txnRequest.setAmount(totalAmount-amountPaid);
                        txnRequest.setOriginalAmount(txnRequest.getAmount());
                    }
                    if(txnContinue==CONTINUE_TXN)
                        txnContinue=askCloseTxn();
                }

                TransactionResponse[] responses=new TransactionResponse[v.size()];
                System.out.println("Total responses"+responses.length);
                for(int respCount=0; respCount<responses.length; respCount++)
                    responses[respCount]=(TransactionResponse) v.get(respCount);
                if(txnContinue==CONTINUE_LATER){
                    if(txnRequest.getTxnType() == 36 || txnRequest.getTxnType() == 37)
                        responses[responses.length-1].setTxnType(txnRequest.getTxnType());
                    responses[responses.length-1].setContinueTxnFlag(true);
                }
                sendResponseForReference(txnReference,responses);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

        private int askCloseTxn()
        {
            try
            {
                int i=yeseft.displayMenuOnTerminal(rb.getString("ContinueTxn_T")+";"+rb.getString("CloseTxn_T")+";"+rb.getString("ContinueLater_T"),30000);
                if(i==1)
                    return CONTINUE_TXN;
                else if(i==2)
                    return CLOSE_TXN;
                else
                    return CONTINUE_LATER;
            } catch (Exception e)
            {
                return CONTINUE_LATER;
            }
        }

        private void displayResponseMessage(TransactionResponse response)
        {
            int txnResult=response.getTxnResult();
            String responseMessage="";
            switch(txnResult)
            {
                case 1:
                    responseMessage=rb.getString("approvedOnline_T");

                    break;
                case 2:
                    responseMessage=rb.getString("approvedOffline_T");
                    break;
                case 3:
                    responseMessage=rb.getString("approvedManual_T");
                    break;
                case 4:
                    responseMessage=rb.getString("declinedOnline_T");
                    break;
                case 5:
                    responseMessage=rb.getString("declinedOffline_T");
                    break;
                case 9:
                    responseMessage=rb.getString("cancelled_T");
                    break;
                case 20:
                    responseMessage=rb.getString("approvedOnline_T");

                    break;
                default:
                    responseMessage=rb.getString("declined_T");
            }
            yeseft.displayMessage(responseMessage);
            try { Thread.sleep(2000); } catch (Exception e) { }
        }
        private TransactionRequest getInstanceWiseList()
        {
            try {
                String list="";
                String requestMsg="2=901\n99=0\n";

                    server=new Socket(host,port);
                    server.setSoTimeout(5000);
                    OutputStream ostream=server.getOutputStream();
                    InputStream instream=server.getInputStream();

                    ostream.write(requestMsg.getBytes());


                try {
                   Thread.sleep(500);
                } catch (Exception inte) { }

                byte inBuff[]=new byte[4096];
               
                int len=instream.read(inBuff,0,inBuff.length);
                server.close();
                if(len>0)
                {
                    String input=new String(inBuff,0,len);
                    input = seraching(input);
                     System.out.println("Input string: "+input);
                    if(input==null || input.equals(""))
                        return null;
                   
                    TransactionRequest request=requestParser.parseRequest(input);
                    if(request==null || request.getTxnList()==null)
                        return null;
                    list=request.getTxnList();
                }

                TxnInfo[] txnInfoList=parseTxnList(list);

                //Compose message box
                String menu = "";
                DecimalFormat df = new DecimalFormat("#0.00");
                for(int i=0;i<txnInfoList.length;i++)
                {
                    
                    menu += txnInfoList[i].reference.substring(getSearchValue().length())+
                                TextUtil.repeatString(" ",5-txnInfoList[i].reference.length())+"-"+currencyName+df.format(txnInfoList[i].amount/100.0)+";";
                }
                int returnIndex=yeseft.displayListMenuOnTerminal(menu,60000);
                System.out.println(" Index is returnIndex : "+returnIndex  );
                if(returnIndex==0)
                    return null;
                return getRequestForReference(txnInfoList[returnIndex-1].reference);
            } catch (Exception e)
            {
                try { server.close(); } catch (Exception ce) { }
                e.printStackTrace();
            }
            return null;
        }
        String Serachingvalue = "";
       void  setSearchValue(String Serachingvalue)
        {
        this.Serachingvalue = Serachingvalue;
        }
        String getSearchValue()
        {
                return Serachingvalue;
        }

        public String seraching(String Serachingvalue)
        {
        try {
                String residual = "",RECORD_SEPARATOR = "\n";
                StringTokenizer inputTokenizer;
                String lastChar = Serachingvalue.endsWith("\n") ? "\n" : "";
                String txnvalues[] = new String [56];
                String amountvalues[] = new String [56];
                int j;
                String inputString="";
                String parmvalue = "";
                String FilePath = yeseft.getConfigDir()+COMMON_PROPERTIES_DIR+COMMON_PROPERTIES_FILE;
                Properties props1 = new Properties();
                try{
                    if(FilePath != null && FilePath != ""){
                        props1.load(new FileInputStream(FilePath));
                        parmvalue = props1.getProperty("preceedenumber");
                    }
                }
                catch (IOException e){
                }
                
                 if(parmvalue == null || parmvalue.equals("")){
                     yeseft.displayMessageOnTerminal(TextUtil.centerAlign(rb.getString("PreSetnotSet"),16), "", "", "");
                    try {Thread.sleep(1000); return null; } catch (Exception inte) { return null; }
                 }
                 setSearchValue(parmvalue);
                inputTokenizer = new StringTokenizer(residual + Serachingvalue, RECORD_SEPARATOR);
                while(inputTokenizer.hasMoreElements())
                {
                line = inputTokenizer.nextToken();
                if(line.startsWith("96="))
                        {
                line = line.substring(3,line.length());
                break;
                        }
                }
                StringTokenizer inputtoken = new StringTokenizer(line,"|");
                int i=0;
                while(inputtoken.hasMoreElements())
                {
                    line =inputtoken.nextToken();
                StringTokenizer inputtoken2 = new StringTokenizer(line,";");                
                while(inputtoken2.hasMoreElements())
                {
                line =inputtoken2.nextToken();
                String temp1 = inputtoken2.nextToken();
                txnvalues[i] = line;
                amountvalues[i] = temp1;i++;
                }
                }
                // keep only the references that start with the preset number
                for(j=0;j<txnvalues.length;j++)
                {
                if(txnvalues[j]!=null && txnvalues[j]!="" && txnvalues[j].startsWith(parmvalue)){
                    inputString += txnvalues[j] + ";" + amountvalues[j] + "|";
                }
                }
                if(inputString.length()<=0){
                    yeseft.displayMessageOnTerminal(TextUtil.centerAlign(rb.getString("noTransaction_T"),16), TextUtil.centerAlign(rb.getString("for_T")+"'"+parmvalue+"'",16), "", "");
                    Thread.sleep(2000);                    
                }
                line = "2=911\n96="+ inputString + "\n99=0";
                }catch (Exception ex) {

                ex.printStackTrace();
                }
                return line;
        }
        private TransactionRequest getRequestForReference(String reference)
        {
            yeseft.displayMessageOnTerminal(rb.getString("pleaseWait_T"),rb.getString("fetchingTxnFor_T"),"'"+reference+"'","");
            String requestMsg="2=900\n97="+reference+"\n99=0\n";
            try {
                System.out.println("getRequestForReference=>host: "+host+" port: "+port);
                server=new Socket(host,port);
                server.setSoTimeout(5000);
                OutputStream ostream=server.getOutputStream();
                InputStream instream=server.getInputStream();

                ostream.write(requestMsg.getBytes());
            try
                {
                   Thread.sleep(500);
                }
                catch (Exception inte)
                {
                }
                byte inBuff[]=new byte[4096];

                int len=instream.read(inBuff,0,inBuff.length);
                if(len>0)
                {
                    String input=new String(inBuff,0,len);
                    System.out.println("Input string: "+input);
                    TransactionRequest request=requestParser.parseRequest(input);
                    System.out.println("txn ref: "+request.getTxnReference());
                    if(request==null || request.getTxnReference()==null) return null;
                    return request;
                } else
                {
                    if(len==-1)
                    {
                        System.out.println("len == -1");
                         server.close();
                    }
                         return null;
                }
            } catch (Exception e)
            {
                System.out.println("Exception in getRequestForReference: "+e);
                e.printStackTrace();
            } finally
            {
                try { server.close(); } catch (Exception ce) { }
            }
            return null;
        }

        private TransactionRequest getTxnRefFromList(boolean serachingflag , String ref)
        {
            
            String reference="";
            try {
            if(!serachingflag)
            {
                String list="";
                String requestMsg="2=901\n99=0\n";
                        server=new Socket(host,port);
                        server.setSoTimeout(5000);
                        OutputStream ostream=server.getOutputStream();
                        InputStream instream=server.getInputStream();
                        System.out.println("Writing request on socket");
                        ostream.write(requestMsg.getBytes());
                    System.out.println("Written. Sleeping for a while now");
                    try {
                       Thread.sleep(500);
                    } catch (Exception inte) { }

                    byte inBuff[]=new byte[4096];
                    System.out.println("Reading response on socket");
                    int len=instream.read(inBuff,0,inBuff.length);
                    server.close();
                    System.out.println("Received response on socket");
                    if(len>0)
                    {
                        String input=new String(inBuff,0,len);
                        System.out.println("Input string: "+input);
                        TransactionRequest request=requestParser.parseRequest(input);

                        if(request==null || request.getTxnList()==null)
                            return null;
                        list=request.getTxnList();
                    }
                    
                    TxnInfo[] txnInfoList = null;
                         if(ref != null && !ref.equals(""))
                         {
                            txnInfoList = parseTxnList1(list,ref);
                         }else
                             txnInfoList = parseTxnList(list);

                   String menu = "";
                    DecimalFormat df = new DecimalFormat("#0.00");
                    for(int i=0;i<txnInfoList.length;i++)
                    {
                        String str = txnInfoList[i].reference;
                        menu += txnInfoList[i].reference +
                                TextUtil.repeatString(" ",5-txnInfoList[i].reference.length())+"-"+currencyName+df.format(txnInfoList[i].amount/100.0)+";";
                    }
                    if((menu.equals("") || menu == null) && (ref != null && !ref.equals("")))
                    {
                           yeseft.displayMessageOnTerminal(TextUtil.centerAlign(rb.getString("noTransaction_T"),16), TextUtil.centerAlign(rb.getString("for_T")+"'"+ref+"'",16), "", "");
                           try {Thread.sleep(1000);} catch (Exception e) { }
                    }
                    int returnIndex=yeseft.displayMenuOnTerminal(menu,60000);
                    System.out.println(" Index is returnIndex : "+returnIndex  );
                    if(returnIndex==0)
                        return null;
                        reference=txnInfoList[returnIndex-1].reference;
            }else
            {
                try{
                    
                    txnRequest1 = getInstanceWiseList();
                    if(txnRequest1 != null && txnRequest1.getTxnReference() != null )
                        return txnRequest1;
                    else
                        return null;
                }catch(Exception e){}
                return null;
            }
            return getRequestForReference(reference);
            } catch (Exception e)
            {
                try { server.close(); } catch (Exception ce) { }
                e.printStackTrace();
            }
            return null;
        }

        private void sendResponseForReference(String reference, TransactionResponse[] responses )
        {
            try {
                System.out.println("In sendResponseForReference, reference: "+reference);
                String responseMsg=RequestResponseParser.prepareResponse(responses);
                server=new Socket(host,port);
                OutputStream ostream=server.getOutputStream();
                ostream.write(responseMsg.getBytes());
                ostream.close();
            } catch (Exception e)
            {
                System.out.println("Exception in sendResponseForReference"+e);
            }
        }       
        
        public void printSocketData(){
            System.out.println("Inside printSocketData");
            String printSuccMsg = null;
            ReceiptPrinterCommand printerCommand = yeseft.getReceiptPrinterCommand();
            System.out.println("EPOS Receipt data :: "+eposReceiptData);
            try{
                if(eposReceiptData != null && !eposReceiptData.equals("")){
                    System.out.println("Printing EPOSReceipt For Socket");
                    //Displaying the waiting message
                        String msg=rb.getString("pleaseWait");
                        yeseft.displayMessage(msg);
                        String eposReceiptData1 = eposReceiptData.replaceAll("\u0000", "");
                        try{
                            
                            ArrayList<String> result = printerCommand.receiptChunk(eposReceiptData1);
                            for (String s : result) {             
                                printerCommand.printReceipt(s);
                            }
                            printerCommand.paperFeed();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    if(!eposServerFlag){
                        PrintStream out = new PrintStream(eposServer.getOutputStream());
                        out.write(eposReceiptData.getBytes());
                        out.flush();
                    }

                    eposReceiptData = "";
                    eposServerFlag = false;
                }else{
                    System.out.println("No Data available for EPOSReceipt");
                    String str1=rb.getString("notexist2")+"\n"+rb.getString("notexist1");
                    yeseft.displayMessage(str1);
                    try {Thread.sleep(3000); } catch (InterruptedException ex) { }
                }
            }catch(Exception ioe){
                ioe.printStackTrace();
                eposReceiptData = "";
            }
        }
    public void printDuplicateReceipt(){
            
            System.out.println("Inside printDuplicateReceipt");
            ReceiptPrinterCommand printerCommand = yeseft.getReceiptPrinterCommand();
            FileOutputStream fos = null;
            try{
                   int receiptValue=yeseft.displayMenuOnTerminal("Merchant Receipt;Customer Receipt;"+rb.getString("T_Exit"), 65535);
                   String msg1 = "";
                   String infoMessage1 = "";
                   String infoMessage2 = rb.getString("Receipt_T");
                   ReceiptDetails receipt=yeseft.geDuplicatePrintReceipt();
                   File receiptFile = null;

                   if(receiptValue == 1 ){
                        System.out.println("Inside printDuplicateReceipt Merchant");
                        //Displaying the waiting message
                        String msg=rb.getString("pleaseWait");
                        yeseft.displayMessage(msg);
                
                        if(receipt == null){
                            System.out.println("No Data available for Receipt, receipt == null");
                            String str1=rb.getString("notexist2")+"\n"+rb.getString("notexist1");
                            yeseft.displayMessage(str1);
                            try {Thread.sleep(3000); } catch (InterruptedException ex) { }
                        }else{
                            String receiptData = null;                        
                            receiptData =yeseft.geDuplicatePrintReceiptMerchant();
                            if(receiptData == null){
                                System.out.println("No Data available for Receipt ,receiptData == null");
                                String str1=rb.getString("notexist2")+"\n"+rb.getString("notexist1");
                                yeseft.displayMessage(str1);
                                try {Thread.sleep(3000); } catch (InterruptedException ex) { }
                            }else{                               
                                receiptFile =merchantReceipt;
                                String infoMessage0="("+getTxnResultMessage(receipt.getTxnResult())+")";
                                msg1=yeseftContext.getResourceBundle().getString("PrintMerchant_T");
                                infoMessage1 = rb.getString("R_PrintingMerchant");
                                infoMessage2 = rb.getString("Receipt_T");
                                yeseft.displayMessageOnTerminal(TextUtil.centerAlign(infoMessage0,16),TextUtil.centerAlign(infoMessage1,16), TextUtil.centerAlign(infoMessage2,16), "");
                                try{
                                    ArrayList<String> result = printerCommand.receiptChunk(receiptData);
                                    for (String s : result) {                
                                        printerCommand.printReceipt(s);
                                    }
                                    printerCommand.paperFeed();
                                    
                                    try{
                                        receiptData = receiptData.replaceAll("\\^R|\\^r","\r\n");
                                        fos= new FileOutputStream(receiptFile);
                                        fos.write(receiptData.getBytes());
                                        fos.close();
                                    }catch(Exception e){
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }   
                   }
                   else if (receiptValue == 2)
                   {
                        System.out.println("Inside printDuplicateReceipt Customer");
                        //Displaying the waiting message
                        String msg=rb.getString("pleaseWait");
                        yeseft.displayMessage(msg);
                        msg1=yeseftContext.getResourceBundle().getString("PrintCustomer_T");
                        infoMessage1 = rb.getString("R_PrintingCustomer");
                
                   if(receipt == null){
                       System.out.println("No Data available for Receipt");
                            String str1=rb.getString("notexist2")+"\n"+rb.getString("notexist1");
                            yeseft.displayMessage(str1);
                            try {Thread.sleep(3000); } catch (InterruptedException ex) { }
                   }else{
                       String receiptData = null;
                       receiptData =yeseft.geDuplicatePrintReceiptCustmr();
                       if(receiptData == null){
                            System.out.println("No Data available for Receipt ,receiptData == null");
                            String str1=rb.getString("notexist2")+"\n"+rb.getString("notexist1");
                            yeseft.displayMessage(str1);
                            try {Thread.sleep(3000); } catch (InterruptedException ex) { }
                       }else{
                           receiptFile =customerReceipt;
                           String infoMessage0="("+getTxnResultMessage(receipt.getTxnResult())+")";
                           //printing the waiting message
                           yeseft.displayMessageOnTerminal(TextUtil.centerAlign(infoMessage0,16),TextUtil.centerAlign(infoMessage1,16), TextUtil.centerAlign(infoMessage2,16), "");
                           try{
                               ArrayList<String> result = printerCommand.receiptChunk(receiptData);
                               for (String s : result) {                
                                    printerCommand.printReceipt(s);
                               }
                               printerCommand.paperFeed();
                               try{
                                        receiptData = receiptData.replaceAll("\\^R|\\^r","\r\n");
                                        fos= new FileOutputStream(receiptFile);
                                        fos.write(receiptData.getBytes());
                               }catch(Exception e){
                               }finally{
                                   fos.close();
                               }
                           }catch(Exception e){
                               e.printStackTrace();
                           }                            
                        }        
                    }                
                }                
            } catch (JposException ex) {
                ex.printStackTrace();
            }     
        }
        public void printReports(){
            System.out.println("Inside printReports");
            try{
                terminalRequestDispatcher = (TerminalRequestDispatcher) requestDispatcher;
                terminalRequestDispatcher.initializeReport();

                int reportType = yeseft.displayMenuOnTerminal(rb.getString("R_X-Report")+";"+rb.getString("R_Z-Report")+";"+ rb.getString("T_Exit") , 65535);
                if (reportType==1){
                    System.out.println("Printing X Report");
                    yeseft.displayMessageOnTerminal(TextUtil.centerAlign(rb.getString("pleaseWait"),21), "", "", ""); //Alligned to center.
                    terminalRequestDispatcher.handleReport(36);
                }else if (reportType==2){
                    System.out.println("Printing Z report");
                    yeseft.displayMessageOnTerminal(TextUtil.centerAlign(rb.getString("pleaseWait"),21), "", "", ""); //Alligned to center.
                    terminalRequestDispatcher.handleReport(37);
                }
            }catch(Exception e){
                e.printStackTrace();
            }           
        }
        private String getTxnResultMessage(int txnResult) {
        String responseMessage="";
        ResourceBundle rb=yeseftContext.getResourceBundle();
        switch(txnResult)
            {
                case 1:
                    responseMessage=rb.getString("R_approved");
                    break;
                case 2:
                    responseMessage=rb.getString("R_approved");
                    break;
                case 3:
                    responseMessage=rb.getString("R_approved");
                    break;
                case 4:
                    responseMessage=rb.getString("declined_T");
                    break;
                case 5:
                    responseMessage=rb.getString("declined_T");
                    break;
                case 6:
                    responseMessage=rb.getString("Approved_T");
                    break;
                case 8:
                    responseMessage=rb.getString("Approved_T");
                    break;                    
                case 9:
                    responseMessage=rb.getString("cancelled_T");
                    break;
                case 20:
                    responseMessage=rb.getString("Approved_T");
                    break;
                case 37:
                    responseMessage=rb.getString("transactionNotAllowed_T");
                    break;    
                default:
                    responseMessage=rb.getString("declined_T");
            }
            return responseMessage;
        }
        
        public void listFiles(String dir){
            File directory  = new File(dir);
            if(!directory.isDirectory()){
                String str1=rb.getString("notexist")+"\n"+rb.getString("notexist1");
                
                yeseft.displayMessage(str1);
                try {Thread.sleep(1000); } catch (InterruptedException ex) { }
                return;
            }
            if(!(dir.endsWith("''") || dir.endsWith("//"))){
                dir = dir+"//";
            }
            FilenameFilter filefilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String rname = name.toUpperCase();
                if(rname.startsWith("EPOS") && name.endsWith(".txt")) 
                {
                    return true;
                }else
                {
                    return false;
                }
            }};

        try{
            String[] filenames = directory.list(filefilter);

            if ((filenames.length) == 0) {
                System.out.println("No File available for EPOSReceipt");
                String str1=rb.getString("notexist")+"\n"+rb.getString("notexist1");
                yeseft.displayMessage(str1);
                try {Thread.sleep(1000); } catch (InterruptedException ex) { }
            }

            String str = "";
            for (int x = 0; x < filenames.length; x++) {
                str += filenames[x]+";";
            }

                int list_val = yeseft.displayListMenuOnTerminal(str,60000);
                //Performing the operation on selected file
                String s = filenames[list_val-1];
                File file=new File(dir+s);
                fileExistance2(file);
                

        }catch(Exception e){ }
    }   
     private void fileExistance2(File file) throws Exception{
            FileReader reader = null;
            ReceiptPrinterCommand printerCommand1 = yeseft.getReceiptPrinterCommand();
            try{
                if(file.exists()){
                    System.out.println("Printing EPOSReceipt For File");                    
                    //Printing the file data
                    reader = new FileReader(file);
                    BufferedReader br = new BufferedReader(reader);
                    String inputData = "";
                    String inputData1 = "";
                    while((inputData1 = br.readLine()) != null) {
                        inputData += inputData1+"\n";
                    }

                    try{
                        ArrayList<String> result = printerCommand1.receiptChunk(inputData);
                        for (String s : result) {
                            printerCommand1.printReceipt(s);
                        }
                        printerCommand1.paperFeed();
                    }catch(Exception e){
                        e.printStackTrace();
                    }                    
                }else{
                    String str1=rb.getString("notexist")+"\n"+rb.getString("notexist1");
                    yeseft.displayMessage(str1+"5");
                    Thread.sleep(3000);
                }
            }catch(Exception e){
            }finally{
                if(reader!=null){
                    try{
                        reader.close();
                        file.delete();
                    }catch(IOException e){
                    }
                }
            }
        }
        
    }



    TxnInfo[] parseTxnList(String txnList)
    {
        Vector txns=new Vector();
        StringTokenizer st=new StringTokenizer(txnList,"|");
        while(st.hasMoreTokens())
        {
            String txnInfoString=st.nextToken();
            StringTokenizer st2=new StringTokenizer(txnInfoString,";");
            if(st2.countTokens()>=2)
            {
                try
                {
                    TxnInfo txnInfo=new TxnInfo();
                    txnInfo.reference=st2.nextToken();
                    txnInfo.amount=Integer.parseInt(st2.nextToken());
                    txns.add(txnInfo);
                } catch (NumberFormatException nfe)
                {
                }
            }
        } //while(st.hasMoreTokens())

        TxnInfo[] txnInfoArray=new TxnInfo[txns.size()];
        for(int i=0; i<txnInfoArray.length; i++)
            txnInfoArray[i]=(TxnInfo) txns.elementAt(i);
        return txnInfoArray;
    }

    private TxnInfo[] parseTxnList1(String txnList, String ref)
    {

        Vector txns=new Vector();
        StringTokenizer st=new StringTokenizer(txnList,"|");
        while(st.hasMoreTokens())
        {
            String txnInfoString=st.nextToken();
            StringTokenizer st2=new StringTokenizer(txnInfoString,";");
            if(st2.countTokens()>=2)
            {
                try
                {   
                    TxnInfo txnInfo=new TxnInfo();
                    txnInfo.reference=st2.nextToken();
                    txnInfo.amount=Integer.parseInt(st2.nextToken());
                    if(txnInfo.reference.contains(ref))
                        txns.add(txnInfo);
             
                } catch (NumberFormatException nfe)
                {
                }
            }
        } //while(st.hasMoreTokens())

        TxnInfo[] txnInfoArray=new TxnInfo[txns.size()];
        for(int i=0; i<txnInfoArray.length; i++)
            txnInfoArray[i]=(TxnInfo) txns.elementAt(i);
        return txnInfoArray;
        
    }
	
	
	
    class TxnInfo
    {
        int amount;
        String reference;
    }
        private PinPadMenuItem rootMenu = new PinPadMenuItem();
        private PinPadMenuItem getTableMenu = new PinPadMenuItem("Enter Table");
        private PinPadMenuItem menuStartTrans=new PinPadMenuItem("Start Trans.");
        private PinPadMenuItem menuSale=new PinPadMenuItem("Sale");
        private PinPadMenuItem menuRefund=new PinPadMenuItem("Refund");

        class PinPadMenuListenerImpl implements PinPadMenuListener {
        public void menuSelected(PinPadMenuEvent event) {
        }
      }
        class RequestProcesserThread2 implements Runnable
        {
              File outFile=new File(melviroHome+"\\Output.txt");
              YESEFT yeseft=yeseftContext.getYeseft();

              HospitalityPosIntegrator hospitalityPosIntegrator=HospitalityPosIntegrator.getInstance();
              public void run()
              {
                  while(keepListening)
                  {
                      try {
                          int i=yeseft.displayMenuOnTerminal("Enter Transaction number",30000);
                          if(i==1)
                          {
                              long tableNumber=yeseft.getTableNumberFromTerminal();
                              if(tableNumber!=0)
                              {
                                  TransactionRequest txnRequest=hospitalityPosIntegrator.getRequestForReference(""+tableNumber);
                                  if(txnRequest!=null)
                                  {
                                      yeseft.setStandAloneFlag(false);
                                      TransactionResponse txnResponse=txnHandler.handleTransactionRequest(txnRequest);
                                      String responseMsg = RequestResponseParser.prepareResponse(txnResponse);
                                      FileOutputStream fos=new FileOutputStream(outFile);
                                      fos.write(responseMsg.getBytes());
                                      fos.close();
                                  } else
                                  {
                                      yeseft.displayMessage("No Request");
                                      Thread.sleep(1000);
                                  }
                              }
                          }
                      } catch (Exception e)
                      {
                        e.printStackTrace();
                      }
                  }
              }
          }
        class EposReceiptDataThread implements Runnable{
            private Socket eposReciptServer = null;
            EposReceiptDataThread(Socket eposServer){
                this.eposReciptServer = eposServer;
            }
            public void run(){
                while(keepListening){
                    try{
                        boolean done=false;
                            
                        InputStream instream=new BufferedInputStream(eposReciptServer.getInputStream());
                        while(!done)
                        {
                                
                            byte inBuff[]=new byte[8192];
                            int len=instream.read(inBuff,0,inBuff.length);
                            if(len>0){
                                eposServerFlag = false;
                                String input=new String(inBuff,0,len);

                                eposReceiptData = eposReceiptData+input;
                                done=false;
                            }else
                            {
                                if(len==-1)
                                {
                                    try{Thread.sleep(2000);}catch(InterruptedException ex){}
                                    done=true;
                                    eposServerFlag = true;
                                    eposReciptServer.close();
                                }                                
                            }
                        }
                    }catch(SocketException socExp){
                        try{
                            eposServerFlag = true;
                            eposReciptServer.close();    
                        }catch(IOException ex){}
                        break;
                    }catch(IOException e){
                        e.printStackTrace();                    
                    }
                }
            }
        }
        class EposReceiptThread implements Runnable
        {          
            public void run()
            {
               while(keepListening)
               {                   
                   try {                         
                        eposServer = eposlistener.accept(); 
                       
                       
                        new Thread(new EposReceiptDataThread(eposServer)).start();
                    }catch(IOException e) {
                        e.printStackTrace();
                    }
               }
           }
        }
    };
