/*
 * A View that passes touch and stylus input to an ink Editor and draws a predicted continuation of
 * the live stroke into an offscreen bitmap. onTouchEvent wipes the bitmap, masks the action and
 * hands each pointer to handleOnTouchForPointer, which sends down, move, up and cancel to the
 * Editor with wall-clock timestamps and records them in pointerEventsForDrawStroke. On stylus
 * moves with the pen tool and a DDA connection, raw points are fed to LRPenPrediction and
 * estimated points are collected. After each event, the recorded start event, moved to the latest
 * point, is drawn with those estimates through editor.drawStroke onto iinkCanvas, and onDraw
 * copies the bitmap to the screen. setEditor must be called before input is accepted, and
 * onSizeChanged builds the bitmap and canvas.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.GestureDetectorCompat;

import com.lenovo.api.stylusdda.LRDDA;
import com.lenovo.api.stylusdraw.DoodleConfiguration;
import com.lenovo.api.stylusdraw.DoodleEditor;
import com.lenovo.api.stylusdraw.canvas.DoodleCanvas;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.lenovo.api.stylusdraw.touch.IInputControllerListener;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.lenovo.api.stylusdraw.utils.PenSoundUtils;
import com.lenovo.api.stylusprediction.LRPenPrediction;
import com.lenovo.api.stylusprediction.TouchPointP;
import com.evtatec.iink.Editor;
import com.evtatec.iink.PointerEvent;
import com.evtatec.iink.PointerEventType;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.PointerType;
import com.evtatec.iink.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StrokeView extends View {

    private static final String TAG = "StrokeView";

    /**
     * Offscreen buffer sized to the view in onSizeChanged; iinkCanvas draws into it, onTouchEvent
     * wipes it to the background colour on every event and onDraw copies it to the screen, so it
     * only ever shows the latest predicted segment.
     */
    private Bitmap bitmap;

    /**
     * Receives every pointer event; while it is null, onTouchEvent returns false and no input is
     * handled.
     */
    Editor editor;

    /**
     * Gets the zoom factor in onSizeChanged and boxCalledBack(false) on each move forwarded while
     * painting.
     */
    DoodleEditor doodleEditor;

    private IInputControllerListener mIInkInputListener;

    private GestureDetectorCompat gestureDetector;

    private static final String TAG_EXCEPTION = "EXCEPTION_STROKEVIEW";

    private final long MAXIMUM_WRITE_SAMPLES = 16000L;
    /**
     * Static, so all StrokeView instances share it; it is set to 1 on down, grows by one for each
     * historical and current move sample, and returns to 0 on up or cancel.
     */
    private static int pointerCounter = 0;
    private long pointerDownTime;

    /**
     * Events of the current stroke; element 0 is the down event, which handleOnTouchForPointer
     * reuses as the start of the preview stroke, and the list is emptied once its last entry is UP
     * or on cancel.
     */
    ArrayList<PointerEvent> pointerEventsForDrawStroke;
    /**
     * Estimated MOVE events added by estimatePoints; handleOnTouchForPointer empties it after each
     * event, whether or not they were drawn.
     */
    ArrayList<PointerEvent> pointerEventsForPrediction;

    /**
     * Wraps a Canvas over the current bitmap; it is rebuilt on each positive size change and is
     * the target of editor.drawStroke.
     */
    private DoodleCanvas iinkCanvas;

    /**
     * Gates initPrediction in init and initDDA in onLayout and onSizeChanged.
     */
    private boolean enablePrediction = true;
    /**
     * When true, prediction reads raw samples from lrDDA; when false it uses the MotionEvent
     * coordinates.
     */
    private boolean useDDA = true;
    /**
     * Result of connectDDA; prediction, predictor seeding and window property updates run only
     * while it is true.
     */
    private boolean couldDDA = false;

    /**
     * Set by setInputMode, true only for PEN and HIGHLIGHTER; it gates drawing of predicted points
     * and pen sounds.
     */
    private boolean plotPredictionPoints = true;

    private LRDDA lrDDA;
    /**
     * View origin on screen plus display rotation, given to lrDDA; built in initDDA and refreshed
     * before each pointer is handled.
     */
    private LRDDA.WindowProperty winProp;

    public static final String DEVICE_NAME = "/dev/lenovo_penraw";
    /**
     * These three are passed unchanged to LRPenPrediction.initialPrediction.
     */
    public static final int SAMPLE_INTERVAL = 4;
    public static final int STRAIGHT_LINE_BOOST = 1;
    public static final int STRAIGHT_LINE_JUDGE_TAP = 4;
    private LRPenPrediction lrPenPrediction;
    /**
     * Incremented on each down while couldDDA holds and reset to 0 when a stroke ends.
     */
    private int predictionAddCount = 0;

    // for pointer
    private Set<Integer> pointerIdHashSet;
    /**
     * Pointer id captured on down and reused for every later move, up and cancel, whichever
     * pointer index they arrive on.
     */
    private int uniquePointerId;
    private long lastTime;
    private long currentDownTime;                          //Erasing time limit for action down

    /**
     * When false, handleOnTouchForPointer rejects events whose getToolMajor is non-zero; set
     * through setFingerScribbles.
     */
    private boolean isOpenFingerScribbles = true;

    /**
     * Current tool from setInputMode; it decides whether prediction runs (PEN only), whether the
     * erasing time limit applies and which analytics type is sent.
     */
    private PointerTool mPointerTool = PointerTool.PEN;

    private boolean isRefresh = false;
    private long currentMove;
    private long doPointsPredictionCurrent;

    public final int TOUCH_TYPE_PEN = 0;
    /**
     * True from a down until the next up, cancel, unhandled action or sample-cap cut; moves are
     * forwarded only while it is true.
     */
    private Boolean startPainting = false;
    private long MAX_ERASING_TIME = 30000L;                         //Maximum time for erasing is 30s

    int eventCounter = 0;

    // stroking related
    private long predictionTimeOffset;

    /**
     * Wall clock minus uptime, fixed at construction and added to MotionEvent times, which count
     * from uptime. For example, wall clock 5,000,000 and uptime 2,000 give an offset of 4,998,000,
     * so an event at uptime 2,500 reaches the Editor as 5,000,500.
     */
    private final long eventTimeOffset;

    /**
     * Both constructors take the time offset before init runs, so it is in place before any touch
     * arrives.
     */
    public StrokeView(final Context context) {
        super(context);
        eventTimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        init();
    }

    public StrokeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        eventTimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        init();
    }

    /**
     * Must be called before touches are handled; onTouchEvent drops input while editor is null,
     * and the move path calls doodleEditor without a null check.
     */
    public void setEditor(DoodleEditor doodleEditor, Editor editor) {
        this.editor = editor;
        this.doodleEditor = doodleEditor;
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * Casts the background to ColorDrawable, so the view needs a plain colour background.
     */
    public void clear() {
        Drawable drawable = this.getBackground();
        int color = ((ColorDrawable) drawable).getColor();
        bitmap.eraseColor(color);
        invalidate();
    }

    /**
     * Connects to the raw pen device and gives LRDDA the screen's short side then long side, so
     * the values do not depend on rotation; a 2560x1600 screen gives min 1600 and max 2560.
     */
    private void init() {
        pointerEventsForDrawStroke = new ArrayList<>();
        lrDDA = new LRDDA();
        couldDDA = lrDDA.connectDDA(DEVICE_NAME);

        Point point = getScreenSize();
        int max = Math.max(point.x, point.y);
        int min = Math.min(point.x, point.y);

        LRDDA.TouchscreenInformation ts_info =
                new LRDDA.TouchscreenInformation(min, max, 1.f, 1.f, 0);
        lrDDA.setTouchscreenInformation(ts_info);
        if (enablePrediction) {
            initPrediction();
        }
    }

    /**
     * Builds the prediction buffer and the predictor; init calls it only when enablePrediction is
     * set.
     */
    private void initPrediction() {
        pointerEventsForPrediction = new ArrayList<>();
        lrPenPrediction = new LRPenPrediction();
        lrPenPrediction.initialPrediction(SAMPLE_INTERVAL, STRAIGHT_LINE_BOOST, STRAIGHT_LINE_JUDGE_TAP);
    }

    /**
     * Called from onLayout and from onSizeChanged, so the view's current screen origin and display
     * rotation reach LRDDA after each layout or resize.
     */
    private void initDDA() {
        pointerIdHashSet = new HashSet<>();
        Context context = getContext();

        if (couldDDA) {
            Log.d(TAG, "DDA connection succeed.");
        } else {
            Log.d(TAG, "DDA connection failed.");
        }

        int rotateType = getRotateType();
        int screen_x[] = new int[2];

        getLocationOnScreen(screen_x);
        winProp = new LRDDA.WindowProperty(screen_x[0], screen_x[1], 0, 0, rotateType);
        int orientation = getOrientation();
        Log.d(TAG, ": screen_x = " +
                screen_x[0] + ", screen_y = " +
                screen_x[1] + ", rotateType = " +
                rotateType + ", orientation = " +
                orientation);
        lrDDA.setWindowProperty(winProp);
    }

    private Display getDefaultDisplay() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Returns the display's Surface rotation constant, stored in winProp.rotateType.
     */
    private int getRotateType() {
        Display defaultDisplay = getDefaultDisplay();
        return defaultDisplay.getRotation();
    }

    private int getOrientation() {
        Display defaultDisplay = getDefaultDisplay();
        return defaultDisplay.getOrientation();
    }

    /**
     * getRealSize includes system decoration areas, so this is the full panel size rather than the
     * app window.
     */
    private Point getScreenSize() {
        Display display = getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;
        Log.d(TAG, "SCREEN_SIZE: width = " + width + ", height = " + height);
        return size;
    }

    /**
     * Every layout pass rebuilds winProp, since the view's position on screen may have moved.
     */
    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "onLayout");
        if (enablePrediction) {
            initDDA();
        }
    }

    private void setSurfaceAutoRefresh(boolean isAuto) {}
    
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight){
        Log.d("onSizeChanged","StrokeView---------onSizeChanged");

        // The previous buffer is released before a new one is made for the new size.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // A bitmap is only created for a positive size. clear() uses it without a null check.
        if (newWidth > 0 && newHeight > 0) {
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas currentCanvas = new Canvas(bitmap);

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            boolean darkModeActive = DarkModeUtils.isDarkModeActive(getContext());
            iinkCanvas =
                    new DoodleCanvas(currentCanvas, null, null, null, metrics.xdpi, metrics.ydpi, darkModeActive);
        }

        // The Editor's view size, window properties and zoom are updated only while the editor
        // exists and is open.
        if (editor != null && !editor.isClosed()) {
            editor.setViewSize(newWidth, newHeight);

            Log.d("IEditorListener", "newWidth = " + newWidth + ", newHeight = " + newHeight + ", oldWidth = " + oldWidth + ", oldHeight = " + oldHeight);

            if (enablePrediction) {
                initDDA();
            }

            // The zoom factor is new width over the configured maximum width; with a maximum of
            // 2000 and a width of 1000 the factor is 0.5.
            float scale;
            double viewMaxWidth = DoodleConfiguration.getViewMaxWidth();
            if(viewMaxWidth != 0 && doodleEditor != null && newWidth != 0) {
                scale = (float) (newWidth / viewMaxWidth);
                // A non-positive factor returns at once, so super.onSizeChanged is not reached on
                // this path.
                if(scale <= 0) return;

                Log.d("IEditorListener", "zooming");
                Renderer renderer = editor.getRenderer();
                doodleEditor.setScalingFactor(scale);

                if (!renderer.isClosed()) {
                    // The renderer is reset to scale 1 before zooming, so the factor is applied
                    // from unit scale instead of multiplying the current scale.
                    if(renderer.getViewScale() != scale){
                        renderer.setViewScale(1);
                        renderer.zoom(scale);
                        Log.d("IEditorListener", "zoom"+scale);
                    }
                }
            }

        } else {
            Log.d("IEditorListener", "editor error");
        }

        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    /**
     * Takes at most one estimate from the predictor; null adds nothing. Its time is the real move
     * time plus predictionTimeOffset, which doPointsPrediction resets to 1, so a move at 1000
     * gives an estimate at 1001, and each further estimate in the same call would be 1 ms later.
     */
    private void estimatePoints(float pressure, long frame_t, PointerType pointerType, int pointerId) {
        TouchPointP point = lrPenPrediction.getEstimatedPoint();

        if (point != null) {
            float x = point.getX();
            float y = point.getY();
            long eventTime = frame_t + predictionTimeOffset;
            pointerEventsForPrediction.add(new PointerEvent(PointerEventType.MOVE, x, y, eventTime, pressure, pointerType, pointerId));
            Log.d(TAG, "#@#@#@#@ estimatePoints: x = " + x + ", y = " + y + ", eventTime = " + eventTime + ", pressure = " + pressure);
            predictionTimeOffset += 1;
        }
    }

    /**
     * Runs only with a DDA connection and the PEN tool, so highlighter strokes get no estimates.
     * With useDDA, every sample LRDDA returns is added with its own frame time and pressure, and x
     * and y are ignored; the estimate is timed from the move's time.
     */
    private void doPointsPrediction(float x, float y, float pressure, long time, PointerType pointerType, int pointerId) {
        doPointsPredictionCurrent = System.currentTimeMillis();

        if (couldDDA && (mPointerTool == PointerTool.PEN)) {
            predictionTimeOffset = 1;

            if (useDDA) {
                for (LRDDA.PointData pointData : lrDDA.getPoints()) {
                    lrPenPrediction.addPoint(new TouchPointP(pointData.x, pointData.y, pointData.frame_t, pointData.pres));
                }
            } else {
                lrPenPrediction.addPoint(new TouchPointP(x, y));
            }

            estimatePoints(pressure, time, pointerType, pointerId);
        }
    }

    /**
     * Sends a down analytics report whose trigger is "2" for a stylus and "1" otherwise; only PEN
     * and HIGHLIGHTER send it, so an eraser down reports nothing.
     */
    private void processActionDownEvent(MotionEvent event, PointerType pointerType, int pointerIndex) {
        /////////////////////////////////////////////data report-------down-------down
        HashMap<String, String> map = new HashMap<>();
        if(isStylusMotionEvent(event)){
            map.put("trigger", "2");
        }else{
            map.put("trigger", "1");
        }

        if(mPointerTool == PointerTool.PEN){
            map.put("type", "1"); //墨水
            DoodleUEAnalyze.getInstance().onAppEven("ZSL101", map);
        } else if(mPointerTool == PointerTool.HIGHLIGHTER){
            map.put("type", "2"); //荧光笔
            DoodleUEAnalyze.getInstance().onAppEven("ZSL101", map);
        }
        //////////////////////////////////////////data report-------down-----down
        uniquePointerId = event.getPointerId(pointerIndex);

        Log.d(TAG_EXCEPTION, "ACTION_DOWN" + uniquePointerId);
        float f_down_x = event.getX(pointerIndex);
        float f_down_y = event.getY(pointerIndex);
        float f_down_pressure = event.getPressure(pointerIndex);

        long down_eventTime = eventTimeOffset + event.getEventTime();
        pointerDownTime = down_eventTime;
        editor.pointerDown(f_down_x, f_down_y, down_eventTime, f_down_pressure, pointerType, uniquePointerId);

        // Becomes element 0 of the stroke list, which the preview drawing later reuses as the
        // stroke start.
        pointerEventsForDrawStroke.add(new PointerEvent(PointerEventType.DOWN, f_down_x, f_down_y, pointerDownTime, f_down_pressure, pointerType, uniquePointerId));

        // Seeds the predictor with the down position so the first estimate has a starting point.
        if (couldDDA) {
            TouchPointP touchPointP = new TouchPointP(f_down_x, f_down_y);
            lrPenPrediction.addPoint(touchPointP);
            predictionAddCount++;
        }

        if (isCanPlaySound(event)) {
            PenSoundUtils.getInstance().changeActionDown();
        }
    }


    /**
     * With batched history, every historical sample plus the current one goes to the Editor in one
     * pointerEvents call; without history a single pointerMove is sent. Each sample raises
     * pointerCounter, so a move carrying 3 historical samples after a down moves it from 1 to 5.
     */
    private void processActionMoveEvent(MotionEvent event, PointerType pointerType, int pointerIndex) {
        int historySize = event.getHistorySize();
        Log.d("INTERVAL_CURRENT", "historySize " + historySize);
        if (historySize > 0) {
            PointerEvent[] pointerEvents = new PointerEvent[historySize + 1];
            for (int i = 0; i < historySize; i++) {
                float historicalX = event.getHistoricalX(pointerIndex, i);
                float historicalY = event.getHistoricalY(pointerIndex, i);
                float historicalPressure = event.getHistoricalPressure(pointerIndex, i);
                long history_eventTime = eventTimeOffset + event.getHistoricalEventTime(i);
                pointerCounter++;

                pointerEvents[i] = new PointerEvent(PointerEventType.MOVE, historicalX, historicalY, history_eventTime, historicalPressure, pointerType, uniquePointerId);
                // Historical samples are recorded in the stroke list before the cap check, so they
                // stay there even when this move ends the stroke.
                pointerEventsForDrawStroke.add(new PointerEvent(PointerEventType.MOVE, historicalX, historicalY, history_eventTime, historicalPressure, pointerType, uniquePointerId));
            }

            pointerCounter++;
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            float pressure = event.getPressure(pointerIndex);

            long eventTime = eventTimeOffset + event.getEventTime();
            Log.d(TAG, "#@#@#@#@ REAL: x = " + x + ", y = " + y + ", eventTime = " + eventTime + ", pressure = " + pressure);
            pointerEvents[historySize] = new PointerEvent(PointerEventType.MOVE, x, y, eventTime, pressure, pointerType, uniquePointerId);

            // The stroke is cut off once pointerCounter passes MAXIMUM_WRITE_SAMPLES. It counts
            // samples, not milliseconds, so the cut comes at sample 16001. An eraser stroke is
            // also cut off 30000 ms after its down event.
            if (pointerCounter <= MAXIMUM_WRITE_SAMPLES && (mPointerTool != PointerTool.ERASER || (System.currentTimeMillis() - currentDownTime) <= MAX_ERASING_TIME)) {
                editor.pointerEvents(pointerEvents, true);

                pointerEventsForDrawStroke.add(
                        new PointerEvent(PointerEventType.MOVE, x, y, eventTime, pressure, pointerType, uniquePointerId));

                if (isStylusMotionEvent(event)) {
                    doPointsPrediction(x, y, pressure, eventTime, pointerType, uniquePointerId);
                }
                if (isCanPlaySound(event)) {
                    PenSoundUtils.getInstance().changeActionMove(event);
                }
            } else {
                // On a cut, only an UP at the current point goes to the Editor; the historical
                // samples of this event are not sent, and startPainting false makes later moves be
                // ignored until the next down.
                pointerEventsForDrawStroke.add(new PointerEvent(PointerEventType.UP, x, y, eventTime, pressure, pointerType, uniquePointerId));
                editor.pointerUp(x, y, eventTime, pressure, pointerType, uniquePointerId);
                startPainting = false;
                PenSoundUtils.getInstance().changeActionUpOrCancel();
            }

        } else {
            // Reached when the event has no batched history, so exactly one sample is forwarded.
            Log.d("PLOTPREDICTIONPOINTS", "--------------------------------------------PLOTPREDICTIONPOINTS-----------------------------------------");
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            float pressure = event.getPressure(pointerIndex);

            long eventTime = eventTimeOffset + event.getEventTime();

            pointerCounter++;

            Log.d(TAG, "#@#@#@#@ REAL: x = " + x + ", y = " + y + ", eventTime = " + eventTime + ", pressure = " + pressure);
            if (pointerCounter <= MAXIMUM_WRITE_SAMPLES && (mPointerTool != PointerTool.ERASER || (System.currentTimeMillis() - currentDownTime) <= MAX_ERASING_TIME)) {
                editor.pointerMove(x, y, eventTime, pressure, pointerType, uniquePointerId);

                pointerEventsForDrawStroke.add(
                        new PointerEvent(PointerEventType.MOVE, x, y, eventTime, pressure, pointerType, uniquePointerId));

                if (isStylusMotionEvent(event)) {
                    doPointsPrediction(x, y, pressure, eventTime, pointerType, uniquePointerId);
                }
                if (isCanPlaySound(event)) {
                    PenSoundUtils.getInstance().changeActionMove(event);
                }
            } else {
                // Recording UP here makes handleOnTouchForPointer clear the stroke list and the
                // predictor after this event.
                pointerEventsForDrawStroke.add(new PointerEvent(PointerEventType.UP, x, y, eventTime, pressure, pointerType, uniquePointerId));
                editor.pointerUp(x, y, eventTime, pressure, pointerType, uniquePointerId);
                startPainting = false;
                PenSoundUtils.getInstance().changeActionUpOrCancel();
            }
        }

    }

    /**
     * Ends the stroke under uniquePointerId rather than the lifting pointer's own id.
     */
    private void processActionUpEvent(MotionEvent event, PointerType pointerType, int pointerIndex) {
        float f_up_x = event.getX(pointerIndex);
        float f_up_y = event.getY(pointerIndex);
        float f_up_pressure = event.getPressure(pointerIndex);

        long up_eventTime = eventTimeOffset + event.getEventTime();
        editor.pointerUp(f_up_x, f_up_y, up_eventTime, f_up_pressure, pointerType, uniquePointerId);
        pointerEventsForDrawStroke.add(new PointerEvent(PointerEventType.UP, f_up_x, f_up_y, up_eventTime, f_up_pressure, pointerType, uniquePointerId));
        /////////////////////////////////////////////data report-------eraser------up-------up
        if(mPointerTool == PointerTool.ERASER){
            HashMap<String, String> map = new HashMap<>();
            event.getToolMajor();
            if(event.getToolType(pointerIndex) == MotionEvent.TOOL_TYPE_STYLUS){
                map.put("trigger", "1");
            }
            DoodleUEAnalyze.getInstance().onAppEven("ZSL102", map);
        }
        ///////////////////////////////////////////data report-------eraser------up------up
    }

    /**
     * Discards the recorded stroke so no preview is drawn for it; the predictor's points are not
     * cleared here.
     */
    private void processActionCancelEvent(MotionEvent event, int pointerIndex) {
        Log.d(TAG_EXCEPTION, "ACTION_CANCEL" + uniquePointerId);
        editor.pointerCancel(uniquePointerId);
        pointerEventsForDrawStroke.clear();
    }

    /**
     * Returns false, leaving the event unhandled, when a non-zero tool size is reported and finger
     * scribbles are off; getToolMajor here reads pointer 0.
     */
    private boolean handleOnTouchForPointer(MotionEvent event, int eventAction, int pointerIndex) {

        float toolMajor = event.getToolMajor();

        if (toolMajor != 0 && !isOpenFingerScribbles) {
            return false;
        }

        // The view's screen origin and rotation are sent to LRDDA before each pointer, so raw
        // samples match the current window position.
        if (couldDDA) {
            int[] point = new int[2];
            getLocationOnScreen(point);

            winProp.x = point[0];
            winProp.y = point[1];
            winProp.rotateType = getRotateType();
            lrDDA.setWindowProperty(winProp);
        }

        // Every event goes to the Editor as PEN, whatever tool is selected; the tool is applied
        // elsewhere.
        PointerType pointerType = PointerType.PEN;

        boolean handled = false;
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive while not painting, for example after a sample-cap cut, are
                // dropped but still reported as handled.
                if (startPainting) {
                    Log.d(TAG, "ACTION_MOVE");
                    doodleEditor.boxCalledBack(false);
                    processActionMoveEvent(event, pointerType, pointerIndex);
                }

                handled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TAG_EXCEPTION, "ACTION_UP" + pointerIndex);

                processActionUpEvent(event, pointerType, pointerIndex);

                PenSoundUtils.getInstance().changeActionUpOrCancel();
                pointerCounter = 0;
                startPainting = false;
                handled = true;
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                processActionDownEvent(event, pointerType, pointerIndex);

                // The down itself counts as the first sample toward MAXIMUM_WRITE_SAMPLES.
                pointerCounter = 1;
                currentDownTime = System.currentTimeMillis();

                startPainting = true;
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                startPainting = false;
                PenSoundUtils.getInstance().changeActionUpOrCancel();

                // A closed editor or a failing cancel must not break touch handling; the exception
                // is only logged and the event still counts as handled.
                try {
                    if(!editor.isClosed()){
                        processActionCancelEvent(event, pointerIndex);
                        pointerCounter = 0;
                        Log.d("EXCEPTION_ONTOUCHEVENT", "      DISCARD ABNORMAL DOWN EVENTS");
                    }

                } catch (Exception ce) {
                    Log.d(TAG, ce.getMessage() + "pointerId");
                }
                handled = true;
                break;

            // Any other action stops painting and leaves handled false.
            default:
                startPainting = false;

                Log.d(TAG_EXCEPTION, "ACTION_OTHER" + eventAction);
                PenSoundUtils.getInstance().changeActionUpOrCancel();
                break;
        }

        // Once the stroke holds at least two events and is still open, element 0 is overwritten in
        // place with the latest point and pressure and drawn with the estimates. For example, a
        // down at (10,10), a last move at (50,60) and an estimate at (53,64) draw a segment from
        // (50,60) to (53,64).
        int tmpSize = pointerEventsForDrawStroke.size();
        if (tmpSize > 1) {
            PointerEvent lastPointerEvent = pointerEventsForDrawStroke.get(tmpSize - 1);
            if (lastPointerEvent.eventType != PointerEventType.UP) {

                ArrayList<PointerEvent> pointerEventList = new ArrayList<>();
                PointerEvent downEvent = pointerEventsForDrawStroke.get(0);
                downEvent.x = lastPointerEvent.x;
                downEvent.y = lastPointerEvent.y;
                downEvent.f = lastPointerEvent.f;
                pointerEventList.add(downEvent);

                if (!pointerEventsForPrediction.isEmpty() && plotPredictionPoints) {

                    // An estimate with x or y at 1 or less is thrown away instead of drawn;
                    // otherwise it takes the last real pressure so the preview matches the
                    // stroke's width.
                    if ((pointerEventsForPrediction.get(0).x > 1) && (pointerEventsForPrediction.get(0).y > 1)) {

                        pointerEventsForPrediction.get(0).f = lastPointerEvent.f;

                        pointerEventList.addAll(pointerEventsForPrediction);
                        Log.d(TAG, "PredictiondoPrediction");
                        editor.drawStroke(pointerEventList.toArray(new PointerEvent[0]), iinkCanvas);
                        pointerEventsForPrediction.clear();
                    } else {
                        Log.d(TAG, "Prediction----ERROR-----");
                        pointerEventsForPrediction.clear();
                    }
                }
            }
            // A finished stroke resets the stroke list, the predictor and its counter for the next
            // down.
            if (lastPointerEvent.eventType == PointerEventType.UP) {
                pointerEventsForDrawStroke.clear();
                if (couldDDA) {
                    lrPenPrediction.clearPoints();
                }
                predictionAddCount = 0;
            }
        }
        return handled;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Wipes the previous preview before handling the event; the ColorDrawable cast needs a
        // colour background.
        lastTime = System.currentTimeMillis();
        int actionMasked = event.getAction();

        if (editor == null) {
            return false;
        }

        Drawable drawable = this.getBackground();
        int color = ((ColorDrawable) drawable).getColor();
        if (bitmap != null) {
            bitmap.eraseColor(color);
        }

        actionMasked = actionMasked & MotionEvent.ACTION_MASK;
        boolean handled = false;
        final int pointerCount = event.getPointerCount();

        try {
            switch (actionMasked) {

                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP: {
                    // The pointer index is stored in the action's upper bits; an
                    // ACTION_POINTER_DOWN for index 1 has action 0x0105, which masks to 5 and
                    // shifts to index 1.
                    final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    handled = handleOnTouchForPointer(event, actionMasked, actionIndex);
                    Log.d(TAG_EXCEPTION, " actionPointerIndex" + actionIndex);
                    break;
                }
                default:
                    // Other actions go through each pointer in turn, but because ||
                    // short-circuits, once one pointer returns true the rest are not passed to
                    // handleOnTouchForPointer.
                    for (int i = 0; i != pointerCount; ++i) {
                        try {
                            handled = handled || handleOnTouchForPointer(event, actionMasked, i);
                        } catch (Exception e) {
                            // A failure for one pointer cancels the Editor stroke and stops
                            // painting instead of propagating.
                            processActionCancelEvent(event, i);
                            startPainting = false;
                            Log.d(TAG_EXCEPTION, " ignore spurious invalid touch events that may occurs when spamming undo/redo button|" + e.getMessage());
                            e.printStackTrace();
                            // a discarded pointer still counts as handled
                            handled = true;
                        }
                    }
                    break;
            }
        } catch (UnsupportedOperationException e) {
            Log.e("InputController", "bad touch sequence", e);
            handled = false;
        }
        return handled;
    }

    /**
     * Sounds play only for pen and highlighter tools, and the tool type checked is always that of
     * pointer 0.
     */
    private boolean isCanPlaySound(MotionEvent event) {
        return plotPredictionPoints && PenSoundUtils.getInstance().isPlayMyInputInk(event.getToolType(0));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Reconnects after a detach has closed the device connection.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!couldDDA) {
            couldDDA = lrDDA.connectDDA(DEVICE_NAME);
        }
    }

    /**
     * Closes the device connection while off-window; onAttachedToWindow reopens it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (couldDDA) {
            lrDDA.disconnectDDA();
            couldDDA = false;
        }
    }

    /**
     * Disconnects again when the view is collected, whatever couldDDA holds.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        lrDDA.disconnectDDA();
    }

    /**
     * Looks at the pointer at the action index, not the pointer being processed; for ACTION_MOVE
     * that index is 0.
     */
    private boolean isStylusMotionEvent(MotionEvent motionEvent) {
        int actionIndex = motionEvent.getActionIndex();
        int toolType = motionEvent.getToolType(actionIndex);
        if (MotionEvent.TOOL_TYPE_STYLUS == toolType) {
            return true;
        }
        return false;
    }

    /**
     * True when the secondary or tertiary button bit is set in the button state.
     */
    private boolean isStylusButtonPressed(MotionEvent motionEvent) {
        int buttonState = motionEvent.getButtonState();
        return (buttonState & (MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_TERTIARY)) != 0;
    }

    /**
     * Also sets plotPredictionPoints, which turns preview drawing and pen sounds on only for PEN
     * and HIGHLIGHTER.
     */
    public void setInputMode(PointerTool pointerTool) {
        mPointerTool = pointerTool;
        if (mPointerTool == PointerTool.PEN || mPointerTool == PointerTool.HIGHLIGHTER) {
            plotPredictionPoints = true;
        } else {
            plotPredictionPoints = false;
        }
    }

    /**
     * Read in handleOnTouchForPointer to accept or reject events that report a non-zero tool size.
     */
    public void setFingerScribbles(boolean isOpen) {
        this.isOpenFingerScribbles = isOpen;
    }
}
