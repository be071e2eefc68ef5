/*
 * Hosts the page-detail overlay: an annotation button, a scrollable radio group of annotation
 * tools, seven preset color buttons with a stroke-size popup, undo/redo, a thumbnail strip and a
 * record alert, all looked up by id once inflation finishes. Clicks arrive at onClick, which
 * routes them to helpers that switch panel visibility and forward events to the PageViewListener
 * and, while actions are enabled, report panel state to the AnnotationCallback. The tool list
 * comes from a ToolPresenter created in the constructor and attached after inflation;
 * setActiveTools filters it by toolMask, gives each item a radio id by its type and then shows or
 * hides the radio buttons. The methods share the annotating flag, the visibility of the tool and
 * color lists, per-tool colors kept in static fields and stroke sizes kept in instance fields.
 * When auto-hide is enabled, a handler message queued 2000 ms after inflation toggles the panels
 * through setRefreshState(false) unless something cancels it first.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolItem;
import com.belrazo.binder.ui.util.ViewAnimator;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.mepsdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Subclasses tune behaviour through the protected hooks isMainToolbarEnabled,
 * isSecondaryPanelHidden, isAutoHideEnabled, onVisibilityChanged and createSizePopup, whose
 * defaults here are true, false, true, a no-op and a plain popup.
 */
public abstract class PageDetailView extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, ProgressView {
    /**
     * Seven fill colors; index i goes to colorButton(i+1) in onFinishInflate, and index 6 is also
     * the starting fill of selectedColorButton.
     */
    private static final int[] presetColors = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00};
    /**
     * Static, so one pen, highlight and arrow color is shared by every instance and kept after a
     * view is detached. Zero means no choice yet, and showSelectedTool then shows the matching
     * default*Color instead. Only onColorSelected writes them.
     */
    private static int penColor;
    private static int highlightColor;
    private static int arrowColor;
    protected ImageView annotationButton;
    private Button doneButton;
    private Button cancelButton;
    protected CheckBox laserPointCheckBox;
    private View primaryPanel;
    protected View primaryPanelSecondary1;
    protected View mainToolbarPanel;
    private View secondaryPanel2;
    private View secondaryPanel3;
    private View secondaryPanel4;
    private View thumbnailsPanel;
    private RadioGroup annotationButtonGroup;
    private ScrollView toolsScroll;
    private RadioGroup colorButtonGroup;
    private Toolbar toolbar;
    private View recordAlertCloseView;
    private TextView recordAlertText;
    private Button fontDoneButton;
    private ImageButton fontButton1;
    private ImageButton fontButton2;
    private ImageButton fontButton3;
    private ImageButton fontButton4;
    private ImageButton fontButton5;
    private LinearLayout fontMenu;
    private ImageButton closeThumbnailsButton;
    private RadioButton indicatorRadio;
    private RadioButton drawRadio;
    private RadioButton highlightRadio;
    private RadioButton bubbleRadio;
    private RadioButton pictureRadio;
    private RadioButton arrowRadio;
    private RadioButton textRadio;
    private RadioButton selectRadio;
    private RadioButton eraserRadio;
    private RadioButton lineRadio;
    private RadioButton ovalRadio;
    private RadioButton rectRadio;
    private ImageView moreImage;
    private ImageView selectedToolImage;
    private ColorButton selectedColorButton;
    private PopupWindow sizePopup;
    private View undoRedoPanel;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ColorButton colorButton1;
    private ColorButton colorButton2;
    private ColorButton colorButton3;
    private ColorButton colorButton4;
    private ColorButton colorButton5;
    private ColorButton colorButton6;
    private ColorButton colorButton7;
    /**
     * Last tool list after filterTools, null when the mask is 0. It is the same list object the
     * caller passed to setActiveTools, trimmed in place; checkFirstAvailable, hasTool and
     * setToolMask read it.
     */
    private List<AnnotationToolItem> activeTools;
    protected PageViewListener actionListener;
    /**
     * Fallbacks supplied through the public setDefault* methods, used wherever the matching
     * current color or size is still 0.
     */
    private int defaultPenColor;
    private int defaultHighlightColor;
    private int defaultArrowColor;
    private int defaultPenSize;
    private int defaultHighlightSize;
    private int defaultArrowSize;
    /**
     * Current stroke sizes, 0 until the seek bar moves. The bar reports progress + 1, so any value
     * it writes is at least 1.
     */
    private int penSize;
    private int highlightSize;
    private int arrowSize;
    /**
     * True from the first showSelectedTool that resolves a tool until endAnnotation. While true,
     * setRefreshState(false) leaves the panels alone and showMainPanels shows secondaryPanel2.
     */
    private boolean annotating;
    /**
     * Set by enableAnnotation and cleared by disableAnnotation. Every callback.onPanelsHidden call
     * is skipped while it is false, and endAnnotation restores the toolbar only while it is false.
     */
    private boolean actionsEnabled;
    private boolean recording;
    private boolean viewOnly;
    /**
     * Cleared on every tool radio click and set only when checkFirstAvailable settles on the
     * picture radio; isPictureSelected reports it.
     */
    private boolean pictureToolActive;
    /**
     * Only hideThumbnails writes this field, setting it to false. While true it blocks the first
     * auto-hide and the main toolbar, and it makes hideAllPanels and showMainPanels hide or show
     * the thumbnail panel.
     */
    private boolean thumbnailsVisible;
    /**
     * Gate for showRecordAlert: dismissRecordAlert clears it so later alerts are ignored, and
     * disableAnnotation sets it again.
     */
    private boolean alertEnabled = true;
    /**
     * Read once in onFinishInflate to decide whether moreImage starts visible.
     */
    private boolean moreButtonVisible = false;
    private HListView thumbListView;

    /**
     * Its observers are selectedColorButton and the seven preset buttons, registered in
     * onFinishInflate and removed in onDetachedFromWindow; the three size setters publish through
     * it.
     */
    private ColorNotifier colorNotifier = new ColorNotifier();

    /**
     * Mirrors the first argument of setToolbarVisibility. While true, starting or ending
     * annotation does not touch the toolbar's visibility.
     */
    private boolean toolbarHidden = false;
    protected AnnotationCallback callback;
    private ToolPresenter presenter;

    /**
     * Maps control ids to AnnotationTool values. Entries for the radio ids are added whether or
     * not the layout has that radio, and the laser entry only when its checkbox exists.
     * setShapeDrawTool searches it by value.
     */
    public SparseArray<AnnotationTool> toolKeys = new SparseArray<AnnotationTool>();
    /**
     * -1 disables filtering, 0 removes every tool, and any other value keeps a tool only when bit
     * (type + 1) is set; see filterTools.
     */
    private int toolMask = -1;

    /**
     * The presenter exists before the children are found, but it is attached to this view only at
     * the end of onFinishInflate.
     */
    public PageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    private void initPresenter() {
        presenter = new ToolPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Teardown order: dismiss the size popup, then clear the handler so any runnable already
     * posted, such as popup positioning or post-dismiss panel updates, is dropped, then unregister
     * the color observers, detach and clean up the presenter, and finally turn the app-wide
     * annotation mode off.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sizePopup != null) {
            sizePopup.dismiss();
            sizePopup = null;
        }
        handler.removeCallbacksAndMessages(null);
        colorNotifier.deleteObservers();
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        AppContext.getInstance().setAnnotationMode(false);
    }

    /**
     * Finds every child by id and wires this view as click or checked-change listener. Most
     * lookups are null-checked so layouts may omit controls, but page_annotation must exist,
     * page_detail_redo must exist whenever page_detail_undo does, and doneButton, toolsScroll and
     * the two radio groups are used unchecked by later methods. Secondary panels 2 to 4,
     * thumbnails, the tool and color lists, the selected tool and color, and undo/redo start
     * hidden.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryPanel = findViewById(R.id.MX_PageDetail_Primary);
        primaryPanelSecondary1 = findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = findViewById(R.id.MX_PageDetail_Secondary2);
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        secondaryPanel3 = findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        secondaryPanel4 = findViewById(R.id.MX_PageDetail_Secondary4);
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }
        fontMenu = (LinearLayout) findViewById(R.id.ll_text_font_menu);
        initFontMenu();
        closeThumbnailsButton = (ImageButton) findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }
        thumbnailsPanel = findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        thumbListView = (HListView) findViewById(R.id.list_page_thumbnails);
        if (thumbListView != null) {
            thumbListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        }
        mainToolbarPanel = findViewById(R.id.page_detail_main_toolbar);
        if (mainToolbarPanel != null) {
            // The hook can only make the main toolbar visible here; when it returns false the
            // layout's own visibility is kept.
            if (isMainToolbarEnabled()) {
                mainToolbarPanel.setVisibility(View.VISIBLE);
            }
        }
        annotationButton = (ImageView) findViewById(R.id.page_annotation);
        annotationButton.setVisibility(View.VISIBLE);
        annotationButton.setOnClickListener(this);
        laserPointCheckBox = (CheckBox) findViewById(R.id.page_detail_laser_point);
        if (laserPointCheckBox != null) {
            // The laser pointer is a CheckBox outside the radio group; its changes go to
            // onCheckedChanged(CompoundButton, boolean) rather than onClick.
            toolKeys.put(R.id.page_detail_laser_point, AnnotationTool.LaserPointer);
            laserPointCheckBox.setOnCheckedChangeListener(PageDetailView.this);
        }
        doneButton = (Button) findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
        cancelButton = (Button) findViewById(R.id.page_annotation_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        annotationButtonGroup = (RadioGroup) findViewById(R.id.annotation_button_group);
        if (annotationButtonGroup != null) {
            annotationButtonGroup.setOnCheckedChangeListener(this);
        }
        toolsScroll = (ScrollView) findViewById(R.id.annotation_buttons);
        if (toolsScroll != null) {
            toolsScroll.setVisibility(View.GONE);
        }
        colorButtonGroup = (RadioGroup) findViewById(R.id.color_button_group);
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        indicatorRadio = (RadioButton) findViewById(R.id.annotation_indicator);
        // Each tool radio below follows the same pattern: find it, record its AnnotationTool in
        // toolKeys, and route its click to onClick.
        toolKeys.put(R.id.annotation_indicator, AnnotationTool.UserPointer);
        if (indicatorRadio != null) {
            indicatorRadio.setOnClickListener(this);
        }
        drawRadio = (RadioButton) findViewById(R.id.annotation_draw);
        toolKeys.put(R.id.annotation_draw, AnnotationTool.Points);
        if (drawRadio != null) {
            drawRadio.setOnClickListener(this);
        }
        highlightRadio = (RadioButton) findViewById(R.id.annotation_highlight);
        toolKeys.put(R.id.annotation_highlight, AnnotationTool.Highlight);
        if (highlightRadio != null) {
            highlightRadio.setOnClickListener(this);
        }
        bubbleRadio = (RadioButton) findViewById(R.id.annotation_bubble);
        toolKeys.put(R.id.annotation_bubble, AnnotationTool.AudioBubble);
        if (bubbleRadio != null) {
            bubbleRadio.setOnClickListener(this);
        }
        pictureRadio = (RadioButton) findViewById(R.id.annotation_picture);
        toolKeys.put(R.id.annotation_picture, AnnotationTool.Image);
        if (pictureRadio != null) {
            pictureRadio.setOnClickListener(this);
        }
        arrowRadio = (RadioButton) findViewById(R.id.annotation_arrow);
        toolKeys.put(R.id.annotation_arrow, AnnotationTool.ArrowLine);
        if (arrowRadio != null) {
            arrowRadio.setOnClickListener(this);
        }
        selectRadio = (RadioButton) findViewById(R.id.annotation_selecttool);
        toolKeys.put(R.id.annotation_selecttool, AnnotationTool.Select);
        if (selectRadio != null) {
            selectRadio.setOnClickListener(this);
        }
        eraserRadio = (RadioButton) findViewById(R.id.annotation_eraser);
        toolKeys.put(R.id.annotation_eraser, AnnotationTool.Eraser);
        if (eraserRadio != null) {
            eraserRadio.setOnClickListener(this);
        }
        textRadio = (RadioButton) findViewById(R.id.annotation_text);
        toolKeys.put(R.id.annotation_text, AnnotationTool.Text);
        if (textRadio != null) {
            textRadio.setOnClickListener(this);
        }
        lineRadio = (RadioButton) findViewById(R.id.annotation_line);
        toolKeys.put(R.id.annotation_line, AnnotationTool.Line);
        if (lineRadio != null) {
            lineRadio.setOnClickListener(this);
        }
        ovalRadio = (RadioButton) findViewById(R.id.annotation_oval);
        toolKeys.put(R.id.annotation_oval, AnnotationTool.Ellipse);
        if (ovalRadio != null) {
            ovalRadio.setOnClickListener(this);
        }
        rectRadio = (RadioButton) findViewById(R.id.annotation_rectangle);
        toolKeys.put(R.id.annotation_rectangle, AnnotationTool.Rect);
        if (rectRadio != null) {
            rectRadio.setOnClickListener(this);
        }
        moreImage = (ImageView) findViewById(R.id.annotation_more);
        if (moreImage != null) {
            moreImage.setOnClickListener(this);
            moreImage.setVisibility(moreButtonVisible ? View.VISIBLE : View.GONE);
        }
        selectedToolImage = (ImageView) findViewById(R.id.page_detail_selected_tool);
        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.GONE);
            selectedToolImage.setOnClickListener(this);
        }
        selectedColorButton = (ColorButton) findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            selectedColorButton.setFilledColor(presetColors[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            colorNotifier.addObserver(selectedColorButton);
        }
        undoRedoPanel = findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        undoButton = (ImageButton) findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            // Undo and redo start disabled; setUndoEnabled and setRedoEnabled turn them on.
            undoButton.setEnabled(false);
            redoButton = (ImageButton) findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }
        colorButton1 = (ColorButton) findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);
            colorButton1.setFilledColor(presetColors[0]);
            colorNotifier.addObserver(colorButton1);
        }
        colorButton2 = (ColorButton) findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);
            colorButton2.setFilledColor(presetColors[1]);
            colorNotifier.addObserver(colorButton2);
        }
        colorButton3 = (ColorButton) findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);
            colorButton3.setFilledColor(presetColors[2]);
            colorNotifier.addObserver(colorButton3);
        }
        colorButton4 = (ColorButton) findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);
            colorButton4.setFilledColor(presetColors[3]);
            colorNotifier.addObserver(colorButton4);
        }
        colorButton5 = (ColorButton) findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);
            colorButton5.setFilledColor(presetColors[4]);
            colorNotifier.addObserver(colorButton5);
        }
        colorButton6 = (ColorButton) findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);
            colorButton6.setFilledColor(presetColors[5]);
            colorNotifier.addObserver(colorButton6);
        }
        colorButton7 = (ColorButton) findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);
            colorButton7.setFilledColor(presetColors[6]);
            colorNotifier.addObserver(colorButton7);
        }
        recordAlertText = (TextView) findViewById(R.id.txt_record_alert);
        recordAlertCloseView = findViewById(R.id.btn_close_record_alert);
        if (recordAlertCloseView != null) {
            recordAlertCloseView.setOnClickListener(this);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_page_detail);
        // Queues the first auto-hide: after 2000 ms the handler runs onAutoHide, which goes
        // through setRefreshState(false). hideAllPanels, onRecordClick, cancelAutoHide and
        // detachment remove the pending message.
        if (isAutoHideEnabled() && !thumbnailsVisible) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 2000);
        }
        // Attached only after every field is set, so whatever the presenter calls back into this
        // view sees the found controls.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Hides the font menu and registers this view on its buttons; nothing is done when the layout
     * has no font menu.
     */
    private void initFontMenu() {
        if (fontMenu == null) {
            return;
        }
        fontMenu.setVisibility(View.GONE);
        fontButton1 = (ImageButton) findViewById(R.id.btn_font_bold);
        if (fontButton1 != null) {
            fontButton1.setOnClickListener(this);
        }
        fontButton2 = (ImageButton) findViewById(R.id.btn_font_bold);
        if (fontButton2 != null) {
            fontButton2.setOnClickListener(this);
        }
        fontButton3 = (ImageButton) findViewById(R.id.btn_font_bold);
        if (fontButton3 != null) {
            fontButton3.setOnClickListener(this);
        }
        fontButton4 = (ImageButton) findViewById(R.id.btn_font_bold);
        if (fontButton4 != null) {
            fontButton4.setOnClickListener(this);
        }
        fontButton5 = (ImageButton) findViewById(R.id.btn_font_bold);
        if (fontButton5 != null) {
            fontButton5.setOnClickListener(this);
        }
        fontDoneButton = (Button) findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    private static final int MSG_AUTO_HIDE = 0x1;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the view, normally the UI thread; every post and delayed message in this class runs
     * there. Messages with any other what value are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_HIDE) {
                onAutoHide();
            }
        }
    };

    /**
     * Toggles the panels through setRefreshState(false), then drops any other queued auto-hide
     * message.
     */
    private void onAutoHide() {
        setRefreshState(false);
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    /**
     * Example: with seven children, clicking the one at index 2 removes it and appends it at index
     * 6; a view already at index count - 1 is skipped, and a null view is ignored.
     */
    private void bringToFront(RadioGroup group, View view) {
        // move the selected button to last, which appear in front
        int count = group.getChildCount();
        int index = group.indexOfChild(view);
        if (view != null && index != count - 1) {
            group.removeView(view);
            group.addView(view);
        }
    }

    /**
     * When the tool list is open, showSelectedTool closes it and restores the annotation panels.
     * Otherwise secondary panels and the selected tool and color indicators are hidden,
     * onRotateClick is sent, and showAnnotationButtons opens the list. toolsScroll is read without
     * a null check.
     */
    private void toggleToolSelector(View view) {
        if (toolsScroll.getVisibility() == View.VISIBLE) {
            showSelectedTool();
        } else {
            if (primaryPanelSecondary1 != null) {
                primaryPanelSecondary1.setVisibility(View.GONE);
                onVisibilityChanged();
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (actionListener != null) {
                actionListener.onRotateClick(view);
            }
            if (selectedToolImage != null) {
                selectedToolImage.setVisibility(View.GONE);
                selectedToolImage.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }
            showAnnotationButtons();
        }
    }

    /**
     * True for the seven tools whose color is shown in selectedColorButton. The indicator is
     * included although showSelectedTool has no color branch for it, so the button then keeps
     * whatever fill it last had.
     */
    private boolean isAnnotationToolChecked() {
        if (annotationButtonGroup == null) {
            return false;
        }
        int id = annotationButtonGroup.getCheckedRadioButtonId();
        return id == R.id.annotation_draw || id == R.id.annotation_highlight || id == R.id.annotation_arrow
                || id == R.id.annotation_line || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle || id == R.id.annotation_indicator;
    }

    private void showAnnotationButtons() {
        if (mainToolbarPanel != null) {
            mainToolbarPanel.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        // setFullScreen(true) (tools panel shown) is sent only when the list was not already visible. The scroll
        // is posted because the list was just made visible. FOCUS_DOWN brings the last child, the
        // tool moved there by bringToFront, into view.
        if (toolsScroll != null && toolsScroll.getVisibility() != View.VISIBLE) {
            toolsScroll.setVisibility(View.VISIBLE);
            toolsScroll.post(new Runnable() {
                @Override
                public void run() {
                    toolsScroll.fullScroll(FOCUS_DOWN);
                }
            });
            if (actionListener != null) {
                actionListener.setFullScreen(true);
            }
            if (primaryPanelSecondary1 != null) {
                primaryPanelSecondary1.setVisibility(View.GONE);
                onVisibilityChanged();
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (secondaryPanel3 != null) {
                secondaryPanel3.setVisibility(View.GONE);
            }
        }
        // The color list closes every time, even when the tool list was already open and the block
        // above did not run.
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the pending auto-hide so the panels stay put, then forwards the click to the
     * listener's onRecordClick.
     */
    private void onRecordClick(View view) {
        handler.removeMessages(MSG_AUTO_HIDE);
        if (actionListener != null) {
            actionListener.onRecordClick(view);
        }
    }

    /**
     * Switches between the color list (showScroll true) and the normal annotation panel (false).
     * Example: true hides primaryPanelSecondary1, shows colorButtonGroup and reports
     * onPanelsHidden(false); false does the reverse and reports onPanelsHidden(true). Either way
     * the main toolbar is hidden, and an open tool list is closed with setFullScreen(false).
     */
    private void updatePanels(boolean showScroll) {
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(showScroll ? View.GONE : View.VISIBLE);
            onVisibilityChanged();
        }
        if (mainToolbarPanel != null) {
            mainToolbarPanel.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        if (toolsScroll != null && toolsScroll.getVisibility() != View.GONE) {
            toolsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setFullScreen(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(showScroll ? View.VISIBLE : View.GONE);
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(!showScroll);
        }
    }

    /**
     * Opens the color list with a stroke-size popup beside it. The popup is built once and reused
     * until it is dismissed, so its seek bar keeps writing to the tool that was selected when it
     * was built.
     */
    private void onSelectedColorClick(final View view) {
        if (actionListener != null) {
            actionListener.onShareClick(view);
        }
        updatePanels(true);
        if (view instanceof ColorButton) {
            ColorButton checkedButton = (ColorButton) view;
            int selectedColor = checkedButton.getFilledColor();
            // find the color button showing the same color as the selected one
            ColorButton toFront = null;
            // colorButtonGroup must exist and hold only ColorButton children, since it is used and
            // cast without checks. The first child with an equal fill is the one moved to the end.
            int count = colorButtonGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                ColorButton child = (ColorButton) colorButtonGroup.getChildAt(i);
                if (selectedColor == child.getFilledColor()) {
                    toFront = child;
                    break;
                }
            }
            if (toFront != null) bringToFront(colorButtonGroup, toFront);
        }

        if (sizePopup == null) {
            View content = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            final TextView strokeValue = (TextView) content.findViewById(R.id.stroke_value);
            // Captured once for the popup's lifetime; the seek bar, the initial value and
            // setScrollPosition all refer to this tool.
            final int toolResId = getSelectedToolResId();
            SeekBar strokeSeekBar = (SeekBar) content.findViewById(R.id.seek_stroke_size);
            strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is 0-based and sizes start at 1: progress 4 stores size 5 for the
                    // captured tool's class and shows "5". Tools outside the pen, highlight and
                    // arrow classes only update the label and setScrollPosition. Because the
                    // listener is attached before setProgress below, that call also lands here,
                    // with fromUser false, whenever it changes the bar.
                    if (isPenTool(toolResId)) {
                        setPenSize(progress + 1);
                    } else if (isHighlightTool(toolResId)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowTool(toolResId)) {
                        setArrowSize(progress + 1);
                    }
                    strokeValue.setText(String.valueOf(progress + 1));
                    if (actionListener != null) {
                        actionListener.setScrollPosition(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Stays null for tools without a stored size, which leaves the bar and label as
            // inflated. Example: penSize 0 and defaultPenSize 3 give progress 2 and label "3";
            // penSize 7 gives progress 6 and "7".
            Integer strokeValueInt = null;
            if (isPenTool(toolResId)) {
                strokeValueInt = penSize == 0 ? defaultPenSize : penSize;
            } else if (isHighlightTool(toolResId)) {
                strokeValueInt = highlightSize == 0 ? defaultHighlightSize : highlightSize;
            } else if (isArrowTool(toolResId)) {
                strokeValueInt = arrowSize == 0 ? defaultArrowSize : arrowSize;
            }
            if (strokeValueInt != null) {
                strokeSeekBar.setProgress(strokeValueInt - 1);
                strokeValue.setText(String.valueOf(strokeValueInt));
            }
            // A touch outside the popup dismisses it and nulls sizePopup, so the next click on the
            // selected color builds a fresh popup for the then-current tool. Returning false lets
            // the popup handle the event normally.
            sizePopup = createSizePopup(content, new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (sizePopup != null) {
                            sizePopup.dismiss();
                            sizePopup = null;
                        }
                    }
                    return false;
                }
            });
            // Posted rather than run inline, so the panel changes happen after the popup's own
            // dismissal: panel 3, hidden while the popup shows, comes back, updatePanels(false)
            // closes the color list, and onReady is sent.
            sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (secondaryPanel3 != null) {
                                secondaryPanel3.setVisibility(VISIBLE);
                            }
                            updatePanels(false);
                            if (actionListener != null) {
                                actionListener.onReady();
                            }
                        }
                    });
                }
            });
        }
        // Positioned in a posted runnable so the color list made visible above can be laid out
        // before screen coordinates are read. The popup sits one button width plus a margin right
        // of the list's left edge and is centred on the button: view top 400, height 60 and popup
        // height 100 give y = 400 + 30 - 50 = 380.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int xy[] = new int[2];
                view.getLocationOnScreen(xy);
                int popupXY[] = new int[2];
                colorButtonGroup.getLocationOnScreen(popupXY);
                int heightPx = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int margin = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                int x = popupXY[0] + view.getWidth() + margin;
                int y = xy[1] + view.getHeight() / 2 - heightPx / 2;
                sizePopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Undo forwards to the listener's onPageClick and redo below forwards to onOverflowClick; this
     * view changes no undo state itself.
     */
    private void onUndoClick(View view) {
        if (actionListener != null) {
            actionListener.onPageClick(view);
        }
    }

    private void onRedoClick(View view) {
        if (actionListener != null) {
            actionListener.onOverflowClick(view);
        }
    }

    /**
     * Forwards to onSnapshotClick; handleBack also reaches this through moreImage.performClick
     * when no tool is visible.
     */
    private void onMoreClick(final View view) {
        if (actionListener != null) actionListener.onSnapshotClick(view);
    }

    /**
     * Hides the record alert and makes later showRecordAlert calls return early until
     * disableAnnotation re-arms them.
     */
    private void dismissRecordAlert() {
        alertEnabled = false;
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }
    }

    /**
     * Not focusable but outside-touchable, so touches outside still reach the views below while
     * the interceptor sees them as ACTION_OUTSIDE; the listener passed in is the one that
     * dismisses the popup. Subclasses may override this to change the window.
     */
    protected PopupWindow createSizePopup(View view, OnTouchListener listener) {
        PopupWindow window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xeeeeee));
        window.setFocusable(false);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.setTouchInterceptor(listener);
        return window;
    }

    /**
     * Returns true when it handled the request by showing the selected tool, which closes an open
     * tool list. With primary false it acts only while the tool list is visible; setRefreshState
     * falls back to toggling panels when it returns false.
     */
    private boolean hideIfNeeded(boolean primary) {
        if (primary || isToolsScrollVisible()) {
            showSelectedTool();
            return true;
        }
        return false;
    }

    public boolean isAnnotating() {
        return annotating;
    }

    /**
     * selectTool(0) keeps the current check; when not yet annotating it picks a tool through
     * checkFirstAvailable and opens the tool list.
     */
    protected void startAnnotation() {
        selectTool(0);
    }

    /**
     * Leaves annotation mode: Done and the selected tool and color indicators hide, the tool and
     * color lists close, and the listener is asked for showPreviousPage. doneButton must exist.
     * The toolbar comes back only while actions are disabled and setToolbarVisibility has not
     * marked it hidden.
     */
    public void endAnnotation() {
        annotating = false;
        doneButton.setVisibility(View.GONE);
        if (toolbar != null) {
            if (!isActionsEnabled() && !toolbarHidden) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        if (laserPointCheckBox != null) {
            // Unchecking fires onCheckedChanged, which posts onPageSelectChanged to the listener
            // if the box was checked.
            laserPointCheckBox.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(View.VISIBLE);
            onVisibilityChanged();
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        hideAnnotationPanels();
        if (actionListener != null) {
            actionListener.showPreviousPage();
        }
    }

    /**
     * Restores the main toolbar when the hook allows it, closes the tool and color lists, and
     * reports the panels as shown through onPanelsHidden(false).
     */
    private void hideAnnotationPanels() {
        if (mainToolbarPanel != null) {
            if (isMainToolbarEnabled()) {
                mainToolbarPanel.setVisibility(View.VISIBLE);
                onVisibilityChanged();
            }
        }
        if (toolsScroll != null && toolsScroll.getVisibility() != View.GONE) {
            toolsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setFullScreen(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(false);
        }
    }

    /**
     * Cancelling the pending auto-hide matters: if it fired after this, setRefreshState(false)
     * would see primaryPanel hidden and show the panels again. The thumbnail panel is hidden only
     * while thumbnailsVisible is set.
     */
    protected void hideAllPanels() {
        handler.removeMessages(MSG_AUTO_HIDE);
        if (mainToolbarPanel != null) {
            mainToolbarPanel.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        if (thumbnailsPanel != null) {
            if (thumbnailsVisible) {
                thumbnailsPanel.setVisibility(View.GONE);
            }
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(true);
        }
    }

    /**
     * The main toolbar reappears only when enabled, no thumbnails are shown and AnnotationColors
     * does not suppress it. Panel 2 follows annotating, panel 3 is always shown, and
     * primaryPanelSecondary1 follows the isSecondaryPanelHidden hook.
     */
    protected void showMainPanels() {
        if (mainToolbarPanel != null) {
            if (isMainToolbarEnabled() && !thumbnailsVisible && !AnnotationColors.getInstance().isToolbarSuppressed()) {
                mainToolbarPanel.setVisibility(View.VISIBLE);
                onVisibilityChanged();
            }
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(isSecondaryPanelHidden() ? View.GONE : View.VISIBLE);
            onVisibilityChanged();
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(annotating ? View.VISIBLE : View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (thumbnailsPanel != null) {
            if (thumbnailsVisible) {
                thumbnailsPanel.setVisibility(View.VISIBLE);
            }
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(false);
        }
    }

    /**
     * Stops the delayed hide and shows the panels at once.
     */
    protected void cancelAutoHide() {
        handler.removeMessages(MSG_AUTO_HIDE);
        showMainPanels();
    }

    /**
     * Only hides the button; updateAnnotationButton makes it visible again.
     */
    void hideAnnotationButton() {
        if (annotationButton != null) {
            annotationButton.setVisibility(View.GONE);
        }
    }

    public boolean isPictureSelected() {
        return pictureToolActive;
    }

    /**
     * Public entry that always notifies the listener through setCurrentPage.
     */
    public void selectTool(int id) {
        selectToolId(id, true);
    }

    /**
     * id 0 keeps the current check. In note mode the listener handles editing and nothing else
     * runs, although a non-zero id is still checked first. When not annotating and id is 0, the
     * first available tool is chosen. setShapeDrawTool passes notify false, so setCurrentPage (tool checked) is
     * not sent for tools set that way.
     */
    public void selectToolId(int id, boolean notify) {
        if (id != 0) {
            annotationButtonGroup.check(id);
        }
        if (actionListener != null && actionListener.isEditing()) {
            actionListener.showPageList();
            return;
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        if (actionListener != null) {
            actionListener.resetZoom();
        }
        if (!annotating && id == 0) {
            // checkFirstAvailable ends in showSelectedTool, which sets annotating and closes the
            // tool list; showAnnotationButtons right after reopens it, so startAnnotation leaves
            // the list open with a tool checked.
            checkFirstAvailable();
        }
        showAnnotationButtons();
        // The id sent is whatever the group reports; RadioGroup gives -1 when nothing is checked.
        if (notify && actionListener != null && annotationButtonGroup != null) {
            actionListener.setCurrentPage(annotationButtonGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Reverse lookup: indexOfValue finds the first entry equal to tool, and its key is the control
     * id to check. A tool missing from toolKeys is ignored.
     */
    public void setShapeDrawTool(AnnotationTool tool) {
        int index = toolKeys.indexOfValue(tool);
        if (index != -1) {
            int key = toolKeys.keyAt(index);
            selectToolId(key, false);
        }
    }

    /**
     * The flag is only stored here; updateAnnotationButton reads it to hide the laser checkbox
     * while recording.
     */
    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isActionsEnabled() {
        return actionsEnabled;
    }

    /**
     * Turns on the app-wide annotation mode and the actionsEnabled gate, and clears recording.
     */
    public void enableAnnotation() {
        com.belrazo.binder.ui.app.AppContext.getInstance().setAnnotationMode(true);
        actionsEnabled = true;
        recording = false;
    }

    /**
     * Besides reversing enableAnnotation, hides the record alert and lets future alerts show
     * again.
     */
    public void disableAnnotation() {
        com.belrazo.binder.ui.app.AppContext.getInstance().setAnnotationMode(false);
        actionsEnabled = false;
        recording = false;
        if (secondaryPanel4 != null) {
            secondaryPanel4.setVisibility(View.GONE);
        }
        alertEnabled = true;
    }


    /**
     * The icon follows the listener's editing state only when a listener is set; otherwise it is
     * left as is. The laser checkbox is shown only when pointers are allowed and no recording
     * runs, and is unchecked only when pointers are disallowed, which fires onCheckedChanged if it
     * was checked.
     */
    public void updateAnnotationButton(boolean withPermission, boolean pointerFlag) {
        if (annotationButton != null) {
            if (actionListener != null) {
                if (actionListener.isEditing()) {
                    annotationButton.setImageResource(R.drawable.note_edit);
                } else {
                    annotationButton.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationButton.setVisibility(View.VISIBLE);
            annotationButton.setEnabled(withPermission);
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setVisibility(pointerFlag && !isRecording() ? View.VISIBLE : View.GONE);
            if (!pointerFlag) {
                laserPointCheckBox.setChecked(false);
            }
        }
    }

    public void showDoneButton() {
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    /**
     * Shows or updates the alert text. Ignored after dismissRecordAlert until disableAnnotation
     * runs, or when the layout has no panel 4.
     */
    public void showRecordAlert(CharSequence text) {
        if (!alertEnabled) {
            return;
        }
        if (secondaryPanel4 == null) {
            return;
        }
        if (secondaryPanel4.getVisibility() == View.GONE) {
            secondaryPanel4.setVisibility(View.VISIBLE);
        }
        if (recordAlertText != null) {
            recordAlertText.setText(text);
        }
    }

    /**
     * Passes offset 0 with VISIBLE to show, and the panel's current height, read before animating,
     * with GONE to hide. thumbnailsVisible is not changed here.
     */
    public void animateThumbnails(boolean show) {
        if (thumbnailsPanel != null) {
            final int height = thumbnailsPanel.getHeight();
            if (show) {
                ViewAnimator.slide(thumbnailsPanel, 0, View.VISIBLE);
            } else {
                ViewAnimator.slide(thumbnailsPanel, height, View.GONE);
            }
        }
    }

    /**
     * primaryPanel is read without a null check, so setRefreshState and other callers need it in
     * the layout.
     */
    public boolean isPrimaryVisible() {
        return primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * A locked page or primary true always shows the panels. Otherwise nothing happens while
     * annotating, an open tool list is closed through hideIfNeeded, and else the panels toggle.
     * Example: not annotating, list closed and primaryPanel visible gives hideAllPanels; with
     * primaryPanel gone it gives showMainPanels.
     */
    protected void setRefreshState(boolean primary) {
        if (actionListener != null && actionListener.isPageLocked()) {
            showMainPanels();
            return;
        }
        if (primary) {
            showMainPanels();
        } else {
            if (annotating) {
                return;
            }
            boolean showPrimary = isPrimaryVisible();
            // If the tool list is open but no tool resolves, showSelectedTool returns early, the
            // list stays open and no toggle happens.
            if (!hideIfNeeded(false)) {
                if (showPrimary) {
                    hideAllPanels();
                } else {
                    showMainPanels();
                }
            }
        }
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setAnnotationMoreButtonVisibility(boolean enabled) {
    }

    /**
     * Stores the arrow size and publishes it to the color observers; setHighlightSize and
     * setPenSize below do the same for their sizes. Only the popup's seek bar calls these.
     */
    private void setArrowSize(int size) {
        arrowSize = size;
        colorNotifier.notifyColor(arrowSize);
    }

    /**
     * The setDefault* setters only store fallbacks; they take effect the next time
     * showSelectedTool or the size popup reads a field that is still 0.
     */
    public void setDefaultArrowColor(int color) {
        defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int size) {
        defaultArrowSize = size;
    }

    private void setHighlightSize(int size) {
        highlightSize = size;
        colorNotifier.notifyColor(highlightSize);
    }

    public void setDefaultHighlightColor(int color) {
        defaultHighlightColor = color;
    }

    public void setDefaultHighlightSize(int size) {
        defaultHighlightSize = size;
    }

    private void setPenSize(int size) {
        penSize = size;
        colorNotifier.notifyColor(penSize);
    }

    public void setDefaultPenColor(int color) {
        defaultPenColor = color;
    }

    public void setDefaultPenSize(int size) {
        defaultPenSize = size;
    }

    /**
     * Every use of this listener checks it for null first, so the view also runs without one.
     */
    public void setOnActionPanelEventListener(PageViewListener l) {
        actionListener = l;
    }

    public void setCallback(AnnotationCallback callback) {
        this.callback = callback;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    /**
     * Only the laser checkbox is handled. The listener call is posted to a fresh Handler on the
     * current thread, so it runs after the code that changed the check, such as endAnnotation or
     * showSelectedTool, has finished.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.page_detail_laser_point && actionListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    actionListener.onPageSelectChanged(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * Dispatches by view id. Done sends onDeleteClick and then ends annotation; Cancel only sends
     * onCloseClick and leaves annotation state as it is. Every tool radio clears pictureToolActive
     * before being handled, and all seven preset colors share onColorSelected.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_annotation) {
            startAnnotation();
        } else if (id == R.id.page_annotation_done) {
            if (actionListener != null) {
                actionListener.onDeleteClick(v);
            }
            endAnnotation();
        } else if (id == R.id.page_annotation_cancel) {
            if (actionListener != null) {
                actionListener.onCloseClick(v);
            }
        } else if (id == R.id.page_record) {
            onRecordClick(v);
        } else if (id == R.id.page_detail_selected_tool) {
            toggleToolSelector(v);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw
                || id == R.id.annotation_indicator) {

            pictureToolActive = false;
            onToolRadioChecked(v);
        } else if (id == R.id.page_detail_selected_color) {
            onSelectedColorClick(v);
        } else if (id == R.id.page_detail_color_1) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_2) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_3) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_4) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_5) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_6) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_color_7) {
            onColorSelected(v);
        } else if (id == R.id.page_detail_undo) {
            onUndoClick(v);
        } else if (id == R.id.page_detail_redo) {
            onRedoClick(v);
        } else if (id == R.id.annotation_more) {
            onMoreClick(v);
        } else if (id == R.id.btn_close_record_alert) {
            dismissRecordAlert();
        }
        acknowledgeClick(v);
    }

    private void acknowledgeClick(View view) {
        view.getId();
    }

    /**
     * The color list closes, primaryPanelSecondary1 returns, the chosen button moves to the end of
     * the group, and the color is stored for the selected tool's class. Tools outside the pen,
     * highlight and arrow classes store nothing, yet selectedColorButton still shows the color and
     * its stroke size, and showPageNumber receives it.
     */
    private void onColorSelected(View view) {
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(View.VISIBLE);
            onVisibilityChanged();
        }
        if (colorButtonGroup != null) {
            bringToFront(colorButtonGroup, view);
        }
        int checkedColor = ((ColorButton) view).getFilledColor();
        int toolResId = getSelectedToolResId();
        if (isPenTool(toolResId)) {
            setPenColor(checkedColor);
        } else if (isHighlightTool(toolResId)) {
            setHighlightColor(checkedColor);
        } else if (isArrowTool(toolResId)) {
            arrowColor = checkedColor;
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(checkedColor);
            if (view instanceof ColorButton) selectedColorButton.setStrokeSize(((ColorButton) view).getStrokeSize());
            selectedColorButton.invalidate();
        }
        if (actionListener != null) {
            actionListener.showPageNumber(checkedColor);
        }
    }

    /**
     * Pen, line, oval and rectangle share one color and one size, so changing either for a line
     * also changes it for the pen.
     */
    private static boolean isPenTool(int toolResId) {
        return toolResId == R.drawable.annotation_pen || toolResId == R.drawable.annotation_line
                || toolResId == R.drawable.annotation_oval || toolResId == R.drawable.annotation_rect;
    }

    private static boolean isHighlightTool(int toolResId) {
        return toolResId == R.drawable.annotation_highlight;
    }

    private boolean isArrowTool(int toolResId) {
        return toolResId == R.drawable.annotation_arrow;
    }

    /**
     * Both setters write the static fields, so the choice applies to every instance of the view.
     */
    private void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    private void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /**
     * Translates the checked radio into the drawable shown in selectedToolImage and used to pick
     * the color class. Returns 0 when the group is absent, no tool button is visible, or the
     * checked id is none of these; callers treat 0 as no tool.
     */
    private int getSelectedToolResId() {
        if (annotationButtonGroup != null && hasVisibleTool()) {
            int id = annotationButtonGroup.getCheckedRadioButtonId();
            if (id == R.id.annotation_highlight) {
                return R.drawable.annotation_highlight;
            }
            if (id == R.id.annotation_picture) {
                return R.drawable.annotation_image;
            }
            if (id == R.id.annotation_arrow) {
                return R.drawable.annotation_arrow;
            }
            if (id == R.id.annotation_selecttool) {
                return R.drawable.annotation_selecttool;
            }
            if (id == R.id.annotation_eraser) {
                return R.drawable.annotation_eraser;
            }
            if (id == R.id.annotation_text) {
                return R.drawable.annotation_text;
            }
            if (id == R.id.annotation_bubble) {
                return R.drawable.annotation_text_speech_bubble;
            }
            if (id == R.id.annotation_line) {
                return R.drawable.annotation_line;
            }
            if (id == R.id.annotation_oval) {
                return R.drawable.annotation_oval;
            }
            if (id == R.id.annotation_rectangle) {
                return R.drawable.annotation_rect;
            }
            if (id == R.id.annotation_draw) {
                return R.drawable.annotation_pen;
            }
            if (id == R.id.annotation_indicator) {
                return R.drawable.annotation_ds_indicator;
            }
        }
        return 0;
    }

    /**
     * Closes the tool and color lists and shows the annotating panels with the selected tool's
     * icon, color and size. Returns at once when getSelectedToolResId gives 0.
     */
    public void showSelectedTool() {
        int toolResId = getSelectedToolResId();
        if (toolResId == 0) {
            return;
        }
        // The first call enters annotation mode: Done appears, the toolbar hides unless
        // setToolbarVisibility marked it hidden, and the laser checkbox is unchecked. doneButton
        // must exist.
        if (!annotating) {
            annotating = true;
            doneButton.setVisibility(View.VISIBLE);
            if (toolbar != null) {
                if (!toolbarHidden) {
                    toolbar.setVisibility(View.GONE);
                }
            }
            if (laserPointCheckBox != null) {
                laserPointCheckBox.setChecked(false);
            }
        }
        if (mainToolbarPanel != null) {
            mainToolbarPanel.setVisibility(View.GONE);
            onVisibilityChanged();
        }
        if (toolsScroll != null && toolsScroll.getVisibility() != View.GONE) {
            toolsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.setFullScreen(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        // Undo/redo and every primary and secondary panel become visible for the annotating
        // layout.
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(true);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (primaryPanelSecondary1 != null) {
            primaryPanelSecondary1.setVisibility(View.VISIBLE);
            onVisibilityChanged();
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.VISIBLE);
            selectedToolImage.setImageResource(toolResId);
        }
        // Each tool class falls back to its defaults while the stored value is 0. Example: a pen
        // tool with penColor 0 and penSize 5 is filled with defaultPenColor and drawn with stroke
        // 5.
        if (selectedColorButton != null) {
            if (isPenTool(toolResId)) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }
                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (isHighlightTool(toolResId)) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }
                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }
            } else if (isArrowTool(toolResId)) {
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }
            selectedColorButton.setVisibility(isAnnotationToolChecked() ? View.VISIBLE : View.GONE);
            // The listener receives the color and stroke size shown, default or stored, for the
            // resolved tool.
            if (actionListener != null) {
                actionListener.showPageNumber(selectedColorButton.getFilledColor());
                actionListener.setScrollPosition(toolResId, selectedColorButton.getStrokeSize());
            }
        }
        if (callback != null && actionsEnabled) {
            callback.onPanelsHidden(true);
        }
    }

    /**
     * True if any child of the tool group is VISIBLE; checkFirstAvailable and updateToolButtons
     * set those visibilities.
     */
    private boolean hasVisibleTool() {
        if (annotationButtonGroup == null) {
            return false;
        }
        int count = annotationButtonGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = annotationButtonGroup.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hooks with defaults: override them in a subclass to keep the main toolbar hidden, or to hide
     * primaryPanelSecondary1 in showMainPanels.
     */
    protected boolean isMainToolbarEnabled() {
        return true;
    }

    protected boolean isSecondaryPanelHidden() {
        return false;
    }

    public boolean isToolsScrollVisible() {
        if (toolsScroll == null) {
            return false;
        } else {
            return toolsScroll.getVisibility() == View.VISIBLE;
        }
    }

    public HListView getPageThumbListView() {
        return thumbListView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets the visibility now and records set, which afterwards stops annotation start and end
     * from changing it.
     */
    protected void setToolbarVisibility(boolean set, boolean visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        toolbarHidden = set;
    }

    /**
     * Returning false skips the delayed hide queued in onFinishInflate.
     */
    protected boolean isAutoHideEnabled() {
        return true;
    }

    /**
     * Nothing happens when AnnotationColors reports tool mode 2. Otherwise the panels refresh
     * first; then, if the tool list is still open, it clicks moreImage when no tool is visible or
     * closes the list through showSelectedTool. The list check reads visibility after
     * setRefreshState, which may already have closed it.
     */
    public void handleBack() {
        if (AnnotationColors.getInstance().getToolMode() == 2) {
            return;
        }

        setRefreshState(false);
        boolean visible = toolsScroll != null && toolsScroll.getVisibility() == View.VISIBLE;
        if (visible) {
            if (!hasVisibleTool()) {
                if (moreImage != null) {
                    moreImage.performClick();
                }
            } else {
                hideIfNeeded(true);
            }
        }
    }

    public void onStateChanged(boolean enabled) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Reapplies the new mask to the stored list. That list was trimmed in place by the previous
     * mask, so tools it removed come back only after setActiveTools runs again with a full list,
     * for example through refreshActiveTools.
     */
    public void setToolMask(int mask) {
        toolMask = mask;
        applyTools(filterTools(activeTools));
    }

    /**
     * Filters the caller's list in place, then applies it.
     */
    @Override
    public void setActiveTools(List<AnnotationToolItem> tools) {
        List<AnnotationToolItem> filtered = filterTools(tools);
        applyTools(filtered);
    }

    /**
     * View ids are assigned before storing and before updateToolButtons, because hasTool matches
     * buttons to items by those ids.
     */
    private void applyTools(List<AnnotationToolItem> filtered) {
        setViewIdForTools(filtered);
        activeTools = filtered;
        updateToolButtons(filtered);
    }

    /**
     * Returns the list unchanged when it is null or empty or the mask is -1, null when the mask is
     * 0, and otherwise the same list with tools removed. Example: mask 17 (bits 0 and 4) keeps
     * type 3, the arrow, since 1 << 4 = 16 is set, and drops type 0, the pen, since 1 << 1 = 2 is
     * not.
     */
    private List<AnnotationToolItem> filterTools(List<AnnotationToolItem> filtered) {
        if (filtered != null && !filtered.isEmpty() && toolMask != -1) {
            if (toolMask == 0) {
                filtered = null;
            } else {
                // a tool stays only if bit (type + 1) is set in the mask
                Iterator<AnnotationToolItem> iterator = filtered.iterator();
                while (iterator.hasNext()) {
                    AnnotationToolItem tool = iterator.next();
                    for (int i = 1; i < 12; i++) {
                        if ((((1 << (tool.getType() + 1)) & toolMask)) == 0) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * The type numbers here are the same ones filterTools tests against the mask, so type 5
     * (highlight) is controlled by mask bit 6. Types outside 0 to 11 get view id -1.
     */
    private void setViewIdForTools(List<AnnotationToolItem> filtered) {
        if (filtered != null) {
            for (AnnotationToolItem tool : filtered) {
                switch (tool.getType()) {
                    case 0:
                        tool.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        tool.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        tool.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        tool.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        tool.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        tool.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        tool.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        tool.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        tool.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        tool.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        tool.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        tool.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        tool.setViewId(-1);
                        break;
                }
            }
        }
    }

    /**
     * A null or empty list hides every tool button and clicks Done, which sends onDeleteClick (Done) and
     * ends annotation. performClick runs even while the Done button is hidden. Otherwise the
     * checked tool is only refreshed while the tool list is open.
     */
    private void updateToolButtons(List<AnnotationToolItem> visibleTools) {
        if (annotationButtonGroup == null) {
            return;
        }
        // Read before anything changes, so only a list that was already open gets refreshed.
        boolean showPanel = toolsScroll != null && toolsScroll.getVisibility() == View.VISIBLE;
        if (visibleTools == null || visibleTools.isEmpty()) {
            int count = annotationButtonGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = annotationButtonGroup.getChildAt(i);
                v.setVisibility(View.GONE);
            }
            if (doneButton != null) doneButton.performClick();
        } else {
            if (showPanel) {
                // checkFirstAvailable runs showSelectedTool, which closes the list, so
                // showAnnotationButtons reopens it with the new set.
                checkFirstAvailable();
                showAnnotationButtons();
            }
        }
    }

    /**
     * Pulls the presenter's current list and runs it through the mask; the presenter must still be
     * set, which it no longer is after detachment.
     */
    public void refreshActiveTools() {
        setActiveTools(presenter.getActiveTools());
    }

    /**
     * Shows only buttons whose ids match an enabled active tool, hides the rest, and checks the
     * last matching child in group order. Because bringToFront moves each chosen tool to the end,
     * the most recently chosen tool wins while it is still available. Does nothing, not even
     * hiding, when activeTools is null or empty.
     */
    public void checkFirstAvailable() {
        if (activeTools == null || activeTools.isEmpty() || annotationButtonGroup == null) {
            return;
        }
        int count = annotationButtonGroup.getChildCount();
        View firstView = null;
        for (int i = 0; i < count; i++) {
            View v = annotationButtonGroup.getChildAt(i);
            boolean has = hasTool(v, activeTools);
            v.setVisibility(has ? View.VISIBLE : View.GONE);
            if (has) {
                firstView = v;
            }
        }
        // The check is set directly on the button, then handled like a click, except that
        // pictureToolActive is set here for the picture tool.
        if (firstView instanceof Checkable) {
            ((Checkable) firstView).setChecked(true);
            if (firstView.getId() == R.id.annotation_picture) {
                pictureToolActive = true;
            }
            onToolRadioChecked(firstView);
        }
    }

    /**
     * Called after most visibility changes of primaryPanelSecondary1 or mainToolbarPanel; empty by
     * default.
     */
    protected void onVisibilityChanged() {
    }

    /**
     * The first item with the button's id decides, so a matching but disabled tool keeps the
     * button hidden.
     */
    private boolean hasTool(View v, List<AnnotationToolItem> activeTools) {
        for (AnnotationToolItem tool : activeTools) {
            if (v.getId() == tool.getViewId()) {
                return tool.isEnabled();
            }
        }
        return false;
    }

    /**
     * Order matters: the button moves to the end, the listener gets setPageCount with its id, and
     * only then does showSelectedTool read the checked id to update the indicators.
     */
    private void onToolRadioChecked(View v) {
        bringToFront(annotationButtonGroup, v);
        if (actionListener != null) {
            actionListener.setPageCount(v.getId());
        }
        showSelectedTool();
    }

    /**
     * Clears the flag first, so later showMainPanels and hideAllPanels calls leave the thumbnail
     * panel alone, then slides the panel away.
     */
    protected void hideThumbnails() {
        thumbnailsVisible = false;
        animateThumbnails(false);
    }

    /**
     * Observable notifies only after setChanged, so notifyColor pairs the two; the int goes to
     * observers as the notification argument.
     */
    private static class ColorNotifier extends Observable {
        public void notifyColor(int color) {
            setChanged();
            notifyObservers(color);
        }
    }

}
