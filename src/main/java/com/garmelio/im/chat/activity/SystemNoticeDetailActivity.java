/*
 * Shows one system notice: its title in the header, its text, and one image per URL. start packs
 * the title, the text and the image URLs into extras. initView reads them back and appends an
 * ImageView to llImages for each URL, in list order, loading each with Glide.
 */
package com.garmelio.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.databinding.ActivitySystemNoticeDetailBinding;

import java.util.ArrayList;
import java.util.List;

/** One system notice: title in the header, its text and images. */
public class SystemNoticeDetailActivity extends BaseActivity<ActivitySystemNoticeDetailBinding> {

    /**
     * A null image list becomes an empty list. Because of this, initView's loop gets an empty list
     * rather than null when the screen is opened through start. The list is copied into an
     * ArrayList because putStringArrayListExtra takes that type.
     */
    public static void start(Context context, String title, String notice, List<String> images) {
        context.startActivity(new Intent(context, SystemNoticeDetailActivity.class)
                .putExtra("title", title)
                .putExtra("notice", notice)
                .putStringArrayListExtra("images", new ArrayList<>(images == null ? List.of() : images)));
    }

    @Override
    public void initView() {
        setTitle(getIntent().getStringExtra("title"));
        mBinding.tvNotice.setText(getIntent().getStringExtra("notice"));
        // Each ImageView is added to the layout first and then loaded, so the images keep the
        // order of the URL list.
        for (String url : getIntent().getStringArrayListExtra("images")) {
            ImageView image = new ImageView(this);
            mBinding.llImages.addView(image);
            Glide.with(this).load(url).into(image);
        }
    }

    @Override
    public void onEvent() { }
}
