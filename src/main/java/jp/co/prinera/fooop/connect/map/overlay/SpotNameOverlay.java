/*
 * Renders a spot's name as one or more centred text lines stacked below the spot position, each
 * drawn as a half-transparent white outline under black filled text. measure() breaks the name
 * using three widths given in DIP, makes one DisplayObj per line and stores each line's measured
 * bounds. createBitmaps() then draws each line into its own bitmap of exactly those bounds. Both
 * paints are built once into static fields shared by all instances. When the break returns null,
 * measure returns false, and the base class then marks the overlay Gone.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.LineBreak;
import com.zalsavel.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * スポット名のテキストを表示するためのオーバーレイ
 * 
 */
public class SpotNameOverlay extends SpotOverlayBase<String> {
	
	/**
	 * Widths in DIP, converted to pixels in breakLine and passed to the line breaker in this
	 * order.
	 */
	private static final float[] DIP_DISPLAY_WIDTHS = {
		131.25f,
		156.25f,
		181.25f
	};
	
	/** テキストの行間(DIP単位) */
	private static final float DIP_LINE_MARGIN = 2.5f;
	/** 文字サイズ(DIP単位) */
	public static final float DIP_FONT_SIZE = 12.5f;
	/** 文字の縁取りの幅(DIP単位) */
	public static final float DIP_STOROKE_SIZE = 2.5f;
	
	/** 文字描画用 */
	private static TextPaint sPaintFace = null;
	/** 縁描画用 */
	private static TextPaint sPaintOutline = null;
	
	/**
	 * コンストラクタ
	 */
	public SpotNameOverlay(View parent, NaviPath naviPath, SpotOverlayContainer container, Region region, Spot spot, ScoreResolver scoreResolver) {
		super(parent, naviPath, container, region, spot, scoreResolver);
		
		Context context = parent.getContext();
		// A positive margin puts the first line's top 2.5 DIP below the spot point.
		mMarginY = ScreenUtils.dipToFloatPixel(context, DIP_LINE_MARGIN);
		allocateStaticMember(context);
	}
	
	private static void allocateStaticMember(Context context){
		// Both paints are built only once, so text size and stroke follow the density of the first
		// context seen.
		if(sPaintFace == null || sPaintOutline == null){
			float fontSize = ScreenUtils.dipToFloatPixel(context, DIP_FONT_SIZE);
			float strokeWidth = ScreenUtils.dipToFloatPixel(context, DIP_STOROKE_SIZE);
			
			sPaintFace = new TextPaint();
			sPaintFace.setAntiAlias(true);
			sPaintFace.setColor(Color.BLACK);
			sPaintFace.setTextSize(fontSize);
			sPaintFace.setStrokeWidth(0);
			sPaintFace.setTextAlign(Align.CENTER);
			sPaintFace.setStyle(Style.FILL);
			
			sPaintOutline = new TextPaint();
			sPaintOutline.setAntiAlias(true);
			sPaintOutline.setColor(Color.WHITE);
			sPaintOutline.setTextSize(fontSize);
			sPaintOutline.setStrokeWidth(strokeWidth);
			// Alpha is set after setColor because setColor replaces all four channels; 160 of 255
			// leaves the outline partly transparent.
			sPaintOutline.setAlpha(160);
			sPaintOutline.setTextAlign(Align.CENTER);
			sPaintOutline.setStyle(Style.STROKE);
		}
	}
	
	/**
	 * 実際に表示するDisplayObjを作成する
	 */
	@Override
	protected boolean measure() {
		// 改行してから行情報を作成。改行できなければ中断
		List<String> strs = breakLine(mSpot.getName());
		if(strs != null){
			ArrayList<DisplayObj<String>> lines = new ArrayList<DisplayObj<String>>();
			for(String s : strs){
				lines.add(new DisplayObj<String>(s));
			}
			mObjs = lines;
	
			// 計測
			for(DisplayObj<String> o : mObjs){
				// Bounds come from the outline paint, so each line's size includes the stroke
				// width.
				Rect bounds = calcBounds(o.mObj);
				synchronized(this){
					o.mWidth = bounds.width();
					o.mHeight = bounds.height();
				}
			}
			
			Paint.FontMetrics fm = sPaintFace.getFontMetrics();
			// mObjHeight is the vertical step between line tops: for example, top -13.2, bottom
			// 3.5 and stroke 3.3 give 16.7 - 3.3 = 13.4, which truncates to 13.
			mObjHeight = (int)(fm.bottom - fm.top - sPaintOutline.getStrokeWidth());
			return true;
		}
		else{
			return false;
		}
	}
	
	private List<String> breakLine(String text){
		ArrayList<Integer> widthes = new ArrayList<Integer>();
		for(float w : DIP_DISPLAY_WIDTHS){
			int width = (int)ScreenUtils.dipToFloatPixel(mParent.getContext(), w);
			widthes.add(width);
		}
		
		// Breaking with the outline paint measures text including its stroke.
		return LineBreak.takeAggressively(text, sPaintOutline, widthes);
	}
	
	@Override
	protected void createBitmaps() {
		for(DisplayObj<String> o : mObjs){
			Rect bounds = calcBounds(o.mObj);
			// A zero width or height is skipped because Bitmap.createBitmap rejects zero sizes;
			// that line keeps a null bitmap, and loadedBitmap checks only the first line.
			if(bounds.width() != 0 && bounds.height() != 0){
				Bitmap bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				// x is the centre because both paints use centre alignment; y = -bounds.top puts
				// the glyphs' top edge on row 0, and the outline is drawn first so the fill sits
				// on top.
				int x = bounds.width() / 2;
				int y = -bounds.top;
				canvas.drawText(o.mObj, x, y, sPaintOutline);
				canvas.drawText(o.mObj, x, y, sPaintFace);
				synchronized(this) { o.mBitmap = bmp; }
			}
		}
	}

	private Rect calcBounds(String str){
		return LineBreak.calcBounds(str, sPaintOutline);
	}
	
	/**
	 * Always false for the name overlay.
	 */
	@Override
	public boolean isBusy() {
		return false;
	}
}
