/*
 * Represents a hotel-booking SMS card as a CardBase whose getters look up entries through the
 * inherited find, by one label or by an array of alternative labels. Two base hooks are
 * overridden. getNormalizedDateString rewrites check-in values in dotted or dashed numeric form
 * into 年/月/日 form. fillMissingFiledIfNeed derives a departure date from the card timestamp plus a
 * stay length such as a count of nights, puts it in getData() under KEY_OUT_TIME, and then
 * delegates to the base. toString appends the check-in, departure and order-number entries to the
 * base text.
 */
package com.calrorix.android.smscard;

import com.calrorix.android.utils.TedSDKLog;
import com.valvario.TimeFormatUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 酒店卡片
 */
public class CardHotel extends CardBase {
    public static final String KEY_DATE = "日期";
    public static final String KEY_TIME = "时间";
    public static final String KEY_REMIND = "提醒";
    public static final String KEY_RECOMMEND = "推荐";
    public static final String KEY_CUSTOMER_SERVICE = "客服";
    public static final String KEY_CUSTOMER = "客户";
    public static final String KEY_ORDER = "订单号";
    public static final String KEY_COUNT = "数量";
    public static final String KEY_OPERATION = "操作";
    public static final String KEY_CONTENT = "内容";
    public static final String KEY_PRICE = "";
    public static final String KEY_STATUS = "状态";
    public static final String KEY_HOTEL = "酒店名";
    public static final String KEY_HOTEL_1 = "酒店";
    public static final String KEY_HOTEL_ADDRESS = "酒店地址";
    public static final String KEY_ADDRESS = "地址";
    public static final String KEY_IN_DATE = "入住日期";
    public static final String KEY_IN_TIME = "入住时间";
    public static final String KEY_OUT_DATE = "离店日期";
    public static final String KEY_OUT_TIME = "离店时间";
    public static final String KEY_TYPE = "类型";
    public static final String KEY_PERSONS = "入住人";
    public static final String KEY_ROOM = "房型";
    public static final String KEY_NAME = "酒店名称";
    public static final String KEY_AMOUNT = "金额";
    public static final String KEY_DURATION_STAY = "入住天数";
    public static final String KEY_VOUCHER = "券码";
    public static final String KEY_KEEP = "保留至";
    public static final String KEY_DIAL = "电话";
    public static final String KEY_TEL = "电话";
    public static final String KEY_KEEP_TIME = "保留时间";
    public static final String KEY_TYPE_DIAL = "类型电话";
    public static final String KEY_CANNEL_ORDER = "取消订单";
    public static final String KEY_VOUCHER_1 = "券号";
    public static final String KEY_DIAL_1 = "联系电话";
    public static final String KEY_CHECK_VOUCHER = "入住凭证";
    public static final String KEY_CHECK_IN = "入住酒店";
    public static final String KEY_CHECK_IN_REMIND = "入住提醒";
    public static final String KEY_KEEP_TIME_1 = "预留时间";
    public static final String KEY_ROOM_COUNT = "";

    public static final String KEY_BUILD_NO = "楼号";
    public static final String KEY_CONFIRM_NUMBER = "确认号";
    public static final String KEY_RETURN_MOONEY = "返现";
    public static final String KEY_HOTEL_ASSURE = "担保金额";
    public static final String KEY_HOTEL_REIMBURSE = "退款金额";
    public static final String KEY_HOTEL_CASH = "前台现付";
    public static final String KEY_HOTEL_DIAL = "酒店电话";


    /**
     * Besides feeding getInTime, this array decides which keys getNormalizedDateString reformats:
     * only a key equal to one of these labels is touched.
     */
    public static final String[] KEY_IN_TIME_ARRAY = {"入住时间", "入住日期"};
    /**
     * fillMissingFiledIfNeed stores its derived value under KEY_OUT_TIME, whose label is the first
     * one here.
     */
    public static final String[] KEY_DEPARTURE_TIME = {"离店时间", "退房时间"};
    public static final String[] KEY_DEADLINE = {"到期时间", "到店时间", "最晚到店时间"};
    /**
     * A value found under these labels is used by fillMissingFiledIfNeed only when the whole value
     * matches TIME_LENTH.
     */
    public static final String[] KEY_TIME_LENGTH = {"入住时长", "入住天数", "居住天数"};
    public static final String[] KEY_ORDER_NO = {"订单号", "订单尾号"};
    public static final String[] KEY_PHONE = {"酒店电话", "预约电话", "联系电话"};
    public static final String[] KEY_PERSON = {"入住人", "预定人", "预订人"};
    public static final String[] KEY_ROOM_NUM = {"房间数", "订房数量"};
    public static final String[] KEY_ROOM_STYLE = {"房型", "类型"};
    public static final String[] KEY_HOTEL_NAME = {"酒店名", "酒店名称"};
    public static final String[] KEY_SITE = {"地址", "酒店地址"};
    public static final String[] KEY_MONEY = {"金额", "总房价", "总价格", "总价", "总金额", "房价", "房费总价", "订单价格","订单总价","价格"};
    public static final String[] KEY_HOTEL_PAY = {"到店支付", "到店支付金额"};
    /**
     * Gathers the labels of KEY_KEEP, KEY_KEEP_TIME and KEY_KEEP_TIME_1 with two more variants for
     * getRetainTime.
     */
    public static final String[] KEY_RETAIN_TIME = {"保留时间", "保留至", "最晚保留时间", "最晚预留", "预留时间"};
    private static final String TAG = CardHotel.class.getSimpleName();

    public DataEntry getInTime() {
        return find(KEY_IN_TIME_ARRAY);
    }

    public DataEntry getOutTime() {
        return find(KEY_DEPARTURE_TIME);
    }

    public DataEntry getCheckVoucher() {
        return find(KEY_CHECK_VOUCHER);
    }

    public DataEntry getConfirmNumber() {
        return find(KEY_CONFIRM_NUMBER);
    }

    public DataEntry getRetainTime() {
        return find(KEY_RETAIN_TIME);
    }

    public DataEntry getDeadline() {
        return find(KEY_DEADLINE);
    }

    public DataEntry getTimeLength() {
        return find(KEY_TIME_LENGTH);
    }

    public DataEntry getOrderNo() {
        return find(KEY_ORDER_NO);
    }

    public DataEntry getPhone() {
        return find(KEY_PHONE);
    }

    public DataEntry getPerson() {
        return find(KEY_PERSON);
    }

    public DataEntry getRoomNum() {
        return find(KEY_ROOM_NUM);
    }

    public DataEntry getRoomStyle() {
        return find(KEY_ROOM_STYLE);
    }

    public DataEntry getHotelName() {
        return find(KEY_HOTEL_NAME);
    }

    public DataEntry getAddress() {
        return find(KEY_SITE);
    }


    public DataEntry getReturnMooney() {
        return find(KEY_RETURN_MOONEY);
    }

    public DataEntry getAmount() {
        return find(KEY_MONEY);
    }

    public DataEntry getHotelAssure() {
        return find(KEY_HOTEL_ASSURE);
    }

    public DataEntry getHotelPay() {
        return find(KEY_HOTEL_PAY);
    }

    public DataEntry getHotelReimburse() {
        return find(KEY_HOTEL_REIMBURSE);
    }

    public DataEntry getHotelCash() {
        return find(KEY_HOTEL_CASH);
    }


    /**
     * Other keys, and null values, pass through unchanged.
     */
    @Override
    protected String getNormalizedDateString(String key, String valueOrg) {
        for (String str : KEY_IN_TIME_ARRAY) {
            if (str != null && str.equalsIgnoreCase(key)) {
                if (valueOrg != null) {
                    // The full year form is tried first. For example, a value of four digits
                    // starting with 2, a dot, then "3.7" becomes that year followed by 年3月7日. The
                    // result then contains 年, so the anchored month-day test below can no longer
                    // match it.
                    if (SPECIAL_TIME_YYYYMMDD_FORMAT.matcher(valueOrg).find()) {
                        // The pattern is anchored at both ends, so the replacement swaps out the
                        // whole value and nothing else survives around it.
                        valueOrg = valueOrg.replaceAll(SPECIAL_TIME_YYYYMMDD_FORMAT.pattern(), "$1年$2月$3日");
                    }
                    // This handles a value made only of month and day, such as "3-7" or "03.07",
                    // which becomes "3月7日" or "03月07日", with any leading zeros kept.
                    if (SPECIAL_TIME_MMDD_FORMAT.matcher(valueOrg).find()) {
                        valueOrg = valueOrg.replaceAll(SPECIAL_TIME_MMDD_FORMAT.pattern(), "$1月$2日");
                    }
                }

            }
        }
        return valueOrg;
    }


    /**
     * Both patterns require the date to be the entire value; a date followed by other text, as in
     * "3.7 入住", is left alone.
     */
    private static Pattern SPECIAL_TIME_MMDD_FORMAT = Pattern.compile("^(0?[0-9]|[1][0-2])[\\.\\-]([0-3]?[0-9])$");
    private static Pattern SPECIAL_TIME_YYYYMMDD_FORMAT = Pattern.compile("^([2][0-9]{3})\\.(0?[0-9]|[1][0-2])\\.([0-3]?[0-9])$");

    /**
     * Starts at -1L, the same sentinel value that fillMissingFiledIfNeed checks getTimeStamp
     * against; in this class it changes only through setOutTimeLong.
     */
    private Long outTimeLong = -1L;

    public Long getOutTimeLong() {
        return outTimeLong;
    }

    public void setOutTimeLong(Long outTimeLong) {
        this.outTimeLong = outTimeLong;
    }

    /**
     * 缺少离店时间时，用入住时间加上入住天数推算出离店时间。
     */
    @Override
    public void fillMissingFiledIfNeed() {
        // Runs only when no departure entry exists, so a departure date taken from the message is
        // never overwritten.
        if (getOutTime() == null) {
            Long inTime = getTimeStamp();
            // Both a real timestamp (not -1) and a stay-length entry are needed; with either
            // missing, nothing is derived.
            if (inTime != -1 && getTimeLength() != null) {
                String timeLength = getTimeLength().getValue();
                int timeLen = 0;
                String outTime = null;
                Long outTimeLong = -1L;
                TedSDKLog.d(TAG, "inTime -> " + inTime + " timeLength " + timeLength);
                Matcher matcher = TIME_LENTH.matcher(timeLength);
                // For example, "2晚" gives timeLen 2, and 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms
                // is added to inTime. The 24L literal forces long arithmetic, so the millisecond
                // product does not overflow int. A digit run too long for int makes
                // Integer.valueOf throw.
                if (matcher.find()) {
                    timeLen = Integer.valueOf(matcher.group(1));
                    outTimeLong = inTime + (timeLen * 24L * 60 * 60 * 1000);
                    outTime = TimeFormatUtils.formatTime(outTimeLong, "yyyy年MM月dd日");
                    TedSDKLog.d(TAG, "outTimeLong -->" + outTimeLong + "  outTime-->" + outTime);
                }
                // When the stay length does not match, outTime stays null and nothing is stored.
                if (outTime != null) {
                    getData().put(KEY_OUT_TIME, outTime);
                }
            }
        }
        // The base step runs after the departure date has been filled in, so it sees the derived
        // entry.
        super.fillMissingFiledIfNeed();
    }

    /**
     * Accepts only digits followed by exactly one of 晚, 天 or 夜 with nothing else; "3天" matches,
     * while "3 天" and "共3晚" do not.
     */
    private static final Pattern TIME_LENTH = Pattern.compile("^([0-9]+)[晚天夜]$");


    /**
     * Each present entry is appended as "  |  key:value" after the base text, and each getter is
     * called again for the key and the value. The departure entry may be one that
     * fillMissingFiledIfNeed derived.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("CardHotel").append("\n");
        sb.append("DataEntry:").append("\t");
        if (getInTime() != null)
            sb.append("  |  ").append(getInTime().getKey()).append(":").append(getInTime().getValue());
        if (getOutTime() != null) {
            sb.append("  |  ").append(getOutTime().getKey()).append(":").append(getOutTime().getValue());
        }
        if (getOrderNo() != null) {
            sb.append("  |  ").append(getOrderNo().getKey()).append(":").append(getOrderNo().getValue());
        }
        sb.append("\n");
        return sb.toString();
    }
}
