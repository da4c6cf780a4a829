/*
 * Holds one conversion definition: identifier, point name, type, test alias and a colon-joined
 * list of DOM element keys. It is built from stored values or from a JSON object, and written to
 * WTOptDatabase as an insert or update keyed on the identifier. It extends Observable so a change
 * can be announced to observers.
 */
package com.calnenix.mobile.analytics;

import java.util.Iterator;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

class WTOptConversion extends Observable {
	enum WTConversionType {
		WTConversionTypeNormal(0),
		WTConversionTypePageView(1);

		WTConversionType(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}
	}

	String projectLocation;
	WTOptProject project;

	String conversionIdentifier;
	String conversionPoint;
	WTConversionType conversionType;
	WTOptTest test = new WTOptTest();
	String testAlias;
	String domElements;

	WTOptConversion() {}

	WTOptConversion(String conversionIdentifier, String conversionPoint, int conversionType, String testAlias, String domElements) {
		this.conversionIdentifier = conversionIdentifier;
		this.testAlias = testAlias;
		this.conversionPoint = conversionPoint;
		this.domElements = domElements;
		// The int indexes the enum's declaration order, so 0 is normal and 1 page view; any other
		// value throws.
		this.conversionType = WTConversionType.values()[conversionType];
	}
	
	WTOptConversion(JSONObject conversionJSON, String conversionIdentifier) {
		try {
			this.conversionIdentifier = conversionIdentifier;
			conversionPoint = conversionJSON.getString("conversionPointName");
			testAlias = conversionJSON.getString("testAlias");
			conversionType = WTConversionType.values()[conversionJSON.getInt("eventType")];

			JSONObject domElementsJSON = conversionJSON.getJSONObject("domElementID");
			domElements = generateDomElements(domElementsJSON);

		} catch (JSONException e) {
			// A missing or mistyped key stops parsing there, leaving the later fields null.
			WTCoreLog.e("WTOptConversion, Failed to parse test JSONObject:",e);
		}
	}

	protected void saveToDatabase(WTOptDatabase database) {
		// Nothing is written without an identifier, and conversionType must be set, since its
		// value is read on both paths.
		if (!WTCoreUtils.isEmpty(conversionIdentifier)) {
			if (database.getConversionForID(conversionIdentifier) == null) {
				database.insertConversion(conversionIdentifier, conversionPoint, conversionType.value, testAlias, domElements);
			} else {
				database.updateConversion(conversionIdentifier, conversionPoint, conversionType.value, testAlias, domElements);
			}
		}
	}

	private String generateDomElements(JSONObject jsonObject) {
		// Wraps every key in colons: keys a and b give ":a:b:", an empty object gives ":", and
		// order follows the JSONObject's key iteration.
		StringBuilder stringBuilder = new StringBuilder(":");
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			stringBuilder.append(keys.next());
			stringBuilder.append(":");
		}
		return stringBuilder.toString();
    }

    private void notifyConfigChange(WTOptConversion conversion) {
		// setChanged is required, since notifyObservers does nothing otherwise.
		setChanged();
        notifyObservers(conversion);
        clearChanged();
    }

}
