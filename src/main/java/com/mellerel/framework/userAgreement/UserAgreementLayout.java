/*
 * Builds the agreement prompt panel: an image-backed title bar, a notice whose five bracketed
 * titles are tappable links, and a two-button bar pinned to the bottom. Every size goes through
 * getWPX/getHPX, which scale design values per screen through PXUtils, so the context field must
 * be stored before any size is computed. Tapping a link calls openBrowser, which picks a page
 * address from the link type, the game id and the login SDK id. That address opens in a browser
 * the user chooses or, when no app can view it, in a WebDialog. Callers hook up the reject and
 * agree buttons through the two listener setters.
 */
package com.mellerel.framework.userAgreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.view.SmallBtnLayout;
import com.mellerel.framework.userAgreement.web.WebDialog;

/**
 * Rounded, light grey panel built entirely in code; only the Context constructor exists, so it
 * can't be inflated from XML.
 */
public class UserAgreementLayout extends RelativeLayout {

    private SmallBtnLayout mBtnLayout;
    /**
     * Link type codes passed from each ClickableSpan to openBrowser; WebDialog.showMe compares
     * against the same five numbers, so the two sets must keep matching values.
     */
    private final int SERVICES = 1;
    private final int PRIVACY = 2;
    private final int CHILD = 3;
    private final int OTHER = 4;
    private final int PERSONAL = 5;
    private int mLayoutWidth;
    private int mLayoutHigh;
    private Context context;
    /**
     * The link spans in setSpannableText use hard-coded character offsets into this string rather
     * than searching it, so any edit to the text changes which characters become links.
     */
    private String tips = "感谢您信任并使用星河游戏，在您使用本游戏前请您务必仔细阅读、充分理解并同意《用户服务协议》《用户隐私条款》《星河儿童隐私保护指引》《第三方信息共享清单》《个人信息收集清单》。当您点击同意并开始使用我们的服务时，即表示您已充分理解并同意该条款内容；如您拒绝，将无法进入游戏。";

    public UserAgreementLayout(Context context) {
        super(context);

        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Stored first because getWPX and getHPX read this field, and createTopBar and the button
        // params below call them.
        this.context = context;
        RelativeLayout topBar = createTopBar(context);
        mBtnLayout = new SmallBtnLayout(context);
        mBtnLayout.setVisible(true, true);
        mBtnLayout.setLeftText("拒绝");
        mBtnLayout.setRightText("同意");

        // The button bar is 560 by 80 design units, pinned bottom-centre 30 units above the edge;
        // the notice's top margin of 130 equals the top bar's height, so the text starts just
        // below the bar.
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(getWPX(560), getHPX(80));
        btnLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        btnLayoutParams.addRule(CENTER_HORIZONTAL);
        btnLayoutParams.setMargins(0, 0, 0, getHPX(30));
        TextView content = createTextView(context);
        // RelativeLayout draws later children on top, so with this order the buttons sit above the
        // text wherever the two overlap.
        addView(topBar);
        addView(content);
        addView(mBtnLayout, btnLayoutParams);

        radius();
        this.setBackgroundColor(0xfff5f5f5);
    }

    private void radius() {
        // Outline clipping exists from API 21 on; on older devices the panel keeps square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //如果高版本
            setClipToOutline(true);
            ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is asked for on each layout, so it tracks the current size; the
                    // corner radius of 10 is raw pixels and is not scaled by density.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
                }
            };
            setOutlineProvider(outlineProvider);
        }
    }


    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff333333);
        setSpannableText(textView, tips);
        // Width wraps the text, but the height is fixed at 260 design units whatever the text
        // length.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getHPX(260));
        textViewParams.addRule(CENTER_HORIZONTAL);
        textViewParams.setMargins(getWPX(40), getHPX(130), getWPX(40), 0);
        textView.setLayoutParams(textViewParams);
        // Adds 3 px of extra space per line on top of the normal line height (multiplier 1).
        textView.setLineSpacing(3, 1f);
        return textView;
    }

    private RelativeLayout createTopBar(Context context) {

        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHPX(130));
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout topLayout = new RelativeLayout(context);
        TextView title = new TextView(context);
        title.setText("用户协议及隐私政策指引");
        title.setTextSize(16);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.setMargins(0, getHPX(18), 0, 0);

        topLayout.addView(title, titleParams);
        // The background image is looked up by the name pa_top through DrawableUtils.
        topLayout.setBackground(DrawableUtils.getMelleRelIcon(context, "pa_top"));

        topLayout.setLayoutParams(topLayoutParams);

        return topLayout;

    }

    /**
     * Both setters forward to the button bar, which the constructor creates in init, so they are
     * usable as soon as the view exists.
     */
    public void setOnLeftButtonListener(OnClickListener listener) {
        mBtnLayout.setLeftButtonListener(listener);
    }

    public void setOnRightButtonListener(OnClickListener listener) {
        mBtnLayout.setRightButtonListener(listener);
    }

    /**
     * 宽度像素，根据密度转换
     */
    protected int getWPX(int value) {
        return PXUtils.getWPX(context, value);
    }

    /**
     * 高度像素，根据密度转换
     */
    protected int getHPX(int value) {
        return PXUtils.getHPX(context, value);
    }

    /**
     * 设置超链接文本
     */
    public void setSpannableText(TextView textView, String contents) {
        // The spans below cover the half-open ranges 37–45, 45–53, 53–65, 65–76 and 76–86 of
        // contents, adjacent with no gaps, one per type from SERVICES to PERSONAL; contents must
        // be at least 86 characters long or setSpan throws.
        SpannableString spanStr = new SpannableString(contents);

        //字体超链接点击
        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // getContext() is the context passed to the constructor, the same
                                // one init stores.
                                openBrowser(getContext(), SERVICES);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The super call applies the default link colour and underline
                                // first; the next lines override them to orange, no bold and no
                                // underline.
                                super.updateDrawState(ds);
                                ds.setColor(0xffffa145);// 颜色
                                ds.setFakeBoldText(false);// 是否加粗
                                ds.setUnderlineText(false);// 是否下划线
                            }
                        }, 37, 45,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openBrowser(getContext(), PRIVACY);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xffffa145);// 颜色
                                ds.setFakeBoldText(false);// 是否加粗
                                ds.setUnderlineText(false);// 是否下划线
                            }
                        }, 45, 53,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openBrowser(getContext(), CHILD);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xffffa145);// 颜色
                                ds.setFakeBoldText(false);// 是否加粗
                                ds.setUnderlineText(false);// 是否下划线
                            }
                        }, 53, 65,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openBrowser(getContext(), OTHER);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xffffa145);// 颜色
                                ds.setFakeBoldText(false);// 是否加粗
                                ds.setUnderlineText(false);// 是否下划线
                            }
                        }, 65, 76,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openBrowser(getContext(), PERSONAL);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(0xffffa145);// 颜色
                                ds.setFakeBoldText(false);// 是否加粗
                                ds.setUnderlineText(false);// 是否下划线
                            }
                        }, 76, 86,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links are drawn but
        // don't respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanStr);
        // The highlight colour equals the panel background, so a tapped link shows no visible
        // selection block.
        textView.setHighlightColor(0xfff5f5f5);
        textView.setPadding(2, 2, 2, 2);
    }

    /**
     * Builds the page address for the tapped agreement and opens it. Callers pass one of SERVICES
     * through PERSONAL. Any other type leaves url empty.
     */
    private void openBrowser(Context context, int type) {
        String url = "";
        // Both ids are read on each tap, so the address reflects the platform state at that
        // moment.
        String loginSdkId = PlatformHandler.getInstance().getLoginSdkId();
        String gameId = (String) PlatformData.getInstance().getStatsData().get("game_id");
        switch (type) {
            case SERVICES:
                url = "376".equals(gameId) ? "https://m.studio.example/about/services.html?noheader=100&cid=m_bs_service" : "https://m.studio.example/about/services.html?noheader=1";
                break;
            case PRIVACY:
                // Game id 376 gets its own privacy page; otherwise the two listed login SDK ids
                // get the cid suffix _0 and every other SDK gets _1, e.g. game id 12 with another
                // SDK gives cid=12_1.
                if ("376".equals(gameId)) {
                    url = "https://m.studio.example/about/privacy.html?noheader=100&cid=m_bs_privacy";
                } else if ("0010015".equals(loginSdkId) || "0010238".equals(loginSdkId)) {
                    url = "https://m.studio.example/about/privacy.html?noheader=1&cid=" + gameId + "_0";
                } else {
                    url = "https://m.studio.example/about/privacy.html?noheader=1&cid=" + gameId + "_1";
                }
                break;
            case CHILD:
                url = "https://m.studio.example/about/child.html?noheader=1";
                break;
            case OTHER:
                url = "https://m.studio.example/about/sdk.html?noheader=1";
                break;
            case PERSONAL:
                url = "https://m.studio.example/about/personal.html?noheader=1";
                break;

        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity checks that some installed app can handle the view intent; the chooser
        // then lets the user pick one each time.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            //有浏览器
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            //没有浏览器
            WebDialog dialog = new WebDialog(PlatformModule.getInstance().getActivity());
            // The dialog is tied to the platform module's current activity rather than the context
            // argument, and the constructor makes that activity its owner, so this check skips
            // showing when it is missing or finishing.
            Activity activity = dialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                dialog.showMe(type);
            }
        }
    }
}
