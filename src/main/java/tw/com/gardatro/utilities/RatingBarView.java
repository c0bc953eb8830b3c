/*
 * Builds a horizontal row of star ImageViews whose size, count and two drawables come from the
 * RatingBarView styled attributes. Each star is built with fullStar and gets a ClickHandler.
 * onStarClicked turns a clicked star's child index into a count for setStar, which assigns the two
 * drawables around that count. The clickable field gates onStarClicked.
 */
package tw.com.gardatro.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import listener.ClickHandler;

import b8.Logger;

import tw.com.gardatro.funpark.R;

public class RatingBarView extends LinearLayout {

    public RatingBarView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.setOrientation(HORIZONTAL);

        // Loads the styled attributes from xml
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Logger.log("screenDensity="+metrics.densityDpi);
        // Attributes are read by position in the styleable array: 3 is the size (default 20), 0
        // the count (default 5), 1 fullStar, 2 emptyStar.
        starSize = arr.getDimension(3, 20);
        starCount = arr.getInteger(0, 5);
        fullStar = arr.getDrawable(1);
        emptyStar = arr.getDrawable(2);
        arr.recycle();

        // Every star starts with the fullStar drawable, sized starSize square.
        for(int i=0; i< starCount; i++){
            ImageView star = new ImageView(context);

            star.setLayoutParams(new ViewGroup.LayoutParams
                    (Math.round(starSize), Math.round(starSize)));
            // The 20 px right padding sits inside the starSize box and spaces the stars apart.
            star.setPadding(0, 0, 20, 0);
            star.setImageDrawable(fullStar);
            star.setMaxWidth(10);
            star.setMaxHeight(10);
            star.setOnClickListener(new ClickHandler(this, 1)); // set star OnClickListener

            addView(star);
        }
    }

    /**
     * Clamps starIndex to 0..starCount, e.g. 7 with five stars becomes 5. Stars below the index
     * get emptyStar and the rest get fullStar; starIndex 3 of 5 gives stars 0-2 emptyStar and 3-4
     * fullStar.
     */
    public void setStar(int starIndex, boolean isAnimate){
        if(starIndex > starCount)
            starIndex = starCount;
        if(starIndex < 0)
            starIndex = 0;

        // For previous stars
        for(int i = 0; i< starIndex; i++){
            ((ImageView)getChildAt(i)).setImageDrawable(emptyStar);

            if (isAnimate) {
                ScaleAnimation scale = new ScaleAnimation(0,0,1,1);
                getChildAt(i).startAnimation(scale);
            }
        }

        // For stars after
        for(int i = starCount-1; i>=starIndex; i--)
            ((ImageView)getChildAt(i)).setImageDrawable(fullStar);
    }

    private float starSize;
    private int starCount;
    private Drawable fullStar;
    private Drawable emptyStar;
    /**
     * setClickable only records this flag; the View's own clickable state is left unchanged.
     */
    private boolean clickable = true;

    @Override
    public void setClickable(boolean aClickable) {
        this.clickable = aClickable;
    }

    static public void onStarClicked(RatingBarView apView, View apStar) {
        if (!apView.clickable)
            return;

        // Child index plus one becomes the count, so the third star (index 2) calls setStar(3). A
        // view that is not a child gives -1 and thus setStar(0).
        final int i = apView.indexOfChild(apStar);
        apView.setStar(i + 1, true);
    }
}
