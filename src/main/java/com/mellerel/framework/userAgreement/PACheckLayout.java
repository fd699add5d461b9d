/*
 * Builds the content of the refusal-confirmation dialog: a titled top bar with an image
 * background, a centred warning text, and a SmallBtnLayout holding the refuse and reconsider
 * buttons. All sizes and margins are design units converted by PXUtils using the context that init
 * stores first. The owning dialog supplies the click listeners later through the two setters,
 * which forward them to the button row.
 */
package com.mellerel.framework.userAgreement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.view.SmallBtnLayout;

/**
 * @desc 协议二次确认布局
 */
public class PACheckLayout extends RelativeLayout {

    private Context context;
    private SmallBtnLayout mBtnLayout;

    public PACheckLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Field initializers run before the constructor body calls init, so this text is already set
     * when createTextView reads it.
     */
    private String tips = "您确定要拒绝星河互娱用户协议及隐私政策指引吗？ 拒绝后将直接退出游戏客户端哦";
    private int mLayoutWidth;
    private int mLayoutHigh;

    /**
     * The context field must be set before any getWPX or getHPX call, because PXUtils returns 0
     * for a null context and every size would collapse to zero.
     */
    private void init(Context context) {
        this.context = context;
        RelativeLayout topBar = createTopBar(context);
        mBtnLayout = new SmallBtnLayout(context);
        mBtnLayout.setVisible(true, true);
        mBtnLayout.setLeftText("残忍拒绝");
        mBtnLayout.setRightText("我再想想");
        // The row is 560 by 80 design units pinned to the bottom; in portrait on a 1080 by 2400
        // screen that is 806 by 120 px.
        LayoutParams lb = new LayoutParams(getWPX(560), getHPX(80));
        lb.addRule(ALIGN_PARENT_BOTTOM);
        lb.addRule(CENTER_HORIZONTAL);
        lb.topMargin = getHPX(30);
        lb.bottomMargin = getHPX(30);
        TextView textView = createTextView(context);
        addView(topBar);
        addView(textView);
        addView(mBtnLayout, lb);
        // On API levels below 21 the outline clip is skipped and the corners stay square.
        radius();
        setBackgroundColor(0xfff5f5f5);

    }

    private void radius() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {

                    // Reads the view size each time the outline is requested, so the 10 px
                    // rounding follows the laid-out size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
                }
            });
        }
    }


    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff333333);
        textView.setText(tips);
        textView.setPadding(2,2,2,2);
        LayoutParams tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLp.addRule(CENTER_HORIZONTAL);
        // A 160-unit top margin puts the text below the 130-unit top bar, leaving a 30-unit gap.
        tvLp.topMargin = getHPX(160);
        tvLp.leftMargin = getWPX(40);
        tvLp.rightMargin = getWPX(40);
        textView.setLayoutParams(tvLp);
        // Adds 3 px between lines and leaves the spacing multiplier at 1.
        textView.setLineSpacing(3, 1);
        return textView;
    }

    private RelativeLayout createTopBar(Context context) {
        // The bar spans the full width and is 130 design units high; in portrait on a 2400 px tall
        // screen that is 2400 * 130 / 1600 = 195 px.
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getHPX(130));
        rootLayoutParams.addRule(ALIGN_PARENT_TOP);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        TextView textView = new TextView(context);
        textView.setText("温馨提示");
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = getHPX(18);
        relativeLayout.addView(textView, lp);
        relativeLayout.setBackground(DrawableUtils.getMelleRelIcon(context,"pa_top"));
        relativeLayout.setLayoutParams(rootLayoutParams);
        return relativeLayout;
    }

    public void setOnLeftButtonListener(OnClickListener l) {
        mBtnLayout.setLeftButtonListener(l);
    }

    public void setOnRightButtonListener(OnClickListener l) {
        mBtnLayout.setRightButtonListener(l);
    }

    /**
     * Both helpers scale a design value with this view's stored context, using the PXUtils
     * formula.
     */
    protected int getWPX(int oppWit){
        return PXUtils.getWPX(context,oppWit);
    }

    protected int getHPX(int oppHigh){
        return PXUtils.getHPX(context,oppHigh);
    }
}
