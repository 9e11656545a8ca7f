/*
 * Each screen subclasses this with its binding class as the type argument. onCreate inflates that
 * binding through reflection and makes its root the content view, then looks up the shared header
 * views and wires back handling before any subclass hook runs. The header fields stay null when a
 * layout lacks those ids. setTitle and click allow for that, but the right-text setters need the
 * right text view to be present. At most one loading dialog is held, and it is dismissed on
 * destroy.
 */
package com.garmelio.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.garmelio.im.chat.R;

import java.lang.reflect.ParameterizedType;

/** Base of every screen: binding, header, initView() then onEvent(), back via onHandleOnBackPressed(). */
public abstract class BaseActivity<VB> extends ComponentActivity {

    public VB mBinding;
    public ImageView mIvLeftBack;
    public TextView mTvCenterTitle;
    public TextView mTvRightSubTitle;
    private Dialog loadingDialog;

    public abstract void initView();

    public abstract void onEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below, because the header views exist only
        // once the binding's root is the content view.
        mBinding = inflateBinding();
        mIvLeftBack = findViewById(R.id.header_left_back_iv);
        mTvCenterTitle = findViewById(R.id.header_title_tv);
        mTvRightSubTitle = findViewById(R.id.header_right_tv);
        // The back icon goes through the dispatcher, so it takes the same path as system back,
        // including the callback below.
        click(mIvLeftBack, v -> getOnBackPressedDispatcher().onBackPressed());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // off while the hook runs: a super.onBackPressed() in it closes instead of looping
                setEnabled(false);
                boolean handled = onHandleOnBackPressed();
                setEnabled(true);
                // If the hook did not handle back, the screen closes. The isFinishing check avoids
                // a second finish when the hook has already closed it.
                if (!handled && !isFinishing()) {
                    finish();
                }
            }
        });
        initView();
        // If initView already finished the activity, onEvent is skipped.
        if (!isFinishing()) {
            onEvent();
        }
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        try {
            // This takes the first type argument of the runtime class's direct superclass; for a
            // class extending ChatActivity<XBinding>, that is XBinding. If the direct superclass
            // is not parameterised, or the argument is not a plain class, the cast throws
            // ClassCastException, which is not caught here.
            Class<?> binding = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // This relies on the static inflate(LayoutInflater) and the getRoot() that the
            // generated bindings provide. If either method is missing, the failure is rethrown as
            // IllegalStateException.
            VB vb = (VB) binding.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
            setContentView((View) binding.getMethod("getRoot").invoke(vb));
            return vb;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // A loading dialog that is still showing is dismissed, so it is not left on a destroyed
        // window.
        hideDialog();
        super.onDestroy();
    }

    /** @return true when back was handled and the screen stays */
    public boolean onHandleOnBackPressed() { return false; }

    /** The header's "more" icon shows where it is handled. */
    public void click(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
            if (view.getId() == R.id.header_right_icon_iv) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (mTvCenterTitle != null) {
            mTvCenterTitle.setText(title);
        }
    }

    public void showRightTv(boolean show) { mTvRightSubTitle.setVisibility(show ? View.VISIBLE : View.GONE); }
    public void setRightTvText(String text) { mTvRightSubTitle.setText(text); }
    public void setRightTvTextSize(float sp) { mTvRightSubTitle.setTextSize(sp); }

    public void showLoadingDialog(String text) {
        // Any earlier dialog is closed first, so only one is held. The dialog cannot be cancelled
        // by the user, so hideDialog is what closes it.
        hideDialog();
        loadingDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setMessage(text).setCancelable(false).show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so a later call does
        // nothing.
        loadingDialog = null;
    }
}
