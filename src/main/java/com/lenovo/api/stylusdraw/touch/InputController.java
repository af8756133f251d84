/*
 * Listens for touches on a view and feeds each event first to a GestureDetector, which reports
 * long presses to the optional listener. It then turns the event into the editor's pointer down,
 * move, up or cancel calls, with the pointer's id, position, time, pressure and tool type. Touches
 * are ignored while the editor is closed or holds no part.
 */
package com.lenovo.api.stylusdraw.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evtatec.iink.Editor;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.PointerType;

/**
 * Passes the touches that reach the editor view to the engine editor, each pointer with the type
 * of its tool (stylus, eraser end, finger or mouse); the editor's tool controller decides what
 * each type does.
 */
public class InputController implements View.OnTouchListener {

    private final Editor editor;
    private final GestureDetector gestureDetector;
    private IInputControllerListener listener;
    private PointerTool inputMode = PointerTool.PEN;

    public InputController(Context context, Editor editor) {
        this.editor = editor;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The listener may be set or changed at any time; with none set, long presses are
                // dropped.
                if (listener != null) {
                    listener.onLongPress(e.getX(), e.getY());
                }
            }
        });
    }

    public void setListener(IInputControllerListener listener) {
        this.listener = listener;
    }

    public void setInputMode(PointerTool inputMode) {
        this.inputMode = inputMode;
    }

    public PointerTool getInputMode() {
        return inputMode;
    }

    private static PointerType pointerType(MotionEvent event, int index) {
        switch (event.getToolType(index)) {
            case MotionEvent.TOOL_TYPE_STYLUS:
                return PointerType.PEN;
            case MotionEvent.TOOL_TYPE_ERASER:
                return PointerType.ERASER;
            case MotionEvent.TOOL_TYPE_MOUSE:
                return PointerType.MOUSE;
            default:
                // Finger and unknown tool types both go to the engine as touch.
                return PointerType.TOUCH;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (editor.isClosed() || editor.getPart() == null) {
            // Returning false on a down leaves the gesture unconsumed, so its later events are not
            // sent here.
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // For down and up actions, the action index names the pointer that changed. Pointer ids,
        // unlike indexes, stay the same across events, so the editor tracks pointers by id.
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        PointerType type = pointerType(event, index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                editor.pointerDown(event.getX(index), event.getY(index), event.getEventTime(), event.getPressure(index), type, id);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move event can carry every pointer at once, so each one is sent. A pointer the
                // editor rejects throws IllegalStateException, which is skipped so the other
                // pointers still move.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    try {
                        editor.pointerMove(event.getX(i), event.getY(i), event.getEventTime(), event.getPressure(i), pointerType(event, i), event.getPointerId(i));
                    } catch (IllegalStateException e) {
                        // a pointer the editor has no down for
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                editor.pointerUp(event.getX(index), event.getY(index), event.getEventTime(), event.getPressure(index), type, id);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only the pointer at the action index is cancelled.
                editor.pointerCancel(id);
                return true;
            default:
                return false;
        }
    }
}
