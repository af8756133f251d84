package com.syteza.notes.main.home;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.lenovo.api.stylusdraw.DoodlePaint;
import com.lenovo.api.stylusdraw.view.StrokeView;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;
import java.util.List;

public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener, View.OnClickListener,
        NotesEditText.NoteEditImageListener, NotesEditText.TextChangeListener, View.OnFocusChangeListener,
        VoiceViewModel.StopVoiceInterface, GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean empty);
    }

    /**
     * Static, so the last dark-mode reading in initPenStatu is shared by every instance of this
     * fragment.
     */
    private static boolean colorChangeFloatOrPadSwitch;
    private int autoShapeColorId;
    private EngineImplProxy engineImplProxy;
    private boolean isDataPrepared;
    private KeyboardChangeListener keyboardChangeListener;
    private ContentObserver mAccessibilityContentObserver;
    private String mAutoShapeColor;
    private int mAutoShapePenSize;
    private Context mContext;
    private SdkCustomView mCustomView;
    private List<SdkCustomView> mCustomViews;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private Note mNoteInfo;
    public NoteModeManager mNoteModeManager;
    private String mPenColor;
    private int mPenSize;
    private int mPenType;
    private int mRubberSize;
    private int mRubberType;
    private String mWaterPenColor;
    private int mWaterPenSize;
    private boolean newSetPen;
    private int penColorId;
    private int waterPenColorId;
    private int mPenColorId;
    private int mWaterPenColorId;
    private int mAutoShapeColorId;
    private boolean mAutoShape;
    private int mFloatBarMenuFlag;
    private final Handler mHandler;
    private String currentContentId;
    private String currentPartId;
    private boolean isConfigChanged; //是否旋转屏幕

    private void showEditBottomBarIsPad() {
        if (ScreenUtils.isPad(mContext)) {
            if (DeviceUtils.isOrientationLand(getActivity())) {
                binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.VISIBLE);
            } else {
                setBottomEditBarShow(View.VISIBLE);
            }
        }
    }

    /**
     * The pad-only bar is hidden on pads alone, but setBottomEditBarShow(GONE) runs on every
     * device.
     */
    public void hideEditBottomBarIsPad() {
        if (ScreenUtils.isPad(mContext)) {
            binding.titleActivityEditLayout.editActivityBottomLl.getRoot().setVisibility(View.GONE);
        }
        setBottomEditBarShow(View.GONE);
    }


    /**
     * Only pads are affected. Portrait shows the regular bar and landscape shows the landscape
     * bar, so exactly one of the two is visible.
     */
    public static void hideEditBottomBarLand(
            LinearLayout editBottomBarLayoutLand,
            LinearLayout editBottomBarLayout,
            Context context) {
        if (ScreenUtils.isPad(context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                editBottomBarLayoutLand.setVisibility(View.GONE);
                editBottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                editBottomBarLayout.setVisibility(View.GONE);
                editBottomBarLayoutLand.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showEditBottomBarFloat() {
        if (!ScreenUtils.isPad(mContext)) {
            binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
        }
    }


    public void showBottomBarFloat() {
        if (!ScreenUtils.isPad(mContext)) {
            // A stylus pen type uses the floating view instead of the phone bar. The isPad
            // argument is always false here because this branch is phone-only.
            if (mNoteModeManager.getStylusPenType()) {
                setFloatViewUtils(ScreenUtils.isPad(mContext));
            } else {
                binding.editBottomBarPhone.getRoot().setVisibility(View.VISIBLE);
            }
        }
    }


    public void hideEditBottomBarFloat() {
        binding.editBottomBarPhone.getRoot().setVisibility(View.GONE);
    }


    private void initListener() {

        // Runs only when FastClickUtil.isShowTestBtn is true. A scroll view with a background
        // hides the graffiti image. Otherwise the image matching the screen orientation is shown
        // and the background of every custom view is cleared.
        binding.titleActivityEditLayout.tvTitleEditName.setOnClickListener(view -> {
            if (binding.scrollView != null && FastClickUtil.isShowTestBtn()) {
                if (binding.scrollView.getBackground() != null) {
                    binding.graffiti.setVisibility(View.GONE);
                } else {
                    binding.graffiti.setVisibility(View.VISIBLE);
                    if (mContext != null && ScreenUtils.isHorizontalScreen(mContext)) {
                        binding.graffiti.setImageResource(R.drawable.graffiti_background);
                    } else {
                        binding.graffiti.setImageResource(R.drawable.graffit_vertical_background);
                    }
                    if (mCustomViews != null) {
                        for (SdkCustomView mCustomView1 : mCustomViews) {
                            mCustomView1.setBackground(null);
                        }
                    }
                }
            }
        });

        keyboardChangeListener = KeyboardChangeListener.create(getActivity());
        keyboardChangeListener.setKeyboardListener(this);
        // onChange is posted through mHandler. It only acts while the floating window exists, and
        // when writing is off it unchecks the option before disabling it.
        mAccessibilityContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (FloatingViewUtils.getInstance().isCreatFloatWindow()) {
                    if (Utils.isWritingEnable(mContext)) {
                        FloatingViewUtils.getInstance().setWritingEnable(true);
                    } else {
                        FloatingViewUtils.getInstance().setWritingChecked(false);
                        FloatingViewUtils.getInstance().setWritingEnable(false);
                    }
                }
            }
        };
        // notifyForDescendants is false, so only changes to this exact secure setting are
        // reported.
        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), false, mAccessibilityContentObserver);
    }

    /**
     * Also guarantees mNoteInfo is non-null for the caller. A stored color of 0 means unset and
     * gets a default that depends on dark mode.
     */
    private void initAutoShapeColor() {
        if (mNoteInfo == null) {
            setNoteInfo(new Note(true));
        }
        autoShapeColorId = mNoteInfo.getAutoShapeColor();
        initAutoShapeColorId();
        mAutoShapeColor = getResources().getString(autoShapeColorId);
    }

    private void initAutoShapeColorId() {
        if (autoShapeColorId == 0) {
            if (Utils.getDarkModeStatus(mContext)){
                autoShapeColorId = R.color.pen_color_black_eight;
            } else {
                autoShapeColorId = R.color.color_000000;
            }
        }
    }

    public void showIn(int top, int height, Boolean newOpen, EmptyGraffitiSpan span, int type) {
        // Any exception from tracking or positioning, including a null span, is only logged, so
        // updateBluetoothStatus below always runs.
        try {
            long ti = System.currentTimeMillis();
            Logger.d("showIn.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
            // A screen rotation always takes the reset branch, even for the same content. Both
            // branches leave currentPartId equal to this span's part id.
            if (!isConfigChanged &&
                    currentContentId != null && currentContentId.equals(getContentId())) {
                if (currentPartId == null || !currentPartId.equals(span.getPartId())) {
                    Logger.i("openPart--------- contentId: " + getContentId() + "; partId: " + span.getPartId());
                    currentPartId = span.getPartId();
                }
            } else {
                Logger.i("openPart::::::: contentId: " + getContentId() + "; partId: " + span.getPartId());
                isConfigChanged = false;
                currentContentId = getContentId();
                currentPartId = span.getPartId();
            }

            Logger.i("openParConsume:: " + (System.currentTimeMillis() - ti));
            showNewPosition(top, height, newOpen, span, type);
            Logger.d("contentID: " + getContentId() + "; partId: " + span.getPartId());
        } catch (Exception e) {
            Logger.e("exception: " + e.getMessage());
        }
        updateBluetoothStatus();
    }

    /**
     * Sizes the part's view to the band [top, top + height] inside rlContainer by setting the
     * bottom margin to the rest of the container. With container 2000, top 300 and height 500, the
     * bottom margin is 1200; it goes negative if the band runs past the container.
     * getOpenedViewById must return a view for this part, or the first call throws.
     */
    private void showNewPosition(int top, int height, Boolean newOpen, EmptyGraffitiSpan span, int type) {
        Logger.d("showNewPosition showIn   top :" + top + "  height:" + height + " partId " + span.getPartId());
        SdkCustomView customView = engineImplProxy.getOpenedViewById(span.getPartId());
        customView.setEmptyGraffitiSpan(span);
        customView.edgeLineDisplay(false,false);
        mNoteGraffitiHelper.updateGraffitiUtilInfo(span, customView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.setMargins(0, top, 0, binding.rlContainer.getHeight() - top - height);
        customView.setLayoutParams(layoutParams);
        span.setCustomViewHeight(height);
        customView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null if either the input view or its stroke view is missing. mCustomView itself must
     * be non-null.
     */
    private StrokeView getStrokeView() {
        return mCustomView.getDoodleInputView() != null
                && mCustomView.getDoodleInputView().getStrokeView() != null
                ? mCustomView.getDoodleInputView().getStrokeView()
                : null;
    }


    private Note getNoteInfo() {
        // Creates a placeholder note on first access, so callers never get null.
        if (mNoteInfo == null) {
            Logger.d("new Note");
            setNoteInfo(new Note(true));
        }
        return mNoteInfo;
    }

    private void setNoteInfo(Note note) {
        // Any note, including a freshly created placeholder, marks the data as prepared.
        isDataPrepared = true;
        this.mNoteInfo = note;
    }


    private void initPenStatu() {
        Logger.d("initPenStatu engineImplProxy: " + engineImplProxy);
        if (mNoteInfo == null) {
            Logger.d("initPenStatu mNoteInfo is null ");
            setNoteInfo(new Note(true));
        }

        if (engineImplProxy == null) {
            Logger.w("engineImplProxy is null");
            // mCustomView is dereferenced here before the null check below, so it must be set
            // whenever engineImplProxy is still null.
            engineImplProxy = mCustomView.getEngine();
            if (engineImplProxy == null) {
                engineImplProxy = mNoteGraffitiHelper.getEngine();
            }
        }

        boolean isUpdateFromFota = false;
        if (mCustomView != null) {
            EmptyGraffitiSpan span = mCustomView.getEmptyGraffitiSpan();
            if (span != null && span.isMemoDataGraffiti() == 2) {
                Logger.i("Current note data is from ota upgrade");
                isUpdateFromFota = true;
            }
        }

        // Resets every tool to defaults when the note has no pen color yet, or when the span under
        // the view is flagged 2 as upgraded data. The defaults are written back to the note at the
        // end, so the next call takes the other branch.
        if (mNoteInfo.getPenColor() == 0 || isUpdateFromFota) {
            mFloatBarMenuFlag = 1;
            newSetPen = true;
            // The color ids are zeroed before initPenColorId because it only fills an id that is
            // still 0; without this a stale id from an earlier call would survive.
            penColorId = 0;
            mPenColorId = 0;
            mWaterPenColorId = 0;
            mAutoShapeColorId = 0;

            initPenColorId();
            mPenColor = getResources().getString(penColorId);
            mPenSize = R.id.pen_size_middle;

            waterPenColorId = mNoteInfo.getWaterPenColor();
            initWaterPenColorId();
            mWaterPenColor = getResources().getString(waterPenColorId);
            mWaterPenSize = R.id.pen_size_middle;

            initAutoShapeColor();
            mAutoShapePenSize = R.id.pen_size_middle;

            mPenType = mNoteInfo.getPenType();

            if (mPenType == 0) {
                mPenType = 0;
            }

            mRubberType = R.id.rubber_type_point;
            mRubberSize = R.id.rubber_size_middle;

            FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
            Logger.d("initPenStatu.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);
            engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);
            setPenStyle(mPenColor, mPenSize);

            //清除from ota update的所有EmptyGraffitiSpan
            for (EmptyGraffitiSpan span : binding.editContent.getText().getSpans(0, binding.editContent.getText().length(), EmptyGraffitiSpan.class)) {
                // Drops the upgrade flag on every span in the editor text, so those spans no
                // longer force this reset branch.
                if (span.isMemoDataGraffiti() == 2) {
                    span.setIsMemoDataGraffiti(0);
                }
            }

            engineImplProxy.oneStrokeForming(mCustomView, false);

            mNoteInfo.setRubberType(mRubberType);
            mNoteInfo.setRubberSize(mRubberSize);

            mNoteInfo.setPenSize(mPenSize);
            mNoteInfo.setWaterPenSize(mWaterPenSize);
            mNoteInfo.setAutoShapePenSize(mAutoShapePenSize);

            // A nonzero pen color is stored here, which sends later calls for this note to the
            // else branch.
            mNoteInfo.setPenColor(penColorId);
            mNoteInfo.setWaterPenColor(waterPenColorId);
            mNoteInfo.setAutoShapeColor(autoShapeColorId);


        } else {
            newSetPen = false;

            mPenType = mNoteInfo.getPenType();
            // Rubber type and size are stored on the note and narrowed to int here. Only
            // rubber_type_point selects the first rubber drawable; any other value selects the
            // second.
            mRubberType = (int) mNoteInfo.getRubberType();

            mRubberSize = (int) mNoteInfo.getRubberSize();

            if (mRubberType == R.id.rubber_type_point) {
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck1));
            } else {
                FloatingViewUtils.getInstance().setRubberBackground(getThemeContext().getResources().getDrawable(R.drawable.rubber_pen_ischeck2));
            }

            mPenSize = mNoteInfo.getPenSize();

            mWaterPenSize = mNoteInfo.getWaterPenSize();

            mAutoShapePenSize = mNoteInfo.getAutoShapePenSize();

            FloatingViewUtils.getInstance().selectToolbar(R.id.toolbar_pen);
            mAutoShape = false;

            initAutoShapeColor();
            initPenColorIdAndWaterPenId();

            if (Utils.getDarkModeStatus(mContext)) {
                colorChangeFloatOrPadSwitch = true;
            }else {
                colorChangeFloatOrPadSwitch = false;
            }

            setFloatBarDarkModeOrBrightMode();
            // Pen type 0 uses the pen, with a middle size if none is stored. Any other type uses
            // the highlighter with the stored size unchanged.
            if (mPenType == 0) {
                if (mNoteInfo.getPenColor() != 0) {
                    penColorId = mNoteInfo.getPenColor();
                    mPenColor = getResources().getString(penColorId);
                }

                if (mPenSize == 0) {
                    mPenSize = R.id.pen_size_middle;
                }

                Logger.d("initPenStatu.mPenColor: " + mPenColor + " ,mPenSize: " + mPenSize);

                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.PEN);

                setPenStyle(mPenColor, mPenSize);
            } else {
                if (mNoteInfo.getWaterPenColor() != 0) {
                    waterPenColorId = mNoteInfo.getWaterPenColor();
                    mWaterPenColor = getResources().getString(waterPenColorId);
                }

                engineImplProxy.setPenType(false, mCustomView, DoodlePaint.InputType.HIGHLIGHTER);

                setHighLighterPenStyle(mWaterPenColor, mWaterPenSize);

            }
        }
    }

    /**
     * A water pen color of 0 means unset and falls back to a fixed default.
     */
    private void initWaterPenColorId() {
        if (waterPenColorId == 0) {
            waterPenColorId = R.color.color_FF9800;
        }
    }

    /**
     * Only fills an unset id; the default depends on dark mode.
     */
    private void initPenColorId() {
        if (penColorId == 0) {
            if (Utils.getDarkModeStatus(mContext)) {
                penColorId = R.color.pen_color_black_eight;
            } else {
                penColorId = R.color.color_000000;
            }
        }
    }

    private void initPenColorIdAndWaterPenId() {
        // If either id is 0, both are reloaded from the note, even the one that was already set.
        if (penColorId == 0 || waterPenColorId == 0) {
            penColorId = mNoteInfo.getPenColor();
            waterPenColorId = mNoteInfo.getWaterPenColor();
            mPenColor = getResources().getString(penColorId);
            mWaterPenColor = getResources().getString(waterPenColorId);
        }
    }

}
