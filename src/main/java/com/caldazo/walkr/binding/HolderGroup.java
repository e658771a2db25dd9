package com.caldazo.walkr.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The holders bound under one view id; they share the data last handed to the group.
 */
public class HolderGroup {
    private final List<BaseHolder> holders = new ArrayList<>();
    private Object data;

    public HolderGroup(BaseHolder holder) {
        holders.add(holder);
    }

    public void add(BaseHolder holder) {
        holders.add(holder);
    }

    public void bind(Object data) {
        this.data = data;
        for (BaseHolder holder : holders) {
            holder.bind(data);
        }
    }

    public void refresh() {
        bind(data);
    }
}
