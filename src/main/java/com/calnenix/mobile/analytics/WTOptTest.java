/*
 * Builds an optimization test from a server JSON response and saves it locally. testWithDictionary
 * reads the required "body" object and the optional "params" object. It turns each factor entry
 * into WTOptFactor objects through initializeFactorsList and each conversion event into a
 * WTOptConversion through generateConversionsList. It then sets an expiration time and stores any
 * cookies. saveToDatabase writes or updates the test row first, then copies the resulting
 * identifier into each factor before the factor saves itself. linkFactorsWithDatabase later
 * reloads the factors for that identifier.
 */
package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTOptTest {
	/**
	 * 14 days in milliseconds: 14 * 86400 * 1000 = 1,209,600,000, which fits in int arithmetic
	 * before widening to double.
	 */
	protected static final double WTDefaultCacheLifetimeInMilliSec =  14 * 86400 * 1000; // 14 days default
	
	/**
	 * Values of a factor entry's "operation" field; initializeFactorsList builds factors only for
	 * Regular, Redirect and ScriptOnly, so entries with the other values yield no factor.
	 */
	protected static final int WTFactorOperationTypeRegular = 0;
	protected static final int WTFactorOperationTypeInPage = 1;
	protected static final int WTFactorOperationTypeInPageWithScript = 2;
	protected static final int WTFactorOperationTypeScriptOnly = 3;
	protected static final int WTFactorOperationTypeRedirect = 4;
	protected static final int WTFactorOperationTypeAction = 5;
	
	/**
	 * Local database row id; saveToDatabase assigns it from the inserted or matched row, and
	 * linkFactorsWithDatabase looks factors up by it.
	 */
	protected long identifier;
	
	protected String guid;
	protected long projectIdentifier;
	protected int testId;
	protected int experimentId;
	protected String projectTypeId;
	protected int projectId;
	protected String testAlias;
	protected String projectLocation;
	protected String personalizedId;
	
	protected List<WTOptFactor> factors;
	protected WTOptProject project;
	protected List<WTOptConversion> conversions;  // Optional
	/**
	 * Absolute epoch time in milliseconds, set in testWithDictionary to now plus the larger of the
	 * cache lifetime and the update timeout.
	 */
	protected double expiration;
	
	/**
	 * Passed with every database lookup, insert and update, and copied to each factor before the
	 * factor is saved.
	 */
	String cacheStatus;
	
	/**
	 * Same as the package-level constructor below, but with cacheStatus fixed to "current".
	 */
	protected WTOptTest (long theProjectIdentifier, 
						long theIdentifier,
						String theGuid,
						String theProjectLocation,
					    int theExperimentId,
						int theTestId,
						String theTestAlias,
						int theProjectId,
						String theProjectTypeId,
						String theProjectPersonal,
						double expirationTime)
	{
		this.projectIdentifier = theProjectIdentifier;
		this.identifier = theIdentifier;
		this.guid = theGuid;
		this.projectLocation = theProjectLocation;
		this.experimentId = theExperimentId;
		this.testId = theTestId;
		this.testAlias = theTestAlias;
		this.projectId = theProjectId;
		this.projectTypeId = theProjectTypeId;
		this.personalizedId = theProjectPersonal;
		this.expiration = expirationTime;
		cacheStatus = "current";
	}
	
	WTOptTest (long theProjectIdentifier, 
				      long theIdentifier,
					  String theGuid,
					  String theProjectLocation, 
					  int theExperimentId,
					  int theTestId,
					  String theTestAlias,
					  int theProjectId,
					  String theProjectTypeId,
					  String theProjectPersonal,
					  double expirationTime,
					  String cacheStatusArg)
	  {     
		    this.projectIdentifier = theProjectIdentifier;
	     	this.identifier = theIdentifier;
	     	this.guid = theGuid;
	     	this.projectLocation = theProjectLocation; 
	     	this.experimentId = theExperimentId;
	     	this.testId = theTestId;
	     	this.projectId = theProjectId;
	     	this.testAlias = theTestAlias;
	     	this.projectTypeId = theProjectTypeId;
	     	this.personalizedId = theProjectPersonal;
	     	this.expiration = expirationTime;
	     	cacheStatus = cacheStatusArg;
	  }

	/**
	 * Leaves every field at its default for testWithDictionary to fill, so identifier stays 0
	 * until saveToDatabase assigns it.
	 */
	protected WTOptTest() {}

	protected enum WTTestColumn
	{
		WTTestColumnIdentifier(0),
		WTTestColumnGuid(1),
		WTTestColumnProjectIdentifier(2),
		WTTestColumnProjectTypeId(3),
		WTTestColumnTestId(4),
		WTTestColumnExperimentId(5),
		WTTestColumnTestAlias(6),
		WTTestColumnExpiration(7),
		WTTestColumnProjectLocation(8),
		WTTestColumnProjectId(9),
		WTTestColumnPersonalizedId(10);
		
		private int _value;
		
		WTTestColumn(int Value) { 
			_value = Value;
		}
		
		protected int value() { return _value; }
	}
	
	
	/**
	 * Returns null on any parse failure, a missing "body", a missing session when "systemUID" is
	 * present, or an error storing cookies. Otherwise it returns a test whose factors may be an
	 * empty list and whose conversions may be null.
	 */
	static WTOptTest testWithDictionary(JSONObject jsonObject, String projectLocation, String cacheStatus)
	{
		double cacheLifetime = WTDefaultCacheLifetimeInMilliSec;
		List<WTOptFactor> testFactors = null;
		List<WTOptConversion> conversions = null;
		WTOptTest test = new WTOptTest();
		
		try
		{   JSONObject params = null;	
			// getJSONObject throws when "body" is absent, and the outer catch turns that into a
			// null result.
			JSONObject body = jsonObject.getJSONObject("body");
			
			if(jsonObject.has("params")){
				params = jsonObject.getJSONObject("params");
			}
			
			JSONArray factors = null;
			if (body.has("factors" ))
			{
				 factors = body.getJSONArray("factors");
				// Setting factors to null when the text is "[]" makes the factor loop below skip
				// it.
				if ("[]".equals(body.getString("factors"))) {
					WTCoreLog.d("testWithDictionary, factor is []");
					factors = null;
				}
			}
			JSONObject conversionEvents = null;
			if (body.has("conversionEvents" ))
			{
				conversionEvents = body.optJSONObject("conversionEvents");
				// optJSONObject gives null when conversionEvents is not an object, such as an empty
				// "[]", so the test is kept without conversions.
				if (body.getString("conversionEvents").equals("[]")) {
					WTCoreLog.d("testWithDictionary, conversion is []");
					conversionEvents = null;
				}
			}
			
			testFactors = new ArrayList<WTOptFactor>();
			// The null check in the loop condition leaves testFactors as an empty list, not null,
			// when there are no factors.
			for (int i = 0; factors != null && i < factors.length(); i++)
			{
				JSONObject factorInfo = factors.getJSONObject(i);
				
				String value = factorInfo.getString("value");
				String name = factorInfo.getString("name");
				// Entries with an empty value string are skipped. A non-empty value must parse as
				// a JSON array, or the JSONException rejects the whole test.
				if (value == null || value.length() == 0){
					WTCoreLog.d("testWithDictionary, " +name + " factor value is null");
					continue;
				}
			
				ArrayList<WTOptFactor> factorsList = WTOptTest.initializeFactorsList(factorInfo, new JSONArray(value),cacheStatus);
				// initializeFactorsList returns null on a malformed entry, so only that entry's
				// factors are dropped.
				if (factorsList != null && !factorsList.isEmpty()) {
					testFactors.addAll(factorsList);
				}
			}

			// conversions stays null, not an empty list, when conversionEvents is missing or "[]";
			// saveToDatabase checks for null.
			Iterator<String> it = null;
			if(conversionEvents != null){
				it = conversionEvents.keys();
			}
			if (it != null)
			{
				conversions  = WTOptTest.generateConversionsList(it, conversionEvents);
			}
			
		     	     try {   
			if(params != null){
				// Params are copied only when "guid" is present; otherwise the test keeps default
				// ids and a null guid.
				if ( params.has("guid") )
				{
						if (params.has("guid"))
				     	{
							test.guid = params.getString("guid");
						} 
						if (params.has("r_type")){
							test.projectTypeId = params.getString("r_type");
				     }
				     if (params.has("r_personalizedID")){
				     	test.personalizedId = params.getString("r_personalizedID");
				     }
					 if (params.has("r_runID")){
						test.testId = params.getInt("r_runID");
			     	 }
					 // r_runID is stored in testId and r_testID in projectId.
					 if (params.has("r_testID")){
						test.projectId = params.getInt("r_testID");
			     	}		     	 
				     if (params.has("r_experimentID")){
				     	test.experimentId = params.getInt("r_experimentID");
				     }
					 if (params.has("testAlias")){
						test.testAlias = params.getString("testAlias");
			     	}
					 // "systemUID" becomes the current session's visitor id; with no session the
					 // whole test is rejected.
					 if (params.has("systemUID")){
			    		 WTDataCollector ins = WTDataCollector.getInstance();
			    		 ins.getSession();
			    		if(ins.getSession() == null)
			    		{
			    			 WTCoreLog.d("Session is null");
			    			 return null;
			    		}
						WTDataCollector.getInstance().getSession().setVisitorId(params.getString("systemUID"));
			    	}
				}
			}
		            	 // The lifetime comes from "preScript", either a JSON object or a string
		            	 // holding one. Only a positive "cacheLifetime" overrides the 14-day
		            	 // default; for example, {"cacheLifetime": 3600000} gives one hour.
		            	 Object prescript = null;
		                 if (body.has("preScript")) {	                
		                     prescript = body.get("preScript");
		    				} 
		                 	cacheLifetime = WTDefaultCacheLifetimeInMilliSec;
		                     if (prescript != null)
		                     {String s = null;
		                      JSONObject b = null;       	 
		                      if (prescript instanceof JSONObject)
		                  	{
		                 	     b = (JSONObject) prescript;
		                 	     try {
		                 	     // getDouble throws when the key is missing; the inner catch logs
		                 	     // it and keeps the default.
		                 	     if (0.0 < b.getDouble("cacheLifetime")) {
		                 	    	 cacheLifetime = b.getDouble("cacheLifetime");
		                  	}
		                 	     } catch (Exception e) {
		                 	    	 WTCoreLog.e("Error building JSONObject prescript", e);
		                 	     }
		                  	}
		                     else if (prescript instanceof String)
		                        {
		                         s = (String) prescript;
		                 }  	  
		                 if (s != null) {
		                         // Strings not starting with "{" are ignored, keeping the default
		                         // lifetime.
		                         if (s.startsWith("{"))
		                       		try {                		
		                       			b = new JSONObject(s);		
		                       			if (b.has("cacheLifetime"))  {		
		                       				if (0.0 < b.getDouble("cacheLifetime")) {	                       					                       					
		                       					cacheLifetime = b.getDouble("cacheLifetime");
		                       					                 
		                       				}			             				 
		                       			}
		                      		} catch (Exception e) {
		                      			WTCoreLog.e("Error building JSONObject prescript", e);		                      			
		                      		}}
		                     }		
				} catch (Exception e) {					
						WTCoreLog.e("testWithDictionary, Failed to parse test(instanceof) JSONObject:", e);
						return null;
					}

				try {
				// For example, a 1-hour cacheLifetime and a 2-hour update timeout give an
				// expiration of now + 7,200,000 ms. A failure reading the setting rejects the
				// test.
				double updateTimeout = (Double) WTCoreConfigSetting.OPTIMIZE_TESTS_UPDATE_TIMEOUT_MILLISECONDS.getParsedValue();
				double maxTimeout = Math.max(cacheLifetime, updateTimeout);
		     	test.expiration = System.currentTimeMillis() + maxTimeout;
				} catch (Exception e) {
					WTCoreLog.e("testWithDictionary, Failed to parse test(instanceof) JSONObject:", e);
					return null;
				}
		     	     	
		     	// A null projectLocation leaves the field null, since the no-argument constructor
		     	// never sets it.
		     	if (projectLocation != null) {
		     		test.projectLocation = projectLocation;
		     	}
		     	 
				try {
					// Cookies are saved under the test alias read from params, so this step must
					// follow the params block.
					if(body.has("cookies")){
					JSONObject cookie = body.getJSONObject("cookies");				
					WTOptimizeManager.sharedManager().getStore().saveCookies(cookie, test.testAlias);
					}
					}
					catch (Exception e ) {
				WTCoreLog.e("testWithDictionary, Failed to parse test(dictionary) JSONObject:" +e.getMessage());
				return null;
			}
			test.factors = testFactors;
			test.conversions = conversions;
			test.cacheStatus = cacheStatus;
			
		}
		catch (Exception e)
		{

			WTCoreLog.e("testWithDictionary, Failed to parse test JSONObject:", e);
			return null;
		}
		return test;
	}
	
	protected static WTOptTest testWithDictionary(JSONObject jsonObject, String projectLocation) {
		return testWithDictionary(jsonObject, projectLocation, "current");
	}
	
	protected void linkFactorsWithDatabase(WTOptDatabase db) {
		linkFactorsWithDatabase(db, "current");
	}
	
	/**
	 * Replaces factors with the stored rows for this identifier and cache status, and points each
	 * factor back at this test. identifier must already hold the row id.
	 */
	void linkFactorsWithDatabase(WTOptDatabase db, String cacheStatus){	
			this.factors = db.getFactorForTestIdentifier(this.identifier,cacheStatus);
			for (WTOptFactor factor : this.factors)
				factor.test = this;
	}
	
	protected void saveToDatabase(WTOptDatabase db)
	{
		
		
		// Looks for an existing row by guid, then by testId, within the same cache status. A match
		// is updated and keeps its identifier; otherwise a new row is inserted.
		WTOptTest oldTest = db.getTestForGuid(guid,cacheStatus);

		if (oldTest == null){
			oldTest = db.getTestForTestId(testId,cacheStatus);
				}
		if (oldTest == null)
		{
			//if there is no old test with the current guid insert test into DB
			
			db.insertTests(guid,projectIdentifier,testId,experimentId,projectTypeId,projectId,testAlias,expiration,projectLocation,personalizedId,cacheStatus);
	
			// The new row's identifier is taken as the table's largest identifier after the
			// insert.
			this.identifier = db.getTestsMaxIdentifier();
		}
		
		else{
			this.identifier = oldTest.identifier;
			//if there is old test with the current guid,update it with the new infromation
			db.updateTests(guid,projectIdentifier,testId,experimentId,projectTypeId,projectId,testAlias,expiration,projectLocation,personalizedId,this.identifier,cacheStatus);
		}		

	// Each factor gets this test's identifier and cache status before saving, linking it to the
	// row just written. factors must be non-null here.
	for (WTOptFactor factor : this.factors) {
			factor.testIdentifier = this.identifier;
			factor.cacheStatus = cacheStatus;
		factor.saveToDatabase(db);
		}

		if (conversions != null)
			for (WTOptConversion conversion : conversions)
				conversion.saveToDatabase(db);
	}
	
	/**
	 * True only when factors is loaded and every factor reports ready; an empty list counts as
	 * ready.
	 */
	protected boolean isReady()
	{
		if (factors == null)
			return false;
		
		for (WTOptFactor factor : factors) {
			if (!factor.isReady())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Linear search returning the first factor with a matching identifier, or null; factors and
	 * the argument must be non-null.
	 */
	public WTOptFactor factorForIdentifier(String identifier)
	{
		for(int i = 0; i < factors.size(); i ++){
			WTOptFactor factor = factors.get(i);
			if(identifier.equals(factor.identifier))
				return factor;
		}
		return null;
	}
	
	/**
	 * Each array element is an object whose first key is the factor identifier and whose value is
	 * the payload. The operation type picks the class: Regular needs a JSONObject, Redirect a
	 * String, ScriptOnly an Integer or String. A JSONException returns null, dropping the whole
	 * entry. A wrongly typed payload throws ClassCastException, which is not caught here and so
	 * rejects the test in testWithDictionary.
	 */
	private static ArrayList<WTOptFactor> initializeFactorsList(JSONObject factorInfo, JSONArray jsonArray, String cacheStatus)
	{   String theIdentifier = null;
		ArrayList<WTOptFactor> factors = new ArrayList<WTOptFactor>();
		try{
		for (int j = 0; j < jsonArray.length(); j++)
		{
			JSONObject value = jsonArray.getJSONObject(j);
			Iterator<String> keyIterator = value.keys();
			// Objects with no key are skipped.
			if (keyIterator.hasNext()) {
				theIdentifier = keyIterator.next();
			}else {
			    continue;
			}
			Object theValue = value.get(theIdentifier);
			WTOptFactor theFactor = null;
			int operationType = factorInfo.getInt("operation");
		
			switch (operationType) {
				case WTFactorOperationTypeRegular:
					theFactor = new WTOptMultivariateFactor((JSONObject)theValue, factorInfo.getString("name"), theIdentifier,cacheStatus);
				    break;
				case WTFactorOperationTypeRedirect:
					theFactor = new WTOptImageFactor((String)theValue, factorInfo.getString("name"), theIdentifier,cacheStatus);
				    break;
				case WTFactorOperationTypeScriptOnly:
					if (theValue instanceof Integer) {
						 
						theFactor = new WTOptSwitchingFactor((Integer)theValue, 
										factorInfo.getString("name"),
										theIdentifier);
					}else {
						theFactor = new WTOptSwitchingFactor((String)theValue, 
							factorInfo.getString("name"),
						    theIdentifier);
					}
				    break;
			} 
			if (theFactor != null) {
				factors.add(theFactor);
			}
			
		}
		}catch(JSONException e){
        	WTCoreLog.e("initializeFactorsList, Failed to parse test JSONObject:", e);
        	return null;
        }
		return factors;
	}
	

	/**
	 * Builds one conversion for each key whose value is a JSON object and skips other values. It
	 * returns null on a JSONException, which leaves the test without conversions.
	 */
	static List<WTOptConversion> generateConversionsList(Iterator<String> keyIt, JSONObject jsonConversions)
	{
		List<WTOptConversion> conversions = new ArrayList<WTOptConversion>();
	try{
		while (keyIt.hasNext())
		{
			String conversionIdentifier = keyIt.next();
			Object valueObject = jsonConversions.get(conversionIdentifier);
			if (valueObject instanceof JSONObject)
			{
				JSONObject jsonValue = (JSONObject) valueObject;
				WTOptConversion conversion = new WTOptConversion(jsonValue, conversionIdentifier );
				conversions.add(conversion);
			}
		}
		}catch(JSONException e){
        	WTCoreLog.e("testWithDictionary, Failed to parse test JSONObject for conversions:", e);
        	return null;
        }
		return conversions;
	}
	
}
