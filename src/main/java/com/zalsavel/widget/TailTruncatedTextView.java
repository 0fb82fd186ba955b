/*
 * Rewraps and truncates a TextView's text to fit the measured content width and line limit, ending
 * overflow with "..." in place of the platform ellipsize. setText stores the raw text and re-arms
 * a LinebreakFilter installed as the view's input filter. onMeasure passes the filter the width
 * and line count, then re-sets the text so the filter rewrites what is shown. getText and length
 * report the stored raw text, not the displayed one.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.util.JapaneseUtils;
import com.zalsavel.util.LineBreak;

import java.util.ArrayList;
import java.util.List;

public class TailTruncatedTextView extends TextView {

  /**
   * Only Normal and Aggressive pre-break text in breakLine; Strict, the default, relies on the
   * width walk in filter alone.
   */
  public enum LinebreakMethod {
    Normal,
    Aggressive,
    Strict;

    public static LinebreakMethod getDefault() {
      return Strict;
    }
  }

  /**
   * Returns input untouched until init supplies a width, and disarms itself after one rewrite so
   * later passes leave text alone until recalcLinebreak or init re-arms it.
   */
  public static class LinebreakFilter implements InputFilter {

    private final TextView view;
    private Integer viewWidth = null;
    private int maxLines;
    private boolean enabled;
    private LinebreakMethod method;

    public LinebreakFilter(TextView view) {
      super();
      this.view = view;
    }

    public void init(int viewWidth, int maxLines) {
      init(viewWidth, maxLines, LinebreakMethod.getDefault());
    }

    public void init(int viewWidth, int maxLines, LinebreakMethod method) {
      this.viewWidth = viewWidth;
      this.maxLines = maxLines;
      this.enabled = true;
      this.method = method;
    }

    public void recalcLinebreak() {
      enabled = true;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      if (!enabled || viewWidth == null) {
        return source;
      }
      enabled = false;

      TextPaint paint = view.getPaint();
      source = breakLine(source, paint, viewWidth, maxLines);

      int startEndOffset = start;
      int endOffset = source.length();
      // Line width left once the ellipsis is reserved, clamped at zero for views narrower than the
      // ellipsis.
      int adjustedViewWidth = viewWidth - (int) Layout.getDesiredWidth(ELLIPSIS, paint);
      if (adjustedViewWidth < 0) {
        adjustedViewWidth = 0;
      }

      List<Integer> linebreaks = new ArrayList<Integer>();
      int currentLine = 1;
      int currentStartOffset = start;
      int currentEndOffset = start;
      SpannableStringBuilder resultText = new SpannableStringBuilder();

      // Width is measured from the current line start through glyph i, and currentEndOffset keeps
      // the last end that still leaves room for the ellipsis. Example: width 100, ellipsis 12, 10
      // px glyphs, maxLines 1: eight glyphs fit in 88, glyph index 10 reaches 110, so the result
      // is eight glyphs plus "...".
      for (int i = start; i < endOffset; i++) {
        int width = (int) Layout.getDesiredWidth(source, start, i+1, paint);
        if (width <= adjustedViewWidth) {
          currentEndOffset = i+1;
        }

        boolean needToChop = false;
        if (width > viewWidth) {
          // With lines left, the line ends before glyph i, i is recorded as an inserted break for
          // span shifting, and the next line starts at i.
          if (currentLine < maxLines) {
            resultText.append(source.subSequence(start, i));
            linebreaks.add(i);
            resultText.append("\n");
            ++currentLine; start = i;
            currentStartOffset = i;
            currentEndOffset = i;
          } else {
            needToChop = true;
          }
        } else {
          char c = source.charAt(i);
          // A source newline ends the line without adding another; because start becomes i, the
          // newline opens the next segment and is copied with it, and it is not recorded in
          // linebreaks.
          if (c == '\n') {
            if (currentLine < maxLines) {
              resultText.append(source.subSequence(start, i));
              ++currentLine; start = i;
              currentStartOffset = i;
              currentEndOffset = i;
            } else {
              needToChop = true;
            }
          }
        }

        // Chopping keeps the last line up to the ellipsis-safe offset, strips trailing whitespace
        // and ideographic spaces, and drops the rest of the source.
        if (needToChop) {
          CharSequence left = source.subSequence(currentStartOffset, currentEndOffset);
          if (left != null) {
            resultText.append(left.toString().replaceAll("[\\s　]*$", ""));
          }
          resultText.append(ELLIPSIS);
          return applySpansIfNeed(source, startEndOffset, currentEndOffset, linebreaks, resultText);
        }
      }

      if (currentStartOffset < endOffset) {
        // append last line
        resultText.append(source.subSequence(currentStartOffset, endOffset));
      }

      return applySpansIfNeed(source, startEndOffset, endOffset, linebreaks, resultText);
    }

    /**
     * Span starts keep their source index; each end shifts right by the number of inserted breaks
     * at or before it and is clamped to the result length, and spans starting past the result are
     * dropped. Non-Spanned sources, such as breakLine's Normal or Aggressive output, get no spans.
     */
    private SpannableStringBuilder applySpansIfNeed(CharSequence text, int startButweenOffset, int endBetweenOffset, List<Integer> linebreaks, SpannableStringBuilder resultText) {
      if (text instanceof Spanned) {
        Object[] spans = ((Spanned) text).getSpans(0, text.length(), Object.class);
        for (int i = 0; i < spans.length; i++) {
          Object span = spans[i];
          int start = ((Spanned) text).getSpanStart(span);
          int end = ((Spanned) text).getSpanEnd(span);
          int addOffset = 0;
          for (int j = 0; j < linebreaks.size(); j++) {
            Integer offset = linebreaks.get(j);
            if (offset <= start) {
              int startOffset = j+1;
            }
            if (offset <= end) {
              addOffset = j+1;
            } else {
              break;
            }
          }
          if (start < resultText.length()) {
            end += addOffset;
            if (end > resultText.length()) {
              end = resultText.length();
            }
            resultText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
        return resultText;
      } else {
        return resultText;
      }
    }

    /**
     * Joins lines with newlines up to maxLines: the first is trimmed on both sides, later kept
     * lines lose leading spaces and, except the last allowed one, trailing spaces, and extra lines
     * run on without a newline for filter to chop. Example: maxLines 2 and lines a, b, c give a,
     * newline, b, then c.
     */
    private CharSequence breakLine(CharSequence text, TextPaint paint, int viewWidth, int maxLines) {
      List<String> lines = null;
      switch (this.method) {
        case Aggressive:
          lines = LineBreak.takeAggressively((String) text, paint, viewWidth, false);
          break;
        case Normal:
          lines = LineBreak.take((String) text, paint, viewWidth, false);
          break;
        default:
          return text;
      }

      if (lines == null || lines.size() == 0) return "";

      StringBuffer sb = new StringBuffer();
      sb.append(JapaneseUtils.trimSpaces(lines.get(0)));
      for (int i = 1; i < lines.size(); i++) {
        String line = lines.get(i);
        if (i < maxLines) {
          sb.append("\n");
          line = JapaneseUtils.trimHeadSpaces(line);
          if (i < maxLines - 1) {
            line = JapaneseUtils.trimTailSpaces(line);
          }
        }
        sb.append(line);
      }
      return sb.toString();
    }

  }

  private static final String TAG = TailTruncatedTextView.class.getSimpleName();
  private static final String ELLIPSIS = "...";

  /**
   * Set by setLines or setMaxLines; zero leaves onMeasure to derive the line count from the
   * height.
   */
  private int maxLines;
  private LinebreakFilter linebreakFilter;
  private CharSequence originalText;
  private BufferType originalBufferType;
  private LinebreakMethod linebreakMethod;

  public TailTruncatedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initTailTruncatedTextView(attrs);
  }

  public TailTruncatedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTailTruncatedTextView(attrs);
  }

  public TailTruncatedTextView(Context context) {
    super(context);
    initTailTruncatedTextView(null);
  }

  private void initTailTruncatedTextView(AttributeSet attrs) {
    linebreakFilter = new LinebreakFilter(this);
    linebreakMethod = LinebreakMethod.getDefault();

    // Read without a namespace; any other value keeps Strict.
    if (attrs != null) {
      String method = attrs.getAttributeValue(null, "linebreak");
      if ("normal".equals(method)) {
        linebreakMethod = LinebreakMethod.Normal;
      } else if ("strict".equals(method)) {
        linebreakMethod = LinebreakMethod.Strict;
      } else if ("aggressive".equals(method)) {
        linebreakMethod = LinebreakMethod.Aggressive;
      }
    }

    setFilters(new InputFilter[]{linebreakFilter});
  }

  @Override
  public void setLines(int lines) {
    this.maxLines = lines;
    super.setLines(lines);
  }

  @Override
  public void setMaxLines(int maxlines) {
    this.maxLines = maxlines;
    super.setMaxLines(maxlines);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    this.originalText = text != null ? text : "";
    this.originalBufferType = type;
    // setText can run from the TextView constructor before the filter exists.
    if (linebreakFilter != null) {
      linebreakFilter.recalcLinebreak();
    }
    super.setText(text, type);
  }

  @Override
  public CharSequence getText() {
    return originalText;
  }

  @Override
  public int length() {
    return originalText.length();
  }

  @Override
  public void setEllipsize(TruncateAt where) {
    // disable
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    // Explicit limit first, else the height, e.g. 120 px over a 40 px line height gives 3, else
    // unlimited.
    int maxLines = Integer.MAX_VALUE;
    if (this.maxLines > 0) {
      maxLines = this.maxLines;
    } else if (viewHeight > 0) {
      maxLines = (viewHeight / getLineHeight());
    }

    // Without a width the text stays unwrapped. super.setText skips this class's setText, so
    // originalText is kept, and the filter just armed by init rewrites this pass.
    if (viewWidth > 0) {
      viewWidth -= (getTotalPaddingLeft() + getTotalPaddingRight());
      linebreakFilter.init(viewWidth, maxLines, linebreakMethod);
      super.setText(originalText, originalBufferType);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
