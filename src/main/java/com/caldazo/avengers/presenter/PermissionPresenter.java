/*
 * Presents a list item that asks for one permission. Binding shows the model's data as text, keeps
 * the model's extra data as the permission name and subscribes to the default EventBus. The open
 * button starts PermissionActivity with that name. When a PERMISSION_REQUEST event carries the
 * same name, the item removes itself from its list, and onDestroy ends the subscription.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.ui.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

public class PermissionPresenter extends BasePresenter {

    private String permissionName;
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = viewHelper.getContext();
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra("permission_name", permissionName);
            context.startActivity(intent);
        }
    };

    /**
     * Does nothing unless the item view's direct parent is a WalkrRecyclerView, and it expects
     * that list's adapter to be a MarvelAdapter.
     */
    private void removeFromAdapter() {
        if (itemView.getParent() instanceof WalkrRecyclerView) {
            WalkrRecyclerView recyclerView = (WalkrRecyclerView) itemView.getParent();
            MarvelAdapter adapter = (MarvelAdapter) recyclerView.getAdapter();
            int position = recyclerView.getChildPosition(itemView);
            adapter.removeItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        permissionName = (String) model.extraData;

        viewHelper.id(R.id.text_content).text((CharSequence) model.data);
        viewHelper.id(R.id.open).click(openClickListener);

        // Registered last, so permissionName is already set when an event can arrive; it is paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.PERMISSION_REQUEST && ((String) event.data).equals(permissionName)) {
            removeFromAdapter();
        }
    }
}
