/*
 * Represents an express-delivery SMS card as a CardBase whose fields are read by label. Each
 * getter passes either one label constant or an array of alternative labels to the inherited find
 * and returns the DataEntry it yields. The single-string constants name one label each. The arrays
 * group the synonymous labels that different messages use for the same field, so one getter asks
 * for all of them at once. toString adds the recipient, express number, phone and pickup-code
 * entries to the base text, skipping any getter that returns null.
 */
package com.calrorix.android.smscard;

public class CardExpress extends CardBase {
    public static final String KEY_DATE = "日期";
    public static final String KEY_TIME = "时间";
    public static final String KEY_REMIND = "提醒";
    public static final String KEY_RECOMMEND = "推荐";
    public static final String KEY_CUSTOMER_SERVICE = "客服";
    public static final String KEY_RECEIVER = "签收人";
    public static final String KEY_SOURCE = "来源";


    public static final String KEY_SERVICE_NUMBER = "客服电话";
    public static final String KEY_PAYMENT = "支付方式";
    public static final String KEY_TAKE_NO = "取件号";
    public static final String KEY_ORDER = "单号";
    public static final String KEY_STATUS = "快递状态";
    public static final String KEY_DIAL = "联系电话";
    public static final String KEY_DELIVERY_CODE = "提货码";
    public static final String KEY_EXTRACTION_CODE = "提取码";
    public static final String KEY_RECEIPT_DATE = "签收日期";
    public static final String KEY_RECEIPT_TIME = "签收时间";
    public static final String KEY_COURIERS_EXPRESS_TIME = "派件时间";
    public static final String KEY_TAKE_EXPRESS_PART = "取件员";
    public static final String KEY_EXPRESS_MONEY = "寄件金额";
    public static final String KEY_COLLECT_MONEY = "代收金额";
    public static final String KEY_ORDER_STATUS = "订单状态";
    public static final String KEY_PACKAGE_ID = "包裹编号";


    /**
     * Each array lists alternative labels for one field and is handed whole to find by its getter,
     * so a new synonym only needs adding here. The first label here is also the label held by
     * KEY_RECEIVER.
     */
    public static final String[] KEY_RECIPIENT = {"收件人", "签收人"};
    public static final String[] KEY_EXPRESS_SEND = {"发件人", "投递员", "揽投员", "派件员", "派送员", "配送员"};
    public static final String[] KEY_EXPRESS_NUMBER = {"快递单号", "物流单号", "订单号", "运单号"};
    public static final String[] KEY_PHONE_NUMBER = {"联系电话", "快递员电话", "联系快递"};
    public static final String[] KEY_TIPS = {"提示", "取件提示"};
    /**
     * Covers the labels of both KEY_STATUS and KEY_ORDER_STATUS, so getExpressStatus queries those
     * labels along with the other status variants.
     */
    public static final String[] KEY_EXPRESS_STATUS = {"快递状态", "寄件状态", "签收状态", "订单状态"};
    public static final String[] KEY_SIGN_FOR_EXPRESS_DATE = {"签收日期", "签收时间"};
    /**
     * Several labels here are the same strings as the single constants KEY_TAKE_NO,
     * KEY_EXTRACTION_CODE and KEY_DELIVERY_CODE, so getTakeExpressCode queries those labels too,
     * along with very generic ones.
     */
    public static final String[] KEY_TAKE_EXPRESS_CODE = {"取件凭证", "取件号", "取件密码", "取件码", "取件编号", "取货号", "取货密码", "取货码", "取货编号", "密码", "序号", "开箱码", "快递编号", "快递编码", "提取码", "提货号", "提货码", "暗号", "编号", "领取编号", "提货密码"};
    public static final String[] KEY_TAKE_EXPRESS_ADDRESS = {"取件地址", "取货地址", "提货地址", "提货地点"};
    public static final String[] KEY_TAKE_EXPRESS_TIME = {"取件时间", "提货时间"};
    public static final String[] KEY_EXPRESS_NAME = {"快递公司", "快递名称", "快递类型", "配送公司"};
    public static final String[] KEY_PAYMENT_MONEY = {"到付金额", "到付款", "取件费"};

    /**
     * Kept apart from KEY_PAYMENT_MONEY, so freight charges and pay-on-delivery amounts are looked
     * up by separate getters.
     */
    public static final String[] KEY_PAYMENT_SEND_MONEY = {"到付运费", "运费"};


    public DataEntry getPackageId() {
        return find(KEY_PACKAGE_ID);
    }

    public DataEntry getExpressName() {
        return find(KEY_EXPRESS_NAME);
    }

    /**
     * Passes both recipient labels, so a signer entry and a recipient entry are both candidates
     * for this one getter.
     */
    public DataEntry getPecipient() {
        return find(KEY_RECIPIENT);
    }

    public DataEntry getExpressSend() {
        return find(KEY_EXPRESS_SEND);
    }

    public DataEntry getExpressNumber() {
        return find(KEY_EXPRESS_NUMBER);
    }

    public DataEntry getPhoneNUmber() {
        return find(KEY_PHONE_NUMBER);
    }

    public DataEntry getTips() {
        return find(KEY_TIPS);
    }

    public DataEntry getExpressStatus() {
        return find(KEY_EXPRESS_STATUS);
    }

    public DataEntry getSignForExpressDate() {
        return find(KEY_SIGN_FOR_EXPRESS_DATE);
    }

    /**
     * Unlike most getters here, this one and the three below it query a single label rather than
     * an alias array.
     */
    public DataEntry getCouriersExpressTime() {
        return find(KEY_COURIERS_EXPRESS_TIME);
    }

    public DataEntry getTakeExpressCode() {
        return find(KEY_TAKE_EXPRESS_CODE);
    }

    public DataEntry getTakeExpressAddress() {
        return find(KEY_TAKE_EXPRESS_ADDRESS);
    }

    public DataEntry getTakeExpressTime() {
        return find(KEY_TAKE_EXPRESS_TIME);
    }

    public DataEntry getTakeExpressPart() {
        return find(KEY_TAKE_EXPRESS_PART);
    }

    public DataEntry getExperssMoney() {
        return find(KEY_EXPRESS_MONEY);
    }

    public DataEntry getCollectMoney() {
        return find(KEY_COLLECT_MONEY);
    }

    public DataEntry getPaymentMoney() {
        return find(KEY_PAYMENT_MONEY);
    }

    public DataEntry getPaymentSendMoney() {
        return find(KEY_PAYMENT_SEND_MONEY);
    }


    /**
     * Each present entry is appended as "  |  key:value" after the base text and a CardExpress
     * header. The getter is called again for the key and the value, so find runs up to three times
     * per field.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("CardExpress").append("\n");
        sb.append("DataEntry:").append("\t");
        // The null check skips absent fields; without it, getKey would throw a
        // NullPointerException for a field the message lacked.
        if (getPecipient() != null)
            sb.append("  |  ").append(getPecipient().getKey()).append(":").append(getPecipient().getValue());
        if (getExpressNumber() != null)
            sb.append("  |  ").append(getExpressNumber().getKey()).append(":").append(getExpressNumber().getValue());
        if (getPhoneNUmber() != null)
            sb.append("  |  ").append(getPhoneNUmber().getKey()).append(":").append(getPhoneNUmber().getValue());
        if (getTakeExpressCode() != null)
            sb.append("  |  ").append(getTakeExpressCode().getKey()).append(":").append(getTakeExpressCode().getValue());
        // The trailing newline ends this card's block, matching the newline after the header.
        sb.append("\n");
        return sb.toString();
    }
}
