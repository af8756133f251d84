/*
 * Bill parser set up with a type name, title and the bank rule lines; it creates a
 * TransactionParser only for groups with one specific label, and null for any other.
 */
package com.valvario;

public class BankNoticeChannel extends BillParser {
    public BankNoticeChannel(String categoryName) {
        super(categoryName);
        this.setTypeName("银行通知");
        this.setTypeTitle("0FFFB5FF");
        this.setRuleLines(RuleRegistry.bankConfLines);
    }

    @Override
    public BaseExtractor createParser(RuleGroup group) {
        return group.getLabel().equals("交易提醒") ? new TransactionParser(group) : null;
    }
}
