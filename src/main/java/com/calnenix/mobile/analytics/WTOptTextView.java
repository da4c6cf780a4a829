/*
 * Restyles a text view from the optimization factors stored for its wtIdentifier. Each constructor
 * that takes an identifier first records the view's default style, then calls applyTest. applyTest
 * merges the matching factors into one WTOptMultivariateFactor and applies its text, colors, font,
 * alignment and spans, or restores the recorded defaults when nothing merges. If a factor was
 * applied, the constructor reports a page view keyed by the identifier and the view's hash code.
 * baseAttributesString and fontString add spans to the shared spannableString before applyTest
 * sets it as the text.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.awt.font.TextAttribute;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WTOptTextView extends TextView implements WTIOptimizeUIView {
	/**
	 * Style captured by getDefaultStyleAttributes before any test is applied, and restored by
	 * setDefaultStyleAttributes when no factor matches.
	 */
	private CharSequence originalText;
	private Drawable originalDrawable;
	private int originalGravity;
	private int originalTextColor;
	private Typeface originalTypeface;
	private float originalTextSize;
	private String wtIdentifier;
	private WTOptMultivariateFactor wtFactor;
	/**
	 * Copy of the factor text that the span helpers style; it is null when the factor has no text,
	 * which disables all span handling.
	 */
	private SpannableString spannableString;
	/**
	 * Set in applyTest from the database conversions stored for this identifier.
	 */
	private boolean hasConversions = false;
	
	/**
	 * Sets no identifier and does not call applyTest, so the view keeps its own styling until
	 * setWtIdentifier and applyTest are called.
	 */
	public WTOptTextView(Context context){
		super(context);
	}
	
	public WTOptTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The identifier comes from the wtIdentifier attribute of the optimize styleable in the
		// layout.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.optimize);
		String identifier = attributes.getString(R.styleable.optimize_wtIdentifier);
		this.setWtIdentifier(identifier);
		// Defaults are captured before applyTest changes them, so they hold the layout's styling.
		getDefaultStyleAttributes();
		this.applyTest();
		attributes.recycle();
		// The page view is reported only when a factor was applied.
		if (this.wtFactor != null) {
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), identifier, hashCode());
		}
	}
	
	public WTOptTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.optimize);
		String identifier = attributes.getString(R.styleable.optimize_wtIdentifier);
		this.setWtIdentifier(identifier);
		getDefaultStyleAttributes();
		this.applyTest();
		attributes.recycle();
		if (this.wtFactor != null) {
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), identifier, hashCode());
		}
	}
	
	public WTOptTextView(Context context, String identifier) {
		super(context);
		this.setWtIdentifier(identifier);
		getDefaultStyleAttributes();
		this.applyTest();
		if (this.wtFactor != null) {
			WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), identifier, hashCode());
		}
	}

	@Override
	public void applyTest() {
		WTOptimizeManager manager = WTOptimizeManager.sharedManager();
		// Without an identifier or a manager the view is left as it is, with no default restore.
		if (this.wtIdentifier == null || manager == null) return;
		List<WTOptConversion> conversions = manager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(this.wtIdentifier);
		this.hasConversions = (conversions != null) && !conversions.isEmpty();
		// Reset so spans from an earlier run are not reused when the new factor has no text.
		this.spannableString = null;
		this.wtFactor = WTOptMultivariateFactor.mergeFactors(manager.getStore().optimizeFactorsForIdentifier(this.wtIdentifier), this);

		if (this.wtFactor != null) {
			if (this.wtFactor.text() != null) {
				String s = this.wtFactor.text();
				this.setText(s);
				this.spannableString = new SpannableString(s);
			}

			if (this.wtFactor.backgroundColor() != 0)
				this.setBackgroundColor(this.wtFactor.backgroundColor());

			if (this.wtFactor.font() != null) {
				Map<TextAttribute, Object> map = this.wtFactor.font();
				// The Integer size goes to setTextSize(float), which treats it as scaled pixels.
				this.setTextSize((Integer)map.get(TextAttribute.SIZE));
				
				this.setTypeface(WTOptMultivariateFactor.getFontType((String)map.get(TextAttribute.FONT)));
			}

			if (this.wtFactor.textColor() != 0)
				this.setTextColor(this.wtFactor.textColor());

			// "baseAttributes" styles the whole text, and each map in "attributes" styles its own
			// range through fontString. Both are skipped when the factor has no text.
			if (this.wtFactor.attributedText() != null) {
				Iterator<Entry<String, Object>> it =  this.wtFactor.attributedText().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					if (entry.getKey().equals("baseAttributes"))
						if (this.spannableString != null) 
							baseAttributesString((Map)entry.getValue());
				
					if (entry.getKey().equals("attributes"))
						if (this.spannableString != null) {
							List dictionaries = (List)entry.getValue();
							for (int i = 0; i < dictionaries.size(); i++)
								fontString((Map)dictionaries.get(i));
							
						}
				}
			}

			String s = this.wtFactor.textAlignment();
			
			int j = -1;
			// The cases are string hash codes, each confirmed with equals. Any other value,
			// including one that only collides on the hash, falls to the default branch and LEFT
			// gravity.
			switch (s.hashCode()) {
			case 3317767:
				if (s.equals("left")) {
					j = 0;
				}
				break;
			case 108511772:
				if (s.equals("right")) {
					j = 2;
				}
				break;
			case -1364013995:
				if (s.equals("center")) {
					j = 1;
				}
				break;
			}
			
			switch (j) {
			case 0:
				this.setGravity(Gravity.LEFT);
				break;
			case 1:
				this.setGravity(Gravity.CENTER);
				break;
			case 2:
				this.setGravity(Gravity.RIGHT);
				break;
			default:
				this.setGravity(Gravity.LEFT);
				WTCoreLog.i("The text alignment " + this.wtFactor.textAlignment() + " is not valid. Defaulting gravity to 'LEFT'.");
			}

			// Set after all spans are added, replacing the plain text set earlier.
			if (this.spannableString != null) {
				this.setText(this.spannableString);
			}

		} else
			this.setDefaultStyleAttributes();

	}
	
	
	/**
	 * Applies whole-text spans from color, backgroundColor and the nested font map (fontSize,
	 * fontName). A zero color or size, or an empty name, adds no span. The INCLUSIVE_INCLUSIVE
	 * flag extends each span over text inserted at either end.
	 */
	private void baseAttributesString(Map<String, Object> attributes) {
        Iterator<Entry<String, Object>> it = attributes.entrySet().iterator();
		int txtColor = 0;
		int bgColor = 0;
		String fontName = null;
		int fontSize = 0;
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			
			if (entry.getKey().equals("color"))
				txtColor = WTOptMultivariateFactor.colorConversion((String)entry.getValue());
			
			if (entry.getKey().equals("backgroundColor"))
				bgColor = WTOptMultivariateFactor.colorConversion((String)entry.getValue());
			
			if (!entry.getKey().equals("font"))
				continue;
				 	
			Iterator<Entry<String, Object>> fontIterator = ((Map)entry.getValue()).entrySet().iterator();

			while (fontIterator.hasNext()) {
				Map.Entry<String, Object> fontEntry = fontIterator.next();
				
				if (fontEntry.getKey().equals("fontSize"))
					fontSize = (Integer)fontEntry.getValue();
				
				if (!fontEntry.getKey().equals("fontName"))
					continue;

				
				fontName = (String)fontEntry.getValue();
			}
		}

		if (txtColor != 0)
			if (this.spannableString != null) 
				this.spannableString.setSpan(new ForegroundColorSpan(txtColor), 0, this.spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
		if (bgColor != 0)
			if (this.spannableString != null) 
				this.spannableString.setSpan(new BackgroundColorSpan(bgColor), 0, this.spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
		if (fontSize > 0)
			if (this.spannableString != null) 
				this.spannableString.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, this.spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
		if ((fontName != null) && (fontName.length() > 0))
			if (this.spannableString != null) {
				this.spannableString.setSpan(WTOptMultivariateFactor.getFontSpan(fontName), 0, this.spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
	}
	
	
	/**
	 * Applies spans to an inclusive range from "from" to "to". A missing bound stays at -1 and no
	 * span is set. A "to" past the end is clamped to the last character; for example, to = 20 on a
	 * 10-character text becomes 9. A range whose "from" lies past its "to" sets no span.
	 */
	private void fontString(Map<String, Object> attributes) {
        Iterator<Entry<String, Object>> it = attributes.entrySet().iterator();
		int txtColor = 0;
		int bgColor = 0;
		String fontName = null;
		int fontSize = 0;
		int from = -1;
		int to = -1;
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			
			if (entry.getKey().equals("color"))
				txtColor = WTOptMultivariateFactor.colorConversion((String)entry.getValue());
			
			if (entry.getKey().equals("backgroundColor"))
				bgColor = WTOptMultivariateFactor.colorConversion((String)entry.getValue());
			
			if (entry.getKey().equals("from"))
				from = (Integer)entry.getValue();
			
			if (entry.getKey().equals("to"))
				to = (Integer)entry.getValue();
			
			if (!entry.getKey().equals("font"))
				continue;
	
			Iterator<Entry<String, Object>> fontIterator = ((Map)entry.getValue()).entrySet().iterator();

			while (fontIterator.hasNext()) {
				Map.Entry<String, Object> fontEntry = fontIterator.next();
				
				if (fontEntry.getKey().equals("fontSize"))
					fontSize = (Integer)fontEntry.getValue();
				
				if (!fontEntry.getKey().equals("fontName"))
					continue;
				
				fontName = (String)fontEntry.getValue();
			}

		}

		if (to >= this.spannableString.toString().length())
			to = this.spannableString.toString().length() - 1;

		// to + 1 because setSpan's end is exclusive while this range is inclusive; for example,
		// from = 2 and to = 4 styles characters 2, 3 and 4.
		if ((to >= from) && (from >= 0) && (txtColor != 0))
			if (this.spannableString != null) 
				if ((this.spannableString.toString().length() != 0) && (to < this.spannableString.toString().length()))
					this.spannableString.setSpan(new ForegroundColorSpan(txtColor), from, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if ((to >= from) && (from >= 0) && (bgColor != 0))
			if (this.spannableString != null) 
				if ((this.spannableString.toString().length() != 0) && (to < this.spannableString.toString().length()))
					this.spannableString.setSpan(new BackgroundColorSpan(bgColor), from, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if ((to >= from) && (from >= 0) && (fontSize > 0))
			if (this.spannableString != null) 
				if ((this.spannableString.toString().length() != 0) && (to < this.spannableString.toString().length()))
					this.spannableString.setSpan(new AbsoluteSizeSpan(fontSize, true), from, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if ((to >= from) && (from >= 0) && (fontName != null) && (fontName.length() > 0))
			if (this.spannableString != null) 
				if ((this.spannableString.toString().length() != 0) && (to < this.spannableString.toString().length()))
					this.spannableString.setSpan(WTOptMultivariateFactor.getFontSpan(fontName), from, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	}
		
	/**
	 * Must run before applyTest, because applyTest overwrites the properties saved here.
	 */
	private void getDefaultStyleAttributes() {
		this.originalDrawable = this.getBackground();
		this.originalGravity = this.getGravity();
		this.originalText = this.getText();
		this.originalTextColor = this.getCurrentTextColor();
		this.originalTypeface = this.getTypeface();
		this.originalTextSize = this.getTextSize();
	}
	
	private void setDefaultStyleAttributes() {
		// Restoring the original drawable undoes any background color the factor set.
		this.setBackground(this.originalDrawable);
		this.setGravity(this.originalGravity);
		this.setText(this.originalText);
		this.setTextColor(this.originalTextColor);
		this.setTypeface(this.originalTypeface);
		// getTextSize returns pixels, so the size is restored in pixels.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
	}

	@Override
	public String getWtIdentifier() {
		return this.wtIdentifier;
	}

	@Override
	public void setWtIdentifier(String wtIdentifier) {
		this.wtIdentifier = wtIdentifier;
	}

	@Override
	public boolean hasConversions() {
		return this.hasConversions;
	}
}
