/*
 * Runs a keyword search screen with a products tab and a deals tab, type-ahead suggestions, a
 * filter screen and paged results. A search starts from the keyboard search action, a picked
 * suggestion, or the launching intent; startSearchTask builds request parameters for the current
 * tab and hands them to RensariaQueryManager with this activity as listener, and OnQueryBegin,
 * OnQueryComplete or OnQueryError then update the views. Page indexes, cached results, filters and
 * the current tab live in the DataStore singleton, which other screens share. mLoadMoreView and
 * mIsAutoLoad tell a completing query whether to replace the list or append to it, so they must be
 * set before the query starts and cleared after it ends.
 */
package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.adapters.SuggestiveAdapter;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.ICategorySearchQueryListener;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.Consts;
import com.rensaria.android.apps.lion.util.CrashReportHandler;
import com.rensaria.android.apps.lion.util.TumblerResponse;
import com.rensaria.android.apps.lion.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SearchActivity extends Activity implements OnClickListener, ICategorySearchQueryListener,
        OnItemClickListener, OnScrollListener, TextWatcher {
    private static final String TAG = SearchActivity.class.getSimpleName();
    private Button mProductsBtn;
    private Button mDealsBtn;
    private AutoCompleteTextView mSearchField;
    private View mLoadMoreView;
    private TextView mLoadingText;
    private ProgressBar mProgressBar;
    private TextView mSearchPrompt;
    private TextView mNoResults;
    private TextView mFilterText;
    private ListView mProductsList;
    /**
     * First visible row of the products list, recorded by onScroll and restored by
     * updateProductsList when the user switches back to this tab.
     */
    private int mProductListSelectedItem;
    /**
     * First visible row of the deals list, kept the same way as the products position.
     */
    private int mDealsListSelectedItem;
    /**
     * Last submitted keyword; getGenericSearchRequestParams sends it as the search term, and a tab
     * switch with no cached results searches again only when it is non-empty.
     */
    private String mKeywordSearchTerm;
    /**
     * Current tab: 100 goes with the products tab and 200 with the deals tab, as
     * highlightProductsTab and highlightDealsTab show; every search, scroll and completion
     * branches on it.
     */
    private int mSearchSelection;
    private RelativeLayout mProductsListLayout;
    private RelativeLayout mFilterInfoLayout;
    /**
     * True while an automatic follow-up page is loading; with mLoadMoreView null it marks the
     * query as an append rather than a fresh search.
     */
    private boolean mIsAutoLoad;
    /**
     * Running count of real product rows loaded by automatic paging; autoLoadResultsIfRequired
     * keeps fetching while it is below 30.
     */
    private int mNumProductResultsPerPage;
    private int mNumDealResultsPerPage;
    /**
     * Set when the intent brings a search text; it keeps the keypad hidden and stops the
     * suggestion filter until the first query completes.
     */
    private boolean mIsDefaultSearchOn;
    private SearchBoxFilter mFilter;
    private SuggestiveAdapter mSuggestiveAdapter;
    /**
     * When true, getProductSearchRequestParams also adds the selected category's query pairs; set
     * after the filter screen returns OK and cleared by every new keyword search.
     */
    private boolean mIsFilterEnabled;
    private View mDeleteTextIcon;
    /**
     * Dialog id handled by onCreateDialog and shown by OnQueryError.
     */
    private static final int ERROR_DIALOG = 100;
    /**
     * Fixed eventType value that getDealsRequestParams sends with every deals request.
     */
    private static final String DEALS_EVENT_TYPE_VALUE_PARAM = "PROMOTION|GROUPED_PROMOTION";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_view);

        // Clears cached results and sort choice so results from an earlier search never show on a
        // fresh screen.
        DataStore.getInstance().clearSearchDataCache();
        DataStore.getInstance().clearSortSelectionForSearch();
        // OnQueryComplete reads this mode back: 7 selects getFiltersMap when deciding whether to
        // store offered filter categories.
        ApplicationMode.getInstance(this).setApplicationMode(7);

        // Add crash report handler only for debug builds
        if (ApplicationMode.getInstance(SearchActivity.this).isDebugMode()) {
            CrashReportHandler.attach(SearchActivity.this);
        }

        // The filter header is inflated once and reused; it is added to and removed from the list
        // as the adapter is replaced, and its click opens the filter screen.
        mFilterInfoLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.filter_cell_layout, null);
        mFilterInfoLayout.setOnClickListener(this);

        mProductsListLayout = (RelativeLayout) findViewById(R.id.loading_results_layout);
        mSearchField = (AutoCompleteTextView) findViewById(R.id.search_box);
        mSearchField.addTextChangedListener(this);
        mFilterText = (TextView) findViewById(R.id.filterButton);
        mProductsList = (ListView) findViewById(R.id.productPaneList);
        mProgressBar = (ProgressBar) findViewById(R.id.product_image_loader);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mSearchPrompt = (TextView) findViewById(R.id.search_keyword_prompt);
        mNoResults = (TextView) findViewById(R.id.no_results_txt);
        mProductsBtn = (Button) findViewById(R.id.productsBtn);
        mDealsBtn = (Button) findViewById(R.id.dealsBtn);
        mDeleteTextIcon = findViewById(R.id.delete_text);
        mDeleteTextIcon.setOnClickListener(this);
        mProductsList.setOnItemClickListener(this);
        mProductsList.setOnScrollListener(this);

        mProductsBtn.setOnClickListener(this);
        mDealsBtn.setOnClickListener(this);
        mFilterText.setOnClickListener(this);
        TextView back = (TextView) findViewById(R.id.backButton);
        back.setOnClickListener(this);

        // Highlight the product pane by default
        mSearchSelection = 100;
        // DataStore holds the same tab value as mSearchSelection so other code reading the store
        // sees the current tab.
        DataStore.getInstance().mCurrentSelection = 100;
        highlightProductsTab();
        mFilterText.setEnabled(false);
        mIsFilterEnabled = false;

        mIsAutoLoad = false;
        mProductListSelectedItem = 0;
        mDealsListSelectedItem = 0;
        mNumProductResultsPerPage = 0;
        mNumDealResultsPerPage = 0;

        Intent intent = this.getIntent();
        int startSearchType = intent.getIntExtra("start_search_type", -1);
        String searchText = intent.getStringExtra("search_text");
        // This flag must be set before setupSearchBox, which reads it to decide whether to show
        // the keypad.
        if (!TextUtils.isEmpty(searchText)) {
            mIsDefaultSearchOn = true;
        }

        setupSearchBox();

        // Only start type 100 searches at once. The text is set after setupSearchBox attached the
        // adapter, but the filter returns nothing while mIsDefaultSearchOn is true, so no
        // suggestion list pops up.
        if (startSearchType == 100) {
            mSearchField.setText(searchText);
            mSearchField.dismissDropDown();
            hideKeypad();
            // Page index 0 means startSearchTask sends no page parameter, so the first page is
            // requested.
            DataStore.getInstance().mCurrentProductPageIndex = 0;
            mKeywordSearchTerm = searchText;
            startSearchTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keypad down when the list already has results or an intent-driven search is
        // running; otherwise the mode set in setupSearchBox applies.
        if (mProductsList.getAdapter() != null || mIsDefaultSearchOn) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keypad first, including clicks that do nothing else.
        hideKeypad();
        switch (v.getId()) {
            case R.id.backButton:
                FlurryAgent.onEvent("top_searchoptionbar_select_back");
                finish();
                break;
            case R.id.productsBtn:
                // A tab change shows the tab's cached results if any; otherwise it searches again,
                // but only when a keyword was already entered.
                if (mSearchSelection != 100) {
                    hideKeypad();
                    FlurryAgent.onEvent("top_searchoptionbar_select_product");
                    mSearchSelection = 100;
                    DataStore.getInstance().mCurrentSelection = 100;
                    mFilterText.setVisibility(View.VISIBLE);
                    highlightProductsTab();
                    Vector<ProductPaneItem> results = DataStore.getInstance().getProductSearchResults();
                    if (results != null && results.size() > 0) {
                        updateProductsList(results);
                    } else {
                        if (!TextUtils.isEmpty(mKeywordSearchTerm)) {
                            startSearchTask();
                        }
                    }
                }
                break;
            case R.id.dealsBtn:
                if (mSearchSelection != 200) {
                    hideKeypad();
                    FlurryAgent.onEvent("top_searchoptionbar_select_deal");
                    mSearchSelection = 200;
                    DataStore.getInstance().mCurrentSelection = 200;
                    // The filter control is hidden on the deals tab, since deal requests carry no
                    // filter parameters.
                    mFilterText.setVisibility(View.INVISIBLE);
                    highlightDealsTab();
                    Vector<ProductPaneItem> results = DataStore.getInstance().getDealSearchResults();
                    if (results != null && results.size() > 0) {
                        updateProductsList(results);
                    } else {
                        if (!TextUtils.isEmpty(mKeywordSearchTerm)) {
                            startSearchTask();
                        }
                    }
                }
                break;
            case R.id.filterButton:
            // The filter button and the header cell both open the filter screen; request code 11
            // is handled in onActivityResult.
            case R.id.filterInfoLayout:
                FlurryAgent.onEvent("top_searchoptionbar_select_filter");
                Intent i = new Intent(SearchActivity.this, FilterResultsActivity.class);
                startActivityForResult(i, 11);
                break;
            case R.id.delete_text:
                // Clearing the text also fires afterTextChanged, which hides the erase icon as
                // well.
                mSearchField.setText("");
                mDeleteTextIcon.setVisibility(View.GONE);

                FlurryAgent.onEvent("top_searchtextbox_erase");
                break;
            default:
                break;
        }
    }

    /**
     * Advances the current tab's page index before searching, because startSearchTask reads that
     * index to build the page or start parameter.
     */
    private void startLoadMoreTask() {
        switch (mSearchSelection) {
            case 100:
                DataStore.getInstance().mCurrentProductPageIndex++;
                break;
            case 200:
                DataStore.getInstance().mCurrentDealsPageIndex++;
                break;
            default:
                break;
        }
        startSearchTask();
    }

    // ------------------------------------------------- Dialog methods
    // ----------------------------------------------
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for unknown ids, leaving the platform to handle them.
        Dialog dialog = null;

        switch (id) {
            case ERROR_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so the user must press OK, which ends this
                // screen.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.landingpage_loading_error));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removing the dialog makes the next showDialog build a fresh one.
                        removeDialog(ERROR_DIALOG);
                        finish();
                    }
                });

                dialog = builder.create();
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the filter screen started from onClick.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    // A changed filter restarts paging from the first page with a zero per-page
                    // count.
                    DataStore.getInstance().mCurrentProductPageIndex = 0;
                    DataStore.getInstance().mProductResultsPerPage = 0;
                    mIsFilterEnabled = true;
                    // The header is removed so populateProductsList can add it again without
                    // adding it twice.
                    mProductsList.removeHeaderView(mFilterInfoLayout);
                    startSearchTask();
                }
                // The keypad is hidden whether or not the filter screen returned OK.
                hideKeypad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the first visible row per tab so each tab's scroll position survives switching.
        switch (mSearchSelection) {
            case 100:
                mProductListSelectedItem = firstVisibleItem;
                break;
            case 200:
                mDealsListSelectedItem = firstVisibleItem;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void OnQueryBegin() {
        Log.d(TAG, "Querying server for product information.......");
        // Tabs stay disabled until the query ends, because the completion routes results by
        // mSearchSelection and a tab change mid-query would send them to the wrong list.
        disableTabButtons();
        if (mSearchSelection == 100) {
            mFilterText.setEnabled(false);
        }
        if (mSearchPrompt.getVisibility() == View.VISIBLE) {
            mSearchPrompt.setVisibility(View.GONE);
            mProductsListLayout.setBackgroundResource(R.color.results_list_bkgd);
        }

        // A fresh search shows the full-screen progress; a tapped load-more row swaps its text for
        // a spinner. An automatic load shows neither here, since autoLoadResultsIfRequired already
        // marked the adapter as loading.
        if ((mLoadMoreView == null && !mIsAutoLoad)) {
            displayQueryProgress();
        } else if (mLoadMoreView != null) {
            TextView view = (TextView) mLoadMoreView.findViewById(R.id.loadMoreText);
            view.setVisibility(View.GONE);
            LinearLayout progressLayout = (LinearLayout) mLoadMoreView.findViewById(R.id.progressLayout);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void OnQueryComplete(Object categories, Object nlas, Object productPaneObjects) {
        Log.d(TAG, "Successfully completed running the query.........");
        // After the first completion the intent search is over, so suggestions work again.
        mIsDefaultSearchOn = false;
        enableTabButtons();
        if (mSearchSelection == 100) {
            // With no filter categories returned, the filter control is enabled on a fresh search
            // only when filters are selected or sort is on; on a load-more it is always enabled.
            if (nlas == null) {
                if ((mLoadMoreView == null)) {
                    List<WheelObj> nlaList = DataStore.getInstance().getAllSelectedFilters();
                    if ((nlaList != null && nlaList.size() > 0) || DataStore.getInstance().isSortForSearchEnabled()) {
                        mFilterText.setEnabled(true);
                    }
                } else {
                    mFilterText.setEnabled(true);
                }
            } else {
                // The nlas map is expected to hold the categories under the key "nlas".
                Map<String, Vector<WheelObj>> nlasMap = (Map<String, Vector<WheelObj>>) ((Map<String, Object>) nlas)
                        .get("nlas");
                if (nlasMap != null && nlasMap.size() > 0) {
                    mFilterText.setEnabled(true);
                    Map<String, WheelObj> selectedNLA = null;
                    int mode = ApplicationMode.getInstance(this).getApplicationMode();
                    if (mode == 7) {
                        selectedNLA = DataStore.getInstance().getFiltersMap();
                    } else if (mode == 2) {
                        selectedNLA = DataStore.getInstance().getShopFiltersMap();
                    }

                    // Offered categories are stored only when the user has no selection for the
                    // current mode, so a chosen filter set is not overwritten.
                    if (selectedNLA == null || selectedNLA.isEmpty()) {
                        DataStore.getInstance().setNlaCategories(nlasMap);
                    }
                } else {
                    List<WheelObj> nlaList = DataStore.getInstance().getAllSelectedFilters();
                    if ((nlaList != null && nlaList.size() > 0) || DataStore.getInstance().isSortForSearchEnabled()) {
                        mFilterText.setEnabled(true);
                    }
                }

            }
        }

        // Category lists are stored for the filter screen, and a default leaf category is chosen
        // only if none is selected yet.
        if (categories != null) {
            Vector<Vector<WheelObj>> categoriesList = ((Map<String, Vector<Vector<WheelObj>>>) categories)
                    .get("categories");
            if (categoriesList != null && categoriesList.size() > 0) {
                DataStore.getInstance().setTumblerCategories(categoriesList);
                if (DataStore.getInstance().getSelectedCategory() == null) {
                    DataStore.getInstance().setSelectedCategory(Utils.getLeafNodeSelectedCategory(categoriesList));
                }
            }
        } else if ((mLoadMoreView == null)) {
            DataStore.getInstance().clearTumblerCategories();
        }

        // Any payload that is not a TumblerResponse, including null, is treated as an error.
        if (productPaneObjects != null && productPaneObjects instanceof TumblerResponse) {
            TumblerResponse response = (TumblerResponse) productPaneObjects;
            Vector<ProductPaneItem> productsList = response.getResultList();
            if (productsList != null && productsList.size() > 0) {
                populateProductsList(response.getTotalNumOfResults(), productsList);
                // Appended or fresh, a non-empty page may trigger the next automatic page.
                autoLoadResultsIfRequired(productsList.size());
            } else {
                // An empty fresh search clears the tab's cache, resets the product page index,
                // drops the header and shows the no-results text.
                if (mLoadMoreView == null && !mIsAutoLoad) {
                    switch (mSearchSelection) {
                        case 100:
                            DataStore.getInstance().clearProductSearchResults();
                            DataStore.getInstance().mCurrentProductPageIndex = 0;
                            break;
                        case 200:
                            DataStore.getInstance().clearDealSearchResults();
                            break;
                        default:
                            break;
                    }
                    if (mProductsList.getHeaderViewsCount() > 0) {
                        mProductsList.removeHeaderView(mFilterInfoLayout);
                    }
                    displayNoResults();
                } else {
                    // An empty page on a load-more removes the trailing dummy row from both the
                    // adapter and the cached vector, so no more pages are offered, then stops the
                    // spinner.
                    ListAdapter adapter = mProductsList.getAdapter();
                    if (adapter != null) {
                        BaseAdapter baseAdapter = null;
                        // The products list is wrapped in a HeaderViewListAdapter because of the
                        // filter header; the deals list is not.
                        if (adapter instanceof HeaderViewListAdapter) {
                            baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                        } else {
                            baseAdapter = (BaseAdapter) adapter;
                        }

                        if (baseAdapter instanceof BrowseListAdapter) {
                            ((BrowseListAdapter) baseAdapter).removeDummyItem();
                            switch (mSearchSelection) {
                                case 100:
                                    Utils.removeDummyItem(DataStore.getInstance().getProductSearchResults());
                                    break;
                                case 200:
                                    Utils.removeDummyItem(DataStore.getInstance().getDealSearchResults());
                                    break;
                                default:
                                    break;
                            }
                            ((BrowseListAdapter) baseAdapter).setLoadMoreTaskRunning(false);
                            ((BrowseListAdapter) baseAdapter).notifyDataChanged();
                        }
                    }

                    // Both append markers are cleared so the next query counts as fresh unless set
                    // again.
                    mIsAutoLoad = false;
                    mLoadMoreView = null;
                }
            }
        } else {
            OnQueryError();
        }
        mSearchField.dismissDropDown();
    }

    @Override
    public void OnQueryError() {
        Log.e(TAG, "Error encountered while querying server........");

        // On an append the current list stays on screen; only a fresh search is replaced by the
        // no-results text. The dialog follows in both cases.
        if ((mLoadMoreView == null) && !mIsAutoLoad) {
            displayNoResults();
        }
        mSearchField.dismissDropDown();
        showDialog(ERROR_DIALOG);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        ListAdapter adapter = mProductsList.getAdapter();
        if (adapter != null) {
            int idx = -1;
            ProductPaneItem object = null;
            // With the header present, position 0 is the header, so list positions shift by one:
            // tapping position 3 reads wrapped item 2. Tapping the header leaves object null and
            // nothing happens here.
            if (adapter instanceof HeaderViewListAdapter) {
                if (position > 0) {
                    idx = position - 1;
                    object = (ProductPaneItem) ((HeaderViewListAdapter) adapter).getWrappedAdapter().getItem(idx);
                }
            } else {
                idx = position;
                object = (ProductPaneItem) adapter.getItem(idx);
            }

            if (object != null) {
                // A dummy item is the load-more row; remembering its view marks the next
                // completion as an append and lets OnQueryBegin show a spinner in it.
                if (object.isDummy()) {
                    // Launch a task to load more items if it is a dummy
                    // object
                    mLoadMoreView = view;
                    startLoadMoreTask();
                } else {
                    Intent i = new Intent(SearchActivity.this, ProductDetailsActivity.class);
                    // The index is into the tab's result list, passed with the tab value.
                    i.putExtra("selected_pos", idx);
                    i.putExtra("search_type", mSearchSelection);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Rebuilds the list from cached results when switching tabs: products get the header and their
     * saved scroll position, deals get no header and theirs.
     */
    private void updateProductsList(Vector<ProductPaneItem> results) {
        BrowseListAdapter listAdapter = null;
        switch (mSearchSelection) {
            case 100:
                listAdapter = new BrowseListAdapter(SearchActivity.this, results, mSearchSelection);
                setProductsListHeader();
                // The adapter is cleared before adding the header because older ListView versions
                // only accept header views while no adapter is set.
                mProductsList.setAdapter(null);
                mProductsList.addHeaderView(mFilterInfoLayout);
                mProductsList.setAdapter(listAdapter);
                mProductsList.setSelection(mProductListSelectedItem);
                break;
            case 200:
                listAdapter = new BrowseListAdapter(SearchActivity.this, results, mSearchSelection);
                mProductsList.removeHeaderView(mFilterInfoLayout);
                mProductsList.setAdapter(listAdapter);
                mProductsList.setSelection(mDealsListSelectedItem);
                break;
            default:
                break;
        }

        if (mNoResults.getVisibility() == View.VISIBLE) {
            mNoResults.setVisibility(View.GONE);
        }
        if (mProductsList.getVisibility() != View.VISIBLE) {
            mProductsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With filters selected, the header shows the result count with sort on one line and a filter
     * summary on another; without filters, only a centred result line is shown.
     */
    private void setProductsListHeader() {
        List<WheelObj> filters = DataStore.getInstance().getAllSelectedFilters();
        DataStore store = DataStore.getInstance();

        TextView resultsInfo = (TextView) mFilterInfoLayout.findViewById(R.id.results_info);
        TextView filterInfo = (TextView) mFilterInfoLayout.findViewById(R.id.filter_info);
        TextView centerText = (TextView) mFilterInfoLayout.findViewById(R.id.results_info_center);

        if (filters != null && filters.size() > 0) {
            resultsInfo.setText(Utils.getFormattedResultsInfoString(this, store.getTotalProductResultsAvailable(),
                    store.getSortSelectionForSearch()));
            filterInfo.setText(Utils.getFormattedFilterString(this, filters));

            resultsInfo.setVisibility(View.VISIBLE);
            filterInfo.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.GONE);
        } else {
            filterInfo.setVisibility(View.GONE);
            resultsInfo.setVisibility(View.GONE);

            centerText.setText(Utils.getFormattedResultsInfoString(this, store.getTotalProductResultsAvailable(),
                    store.getSortSelectionForSearch()));
            centerText.setVisibility(View.VISIBLE);
        }

    }

    private void disableTabButtons() {
        mProductsBtn.setEnabled(false);
        mDealsBtn.setEnabled(false);
    }

    private void enableTabButtons() {
        mProductsBtn.setEnabled(true);
        mDealsBtn.setEnabled(true);
    }

    private void highlightProductsTab() {
        mProductsBtn.setBackgroundResource(R.drawable.search_products_btn_selected);
        mDealsBtn.setBackgroundResource(R.drawable.search_reviews_btn);
    }

    private void highlightDealsTab() {
        mDealsBtn.setBackgroundResource(R.drawable.search_reviews_btn_selected);
        mProductsBtn.setBackgroundResource(R.drawable.search_products_btn);
    }

    private void startSearchTask() {
        switch (mSearchSelection) {
            case 100:
                Map<String, Object> params = getProductSearchRequestParams();
                if (params != null && params.size() != 0) {
                    // Page 0 sends no page parameter; later pages send the product page index.
                    if (DataStore.getInstance().mCurrentProductPageIndex > 0) {
                        params.put(getString(R.string.page),
                                Integer.toString(DataStore.getInstance().mCurrentProductPageIndex));
                    }
                    startProductSearchTask(params);
                } else {
                    OnQueryError();
                }
                break;
            case 200:
                Map<String, Object> dealsParams = getDealsRequestParams();
                if (dealsParams != null && dealsParams.size() != 0) {
                    // Deal pages after the first send DataStore's item start offset rather than
                    // the page index.
                    if (DataStore.getInstance().mCurrentDealsPageIndex > 0) {
                        dealsParams.put(getString(R.string.start_param),
                                Integer.toString(DataStore.getInstance().mDealsItemStartIndex));
                    }
                    startDealsTask(dealsParams);
                } else {
                    OnQueryError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a suggestion request for at most 5 completions of the typed text.
     */
    private Map<String, Object> getSuggestionRequestParams(CharSequence text) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(getString(R.string.suggest), getString(R.string.complete));
        map.put(getString(R.string.perpage), "5");
        map.put(getString(R.string.search), text.toString());
        return map;
    }

    /**
     * Wires the suggestion adapter and filter, the keyboard search action, suggestion picks and
     * cursor handling, and picks the initial keypad state.
     */
    private void setupSearchBox() {
        mFilter = new SearchBoxFilter();
        mSuggestiveAdapter = new SuggestiveAdapter(this);
        mSuggestiveAdapter.setFilter(mFilter);
        mSearchField.setAdapter(mSuggestiveAdapter);

        mSearchField.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean isEventHandled = false;
                // Only the search action is handled; returning false for other actions or blank
                // text leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    mSearchField.dismissDropDown();

                    String searchTerm = view.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchTerm)) {
                        // A new keyword starts from scratch: caches, sort, tab, per-page counters,
                        // auto-load and the category filter are all reset to the products tab.
                        DataStore.getInstance().clearSearchDataCache();
                        DataStore.getInstance().clearSortSelectionForSearch();
                        DataStore.getInstance().mCurrentSelection = 100;

                        highlightProductsTab();
                        mFilterText.setVisibility(View.VISIBLE);
                        mFilterText.setEnabled(false);
                        mSearchSelection = 100;
                        mNumProductResultsPerPage = 0;
                        mNumDealResultsPerPage = 0;
                        mIsAutoLoad = false;
                        mIsFilterEnabled = false;

                        mKeywordSearchTerm = searchTerm;

                        hideKeypad();
                        // The cursor is hidden after a search and shown again when the field is
                        // tapped.
                        mSearchField.setCursorVisible(false);

                        // The header is removed so populateProductsList can add it once for the
                        // new results.
                        if (mProductsList.getHeaderViewsCount() > 0) {
                            mProductsList.removeHeaderView(mFilterInfoLayout);
                        }
                        startSearchTask();
                        isEventHandled = true;
                    }
                }
                return isEventHandled;
            }

        });

        // Picking a suggestion runs the same reset and search as the keyboard action, using the
        // suggestion's text without trimming.
        mSearchField.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                mSearchField.dismissDropDown();
                String searchTerm = ((TextView) view).getText().toString();
                if (!TextUtils.isEmpty(searchTerm)) {
                    DataStore.getInstance().clearSearchDataCache();
                    DataStore.getInstance().clearSortSelectionForSearch();
                    DataStore.getInstance().mCurrentSelection = 100;

                    highlightProductsTab();
                    mFilterText.setVisibility(View.VISIBLE);
                    mFilterText.setEnabled(false);
                    mSearchSelection = 100;
                    mNumProductResultsPerPage = 0;
                    mNumDealResultsPerPage = 0;
                    mIsAutoLoad = false;
                    mIsFilterEnabled = false;

                    mKeywordSearchTerm = searchTerm;

                    hideKeypad();
                    mSearchField.setCursorVisible(false);

                    if (mProductsList.getHeaderViewsCount() > 0) {
                        mProductsList.removeHeaderView(mFilterInfoLayout);
                    }
                    startSearchTask();
                    FlurryAgent.onEvent("typeahead_list_select_item");

                }
            }
        });

        mSearchField.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchField.setCursorVisible(true);
            }
        });

        // The keypad opens with the screen unless an intent search is running.
        if (!mIsDefaultSearchOn) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Combines the keyword, the sort choice when enabled, and each selected filter's query string
     * split into key/value pairs.
     */
    private Map<String, Object> getProductSearchRequestParams() {
        Map<String, Object> map = getGenericSearchRequestParams();
        if (DataStore.getInstance().isSortForSearchEnabled()) {
            map.put(getString(R.string.psort), Integer.toString(DataStore.getInstance().getSortSelectionForSearch()));
        }

        String[] tokens = null;
        List<WheelObj> filters = DataStore.getInstance().getAllSelectedFilters();

        if (mIsFilterEnabled) {
            filters.add(DataStore.getInstance().getSelectedCategory());
        }

        if (filters != null && filters.size() > 0) {
            for (WheelObj object : filters) {
                if (object != null) {
                    // A filter query like "cat=12&brand=5" becomes map entries cat→12 and brand→5;
                    // a piece without exactly one '=' is skipped, and a later filter with the same
                    // key overwrites the earlier value.
                    tokens = object.getQuery().split("&");
                    for (String s : tokens) {
                        String[] subTokens = s.split("=");
                        if (subTokens != null && subTokens.length == 2) {
                            map.put(subTokens[0], subTokens[1]);
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * Deal requests add a fixed sort value of "1" and the deals event type; they never carry
     * filters.
     */
    private Map<String, Object> getDealsRequestParams() {
        Map<String, Object> map = getGenericSearchRequestParams();
        map.put(getString(R.string.sort_by_param), "1");
        map.put(getString(R.string.eventType_param), DEALS_EVENT_TYPE_VALUE_PARAM);
        return map;
    }

    /**
     * Every request carries the keyword and the publisher id.
     */
    private Map<String, Object> getGenericSearchRequestParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(getString(R.string.search), mKeywordSearchTerm);
        map.put("pubid", Consts.PUBLISHER_ID);
        return map;
    }

    private void startProductSearchTask(Map<String, Object> reqParams) {
        // The activity is passed both as context and as the listener that receives OnQueryBegin
        // and the completion callbacks.
        RensariaQueryManager.getInstance().fetchSearchResults(this, this, reqParams);
    }

    private void startDealsTask(Map<String, Object> reqParams) {
        RensariaQueryManager.getInstance().fetchDealsInfo(this, this, reqParams);
    }

    /**
     * Supplies suggestion results for the search field's drop-down.
     */
    private class SearchBoxFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // This text is what the field receives when a suggestion is chosen.
            return resultValue.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults results = null;
            if (!TextUtils.isEmpty(sequence) && !mIsDefaultSearchOn) { 
                String[] values = RensariaQueryManager.getInstance().fetchSearchSuggestions(
                        getSuggestionRequestParams(sequence));
                if (values != null && values.length > 0) {
                    results = new FilterResults();
                    results.values = values;
                    results.count = (values != null ? values.length : 0);
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence sequence, FilterResults results) {
            if (mSuggestiveAdapter != null) {
                mSuggestiveAdapter.clear();
            }

            if (results != null) {
                String[] resultsList = (String[]) results.values;

                if (resultsList != null && resultsList.length > 0 && mSuggestiveAdapter != null) {
                    for (String item : resultsList) {
                        // strip the first and last characters
                        Log.d("Suggestion Item", item);
                        if(item != null && item.length() > 0){
                        item = item.substring(1, item.length() - 1);
                        mSuggestiveAdapter.add(item);
                        }
                    }

                    mSuggestiveAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void hideKeypad() {
        // Uses the search field's window token, so the keypad is hidden for the window holding
        // that field.
        InputMethodManager inputManager = (InputMethodManager) mSearchField.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        }
    }

    /**
     * A fresh search hides the list and no-results text and shows the loading text and spinner.
     */
    private void displayQueryProgress() {
        mNoResults.setVisibility(View.GONE);
        mProductsList.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the no-results text, hiding the list and both loading views.
     */
    private void displayNoResults() {
        mNoResults.setVisibility(View.VISIBLE);
        mProductsList.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Either replaces the current tab's list with a new first page or appends a page to the
     * existing adapter, keeping DataStore's cache in step.
     */
    private void populateProductsList(int totalResults, Vector<ProductPaneItem> productsList) {
        BrowseListAdapter listAdapter = null;
        BrowseListAdapter baseAdapter = null;

        DataStore store = DataStore.getInstance();
        ListAdapter adapter = mProductsList.getAdapter();
        switch (mSearchSelection) {
            case 100:

                // A fresh products page stores the total count and the results, rebuilds the
                // header and sets a new adapter; clearing the old adapter first lets the header be
                // added.
                if (mLoadMoreView == null && !mIsAutoLoad) {
                    listAdapter = new BrowseListAdapter(SearchActivity.this, productsList, mSearchSelection);
                    store.setTotalProductResultsAvailable(totalResults);
                    store.setProductSearchResults(productsList);
                    setProductsListHeader();
                    if (adapter != null) {
                        mProductsList.setAdapter(null);
                    }
                    mProductsList.addHeaderView(mFilterInfoLayout);
                    mProductsList.setAdapter(listAdapter);
                } else {
                    // On an append the products adapter is always wrapped because the header is
                    // present, so the wrapped BrowseListAdapter is unwrapped before adding rows.
                    baseAdapter = (BrowseListAdapter) (((HeaderViewListAdapter) adapter).getWrappedAdapter());
                    baseAdapter.addToList(productsList);
                    baseAdapter.setLoadMoreTaskRunning(false);
                    mIsAutoLoad = false;
                    store.addAllProductSearchResults(productsList);
                    baseAdapter.notifyDataSetChanged();
                }

                break;
            case 200:
                if (mLoadMoreView == null && !mIsAutoLoad) {
                    listAdapter = new BrowseListAdapter(SearchActivity.this, productsList, mSearchSelection);
                    store.setTotalDealsAvailable(totalResults);
                    store.setDealSearchResults(productsList);
                    mProductsList.removeHeaderView(mFilterInfoLayout);
                    mProductsList.setAdapter(listAdapter);
                } else {
                    // The deals list has no header, so its adapter is used directly.
                    baseAdapter = (BrowseListAdapter) adapter;
                    baseAdapter.addToList(productsList);
                    baseAdapter.setLoadMoreTaskRunning(false);
                    mIsAutoLoad = false;
                    store.addAllDealSearchResults(productsList);
                    baseAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

        // After a fresh page the loading views give way to the list; after a tapped load-more,
        // only the tapped-row marker is cleared.
        if (mLoadMoreView == null && !mIsAutoLoad) {
            mNoResults.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mProductsList.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView = null;
        }
    }

    private void autoLoadResultsIfRequired(int numResults) {
        DataStore store = DataStore.getInstance();
        switch (mSearchSelection) {
            case 100:
                if (store.mIsMoreProductsAvailable) {
                    // Each page includes one dummy load-more row, so one is subtracted. With pages
                    // of 11 rows the count goes 10, 20, 30: the first two trigger another page and
                    // 30 stops.
                    mNumProductResultsPerPage += numResults - 1; // 1 less
                                                                 // because of
                                                                 // dummy
                    if (mNumProductResultsPerPage < 30) {
                        // The adapter is flagged as loading before the next page starts so the
                        // load-more row shows progress.
                        mIsAutoLoad = true;
                        BrowseListAdapter adapter = (BrowseListAdapter) ((HeaderViewListAdapter) mProductsList
                                .getAdapter()).getWrappedAdapter();
                        adapter.setLoadMoreTaskRunning(true);
                        adapter.notifyDataSetChanged();
                        startLoadMoreTask();
                    }
                } else {
                    // When no more products exist the counter resets, so a later search starts
                    // counting from zero.
                    mNumProductResultsPerPage = 0;
                }
                break;
            case 200:
                if (store.mIsMoreDealsAvailable) {
                    mNumDealResultsPerPage += numResults - 1; // 1 less
                                                              // because of
                                                              // dummy
                    if (mNumDealResultsPerPage < 30) {
                        mIsAutoLoad = true;
                        BrowseListAdapter adapter = (BrowseListAdapter) mProductsList.getAdapter();
                        adapter.setLoadMoreTaskRunning(true);
                        adapter.notifyDataSetChanged();
                        startLoadMoreTask();
                    }
                } else {
                    mNumDealResultsPerPage = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so its events are only sent
        // while the screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onEvent("top_searchbar_enter_keyword", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The erase icon is shown only while the field holds text.
        if (s.toString().length() > 0) {
            mDeleteTextIcon.setVisibility(View.VISIBLE);
        } else {
            mDeleteTextIcon.setVisibility(View.GONE);
        }
    }
}
