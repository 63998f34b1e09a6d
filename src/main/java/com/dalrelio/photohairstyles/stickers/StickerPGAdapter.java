/*
 * Builds one FramePGFragment page and one tab view for each CategoriesModel in list. Page i opens
 * the assets folder type/(i+1) with counts[i] pictures, so counts needs at least as many entries
 * as list. Tab views show the model's icon above its name, and the two Set methods recolour them
 * as the selection changes.
 */
package com.dalrelio.photohairstyles.stickers;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalrelio.photohairstyles.frame.FramePGFragment;

import java.util.List;

/**
 * One page per category. Page i shows counts[i] stickers from the assets folder type/(i+1)/.
 * A state adapter, so pages of an earlier set are not reattached when the pager is rebuilt.
 */
public class StickerPGAdapter extends FragmentStatePagerAdapter {
    private static final int SELECTED_COLOR = Color.parseColor("#BBDEFB");
    private Context context;
    private int[] counts;
    private List<CategoriesModel> list;
    private String type;

    public StickerPGAdapter(FragmentManager fm, Context context, int[] counts,
                            List<CategoriesModel> list, String type) {
        super(fm);
        this.context = context;
        this.counts = counts;
        this.list = list;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // For example, type "accessories" and position 2 give folder "accessories/3" with
        // counts[2] pictures.
        return FramePGFragment.newInstance(type + "/" + (position + 1), counts[position]);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public View getTabView(int position) {
        // The icon above the name.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(list.get(position).getName());
        view.setCompoundDrawablesWithIntrinsicBounds(0, list.get(position).getIcon(), 0, 0);
        return view;
    }

    public void SetOnSelectView(TabLayout tabLayout, int position) {
        // Works only on tabs whose custom view was set, for example from getTabView; otherwise
        // getCustomView returns null.
        tabLayout.getTabAt(position).getCustomView().setBackgroundColor(SELECTED_COLOR);
    }

    public void SetUnSelectView(TabLayout tabLayout, int position) {
        tabLayout.getTabAt(position).getCustomView().setBackgroundColor(Color.TRANSPARENT);
    }
}
