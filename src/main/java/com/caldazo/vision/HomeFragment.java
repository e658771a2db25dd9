/*
 * Home list screen: row 0 is a storage summary and the rows after it are five clean items.
 * loadData builds the list on a background thread and then hands it to the adapter on the main
 * thread. A CleanManager callback, registered in onCreate, rebuilds every row after the summary
 * whenever it fires. onViewCreated attaches presenters through ViewBinder to the clean container,
 * the menu and the floating upgrade button.
 */
package com.caldazo.vision;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.fragment.ListFragment;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.presenter.CleanListPresenter;
import com.caldazo.avengers.presenter.FloatButtonPresenter;
import com.caldazo.avengers.presenter.MenuPresenter;
import com.caldazo.avengers.presenter.UltimateDialogPresenter;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.walkr.binding.ViewBinder;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ListFragment {

    private CleanManager.CleanCallback cleanListener = new CleanManager.CleanCallback() {
        @Override
        public void onChanged(long size) {
            // Keeps row 0, the summary, and removes the rest; the size argument is not used, and
            // the same five clean rows are simply appended again.
            adapter.removeRange(1, adapter.getItemCount() - 1);
            addCleanItems(adapter.getData());
            adapter.notifyRangeInserted(1, adapter.getItemCount() - 1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ViewUtils.inflate(container, R.layout.home_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy(); keep the two paired so the listener is dropped when
        // onDestroy() runs.
        BaseApplication.getInstance().getCleanManager().addListener(cleanListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // inflateMenu comes from ListFragment and returns the menu layout, which is bound below.
        ViewGroup containerView = inflateMenu(R.layout.menu_home_free);

        ViewGroup cleanParentView = (ViewGroup) view.findViewById(R.id.clean_container);
        // refreshWith(null) passes a null model to every presenter bound to the clean container.
        new ViewBinder(cleanParentView).bind(new CleanListPresenter()).refreshWith(null);

        // UltimateDialogPresenter is attached to the menu_logo child only, while MenuPresenter is
        // attached to the root of the menu.
        new ViewBinder(containerView)
                .bind(R.id.menu_logo, new UltimateDialogPresenter())
                .bind(new MenuPresenter(getActivity()))
                .refreshWith(null);

        View floatButton = view.findViewById(R.id.float_upgrade_button);
        // Both presenters bind to the button's root under id 0, so the second one joins the first
        // one's group instead of replacing it.
        new ViewBinder(floatButton)
                .bind(new UltimateDialogPresenter())
                .bind(new FloatButtonPresenter())
                .refreshWith(null);
    }

    @Override
    public void loadData() {
        AsyncTask task = new AsyncTask<Void, Void, List<MarvelModel>>() {
            @Override
            protected List<MarvelModel> doInBackground(Void... params) {
                // Runs on a worker thread, so the storage queries stay off the main thread; the
                // summary must be added first because the clean callback keeps row 0.
                List<MarvelModel> list = new ArrayList<>();
                MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.ROM_SUMMARY);
                summaryModel.ramInfo.total = MemoryManager.getTotalStorage();
                summaryModel.ramInfo.available = MemoryManager.getAvailableStorage();
                list.add(summaryModel);
                addCleanItems(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> marvelModels) {
                // onPostExecute runs on the main thread, where the adapter can be changed.
                adapter.setData(marvelModels);
            }
        };
        AppUtils.executeAsync(task, new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }

    /**
     * Appends five clean items; their data values tell them apart, and the rows appear in the
     * order of the add calls, not the order in which they are created.
     */
    private void addCleanItems(List<MarvelModel> list) {
        MarvelModel itemModelFile = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        itemModelFile.data = 1;
        MarvelModel itemModelApp = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        itemModelApp.data = 2;
        MarvelModel itemModelMem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        itemModelMem.data = 6;
        MarvelModel itemModelEmpty = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        itemModelEmpty.data = 3;
        MarvelModel itemModelResidual = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        itemModelResidual.data = 5;
        list.add(itemModelApp);
        list.add(itemModelFile);
        list.add(itemModelMem);
        list.add(itemModelResidual);
        list.add(itemModelEmpty);
    }
}
