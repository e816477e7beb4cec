package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures one string for drawing and caches its width and ascent. A true flag e makes the next
 * query remeasure with the current paint.
 */
public class i_2 {
  public interface b_2 {
    int[] getState();

    boolean onStateChange(int[] states);

    void a();
  }

  private TextAppearance g;
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG.
   */
  private final TextPaint a = new TextPaint(1);
  private final TextAppearanceFontCallback b =
          new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrievalFailed(int p0) {
              // A failed load still invalidates and notifies, since the paint keeps whatever
              // typeface it had.
              i_2.this.e = true;
              i_2.b_2 drawableStateCallback =
                      (i_2.b_2) i_2.this.f.get();
              if (drawableStateCallback != null) {
                drawableStateCallback.a();
              }
            }

            @Override
            public void onFontRetrieved(Typeface typeface, boolean isFallback) {
              // Fallback typefaces are ignored; only the real font invalidates the cache.
              if (isFallback) return;
              i_2.this.e = true;
              i_2.b_2 drawableStateCallback =
                      (i_2.b_2) i_2.this.f.get();
              if (drawableStateCallback != null) {
                drawableStateCallback.a();
              }
            }
          };

  // Cached text width and ascent, recomputed only while the dirty flag is set.
  private float c;
  private float d;
  private boolean e = true;
  /**
   * Held weakly so the delegate is not kept alive; every use checks for a cleared reference.
   */
  private WeakReference f = new WeakReference(null);

  public i_2(b_2 delegate) {
    this.j(delegate);
  }

  private float c(String text) {
    // Ascent is negative (above the baseline), so abs gives a positive height. Null text measures
    // 0.
    return text == null ? 0.0F : Math.abs(this.a.getFontMetrics().ascent);
  }

  private float d(CharSequence text) {
    return text == null ? 0.0F : this.a.measureText(text, 0, text.length());
  }

  private void i(String text) {
    this.c = d(text);
    this.d = c(text);
    this.e = false;
  }

  public TextAppearance e() {
    return this.g;
  }

  /**
   * While clean, the argument is ignored: another string gets the earlier string's value until the
   * flag is set again.
   */
  public float f(String text) {
    if (!this.e) {
      return this.d;
    } else {
      i(text);
      return this.d;
    }
  }

  public TextPaint g() {
    return this.a;
  }

  public float h(String text) {
    if (!this.e) {
      return this.c;
    } else {
      i(text);
      return this.c;
    }
  }

  public void j(b_2 delegate) {
    this.f = new WeakReference<>(delegate);
  }

  public void k(TextAppearance textAppearance, Context context) {
    // Reference comparison, so passing the same style again does nothing. A null style still
    // notifies the delegate.
    if (this.g != textAppearance) {
      this.g = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, this.a, this.b);
        i_2.b_2 drawableStateCallback =
                (i_2.b_2) f.get();
        // Drawable state goes into the paint before apply, so state-dependent colors resolve
        // against it.
        if (drawableStateCallback != null)
          this.a.drawableState = drawableStateCallback.getState();
        textAppearance.updateDrawState(context, this.a, this.b);
        this.e = true;
      }
      i_2.b_2 drawableStateCallback =
              (i_2.b_2) f.get();
      if (drawableStateCallback != null) {
        drawableStateCallback.a();
        drawableStateCallback.onStateChange(drawableStateCallback.getState());
      }
    }
  }

  public void l(boolean dirty) {
    this.e = dirty;
  }

  public void m(boolean dirtyFlag) {
    this.e = dirtyFlag;
  }

  public void n(Context context) {
    this.g.updateDrawState(context, this.a, this.b);
  }
}
