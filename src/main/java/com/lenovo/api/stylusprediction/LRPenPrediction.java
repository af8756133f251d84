/*
 * Predicts where a stylus stroke is heading. addPoint collects pressed pen samples into three
 * parallel rolling buffers of at most 24 entries. getEstimatedPoint passes the buffered positions
 * to a StylusPredictor and returns the newest predicted point, tagged with the time, pressure,
 * tilt and orientation of the newest sample. initialPrediction must succeed first; until then
 * addPoint and getEstimatedPoint refuse to work. Once 16 or more samples are buffered, prediction
 * stops when pressure drops, and the pen's report rate is estimated from sample timestamps and
 * pushed into the predictor's thresholds. addPoint is synchronized; the other methods are not.
 */
package com.lenovo.api.stylusprediction;

import stylus.ListUtils;
import stylus.StylusPredictor;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LRPenPrediction {
	private final String LOG_LEVEL_STR = "vendor.debug.pen.predict.logLevel";
	/**
	 * Read from a system property in the constructor; DebugMsg prints only at level 4 or higher.
	 */
	private int logLevel = 0;

	private void DebugMsg(String msg) {
		if(logLevel >= 4){
			Log.d("LRPenPrediction:DEBUG", msg);
		}
	}

	private void ErrorMsg(String msg) {
		Log.e("LRPenPrediction", msg);
	}

	private void InfoMsg(String msg) {
		Log.i("LRPenPrediction", msg);
	}
	///////////////////////////////// Class Private Section Begin /////////////////////////////////

	////////// PenPrediction Result

	private StylusPredictor calc;

	/**
	 * False until initialPrediction accepts its arguments, and set back to false whenever it
	 * rejects them.
	 */
	private boolean couldPrediction;


	/**
	 * Kept the same length as pointBuffer and timeBuffer, because addPoint appends to and trims
	 * all three together; getEstimatedPointList reads this list at the same offsets it uses for
	 * the predictor output.
	 */
	private List<TouchPointP> fwPointBuffer;
	private List<PointF> pointBuffer;
	private List<Long> timeBuffer;

	/**
	 * An empty result means no prediction, whether because the buffer is empty, the predictor is
	 * not initialised or the pen is lifting.
	 */
	private List<TouchPointP> getEstimatedPointList() {
		DebugMsg("Call getEstimatedPointList()");
		List<TouchPointP> estimatedPointList = new ArrayList<TouchPointP>();

		//First decide if do prediction or not
		if (fwPointBuffer.size() == 0) {
			DebugMsg("getEstimatedPointList failed : no point exist in buffer");
			return estimatedPointList;
		} else if (!couldPrediction) {
			DebugMsg("getEstimatedPointList failed : bad condition, could not prediction");
			return estimatedPointList;
		}

		if (fwPointBuffer.size() >= 16) {
			// Stops when the newest pressure is below two thirds of the highest pressure since the
			// last estimate: with max 900 and newest 590, 1770 < 1800, so nothing is predicted.
			if(newest_press * 3 < max_press * 2) {
				DebugMsg("pen will lift : prediction stop");
				return estimatedPointList;
			}

			// The 16-sample guard above keeps calcPenReportRate's 11 reads in range; add_count
			// must also exceed 10, meaning at least 11 points were added since the last
			// getEstimatedPoint or clearPoints.
			if(!pen_report_rate_initialed && add_count > 10) {
				calcPenReportRate();
				// Has no effect if calcPenReportRate returned early on zero timestamps, because
				// the flag is still unset; a later call then measures again.
				setReportRate(report_rate_level);
			}
		}

		PointF[] estimatedPointListArray = calc.predict(pointBuffer);

		int estimatedPointListSize = estimatedPointListArray.length;

		DebugMsg("estimatedPointListSize = " + estimatedPointListSize);

		// Counts down so the list ends with the entry for i = 0. Predicted point i borrows
		// metadata from the sample i places before the newest: with 3 predictions and 20 samples,
		// i = 2 uses index 17 and i = 0 uses index 19.
		for (int i = estimatedPointListSize - 1; i >= 0; i--) {
			long time = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getTime();
			float pressure = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getPressure();
			float tilt = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getTilt();
			float orientation = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getOrientation();

			estimatedPointList.add(new TouchPointP(estimatedPointListArray[i].x, estimatedPointListArray[i].y, time, pressure, tilt, orientation));
			DebugMsg("tp" + i + "(x = " + estimatedPointListArray[i].x
			  + ", y = " + estimatedPointListArray[i].y
			  + ", time = " + time
			  + ", pressure = " + pressure
			  + ", tilt = " + tilt
			  + ", orientation = " + orientation
				 + ")");
		}
		return estimatedPointList;
	}
	//////////////////////////////// Class Private Section End ////////////////////////////////


	////////////////////////////////// Class API Section Begin //////////////////////////////////

	////////// initial settings

	private static final int MAX_BUFFER_SIZE = 24;
	/**
	 * Used until calcPenReportRate picks 360, 240 or 120.
	 */
	private int report_rate_level = 240;
	private boolean pen_report_rate_initialed;
	/**
	 * Counts points accepted since the last getEstimatedPoint or clearPoints; both reset it and
	 * max_press.
	 */
	private int add_count = 0;
	private int max_press = 0;
	private int newest_press = 0;

	/**
	 * Accepts 1 to 6; the value becomes the predictor's targetIndex.
	 */
	private boolean validPredSamples(int predSamples) {
		switch (predSamples) {
			case 1: case 2: case 3: case 4: case 5: case 6: {return true;}
			default: {return false;}
		}
	}

	private boolean validStraightLineBoost(int slBoost) {
        return (slBoost == 0 || slBoost == 1 || slBoost == 2);
	}

	private boolean validStraightLineJudgeTap(int slJudgeTap) {
		return (slJudgeTap == 2 || slJudgeTap == 3 || slJudgeTap == 4);
	}

	/**
	 * Must succeed before addPoint or getEstimatedPoint do anything. Any out-of-range argument
	 * disables prediction instead of keeping an earlier good setting.
	 */
	public boolean initialPrediction(int predSamples, int slBoost, int slJudgeTap) {
		DebugMsg("Call initialPrediction(predSamples = " + predSamples + ", slBoost = " + slBoost + ")");
		if ((!validPredSamples(predSamples))
		  ||(!validStraightLineBoost(slBoost))
		  ||(!validStraightLineJudgeTap(slJudgeTap))) {
			ErrorMsg("initialPrediction failed : invalid arguments");
			couldPrediction = false;
			return false;
		}
		calc.targetIndex = predSamples;
		calc.angleInterval = slJudgeTap;
		// Ends any stroke in progress in the predictor, the same call clearPoints makes.
		calc.endStroke(true);
		couldPrediction = true;
		InfoMsg("LRPenPrediction initial succeeded! version is 3.1.8");
		return true;
	}
	
	/**
	 * Ignored until calcPenReportRate sets pen_report_rate_initialed, so earlier calls change
	 * nothing.
	 */
	public void setReportRate(int rate) {
		if(pen_report_rate_initialed) {
			calc.reportRate = rate;
			Log.i("PredictionPointCalc", "pen_report_rate = " + calc.reportRate);
			int _ps = calc.reportRate;
			// Integer math multiplies before dividing: a count of 30 becomes 30 * 240 / 360 = 20
			// at rate 240, and 10 at rate 120.
			if(_ps != 360) {
				// scale the thresholds from the 360 rate to the current rate
				calc.max_sequence_cnt_low = calc.max_sequence_cnt_low * _ps / 360;
				calc.max_sequence_cnt_mid = calc.max_sequence_cnt_mid * _ps / 360;
				calc.max_sequence_cnt_high = calc.max_sequence_cnt_high * _ps / 360;
			}
		}
	}

	/**
	 * Assigns the arrays themselves to the predictor's fields, so later changes the caller makes
	 * to them reach the predictor.
	 */
	public void setTailingFilter(boolean value, float[] weights, float[] lines) {
		DebugMsg("Call setTailingFilter(tailingFilter = " + value + ", values = " + weights + ", thresholds = " + lines + ")");

		calc.useAdvancedPredict = value;
		calc.ctCurveAdaptParamsPpme = weights;
		calc.ctCurveAngleThreshold = lines;
	}


	////////// CONSTRUCTOR

	public LRPenPrediction() {

		DebugMsg("Call LRPenPrediction constructor");

		calc = new StylusPredictor();
		couldPrediction = false;

		fwPointBuffer = new ArrayList<TouchPointP>();
		pointBuffer = new ArrayList<PointF>();
		timeBuffer = new ArrayList<Long>();

		// Defaults enable the advanced predictor with four weights and five angle thresholds.
		setTailingFilter(true, new float[]{0, 0.3f, 0.35f, 0.4f}, new float[]{-1, -0.9995f, -0.92f, -0.87f, -0.77f});
		logLevel = PreSysProp.get(LOG_LEVEL_STR, 0);
	}

	////////// Add TouchEvent point into PenPredictor

	public synchronized boolean addPoint(TouchPointP tp) {
		// A null point, or any point before a successful initialPrediction, is rejected without
		// touching the buffers.
		if (tp == null || !couldPrediction) {
			DebugMsg(tp == null ? "addPoint failed : argument tp = null" : "addPoint failed : bad condition, could not prediction");
			return false;
		}
		DebugMsg("Call addPoint(X = " + tp.getX() 
		  + ", Y = " + tp.getY() 
		  + ", time = " + tp.getTime() 
		  + ", pressure = " + tp.getPressure() 
		  + ", tilt = " + tp.getTilt() 
		  + ", orientation = " + tp.getOrientation() 
			 + ")");


		// A sample with no pressure empties all three buffers in place and is not stored, so the
		// next stroke starts from empty history; add_count and the pressure values are left as
		// they were.
		if (tp.getPressure() <= 0) {
			fwPointBuffer.clear();
			pointBuffer.clear();
			timeBuffer.clear();
			DebugMsg("addPoint: pressure<=0, *Buffer.clear() -> *.size="+fwPointBuffer.size());
			return false;
		}

		fwPointBuffer.add(tp);

		pointBuffer.add(new PointF(tp.getX(), tp.getY()));

		timeBuffer.add(tp.getTime());

		// Dropping the oldest entry from every buffer at once keeps the three aligned and at most
		// 24 long.
		if (fwPointBuffer.size() > MAX_BUFFER_SIZE) {
			fwPointBuffer.remove(0);
			pointBuffer.remove(0);
			timeBuffer.remove(0);
		}
		
		add_count ++;

		if(tp.getPressure() > max_press){
			// Stored truncated to int, like newest_press; the lift check in getEstimatedPointList
			// compares these two values.
			max_press = (int)tp.getPressure();
		}
		newest_press = (int) tp.getPressure();

		return true;
	}
	
	/**
	 * Reads the 11 newest samples, so it needs at least 11 buffered; the caller's 16-sample guard
	 * provides them.
	 */
	public void calcPenReportRate(){
		DebugMsg("call calcPenReportRate: add_point_count = " + add_count);
		long time_minus_0_count = 0;
		long frame_t;
		float pressure;
		float x;
		for(int i = 0; i <= 10;i++){
			frame_t = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getTime();
			pressure = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getPressure();
			x = fwPointBuffer.get(fwPointBuffer.size() - i - 1).getX();
			DebugMsg("call calcPenReportRate: frame_t " + i + " is " +frame_t + " pressure is " + pressure + " [x,y]:" + x + "," + fwPointBuffer.get(fwPointBuffer.size() - i - 1).getY());
			if(frame_t == 0) time_minus_0_count++;
		}
		// More than 5 zero timestamps out of 11 is treated as a driver without frame times: 240 is
		// fixed, and the rate counts as initialised.
		if(time_minus_0_count > 5){
			InfoMsg("FrameTime not set in driver,old project!  use default level");
			report_rate_level = 240;
			pen_report_rate_initialed = true;
			return;
		}
		// One to five zeros leave the flag unset, so the next qualifying getEstimatedPointList
		// call measures again.
		if(time_minus_0_count >= 1) {
			InfoMsg("get frame time is 0, we need wait next time to initial");
			return;
		}
		long start_frame_t = ListUtils.<TouchPointP>getFromEnd(fwPointBuffer, 1).getTime();
		long end_frame_t = ListUtils.<TouchPointP>getFromEnd(fwPointBuffer, 11).getTime();
		// getFromEnd is called with offsets 1 and 11, ten samples apart, so dividing by 10 gives
		// the mean gap. A span of 25 gives 2.5 and selects 360; a span of 50 gives 5.0 and selects
		// 240.
		float time_interval = (start_frame_t - end_frame_t) / 10.0f;
		DebugMsg("call calcPenReportRate: time_interval is " + time_interval);
		// Gaps from 3.5 to 4.0 and from 6.0 to 7.0 match no branch and keep the current level, yet
		// the rate is still marked initialised.
		if(time_interval < 3.5) report_rate_level = 360;
		if(time_interval > 4.0 && time_interval < 6.0) report_rate_level = 240;
		if(time_interval > 7.0) report_rate_level = 120;
		pen_report_rate_initialed = true;
	}

	////////// Clear PointBuffer

	public void clearPoints() {
		DebugMsg("Call clearPoints()");
		// Swaps in new lists instead of clearing them, so a list obtained earlier from
		// getPointBuffer keeps its old samples. It also ends the predictor stroke and resets all
		// pressure tracking.
		fwPointBuffer = new ArrayList<TouchPointP>();
		pointBuffer = new ArrayList<PointF>();
		timeBuffer = new ArrayList<Long>();

		calc.endStroke(true);
		
		add_count = 0;
		max_press = 0;
		newest_press = 0;
	}

	////////// Get estimated point

	public TouchPointP getEstimatedPoint() {
		// Returns null when nothing could be predicted; otherwise returns the last entry of
		// getEstimatedPointList, the one tied to the newest sample.
		DebugMsg("Call getEstimatedPoint");
		if (!couldPrediction) {
			DebugMsg("getEstimatedPoint failed : bad condition, could not prediction");
			return null;
		}
		String pointStr = "";
		List<TouchPointP> estimatedPointList = getEstimatedPointList();
		TouchPointP tp;
		int estimatedPointListSize = estimatedPointList.size();
		if (estimatedPointListSize == 0) {
			tp = null;
			pointStr = "return null";
		} else {
			tp = ListUtils.<TouchPointP>getFromEnd(estimatedPointList, 1);
			pointStr = "return TouchPointP(x = " + tp.getX() 
			  + ", y = " + tp.getY() 
			  + ", time = " + tp.getTime() 
			  + ", pressure = " + tp.getPressure() 
			  + ", tilt = " + tp.getTilt() 
			  + ", orientation = " + tp.getOrientation() 
				 + ")";
		}
		DebugMsg(pointStr);
		// Resetting here limits the lift check and the report-rate trigger to points added after
		// this estimate; newest_press is kept.
		add_count = 0;
		max_press = 0;
		return tp;
	}

	////////// Get PointBuffer

	public List<TouchPointP> getPointBuffer() {
		DebugMsg("Call getPointBuffer()");
		// Returns the live list, not a copy, so later addPoint calls change what the caller holds.
		return this.fwPointBuffer;
	}	
	
}
