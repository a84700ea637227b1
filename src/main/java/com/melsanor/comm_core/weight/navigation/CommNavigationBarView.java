/*
 * Builds a vertical layout with a ViewPager above a 54dp white tab bar. The setters only store
 * values; build then creates one tab per title, hangs a ViewPagerAdapter on the pager and colours
 * the tabs for the current page. Selection flows two ways: a tab click calls selectTab, and a
 * swipe reaches updateTabs through the page change listener, so both keep icons and title colours
 * in step. Tabs are found later by their tags icon, title and hint.
 */
package com.melsanor.comm_core.weight.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments over a bottom tab bar (icon, title, red hint dot), set up by the chained
 * calls and build(). A tab click goes to the listener first; true keeps the current tab.
 */
public class CommNavigationBarView extends LinearLayout {

    public interface OnTabClickListener {
        boolean onTabClickEvent(View view, int position);
    }

    /**
     * Title colours for unselected and selected tabs.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECT = Color.parseColor("#333333");

    private final ViewPager mViewPager;
    private final LinearLayout tabBar;
    private final List<View> tabs = new ArrayList<>();
    /**
     * Empty by default, so build without titles makes no tabs.
     */
    private String[] titleItems = new String[0];
    private int[] normalIconItems;
    private int[] selectIconItems;
    private List<? extends Fragment> fragmentList;
    private FragmentManager fragmentManager;
    private OnTabClickListener onTabClickListener;

    public CommNavigationBarView(Context context) {
        this(context, null);
    }

    public CommNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mViewPager = new ViewPager(context);
        // A FragmentPagerAdapter adds its fragments into the pager's container id, so the pager
        // needs an id.
        mViewPager.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager take all the height the tab bar leaves.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(54)));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
    }

    public CommNavigationBarView titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public CommNavigationBarView normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public CommNavigationBarView selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public CommNavigationBarView fragmentList(List<? extends Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public CommNavigationBarView fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public CommNavigationBarView onTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
        return this;
    }

    /**
     * Needs fragmentManager and fragmentList set first, since the adapter reads both. There is one
     * tab per title and one page per fragment, and the two counts are not checked against each
     * other. Calling build again rebuilds the tabs from scratch.
     */
    public CommNavigationBarView build() {
        tabBar.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titleItems.length; i++) {
            View tab = createTab(titleItems[i]);
            final int position = i;
            tab.setOnClickListener(v -> {
                // A missing listener counts as returning false.
                if (onTabClickListener == null || !onTabClickListener.onTabClickEvent(v, position)) {
                    selectTab(position);
                }
            });
            tabs.add(tab);
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mViewPager.setAdapter(new ViewPagerAdapter(fragmentManager, fragmentList));
        updateTabs(mViewPager.getCurrentItem());
        return this;
    }

    public void selectTab(int position) {
        // Switches without animation. updateTabs also runs here because setting the page already
        // shown fires no onPageSelected.
        mViewPager.setCurrentItem(position, false);
        updateTabs(position);
    }

    public void setHintPoint(int index, boolean show) {
        // index must be a valid tab position, or List.get throws; the dot starts hidden.
        tabs.get(index).findViewWithTag("hint").setVisibility(show ? VISIBLE : GONE);
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Builds a frame with a centred column holding a 24dp icon over an 11sp title, plus a hidden
     * 8dp red dot.
     */
    private View createTab(String title) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setTag("icon");
        column.addView(icon, new LayoutParams(ConvertUtils.dp2px(24), ConvertUtils.dp2px(24)));
        TextView text = new TextView(context);
        text.setTag("title");
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        column.addView(text);
        tab.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View hint = new View(context);
        hint.setTag("hint");
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        hint.setBackground(dot);
        hint.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ConvertUtils.dp2px(8), ConvertUtils.dp2px(8),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = ConvertUtils.dp2px(6);
        // The dot sits 6dp below the top. Because it is horizontally centred, the left margin
        // shifts it 14dp right of the centre, near the icon's upper right.
        lp.leftMargin = ConvertUtils.dp2px(14);
        tab.addView(hint, lp);
        return tab;
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < tabs.size(); i++) {
            boolean isSelected = i == selected;
            // For 3 tabs with position 1 selected, tab 1 takes selectIconItems[1] and #333333,
            // while tabs 0 and 2 take normalIconItems and #999999.
            int[] icons = isSelected ? selectIconItems : normalIconItems;
            // A missing icon array, or one shorter than the tabs, leaves that tab's icon as it
            // was.
            if (icons != null && i < icons.length) {
                ((ImageView) tabs.get(i).findViewWithTag("icon")).setImageResource(icons[i]);
            }
            ((TextView) tabs.get(i).findViewWithTag("title")).setTextColor(isSelected ? COLOR_SELECT : COLOR_NORMAL);
        }
    }
}
