/*
 * Holds one beneficiary's seven text fields, filled by Beneficiaries from the Id, Name, Bank,
 * IFSC, AccountNo, BankId and Mobile elements. Every field is final and has only a getter, so an
 * item never changes after it is built.
 */
package com.mobile.androidapprecharge;

// A beneficiary of the sender.
public class GridItem8 {
    private final String id, name, bank, ifsc, account, bankid, mobile;

    /**
     * Takes the values in the same order as the XML elements read by Beneficiaries.
     */
    public GridItem8(String id, String name, String bank, String ifsc, String account, String bankid, String mobile) {
        this.id = id;
        this.name = name;
        this.bank = bank;
        this.ifsc = ifsc;
        this.account = account;
        this.bankid = bankid;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }

    public String getBankid() {
        return bankid;
    }

    public String getMobile() {
        return mobile;
    }
}
