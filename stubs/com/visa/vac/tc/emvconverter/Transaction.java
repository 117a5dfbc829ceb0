// Stand-in for the payment kernel's transaction record (a vendor library that is not part of this
// project): the application fills the input, the kernel the result.
package com.visa.vac.tc.emvconverter;

import java.util.HashMap;

public class Transaction {
    public String amount;
    public String transactionType;
    public EmvReader emvReader;
    public String cvm;
    public HashMap<String, byte[]> resultTlv = new HashMap<>();
    public String finalStatus;
}
