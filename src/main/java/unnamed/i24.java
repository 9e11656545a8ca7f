package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** The pull-to-refresh layout. */
public class i24 extends SwipeRefreshLayout {
    public i24(Context context, AttributeSet attrs) { super(context, attrs); }
    public void K(rg3 listener) { setOnRefreshListener(() -> listener.c(this)); }

    /** Ends the refresh. */
    public void w() { setRefreshing(false); }
}
