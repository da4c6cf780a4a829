/*
 * A Button that restyles itself from optimization test data looked up by its wtIdentifier. Each
 * constructor first takes a snapshot of the default look. It then runs applyTest, which asks
 * WTOptimizeManager's store for conversions and factors, merges the factors into one
 * WTOptMultivariateFactor held in wtFactor, and applies background color, gradient key paths,
 * font, text color and alignment. When a factor was found, the store also records a page view for
 * this instance. After that, every refreshDrawableState call re-derives text, attributed text,
 * text color and images from wtFactor for the current enabled, pressed and selected state, caching
 * built images per state; without a factor the snapshot is restored.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTOptButton extends Button implements WTIOptimizeUIView {
	/**
	 * Key used for every store lookup; applyTest returns without styling while it is null.
	 */
	private String wtIdentifier;

	// The default style attributes for this Button.
	private Drawable originalDrawable;
	private int originalGravity;
	private CharSequence originalText;
	private int originalTextColor;
	private Typeface originalTypeface;
	private float originalTextSize;


	// Styled drawable used as the base background layer when a test is applied.
	private GradientDrawable gradientDrawable;
	private SpannableString spannableString;

	/**
	 * Text color used when the factor has no color for the current state; reset from the current
	 * text color at each applyTest, then replaced by the factor's color if one is configured.
	 */
	private int baseTextColor;
	/**
	 * Counter rebuilt by setWTImage: zeroed there, bumped once for the gradient layer and once per
	 * image string getBitmap tries to load, then compared with the background layer count to
	 * decide whether to invalidate.
	 */
	private int drawableSize = 0;

	// This is the test attributes to be applied, if a test has been found for this screen.
	private WTOptMultivariateFactor wtFactor;


	private boolean hasConversions = false;
	public boolean hasConversions() {
		return hasConversions;
	}

	/**
	 * Per-state caches of built image layers, one for the background and one for the compound
	 * image; an entry is stored only after its bitmap loaded, so a failed load is retried on later
	 * refreshes, and entries are kept when applyTest re-merges the factor.
	 */
	private final HashMap<String, InsetDrawable> imageBackgroundMap = new HashMap<String,
															InsetDrawable>();
	private final HashMap<String, InsetDrawable> imageMap = new HashMap<String,
															InsetDrawable>();

	public WTOptButton(Context context) {
		super(context);
	}

	/*
	 * Constructor for XML. The wtIdentifier is read from the "optimize" styleable attribute.
	 *
	 * 	You must declare the following styleable in your res/values.
	 *  <?xml version="1.0" encoding="utf-8"?>
	 *	<resources>
	 *   	<declare-styleable name="optimize">
	 *     	<attr name="wtIdentifier" format="string"/>
	 * 	 	</declare-styleable>
	 *	</resources>
	 *
	 * You then need add the follwing namespace to the root element of your xml file.  in the example below
	 * the comsumer has named the namespace app, but they should choose something meaningful to them.
	 *
	 * xmlns:app="http://schemas.android.com/apk/res-auto"
	 *
	 * when creating your UI component set the wtIdentifer as the following
	 *
	 * <Button Blah, Blah, Blah
	 *
	 * 		app:wtIdentifier="button_id"/>
	 */
	public WTOptButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads only the wtIdentifier attribute of the optimize styleable; a missing attribute
		// yields null, which makes applyTest return without styling.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.optimize);

		String uniqueName = a.getString(R.styleable.optimize_wtIdentifier);

		setWtIdentifier(uniqueName);
		// Defaults are captured before applyTest changes anything, so setDefaultStyleAttributes
		// can undo the test later.
		getDefaultStyleAttributes();
		applyTest();

		if (wtFactor != null) {
			// The page view is recorded only when a factor was merged, tagged with this instance's
			// hashCode.
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), uniqueName, hashCode());
		}

		a.recycle();
	}

	public WTOptButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.optimize);

		String uniqueName = a.getString(R.styleable.optimize_wtIdentifier);

		setWtIdentifier(uniqueName);
		getDefaultStyleAttributes();
		applyTest();

		if (wtFactor != null) {
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), uniqueName, hashCode());
		}

		a.recycle();
	}

	/*
	 * This constructor should be used when created an optimize button programmatically.  The only
	 * difference between other constructor is that the wtIdentifer is set explicitly
	 */
	public WTOptButton(Context context, String wtIdentifier) {
		super(context);

		getDefaultStyleAttributes();
		setWtIdentifier(wtIdentifier);
		applyTest();

		if (wtFactor != null) {
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(),  wtIdentifier, hashCode());
		}
	}

	/**
	 * Rebuilds the styling from scratch on each call: the text and gradient are cleared, the
	 * factor is re-merged from the store, and then either the factor is applied or the snapshot
	 * restored.
	 */
	public void applyTest() {
		WTOptimizeManager sharedManager = WTOptimizeManager.sharedManager();

		if (wtIdentifier == null || sharedManager == null)
			return;
		// Fetch attributes
		spannableString = null;
		gradientDrawable = null;
		// Read before any text color change, so getButtonColor can fall back to the color the view
		// had before this test.
		baseTextColor = this.getCurrentTextColor();

		List<WTOptConversion> conversions = sharedManager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier);
		// Only records whether conversions exist; the list itself is not kept.
		hasConversions = conversions != null && !conversions.isEmpty();

		ArrayList<WTOptFactor> factors = sharedManager.getStore().optimizeFactorsForIdentifier(wtIdentifier);
		wtFactor = WTOptMultivariateFactor.mergeFactors(factors, this);

		if (wtFactor != null) {

			// A color of 0 counts as no background color, so a configured fully transparent black
			// is ignored.
			if (0 != wtFactor.backgroundColor()) {
                int color = wtFactor.backgroundColor();
				this.setBackgroundColor(color);
				// If we have a gradient,the solid color will be applied as the gradient base color.
				if (gradientDrawable == null) {
					gradientDrawable = new GradientDrawable();
				}
				gradientDrawable.setColor(color);
			}

			if (wtFactor.font() != null) {
				Map<TextAttribute, Object> font = wtFactor.font();
				// setTextSize with one argument takes scaled pixels, so a size of 16 becomes 16sp;
				// the value must be an Integer or the cast fails.
				this.setTextSize((Integer) font.get(TextAttribute.SIZE));
				this.setTypeface(WTOptMultivariateFactor.getFontType((String)font.get(TextAttribute.FONT)));
			}

			if (wtFactor.buttonTextColor() != null && !wtFactor.buttonTextColor().isEmpty()) {
				setTextColor(getButtonColor(wtFactor.buttonTextColor()));
				// getButtonColor falls back to the current baseTextColor when no state entry
				// matches, so this must run after baseTextColor was read from the view.
				baseTextColor = getButtonColor(wtFactor.buttonTextColor());
			}

			// Only "left" and "right" are honoured; any other value, "center" included, takes the
			// default branch, which also logs.
			switch (wtFactor.textAlignment()) {
				case "left":
					this.setGravity(Gravity.LEFT);
					break;
				case "right":
					this.setGravity(Gravity.RIGHT);
					break;
				default:
					this.setGravity(Gravity.CENTER);
					WTCoreLog.i("The text alignment " + wtFactor.textAlignment() + " is not valid. Defaulting gravity to 'CENTER'.");
					break;
			}

			if (spannableString != null) {
				this.setText(spannableString);
			}

			// Runs after the background color has been set on gradientDrawable; a factor with key
			// paths but no background color gets a plain gradient for them.
			if (gradientDrawable == null && wtFactor.getJSONrawValue().has(WTOptMultivariateFactor.kWTFactorKeyPaths)) {
				gradientDrawable = new GradientDrawable();
			}
			wtFactor.applyKeyPaths(gradientDrawable);

			// Runs the override below at once, so per-state text, colors and images appear without
			// waiting for a state change.
			refreshDrawableState();
		} else {
			// No factor for this identifier: the construction-time snapshot is restored, undoing
			// any earlier test.
			setDefaultStyleAttributes();
		}
	}

	/**
	 * Runs on every view state change and after applyTest. Disabled wins first, then pressed-only
	 * is highlighted, selected-only is selected, else normal; an enabled view that is both pressed
	 * and selected therefore gets the normal text. The attributed spannable is set after the plain
	 * text and so replaces it.
	 */
	@Override
	public void refreshDrawableState() {
		if (wtFactor != null) {
			// Text is set first.
			if (wtFactor.buttonText() != null) {
				CharSequence string;
				if (!this.isEnabled())
					string = wtFactor.buttonText().get("disabled");
				else if (this.isPressed() && !this.isSelected())
					string = wtFactor.buttonText().get("highlighted");
				else if (this.isSelected() && !this.isPressed())
					string = wtFactor.buttonText().get("selected");
				else
					string = wtFactor.buttonText().get("normal");

                // Without text for this state the current text is kept, with its spans.
                if (string == null){
                    string = getText();
                }

				this.setText(string);
			}

			if (wtFactor.buttonAttributedText() != null) {
				// Each matching entry overwrites spannableString, so when several keys match, the
				// later entry in map order wins. The spannable of this state is then set on the view.
				for (Map.Entry<String, Object> entry : wtFactor.buttonAttributedText().entrySet()) {
					if (entry.getKey().equals("normal"))
						if (this.isEnabled() && !this.isPressed() && !this.isSelected())
							setButtonAttributedText((Map)entry.getValue(),entry.getKey());
					if (entry.getKey().equals("disabled") && !this.isEnabled()) {
						setButtonAttributedText((Map)entry.getValue(),entry.getKey());
					}
					if (entry.getKey().equals("highlighted") && this.isPressed()) {
						setButtonAttributedText((Map)entry.getValue(),entry.getKey());
					}
					if (entry.getKey().equals("selected") && this.isSelected())
						setButtonAttributedText((Map)entry.getValue(),entry.getKey());
					
				}
				if (spannableString != null)
					this.setText(spannableString);
			}

			if (wtFactor.buttonTextColor() != null && wtFactor.buttonTextColor().size() != 0)
				setWtTextColorList(wtFactor.buttonTextColor());

			//Image is set last.
			setWTImage();
		}
		super.refreshDrawableState();
	}

	/**
	 * Builds spannableString from one state's dictionary: the text is the entry named by the state
	 * key, and color, background and font spans then cover the whole text with inclusive ends.
	 * Without text under the key, spans go onto whatever spannableString holds from an earlier
	 * call, or nothing happens when it is null.
	 */
	private void setButtonAttributedText(Map attributedTextDictionary, String key){

		if (attributedTextDictionary.get(key) != null && attributedTextDictionary.size()>0) {
			spannableString = new SpannableString((String)attributedTextDictionary.get(key));
		}

		if (attributedTextDictionary.get(TextAttribute.FOREGROUND) != null) {
			if (spannableString != null) {
				spannableString.setSpan(new ForegroundColorSpan((Integer) attributedTextDictionary.get(TextAttribute.FOREGROUND)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		if (attributedTextDictionary.get(TextAttribute.BACKGROUND) != null) {
			if (spannableString !=null) {
				final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
						(Integer)attributedTextDictionary.get(TextAttribute.BACKGROUND));
				spannableString.setSpan(backgroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		if (attributedTextDictionary.get("font") != null && spannableString!=null) {

			Map font = (Map)attributedTextDictionary.get("font");
			if (font.get(TextAttribute.FONT)!= null) {
				spannableString.setSpan(WTOptMultivariateFactor.getFontSpan((String)font.get(TextAttribute.FONT)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if (font.get(TextAttribute.SIZE) != null){
				// The true flag makes the size density-independent, so 14 means 14dp.
				spannableString.setSpan(new AbsoluteSizeSpan((Integer)font.get(TextAttribute.SIZE),true),0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
	}

	// Sets the text color matching the current button state.
	private void setWtTextColorList(Map<String, Integer> buttonTextColor) {
		// Same state order as refreshDrawableState, but the normal case leaves state null and
		// reads the "normal" key. A missing entry or a stored 0 leaves color at 0 and falls back
		// to baseTextColor; a disabled button whose map has only "normal" shows baseTextColor.
		int color = 0;

		// Optimize UI components do not support, state_checked, state_activated, state_focused.
		String state = null;
		if (!this.isEnabled())
				state = "disabled";
		else if (this.isPressed() && !this.isSelected())
				state = "highlighted";
		else if (this.isSelected() && !this.isPressed())
				state = "selected";



		if (state != null && buttonTextColor.size() > 0) {
			if (buttonTextColor.containsKey(state))
				color = buttonTextColor.get(state);
		} else if (state == null && buttonTextColor.size() > 0) {
			if (buttonTextColor.containsKey("normal"))
				color = buttonTextColor.get("normal");
		}

		if (color != 0)
			this.setTextColor(color);
		else
			this.setTextColor(baseTextColor);
	}

	/**
	 * Returns the color setWtTextColorList would apply, without setting it; used for the initial
	 * text color and to tint the image.
	 */
	private int getButtonColor(Map<String, Integer> buttonTextColor) {
		int color = 0;
		String state = null;
		if (!this.isEnabled())
			state = "disabled";
		else if (this.isPressed() && !this.isSelected())
			state = "highlighted";
		else if (this.isSelected() && !this.isPressed())
			state = "selected";
		if (state != null && buttonTextColor.size() > 0) {
			if (buttonTextColor.containsKey(state))
				color = buttonTextColor.get(state);
		} else if (state == null && buttonTextColor.size() > 0) {
			if (buttonTextColor.containsKey("normal"))
				color = buttonTextColor.get("normal");
		}

		if (color == 0)
			color = baseTextColor;
		return color;
	}

	/**
	 * Returns the inset bitmap layer for a state from the background or image cache, building and
	 * caching it on first use. The state entry must be a HashMap with the image string under
	 * "name", or under "normal" when "name" is absent, plus optional integer insets defaulting to
	 * 0. Returns null when there is no entry, it is not a HashMap, or the bitmap cannot load.
	 */
	private Drawable getImage(Map<String, Object> imageDrawable, String state, boolean isForBackgroundImage) {
		HashMap<String, InsetDrawable> tempDict;
		if (isForBackgroundImage) {
			tempDict = imageBackgroundMap;
		} else {
			tempDict = imageMap;
		}
		if (imageDrawable.containsKey(state) && !tempDict.containsKey(state)) {
			Object image = imageDrawable.get(state);
			if(!(image instanceof HashMap))
				return null;

			HashMap imgObject = (HashMap)image;
			Bitmap newBitmap = null;
			if (imgObject.containsKey("name")) {
				newBitmap = getBitmap(imgObject, "name");
			} else if (imgObject.containsKey("normal")) {
				newBitmap = getBitmap(imgObject, "normal");
			}
			int insetLeft = 0, insetTop = 0, insetBottom = 0, insetRight = 0;
			if (imgObject.containsKey("insetLeft")) {
				insetLeft = (Integer)imgObject.get("insetLeft");
			}
			if (imgObject.containsKey("insetTop")) {
				insetTop = (Integer)imgObject.get("insetTop");
			}
			if (imgObject.containsKey("insetBottom")) {
				insetBottom = (Integer)imgObject.get("insetBottom");
			}
			if (imgObject.containsKey("insetRight")) {
				insetRight = (Integer)imgObject.get("insetRight");
			}
			BitmapDrawable bitmapDrawable = null;
			if (null != newBitmap)
				bitmapDrawable = new BitmapDrawable(newBitmap);
			InsetDrawable insetDrawable = null;
			if (null != bitmapDrawable)
				insetDrawable = new InsetDrawable(bitmapDrawable, insetLeft, insetTop, insetRight, insetBottom);
			if (insetDrawable != null) {
				tempDict.put(state, insetDrawable);
				return insetDrawable;
			}
		} else if (tempDict.containsKey(state)) {
			// A cached layer is returned even if the current factor no longer lists this state.
			return tempDict.get(state);
		}

		return null;
	}

	private Bitmap getBitmap(HashMap dictionary, String state) {
		Bitmap newBitmap = null;
		String value = (String)dictionary.get(state);
		if (null != value && value.length() != 0) {
			newBitmap = imageWithURL(value);
			// Counts load attempts, so it is bumped even when the load returns null.
			drawableSize ++;
		}
		return newBitmap;
	}

	// Sets the background and compound images for the current button state.
	private void setWTImage() {
		// Unlike the text methods, the state is never left null: an enabled view that is neither
		// pressed-only nor selected-only is "normal".
		String state = null;
		if(!this.isEnabled())
			state = "disabled";
		else if(this.isPressed() && !this.isSelected())
			state = "highlighted";
		else if(this.isSelected() && !this.isPressed())
			state = "selected";
		else if(this.isEnabled())
			state = "normal";

		// Zeroed here and raised by the gradient and by getBitmap during the getImage calls below;
		// with no compound image, a gradient plus an already cached background image gives 1
		// against 2 layers and triggers invalidate, while a gradient plus a freshly loaded one
		// gives 2 against 2 and does not.
		drawableSize = 0;
		ArrayList<Drawable> drawablesBackgroundArray = new ArrayList<>();
		ArrayList<Drawable> drawablesImageArray = new ArrayList<>();
		if (gradientDrawable != null) {
			drawablesBackgroundArray.add(gradientDrawable);
			drawableSize ++;
		}
		// The first getImage call fills the cache, so the second returns the same layer; the
		// gradient was added first and so ends up beneath it.
		if (wtFactor.backgroundImageDictionary() != null && wtFactor.backgroundImageDictionary().size() != 0 && getImage(wtFactor.backgroundImageDictionary(), state, true) != null)
			drawablesBackgroundArray.add(getImage(wtFactor.backgroundImageDictionary(), state, true));

		// Without a gradient or background image the button keeps its own background.
		this.setBackground(drawablesBackgroundArray.isEmpty() ? originalDrawable : constructDrawable(drawablesBackgroundArray));
		if (wtFactor.imageDictionary() != null && wtFactor.imageDictionary().size() != 0 && getImage(wtFactor.imageDictionary(), state, false) != null)
			drawablesImageArray.add(getImage(wtFactor.imageDictionary(), state, false));

		// With no image the list is empty and a zero-layer LayerDrawable is used; mutate keeps the
		// color filter from reaching other drawables sharing its state.
		Drawable dres = constructDrawable(drawablesImageArray).mutate();
		if (wtFactor.buttonTextColor() != null && wtFactor.buttonTextColor().size() != 0)
			dres.setColorFilter(getButtonColor(wtFactor.buttonTextColor()), PorterDuff.Mode.MULTIPLY);

		// The image goes to the left of the text, at its intrinsic size.
		this.setCompoundDrawablesWithIntrinsicBounds(dres, null, null, null);

		if (drawableSize != drawablesBackgroundArray.size()) {
			invalidate();
		}
	}

	/**
	 * Copies the list into an array in list order; LayerDrawable draws the first entry at the
	 * bottom.
	 */
	private LayerDrawable constructDrawable(ArrayList<Drawable> drawablesArray) {
		Drawable[] drawables = new Drawable[drawablesArray.size()];
		for (Drawable drawable:drawablesArray) {
			drawables[drawablesArray.indexOf(drawable)] = drawable;
		}
		return new LayerDrawable(drawables);
	}

	/**
	 * A string that parses as a URL is fetched only through WTOptImageCache and that result
	 * returned as is. A malformed one, such as a bare name like button_bg, is looked up as a
	 * drawable resource in the app package; null when neither works.
	 */
	private Bitmap imageWithURL(String urlString) {
		try {
			URL url = new URL(urlString);
			return WTOptImageCache.imageWithURL(url);
		} catch (MalformedURLException e) {
			WTCoreLog.d("Exception: " + e.getMessage());
		}
		// Try to find a drawable resource with the given name.
		int res = getResources().getIdentifier(urlString, "drawable", getContext().getPackageName());
		if (res != 0) {
			return BitmapFactory.decodeResource(getResources(), res);
		}
		WTCoreLog.d("Exception: Local resource not found: " + urlString);
		return null;
	}

	private void getDefaultStyleAttributes(){
		originalDrawable = this.getBackground();
		originalGravity = this.getGravity();
		originalText = this.getText();
		originalTextColor = this.getCurrentTextColor();
		originalTypeface = this.getTypeface();
		originalTextSize = this.getTextSize();
	}

	private void setDefaultStyleAttributes(){
		this.setBackground(originalDrawable);
		this.setGravity(originalGravity);
		this.setText(originalText);
		this.setTextColor(originalTextColor);
		this.setTypeface(originalTypeface);
		// getTextSize is in pixels, so the size is restored in pixels.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
	}

	public String getWtIdentifier() {
		return wtIdentifier;
	}

	public void setWtIdentifier(String wtIdentifier) {
		this.wtIdentifier = wtIdentifier;
	}
}
