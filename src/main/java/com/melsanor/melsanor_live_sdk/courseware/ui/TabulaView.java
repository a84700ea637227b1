/*
 * Draws a page's annotation traces over the courseware image. Point coordinates are in units from
 * 0 to 10000, converted to pixels by scaleX, which always comes from the measured width, and by
 * scaleY. scaleY comes from the measured height unless setYRatio has fixed it to the image's
 * scale. onDraw resets the shared paint for each trace and dispatches on the trace type to a shape
 * drawer; the two-point shapes skip traces with any other number of points. setPage replaces the
 * traces, addTrace appends one and eraseTraces removes them by id.
 */
package com.melsanor.melsanor_live_sdk.courseware.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EraseTrace;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Point;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 画板视图：绘制课件上的笔迹
 */
public class TabulaView extends View {
    /**
     * 缩放的比例
     */
    private static final float SCALE = 10000.0f;
    private List<Trace> traces;
    private Paint paint;
    private Path path;

    private float scaleX;
    private float scaleY;
    /**
     * While true, onMeasure recomputes scaleY from the height; setYRatio clears it.
     */
    private boolean yScaleSet;
    private TextPaint textPaint;
    /**
     * Zero means the text ratio is not yet known, and setTextPaint falls back to 0.8.
     */
    private float textRatio = 0f;

    public TabulaView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint();
        path = new Path();
    }

    /**
     * @param canvas
     * @param points 椭圆的坐标
     */
    private void drawEllipse(Canvas canvas, Point[] points) {
        if (points.length != 2) {
            return;
        }
        RectF rect = new RectF(points[0].getX() * scaleX, points[0].getY() * scaleY,
                points[1].getX() * scaleX, points[1].getY() * scaleY);
        canvas.drawOval(rect, paint);
    }

    /**
     * @param canvas
     * @param points 矩形的坐标
     */
    private void drawRectangle(Canvas canvas, Point[] points) {
        if (points.length != 2) {
            return;
        }
        // The bevel join persists only until applyTracePaint resets the paint for the next trace.
        paint.setStrokeJoin(Paint.Join.BEVEL);
        canvas.drawRect(points[0].getX() * scaleX, points[0].getY() * scaleY, points[1]
                .getX() * scaleX, points[1].getY() * scaleY, paint);
    }


    public void enableYScale() {
        yScaleSet = true;
    }

    /**
     * @param canvas
     * @param points 箭头坐标点
     */
    public void drawArrow(Canvas canvas, Point[] points) {
        if (points.length != 2) {
            return;
        }
        int x1 = (int) (points[0].getX() * scaleX);
        int y1 = (int) (points[0].getY() * scaleY);
        int x2 = (int) (points[1].getX() * scaleX);
        int y2 = (int) (points[1].getY() * scaleY);
        // 箭头大小
        int linePixel = 8;
        // The head's sides are about 23.6 degrees off the shaft, each sqrt(64 + 12.25), roughly
        // 8.73 pixels long.
        double angle = Math.atan(0.4375);
        double arrowLength = Math.sqrt(linePixel * linePixel + (linePixel * 0.4375)
                * (linePixel * 0.4375));

        int vectorX = x2 - x1;
        int vectorY = y2 - y1;

        // Rotating the shaft by plus and minus the angle and shortening it to arrowLength gives
        // the two side directions. Subtracting these from the tip gives the back corners. A
        // zero-length shaft gives zero vectors, so the head collapses onto the tip.
        double[] vectorOne = rotateVector(vectorX, vectorY, angle, true, arrowLength);
        double[] vectorTwo = rotateVector(vectorX, vectorY, -angle, true, arrowLength);

        double xOne = x2 - vectorOne[0];
        double yOne = y2 - vectorOne[1];
        double xTwo = x2 - vectorTwo[0];
        double yTwo = y2 - vectorTwo[1];

        // 画直线
        canvas.drawLine(x1, y1, x2, y2, paint);

        // 画箭头
        Path arrow = new Path();
        arrow.moveTo(x2, y2);
        arrow.lineTo((int) xOne, (int) yOne);
        arrow.lineTo((int) xTwo, (int) yTwo);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (traces == null || traces.size() == 0) {
            return;
        }
        for (Trace trace : traces) {
            applyTracePaint(trace);
            drawTrace(canvas, trace);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes. For example, a width of 1000 gives scaleX 0.1, so x = 5000 maps to
        // 500 pixels.
        scaleX = measuredWidth / SCALE;
        if (yScaleSet) {
            scaleY = measuredHeight / SCALE;
        }
    }

    public void setTextRatio(float ratio) {
        textRatio = ratio;
        invalidate();
    }

    public void setYRatio(float ratio) {
        yScaleSet = false;
        // Fixes the vertical scale to the image's, and keeps it across later measures until
        // enableYScale is called.
        scaleY = ratio;
        invalidate();
    }

    private void applyTracePaint(Trace trace) {
        // Reset for every trace so that a dash effect or a join from the previous shape does not
        // carry over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor((int) trace.getiColor());
        paint.setStrokeWidth(trace.getPenWidth());
    }

    public void setPage(Page page) {
        // Page and trace colours are long values cast to int ARGB.
        setBackgroundColor((int) page.getiColor());
        Map<?, Trace> tracesMap = page.getTraces();
        if (tracesMap == null || tracesMap.size() == 0) {
            traces = new ArrayList<>();
        } else {
            // The map's values are copied into a new list, so later adds and erases change only
            // this view's list, in the map's iteration order.
            traces = new ArrayList<>(tracesMap.values());
        }
        // Requests a new measure so the scales are recomputed for the new page.
        requestLayout();
        invalidate();
    }

    /**
     * 直线坐标点
     *
     * @param canvas 控件画布
     * @param points 使用坐标数组
     */
    private void drawLine(Canvas canvas, Point[] points) {
        if (points.length != 2) {
            return;
        }
        Point p1 = points[0];
        Point p2 = points[1];
        canvas.drawLine(p1.getX() * scaleX, p1.getY() * scaleY, p2.getX() * scaleX, p2.getY() * scaleY, paint);
    }

    public TabulaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void addTrace(Trace trace) {
        if (traces == null) {
            traces = new ArrayList<>();
        }
        // No duplicate check is made; a trace added twice is drawn twice.
        traces.add(trace);
        invalidate();
    }

    public void eraseTraces(EraseTrace eraseTrace) {
        if (traces == null || traces.size() == 0) {
            return;
        }
        Iterator<Trace> traceIterator = traces.iterator();
        while (traceIterator.hasNext()) {
            Trace trace = traceIterator.next();
            // Removes every trace whose id appears anywhere in the erase list.
            for (int id : eraseTrace.getTraceIds()) {
                if (trace.getiId() == id) {
                    traceIterator.remove();
                    break;
                }
            }
        }
        invalidate();
    }

    /**
     * 画
     *
     * @param canvas 控件画布
     * @param trace  trace
     */
    private void drawTrace(Canvas canvas, Trace trace) {
        Point[] points = trace.getPoints();
        // Type codes: 1 freehand path, 2 line, 3 dashed line, 4 arrow, 5 rectangle, 6 ellipse, 7
        // text; other types draw nothing.
        switch (trace.getiType()) {
            case 1:
                drawPath(canvas, points);
                break;
            case 2:
                drawLine(canvas, points);
                break;
            case 3:
                drawDashedLine(canvas, points, trace.getPenWidth());
                break;
            case 4:
                drawArrow(canvas, points);
                break;
            case 5:
                drawRectangle(canvas, points);
                break;
            case 6:
                drawEllipse(canvas, points);
                break;
            case 7:
                drawText(canvas, points, trace.getsText(), (int) trace.getiColor(), trace.getFontSize());
                break;
            default:
                break;
        }
    }

    /**
     * 路径坐标点
     *
     * @param canvas 控件画布
     * @param points 点的数组
     */
    private void drawPath(Canvas canvas, Point[] points) {
        // A single point only moves the path, so nothing visible is drawn.
        if (points.length == 0) {
            return;
        }
        path.reset();
        path.moveTo(points[0].getX() * scaleX, points[0].getY() * scaleY);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].getX() * scaleX, points[i].getY() * scaleY);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 虚线坐标
     *
     * @param canvas 控件画布
     * @param points 点的数组
     */
    private void drawDashedLine(Canvas canvas, Point[] points, int penWidth) {
        if (points.length != 2) {
            return;
        }
        // Dashes are five pen widths long with one-width gaps; a pen width of 4 gives 20 pixels on
        // and 4 off.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { penWidth * 5, penWidth }, 0);
        paint.setPathEffect(dashPathEffect);
        Point p1 = points[0];
        Point p2 = points[1];
        path.reset();
        path.moveTo(p1.getX() * scaleX, p1.getY() * scaleY);
        path.lineTo(p2.getX() * scaleX, p2.getY() * scaleY);
        canvas.drawPath(path, paint);
    }


    /**
     * 旋转向量，并可将其长度缩放为指定长度
     */
    private double[] rotateVector(int vX, int vY, double angle, boolean isChangeLength, double newLength) {

        // Standard 2D rotation. The result stays {0, 0} unless isChangeLength is set and the
        // vector is non-zero.
        double[] resultVector = new double[2];

        double x = vX * Math.cos(angle) - vY * Math.sin(angle);
        double y = vX * Math.sin(angle) + vY * Math.cos(angle);

        double d = Math.sqrt(x * x + y * y);
        if (isChangeLength && d != 0) {
            x = x / d * newLength;
            y = y / d * newLength;
            resultVector[0] = x;
            resultVector[1] = y;
        }
        return resultVector;
    }


    /**
     * 文本坐标
     *
     * @param canvas 控件画布
     * @param points 点的数组
     */
    private void drawText(Canvas canvas, Point[] points, String content, int color, short fontSize) {
        if (points.length != 2) {
            return;
        }
        setTextPaint(color, fontSize);
        // Text wraps at the full view width and its top-left corner sits at the first point; the
        // second point is only checked, not used.
        StaticLayout sl = new StaticLayout(content, textPaint, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                true);
        //固定文字内容的起点坐标
        float startX = points[0].getX();
        float startY = points[0].getY();
        canvas.save();
        //移动画布到文字的起点
        canvas.translate(startX * scaleX, startY * scaleY);
        sl.draw(canvas);
        canvas.restore();
    }


    /**
     * 设置文本的相关参数
     *
     * @param color    画笔颜色
     * @param fontSize 画笔大小
     */
    private void setTextPaint(int color, short fontSize) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        // Example: a font size of 20 with a text ratio of 1.5 gives 30 pixels; before the ratio is
        // set, the same size gives 16.
        textPaint.setTextSize(fontSize * (textRatio <= 0 ? 0.8f : textRatio));
        textPaint.setStrokeWidth(1);
    }
}
