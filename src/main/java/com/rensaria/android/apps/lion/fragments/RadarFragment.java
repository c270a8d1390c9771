/*
 * Shows the signed-in buyer's radar list and lets the buyer open or delete entries. Each screen
 * state (loading, not logged in, empty, list) is a separately inflated view, and the ViewFlipper
 * is cleared and given one of them at each switch. turnOn starts the flow: it shows the loading
 * view and asks RensariaQueryManager to fetch, and the fetch callback then swaps in the list or
 * the empty view. Taps open product details or a search, and a context menu deletes an entry. A
 * successful login started from here calls turnOn again.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.LoginActivity;
import com.rensaria.android.apps.lion.ProductDetailsActivity;
import com.rensaria.android.apps.lion.ProductShoppingActivity;
import com.rensaria.android.apps.lion.SearchActivity;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.IFetchRadarItemInterface;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.RensariaRadarQueryInterface;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.RensariaRadarRequestObj;
import com.rensaria.android.apps.lion.util.RadarItem;
import com.rensaria.android.apps.lion.util.Utils;

import java.security.SignatureException;
import java.util.HashMap;
import java.util.Vector;

public class RadarFragment extends Fragment implements
        IFetchRadarItemInterface, AdapterView.OnItemClickListener, View.OnClickListener,
        RensariaRadarQueryInterface {

    private final static String TAG = RadarFragment.class.getSimpleName();
    /**
     * Set in onAttach. The cast requires the host to be a ProductShoppingActivity and throws
     * ClassCastException otherwise.
     */
    private ProductShoppingActivity mActivity;
    private ListView mListView;
    private View mListViewParent;
    /**
     * Holds only the current state view. Every state change calls removeAllViews, addView and
     * showNext, in that order.
     */
    private ViewFlipper mViewFlipper;
    private View mLoadingView;
    private View mNotLoggedInView;
    private View mLoggedInButNoItemsOnRadar;
    /**
     * Starts false. processConnectivityCheck sets it once and this class never resets it, so after
     * one successful check, later calls skip the network test.
     */
    private boolean mIsConnectivityAvailable;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = (ProductShoppingActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps the whole host window's screen on. Nothing in this class clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every state view is inflated with attachToRoot false so it can be added to the flipper
        // later. The flipper stays empty until turnOn runs.
        mViewFlipper = (ViewFlipper) inflater.inflate(R.layout.view_flipper,
                container, false);

        mLoadingView = inflater.inflate(R.layout.radar_layout, container,
                false);

        mNotLoggedInView = inflater.inflate(R.layout.not_logged_in, container,
                false);
        // Login button clicks go to onClick, which starts LoginActivity for a result.
        View loginBtn = mNotLoggedInView.findViewById(R.id.loginbttn);
        loginBtn.setOnClickListener(this);

        mLoggedInButNoItemsOnRadar = inflater.inflate(
                R.layout.logged_in_no_radar_items, container, false);

        mListViewParent = inflater
                .inflate(R.layout.radar_list_view, container, false);
        mListView = (ListView) mListViewParent.findViewById(R.id.radar_list);
        mListView.setOnItemClickListener(this);

        // Publishes this fragment's manager through a static field of the activity, where any code
        // reading that field shares it.
        ProductShoppingActivity.fgMgr = getFragmentManager();

        return mViewFlipper;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns true when connectivity was found now or on an earlier call. Otherwise it shows the
     * activity's dialog 101 and returns false, so each failing call shows the dialog again.
     */
    private boolean processConnectivityCheck() {
        if (!mIsConnectivityAvailable) {
            if (Utils.isConnectivityAvailable(mActivity)) {
                mIsConnectivityAvailable = true;
            }
            else {
                mActivity.showDialog(101);
            }
        }
        return mIsConnectivityAvailable;
    }

    /**
     * Must run after onCreateView, because it uses the views inflated there. A non-empty stored
     * login leads to a fetch, and the loading view stays until OnFetchRadarItemsQueryComplete
     * replaces it.
     */
    public void turnOn() {
        mViewFlipper.removeAllViews();
        mViewFlipper.addView(this.mLoadingView);
        mViewFlipper.showNext();
        if (UserPreferences.getLoggedInUser(mActivity).length() > 0) {
            String buyerId = UserPreferences.getBuyerId(mActivity);
            BrowseListAdapter bAdapter = (BrowseListAdapter) mListView
                    .getAdapter();
            // Clears the old list's data before refetching. The adapter is null until the first
            // non-empty fetch sets one.
            if (bAdapter != null) {
                bAdapter.removeProductResultsList();
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            // If signing fails, the stack trace is printed and the map carries no token, but the
            // fetch is still sent.
            try {
                map.put("token", TokenGenerator.generateTokenWithBuyerId(buyerId));
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            map.put("buyerid", buyerId);
            // The query manager receives the activity both as its own argument and inside the map
            // under the key context.
            map.put("context", mActivity);
            RensariaQueryManager.getInstance().fetchFromRadar(mActivity, this,
                    map);
        }
        else {
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(this.mNotLoggedInView);
            mViewFlipper.showNext();
        }

    }

    @Override
    public void OnFetchRadarItemsQueryComplete(Object radarItems) {
        Log.d(TAG, "Radar Items fetched [" + radarItems + "]");

        @SuppressWarnings({ "unchecked" })
        Vector<ProductPaneItem> resultSet = (Vector<ProductPaneItem>) radarItems;
        if (resultSet != null && resultSet.size() > 0) {
            // Records, under the current buyer id, each product title id not already marked as on
            // radar.
            for (ProductPaneItem prItem : resultSet) {
                if (!UserPreferences.isItemOnRadar(mActivity,
                        prItem.getProductTitleId())) {
                    UserPreferences.saveRadarItemWithBuyerId(mActivity,
                            UserPreferences.getBuyerId(mActivity),
                            prItem.getProductTitleId());
                }
            }
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(this.mListViewParent);
            // A fresh adapter replaces any earlier one on each non-empty fetch.
            BrowseListAdapter bAdapter = new BrowseListAdapter(mActivity,
                    resultSet, 1235);
            mListView.setAdapter(bAdapter);
            bAdapter.notifyDataChanged();
            mViewFlipper.showNext();
            // Registers the list for the long-press menu built in onCreateContextMenu.
            registerForContextMenu(this.mListView);
        }
        else {
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(this.mLoggedInButNoItemsOnRadar);
            mViewFlipper.showNext();
            UserPreferences.removeRadarItemsForBuyerId(mActivity);
        }

    }

    @Override
    public void OnFetchRadarItemsQueryError() {
        Log.d(TAG, "Failure in fetching Radar Items");
        mViewFlipper.removeAllViews();
        mViewFlipper.addView(this.mLoggedInButNoItemsOnRadar);
        mViewFlipper.showNext();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Looks up the tapped item by its position in the adapter's results list.
        BrowseListAdapter bAdapter = ((BrowseListAdapter) mListView.getAdapter());
        Vector<ProductPaneItem> resultList = bAdapter.getProductResultsList();
        ProductPaneItem prItem = resultList.get(position);
        RadarItem radarItem = prItem.getRadarItem();
        Intent i = null;
        // type 1: price radar item, anything else: search radar item
        if (radarItem.mRadarType == 1) {
            // The position goes into the intent as selected_pos, while the full result list goes
            // to DataStore rather than into the intent.
            i = new Intent(mActivity, ProductDetailsActivity.class);
            i.putExtra("selected_pos", position);
            ApplicationMode.getInstance(null).setApplicationMode(7);
            i.putExtra("search_type", 300);
            DataStore.getInstance().setProductSearchResults(resultList);
            FlurryAgent.onEvent("radar_price_alert_radar_item_selected");
            startActivity(i);
        }
        else {
            // Search items start SearchActivity from the activity's static self reference. Plus
            // signs in the stored keyword become spaces, so "red+shoes" is searched as "red
            // shoes".
            i = new Intent(ProductShoppingActivity.self, SearchActivity.class);
            String searchKeyword = radarItem.mSearchKeyword;
            if (searchKeyword != null && searchKeyword.contains("+")) {
                searchKeyword = searchKeyword.replace('+', ' ');
            }
            i.putExtra("search_text", searchKeyword);
            i.putExtra("start_search_type", 100);
            FlurryAgent.onEvent("radar_search_keyword_item_selected");
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 13 here must match the case in onActivityResult.
            case R.id.loginbttn:
                Intent i = new Intent(mActivity, LoginActivity.class);
                FlurryAgent.onEvent("radar_login");
                this.startActivityForResult(i, 13);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
                // Only RESULT_OK reloads the radar through turnOn. A cancelled login keeps the
                // not-logged-in view.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        turnOn();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        int id = v.getId();
        // Only the radar list gets a menu, and it holds a single Delete item with id 0.
        if (id == mListView.getId()) {
            menu.setHeaderTitle("Delete Item");
            menu.add(0, 0, 0, "Delete");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item deletes the row at the long-pressed position, since the menu holds
        // only Delete. The cast assumes the menu came from an AdapterView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Log.d(TAG, "Delete Item Selected");
        deleteRadarItem(info.position);
        return true;
    }

    /**
     * Sends the server delete and updates the list immediately, without waiting for the reply.
     * Search radar items (type 2) are deleted by radar id with HTTP_PUT; all others by product id
     * with HTTP_POST.
     */
    private void deleteRadarItem(int selPostion) {
        FlurryAgent.onEvent("radar_delete_from_radar", null);
        final BrowseListAdapter bAdapter = ((BrowseListAdapter) mListView
                .getAdapter());
        ProductPaneItem pItem = (ProductPaneItem) bAdapter.getItem(selPostion);
        RadarItem radarItem = pItem.getRadarItem();
        HashMap<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("type", RensariaRadarRequestObj.REQ_TYPE_DEL);
        // Both branches below replace this -1 start value.
        int req = -1;
        if (radarItem.mRadarType == 2) {
            req = AbstractRequestObject.HTTP_PUT;
            reqMap.put("radarid", radarItem.mRadarId);
        }
        else {
            req = AbstractRequestObject.HTTP_POST;
            reqMap.put("prodid", "" + radarItem.mProductId);
        }
        reqMap.put("context", mActivity);
        try {
            // Uses the token without a buyer id, unlike turnOn. A signing failure leaves the token
            // out, and the request is still sent.
            reqMap.put("token", TokenGenerator.generateToken());
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        RensariaQueryManager.getInstance().radarRequest(mActivity, this, reqMap,
                req);
        // Removes the row from the adapter's list at the same position that was used to read the
        // item.
        Vector<ProductPaneItem> results = bAdapter.getProductList();
        results.remove(selPostion);
        bAdapter.notifyDataChanged();
        // Keeps the stored radar ids in step with the visible list.
        UserPreferences.removeProductFromBuyerRadarList(mActivity, pItem.getProductTitleId());
        // Removing the last row switches to the empty view; for example, deleting the only item
        // leaves size 0.
        if (results.size() <= 0) {
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(this.mLoggedInButNoItemsOnRadar);
            mViewFlipper.showNext();
        }
    }

    /**
     * Left empty: this class does not act on the delete request's start, reply or error.
     */
    @Override
    public void onRadarQueryBegin() {

    }

    @Override
    public void onRadarQueryComplete(Object response) {

    }

    @Override
    public void onRadarQueryError() {

    }
}
