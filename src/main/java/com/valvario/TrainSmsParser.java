/*
 * Parses train-ticket SMS text into named item lists such as train number, depart time, seat,
 * stations and passenger. onBeforeParse first rewrites the raw text: it cuts trailing boilerplate,
 * restores spacing and expands seat lists. runExtractors then pulls passenger names with regexes.
 * postProcess merges date and time parts, pairs seats with seat classes, deduplicates train
 * numbers and sums ticket counts. removeEmptyItems maps places onto known station names and resets
 * the whole result when it is ambiguous or too thin. All of these steps read and rewrite the
 * shared text and items state inherited from TextExtractor.
 */
package com.valvario;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 列车短信解析器
 *
 */
public class TrainSmsParser extends TextExtractor {

  //火车票信息
  public static String trainNumber = "车次"; //列车车次
  public static String orderNumber = "订单号";
  public static String departTime = "发车时间";
  public static String arriveTime = "到达时间";
  public static String seat = "座位"; // 1车03A号下铺
  public static String departStation = "出发地"; // 南宁东站
  public static String arriveStation = "到达地"; // 南宁东站
  public static String passenger = "乘车人";
  public static String ticketCount = "票数";
  public static String buyer = "购票人";
  public static String booker = "预订人";
  public static String refund = "退款";
  public static String deduction = "扣款";
  public static String totalPrice = "总价";

  private static String notice = "提示";
  private static String failReason = "失败原因";

  private static String changeSuccessText = "火车票改签成功";          //改签成功
  private static String ticketInfo = "车票信息";                   //车票信息
  private static String purchaseSuccessText = "火车票购票成功";       //购票成功

  /**
   * The two comma lists are split crosswise: brand feeds excludedWords and detail feeds
   * blockedWords; filterRegex is only set here, and its use lies in the base class.
   */
  public TrainSmsParser(String source) {
    super(source);
    this.detail = "10086,10010,10000";
    this.brand = "铁路客服,阿里旅行·去啊,去哪儿网,同程旅游,同程艺龙,携程网,铁友网,阿里旅行,铁友,途牛旅游网,阿里旅行去啊,拉卡拉,携程,CTRIP,艺龙,114票务网,火车票达人,赶火车网,火车票TM,铁友旅行网,XC,EL,淘宝网,淘宝旅行,Qunar,火车票网,去哪儿,高铁管家,列车订票热线,同程旅行,同程旅行网,途牛,艺龙旅行,艺龙出行,114差旅通,艺龙旅行网,el,Ctrip,飞猪,飞猪提醒,智行,智行火车票,百度,美团点评,去买呀,铁保通,长韶娄,订票助手,分贝通,比比旅行,差旅壹号,飞常准,快票出行,京东旅行,翼支付,大通疗养宝,铁行,美亚商旅,乐游商旅,环球黑卡,通联,金色世纪,火车票,翼行机票,四川票务网,美团网,火车配送票,商旅服务,19易,中国铁路行程提醒服务,铁路12306,12306,阿里商旅,驴妈妈,同程商旅,拼多多,企业商旅通,巴士管家,在路上商旅,甬上票务,小黑鱼,美团,京东,哈啰火车票,便利大本营,柒个贰商旅,马蜂窝,绿行,空铁管家,中国民航信息,程多多,掌上高铁,差旅贴士,在途商旅,中国移动 139邮箱,光大航空,东美在线,汇联易甄选,汇联易";
    this.filterRegex = "预约抢票|已经开售|^(?=.*汽车票)(?!.*(?:列车将?于.*发车|次列车购票成功))|客运(?:帮|中心)|维修|用车(?:服务|订单|时间)|汽车[总北]?站(?!旁)|演出|景区|剧场|监控提醒(?!:下单成功.*(?:(?:软|硬|无|一等|二等|商务|特等)座|(?:动|软|硬)卧|卧代座))|铁路供电设备受损严重|受保人|龙岩中心站|乘意险合同已解除|至机场值机|如列车折返运行|已恢复抢票";
    Collections.addAll(this.excludedWords, this.brand.split(","));
    Collections.addAll(this.blockedWords, this.detail.split(","));
  }


  /**
   * Each replaceAll below works on the text left by the previous one, so the order matters;
   * several patterns end in .*$ and drop everything after their anchor.
   */
  @Override
  public void onBeforeParse() {
    super.onBeforeParse();
    // 去掉回复编号
    text = text.replaceAll("回复[0-9A-Z]+", "");

    // 去掉后面的URL
    text = text.replaceAll("(http[s]?|wap|www)[0-9a-zA-Z%/\\.?&:]+", "");

    // 删除如需或后面的内容
    text = text.replaceAll("([若如][需您](?!(?:已购\\d月{1,2}\\d{1,2}日(?<![0-9A-Z])[GCDTKLZYS][0-9]{1,4}(?![0-9A-Z])次|换票,))|如果).*$", "");

    // 删除时长到X时X分的内容
    for (String key : new String[]{"时长"}) {
      // The loop holds a single key; it removes from 时长 through the last X时Y分 duration.
      text = text.replaceAll(key + ".*[0-9]{1,2}时[0-9]{1,2}分", "");
    }

    // 去掉请最晚于/请取消之后的内容
    text = text.replaceAll("请(最晚于|取消).*$", "");
    // 去掉10个工作日,7-14个工作日(去退款的)
    text = text.replaceAll("([0-9]{1,2}-)?[0-9]{1,2}个?工作日(?!内?(?:到账|(?:原路)?退[回至还款])).*$", "");

    // 去掉预祝/祝您之后的内容
    text = text.replaceAll("(预祝|祝您).*$", "");

    // 邮件
    text = text.replaceAll("主题.*正文", "");

    // 去掉卖家会/您可以/代理商客服之后的内容
    text = text.replaceAll("(卖家会|您可以|代理商客服).*$", "");

    // 9-1日我 (需要排除年份)(需要排除时间)
    text = text.replaceAll("(?<!年[1-9]?)[1-9]-[0-9]+[日天](?![0-9:]{5}分从).*$", "");

    // 的, 了, 您, 麻烦您 and 您为 become a space, which breaks phrases apart; postProcess later puts 您
    // back into notice text.
    text = text.replaceAll("(的|了|(?:麻烦)?您(?:为)?)"," ");



    // 铁路客服短信去掉可持之后的内容
    if (text.contains("铁路客服")) {
      // Drops from 可持 up to the next comma or period, then a lone 可 left just before [铁路客服] or at
      // the end.
      text = text.replaceAll("可持[^,\\.]*", "");
      text = text.replaceAll("可(?:\\[铁路客服\\]|$)", "");
    }

    // When a [铁路客服] message ends in a digit or colon (for example "...10:30"), 开 is appended after
    // the trailing digits so it reads "10:30开".
    if (Pattern.compile("(?:^\\[铁路客服\\].*[0-9:]$|.*[0-9:]\\[铁路客服\\]$)").matcher(text).matches()) {
      text = text.replaceAll("([0-9:]+)(?:$|\\[铁路客服\\])","$1开");
    }

    // Collapses a doubled 车厢 so that the adjacency rule below can match.
    text = text.replaceAll("车厢车厢", "车厢");
    // Must run before expandSeatNumbers so that 车厢 and the seat number are adjacent, e.g. 车厢 05A号 →
    // 车厢05A号.
    text = text.replaceAll("(车厢)[ ,]([0-9A-Z]{3,5}[座号])", "$1$2");
    text = expandSeatNumbers(text);

    // 余票信息
    text = text.replaceAll("余票信息:\\(.*\\)", "");

    // Removes a 铁路系统分配 phrase up to the next comma or period.
    text = text.replaceAll("铁路系统分配[^,.]+", "");

    // 去掉请单击
    text = text.replace("请单击", "");

    // 已改签到X车X
    text = text.replace("已改签到", " 已改签到 ");

    // 去哪儿网：按张数重复卧铺类型
    if (bracketTexts.contains("去哪儿网")) {
      // Only bracketed 去哪儿网 messages are handled. For "硬卧下2张" the match is "硬卧下2" (张 is only
      // looked ahead), and it is rewritten as " 硬卧 硬卧2". The berth type is repeated once per
      // ticket and the 上/中/下 berth is dropped.
      Pattern pattern = Pattern.compile("([硬软]卧)[上中下]([1-9])(?=张)");
      Matcher matcher = pattern.matcher(text);
      while (matcher.find()) {
        for (int i = 1; i <= matcher.groupCount(); i++) {

          String group = "";
          for (int j = 0; j < Integer.valueOf(matcher.group(2)); j++) {
            group += " " + matcher.group(1);
          }
          group += matcher.group(2);


          text = text.replace(matcher.group(), group);
        }
      }
    }

    // 紧跟ctrip.cn或.cn
    text = text.replaceAll("(ctrip.cn|.cn|到任意火车站退票窗口办理)/[0-9a-zA-Z]+", "");
    // 去掉抢票成功后会之后的内容
    text = text.replaceAll("抢票成功后会.*$", "");

    //去掉餐食/餐厅之后的内容
    text = text.replaceAll("(?:餐食|餐厅).*$", "");
    // 将因行程 切出来
    text = text.replaceAll("因行程", " 因行程");
    // Strips quotes around 捡漏 and trims 铁伟提醒 after [铁友网] so the bracket tag stands alone.
    text = text.replaceAll("\"捡漏\"", "捡漏");
    text = text.replaceAll("\\[铁友网\\]铁伟提醒", "\\[铁友网\\]");
  }

    /**
     * 把“X车A号,B号”形式的座位展开为每个座位都带车厢号
     *
     * @param text 原始短信文本
     * @return 展开后的文本
     */
    private String expandSeatNumbers(String text) {

        if (TextHelper.isEmpty(text)) {
            return text;
        }
        // Matches only right after 次: a car like 5车, a first seat made of digits and A-F, then one
        // to four more comma-separated seats not followed by 车. For "G1次5车01A号,02A号" the result is
        // "5车01A号,5车02A号". Only the first match is expanded, but replace rewrites every identical
        // copy of it.
        Pattern checkPattern = Pattern.compile("(?<=次)([0-9]+车)([0-9A-F]+号?),([0-9A-Z]++(?!车)号?)(?:,([0-9A-Z]++(?!车)号?))?(?:,([0-9A-Z]++(?!车)号?))?(?:,([0-9A-Z]++(?!车)号?))?");
        Matcher matcher = checkPattern.matcher(text);
        if (matcher.find()) {
            StringBuilder builder = new StringBuilder();
            String wholeText = matcher.group(0);
            String postString = matcher.group(1);
            String finalString = matcher.group(2);
            String first = matcher.group(3);
            String second = matcher.group(4);
            String third = matcher.group(5);
            String fourth = matcher.group(6);
            if (TextHelper.isEmpty(postString)) {
                return text;
            }

            builder.append(postString)
                    .append(finalString)
                    .append(",")
                    .append(postString)
                    .append(first);

            if (!TextHelper.isEmpty(second)) {
                builder
                        .append(",")
                        .append(postString)
                        .append(second);
            }

            if (!TextHelper.isEmpty(third)) {
                builder
                        .append(",")
                        .append(postString)
                        .append(third);
            }

            if (!TextHelper.isEmpty(fourth)) {
                builder
                        .append(",")
                        .append(postString)
                        .append(fourth);
            }

            text = text.replace(wholeText, builder.toString());
        }
        return text;
    }

  /**
   * Runs after extraction and rebuilds the derived items; the checks on departTime and trainNumber
   * below read values this method has just replaced.
   */
  @Override
  public void postProcess() {
    super.postProcess();
    List<String> departDateList = getItemValues("发车日期");
    List<String> arriveDateList = getItemValues("到达日期");
    List<String> departTimeList = getItemValues("发车时间");
    List<String> arriveTimeList = getItemValues("到达时间");
    List<String> seatPosList = getItemValues("座位in");
    List<String> specificSeatMap = getItemValues("席别");

    if (hasAnyValue(departDateList, departTimeList)) {
      List<String> departTimeL = new LinkedList<String>();
      // The loop length is the larger of the two list sizes, so date i is joined with time i. For
      // two dates and one time it runs twice, and itemAt supplies the missing second time.
      for (int i = 0; i < IntMath.maxOfThree(
              departDateList != null ? departDateList.size() : 0,
              departTimeList != null ? departTimeList.size() : 0, 0); i++) {
        departTimeL.add(joinWords(itemAt(departDateList, i), itemAt(departTimeList, i)));
      }
      this.items.put(departTime, new ValueSet(departTime, departTimeL));
    }

    if (hasAnyValue(arriveDateList, arriveTimeList)) {
      // Only the first arrive date and time are combined; any others are dropped.
      String duration = joinWords(itemAt(arriveDateList, 0), itemAt(arriveTimeList, 0));
      this.items.put(TrainSmsParser.arriveTime, new ValueSet(TrainSmsParser.arriveTime, this
              .toList(duration)));
    }

    List<String> seats = new LinkedList<String>();

    if (seatPosList != null && specificSeatMap != null) {
      // Pairs seat position i with seat class i and iterates over the seat positions, so extra
      // seat classes beyond that count are ignored.
      for (int i = 0; i < seatPosList.size(); i++) {
        seats.add(joinWords(itemAt(seatPosList, i), itemAt(specificSeatMap, i)));
      }
      this.items.put(TrainSmsParser.seat, new ValueSet(TrainSmsParser.seat, seats));
    }

    if (seatPosList != null && specificSeatMap == null) {
      this.items.put(TrainSmsParser.seat, new ValueSet(TrainSmsParser.seat, seatPosList));
    }

    if (seatPosList == null && specificSeatMap != null) {
      this.items.put(TrainSmsParser.seat, new ValueSet(TrainSmsParser.seat, specificSeatMap));
    }

    if (items.containsKey(TrainSmsParser.trainNumber)
            && items.containsKey(TrainSmsParser.departTime)
            && getItemValues(TrainSmsParser.departTime) != null
            && getItemValues(TrainSmsParser.trainNumber) != null
            && (getItemValues(TrainSmsParser.departTime).size()
            > getItemValues(TrainSmsParser.trainNumber).size())) {

      // Trims depart times to the number of train numbers. With three times and two trains, the
      // first two times are kept.
      this.items.put(TrainSmsParser.departTime, new ValueSet(departTime, this.getItemValues(
              TrainSmsParser.departTime).subList(0, this.getItemValues(TrainSmsParser.trainNumber).size())));
    }

    // 去掉重复的车次信息
    if (items.containsKey(TrainSmsParser.trainNumber) && getItemValues(trainNumber) != null) {
      List<String> trainNumbers = this.getItemValues(TrainSmsParser.trainNumber);
      List<String> filteredTrain = new LinkedList<String>();

      // Keeps the first occurrence of each train number in its original order, so ["G1","G1","D2"]
      // becomes ["G1","D2"].
      for (String number : trainNumbers) {
        if (!filteredTrain.contains(number)) {
          filteredTrain.add(number);
        }
      }

      this.items.put(TrainSmsParser.trainNumber, new ValueSet(TrainSmsParser.trainNumber,
              filteredTrain));
    }


    // 把多个票数合并为一个总票数
    if (items.containsKey(TrainSmsParser.ticketCount) && getItemValues(TrainSmsParser.ticketCount) != null
            && getItemValues(TrainSmsParser.ticketCount).size() > 1) {

      List<String> ticketCounts = this.getItemValues(TrainSmsParser.ticketCount);

      if (ticketCounts != null) {
        // Sums all counts into the first entry and removes the rest. For example ["1张","2张"]
        // becomes ["3张"]. A value that is not a number after 张 is removed throws
        // NumberFormatException here, which is not caught.
        Iterator iterator = ticketCounts.iterator();
        iterator.next();
        while (iterator.hasNext()) {
          String num = ((String) iterator.next()).replace("张", "");
          ticketCounts.set(0, Integer.valueOf(ticketCounts.get(0).replace("张", "")) + Integer.valueOf(num) + "张");
          iterator.remove();
        }
      }
    }


    // 去掉乘车人与票数不一致的情况
    if (items.containsKey(TrainSmsParser.ticketCount) && items.containsKey(TrainSmsParser.passenger)
            && items.get(TrainSmsParser.ticketCount).getValues() != null
            && items.get(TrainSmsParser.passenger).getValues() != null) {
      // When the ticket count differs from the number of passenger values, the passenger item is
      // removed. A count that fails to parse is swallowed, and the stack trace is printed only
      // when debugging is on.
      try {
        if (Integer.valueOf(
                items.get(TrainSmsParser.ticketCount).getValues().get(0).replace("张", "")
        ) != items.get(TrainSmsParser.passenger).getValues().size()) {
          items.remove(TrainSmsParser.passenger);
        }
      } catch (Exception ex) {
        if (SmsParser.debugEnabled) {
          ex.printStackTrace();
        }
      }
    }

    List<String> noticeList = getItemValues(notice);
    if (noticeList != null) {
      // A notice is kept only when there is exactly one. The replacements restore the 您 that
      // onBeforeParse turned into a space. Whitespace is then removed unless it sits between two
      // digits, so "10 30" stays and "请 稍候" loses its space.
      if (noticeList.size() != 1) {
        items.remove(notice);
      } else {
        String text = noticeList.get(0);
        if (text != null) {
          text = text.replace("为 秒杀车票", "为您秒杀车票");
          text = text.replace("持续为 抢票", "持续为您抢票");
          text = text.replace("尽快为 出票", "尽快为您出票");
          text = text.replaceAll("(?:(?<!\\d)\\s+|\\s++(?!\\d))", "");
          noticeList.set(0, text);
        }
      }
    }

    List<String> failReasonList = getItemValues(failReason);
    if (failReasonList != null) {
      // A fail reason is likewise kept only when single, with all spaces removed.
      if (failReasonList.size() != 1) {
        items.remove(failReason);
      } else {
        String text = failReasonList.get(0);
        if (text != null) {
          text = text.replace(" ", "");
          failReasonList.set(0, text);
        }
      }
    }

    keepNameLikeValues(buyer);
    keepNameLikeValues(booker);
  }

  // 只保留像人名的值，全部去掉后删除该项
  private void keepNameLikeValues(String datafield) {
    // Values ending in 女士 or 先生 only need isName to pass. Other values must also fail isNoise.
    // When no value survives, the whole item is removed.
    List<String> buyers = getItemValues(datafield);
    if (buyers != null) {
      Iterator iterator = buyers.iterator();
      while (iterator.hasNext()) {
        String text = (String) iterator.next();
        if (text.endsWith("女士") || text.endsWith("先生")) {
          if (!isName(text)) {
            iterator.remove();
          }
          continue;
        }
        if (!isName(text) || isNoise(text)) {
          iterator.remove();
          continue;
        }
      }
      if (buyers.size() == 0) {
        removeItem(datafield);
      }
    }
  }


  /**
   * Station normalisation runs first because the checks below rely on each station list holding
   * distinct names.
   */
  @Override
  public void removeEmptyItems() {
    super.removeEmptyItems();

    // 将出发地、到达地规整为站名
    normalizeStations(departStation);
    normalizeStations(arriveStation);

    // After normalizeStations each list holds distinct station names. Two or more therefore means
    // conflicting stations, and the whole result is dropped.
    if ((items.containsKey(departStation) && items.get(departStation).getValues().size() >= 2) || (items.containsKey(arriveStation) && items.get(arriveStation).getValues().size() >= 2)) {
      items.clear();
    }


    // 只剩两项且状态符合时重置
    if (items != null && items.size() == 2) {
      if (items.containsKey(TrainSmsParser.trainNumber) && items.containsKey(TrainSmsParser.passenger)) {
        String status = state.getSubCategory();
        if (changeSuccessText.equals(status) || TrainSmsParser.purchaseSuccessText.equals(status)) {
          reset();
          return;
        }
      }

      if ((ticketInfo.equals(state.getSubCategory()) && items.containsKey(passenger))) {
        reset();
        return;
      }
    }

    String[] specValues = new String[]{TrainSmsParser.passenger, TrainSmsParser.seat, TrainSmsParser.departTime};

    // A lone passenger, seat or depart-time item is reset, and so is a lone train number whose
    // first value is exactly four digits; these branches do not return, so the checks below still
    // run.
    if (items.size() == 1) {
      for (int i = 0; i < 3; i++) {
        String value = specValues[i];
        if (items.containsKey(value)) {
          reset();
        }
      }

      if (items.containsKey(trainNumber)) {
        List<String> trainCodes = getItemValues(trainNumber);
        if (trainCodes != null && !trainCodes.isEmpty()) {
          String firstElem = trainCodes.get(0);
          if (firstElem != null && firstElem.matches("[0-9]{4}")) {
            reset();
          }
        }
      }
    }


    // 车次多于一个时重置
    List<String> trainCodes = getItemValues(trainNumber);
    // More than one distinct train number, or two or more depart times, resets the result.
    if (trainCodes != null && trainCodes.size() > 1) {
      reset();
      return;
    }

    List<String> departTimeList = getItemValues(departTime);
    if (departTimeList != null && departTimeList.size() >= 2) {
      reset();
    }

  }

  /**
   * The base extractors run on the text first. Then ticket markers, 您 and numbers, with any unit
   * or 优惠券 after them, become spaces before the name regexes run. In order, the regexes match:
   * Latin names such as "ABC DEF", runs of five or more capitals or slashes, the value after
   * 乘客/乘车人/出行人 labels, the name in 请X持购票证件, and the name before 座位:.
   */
  @Override
  public void runExtractors(TitledRule subCategory) {
    super.runExtractors(subCategory);

    text = text.replaceAll("CHD|INF|YZ|yz|CTRIP|ALIPAY|您|[0-9]+(?:元|公里|公斤|张|斤)?(?:优惠券)?", " ");

    String[] nameRegEx = {
            "(?<![A-Zz0-9])([A-Za-z/]{3,} [A-Z]{2,}(?: [A-Z\\-]{2,})?)(?![A-Za-z0-9])",
            "(?<![A-Za-z0-9])([A-Z/]{5,})(?![A-Z0-9])",
            "(?:出行人|(?:[旅乘]客|[乘登][机车]人)(?:姓名|票号为|[为: ]))(?:[为: ])?((?:[\\u4E00-\\u9FFFA-Z]{2,8}|[A-Za-z/]{2,}(?: [A-Za-z]{2,})?))(?:客票|[., ;:'\"/!\u00A0])",
            "请((?:[\\u4E00-\\u9FFFA-Z]{2,8}|[A-Za-z/]{2,}(?: [A-Za-z]{2,})?))持购票证件",
            ",([\\u4E00-\\u9FFFA-Z]{2,8})座位:"
    };

    addItem(passenger, nameRegEx);
  }

  // 把地点规整为站名，剩下的部分若像人名则作为乘车人
  private void normalizeStations(String key) {
    // Without a station trie nothing can be checked, so the result is reset.
    if (RuleRegistry.stationTrie == null) {
      reset();
    } else {
      List<String> values = getItemValues(key);
      if (values != null) {
        Iterator iterator = values.iterator();
        List<String> indexList = new LinkedList<String>();
        while (iterator.hasNext()) {
          String place = (String) iterator.next();
          List<String> indexes = RuleRegistry.searchExact(place, RuleRegistry.stationTrie);
          // A place with no station match resets the result. With one match, or two where the
          // longer is taken and a tie takes the second, the station is removed from the place and
          // the remainder is offered as a passenger name. A remainder of exactly 中心站 resets the
          // result. Places with three or more matches are skipped.
          int siz = indexes.size();
          if (siz == 0) {
            reset();
            return;
          } else if (siz == 1) {
            String index = indexes.get(0);
            String value1 = place.replaceFirst(index, "");
            if ("中心站".equals(value1)) {
              reset();
              return;
            }
            addPassenger(value1);
            if (!indexList.contains(index)) {
              indexList.add(index);
            }
          } else if (siz == 2) {
            String index = indexes.get(0).length() > indexes.get(1).length() ? indexes.get(0) : indexes.get(1);
            String value = place.replaceFirst(index, "");
            if ("中心站".equals(value)) {
              reset();
              return;
            }
            addPassenger(value);
            if (!indexList.contains(index)) {
              indexList.add(index);
            }
          }
        }
        // The item is replaced by the distinct matched stations in first-seen order, or removed
        // when none matched.
        if (indexList.size() > 0) {
          items.put(key, new ValueSet(key, indexList));
        } else {
          items.remove(key);
        }
      }
    }
  }

  /**
   * Accepts only name-like text that is not noise; it appends to the existing passenger list or
   * creates that item.
   */
  private void addPassenger(String name) {
    
    if (!isName(name) || isNoise(name)) {
      return;
    }
    List<String> passengers = getItemValues(TrainSmsParser.passenger);
    if (passengers != null) {
      passengers.add(name);
    } else {    
      List<String> items = new LinkedList<String>();
      items.add(name);
      this.items.put(passenger, new ValueSet(passenger, items));
    }
  }
}
