package unnamed;

import androidx.annotation.NonNull;

/** Refresh listener of i24. */
public interface rg3 {
    void c(@NonNull i24 refreshLayout);
}
