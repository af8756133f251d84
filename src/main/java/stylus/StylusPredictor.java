/*
 * Predicts where a stylus stroke is heading by extrapolating from its recent points. predict keeps
 * the caller's point list and returns nothing until that list holds 24 points. After that it fills
 * curPPoint in one of two ways: a fixed four-tap linear extrapolation, or predictAdvanced.
 * predictAdvanced picks a latency from speed, acceleration, turn angle and stroke history, maps it
 * to a coefficient row, and then smooths, blends and may project the result onto a fitted line.
 * The stroke start, the accumulated counts, the write mode, the last latency and the last two
 * predictions persist across calls, so calls must follow stroke order and endStroke must run
 * between strokes.
 */
package stylus;

import android.graphics.PointF;
import android.util.Log;

import com.lenovo.api.stylusprediction.PreSysProp;

import java.util.ArrayList;
import java.util.List;

public class StylusPredictor {
    private static final String TAG = "PredictionPointCalc";
    private static final String TAG2 = "LenovoFiltering===";
    private static final String TAGSMOOTH = "LenovoFiltering==smooth";
    private static final String TAGSWITCH = "LenovoFiltering===switch";
    /**
     * Spacing, in samples, between the four history points fed to the extrapolation; the linear
     * path also returns this many points. It starts at 0 and is used unchecked: the advanced path
     * reaches index size-1-3*targetIndex, valid up to 7 with 24 points, and the linear path
     * reaches size-4*targetIndex, valid up to 6.
     */
    public int targetIndex;
    /**
     * Spacing of the three points whose turn cosine drives the curve adjustments; at 0 all three
     * coincide, computeCosine yields NaN and the band falls to 0.
     */
    public int angleInterval;
    public int logLevel;
    /**
     * Last and second-last advanced predictions, copied by coordinate rather than aliased to the
     * returned point; zero means none yet, which selects the simpler smoothing branch.
     */
    public PointF prev_fPredict = new PointF(0.0f, 0.0f);
    public PointF mprev_fPredict = new PointF(0.0f, 0.0f);
    /**
     * The array predict returns; predictAdvanced writes slot 0 of the one-element array predict
     * allocates, or replaces it with an empty array when it rejects the input.
     */
    public PointF[] curPPoint = null;
    /**
     * Curve weight per cosine band: 0 for nearly straight, then 0.2, 0.3 and 0.35 for sharper
     * turns; computeCosine returns these exact values, so the equality tests in predictAdvanced
     * match them exactly.
     */
    public float[] ctCurveAdaptParamsPpme = {0.0f, 0.2f, 0.3f, 0.35f};
    /**
     * Ascending band edges on the turn cosine; -1 is a perfectly straight path through the middle
     * point, and values from -0.8 up count as a sharp turn.
     */
    public float[] ctCurveAngleThreshold = {-1.0f, -0.98f, -0.95f, -0.9f, -0.8f};
    /**
     * Eleven four-tap rows, one per 4 latency units, applied to the newest point and three older
     * ones. Each row sums to 1, so a pen at rest is predicted where it is. For steady motion with
     * spacing s, row 0 lands 0.25 s ahead (-0.5625 + 2*0.0625 + 3*0.0625 = -0.25), row 3 lands one
     * s ahead and row 10 about 2.72 s ahead.
     */
    public float[][] ctCoefficient = {new float[]{1.4375f, -0.5625f, 0.0625f, 0.0625f}, new float[]{1.875f, -1.125f, 0.125f, 0.125f}, new float[]{2.3125f, -1.6875f, 0.1875f, 0.1875f}, new float[]{2.6666667f, -2.5f, 1.0f, -0.16666667f}, new float[]{3.1527777f, -3.2916667f, 1.375f, -0.2361111f}, new float[]{3.6388888f, -4.0833335f, 1.75f, -0.30555555f}, new float[]{3.9166667f, -4.375f, 1.75f, -0.29166666f}, new float[]{4.611111f, -5.6666665f, 2.5f, -0.44444445f}, new float[]{4.75f, -5.625f, 2.25f, -0.375f}, new float[]{5.3055553f, -6.5833335f, 2.75f, -0.4722222f}, new float[]{5.7222223f, -7.2222223f, 3.0f, -0.5f}};
    /**
     * Selects predictAdvanced instead of the fixed linear extrapolation in predict.
     */
    public boolean useAdvancedPredict = true;
    /**
     * The latency bands are tuned to 360; any other value rescales speed and latency by reportRate
     * / 360.
     */
    public int reportRate = 240;
    /**
     * Reference point for stroke length and straightness; set from the first point of a new stroke
     * and moved to the buffer's first point whenever the path through it bends.
     */
    public PointF mstrokeStart = new PointF(0.0f, 0.0f);
    /**
     * Latency of the previous advanced call, averaged into the next one; 0 disables the averaging
     * and is set at stroke end and on rejected input.
     */
    public float last_latency_x = 0.0f;
    public float last_latency_y = 0.0f;
    /**
     * Counts buffered points that differ from the stroke start in both x and y. The whole buffer
     * is recounted on every call and only endStroke resets the total, so a full 24-point buffer
     * can add 23 per call and pass 120 after six calls.
     */
    public long changed_point_cnt = 0;
    /**
     * Thresholds on changed_point_cnt that separate the early, middle and late parts of a stroke.
     */
    public long max_sequence_cnt_low = 80;
    public long max_sequence_cnt_mid = 120;
    public long max_sequence_cnt_high = 180;
    /**
     * Set by endStroke; the next predict takes that call's first point as the stroke start.
     */
    public boolean isNewStroke = false;
    /**
     * Calls rejected for a sharp turn since the stroke began or since the path last reached
     * straightLevel 4; each one lowers later latencies.
     */
    public int irregular_cnt = 0;
    /**
     * Distance from the stroke start to the newest point, and a running sum of that distance over
     * calls; endStroke uses both to classify the stroke as short.
     */
    public float newest_stroke_length = 0.0f;
    public float newest_trajectory_length = 0.0f;
    /**
     * Count of consecutive short strokes; three or more switch writeMode to 1.
     */
    public int consecutive_short_stroke_num = 0;
    /**
     * 0 by default, 1 after repeated short strokes, 2 once the current stroke grows long; it caps
     * or seeds the latency and gates line projection.
     */
    public int writeMode = 0;
    /**
     * True only on the call, or the stroke end, that switched writeMode.
     */
    public boolean write_mode_change = false;
    /**
     * line_mode from the previous call, used to detect a change into a line mode.
     */
    public int last_line_mode = 0;
    public List<PointF> mPointBuffer = null;

    public PointF[] predict(List<PointF> points) {
        // Kept by reference; every later step reads the caller's list directly.
        this.mPointBuffer = points;
        // The first call after endStroke(true) anchors the stroke start at the oldest point passed
        // in.
        if (this.isNewStroke) {
            this.isNewStroke = false;
            this.mstrokeStart = points.get(0);
        }
        // No prediction below 24 points; the later lookups reach back by multiples of targetIndex
        // and angleInterval and rely on this minimum.
        if (this.mPointBuffer.size() < 24) {
            String msg = "size: " + points.size();
            if (this.logLevel >= 1) {
                Log.d("POINTBUFFSIZE", msg);
            }
            this.curPPoint = new PointF[0];
        } else {
            // One slot for predictAdvanced to overwrite; both of its rejection paths replace the
            // array with an empty one, so the caller gets one point or none.
            this.curPPoint = new PointF[]{ListUtils.getFromEnd(points, 1)};
            if (this.useAdvancedPredict) {
                predictAdvanced(this.targetIndex);
            } else {
                PointF fPredict = new PointF(0.0f, 0.0f);
                List<PointF> predicted = new ArrayList<>();
                float[] coef = new float[4];
                if (this.logLevel >= 1) {
                    Log.d(TAG, "coef(PRED_LINEAR_BOOST_SAMPLES_0) adapted.");
                }
                // Same taps as ctCoefficient row 3, so steady motion is extrapolated one spacing
                // ahead.
                coef[0] = 2.6666667f;
                coef[1] = -2.5f;
                coef[2] = 1.0f;
                coef[3] = -0.16666667f;
                int target = this.targetIndex;
                String msg = "UpdatePredict1PointLinear: targetIndex = " + target;
                if (this.logLevel >= 1) {
                    Log.d(TAG, msg);
                }
                // Produces targetIndex points, each from four samples spaced targetIndex apart and
                // starting i places back; e.g. targetIndex 2 with 24 points reads indices 23, 21,
                // 19, 17, then 22, 20, 18, 16. A targetIndex of 0 returns an empty array.
                for (int i = 0; i < target; i++) {
                    int size = this.mPointBuffer.size();
                    int step = target - 1;
                    float[] xs = new float[4];
                    xs[0] = this.mPointBuffer.get(size - i - 1).x;
                    xs[1] = this.mPointBuffer.get(size - i - 2 - step).x;
                    xs[2] = this.mPointBuffer.get(size - i - 3 - (step * 2)).x;
                    xs[3] = this.mPointBuffer.get(size - i - 4 - (step * 3)).x;
                    float[] ys = new float[4];
                    ys[0] = this.mPointBuffer.get(size - i - 1).y;
                    ys[1] = this.mPointBuffer.get(size - i - 2 - step).y;
                    ys[2] = this.mPointBuffer.get(size - i - 3 - (step * 2)).y;
                    ys[3] = this.mPointBuffer.get(size - i - 4 - (step * 3)).y;
                    fPredict.x = (coef[0] * xs[0]) + (coef[1] * xs[1]) + (coef[2] * xs[2]) + (coef[3] * xs[3]);
                    fPredict.y = (coef[0] * ys[0]) + (coef[1] * ys[1]) + (coef[2] * ys[2]) + (coef[3] * ys[3]);
                    predicted.add(new PointF(fPredict.x, fPredict.y));
                }
                this.curPPoint = predicted.toArray(new PointF[predicted.size()]);
            }
        }
        return this.curPPoint;
    }

    /**
     * Takes the turn cosine at vertex size-1-interval for intervals 2 to 6, each against the
     * points interval and 2*interval further back. Mode 1 is nearly straight at every scale. Modes
     * 2 and 3 have cosines that rise steadily with the interval and stay near their mean, 2 being
     * the straighter. Mode 0 is any non-rising pattern. predictAdvanced adds latency for 0, 1 and
     * 2.
     */
    public final int detectLineMode() {
        // stays 5 when the cosines rise but deviate too much
        int line_mode = 5;
        float[] cos = new float[5];
        PointF[] sPoint = new PointF[3];
        for (int interval = 2; interval < 7; interval++) {
            sPoint[0] = ListUtils.getFromEnd(this.mPointBuffer, 1);
            sPoint[1] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - interval);
            sPoint[2] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - (interval * 2));
            float[] cur_cos = computeCosine(sPoint);
            cos[interval - 2] = cur_cos[0];
            String msg = "cos value of interval " + interval + " is" + cur_cos[0];
            if (this.logLevel >= 1) {
                Log.d("LenovoFiltering", msg);
            }
        }
        float cur_max = -1.0f;
        float cur_min = 1.0f;
        float cur_avg = 0.0f;
        for (float cur_sum : cos) {
            if (cur_sum > cur_max) {
                cur_max = cur_sum;
            }
            if (cur_sum < cur_min) {
                cur_min = cur_sum;
            }
            cur_avg += cur_sum;
        }
        float cur_avg2 = cur_avg / 5.0f;
        float cur_sum2 = 0.0f;
        // Sum of absolute deviations from the mean; e.g. cosines -0.99, -0.98, -0.97, -0.96, -0.95
        // give mean -0.97 and sum 0.06, and they rise, so mode 2 since the mean is below -0.93 and
        // the max -0.95 is below -0.9.
        for (float f : cos) {
            cur_sum2 += Math.abs(f - cur_avg2);
        }
        // A NaN cosine from repeated points makes the mean NaN and fails every comparison here,
        // which ends in mode 0.
        if (cur_avg2 < -0.996d && cur_max < -0.99d) {
            line_mode = 1;
        } else if (cos[0] < cos[2] && cos[2] < cos[4]) {
            if (cur_sum2 < 0.5d) {
                line_mode = (cur_avg2 < -0.93d && cur_max < -0.9d) ? 2 : 3;
            }
        } else {
            line_mode = 0;
        }
        String msg = "line_mode=" + line_mode + ", cur_max=" + cur_max + ", cur_min=" + cur_min + ", cur_avg=" + cur_avg2;
        if (this.logLevel >= 1) {
            Log.d("LenovoFiltering", msg);
        }
        return line_mode;
    }

    /**
     * Clears per-stroke state and updates the short-stroke streak; pass true so the next predict
     * re-anchors the stroke start. A stroke is short if it ended under 100 in length and under 400
     * in summed trajectory.
     */
    public void endStroke(boolean isNewStroke) {
        this.isNewStroke = isNewStroke;
        this.changed_point_cnt = 0L;
        this.irregular_cnt = 0;
        this.last_latency_x = 0.0f;
        this.last_latency_y = 0.0f;
        this.prev_fPredict = new PointF(0.0f, 0.0f);
        this.mprev_fPredict = new PointF(0.0f, 0.0f);
        this.last_line_mode = 0;
        // Reset before the streak check, so writeMode 2 from a long stroke is not carried into the
        // next stroke.
        if (this.writeMode == 2) {
            this.writeMode = 0;
        }
        this.write_mode_change = false;
        if (this.newest_stroke_length < 100.0f && this.newest_trajectory_length < 400.0f) {
            this.consecutive_short_stroke_num++;
        } else {
            this.consecutive_short_stroke_num = 0;
        }
        String msg = "newest_trajectory_length = " + this.newest_trajectory_length + "newest_stroke_length = " + this.newest_stroke_length;
        if (this.logLevel >= 1) {
            Log.d("LenovoFiltering===!!!", msg);
        }
        // Cleared only after the short-stroke test above has read them.
        this.newest_stroke_length = 0.0f;
        this.newest_trajectory_length = 0.0f;
        // Three short strokes in a row force writeMode 1, flagging the change only if it was not
        // already 1.
        if (this.consecutive_short_stroke_num >= 3) {
            if (this.writeMode != 1) {
                this.write_mode_change = true;
            } else {
                this.write_mode_change = false;
            }
            this.writeMode = 1;
        }
        String msg2 = "call  consecutive_short_stroke_num = " + this.consecutive_short_stroke_num + "write_mode = " + this.writeMode;
        if (this.logLevel >= 1) {
            Log.d("LenovoFiltering===!!!", msg2);
        }
    }

    public StylusPredictor() {
        init();
    }

    /**
     * Called from the constructor; predict replaces the four-slot array on every call. logLevel is
     * read through PreSysProp with 0 passed as the default, and 1 or more turns on debug output.
     */
    public final void init() {
        this.mPointBuffer = new ArrayList<>();
        this.curPPoint = new PointF[4];
        this.logLevel = PreSysProp.get("vendor.debug.pen.predict.algo.logSwitch", 0);
    }

    /**
     * Computes one predicted point into curPPoint[0], with numPtPredict spacing the four history
     * points. It empties curPPoint instead for a sharp turn or a second difference above 12.
     * predict must run first, since it checks the buffer size and allocates the slot.
     */
    public final void predictAdvanced(int numPtPredict) {
        printLog("LenovoFiltering", "call LenovoFiltering");
        // Scans indices size-1 down to 1 and adds to the running total, so points still in the
        // buffer are counted again on later calls.
        for (int ii = this.mPointBuffer.size() - 1; ii > 0; ii--) {
            if (this.mPointBuffer.get(ii).x != this.mstrokeStart.x && this.mPointBuffer.get(ii).y != this.mstrokeStart.y) {
                this.changed_point_cnt++;
            }
        }
        PointF[] sPoint = new PointF[3];
        sPoint[0] = this.mstrokeStart;
        sPoint[1] = this.mPointBuffer.get(0);
        // If the buffer still starts at the stroke start, index 7 serves as the middle point;
        // otherwise a zero-length side gives a NaN cosine, which would skip the re-anchoring
        // below.
        if (sPoint[0].x == sPoint[1].x && sPoint[0].y == sPoint[1].y) {
            sPoint[1] = this.mPointBuffer.get(7);
        }
        sPoint[2] = ListUtils.getFromEnd(this.mPointBuffer, 1);
        float cur_cos = computeCosine(sPoint)[0];
        // Any bend past a cosine of -0.995 re-anchors the stroke start at the buffer's first
        // point, so stroke length and straightness then cover only the current buffer window.
        if (cur_cos > -0.995f) {
            this.mstrokeStart = this.mPointBuffer.get(0);
            sPoint[0] = this.mstrokeStart;
            sPoint[1] = this.mPointBuffer.get(7);
        }
        PointF[] sPoint2 = new PointF[2];
        sPoint2[0] = this.mstrokeStart;
        sPoint2[1] = ListUtils.getFromEnd(this.mPointBuffer, 1);
        // Adds the current start-to-newest distance on every call, so it sums these distances over
        // calls rather than measuring the path once; e.g. 50 per call for eight calls reaches 400.
        this.newest_trajectory_length += computeDistance(sPoint2[0], sPoint2[1])[0];
        this.newest_stroke_length = computeDistance(this.mstrokeStart, sPoint[2])[0];
        // Crossing either length switches to writeMode 2, sets write_mode_change only on the
        // switching call, and ends the short-stroke streak.
        if (this.newest_stroke_length >= 100.0f || this.newest_trajectory_length >= 400.0f) {
            if (this.writeMode != 2) {
                this.write_mode_change = true;
            } else {
                this.write_mode_change = false;
            }
            this.writeMode = 2;
            this.consecutive_short_stroke_num = 0;
        }
        // acc is a second difference over getFromEnd 1, 3 and 5, and avg is a three-step velocity;
        // e.g. x values 30, 26, 22, 18, 14 at getFromEnd 1 to 5 give acc_x = 30 + 14 - 2*22 = 0
        // and avg_x = (30 - 18) / 3 = 4.
        float acc_x = (ListUtils.getFromEnd(this.mPointBuffer, 1).x + ListUtils.getFromEnd(this.mPointBuffer, 5).x) - (ListUtils.getFromEnd(this.mPointBuffer, 3).x * 2.0f);
        float acc_y = (ListUtils.getFromEnd(this.mPointBuffer, 1).y + ListUtils.getFromEnd(this.mPointBuffer, 5).y) - (ListUtils.getFromEnd(this.mPointBuffer, 3).y * 2.0f);
        float avg_x = (ListUtils.getFromEnd(this.mPointBuffer, 1).x - ListUtils.getFromEnd(this.mPointBuffer, 4).x) / 3.0f;
        float avg_y = (ListUtils.getFromEnd(this.mPointBuffer, 1).y - ListUtils.getFromEnd(this.mPointBuffer, 4).y) / 3.0f;
        float cur_avg_speed = (float) Math.hypot(avg_x, avg_y);
        // positive: speeding up along the axis, negative: slowing down
        float dx_acc = acc_x * avg_x;
        int acc_state_x_p = dx_acc > 0.0f ? 1 : 0;
        int acc_state_x_n = dx_acc < 0.0f ? 1 : 0;
        float dy_acc = acc_y * avg_y;
        int acc_state_y_p = dy_acc > 0.0f ? 1 : 0;
        int acc_state_y_n = dy_acc < 0.0f ? 1 : 0;
        printLog(TAG2, "interval 2 avg_x=" + avg_x + ", avg_y=" + avg_y + ", acc_x=" + acc_x + ", acc_y=" + acc_y);
        // A floor of 1 keeps a still pen from making levels grow without bound.
        float cur_avg_speed2 = Math.max(cur_avg_speed, 1.0f);
        float dis1 = computeDistance(sPoint[0], sPoint[2])[0];
        // Six times the number of samples the stroke-start distance would take at the current
        // speed; e.g. dis1 200 at speed 10 gives 120, which is straightLevel 1.
        float levels = (dis1 * 6.0f) / cur_avg_speed2;
        int straightLevel;
        if (levels < 80) {
            straightLevel = 0;
        } else if (levels < 160) {
            straightLevel = 1;
        } else if (levels < 200) {
            straightLevel = 2;
        } else if (levels < 300) {
            straightLevel = 3;
        } else {
            // A long straight run clears the penalty for earlier rejected turns.
            this.irregular_cnt = 0;
            straightLevel = 4;
        }
        printLog(TAG2, "sPoint[0].x=" + sPoint[0].x + ", levels=" + levels + ", dis1=" + dis1 + ", straightLevel=" + straightLevel);
        PointF[] tPoint = new PointF[4];
        PointF[] sPoint3 = new PointF[3];
        PointF fPredict = new PointF(0.0f, 0.0f);
        tPoint[0] = ListUtils.getFromEnd(this.mPointBuffer, 1);
        // Reaches back 3 * numPtPredict points; with the 24-point minimum this stays in range for
        // numPtPredict up to 7.
        tPoint[1] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - numPtPredict);
        tPoint[2] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - (numPtPredict * 2));
        tPoint[3] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - (numPtPredict * 3));
        sPoint3[0] = ListUtils.getFromEnd(this.mPointBuffer, 1);
        sPoint3[1] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - this.angleInterval);
        sPoint3[2] = this.mPointBuffer.get((this.mPointBuffer.size() - 1) - (this.angleInterval * 2));
        float angle2 = computeCosine(sPoint3)[1];
        // A cosine of -0.8 or more rejects this call, clears the latency memory so the next call
        // is not averaged with it, and counts toward irregular_cnt.
        if (angle2 == -1.0f) {
            printLog("LenovoFiltering", "irregular case");
            this.curPPoint = new PointF[0];
            this.last_latency_x = 0.0f;
            this.last_latency_y = 0.0f;
            this.irregular_cnt++;
            return;
        }
        // From here the speed is scaled by reportRate / 360, so the bands and the smoothing use
        // it but levels did not. For example, raw 12 becomes 8, which gives latency 24. The
        // latency is scaled by the same ratio again later.
        if (this.reportRate != 360) {
            cur_avg_speed2 = (cur_avg_speed2 * this.reportRate) / 360.0f;
        }
        float latency_x;
        float latency_y;
        if (cur_avg_speed2 <= 4.0f) {
            latency_x = 32.0f;
            latency_y = 32.0f;
        } else if (cur_avg_speed2 < 8.0f) {
            latency_x = 28.0f;
            latency_y = 28.0f;
        } else if (cur_avg_speed2 < 15.0f) {
            latency_x = 24.0f;
            latency_y = 24.0f;
        } else {
            latency_x = 16.0f;
            latency_y = 16.0f;
        }
        printLog(TAG2, "before straight latency_x =" + latency_x + " latency_y =" + latency_y);
        // Late in a stroke (changed_point_cnt above 120), straighter runs get less lead (-8 for
        // level 0, -4 for level 1) and levels 2 and up get +10; early, slow-to-moderate,
        // non-straight paths lose 4. At exactly 120 neither side applies.
        if (this.changed_point_cnt > this.max_sequence_cnt_mid && straightLevel == 1) {
            latency_x -= 4.0f;
            latency_y -= 4.0f;
        }
        if (this.changed_point_cnt > this.max_sequence_cnt_mid && straightLevel == 0) {
            latency_x -= 8.0f;
            latency_y -= 8.0f;
        }
        if (this.changed_point_cnt > this.max_sequence_cnt_mid && straightLevel >= 2) {
            latency_x += 10.0f;
            latency_y += 10.0f;
        }
        if (this.changed_point_cnt < this.max_sequence_cnt_mid && straightLevel < 1 && cur_avg_speed2 > 3.0f) {
            latency_x -= 4.0f;
            latency_y -= 4.0f;
        }
        // Caps late level-0 strokes at 16 after the adjustments above; e.g. 32 - 8 = 24 becomes
        // 16.
        if (this.changed_point_cnt > this.max_sequence_cnt_mid && straightLevel == 0 && (latency_x > 16.0f || latency_y > 16.0f)) {
            latency_x = 16.0f;
            latency_y = 16.0f;
        }
        printLog(TAG2, "before curve latency_x =" + latency_x + " latency_y =" + latency_y);
        // angle2 is 0, 0.2, 0.3 or 0.35 here. A gentle turn (0.2) trims latencies above 24. A
        // sharper turn discards the speed-based value and fixes it at 24 early in the stroke or 16
        // later.
        if (angle2 == this.ctCurveAdaptParamsPpme[1]) {
            if (latency_x > 24.0f) {
                latency_x -= 4.0f;
            }
            if (latency_y > 24.0f) {
                latency_y -= 4.0f;
            }
        } else if (angle2 >= this.ctCurveAdaptParamsPpme[2]) {
            latency_x = this.changed_point_cnt < this.max_sequence_cnt_mid ? 24.0f : 16.0f;
            latency_y = latency_x;
        }
        printLog(TAG2, "after curve latency_x =" + latency_x + " latency_y =" + latency_y);
        // Slowing on either axis cuts 8 and speeding up adds 4 or 8, each only when a second
        // difference exceeds 1; if one axis slows while the other speeds up, both apply.
        if ((acc_state_x_n != 0 || acc_state_y_n != 0) && (Math.abs(acc_x) > 1.0f || Math.abs(acc_y) > 1.0f)) {
            latency_x -= 8.0f;
            latency_y -= 8.0f;
        }
        if ((acc_state_x_p != 0 || acc_state_y_p != 0) && (Math.abs(acc_x) > 1.0f || Math.abs(acc_y) > 1.0f)) {
            if (this.changed_point_cnt > this.max_sequence_cnt_low) {
                latency_x += 8.0f;
                latency_y += 8.0f;
            } else {
                latency_x += 4.0f;
                latency_y += 4.0f;
            }
        }
        // Unlike the sharp-turn rejection, this one leaves irregular_cnt unchanged.
        if (Math.abs(acc_x) > 12.0f || Math.abs(acc_y) > 12.0f) {
            printLog("LenovoFiltering", "irregular case -- change too fast");
            this.curPPoint = new PointF[0];
            this.last_latency_x = 0.0f;
            this.last_latency_y = 0.0f;
            return;
        }
        printLog(TAG2, "after acc latency_x =" + latency_x + " latency_y =" + latency_y + " irregular_cnt = " + this.irregular_cnt);
        // Runs at level 2 and up in the near-straight band gain 2; less straight runs in any curve
        // band lose 4.
        if (straightLevel >= 2) {
            if (angle2 == this.ctCurveAdaptParamsPpme[0]) {
                latency_x += 2.0f;
                latency_y += 2.0f;
            }
        } else if (angle2 >= this.ctCurveAdaptParamsPpme[1]) {
            latency_x -= 4.0f;
            latency_y -= 4.0f;
        }
        // After rejected turns, one or two cost 4; from three on, the value becomes 8 or drops by
        // 4 more. E.g. 20 goes to 16 and then 8, while 10 goes to 6 and then 2.
        if (this.irregular_cnt >= 1) {
            latency_x -= 4.0f;
            latency_y -= 4.0f;
            if (this.irregular_cnt >= 3) {
                if (latency_x >= 12.0f) {
                    latency_x = 8.0f;
                    latency_y = 8.0f;
                } else {
                    latency_x -= 4.0f;
                    latency_y -= 4.0f;
                }
            }
        }
        printLog(TAG2, "before project custom latency_x =" + latency_x + " latency_y =" + latency_y);
        if (this.reportRate != 360) {
            float ratio = this.reportRate;
            latency_x = (latency_x * ratio) / 360.0f;
            latency_y = (latency_y * ratio) / 360.0f;
        }
        printLog(TAG2, "after project custom latency_x =" + latency_x + " latency_y =" + latency_y);
        printLog(TAG2, "write mode " + this.writeMode + " write_mode_change = " + this.write_mode_change);
        // Mode 0 turns 16 or more into 12, and mode 1 turns 12 or more into 4. Mode 2, on its
        // switching call, seeds last_latency with this value, so the averaging below blends with
        // this call's value rather than an older one.
        if (this.writeMode == 0) {
            if (latency_x >= 16.0f) {
                latency_x = 12.0f;
                latency_y = 12.0f;
            }
        } else if (this.writeMode == 1) {
            if (latency_x >= 12.0f) {
                latency_x = 4.0f;
                latency_y = 4.0f;
            }
        } else if (this.writeMode == 2 && this.write_mode_change) {
            this.last_latency_x = latency_x;
            this.last_latency_y = latency_y;
        }
        // A straight line (mode 1) adds 4, modes 0 and 2 add 2, and other modes add nothing.
        int line_mode = detectLineMode();
        if (line_mode == 0) {
            latency_x += 2.0f;
            latency_y += 2.0f;
        } else if (line_mode == 1) {
            latency_x += 4.0f;
            latency_y += 4.0f;
        } else if (line_mode == 2) {
            latency_x += 2.0f;
            latency_y += 2.0f;
        }
        // On entering a line mode from a curved one, last_latency is set to the current value, so
        // the average below leaves it unchanged, e.g. 18 stays 18.
        if (line_mode <= 2 && this.last_line_mode > 2) {
            this.last_latency_x = latency_x;
            this.last_latency_y = latency_y;
        }
        this.last_line_mode = line_mode;
        // average with the previous latency to smooth jumps
        if (this.last_latency_x != 0.0f) {
            latency_x = (latency_x + this.last_latency_x) / 2.0f;
        }
        if (this.last_latency_y != 0.0f) {
            latency_y = (latency_y + this.last_latency_y) / 2.0f;
        }
        this.last_latency_x = latency_x;
        this.last_latency_y = latency_y;
        printLog("LenovoFiltering*******", "after filter: final latency_x =" + latency_x + " latency_y =" + latency_y);
        // The cast truncates, so 13.9 and 12 both select row 3.
        float[] coef_x = getCoefficients((long) latency_x);
        float[] coef_y = getCoefficients((long) latency_y);
        float predict_x = (coef_x[0] * tPoint[0].x) + (coef_x[1] * tPoint[1].x) + (coef_x[2] * tPoint[2].x) + (coef_x[3] * tPoint[3].x);
        fPredict.x = predict_x;
        float predict_y = (coef_y[0] * tPoint[0].y) + (coef_y[1] * tPoint[1].y) + (coef_y[2] * tPoint[2].y) + (coef_y[3] * tPoint[3].y);
        fPredict.y = predict_y;
        // Once two earlier predictions exist, with all four coordinates nonzero, the new value is
        // blended with them using weights that sum to 1 (e.g. 1/32 + 3/32 + 7/8). The first two
        // calls of a stroke take the else branch, which pulls 10% toward the newest point.
        if (this.prev_fPredict.x != 0.0f && this.prev_fPredict.y != 0.0f && this.mprev_fPredict.x != 0.0f && this.mprev_fPredict.y != 0.0f) {
            if (cur_avg_speed2 < 10.0f) {
                fPredict.x = (this.mprev_fPredict.x * 1.0f / 32.0f) + (((this.prev_fPredict.x * 3.0f) / 32.0f) + ((predict_x * 7.0f) / 8.0f));
                fPredict.y = (this.mprev_fPredict.y * 1.0f / 32.0f) + (((this.prev_fPredict.y * 3.0f) / 32.0f) + ((predict_y * 7.0f) / 8.0f));
            } else if (cur_avg_speed2 < 15.0f) {
                fPredict.x = (this.mprev_fPredict.x * 1.0f / 24.0f) + (((this.prev_fPredict.x * 3.0f) / 24.0f) + ((predict_x * 5.0f) / 6.0f));
                fPredict.y = (this.mprev_fPredict.y * 1.0f / 24.0f) + (((this.prev_fPredict.y * 3.0f) / 24.0f) + ((predict_y * 5.0f) / 6.0f));
            } else {
                // Fast motion mixes in the newest point in place of the older prediction.
                fPredict.x = (tPoint[0].x * 1.0f / 8.0f) + ((this.prev_fPredict.x * 1.0f / 8.0f) + ((predict_x * 3.0f) / 4.0f));
                fPredict.y = (tPoint[0].y * 1.0f / 8.0f) + ((this.prev_fPredict.y * 1.0f / 8.0f) + ((predict_y * 3.0f) / 4.0f));
            }
        } else {
            fPredict.x = (tPoint[0].x * 1.0f / 10.0f) + ((predict_x * 9.0f) / 10.0f);
            fPredict.y = (tPoint[0].y * 1.0f / 10.0f) + ((predict_y * 9.0f) / 10.0f);
        }
        printLog(TAGSMOOTH, "point[0].x = " + tPoint[0].x + " point[0].y = " + tPoint[0].y + " fPredict.x =" + fPredict.x + " fPredict.y = " + fPredict.y);
        // In any curve band, pulls the prediction toward the history points with weights param^k.
        // E.g. angle2 0.2 at speed 10 gives param 0.1, and early in the stroke 0.3. The weights
        // are then 1, 0.3, 0.09, 0.027 and 0.0081, summing to 1.4251, so the prediction keeps
        // about 70%.
        if (angle2 >= this.ctCurveAdaptParamsPpme[1] && angle2 != 1.0f) {
            float param;
            if (cur_avg_speed2 > 30.0f) {
                param = (angle2 * 5.0f) / 4.0f;
            } else {
                param = cur_avg_speed2 > 20.0f ? (3.0f * angle2) / 4.0f : cur_avg_speed2 > 15.0f ? (angle2 * 2.0f) / 3.0f : cur_avg_speed2 > 8.0f ? (angle2 * 1.0f) / 2.0f : (angle2 * 1.0f) / 3.0f;
            }
            if (this.changed_point_cnt < this.max_sequence_cnt_mid) {
                param = (float) (param + 0.2d);
            } else if (this.changed_point_cnt < this.max_sequence_cnt_high) {
                param = (float) (param + 0.1d);
            }
            if (cur_avg_speed2 > 45.0f) {
                param = 0.3f;
            }
            if (this.newest_trajectory_length >= 400.0f) {
                param = (param * 1.0f) / 2.0f;
            }
            // weighted blend of the prediction and the history points, weights are powers of param
            float weighted_x = (float) (tPoint[0].x * param + fPredict.x + tPoint[1].x * Math.pow(param, 2.0d) + tPoint[2].x * Math.pow(param, 3.0d) + tPoint[3].x * Math.pow(param, 4.0d));
            float weighted_y = (float) (tPoint[0].y * param + fPredict.y + tPoint[1].y * Math.pow(param, 2.0d) + tPoint[2].y * Math.pow(param, 3.0d) + tPoint[3].y * Math.pow(param, 4.0d));
            float weight_sum = (float) (1.0f + param + Math.pow(param, 2.0d) + Math.pow(param, 3.0d) + Math.pow(param, 4.0d));
            fPredict.x = weighted_x / weight_sum;
            fPredict.y = weighted_y / weight_sum;
            printLog(TAG2, "param = " + param + " point[0].x = " + tPoint[0].x + " point[0].y = " + tPoint[0].y + " fPredict.x =" + fPredict.x + " fPredict.y = " + fPredict.y);
        }
        // For a long, straight, slow stroke, snaps the prediction onto the least-squares line
        // through the whole buffer; e.g. k 1, b 0 and point (4, 2) project to (3, 3).
        if (this.writeMode == 2 && straightLevel >= 2 && line_mode <= 1 && cur_avg_speed2 <= 10.0f) {
            double projection_k = fitLine()[0];
            double projection_b = fitLine()[1];
            String msg;
            // k is NaN when the slope formula is 0/0, as equal x values can make it for a vertical
            // run; then the point stays as computed.
            if (!Double.isNaN(projection_k)) {
                // project the predicted point onto the fitted line
                float projectedX = (float) ((((fPredict.y - projection_b) * projection_k) + fPredict.x) / ((projection_k * projection_k) + 1.0d));
                fPredict.x = projectedX;
                fPredict.y = (float) ((projection_k * projectedX) + projection_b);
                msg = "after projection fPredict.x = " + fPredict.x + ", fPredict.y = " + fPredict.y;
            } else {
                msg = "Non projection fPredict.x/y, due to slop k=" + projection_k;
            }
            printLog(TAG2, msg);
        }
        // At low latency the result above is replaced by a plain extrapolation from the points
        // getFromEnd returns for 1 to 4. It uses row 5 for latency in (4, 8], row 4 for (2, 4] and
        // row 0 otherwise, and the replaced value still feeds prev_fPredict.
        if (latency_x <= 8.0f) {
            tPoint[0] = ListUtils.getFromEnd(this.mPointBuffer, 1);
            tPoint[1] = ListUtils.getFromEnd(this.mPointBuffer, 2);
            tPoint[2] = ListUtils.getFromEnd(this.mPointBuffer, 3);
            tPoint[3] = ListUtils.getFromEnd(this.mPointBuffer, 4);
            float[] coef2 = getCoefficients(0L);
            if (latency_x > 4.0f) {
                coef2 = getCoefficients(20L);
            } else if (latency_x > 2.0f) {
                coef2 = getCoefficients(16L);
            }
            fPredict.x = (coef2[0] * tPoint[0].x) + (coef2[1] * tPoint[1].x) + (coef2[2] * tPoint[2].x) + (coef2[3] * tPoint[3].x);
            fPredict.y = (coef2[0] * tPoint[0].y) + (coef2[1] * tPoint[1].y) + (coef2[2] * tPoint[2].y) + (coef2[3] * tPoint[3].y);
            printLog(TAGSWITCH, "original predict point[0].x = " + tPoint[0].x + " point[0].y = " + tPoint[0].y + " fPredict.x =" + fPredict.x + " fPredict.y = " + fPredict.y);
        }
        // Shifts the prediction history by value, so the next call smooths against this call's
        // final point.
        this.mprev_fPredict.x = this.prev_fPredict.x;
        this.mprev_fPredict.y = this.prev_fPredict.y;
        this.prev_fPredict.x = fPredict.x;
        this.prev_fPredict.y = fPredict.y;
        this.curPPoint[0] = fPredict;
    }

    public final void printLog(String tag, String msg) {
        if (this.logLevel >= 1) {
            Log.d(tag, msg);
        }
    }

    // one coefficient row per 4 units of latency, clamped to the table
    public final float[] getCoefficients(long latency_bound) {
        // E.g. 24 selects row 6 and 50 gives 12, clamped to row 10; negative latencies, which the
        // subtractions above can produce, use row 0.
        int index = (int) (latency_bound / 4L);
        if (index < 0) {
            index = 0;
        }
        if (index >= 10) {
            index = 10;
        }
        return this.ctCoefficient[index];
    }

    /**
     * Returns {length, dx, dy} from p1 to p2; the callers here read only the length.
     */
    public final float[] computeDistance(PointF p1, PointF p2) {
        float[] len = new float[3];
        len[1] = p2.x - p1.x;
        len[2] = p2.y - p1.y;
        len[0] = (float) Math.hypot(len[1], len[2]);
        return len;
    }

    /**
     * Cosine of the angle at sPoint[1] by the law of cosines, together with its curve band; -1
     * means sPoint[1] lies straight between the other two. If sPoint[1] coincides with a neighbour
     * the result is 0/0, which is NaN, fails every band test and maps to 0; so does a value
     * rounded below -1.
     */
    public final float[] computeCosine(PointF[] sPoint) {
        float dis1 = computeDistance(sPoint[0], sPoint[1])[0];
        float dis2 = computeDistance(sPoint[1], sPoint[2])[0];
        float dis3 = computeDistance(sPoint[2], sPoint[0])[0];
        float cos1 = (float) ((Math.pow(dis1, 2.0d) + Math.pow(dis2, 2.0d)) - Math.pow(dis3, 2.0d)) / ((dis1 * 2.0f) * dis2);
        float projectX;
        if (this.ctCurveAngleThreshold[0] <= cos1 && cos1 < this.ctCurveAngleThreshold[1]) {
            projectX = this.ctCurveAdaptParamsPpme[0];
        } else if (this.ctCurveAngleThreshold[1] <= cos1 && cos1 < this.ctCurveAngleThreshold[2]) {
            projectX = this.ctCurveAdaptParamsPpme[1];
        } else if (this.ctCurveAngleThreshold[2] <= cos1 && cos1 < this.ctCurveAngleThreshold[3]) {
            projectX = this.ctCurveAdaptParamsPpme[2];
        } else if (this.ctCurveAngleThreshold[3] <= cos1 && cos1 < this.ctCurveAngleThreshold[4]) {
            projectX = this.ctCurveAdaptParamsPpme[3];
        } else if (this.ctCurveAngleThreshold[4] <= cos1) {
            // A second value of -1 marks a sharp turn, which predictAdvanced rejects.
            projectX = -1.0f;
        } else {
            projectX = 0.0f;
        }
        return new float[]{cos1, projectX};
    }

    // least squares fit of y = k * x + b over the buffered points
    public final double[] fitLine() {
        // Uses every buffered point, not only the recent ones.
        int n = this.mPointBuffer.size();
        double sum_y = 0.0d;
        double sum_x = 0.0d;
        double sum_xy = 0.0d;
        double sum_x2 = 0.0d;
        for (int i = 0; i < n; i++) {
            sum_x += this.mPointBuffer.get(i).x;
            sum_y += this.mPointBuffer.get(i).y;
            sum_xy += this.mPointBuffer.get(i).x * this.mPointBuffer.get(i).y;
            sum_x2 += this.mPointBuffer.get(i).x * this.mPointBuffer.get(i).x;
        }
        double sum_x_sq = Math.pow(sum_x, 2.0d);
        double count = n;
        double n_sum_x2 = sum_x2 * count;
        // Slope is (sum_y*sum_x - n*sum_xy) / (sum_x^2 - n*sum_x2) and the intercept is
        // (sum_xy*sum_x - sum_y*sum_x2) over the same denominator; e.g. (0,1), (1,3), (2,5) give k
        // 2 and b 1.
        return new double[]{((sum_y * sum_x) - (count * sum_xy)) / (Math.pow(sum_x, 2.0d) - n_sum_x2), ((sum_xy * sum_x) - (sum_y * sum_x2)) / (sum_x_sq - n_sum_x2)};
    }
}
