/*
 * Shows a drawable scaled to the view's width through an image matrix. When the scaled image is
 * taller than the view, it is cropped to its top, middle or bottom per Align, taken from the align
 * XML attribute or setAlign.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalCropImageView extends ImageView {
  
  public enum Align {
    Top, 
    Center, 
    Bottom
  }
  
  private Align align;

  public VerticalCropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Matrix scale type is needed for setImageMatrix in onSizeChanged to take effect.
    this.setScaleType(ScaleType.MATRIX);

    this.align = Align.Center;
    
    // attrs is dereferenced, so the view must come from XML; an unknown align value throws at
    // inflation, while a missing one keeps Center.
    String alignxml = attrs.getAttributeValue(null, "align");
    if ( alignxml != null ) {
      if ( alignxml.equals("top") ) {
        this.align = Align.Top;

      } else if ( alignxml.equals("center") ) {
        this.align = Align.Center;

      } else if ( alignxml.equals("bottom") ) {
        this.align = Align.Bottom;

      } else {
        throw new RuntimeException("error. wrong align parameter. => " + alignxml);
      }
    }
  }

  public Align getAlign() {
    return this.align;
  }

  public void setAlign(Align align) {
    this.align = align;
  }
  
  /**
   * Recomputed only on size change, so setAlign takes effect at the next one. Without a drawable
   * nothing is computed; a drawable that is set must have positive intrinsic width.
   */
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh){
    super.onSizeChanged(w, h, oldw, oldh);
    if ( this.getDrawable() == null ) {
      return;
    }

    Matrix matrix = new Matrix();
    
    float originSize = (float)this.getDrawable().getIntrinsicHeight() / (float)this.getDrawable().getIntrinsicWidth();
    float viewSize = (float)h / (float)w;
    
    float scale =  (float)w / (float)this.getDrawable().getIntrinsicWidth();
    matrix.postScale(scale, scale);

    // Ratios are height over width. A 100x200 image in a 300x300 view scales by 3 to 600 tall with
    // offset 300: Bottom shifts up 300, Center 150, Top 0. A 200x100 image becomes 150 tall with
    // offset -150 and moves down 75, whatever the align.
    int newHeight = (int)(w * originSize);
    int offsetHeight = newHeight - h;
    if ( originSize > viewSize ) {
      if ( this.align == Align.Bottom ) {
        matrix.postTranslate(0, -offsetHeight);

      } else if ( this.align == Align.Top ) {
        //nothing

      } else if ( this.align == Align.Center ) {
        matrix.postTranslate(0, -offsetHeight/2);

      }
      
    } else if (originSize < viewSize ) {
      matrix.postTranslate(0, -offsetHeight/2);
    }

    this.setImageMatrix(matrix);
  }

}
