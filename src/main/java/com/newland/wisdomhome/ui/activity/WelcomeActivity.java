/*
 * Runs the intro pager shown at launch. The page count comes from the "first" preference, 3 by
 * default, and each page is inflated from item_welcome and styled by its position. The start
 * button writes 1 to that preference and, once requestPermission passes, closes this screen and
 * opens LoginActivity. A later launch therefore shows a single page carrying the start button.
 */
package com.newland.wisdomhome.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.SPUtils;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
    ViewPager viewPager;
    /**
     * Page count for the adapter; replaced in initView by the stored "first" value before the
     * adapter is attached.
     */
    int size = 3;
    @Override
    protected int setLayoutID() {
        return R.layout.activity_welcome;

    }

    @Override
    protected void initView() {
        setLogin(false);
        size = (int) SPUtils.get(context,"first",3);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the inflated view itself as the page key, so an identity
                // comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return size;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes the addView done in instantiateItem so the pager can drop pages that have
                // left the screen.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_welcome,null);

                LinearLayout layoutBg = (LinearLayout) view.findViewById(R.id.layoutBg);
                // With three pages, positions 0 and 1 hide the start button and show imgAI over
                // their own backgrounds, and position 2 shows the button and imgAIHome. Any other
                // count, such as 1 after the first run, uses one layout with the button over
                // bg_launch.
                if(size==3) {
                    if (position == 0) {
                        view.findViewById(R.id.button_start).setVisibility(View.GONE);
                        view.findViewById(R.id.imgAI).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.imgAIHome).setVisibility(View.GONE);
                        layoutBg.setBackgroundResource(R.mipmap.bg_launch_a);
                    } else if (position == 1) {
                        view.findViewById(R.id.imgAI).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.button_start).setVisibility(View.GONE);
                        view.findViewById(R.id.imgAIHome).setVisibility(View.GONE);
                        layoutBg.setBackgroundResource(R.mipmap.bg_launch_b);
                    } else {
                        view.findViewById(R.id.imgAI).setVisibility(View.GONE);
                        view.findViewById(R.id.button_start).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.imgAIHome).setVisibility(View.VISIBLE);
                        layoutBg.setBackgroundResource(R.mipmap.bg_launch);
                    }
                }else{
                    view.findViewById(R.id.button_start).setVisibility(View.VISIBLE);
                    layoutBg.setBackgroundResource(R.mipmap.bg_launch);
                }
                view.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before the permission check, so even when permission
                        // is refused here, the next launch gets the single-page pager.
                        SPUtils.put(context,"first",1);
                        // On refusal the user stays on this page and can tap again; LoginActivity
                        // starts only after requestPermission returns true.
                        if (!requestPermission(activity)) {
                            LogUtil.e("qwazz",requestPermission(activity)+"");
                            return;
                        }
                        LogUtil.e("qwaz",requestPermission(activity)+"");
                        finish();
                        startActivity(new Intent(activity,LoginActivity.class));
                    }
                });

                // The view has to be added to the container before it is returned, since the pager
                // shows only what instantiateItem attaches.
                container.addView(view);
                return view;
            }
        });
    }

    @Override
    protected void initData() {
    }
}
