package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Optimized ImageView UI component
 *
 */
public class WTOptImageView extends ImageView implements WTIOptimizeUIView {

    /** Calnenix ID for optimized image view */
    private String wtIdentifier;

    /** Image factor for optimized image view */
    private WTOptImageFactor wtFactor;

    /** Original image resource bitmap for the underlying ImageView */
    private Bitmap originalBitmap;

    /** Flag for multivariate conversions associated with view */
    private boolean hasConversions = false;

    /**
     * Default constructor
     *
     * @param context android context
     */
    public WTOptImageView(Context context) {
        super(context);
    }

    /**
     * Constructor with an explicit identifier
     *
     * @param context android context
     * @param wtIdentifier view's wt identifier
     */
    public WTOptImageView(Context context, String wtIdentifier) {
        super(context);
        // set the identifier for the view and apply test (if related test for identifier)
        setWtIdentifier(wtIdentifier);
        // extract the original image resource bitmap for cleanup at a later time
        originalBitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        // apply test update view
        applyTest();
        // collect image info
        if (wtFactor != null  && WTOptimizeManager.sharedManager().isEnabled()) {
            // Image info is collected only when a factor was found and the manager is enabled.
            imageInfo();
        }
    }

    /**
     * Constructor to match the constructor for standard ImageView
     *
     * @param context android context
     * @param attributeSet android view attrib set
     */
    public WTOptImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // extract the original image resource bitmap for cleanup at a later time
        originalBitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;

        // get custom attributes, defined in values/attrs.xml
        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.optimize);

        // extract our identifier from attribute array and apply it
        setWtIdentifier(arr.getString(R.styleable.optimize_wtIdentifier));

        // apply test update view
        applyTest();

        // cleanup attribute array
        arr.recycle();

        // collect image info
        if (wtFactor != null && WTOptimizeManager.sharedManager().isEnabled()) {
            imageInfo();
        }
    }

    /**
     * Constructor to match the constructor for standard ImageView
     *
     * @param context android context
     * @param attributeSet android view attrib set
     * @param defStyle default style
     */
    public WTOptImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // extract the original image resource bitmap for cleanup at a later time
        originalBitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;

        // get custom attributes, defined in values/attrs.xml
        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.optimize);

        // extract our identifier from attribute array and apply it
        setWtIdentifier(arr.getString(R.styleable.optimize_wtIdentifier));

        // apply test update view
        applyTest();

        // cleanup attribute array
        arr.recycle();

        // collect image info
        if (wtFactor != null  && WTOptimizeManager.sharedManager().isEnabled()) {
            imageInfo();
        }
    }

    private void imageInfo() {
        Map<String, Object> multiVariateFactorHydration = new HashMap<>();
        // One entry keyed by the factor identifier, describing this factor as an image property
        // for page view collection.
        multiVariateFactorHydration.put("projectTypeID", wtFactor.test.projectTypeId);
        multiVariateFactorHydration.put("factorID", wtFactor.identifier);
        multiVariateFactorHydration.put("wtIdentifier", wtFactor.wtIdentifier);
        multiVariateFactorHydration.put("property", "image");
        multiVariateFactorHydration.put("projectID", wtFactor.test.projectId);
        multiVariateFactorHydration.put("testID", wtFactor.test.testId);
        multiVariateFactorHydration.put("experimentID", wtFactor.test.experimentId);
        Map<String, Map<String, Object>> pageViewHydration = new HashMap<>();
        pageViewHydration.put(wtFactor.identifier, multiVariateFactorHydration);
        WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(pageViewHydration, this.wtIdentifier, this.hashCode());
    }

    @Override
    public void applyTest() {

        // get instance of our manager class
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();

        // check that we have a valid factor identifier and manager object
        if (wtIdentifier == null || manager == null) {
            // do nothing because we do not have enough data to apply a test
            return;
        }

        // check for any conversions for the current identifier
        List<WTOptConversion> conversions = manager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier);
        // The flag is updated on every run even if no factor is found afterwards.
        hasConversions = !(null == conversions || conversions.isEmpty());

        // get the image factor
        ArrayList<WTOptFactor> factors = manager.getStore().optimizeFactorsForIdentifier(wtIdentifier);

        // A null list restores the original image; an empty list would make the lookup below
        // throw.
        if (factors == null) {
            // restore the original image
            setImageBitmap(originalBitmap);
        } else {

            // grab our wtFactor and apply the related values
            wtFactor = (WTOptImageFactor) factors.get(factors.size() - 1);

            if (wtFactor == null) {
                // restore the original image
                setImageBitmap(originalBitmap);
            } else {

                URL remoteURL = wtFactor.remoteURL();
                if (remoteURL != null && remoteURL.toString() != null) {
                    // Only an already cached image is shown; a miss leaves the current image and
                    // starts no download.
                    Bitmap bitmap = WTOptImageCache.imageWithURL(wtFactor.remoteURL());
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                }
            }
        }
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
