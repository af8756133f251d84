/*
 * Records wall-clock timestamps for one timed run and writes the run's durations as a
 * tab-separated line. start creates a fresh TimingRecord in a single static slot, and the mark
 * methods stamp its fields with the current time. stop stamps the end, turns stamp pairs into
 * durations through toString and hands the line to the FileLogger. All state is static, so only
 * one run is tracked at a time and all callers share it.
 */
package com.valvario;

public class PerformanceTimer {
  /**
   * The run in progress; null before start and after a completed stop, which turns every mark call
   * into a no-op.
   */
  private static TimingRecord current;
  /**
   * Sink for finished records; while it is null, stop does nothing and the record stays in
   * current.
   */
  private static FileLogger reporter;

  /**
   * Replaces any run still in progress without writing it. The first argument goes to name and the
   * second to tag, and toString prints name before tag.
   */
  public static void start(String tag, String uuid) {
    current = new TimingRecord();
    current.tag = uuid;
    current.name = tag;
    current.startTime = System.currentTimeMillis();
  }

  /**
   * The checkpoint splits the run in two: start to checkpoint becomes cardAllParserTime, and
   * checkpoint to stageY becomes bubbleAllParseTime.
   */
  public static void markCheckpoint() {
    if (current != null) current.checkpointTime = System.currentTimeMillis();
  }

  /**
   * Writes the record to performance.txt and clears the slot, so later marks are ignored until the
   * next start.
   */
  public static void stop() {
    if ((current != null) && (reporter != null)) {
      current.stopTime = System.currentTimeMillis();
      reporter.write("performance.txt", current.toString());
      current = null;
    }
  }
  
  /**
   * Each mark overwrites its field, so marking the same stage twice keeps only the later time.
   */
  public static void markStageC() {
    if (current != null) {
      current.stageC = System.currentTimeMillis();
    }
  }
  
  public static void markStageD() {
    if (current != null) {
      current.stageD = System.currentTimeMillis();
    }
  }
  
  public static void markStageE() {
    if (current != null) {
      current.stageE = System.currentTimeMillis();
    }
  }
  
  public static void markStageF() {
    if (current != null) {
      current.stageF = System.currentTimeMillis();
    }
  }
  
  public static void markStageG() {
    if (current != null) {
      current.stageG = System.currentTimeMillis();
    }
  }
  
  public static void markStageH() {
    if (current != null) {
      current.stageH = System.currentTimeMillis();
    }
  }
  
  public static void markStageI() {
    if (current != null) {
      current.stageI = System.currentTimeMillis();
    }
  }
  
  public static void markStageJ() {
    if (current != null) {
      current.stageJ = System.currentTimeMillis();
    }
  }
  
  public static void markStageK() {
    if (current != null) {
      current.stageK = System.currentTimeMillis();
    }
  }
  
  public static void markStageL() {
    if (current != null) {
      current.stageL = System.currentTimeMillis();
    }
  }
  
  public static void markStageM() {
    if (current != null) {
      current.stageM = System.currentTimeMillis();
    }
  }
  
  public static void markStageN() {
    if (current != null) {
      current.stageN = System.currentTimeMillis();
    }
  }
  
  public static void markStageO() {
    if (current != null) {
      current.stageO = System.currentTimeMillis();
    }
  }
  
  public static void markStageP() {
    if (current != null) {
      current.stageP = System.currentTimeMillis();
    }
  }
  
  public static void markStageQ() {
    if (current != null) {
      current.stageQ = System.currentTimeMillis();
    }
  }
  
  public static void markStageR() {
    if (current != null) {
      current.stageR = System.currentTimeMillis();
    }
  }
  
  public static void markStageS() {
    if (current != null) {
      current.stageS = System.currentTimeMillis();
    }
  }
  
  public static void markStageT() {
    if (current != null) {
      current.stageT = System.currentTimeMillis();
    }
  }
  
  public static void markStageU() {
    if (current != null) {
      current.stageU = System.currentTimeMillis();
    }
  }
  
  public static void markStageV() {
    if (current != null) {
      current.stageV = System.currentTimeMillis();
    }
  }
  
  public static void markStageW() {
    if (current != null) {
      current.stageW = System.currentTimeMillis();
    }
  }
  
  public static void markStageX() {
    if (current != null) {
      current.stageX = System.currentTimeMillis();
    }
  }
  
  public static void markStageY() {
    if (current != null) {
      current.stageY = System.currentTimeMillis();
    }
  }
  
  public static void markStageZ() {
    if (current != null) {
      current.stageZ = System.currentTimeMillis();
    }
  }
  
  public static void markStageA() {
    if (current != null) {
      current.stageA = System.currentTimeMillis();
    }
  }

  /**
   * Holds raw timestamps and, after computeDurations runs, the derived durations; nearly all of
   * them start at -1.
   */
  public static class TimingRecord {
    public String tag;
    public String name;
    public long stopTime = -1;
    public long checkpointTime = -1;
    public long carrierParserTime = -1;
    public long verificationParserTime = -1;
    public long bubbleStableAcTime = -1;
    public long bubbleStableParseTime = -1;
    public long mapParserTime = -1;
    public long cardStableAcTime = -1;
    public long cardStableParseTime = -1;
    public long totalTime = -1;
    public long timeParserTime = -1;
    public long timeAboradParserTime = -1;
    public long replyParserTime = -1;
    public long cardParserTime = -1;
    public long cardAllParserTime = -1;
    public long bubbleAllParseTime = -1;
    public long phoneNumberParserTime = -1;
    public long phoneNumCommonParserTime = -1;
    public long emailParserTime = -1;
    public long urlParserTime = -1;
    
    /**
     * The mark fields pair up as the start and end of a span: C-D, E-F, G-H, I-J, K-L, M-N, P-Q,
     * R-S, O-T, U-V, W-X and A-Z.
     */
    public long startTime = -1;
    public long stageA = -1;
    public long stageC = -1;
    public long stageD = -1;
    public long stageE = -1;
    public long stageF = -1;
    public long stageG = -1;
    public long stageH = -1;
    public long stageI = -1;
    public long stageJ = -1;
    public long stageK = -1;
    public long stageL = -1;
    public long stageM = -1;
    public long stageN = -1;
    public long stageO = -1;
    public long stageP = -1;
    public long stageQ = -1;
    public long stageR = -1;
    public long stageS = -1;
    public long stageT = -1;
    public long stageU = -1;
    public long stageV = -1;
    /**
     * stageW starts at 0, not -1, so with stageW unmarked, cardParserTime equals the raw stageX
     * timestamp.
     */
    public long stageW = 0;
    public long stageX = -1;
    public long stageY = -1;
    public long stageZ = -1;
    /**
     * No method of PerformanceTimer stamps these six fields; being public, they are either written
     * directly on the record or stay -1.
     */
    public long phoneStart = -1;
    public long phoneEnd = -1;
    public long emailStart = -1;
    public long emailEnd = -1;
    public long urlStart = -1;
    public long urlEnd = -1;

    @Override
    public String toString() {
      // Every call recomputes all duration fields from the current stamps, overwriting the results
      // of earlier calls.
      computeDurations();
      StringBuilder sb = new StringBuilder();
      sb.append(name).append("\t")
        .append(tag).append("\t")
        .append("cardAllParserTime= ").append(cardAllParserTime).append("\t")
        .append("bubbleAllParseTime= ").append(bubbleAllParseTime).append("\t")
        .append("cardStableParseTime= ").append(cardStableParseTime).append("\t")
        .append("cardStableAcTime= ").append(cardStableAcTime).append("\t")
        .append("cardParserTime= ").append(cardParserTime).append("\t")
        .append("bubbleStableAcTime= ").append(bubbleStableAcTime).append("\t")
        .append("bubbleStableParseTime= ").append(bubbleStableParseTime).append("\t")
        .append("verificationParserTime= ").append(verificationParserTime).append("\t")
        .append("carrierParserTime= ").append(carrierParserTime).append("\t")
        .append("mapParserTime").append(mapParserTime).append("\t")
        .append("timeParserTime=").append(timeParserTime).append("\t")
        .append("timeAboradParserTime=").append(timeAboradParserTime).append("\t")
        .append("replyParserTime=").append(replyParserTime).append("\t")
        .append("phoneNumberParserTime=").append(phoneNumberParserTime).append("\t")
        .append("phoneNumCommonParserTime=").append(phoneNumCommonParserTime).append("\t")
        .append("emailParserTime=").append(emailParserTime).append("\t")
        .append("urlParserTime=").append(urlParserTime).append("\t")
        .append("totalTime=").append(totalTime).append("\n");
      return sb.toString();
    }

    // Turns the recorded timestamps into elapsed times.
    private void computeDurations(){
      cardAllParserTime = checkpointTime - startTime;
      bubbleAllParseTime = stageY - checkpointTime;
      cardStableParseTime = stageV - stageU;
      cardStableAcTime = stageT - stageO;
      cardParserTime = stageX - stageW;
      bubbleStableAcTime = stageH - stageG;
      bubbleStableParseTime = stageJ - stageI;
      // A span with neither end marked gives -1 - -1 = 0. One with only its end marked, say stageD
      // = 5000 and stageC = -1, gives 5001.
      verificationParserTime = stageD - stageC;
      carrierParserTime = stageF - stageE;
      mapParserTime = stageL - stageK;
      timeParserTime = stageQ - stageP;
      timeAboradParserTime = stageS - stageR;
      replyParserTime = stageN - stageM;
      phoneNumberParserTime = phoneEnd - phoneStart;
      phoneNumCommonParserTime = stageZ - stageA;
      emailParserTime = emailEnd - emailStart;
      urlParserTime = urlEnd - urlStart;
      // stopTime is set only by stop, so a record printed before stop gets -1 - startTime, a
      // negative total.
      totalTime = stopTime - startTime;

    }
  }
}
