/*
 * A multi-page welcome flow that a subclass fills with pages and colours before the home activity
 * opens. Each page becomes a fragment with a list of items. Permission items show a check mark
 * when every listed permission is granted, provision items are checkboxes, and instruction items
 * count as done from the start. Pressing go checks the current page and requests any missing
 * permissions. The permission result refreshes the check marks and may advance. On the last page,
 * the activity named by the "home_activity" intent extra is started and this one finishes.
 */
package com.caldazo.walkr.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caldazo.walkr.R;
import com.caldazo.walkr.binding.BaseHolder;
import com.caldazo.walkr.binding.ViewBinder;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class WelcomeBaseActivity extends FragmentActivity {

    protected int accentColor;
    protected int themeColor;
    protected ViewPager viewPager;

    /**
     * Filled by initPages; the pager shows one page per entry, in this order.
     */
    protected List<Page> pages = new ArrayList<>();
    /**
     * Permission holders add themselves here when bound, so that onRequestPermissionsResult can
     * recheck their marks.
     */
    protected List<PermissionHolder> permissionHolders = new ArrayList<>();
    protected Class homeActivityClass;

    protected TextView titleView;
    protected TextView subTitleView;

    /**
     * Must fill pages with at least one page, because updateTitles reads the page at the current
     * index right after onCreate.
     */
    protected abstract void initPages();

    /**
     * Must set themeColor and accentColor; setupStatusBar and the views set up in onCreate read
     * them right after this call.
     */
    protected abstract void initColors();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.welcome_layout);

        // Order matters: pages and colours must exist before the status bar, the adapter and the
        // titles use them.
        initPages();
        initColors();
        setupStatusBar();
        readHomeActivity();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.action_go).setOnClickListener(goListener);
        ((FloatCircleButton) findViewById(R.id.float_button)).setTheme(themeColor, accentColor);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTextColor(themeColor);
        subTitleView = (TextView) findViewById(R.id.sub_title);

        updateTitles();

        // Fragments are not restored from the saved state: a restored WelcomeFragment would have no
        // page, so the adapter builds them again through getItem.
        super.onCreate(null);
    }

    /**
     * Runs only on KitKat and later, and only when the layout has a status_bar view. That view is
     * sized to the system status bar height and made visible. It is coloured with themeColor only
     * when the window is not fullscreen.
     */
    private void setupStatusBar() {
        boolean fullscreen = ViewUtils.isFullScreen(this);
        final View statusBar = findViewById(R.id.status_bar);
        if (statusBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = ViewUtils.getStatusBarHeight(this);
            statusBar.setLayoutParams(params);
            statusBar.setVisibility(View.VISIBLE);
            if (!fullscreen) {
                statusBar.setBackgroundColor(themeColor);
            }
        }
    }

    /**
     * If the extra is missing or names no loadable class, the exception is swallowed and
     * homeActivityClass stays null.
     */
    private void readHomeActivity() {
        String path = getIntent().getStringExtra("home_activity");
        try {
            homeActivityClass = Class.forName(path);
        } catch (Exception ignored) {
        }
    }

    /**
     * Titles follow the pager's current item; they are refreshed here and in goNext.
     */
    private void updateTitles() {
        titleView.setText(pages.get(viewPager.getCurrentItem()).title);
        subTitleView.setText(pages.get(viewPager.getCurrentItem()).subTitle);
    }

    /**
     * Walks the current page's items. Any unchecked provision shows page.message and stops the
     * whole click, so nothing is requested even if permission items came earlier. Unchecked
     * permission items add their permissions to one request. When a request is made, allChecked is
     * already false, so moving on is left to onRequestPermissionsResult.
     */
    private View.OnClickListener goListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = viewPager.getCurrentItem();
            List<String> permissions = new ArrayList<>();
            Page page = pages.get(index);
            boolean allChecked = true;
            for (Item item : page.items) {
                if (!item.checked) {
                    if (item.type == ItemType.PROVISION) {
                        Toast.makeText(view.getContext(), page.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (item.type == ItemType.PERMISSION) {
                        Collections.addAll(permissions, item.permissions);
                    }
                    allChecked = false;
                }
            }
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(WelcomeBaseActivity.this, permissions.toArray(new String[permissions.size()]), 1048);
            }
            if (allChecked) {
                goNext();
            }
        }
    };

    /**
     * On the last page, the home activity is started and this activity finishes; otherwise the
     * pager scrolls one page forward with animation.
     */
    private void goNext() {
        int index = viewPager.getCurrentItem();
        if (index == pages.size() - 1) {
            startActivity(new Intent(this, homeActivityClass));
            finish();
        } else {
            viewPager.setCurrentItem(index + 1, true);
            updateTitles();
        }
    }

    public enum ItemType {
        PERMISSION, PROVISION, INSTRUCTION
    }

    /**
     * An entry on a page. The resource fields use 0 to mean unset, and iconRes 0 hides the icon.
     */
    public class Item {

        public ItemType type;
        public int iconRes = 0;
        public int titleText = 0;
        public int contentText = 0;
        public String[] permissions;
        public int flags = 0;
        public boolean checked;
        public WelcomeBaseActivity activity;

        public Item(ItemType type, WelcomeBaseActivity activity) {
            this.activity = activity;
            this.type = type;
            // Instructions need no user action, so they start checked and never block goListener.
            if (type == ItemType.INSTRUCTION) {
                checked = true;
            } else {
                checked = false;
            }
        }
    }

    /**
     * type marks the kind of page; onRequestPermissionsResult uses it to find the page whose
     * permissions were requested.
     */
    public class Page {

        public ItemType type;
        public List<Item> items = new ArrayList<>();
        public String message;
        public String title;
        public String subTitle;

        public Page(ItemType type) {
            this.type = type;
        }
    }

    /**
     * page must be set through setPage before the view is created, because onViewCreated reads
     * page.items.
     */
    public static class WelcomeFragment extends Fragment {

        public WalkrRecyclerView recyclerView;
        public ItemAdapter adapter;
        public Page page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.welcome_pager, container, false);
            recyclerView = (WalkrRecyclerView) view.findViewById(R.id.recycler_view);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            adapter = new ItemAdapter();
            adapter.setItems(page.items);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(adapter);
            super.onViewCreated(view, savedInstanceState);
        }

        public void setPage(Page page) {
            this.page = page;
        }
    }

    /**
     * Each Item's type ordinal is its view type, and createBinder maps it back with
     * ItemType.values(). For example, a PROVISION item has ordinal 1, which selects the
     * welcome_provision layout and a ProvisionHolder.
     */
    public static class ItemAdapter extends WalkrRecyclerView.WalkrAdapter<Item> {
        @Override
        public int getItemViewType(int position) {
            return ((Item) getItem(position)).type.ordinal();
        }

        @Override
        protected ViewBinder createBinder(ViewGroup parent, int viewType) {
            ViewBinder vh = null;
            switch (ItemType.values()[viewType]) {
                case PERMISSION:
                    ViewGroup permission = (ViewGroup) ViewUtils.inflate(parent, R.layout.welcome_permission);
                    vh = new ViewBinder(permission).bind(new PermissionHolder());
                    break;
                case PROVISION:
                    ViewGroup provision = (ViewGroup) ViewUtils.inflate(parent, R.layout.welcome_provision);
                    vh = new ViewBinder(provision).bind(new ProvisionHolder());
                    break;
                case INSTRUCTION:
                    ViewGroup instruction = (ViewGroup) ViewUtils.inflate(parent, R.layout.welcome_instruction);
                    vh = new ViewBinder(instruction).bind(new InstructionHolder());
                    break;
            }
            return vh;
        }
    }

    /**
     * Adapts BaseHolder to typed items: refreshWith casts the bound data to Item and passes it to
     * bind. refresh has nothing to redraw.
     */
    private static abstract class ItemHolder extends BaseHolder {
        protected abstract void bind(Item item);

        @Override
        protected void refresh() {
        }

        @Override
        protected void refreshWith(Object data) {
            bind((Item) data);
        }
    }

    private static class PermissionHolder extends ItemHolder {

        private Item item;

        @Override
        protected void bind(Item data) {
            item = data;
            updateCheckMark();

            ThemeButton check = (ThemeButton) binder.find(R.id.check_mark).getView();
            check.setTheme(R.drawable.check_mark, item.activity.themeColor);
            if (item.iconRes != 0) {
                binder.find(R.id.item_icon).setVisibility(View.VISIBLE);
                ThemeButton icon = (ThemeButton) binder.find(R.id.item_icon).getView();
                icon.setTheme(item.iconRes, item.activity.themeColor);
            } else {
                binder.find(R.id.item_icon).setVisibility(View.GONE);
            }
            binder.find(R.id.title).setText(data.titleText);
            binder.find(R.id.title).setTextColor(data.activity.themeColor);
            binder.find(R.id.content).setText(data.contentText);

            // Every call appends this holder, so a holder that is bound again is listed again and
            // rechecked once per entry.
            item.activity.permissionHolders.add(this);
        }

        /**
         * An item is checked only if every listed permission is granted. With two permissions
         * where the second is denied, the loop stops at it, clears checked and hides the mark. An
         * empty permissions array leaves the item checked.
         */
        public void updateCheckMark() {
            for (String permission : item.permissions) {
                if (!ViewUtils.hasPermission(permission, item.activity)) {
                    item.checked = false;
                    binder.find(R.id.check_mark).setVisibility(View.INVISIBLE);
                    return;
                }
            }

            item.checked = true;
            binder.find(R.id.check_mark).setVisibility(View.VISIBLE);
        }
    }

    private static class ProvisionHolder extends ItemHolder {

        private Item item;

        @Override
        protected void bind(Item data) {
            item = data;
            binder.find(R.id.content).setText(data.contentText);
            binder.find(R.id.content).getTextView().setLinkTextColor(data.activity.themeColor);
            binder.find(R.id.content).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
            // The listener reads the holder's item field, which was reassigned above. Any change,
            // including one from setChecked on a reused holder, writes to the newly bound item.
            binder.find(R.id.item_check).setChecked(data.checked);
            binder.find(R.id.item_check).getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.checked = isChecked;
                }
            });
        }
    }

    private static class InstructionHolder extends ItemHolder {

        /**
         * Holds no state, because instruction items start checked and cannot be changed.
         */
        @Override
        protected void bind(Item data) {
            if (data.iconRes != 0) {
                binder.find(R.id.item_icon).setVisibility(View.VISIBLE);
                ThemeButton icon = (ThemeButton) binder.find(R.id.item_icon).getView();
                icon.setTheme(data.iconRes, data.activity.themeColor);
            } else {
                binder.find(R.id.item_icon).setVisibility(View.GONE);
            }
            binder.find(R.id.title).setText(data.titleText);
            binder.find(R.id.title).setTextColor(data.activity.themeColor);
            binder.find(R.id.content).setText(data.contentText);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the last page of type PERMISSION up to the current one is the one being answered
        Page permissionPage = null;
        // For example, with pages typed INSTRUCTION, PERMISSION, PROVISION and the pager on index
        // 2, the sublist covers all three pages and picks the page at index 1.
        for (Page page : pages.subList(0, viewPager.getCurrentItem() + 1)) {
            if (page.type == ItemType.PERMISSION) {
                permissionPage = page;
            }
        }
        if (permissionPage == null) {
            return;
        }

        // Every bound permission holder is rechecked against the current grants, which updates
        // item.checked before the page is evaluated.
        for (PermissionHolder holder : permissionHolders) {
            holder.updateCheckMark();
        }

        boolean allChecked = true;
        for (Item item : permissionPage.items) {
            if (!item.checked) {
                allChecked = false;
            }
        }

        // Advancing is relative to the current pager index, not to the permission page found
        // above.
        if (allChecked) {
            goNext();
        } else {
            Toast.makeText(this, permissionPage.message, Toast.LENGTH_SHORT).show();
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is given its page here. Fragments are not restored from saved state,
            // so this is the only place a fragment receives its page.
            WelcomeFragment fragment = new WelcomeFragment();
            fragment.setPage(pages.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
