/*
 * Drives a drill-down from shopping categories to product lists inside one ViewFlipper that works
 * as a stack. The host activity implements OnFragmentEventListener: this fragment asks it to start
 * queries (onTaskBegin, onProductItemClick, onLoadMoreTaskBegin), and the host reports back
 * through onQueryBegin, onQueryError and onQueryComplete. mCurrentTopViewIdx marks the top flipper
 * child, and each completed query replaces that child with a category list, a product list or an
 * empty view. Search results, filters, sort and paging are shared through the DataStore singleton.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.FilterResultsActivity;
import com.rensaria.android.apps.lion.ProductDetailsActivity;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.adapters.CategoryListAdapter;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;
import com.rensaria.android.apps.lion.util.TumblerResponse;
import com.rensaria.android.apps.lion.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ProductShoppingFragment extends Fragment {

	/**
	 * Stays null when the host does not implement the interface, and every callback site checks
	 * for that.
	 */
	private OnFragmentEventListener mListener;
	private static final String TAG = ProductShoppingFragment.class
			.getSimpleName();
	private ViewFlipper mFlipperView;
	private View mLoadingView;
	private Activity mActivity;
	/**
	 * Index of the flipper child on top: 0 is the root category level, each category tap adds one
	 * and each Back tap removes one.
	 */
	private int mCurrentTopViewIdx;
	/**
	 * Decides whether the next onQueryComplete builds a product list (leaf category) or another
	 * category list.
	 */
	private WheelObj mLastSelectedCategory;
	/**
	 * Once connectivity is found it is not checked again; onAttach resets it to false.
	 */
	private boolean mIsConnectivityAvailable;
	/**
	 * Non-null only while a load-more request is pending; onQueryBegin and onQueryComplete then
	 * update this row and the current list instead of the loading view.
	 */
	private View mLoadMoreView;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mActivity = activity;

		try {
			// A host of the wrong type is only logged, leaving mListener null.
			mListener = (OnFragmentEventListener) activity;
			mIsConnectivityAvailable = false;
		} catch (ClassCastException e) {
			Log.e(TAG, "Error encountered..........");
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFlipperView = (ViewFlipper) inflater.inflate(
				R.layout.category_shopping_fragment, container, false)
				.findViewById(R.id.categoryView);
		// The loading view is the flipper's first child, so the root level starts on it at index
		// 0.
		mLoadingView = inflater.inflate(R.layout.shop_loading_view, null);
		mFlipperView.addView(mLoadingView);
		// This is always the loading view index
		mCurrentTopViewIdx = 0;
		return mFlipperView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Until a check succeeds, every resume checks again and shows dialog 101 while offline.
		if (mIsConnectivityAvailable == false) {
			if (Utils.isConnectivityAvailable(mActivity)) {
				mIsConnectivityAvailable = true;
			} else {
				mActivity.showDialog(101);
			}
		}

		// The first query starts only when online and the loading view is on top, so resuming over
		// a list that is already shown fetches nothing.
		if ((mIsConnectivityAvailable)
				&& mFlipperView.getCurrentView() == mLoadingView) {
			if (mListener != null)
				mListener.onTaskBegin();
		} 
	}

	/**
	 * For a load-more request it swaps that row's text for a progress bar. Otherwise the loading
	 * view shows its progress again, in case an earlier error left its message up.
	 */
	public void onQueryBegin() {
		if (mLoadMoreView != null) {
			TextView loadMoreText = (TextView) mLoadMoreView
					.findViewById(R.id.loadMoreText);
			loadMoreText.setVisibility(View.GONE);
			LinearLayout progressLayout = (LinearLayout) mLoadMoreView
					.findViewById(R.id.progressLayout);
			progressLayout.setVisibility(View.VISIBLE);
			return;
		}
		mLoadingView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		mLoadingView.findViewById(R.id.errorMsgLayout).setVisibility(View.GONE);
	}

	public void onQueryError() {
		mLoadingView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		mLoadingView.findViewById(R.id.errorMsgLayout).setVisibility(
				View.VISIBLE);
	}

	/**
	 * The categories and nlas arguments are expected to be maps holding entries under the keys
	 * "categories" and "nlas". The productPaneObjects argument is used only when the last selected
	 * category is a leaf.
	 */
	public void onQueryComplete(Object categories, Object nlas,
			Object productPaneObjects) {

		if (nlas != null) {
			@SuppressWarnings("unchecked")
			Map<String, Vector<WheelObj>> nlasMap = (Map<String, Vector<WheelObj>>) ((Map<String, ?>) nlas)
					.get("nlas");
			Map<String, WheelObj> selectedNLA = DataStore.getInstance()
					.getShopFiltersMap();
			// The nla map is stored only when no shop filter is selected and the category is a
			// leaf, so choosing filters keeps the earlier nla list.
			if (selectedNLA == null || selectedNLA.size() == 0) {
				if (mLastSelectedCategory != null
						&& mLastSelectedCategory.IsLeaf()) {
					DataStore.getInstance().setNlaCategoriesForShop(nlasMap);
				}
			}
			Log.d(TAG, "" + nlasMap);
		}

		Log.d(TAG,
				"Successfully retrieved all shopping categories from the server.......");
		ListView listView = new ListView(mActivity);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setBackgroundColor(mActivity.getResources().getColor(
				R.color.product_pane_item_color));

		if (mLastSelectedCategory != null && mLastSelectedCategory.IsLeaf()) {
			// A pending load-more enters this branch even with zero results, so that an empty
			// later page can remove the load-more row.
			if (productPaneObjects != null
					&& productPaneObjects instanceof TumblerResponse
					&& (((TumblerResponse) productPaneObjects).getNumOfResults() > 0 || mLoadMoreView != null)) {
				listView.addHeaderView(getHeaderView(true));
				if (mLoadMoreView == null) {
					boolean result = areProductPaneResultsAvailable((TumblerResponse) productPaneObjects);
					if (result) {
						TumblerResponse response = (TumblerResponse) productPaneObjects;
						Vector<ProductPaneItem> results = response
								.getResultList();
						DataStore.getInstance().setShopSearchResults(results);
						DataStore.getInstance().setTotalShopResultsAvailable(
								response.getTotalNumOfResults());

						// A filter row goes in at index 0, so list positions are: 0 header view, 1
						// filter row, 2 onward items.
						final ProductPaneItem item = new ProductPaneItem();
						item.setIsFilter(true);
						results.insertElementAt(item, 0);

						final BrowseListAdapter adapter = new BrowseListAdapter(
								mActivity, results, 100);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int pos, long id) {
								HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) parent
										.getAdapter();
								if (wrapperAdapter != null) {
									// Positions 0 and 1 (header and filter row) are ignored.
									// getItem(pos - 1) undoes the header offset, and the details
									// screen gets pos - 2; for example, tapping pos 2 reads
									// adapter item 1 and sends selected_pos 0.
									if (pos > 1) {
										ProductPaneItem listItem = (ProductPaneItem) wrapperAdapter.getWrappedAdapter().getItem(pos - 1);
										if (listItem != null) {
											if (listItem.isDummy()) {
												// Dummy case
												mLoadMoreView = v;
												if (mListener != null) {
													FlurryAgent.onEvent("shop_productlist_select_load_more");
													mListener
															.onLoadMoreTaskBegin();
												}
											} else {
												// Product click case
												Intent i = new Intent(
														mActivity,
														ProductDetailsActivity.class);
												i.putExtra("selected_pos",
														pos - 2);
												i.putExtra(
														"search_type",
														100);
												DataStore
														.getInstance()
														.setProductSearchResults(
																adapter.getProductList());
												FlurryAgent.onEvent("shop_productlist_select_load_more_products");
												startActivity(i);
											}
										} 
									}
								}
							}
						});
						// Removing the displayed top child makes the flipper fall back to the
						// child below it, so showNext brings the new child at the same index into
						// view. At index 0 the new child is the only one and is shown directly.
						mFlipperView.removeViewAt(mCurrentTopViewIdx);
						mFlipperView.addView(listView);
						if (mCurrentTopViewIdx > 0) {
							mFlipperView.showNext();
						}
					} else {
						mFlipperView.removeViewAt(mCurrentTopViewIdx);
						mFlipperView.addView(getEmptyView());
						if (mCurrentTopViewIdx > 0) {
							mFlipperView.showNext();
						}
					}	
				} else {
					// In the load-more case the current flipper child is the product list built
					// earlier, wrapped in a HeaderViewListAdapter because of its header.
					ListView v = (ListView) mFlipperView.getCurrentView();
					if (v != null) {
						HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) v.getAdapter();
						if (wrapperAdapter != null) {
							BrowseListAdapter adapter = (BrowseListAdapter) wrapperAdapter.getWrappedAdapter();
							boolean result = areProductPaneResultsAvailable(((TumblerResponse)  productPaneObjects));
							if (result) {
								// New items are appended both to the DataStore results and to the
								// adapter, so the two lists stay in step.
								DataStore.getInstance().addAllShopSearchResults(((TumblerResponse) productPaneObjects).getResultList());		
								adapter.addToList(((TumblerResponse) productPaneObjects).getResultList());
								adapter.notifyDataSetChanged();
							} else {
								// No more results except the old ones
								// Can remove the "load more" filler
								Utils.removeDummyItem(DataStore.getInstance().getShopSearchResults());
								adapter.removeDummyItem();
								adapter.notifyDataSetChanged();
							}
							// Clearing the marker sends the next onQueryBegin back to the full
							// loading view.
							mLoadMoreView = null;
						}
					}					
				}
			} else {
				// A leaf with zero results on its first page gets the empty view, so Back and Filter
				// stay reachable. An empty load-more page only drops the load-more row above.
				mFlipperView.removeViewAt(mCurrentTopViewIdx);
				mFlipperView.addView(getEmptyView());
				if (mCurrentTopViewIdx > 0) {
					mFlipperView.showNext();
				}
			}

		} else {
			boolean areCategories = areCategoriesAvailable(categories);
			if (areCategories) {
				@SuppressWarnings("unchecked")
				Vector<Vector<WheelObj>> categoriesList = (Vector<Vector<WheelObj>>) ((Map<String, ?>) categories)
						.get("categories");
				// The header sits at position 0, so the click handler reads adapter item pos - 1.
				listView.addHeaderView(getHeaderView(false));
				final CategoryListAdapter adapter = new CategoryListAdapter(
						mActivity, getCategoryList(categoriesList));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) parent
								.getAdapter();
						if (wrapperAdapter != null) {
							CategoryListAdapter adapter = (CategoryListAdapter) wrapperAdapter
									.getWrappedAdapter();
							if (adapter != null) {
								if (pos > 0) {
									mLastSelectedCategory = (WheelObj) adapter
											.getItem(pos - 1);
									// Pushes the loading view as a new top child and shows it; the
									// listener's query result later replaces it at the incremented
									// index.
									mFlipperView.addView(mLoadingView);
									mFlipperView.showNext();
									mCurrentTopViewIdx++;
									if (mListener != null) {
										Map<String, String> catVal = new HashMap<String, String>();
										catVal.put(
												"cat_selected",
												mLastSelectedCategory
														.getName());
										FlurryAgent.onEvent("shop_tumbler_cat_sel",catVal);
										mListener
												.onProductItemClick(mLastSelectedCategory);
									}
								} 
							}
						}
					}

				});
				mFlipperView.removeViewAt(mCurrentTopViewIdx);
				mFlipperView.addView(listView);
				if (mCurrentTopViewIdx > 0) {
					mFlipperView.showNext();
				}
			} else {
				// A missing or empty category list shows the error message in the loading view and
				// then dialog 100.
				onQueryError();
				mActivity.showDialog(100);
			}
		}
	}

	/**
	 * Builds a header with Back and Filter above the empty-list layout, so the user can still
	 * leave or refine a leaf that has no products.
	 */
	private View getEmptyView() {
		/**
		 * This method will add a dummy header with Back button to the layout so
		 * that the incoming view also looks similar
		 */
		LinearLayout noResultsLayout = new LinearLayout(mActivity);
		noResultsLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		noResultsLayout.setOrientation(LinearLayout.VERTICAL);
		noResultsLayout.setBackgroundColor(mActivity.getResources().getColor(
				R.color.product_pane_item_color));
		noResultsLayout.addView(getHeaderView(true));
		View v = mActivity.getLayoutInflater().inflate(R.layout.list_empty_view,
				null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		noResultsLayout.addView(v);
		return noResultsLayout;
	}

	/**
	 * Puts the loading view back on top and resets paging in DataStore so that the filtered query
	 * starts from its first page.
	 */
	public void onFilterSelected() {
		mFlipperView.removeViewAt(mCurrentTopViewIdx);
		mFlipperView.addView(mLoadingView);
		if (mCurrentTopViewIdx > 0) {
			mFlipperView.showNext();
		}
		DataStore.getInstance().mShopResultsPageIdx = 0;
		DataStore.getInstance().mShopResultsPerPage = 0;
	}

	/**
	 * At the root level only the choose-category label shows. Deeper levels get Back, the selected
	 * category name and, when asked, a Filter button.
	 */
	private View getHeaderView(boolean shouldShowFilterButton) {
		View v = mActivity.getLayoutInflater().inflate(
				R.layout.shop_category_header_view, null);
		if (mCurrentTopViewIdx == 0) {
			TextView categoryView = (TextView) v
					.findViewById(R.id.choose_category);
			categoryView.setVisibility(View.VISIBLE);
		} else {
			TextView backView = (TextView) v.findViewById(R.id.back_btn);
			backView.setText(getString(R.string.back));
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String,String> val = new HashMap<String,String>();
					val.put("back_stack_size", new StringBuilder(String
							.valueOf( mCurrentTopViewIdx)).toString());
					FlurryAgent.onEvent("shop_back_btn_clicked",val);
					// mCurrentTopViewIdx is read when Back is clicked, so this pops whichever
					// child is on top then; the flipper falls back to the child below. Filters,
					// sort and paging are cleared so that the lower level is not queried with
					// them.
					mFlipperView.removeViewAt(mCurrentTopViewIdx);
					DataStore.getInstance().removeAllShopFilters();
					DataStore.getInstance().clearSortSelectionForShop();
					DataStore.getInstance().mShopResultsPageIdx = 0;
					DataStore.getInstance().mShopResultsPerPage = 0;
					mCurrentTopViewIdx--;
				}
			});
			TextView selectedCategoryView = (TextView) v
					.findViewById(R.id.sel_category);
			if (mLastSelectedCategory != null) {
				selectedCategoryView.setText(mLastSelectedCategory.getName());
			}
			selectedCategoryView.setVisibility(View.VISIBLE);
			if (shouldShowFilterButton) {
				TextView filterView = (TextView) v
						.findViewById(R.id.filter_btn);
				filterView.setVisibility(View.VISIBLE);
				filterView.setBackgroundResource(R.drawable.filter_btn_selector);
				filterView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mActivity, FilterResultsActivity.class);
						// The activity starts this request, so the result arrives in the
						// activity's onActivityResult, not in this fragment.
						mActivity.startActivityForResult(i, 11);
						FlurryAgent.onEvent("shop_filter_btn_clicked");
					}
				});
			}
		}
		return v;
	}

	/**
	 * A non-Map argument throws ClassCastException, which is caught and gives false. A Map gives
	 * true only when its "categories" entry is a non-empty vector.
	 */
	private boolean areCategoriesAvailable(Object categories) {
		if (categories != null) {
			try {
				@SuppressWarnings("unchecked")
				Vector<Vector<WheelObj>> categoriesList = (Vector<Vector<WheelObj>>) ((Map<String, ?>) categories)
						.get("categories");
				if (categoriesList != null && categoriesList.size() > 0) {
					return true;
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Expects a non-null response and returns false for a null or empty result list.
	 */
	private boolean areProductPaneResultsAvailable(
			TumblerResponse responseObjects) {
		Vector<ProductPaneItem> results = responseObjects.getResultList();

		if (results == null || results.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With several lists it returns the first one whose first element has type "rec", or null if
	 * none matches. For example, [[a(type x)], [b(type rec), c]] gives [b, c]. A single list is
	 * returned as it is.
	 */
	private Vector<WheelObj> getCategoryList(
			Vector<Vector<WheelObj>> categoriesList) {

		Vector<WheelObj> finalCategoryList = null;

		if (categoriesList.size() > 1) {

			Iterator<Vector<WheelObj>> iterator = categoriesList.iterator();
			while (iterator.hasNext()) {
				Vector<WheelObj> categoryList = iterator.next();
				WheelObj wheelObj = categoryList.get(0);
				if (wheelObj != null && wheelObj.getType() != null
						&& wheelObj.getType().equals("rec")) {
					finalCategoryList = categoryList;
					break;
				}
			}
		} else {
			finalCategoryList = categoriesList.get(0);
		}

		return finalCategoryList;
	}

	/**
	 * Also applies to a pending load-more row, so it hides or shows along with the rest.
	 */
	public void setVisiblity(int visibility) {
		mFlipperView.setVisibility(visibility);
		mLoadingView.setVisibility(visibility);
		if(mLoadMoreView != null) {
			mLoadMoreView.setVisibility(visibility);
		}
	}

	/**
	 * The host starts the first load, a load-more page and a category's query, and calls back into
	 * onQueryBegin, onQueryError or onQueryComplete with the outcome.
	 */
	public interface OnFragmentEventListener {
		public void onTaskBegin();
		public void onLoadMoreTaskBegin();

		public void onProductItemClick(WheelObj parentCategory);
	}
}
