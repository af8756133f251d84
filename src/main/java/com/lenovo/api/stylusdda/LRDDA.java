/*
 * Reads raw stylus samples from a native touchscreen device and turns them into window-relative
 * points with tilt and orientation angles. connectDDA must succeed first, because it stores the
 * native handle and sets couldDDA, and getPoints and disconnectDDA check that flag. getPoints
 * splits each native batch into 8-int records, builds PenAngles from the tilt pair and maps x and
 * y through getConvertPoint, using the current TouchscreenInformation and WindowProperty. mAngle
 * is shared state: getConvertPoint rewrites it, and getPoints reads it for orientation just before
 * converting each point.
 */
package com.lenovo.api.stylusdda;

import android.graphics.Point;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;

public class LRDDA {
    /**
     * When true, LogMsg sends messages whose tag lacks "DEBUG" to Log.d; every other message goes
     * to Log.i.
     */
    boolean debugOutput = false;
    private NativeLib nLib = new NativeLib();
    /**
     * Native handle from penrawDviceOpen; -1 means the open failed.
     */
    private int ddaFileHandler = 0;
    /**
     * Set only by a successful connectDDA and cleared by disconnectDDA; getPoints returns nothing
     * while it is false.
     */
    private boolean couldDDA = false;
    private int bufferMaxSize = 20;
    private int frameMaxNo = 255;

    /**
     * Rotation difference in quarter turns, 0 to 3 when both rotation inputs are 0 to 3; it
     * indexes the table in PenAngles.getOrientation.
     */
    private int mAngle;
    private WindowProperty winProp = new WindowProperty(0, 0, 0, 0, 0);
    /**
     * Defaults give a zero-sized panel, scale 1.0 and orientation 0, so rotated mappings subtract
     * from 0 until real values are set.
     */
    private TouchscreenInformation tsInfo = new TouchscreenInformation(0, 0, 1.0f, 1.0f, 0);
    private ArrayList<PointData> buffer = new ArrayList<PointData>();

    private int bufferFrameNo = -1;


    /**
     * A null path returns false without calling native code. A -1 handle returns false and leaves
     * couldDDA unchanged.
     */
    public boolean connectDDA(String ts_device) {
        if (ts_device == null) return false;

        LogMsg("DEBUG", "DDA connect try");
        ddaFileHandler = nLib.penrawDviceOpen(ts_device);
        LogMsg("DEBUG", "DDA connect finish");

        if (ddaFileHandler == -1) {
            ErrorMsg("DDA", "DDA connect error");
            return false;
        }

        LogMsg("DDA", "DDA connected fileHandler= "+ddaFileHandler);
        couldDDA = true;
        return true;
    }

    /**
     * Returns an empty array when not connected, when the native count is above 16, or when the
     * count is zero or negative, since the loop then does not run.
     */
    public PointData[] getPoints() {
        ArrayList<PointData> points = new ArrayList<PointData>();

        if (couldDDA) {
            // 128 ints hold exactly 16 records of 8 ints, so a count above 16 would index past the
            // array; that whole batch is dropped instead.
            int[] rawdata = new int[128];
            int pointNum = nLib.penrawGetRawdata(ddaFileHandler,rawdata);

            if (pointNum <= 16) {
                for (int i = 0;i < pointNum;i++) {
                    // each raw point is 8 ints: head, frame no, frame time, x, y, pressure, tilt x, tilt y
                    final int rawPoint = 8;
                    final int rawFrameNo = 1;
                    final int rawFrameT = 2;
                    final int rawX = 3;
                    final int rawY = 4;
                    final int rawPres = 5;
                    final int rawTiltX = 6;
                    final int rawTiltY = 7;


                    // Field index is i*8 plus the field offset; for example, point 2's x is at
                    // 2*8+3 = 19. Offset 0, the head, is never read.
                    int frame_no = rawdata[(i*rawPoint+rawFrameNo)];
                    int frame_t = rawdata[(i*rawPoint+rawFrameT)];
                    int x = rawdata[(i*rawPoint+rawX)];
                    int y = rawdata[(i*rawPoint+rawY)];
                    int pressure = rawdata[(i*rawPoint+rawPres)];
                    int tilt_x = rawdata[(i*rawPoint+rawTiltX)];
                    int tilt_y = rawdata[(i*rawPoint+rawTiltY)];

                    PenAngles bufPA = new PenAngles(tilt_x,tilt_y);
                    float tilt = bufPA.getTilt();
                    float ori = bufPA.getOrientation(mAngle);
                    Point point = getConvertPoint(x,y);
                    points.add(
                            new PointData(
                                    frame_no,
                                    frame_t,
                                    point.x,
                                    point.y,
                                    pressure,
                                    tilt,
                                    ori
                            )
                    );
                }
           }
        }

        return points.toArray(new PointData[0]);
    }

    /**
     * couldDDA is cleared before the close, so a failed close still leaves this object
     * disconnected; the result is the close result, or true if not connected.
     */
    public boolean disconnectDDA() {
        if (couldDDA) {
            LogMsg("DDA", "DDA disconnected");
            couldDDA = false;
            return nLib.penrawDeviceClose(ddaFileHandler);
        }

        return true;
    }

    public void setWindowProperty(WindowProperty windowProperty) {
        // A null argument is ignored and the previous value kept. The object is stored as given,
        // so later changes to its public fields affect the next conversions.
        if (windowProperty != null) winProp = windowProperty;
    }
    public WindowProperty getWindowProperty() {
        return winProp;
    }

    /**
     * Scales raw panel coordinates, rotates them by the angle difference, then subtracts the
     * window position and offsets. Example with angle 1, panel width 1000, x=200, y=300, scale 1,
     * window at (10,20), zero offsets: p.x = 300-10 = 290, p.y = (1000-200)-20 = 780. The cast
     * truncates after scaling.
     */
    private Point getConvertPoint(long x, long y) {
        Point p = new Point(0, 0);
        Size ts = new Size(tsInfo.width,tsInfo.height);
        Size ofs = new Size(getWindowProperty().offset_width,getWindowProperty().offset_height);
        float scale_rate_x = tsInfo.scale_rate_x;
        float scale_rate_y = tsInfo.scale_rate_y;
        mAngle = getAngleDiff();

        if (mAngle == 0) {
            p.x = (int) (x * scale_rate_x) - getWindowProperty().x - ofs.getWidth();
            p.y = (int) (y * scale_rate_y) - getWindowProperty().y - ofs.getHeight();
        } else if (mAngle == 1) {
            p.x = (int) (y * scale_rate_y) - getWindowProperty().x - ofs.getWidth();
            p.y = (int) ((ts.getWidth() - x) * scale_rate_x) - getWindowProperty().y - ofs.getHeight();
        } else if (mAngle == 2) {
            p.x = (int) ((ts.getWidth() - x) * scale_rate_x) - getWindowProperty().x - ofs.getWidth();
            p.y = (int) ((ts.getHeight() - y) * scale_rate_y) - getWindowProperty().y - ofs.getHeight();
        } else {
            p.x = (int) ((ts.getHeight() - y) * scale_rate_y) - getWindowProperty().x - ofs.getWidth();
            p.y = (int) (x * scale_rate_x) - getWindowProperty().y - ofs.getHeight();
        }

        return p;
    }

    /**
     * Turns per-axis tilt in degrees into an orientation in radians within -π to π and a tilt from
     * vertical in radians.
     */
    private static class PenAngles {
        private int tiltX, tiltY;
        private float orientation, tilt;

        public PenAngles(int xDeg, int yDeg) {
            this.tiltX = xDeg;
            this.tiltY = yDeg;

            // settings internal variable
            double deltaX = -1.0 / Math.tan(((90 - xDeg) / 180.0) * Math.PI);
            double deltaY =  1.0 / Math.tan(((90 - yDeg) / 180.0) * Math.PI);


            // detect orientation
            double ret = Math.atan(deltaX / deltaY);

            if (deltaX > 0 && deltaY > 0) {
                this.orientation = (float)ret;
            }else if (deltaX < 0 && deltaY > 0) {
                this.orientation = (float)ret;
            }else if (deltaX > 0 && deltaY < 0) {
                this.orientation = (float)(ret + Math.PI);
            }else {
                this.orientation = (float)(ret - Math.PI);
            }

            // detect tilt
            this.tilt = (float)(Math.PI / 2 - Math.atan(1 / Math.sqrt(deltaX * deltaX + deltaY * deltaY)));
        }

        /**
         * Angle must be 0 to 3 or the table lookup throws. The result is wrapped back into -π to
         * π; for example, 3π/4 with angle 2 gives 7π/4, which becomes −π/4.
         */
        public float getOrientation(int angle) {
            final float[] table = { 0, -(float)Math.PI / 2, (float)Math.PI, (float)Math.PI / 2};

            float ret = this.orientation + table[angle];

            if (ret > Math.PI) {
                ret = (float)(ret - Math.PI * 2);
            } else if (ret < -Math.PI) {
                ret = (float)(ret + Math.PI * 2);
            }

            return ret;
        }

        public float getTilt() {
            return this.tilt;
        }
    }

    private int getAngleDiff() {
        // Wrapped once by adding 4; for example, rotateType 1 with orientationMode 3 gives −2,
        // which becomes 2.
        int angleDiff = winProp.rotateType - tsInfo.orientationMode;

        if (angleDiff < 0) {
            angleDiff = 4 + angleDiff;
        }

        return angleDiff;
    }

    public static class TouchscreenInformation {
        private int width,height;
        private float scale_rate_x, scale_rate_y;
        private int orientationMode;

        public TouchscreenInformation(int width, int height, float scale_rate_x, float scale_rate_y, int orientationMode) {
            this.width = width;
            this.height = height;
            this.scale_rate_x = scale_rate_x;
            this.scale_rate_y = scale_rate_y;
            this.orientationMode = orientationMode;
        }
    }
    public static class WindowProperty {
        public int offset_height, offset_width;
        public int x, y;
        public int rotateType;

        /**
         * Parameter order puts offset_height before offset_width.
         */
        public WindowProperty(int x, int y, int offset_height, int offset_width, int rotateType) {
            this.x = x;
            this.y = y;
            this.offset_height = offset_height;
            this.offset_width = offset_width;
            this.rotateType = rotateType;
        }
    }

    /**
     * Unlike setWindowProperty, null is not filtered out here, and getConvertPoint needs a
     * non-null value.
     */
    public void setTouchscreenInformation(TouchscreenInformation touchscreenInformation) {
        tsInfo = touchscreenInformation;
    }

    /**
     * Non-static inner class, so each instance belongs to an LRDDA. x and y are window coordinates
     * from getConvertPoint; tilt and orientation are in radians.
     */
    public class PointData {
        public int frame_no;
        public int frame_t;
        public long x;
        public long y;
        public long pres;
        public float tilt;
        public float orientation;

        public PointData(int frame_no, int frame_t, long x, long y, long pres, float tilt, float orientation) {
            this.frame_no = frame_no;
            this.frame_t = frame_t;
            this.x = x;
            this.y = y;
            this.pres = pres;
            this.tilt = tilt;
            this.orientation = orientation;
        }
    }

    private void ErrorMsg(String TAG, String str) {
        Log.e(TAG, str);
    }
    private void LogMsg(String TAG, String str) {
        if (!TAG.contains("DEBUG") && debugOutput) {
            Log.d(TAG, str);
        } else {
            Log.i(TAG, str);
        }

    }
}
