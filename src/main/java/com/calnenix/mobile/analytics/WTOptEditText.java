package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.awt.font.TextAttribute;
import java.util.List;
import java.util.Map;

/**
 * Optimized EditText UI component
 */
public class WTOptEditText extends EditText implements WTIOptimizeUIView {

    /** Calnenix ID for optimized edit text view */
    private String wtIdentifier;

    /** Multivariate factor for optimized edit text */
    private WTOptMultivariateFactor wtFactor;

    /** Spannable string for updating specific ranges of text */
    private SpannableString spannableString;

    /** Flag for multivariate conversions associated with view */
    private boolean hasConversions = false;

    /** View's original drawable */
    private Drawable originalDrawable;

    /** View's original gravity */
    private int originalGravity;

    /** View's original text */
    private CharSequence originalText;

    /** View's original text color */
    private int originalTextColor;

    /** View's original typeface */
    private Typeface originalTypeface;

    /** View's original text size */
    private float originalTextSize;

    /** View's background gradient drawable */
    private GradientDrawable gradientDrawable;

    /**
     * Default constructor
     *
     * @param context android context
     */
    public WTOptEditText(Context context) {
        super(context);
    }

    /**
     * Constructor to match the constructor for standard EditText
     *
     * @param context android context
     * @param attrs android view attrib set
     */
    public WTOptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get custom attributes, defined in values/attrs.xml
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.optimize);

        // extract our identifier from attribute array and apply it
        setWtIdentifier(arr.getString(R.styleable.optimize_wtIdentifier));

        // get default style attributes
        getDefaultStyleAttributes();

        // apply test and update edit text view
        applyTest();

        // cleanup attribute array
        arr.recycle();

        // collect page view info
        if (wtFactor != null) {
           // The hash code keys this view instance, so two views sharing one identifier are
           // collected as separate page view entries.
           WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), this.wtIdentifier, this.hashCode());
        }
    }

    /**
     * Constructor to match the constructor for standard EditText
     *
     * @param context android context
     * @param attrs android view attrib set
     * @param defStyle default style
     */
    public WTOptEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // get custom attributes, defined in values/attrs.xml
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.optimize);

        // extract our identifier from attribute array and apply it
        setWtIdentifier(arr.getString(R.styleable.optimize_wtIdentifier));

        // get default style attributes
        getDefaultStyleAttributes();

        // apply test and update edit text view
        applyTest();

        // cleanup attribute array
        arr.recycle();

        // collect page view info
        if (wtFactor != null) {
            WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), this.wtIdentifier, this.hashCode());
        }
    }

    @Override
    public void applyTest() {

        // get instance of our manager class
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();

        // check that we have a valid factor identifier and manager object
        if (wtIdentifier == null || manager == null) {
            return;
        }

        // check for any conversions for the current identifier
        List<WTOptConversion> conversions = manager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier);
        hasConversions = !(null == conversions || conversions.isEmpty());

        // Reset so attributed text spans from an earlier run are never applied unless this run
        // supplied new plain text.
        spannableString = null;
        // merge the factors for this identifier and store for later use
        wtFactor = WTOptMultivariateFactor.mergeFactors(manager.getStore().optimizeFactorsForIdentifier(wtIdentifier), WTOptEditText.this);

        // Get our wtFactor and apply the related values
        if (wtFactor != null) {

            // Plain text must be set first, because the attributed text spans below apply only to
            // this text's span string.
            if (wtFactor.text() != null) {
                String text = wtFactor.text();
                setText(text);
                spannableString = new SpannableString(text);
            }
            if (wtFactor.backgroundColor() != 0) {
                int bgColor = wtFactor.backgroundColor();
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(bgColor);
            }
            // The size is read as an Integer and the font name as a String; another value type in
            // the map throws a ClassCastException here.
            if (wtFactor.font() != null && wtFactor.font().size() > 0) {
                Map<TextAttribute, Object> fontMap = wtFactor.font();
                setTextSize((Integer) fontMap.get(TextAttribute.SIZE));
                setTypeface(WTOptMultivariateFactor.getFontType((String) fontMap.get(TextAttribute.FONT)));
            }
            if (wtFactor.textColor() != 0) {
                int textColor = wtFactor.textColor();
                setTextColor(textColor);
            }
            if (wtFactor.attributedText() != null) {
                for (Map.Entry<String, Object> entry : wtFactor.attributedText().entrySet()) {
                    // Attributed text is ignored when the factor carries no plain text, since
                    // spannableString is still null then.
                    if (entry.getKey().equals("baseAttributes") && spannableString != null) {
                        Map<String, Object> baseAttributes = (Map<String, Object>) entry.getValue();
                        baseAttributesString(baseAttributes);
                    }
                    if (entry.getKey().equals("attributes") && spannableString != null) {
                        List<Map<String, Object>> attributes = (List<Map<String, Object>>) entry.getValue();
                        for (int index = 0; index < attributes.size(); index++) {
                            Map<String, Object> fontAttributes = attributes.get(index);
                            fontString(fontAttributes);
                        }
                    }
                }
            }
            // Any alignment other than right, center or left falls back to center gravity rather
            // than to the view's original gravity.
            switch(wtFactor.textAlignment()) {
                case("right"):
                    setGravity(Gravity.RIGHT);
                    break;
                case("center"):
                    setGravity(Gravity.CENTER);
                    break;
                case("left"):
                    setGravity(Gravity.LEFT);
                    break;
                default: {
                    setGravity(Gravity.CENTER);
                    WTCoreLog.i("The text alignment " + wtFactor.textAlignment() + " is not valid. Defaulting default gravity to 'CENTER'.");
                    break;
                }
            }
            // Setting the span string last replaces the plain text set above, so its spans show on
            // top of the view-wide colour and size.
            if (spannableString != null) {
                setText(spannableString);
            }
            if (wtFactor.placeholder() != null) {
                setHint(wtFactor.placeholder());
            }
            // A factor without background colour keeps the original background, not the
            // gradient of an earlier run.
            setBackground(wtFactor.backgroundColor() != 0 ? gradientDrawable : originalDrawable);
        } else {
            // no factor: restore default attributes
            setDefaultStyleAttributes();
        }
    }

    /**
     * Applies whole-text styling; a zero colour, a non-positive size or an empty font name leaves
     * that property unstyled.
     */
    private void baseAttributesString(Map<String, Object> baseAttributes) {
        int parsedBgColor = 0;
        int parsedColor = 0;
        int parsedFontSize = 0;
        String parsedFontName = null;
        for (Map.Entry<String, Object> bEntry : baseAttributes.entrySet()) {
            if (bEntry.getKey().equals("color")) {
                parsedColor = WTOptMultivariateFactor.colorConversion((String) bEntry.getValue());
            }
            if (bEntry.getKey().equals("backgroundColor")) {
                parsedBgColor = WTOptMultivariateFactor.colorConversion((String) bEntry.getValue());
            }
            if (bEntry.getKey().equals("font")) {
                Map<String, Object> fontBaseAttributes = (Map<String, Object>) bEntry.getValue();
                for (Map.Entry<String, Object> fEntry : fontBaseAttributes.entrySet()) {
                    if (fEntry.getKey().equals("fontSize")) {
                        parsedFontSize = (Integer) fEntry.getValue();
                    }
                    if (fEntry.getKey().equals("fontName")) {
                        parsedFontName = (String) fEntry.getValue();
                    }
                }
            }
        }
        if (parsedColor != 0 && spannableString != null) {
            spannableString.setSpan(new ForegroundColorSpan(parsedColor), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (parsedBgColor != 0 && spannableString != null) {
            spannableString.setSpan(new BackgroundColorSpan(parsedBgColor), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (parsedFontSize > 0 && spannableString != null) {
            // The true flag treats the size as density-independent pixels rather than raw pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(parsedFontSize, true), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (parsedFontName != null && parsedFontName.length() > 0 && spannableString != null) {
            spannableString.setSpan(WTOptMultivariateFactor.getFontSpan(parsedFontName), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Applies styling to the inclusive range from..to, so from 2 to 4 styles characters 2, 3 and 4
     * (span end 5).
     */
    private void fontString(Map<String, Object> fontAttributes){
        int parsedBgColor = 0;
        int parsedColor = 0;
        int parsedFontSize = 0;
        // Minus one marks a missing bound; a range with either bound missing is skipped.
        int parsedFrom = -1;
        int parsedTo = -1;
        String parsedFontName = null;
        for (Map.Entry<String, Object> fEntry : fontAttributes.entrySet()) {
            if (fEntry.getKey().equals("color")) {
                parsedColor = WTOptMultivariateFactor.colorConversion((String) fEntry.getValue());
            }
            if (fEntry.getKey().equals("backgroundColor")) {
                parsedBgColor = WTOptMultivariateFactor.colorConversion((String) fEntry.getValue());
            }
            if (fEntry.getKey().equals("from")) {
                parsedFrom = (Integer) fEntry.getValue();
            }
            if (fEntry.getKey().equals("to")) {
                parsedTo = (Integer) fEntry.getValue();
            }
            if (fEntry.getKey().equals("font")) {
                Map<String, Object> fontBaseAttributes = (Map<String, Object>) fEntry.getValue();
                for (Map.Entry<String, Object> feEntry : fontBaseAttributes.entrySet()) {
                    if (feEntry.getKey().equals("fontSize")) {
                        parsedFontSize = (Integer) feEntry.getValue();
                    }
                    if (feEntry.getKey().equals("fontName")) {
                        parsedFontName = (String) feEntry.getValue();
                    }
                }
            }
        }
        // A to past the end is clamped to the last character: with 5 characters, to 9 becomes 4.
        // A range whose from then lies past its to is skipped. This reads spannableString before
        // the null checks below.
        if (parsedTo >= spannableString.toString().length()) {
            parsedTo = spannableString.toString().length() - 1;
        }
        if (parsedTo >= parsedFrom && parsedFrom >= 0 && parsedColor != 0 && spannableString != null && spannableString.toString().length() != 0 && parsedTo < spannableString.toString().length()) {
            spannableString.setSpan(new ForegroundColorSpan(parsedColor), parsedFrom, parsedTo + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (parsedTo >= parsedFrom && parsedFrom >= 0 && parsedBgColor != 0 && spannableString != null && spannableString.toString().length() != 0 && parsedTo < spannableString.toString().length()) {
            spannableString.setSpan(new BackgroundColorSpan(parsedBgColor), parsedFrom, parsedTo + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (parsedTo >= parsedFrom && parsedFrom >= 0 && parsedFontSize > 0 && spannableString != null && spannableString.toString().length() != 0 && parsedTo < spannableString.toString().length()) {
            spannableString.setSpan(new AbsoluteSizeSpan(parsedFontSize, true), parsedFrom, parsedTo + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (parsedTo >= parsedFrom && parsedFrom >= 0 && parsedFontName != null && parsedFontName.length() > 0 && spannableString != null && spannableString.toString().length() != 0 && parsedTo < spannableString.toString().length()) {
            spannableString.setSpan(WTOptMultivariateFactor.getFontSpan(parsedFontName), parsedFrom, parsedTo + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Extract default style attributes from the EditText
     */
    private void getDefaultStyleAttributes() {
        // Captured after the XML attributes are applied but before any factor, so the restore
        // returns to the layout's styling.
        originalDrawable = getBackground();
        originalGravity = getGravity();
        originalText = getText();
        originalTextColor = getCurrentTextColor();
        originalTypeface = getTypeface();
        originalTextSize = getTextSize();
    }

    /**
     * Apply the view's default style attributes
     */
    private void setDefaultStyleAttributes() {
        setBackground(originalDrawable);
        setGravity(originalGravity);
        setText(originalText);
        setTextColor(originalTextColor);
        setTypeface(originalTypeface);
        // getTextSize returns pixels, so the size is restored in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }

    /**
     * Get the view's calnenix identifier
     *
     * @return view's wt identifier
     */
    @Override
    public String getWtIdentifier() {
        return wtIdentifier;
    }

    /**
     * Set the view's calnenix identifier
     *
     * @param wtIdentifier view's identifier specified in the view's xml layout
     */
    @Override
    public void setWtIdentifier(String wtIdentifier) {
        this.wtIdentifier = wtIdentifier;
    }

    /**
     * Flag for related multivariate conversions
     *
     * @return has related multivariate conversions
     */
    @Override
    public boolean hasConversions() {
        return this.hasConversions;
    }
}
