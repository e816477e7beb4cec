/*
 * Measures one string with a TextPaint set up from a TextAppearance and keeps the results until a
 * dirty flag is set. setTextAppearance and the font callback both set the flag and tell the weakly
 * held delegate that the text size changed. The next getTextWidth or getTextHeight call then
 * remeasures both values at once with the current paint.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures one string for drawing and caches its width and ascent. A true dirty flag makes the next
 * query remeasure with the current paint.
 */
public class TextMeasureHelper {
  public interface TextDrawableDelegate {
    int[] getState();

    boolean onStateChange(int[] states);

    void onTextSizeChange();
  }

  private TextAppearance textAppearance;
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextAppearanceFontCallback fontCallback =
          new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrievalFailed(int p0) {
              TextMeasureHelper.this.textSizeDirty = true;
              TextDrawableDelegate drawableStateCallback =
                      TextMeasureHelper.this.delegate.get();
              if (drawableStateCallback != null) {
                drawableStateCallback.onTextSizeChange();
              }
            }

            @Override
            public void onFontRetrieved(Typeface typeface, boolean isFallback) {
              // A fallback typeface neither sets the flag nor notifies the delegate; only a
              // retrieved font or a failure does.
              if (isFallback) return;
              TextMeasureHelper.this.textSizeDirty = true;
              TextDrawableDelegate drawableStateCallback =
                      TextMeasureHelper.this.delegate.get();
              if (drawableStateCallback != null) {
                drawableStateCallback.onTextSizeChange();
              }
            }
          };

  // Cached text width and ascent, recomputed only while the dirty flag is set.
  private float textWidth;
  private float textHeight;
  private boolean textSizeDirty = true;
  /**
   * Starts as an empty reference, so delegate.get() returns null instead of throwing before
   * setDelegate runs. A delegate that has been collected is skipped the same way.
   */
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  public TextMeasureHelper(TextDrawableDelegate delegate) {
    this.setDelegate(delegate);
  }

  private float calculateTextHeight(String text) {
    // Ascent is negative in font metrics, so abs turns, say, -11.5 into a height of 11.5. The
    // result depends only on the paint, not on the text, apart from the null check.
    return text == null ? 0.0F : Math.abs(this.textPaint.getFontMetrics().ascent);
  }

  private float calculateTextWidth(CharSequence text) {
    return text == null ? 0.0F : this.textPaint.measureText(text, 0, text.length());
  }

  /**
   * Width and height are refreshed together and the flag is cleared. So getTextHeight("ab")
   * followed by getTextWidth("abcd") returns the width of "ab" until the flag is set again.
   */
  private void refreshTextDimens(String text) {
    this.textWidth = calculateTextWidth(text);
    this.textHeight = calculateTextHeight(text);
    this.textSizeDirty = false;
  }

  public TextAppearance getTextAppearance() {
    return this.textAppearance;
  }

  public float getTextHeight(String text) {
    if (!this.textSizeDirty) {
      return this.textHeight;
    } else {
      refreshTextDimens(text);
      return this.textHeight;
    }
  }

  public TextPaint getTextPaint() {
    return this.textPaint;
  }

  public float getTextWidth(String text) {
    if (!this.textSizeDirty) {
      return this.textWidth;
    } else {
      refreshTextDimens(text);
      return this.textWidth;
    }
  }

  public void setDelegate(TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  public void setTextAppearance(TextAppearance textAppearance, Context context) {
    // Passing the same instance does nothing. Passing null leaves the paint as it was but still
    // notifies the delegate.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
        TextDrawableDelegate drawableStateCallback =
                delegate.get();
        // The delegate's state goes onto the paint before updateDrawState, so state-dependent
        // colours resolve for that state.
        if (drawableStateCallback != null)
          this.textPaint.drawableState = drawableStateCallback.getState();
        textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
        this.textSizeDirty = true;
      }
      TextDrawableDelegate drawableStateCallback =
              delegate.get();
      if (drawableStateCallback != null) {
        drawableStateCallback.onTextSizeChange();
        drawableStateCallback.onStateChange(drawableStateCallback.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean dirty) {
    // Writes the same flag as setTextSizeDirty.
    this.textSizeDirty = dirty;
  }

  public void setTextSizeDirty(boolean dirtyFlag) {
    this.textSizeDirty = dirtyFlag;
  }

  public void updateTextPaintDrawState(Context context) {
    // Needs a non-null appearance set earlier through setTextAppearance.
    this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
  }
}
