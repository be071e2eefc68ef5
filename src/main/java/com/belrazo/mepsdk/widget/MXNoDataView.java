/*
 * Shows a centred vertical pair of texts, a bold title with an info line below it, meant as a
 * placeholder for an empty list. All styling is read once from XML attributes in initView, and
 * setTitle and setInfo later change only the shown text.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.common.util.DensityUtil;
import com.belrazo.mepsdk.R;

/**
 * 使用说明：
 * 1. 在xml中直接放入一个空列表布局，里面放入这个View
 * 2. 一般代码中不用额外设置，如果有需求，可参考。
 *
 * 这个功能是用与列表无数据时等情况时，模拟一个view在界面上。
 * 里面包括了标题和说明两个textView。
 * 这里作为一个自定义View实现。
 */
public class MXNoDataView extends LinearLayout {

    private TextView titleView;
    private TextView infoView;
    /**
     * Hold the strings read from XML only; setTitle and setInfo do not update them.
     */
    private String title;
    private String info;

    /**
     * The only constructor takes an AttributeSet, so the view is built from XML or with explicit
     * attributes; defStyle is always 0.
     */
    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    /**
     * 初始化，会根据传入的属性决定字体大小和颜色
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 类型
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MXNoDataView, defStyle, 0);

        title = a.getString(R.styleable.MXNoDataView_mx_title);
        info = a.getString(R.styleable.MXNoDataView_mx_infomation);
        // Sizes are read as pixels with a 15dp default converted to pixels, which is why the text
        // sizes are set in COMPLEX_UNIT_PX below.
        float textSize = a.getDimensionPixelSize(R.styleable.MXNoDataView_mx_title_size, DensityUtil.dp2px(context, 15f));
        float infoSize = a.getDimensionPixelSize(R.styleable.MXNoDataView_mx_info_size, DensityUtil.dp2px(context, 15f));
        int textColor = a.getColor(R.styleable.MXNoDataView_mx_title_color, context.getResources().getColor(R.color.clr_list_empty_title));
        int infoColor = a.getColor(R.styleable.MXNoDataView_mx_info_color, context.getResources().getColor(R.color.clr_list_empty_info));

        a.recycle();

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(params);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setText(title);
        this.addView(titleView);

        infoView = new TextView(context);
        LinearLayout.LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        // Leaves a 4dp gap between the title and the info line.
        params2.topMargin = DensityUtil.dp2px(context, 4f);
        infoView.setLayoutParams(params2);
        infoView.setTextColor(infoColor);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
        infoView.setGravity(Gravity.CENTER);
        infoView.setText(info);
        this.addView(infoView);
    }

    public void setInfo(String info) {
        // Setting text only touches the view; colour, size and layout stay as read from XML.
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
