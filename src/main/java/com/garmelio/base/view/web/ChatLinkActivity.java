/*
 * Shows one link: start puts the url into the intent's "url" extra, and initView loads it into the
 * binding's web view. No event wiring is needed, so onEvent is empty.
 */
package com.garmelio.base.view.web;

import android.app.Activity;
import android.content.Intent;

import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.databinding.ActivityChatLinkBinding;

/** A link of a chat message in a WebView. */
public class ChatLinkActivity extends BaseActivity<ActivityChatLinkBinding> {

    public static void start(Activity activity, int type, String url, String fp) {
        activity.startActivity(new Intent(activity, ChatLinkActivity.class).putExtra("url", url));
    }

    @Override
    public void initView() { mBinding.web.loadUrl(getIntent().getStringExtra("url")); }

    @Override
    public void onEvent() { }
}
