package com.calnenix.mobile.analytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Defines all configuration settings used in the core functionality.
 *
 * To add another setting, add another item to this enum. */
enum WTCoreConfigSetting {

	ENABLED("wt_dc_enabled", false, "true", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					// Boolean.valueOf never throws on any string, so every value passes; anything
					// other than "true" in any case parses as false.
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	DCSID("wt_dc_dcsid", true, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// The value is lowercased only for matching, while the parser keeps the original
				// case, so "DCS..." passes and is stored as given.
				return Pattern.matches("^dcs[0-9a-z]{22}_[0-9a-z]{4}$", value.toLowerCase());
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return value;
			}
		}),

	TIMEZONE("wt_dc_timezone", false, "8", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					// Inclusive range: -12 and 12 both pass, 13 fails. Non-numeric text lands in
					// the catch and returns false.
					if (intValue >= -12 && intValue <= 12) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	MAX_PERSISTED_EVENTS("wt_dc_event_table_size_maximum", false, "5000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	SEND_INTERVAL_MILLIS("wt_dc_send_interval_millis", false, "600000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	AUTO_SEND_THRESHOLD_PERCENT("wt_dc_auto_send_threshold_percent", false, "80", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue >= 0 && intValue <= 100) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				// The stored form is a fraction, not a percent: "80" becomes 0.8, and "100"
				// becomes 1.0.
				return Double.valueOf(value) / 100;
			}
		}),

	EVENTS_PER_SEND("wt_dc_event_send_maximum", false, "500", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	MAX_EVENTS_PER_REQUEST("wt_dc_max_events_per_request", false, "250", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	COLLECTION_URL_BASE(
			"wt_dc_collection_url_base",
			false,
			"https://collector.example/v1/",
			new IWTConfigValidator() {
				public boolean isValid(String value) {
					boolean successful = false;
					try {
						// Check valid URL.
						URL url = new URL(value);
						String protocol = url.getProtocol().toLowerCase();
						boolean foundHttp = protocol.equals("http") || protocol.equals("https");

						// Versioned validation: HTTP(S) and it must have the "/v" part in the URL, like "/v1/", "/v3/", etc.
						boolean foundVXX = foundHttp && (url.getPath().indexOf("/v") != -1);

						// REST validation: HTTP(S) and it must have the "/ots/api/rest-" part in the URL, and it must end with a "/".
						boolean foundRest = 
							foundHttp && (url.getPath().toLowerCase().indexOf("/ots/api/rest-") != -1) && (url.toString().endsWith("/"));

						// If it's either a valid versioned or REST URL, we call it valid.
						if (foundRest || foundVXX) {
							successful = true;
						}
					} catch (MalformedURLException mue) {
					}
					return successful;
				}
			},
			new IWTConfigParserConverter() {
				public Object parse(String value) {
					return (!value.endsWith("/") ? value + '/' : value);
				}
			}),

	COLLECTION_URL_MULTI(
			"wt_dc_collection_url_multi",
			false,
			"kong",
			// Optional setting: multiple URL's can be separated by ";", ",", and/or spaces. If set this results in using
			// multiple Collection URL's.
			new IWTConfigValidator() {
				public boolean isValid(String value) {
					boolean successful = false;
					try {
						// Check if the combined "multi" URL's string is valid (every URL must be HTTP(S) and contain "/v").
						String[] urllist;
						// Any run of ";", "," or spaces is one separator: "a; b,,c" yields three
						// entries. A leading separator gives an empty first entry, which fails URL
						// parsing and so the whole value.
						urllist = value.split("[;, ]+");

						boolean isyesHttp = true;
						boolean isyesVXX = true;
						boolean isOKhttp = false;
						boolean isOKvxx = false;

						for (int ix = 0; ix < urllist.length; ix++) {
							// Check if this URL is valid.
							URL url = new URL(urllist[ix]);
							String protocol = url.getProtocol().toLowerCase();
							isOKhttp = protocol.equals("http") || protocol.equals("https");

							// Versioned validation: it must have the "/v" part in the URL, like "/v1/", "/v3/", etc.
							isOKvxx = (url.getPath().indexOf("/v") != -1);

							isyesHttp = isyesHttp && isOKhttp;
							isyesVXX = isyesVXX && isOKvxx;
							WTCoreLog.d(urllist[ix] + " " + isyesHttp + "," + isyesVXX);
						}

						// Valid only if all URL's passed both checks.
						if (isyesHttp && isyesVXX) {
							successful = true;
						}
					} catch (Exception mue) {
					}
					return successful;
				}
			},
			new IWTConfigParserConverter() {
				public Object parse(String value) {
					// Split with the same pattern as the validator so the stored array matches the
					// entries that were checked.
					return value.split("[;, ]+");
				}
			}),

	DEBUG("wt_dc_debug", false, "true", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	HTTP_CONNECT_TIMEOUT_MILLIS("wt_dc_http_connect_timeout_millis", false, "10000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	HTTP_READ_TIMEOUT_MILLIS("wt_dc_http_read_timeout_millis", false, "30000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	BATTERY_CHECK_MILLIS("wt_dc_battery_check_millis", false, "300000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	BATTERY_MIN_CHG_PERCENT("wt_dc_battery_min_charge_percent", false, "20", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					// Both bounds are exclusive: 1 through 99 pass, 0 and 100 fail.
					if ( (intValue > 0) && (intValue < 100) ) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	RCS_POLL_INTERVAL_MILLIS("wt_dc_rcs_poll_interval_millis", false, "43200000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					// The interval must be at least 3600000 ms, one hour; smaller positive values
					// are rejected.
					if (intValue >= 3600000) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	REFERRER_CHECK_TIMEOUT_MILLIS("wt_dc_referrer_check_timeout_millis", false, "5000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	RCS_ENABLED("wt_dc_rcs_enabled", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	RCS_URL_BASE("wt_dc_rcs_url_base", false, "https://collector.example/rcs/v1/remoteConfig/mobile/", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					// Check valid URL (must be http(s) and the path must start with "/rcs/v").
					URL url = new URL(value);
					// startsWith("http") also lets through any protocol beginning with those
					// letters, and the path check is case sensitive.
					if (url.getProtocol().toLowerCase().startsWith("http") && url.getPath().startsWith("/rcs/v")) {
						successful = true;
					}
				} catch (MalformedURLException mue) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return (!value.endsWith("/") ? value + '/' : value);
			}
		}),

	MAX_SESSION_MILLIS("wt_dc_max_session_millis", false, "28800000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.parseInt(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.parseInt(value);
			}
		}),

	SESSION_TIMEOUT_MILLIS("wt_dc_session_timeout_millis", false, "1800000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.parseInt(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.parseInt(value);
			}
		}),

	ACTIVITY_AUTOMATICS_ENABLED("wt_dc_activity_automatics_enabled", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	SEND_UNIQUE_ID_ENABLED("wt_dc_send_unique_id_enabled", false, "true", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED(
			"wt_dc_send_screen_view_with_activity_view_enabled",
			false,
			"false",
			new IWTConfigValidator() {
				public boolean isValid(String value) {
					try {
						Boolean.valueOf(value);
						return true;
					} catch (Exception ex) {
						return false;
					}
				}
			},
			new IWTConfigParserConverter() {
				public Object parse(String value) {
					return Boolean.valueOf(value);
				}
			}),

	ONLY_SEND_OVER_WIFI("wt_dc_only_send_over_wifi", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	REPORT_LOCATION_ENABLED("wt_dc_report_location_enabled", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	APP_NAME("wt_dc_app_name", false, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// Whitespace-only text is rejected; accepted values are stored trimmed, so "  App
				// " becomes "App".
				return ( ! WTCoreUtils.isEmpty(value)) && ( ! value.trim().isEmpty());
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return value.trim();
			}
		}),

	APP_VERSION("wt_dc_app_version", false, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				return ( ! WTCoreUtils.isEmpty(value)) && ( ! value.trim().isEmpty());
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return value.trim();
			}
		}),

	MASK_IP_ENABLED("wt_dc_mask_ip_enabled", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	EXTRA_PARAMS("wt_dc_extra_params", false, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					// Check valid JSON
					JSONObject json = new JSONObject(value);
					// An empty object "{}" is rejected, so at least one entry is required.
					if (json.length() != 0) {
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				HashMap<String, String> map = null;
				try {
					// Any failure yields a null map rather than an exception, which is how the
					// empty default gets past construction.
					map = jsonToHashMap(value);
				} catch (Exception je) {
				}
				return map;
			}
		}),

	OPTIMIZE_KEY_TOKEN("wt_opt_key_token", false, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// Needs at least 38 hex digits after lowercasing; there is no upper bound.
				return Pattern.matches("^[0-9a-f]{38,}$", value.toLowerCase());
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return value;
			}
		}),

	OPTIMIZE_DOMAIN_ID("wt_opt_domain_id", true, "0", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Integer.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	OPTIMIZE_POLL_INTERVAL_MILLISECONDS("wt_opt_poll_interval_millis", false, "21600000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	OPTIMIZE_URL_BASE("wt_opt_url_base", false, "https://collector.example/ots/api/rest-1.1/", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// Unlike the other URL settings, empty and blank text are rejected before the URL
				// is built.
				if (WTCoreUtils.isEmpty(value) || (value.trim().isEmpty()) ) {
					return false;
				}
				boolean successful = false;
				try {
					// Check valid URL (must be http(s), should be "/ots/api/rest-"*, and must end in a slash).
					URL url = new URL(value);
					if (url.getProtocol().toLowerCase().startsWith("http") && url.getPath().toLowerCase().startsWith("/ots/api/rest-") && url.toString().endsWith("/")) {
						successful = true;
					}
				} catch (MalformedURLException mue) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return (!value.endsWith("/") ? value + '/' : value);
			}
		}),

	OPTIMIZE_STAGING_MODE("wt_opt_staging_mode", false, "false", new IWTConfigValidator() {
			public boolean isValid(String value) {
				try {
					Boolean.valueOf(value);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Boolean.valueOf(value);
			}
		}),

	OPTIMIZE_PROJECT_LOCATIONS(
			"wt_opt_project_locations",
			false,
			"", // Can include spaces.
			new IWTConfigValidator() {
				public boolean isValid(String value) {
					if (WTCoreUtils.isEmpty(value) || (value.trim().isEmpty()) ) {
						return false;
					}
					// All whitespace is removed before each check, so "a, b" is judged as "a,b"
					// and stored that way.
					if (value.replaceAll("\\s*", "").length() == 0) {
						return false;
					}
					// A trailing comma after whitespace removal is rejected, since split would
					// drop the empty last entry silently.
					if (value.replaceAll("\\s*", "").substring(value.replaceAll("\\s*", "").length() - 1).equals(",")) {
						return false;
					}
					// Empty entries can only come from a leading comma or ",,", which this loop
					// catches.
					String[] strlist = value.replaceAll("\\s*", "").split("[,\\s]+");
					for (String es : strlist) {
						if (WTCoreUtils.isEmpty(es) ) {
							return false;
						}
					}
					if (strlist.length > 0) {
						return true;
					} else {
						return false;
					}
				}
			},
			new IWTConfigParserConverter() {
				public Object parse(String value) {
					return value.replaceAll("\\s*", ""); 
				}
			}),

	DOWNLOAD_TIMEOUT_MILLISECONDS("wt_opt_download_timeout_millis", false, "10000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	REQUEST_TIMEOUT_MILLISECONDS("wt_opt_request_timeout_millis", false, "10000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					int intValue = Integer.valueOf(value);
					if (intValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Integer.valueOf(value);
			}
		}),

	COLLECTION_URL_EXTRA_QUERY_PARAMS("wt_dc_collection_url_extra_query_params", false, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// Any value is accepted.
				return true;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				// Strip a leading "?".
				return (value.startsWith("?") ? value.substring(1) : value);
			}
		}),

	ACCOUNT_GUID("wt_opt_account_guid", true, "", new IWTConfigValidator() {
			public boolean isValid(String value) {
				// Exactly ten letters or digits, compared case-insensitively.
				return Pattern.matches("^[0-9a-z]{10}$", value.toLowerCase());
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return value;
			}
		}),

	OPTIMIZE_TEST_LOADING_TIMEOUT_MILLISECONDS("wt_opt_test_loading_timeout_millis", false, "4000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					// Parsed as long, so values beyond the int range are accepted here, unlike the
					// other millisecond settings.
					long longValue = Long.valueOf(value);
					if (longValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Long.valueOf(value);
			}
		}),

	OPTIMIZE_TESTS_UPDATE_TIMEOUT_MILLISECONDS("wt_opt_tests_update_timeout_millis", false, "21600000", new IWTConfigValidator() {
			public boolean isValid(String value) {
				boolean successful = false;
				try {
					// Parsed as a double, so fractional values such as "1.5" pass and are stored
					// as Double.
					double doubleValue = Double.valueOf(value);
					if (doubleValue > 0) {
						successful = true;
					}
				} catch (Exception ex) {
				}
				return successful;
			}
		}, new IWTConfigParserConverter() {
			public Object parse(String value) {
				return Double.valueOf(value);
			}
		});

	// ======================================================================
	// INTERFACES FOR VALIDATING SETTINGS

	/** Interface for validating a configuration setting value.
	 *
	 * You will need to define a method in the validating class to check the value of a particular setting. Once you've
	 * done that you must link that validator to the setting as part of the enum. */
	protected interface IWTConfigValidator {
		boolean isValid(String s);
	}

	/** Interface for a converter of the configuration setting value. */
	protected interface IWTConfigParserConverter {
		Object parse(String s);
	}


	private final String _key;
	private final boolean _required;
	private IWTConfigValidator _validator;
	private final String _defaultValue;
	private String _value;
	private final IWTConfigParserConverter _parser;
	private Object _parsedValue;

	/** One-based position of the setting in this enum. */
	protected final int id;


	/** Creates a new setting item for the enum
	 *
	 * @param key key used to get the setting from the configuration
	 * @param required specifies if this setting must be in the configuration
	 * @param defaultValue the value used in the absence of a setting in the configuration
	 * @param validator one of the validators in the enum, used to ensure valid data is used in the configuration setting
	 * @param parser converts the string value into its parsed form
	 */
	WTCoreConfigSetting(String key, boolean required, String defaultValue, IWTConfigValidator validator, IWTConfigParserConverter parser) {
		this._key = key;
		this._required = required;
		this._validator = validator;
		this._defaultValue = defaultValue;
		this._value = defaultValue;
		this._parser = parser;
		// The default is parsed here and never validated, so a default such as "" for
		// TIMEZONE-style integers would throw during class initialization; every default must be
		// accepted by its own parser. EXTRA_PARAMS survives "" only because its parser swallows
		// the exception and yields null.
		this._parsedValue = parser.parse(defaultValue);
		// Ordinal plus one, so ENABLED has id 1; reordering or inserting items changes the id of
		// every later item.
		this.id = this.ordinal() + 1;
	}

	/** Sets this setting to the given value
	 *
	 * @param newValue the value to set the setting to
	 * @return true if the new value is valid
	 */
	protected boolean setValue(String newValue) {
		// An invalid value leaves both the raw and parsed value unchanged, so a rejected update
		// keeps whatever was set before, not the default.
		boolean validates = _validator.isValid(newValue);
		if (validates) {
			_value = newValue;
			_parsedValue = _parser.parse(newValue);
		}
		return validates;
	}

	/** Sets this setting to its default value */
	protected void setDefault() {
		// Defaults pass through the validator, so a setting whose default fails its own check,
		// like an empty DCSID or APP_NAME, keeps its current value when reset.
		setValue(_defaultValue);
	}

	/** Returns true if the setting must be in the configuration */
	protected boolean isRequired() {
		return _required;
	}

	/** Returns the current value of the setting */
	protected String getValue() {
		return _value;
	}

	/** Returns the key to this setting */
	protected String getKey() {
		return _key;
	}

	/** Returns an enum item based on the string given
	 *
	 * The string is compared against the key contained in the enum items, if a match is found it is returned. If no
	 * match is found null is returned.
	 * @param s the key to search for
	 * @return the matching enum item or null
	 */
	protected static WTCoreConfigSetting getEnum(String s) {
		for (WTCoreConfigSetting val : WTCoreConfigSetting.values()) {
			// Matching is exact and case sensitive; a null key returns null without matching
			// anything.
			if (val.getKey().equals(s)) {
				return val;
			}
		}
		return null;
	}

	/** Returns true if the string is able to be used as a value for this enum item's setting
	 *
	 * @param value the value to validate
	 * @return true if the value is valid for this enum item
	 */
	protected boolean validate(String value) {
		return _validator.isValid(value);
	}

	/** Returns the parsed value of the setting */
	protected Object getParsedValue() {
		return _parsedValue;
	}

	/** Sets the validator used */
	protected void setValidator(IWTConfigValidator validator) {
		_validator = validator;
	}

	/**
	 * Converts a String of JSON to a HashMap
	 *
	 * @param jsonString the JSON text
	 * @return HashMap of the entries read before an invalid one, or null on error
	 * @throws JSONException
	 */
	private static HashMap<String, String> jsonToHashMap(String jsonString) throws JSONException {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		JSONObject json = new JSONObject(jsonString);
		//converts json into HashMap
		Iterator<?> keys = json.keys();
		boolean invalid = false;
		try {
			// Stops at the first value containing a brace, but entries read before it stay in the
			// returned map.
			while (keys.hasNext() && !invalid) {
				String key = (String) keys.next();
				// getString fails for values that are not strings in org.json, which lands in the
				// catch and returns null for the whole map.
				String value = json.getString(key);
				if (value.contains("{") || value.contains("}")) {
					invalid = true;
					WTCoreLog.d("Invalid (key,value) pair type encountered. Will return null: ");
				} else
					returnMap.put(key, value);
			}
			return returnMap;
		} catch (Exception e) {
			WTCoreLog.d("Invalid (key,value) pair type encountered. Will return null: " + e.getCause());
			return null;
		}
	}

}
