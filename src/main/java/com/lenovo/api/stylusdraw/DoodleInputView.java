/*
 * Frame layout that inflates an editor view and a stroke view and drives the ink renderer and tool
 * controller behind the editor. startDoodle picks the tool the pen pointer uses. clampView and
 * getClampViewOffset write and read the renderer's vertical scroll offset. The height and layout
 * methods resize the editor inside its parent, and setOffsetY requires that parent to be a
 * DoodleDragScaleView.
 */
package com.lenovo.api.stylusdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lenovo.api.stylusdraw.data.DataProcessHelp;
import com.lenovo.api.stylusdraw.data.DoodleUEAnalyze;
import com.lenovo.api.stylusdraw.proxy.IDoodleInputType;
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView;
import com.lenovo.api.stylusdraw.view.EditorView;
import com.lenovo.api.stylusdraw.view.LayerView;
import com.lenovo.api.stylusdraw.view.StrokeView;
import com.evtatec.iink.IRenderTarget;
import com.evtatec.iink.PointerTool;
import com.evtatec.iink.PointerType;
import com.evtatec.iink.Renderer;

import java.util.EnumSet;
import java.util.HashMap;

public class DoodleInputView extends FrameLayout implements IDoodleInputType {

	private EditorView drawingEditorView;
	private StrokeView strokeView;

	/**
	 * Last tool chosen by startDoodle; null until it is first called.
	 */
	public DoodlePaint.InputType paintType;

	/**
	 * Keeps the current horizontal offset, replaces only the vertical one, then redraws every
	 * layer; does nothing when the renderer is missing or closed.
	 */
	public void clampView(float offsetY) {
		Renderer renderer = drawingEditorView.renderer;
		if (renderer != null && !renderer.isClosed()) {
			renderer.setViewOffset(renderer.getViewOffset().x, offsetY);
			drawingEditorView.invalidate(drawingEditorView.getRenderer(), EnumSet.allOf(IRenderTarget.LayerType.class));
			Log.d("DoodleInputView","offsetY"+offsetY);
		}
	}

	public float getClampViewOffset() {
		return drawingEditorView.renderer.getViewOffset().y;
	}

	public void requestEditorViewLayout() {
		drawingEditorView.requestLayout();
	}

	/**
	 * The float height is truncated, so 480.9 becomes 480, before the layout pass is requested.
	 */
	public void upEditorViewHeight(float maxCaptureHeight) {
		drawingEditorView.getLayoutParams().height = (int) maxCaptureHeight;
		drawingEditorView.requestLayout();
	}

	/**
	 * Casts the parent, so any other parent type throws ClassCastException.
	 */
	public void setOffsetY(float offsetY) {
		((DoodleDragScaleView)getParent()).mOffsetY = offsetY;
	}

	public DoodleInputView(Context context) {
		this(context, null, 0);
	}


	public DoodleInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public DoodleInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Log.d("DoodleInputView","init");
		// Inflating into this view makes the editor and stroke views its children, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.doodle_input_view, this);
		drawingEditorView = findViewById(R.id.editor_view);
		strokeView = findViewById(R.id.stroke_view);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("DoodleInputView","onSizeChanged");
	}

	/**
	 * 获取笔迹的边界, 无边界时返回 (0, 0)
	 */
	public Pair<Integer, Integer> getBoxBorder() {
		// Otherwise the two values are copied into a new pair.
		Pair<Integer, Integer> between = DataProcessHelp.getBoxBorder(drawingEditorView.getEditor());
		if (between != null){
			return new Pair<>(between.first,between.second);
		}
		return new Pair<>(0, 0);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}


	public StrokeView getStrokeView() {
		return strokeView;
	}

	public LayerView getLayerView() {
		return drawingEditorView.getLayerView();
	}

	public EditorView getDrawingEditorView() {
		return drawingEditorView;
	}


	@Override
	public void startDoodle(DoodlePaint.InputType inputType) {
		// Stored before the switch, so a null type is stored and then makes the switch throw
		// NullPointerException.
		paintType = inputType;
		switch (inputType) {
			case PEN:
				// Only the PEN pointer type is remapped; other pointer types keep whatever tool
				// they had, and the editor's input mode is set to match.
				drawingEditorView.getEditor().getToolController().setToolForType(PointerType.PEN, PointerTool.PEN);
				drawingEditorView.setInputMode(PointerTool.PEN);
				break;
			case HIGHLIGHTER:
				drawingEditorView.getEditor().getToolController().setToolForType(PointerType.PEN, PointerTool.HIGHLIGHTER);
				drawingEditorView.setInputMode(PointerTool.HIGHLIGHTER);
				break;
			case ERASER:
				drawingEditorView.getEditor().getToolController().setToolForType(PointerType.PEN, PointerTool.ERASER);
				drawingEditorView.setInputMode(PointerTool.ERASER);
				break;
			case LASSO:
				drawingEditorView.getEditor().getToolController().setToolForType(PointerType.PEN, PointerTool.SELECTOR);
				drawingEditorView.setInputMode(PointerTool.SELECTOR);
				// Choosing the lasso also reports an event with function set to 1 through
				// DoodleUEAnalyze.
				HashMap<String,String> extra = new HashMap<>();
				extra.put("function","1");
				DoodleUEAnalyze.getInstance().onAppEven("ZSL104", extra);
				break;
		}
	}

	@Override
	public void stopDoodle() {

	}
}
