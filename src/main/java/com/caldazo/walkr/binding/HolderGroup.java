package com.caldazo.walkr.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The holders bound under one view id; they share the data last handed to the group.
 */
public class HolderGroup {
    private final List<BaseHolder> holders = new ArrayList<>();
    private Object data;
    private boolean bound;

    public HolderGroup(BaseHolder holder) {
        holders.add(holder);
    }

    public void add(BaseHolder holder) {
        holders.add(holder);
    }

    public void bind(Object data) {
        this.data = data;
        for (BaseHolder holder : holders) {
            // A holder lets go of what its last model took before it takes the next one.
            if (bound) holder.onDestroy();
            holder.bind(data);
        }
        bound = true;
    }

    public void refresh() {
        bind(data);
    }
}
