package unnamed;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/** An intent for a screen of another module, named by its class. */
public final class IntentRouter {
    public static Intent create(String className) { return new Intent().setClassName(Utils.getApp(), className); }
}
