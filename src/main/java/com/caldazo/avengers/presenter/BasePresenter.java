/*
 * Adapts the generic holder to MarvelModel rows: bind casts its data to MarvelModel and passes it
 * to bindModel, and onDestroy does nothing by default.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.binding.BaseHolder;

public abstract class BasePresenter extends BaseHolder {
    @Override
    protected void bind(Object data) {
        bindModel((MarvelModel) data);
    }

    @Override
    protected void onDestroy() {
    }

    protected abstract void bindModel(MarvelModel model);
}
