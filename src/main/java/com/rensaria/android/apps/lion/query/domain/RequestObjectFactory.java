/*
 * Turns a request kind into a new, unconfigured request object, one per call, so callers work only
 * through the shared base type. Each enum constant maps to exactly one concrete class in the
 * switch below.
 */
package com.rensaria.android.apps.lion.query.domain;

public class RequestObjectFactory {

	public enum RequestType {
		CATEGORY_SHOP_SEARCH, 
		SUGGESTIVE_SEARCH, 
		PRODUCT_DETAILS_SEARCH, 
		DEALS_SEARCH, 
		REVIEWS_SEARCH, 
		RADAR, 
		SCAN, 
		SNAP, 
		RENSARIA_LOGIN, 
		RENSARIA_REGISTER, 
		UPDATE_FB_INFO,
		FETCH_FROM_RADAR
	};

	public static AbstractRequestObject getRequestObject(
			RequestType queryObjectType) {
		AbstractRequestObject abstractQueryObject = null;

		// The switch has a case for each of the twelve constants, so every current kind gets a
		// non-null result. A constant added without a case falls through and returns null. A null
		// argument throws NullPointerException when the switch reads it.
		switch (queryObjectType) {

		case CATEGORY_SHOP_SEARCH:
			abstractQueryObject = new CategorySearchRequestObject();
			break;

		case SUGGESTIVE_SEARCH:
			abstractQueryObject = new SuggestiveSearchRequestObject();
			break;

		case PRODUCT_DETAILS_SEARCH:
			abstractQueryObject = new ProductDetailsRequestObject();
			break;

		case DEALS_SEARCH:
			abstractQueryObject = new DealsRequestObject();
			break;

		case REVIEWS_SEARCH:
			abstractQueryObject = new ReviewsRequestObject();
			break;

		case RADAR:
			abstractQueryObject = new RensariaRadarRequestObj();
			break;
			
		case SCAN:
			abstractQueryObject = new VisualSearchRequestObject();
			break;
			
		case SNAP:
			abstractQueryObject = new ImageSearchRequestObject();
			break;
			
		case RENSARIA_LOGIN:
			abstractQueryObject = new RensariaLoginRequestObject();
			break;
			
		case RENSARIA_REGISTER:
			abstractQueryObject = new RensariaRegistrationReqObj();
			break;

		case UPDATE_FB_INFO:
			abstractQueryObject = new UpdateFBInfoReqObj();
			break;
			
		case FETCH_FROM_RADAR:
			abstractQueryObject = new FetchRadarItemsReqObj();
			break;
		}

		return abstractQueryObject;
	}

}
