/*
 * Draws a circular timer dial whose thumb the user drags to pick a duration from zero to four
 * hours, or which can follow the time left until a fixed expiry. A tick table built in the
 * constructor maps angles to durations. angleForDuration interpolates between its entries,
 * nearestTickMark snaps an angle to one, and applyDuration clamps a duration, moves the thumb and
 * fires the duration and expire-time listeners. Touches feed a GestureDetector, handleTouchAt
 * moves the thumb to a probed point, and a finger-up or cancel snaps to the nearest tick and
 * reports the finished drag once. While there is an expiry or an expire-time listener,
 * scheduleTick posts a one-second TickRunnable. updateLayoutMetrics caches the centre, radii and a
 * shared Paint on each size or padding change, and onDraw reads only those cached values.
 */
package com.briroto.android.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.briroto.android.api.R;

import java.util.Vector;

/**
 * <p>This class is used to present a watch-like UI to the user.</p>
 * <p>The content is laid out to occupy as much of the inscribed circle of this view as possible.</p>
 */
public class GTimerView extends View
{
    /**
     * Duration units in milliseconds; tick durations are built from MINUTE_MILLIS, and onDraw
     * divides by both to split a duration into hours and minutes.
     */
    private final static long MINUTE_MILLIS = 60000L;
    private final static long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * Glyphs shown for a zero duration, both as the centre status and as the first tick's label:
     * the cross in modify mode, the check mark otherwise; updateLayoutMetrics also measures them
     * to size the label margin.
     */
    private final static char CHECK_MARK   = '\u2714';
    private final static char CROSS_MARK   = '\u2718';

    /**
     * Calls View.setLayerType through reflection so this also runs where that method is absent;
     * any failure, including a missing method, is swallowed and leaves the layer type unchanged.
     */
    private static void setLayerTypeCompat(View view, int layerType, Paint paint)
    {
        try
        {
            View.class.getMethod("setLayerType", int.class, Paint.class).invoke(view, layerType, paint);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * All expiry and remaining-time arithmetic goes through here, using the assigned TimeProvider
     * and falling back to System.currentTimeMillis when none is set or after detaching has cleared
     * it.
     */
    private long getTime()
    {
        return (null != _timeProvider)? _timeProvider.getTime(): System.currentTimeMillis();
    }

    /**
     * Picks the custom bold font for Typeface.BOLD and the custom regular font for any other
     * style, substituting platform defaults while setTypefaces has not supplied them.
     */
    private Typeface getTypeface(int style)
    {
        if (Typeface.BOLD == style)
        {
            return (null != _boldFont)? (_boldFont): Typeface.DEFAULT_BOLD;
        }

        return (null != _regularFont)? (_regularFont): Typeface.DEFAULT;
    }

    /**
     * <p>Constructor for programmatic instantiation.</p>
     * @param context the view's context.
     */
    public GTimerView(Context context)
    {
        this(context, null);
    }

    /**
     * <p>Constructor for use when inflating layout resources.</p>
     * @param context the view's context.
     * @param attrs the observed attributes.
     */
    public GTimerView(Context context, AttributeSet attrs)
    {
        // Passes the brirotoTimerStyle theme attribute so inflated views pick up themed defaults.
        this(context, attrs, R.attr.brirotoTimerStyle);
    }

    /**
     * <p>Constructor for use when inflating layout resources with a style attribute to use when looking up style defaults in the current theme.</p>
     * @param context the view's context.
     * @param attrs the observed attributes.
     * @param defStyle the observed style default attribute.
     */
    public GTimerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setLayerTypeCompat(this, View.LAYER_TYPE_SOFTWARE, null);

        _maxHeight = _maxWidth = Integer.MAX_VALUE;    // treat very large dimensions as if they were not specified

        // The current fields serve as defaults, so an absent maxWidth or maxHeight stays
        // Integer.MAX_VALUE and onMeasure imposes no upper bound.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoTimer, defStyle, 0);
        _maxWidth = a.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxWidth, _maxWidth);
        _maxHeight = a.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxHeight, _maxHeight);
        _includeFontPadding = a.getBoolean(R.styleable.BrirotoTimer_android_includeFontPadding, true);
        a.recycle();

        _gestureDetector = new GestureDetector(context, new TimerGestureListener(this));

        final Resources res = getResources();
        // Background, swept fill, centre icon and thumb; onDraw sets their bounds on every frame,
        // so their intrinsic sizes are not used.
        _bg = res.getDrawable(R.drawable.briroto_timer_g_bg);
        _fill = res.getDrawable(R.drawable.briroto_timer_g_fill);
        _i_ts = res.getDrawable(R.drawable.briroto_timer_duration);
        _thumb_pin = res.getDrawable(R.drawable.briroto_timer_thumb);

        // Tick label colours: _dim1 for ticks the current duration has reached, _dim2 for the
        // rest.
        _dim1 = res.getColor(R.color.briroto_tick_color_primary);
        _dim2 = res.getColor(R.color.briroto_tick_color_secondary);

        //  ticks every 5 minutes during the first hour, every 15 minutes up to four hours
        final double angle = Math.PI / 4;
        // The first four PI/4 sectors span 15 minutes each, so delta splits them into 5-minute
        // steps of PI/12; later sectors span an hour each, and delta_2 splits them into 15-minute
        // steps of PI/16.
        final double delta = angle / 3;
        final double delta_2 = angle / 4;

        // The table must stay sorted by both angle and duration, because nearestTickMark,
        // angleForDuration and applyDuration walk it in order and treat its first and last
        // elements as the ends of the range (0 at angle 0, 240 minutes at 7 PI/4); entries flagged
        // true are the ones labelled in onDraw.
        _ticks = new Vector<TimerSnapshot>();
        _ticks.addElement(new TimerSnapshot(this, true, 0 * angle, 0));
        _ticks.addElement(new TimerSnapshot(this, false, 0 * angle + 1 * delta, (int) (5 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 0 * angle + 2 * delta, (int) (10 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 1 * angle, (int) (15 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 1 * angle + 1 * delta, (int) (20 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 1 * angle + 2 * delta, (int) (25 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 2 * angle, (int) (30 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 2 * angle + 1 * delta, (int) (35 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 2 * angle + 2 * delta, (int) (40 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 3 * angle, (int) (45 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 3 * angle + 1 * delta, (int) (50 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 3 * angle + 2 * delta, (int) (55 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 4 * angle, (int) (60 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 4 * angle + 1 * delta_2, (int) (75 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 4 * angle + 2 * delta_2, (int) (90 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 4 * angle + 3 * delta_2, (int) (105 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 5 * angle, (int) (120 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 5 * angle + 1 * delta_2, (int) (135 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 5 * angle + 2 * delta_2, (int) (150 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 5 * angle + 3 * delta_2, (int) (165 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 6 * angle, (int) (180 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 6 * angle + 1 * delta_2, (int) (195 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 6 * angle + 2 * delta_2, (int) (210 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, false, 6 * angle + 3 * delta_2, (int) (225 * MINUTE_MILLIS)));
        _ticks.addElement(new TimerSnapshot(this, true, 7 * angle, (int) (240 * MINUTE_MILLIS)));
    }

    /**
     * <p>Assign custom typeface objects. This is useful when screen density/resources/assets are changed on a running application.</p>
     *@param regularFont the normal font
     *@param boldFont the bold font
     */
    public void setTypefaces(Typeface regularFont, Typeface boldFont)
    {
        // Nothing is redrawn here; the new fonts take effect where onDraw or updateLayoutMetrics
        // next call getTypeface.
        _regularFont = regularFont;
        _boldFont = boldFont;
    }

    /**
     * <p>Specify if the content surrounding ticks (text and icon) consider the padding (requires more size based on font metrics). Defaults to true.</p>
     *@param value true, to include fontPadding in size calculations.
     */
    public void setIncludeFontPadding(boolean value)
    {
        // onDraw checks this on every frame to show or hide tick labels, but the radii that
        // reserve room for them are recomputed only by updateLayoutMetrics, on the next size or
        // padding change.
        _includeFontPadding = value;
    }

    /**
     * <p>Assign a client callback for duration change</p>
     *@param listener to be called whenever the under-drag duration is changed. Use null to unregister.
     */
    public void setOnDurationChangedListener(OnDurationChangedListener listener)
    {
        // applyDuration calls this whenever the stored duration changes, including each time a
        // modify-mode refresh shortens it.
        _durationListener = listener;
    }

    /**
     * <p>Assign a client callback for expire-time change</p>
     *@param listener to be called whenever the ETA is changed. Use null to unregister.
     */
    public void setOnExpireTimeChangedListener(OnExpireTimeChangedListener listener)
    {
        _etaListener = listener;

        // Starts the one-second tick, so expire-time changes keep being reported even in duration
        // mode, where the expiry moves with the clock.
        if (null != _etaListener)
        {
            scheduleTick();
        }
    }

    /**
     * <p>Assign a client callback for indicating completion of "user-action."</p>
     *<p>The user indicates completion when he releases (pointer/finger-up) the marker after dragging it.</p>
     *<p>The listener is notified once; the reference is released on notification.</p>
     *@param listener to be set for indicating user-action completion.
     */
    public void setOnUserActionCompleteListener(OnUserActionCompleteListener listener)
    {
        // onTouchEvent clears this reference before calling it, so each drag to be reported needs
        // a fresh registration.
        _userActionListener = listener;
    }

    /**
     * <p>Assign a source of the current time. The system clock is used when none is set.</p>
     *@param timeProvider to query for the wall-clock desired
     */
    public void setTimeProvider(TimeProvider timeProvider)
    {
        _timeProvider = timeProvider;
    }

    /**
     * <p>Change timer mode to &quot;duration&quot; with the supplied duration.</p>
     * @param durationMillis the duration to set, in milliseconds.
     */
    public void setDurationMode(int durationMillis)
    {
        // Leaving modify mode: with the expiry cleared, getExpireTime follows now plus the
        // duration again. The duration is applied with the thumb angle recomputed, and values
        // above four hours are clamped.
        _modifyExpire = false;
        clearModifyTime();

        boolean refresh = applyDuration(durationMillis, true);

        if (refresh)
        {
            invalidate();
        }
    }

    /**
     * <p>Change timer mode to &quot;modify&quot; with the supplied expire-time.</p>
     * @param expireTime the time at which the timer should expire.
     */
    public void setModifyMode(long expireTime)
    {
        // A non-positive expireTime counts as no expiry: refreshModifyState then only reports the
        // expire time and leaves the duration alone, though a zero duration now shows the cross
        // because _modifyExpire is set.
        _modifyExpire = true;
        _modifiedExpireTime = expireTime;
        refreshModifyState();
        scheduleTick();
    }

    /**
     * <p>getter function to access the duration in milliseconds</p>
     */
    public int getDuration()
    {
        return _duration;
    }

    /**
     * <p>getter function to access the ETA in milliseconds</p>
     * <p>ETA = Estimated time of Arrival.</p>
     */
    public long getExpireTime()
    {
        // An explicit expiry wins; otherwise the result is now plus the duration, which drifts
        // with the clock, or 0 while no duration has been applied (_duration starts at -1).
        return (0 < _modifiedExpireTime)? _modifiedExpireTime: ((0 <= _duration)? (getTime() + _duration): 0);
    }

    private boolean _includeFontPadding = true;

    private Drawable _bg;
    private Drawable _fill;

    /**
     * Centre icon, drawn as a square 0.86 times the outer radius across.
     */
    private Drawable _i_ts;

    private Drawable _thumb_pin;

    private GestureDetector _gestureDetector;

    private Vector<TimerSnapshot> _ticks;

    private int _duration = -1;    // negative until a duration is applied
    /**
     * scheduleTick posts nothing while this is non-null; cancelTick removes the callback and
     * clears it.
     */
    private TickRunnable _tickTask;
    /**
     * Last value sent to the expire-time listener, used to drop repeated notifications of the same
     * expiry.
     */
    private long _lastEta;
    /**
     * Fixed expiry in modify mode; 0 or less means none, and every accepted drag point or release
     * snap clears it.
     */
    private long _modifiedExpireTime;
    /**
     * Set by setModifyMode and cleared by setDurationMode; in the shown code it only chooses the
     * cross over the check mark for a zero duration.
     */
    private boolean _modifyExpire;
    private float _delta;
    /**
     * Thumb angle in radians from the positive x axis, growing clockwise on screen because view y
     * grows downward; every assignment keeps it between the first tick (0) and the last (7 PI/4).
     */
    private double _angle;
    /**
     * True once handleTouchAt has accepted a point, until the next release or cancel reports the
     * finished drag.
     */
    private boolean _isModifying;
    private OnDurationChangedListener _durationListener;
    private OnExpireTimeChangedListener _etaListener;
    private OnUserActionCompleteListener _userActionListener;
    private TimeProvider _timeProvider;
    private Typeface _regularFont;
    private Typeface _boldFont;

    private int _maxHeight;
    private int _maxWidth;

    private int _paddingLeft;
    private int _paddingTop;
    private int _paddingRight;
    private int _paddingBottom;

    private int _dim1;
    private int _dim2;

    private float _width;
    private float _height;
    private float _dim;
    private float _centerX;
    private float _centerY;

    /**
     * _radius is the diameter of the ring's outer edge; the outer radius is half of it, and the
     * other radii derive from it in updateLayoutMetrics.
     */
    private float _radius;
    private float _outerRadius;
    private float _innerRadius;

    private float _textSize;
    private float _digitWidth;
    private float _digitHeight;
    private float _pinHandleLength;

    /**
     * Radius of the circle the thumb centre travels on, midway between the inner and outer ring
     * edges.
     */
    private float _t_r1;

    /**
     * Label offsets from the centre: _digitRadius horizontally, and _letterRadius vertically,
     * which adds half a text height so labels above and below clear the ring.
     */
    private float _digitRadius;
    private float _letterRadius;

    /**
     * Square around the outer ring edge, used as bounds for the background and fill and, enlarged
     * by one pixel, for the fill arc.
     */
    private float _boundsLeft;
    private float _boundsRight;
    private float _boundsTop;
    private float _boundsBottom;

    private Paint _paint;

    /**
     * Posts only when nothing is pending and something is time-dependent: a modify-mode expiry or
     * an expire-time listener. applyDuration calls this on every update, so the pending check
     * keeps repeated calls from stacking tasks.
     */
    private void scheduleTick()
    {
        if ((null == _tickTask) && (hasModifyTime() || (null != _etaListener)))
        {
            _tickTask = new TickRunnable(this);
            postDelayed(_tickTask, 1000L);
        }
    }

    /**
     * Clearing the reference lets a later scheduleTick post again.
     */
    private void cancelTick()
    {
        if (null != _tickTask)
        {
            removeCallbacks(_tickTask);
            _tickTask = null;
        }
    }

    private void clearModifyTime()
    {
        _modifiedExpireTime = 0;
    }

    private boolean hasModifyTime()
    {
        return (0 < _modifiedExpireTime);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // onDraw and touch handling read only cached geometry, so this must run before the view is
        // drawn at its new size.
        updateLayoutMetrics();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drops the pending tick and all client references. After reattaching, listeners, time
        // provider and fonts must be set again, and the tick restarts only through a later
        // scheduleTick call, such as from a new expire-time listener or a duration update.
        cancelTick();
        _durationListener = null;
        _etaListener = null;
        _userActionListener = null;
        _timeProvider = null;
        _regularFont = null;
        _boldFont = null;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        // Padding can change without the size changing, so the cached padding and radii are
        // refreshed here as well.
        super.setPadding(left, top, right, bottom);
        updateLayoutMetrics();
    }

    private int _userMinWidth;
    private int _userMinHeight;

    @Override
    public void setMinimumWidth(int minWidth)
    {
        // Kept because onMeasure uses it as the lower bound for a non-exact width.
        _userMinWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        _userMinHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    /**
     * Measures a square content area plus padding: exact specs pin their side, and otherwise the
     * smaller content side decides the other. Padding comes from the fields cached by
     * updateLayoutMetrics, not from getPaddingLeft and its siblings.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minWidth = _userMinWidth, maxWidth = _maxWidth;
        int width = widthSize;
        // EXACTLY pins min, max and size to the spec, so the final clamp cannot move it; AT_MOST
        // makes the spec both the start size and the upper bound; UNSPECIFIED starts from the spec
        // size and keeps the attribute max.
        if (MeasureSpec.EXACTLY == widthMode)
        {
            minWidth = width = maxWidth = widthSize;
        }
        else if (MeasureSpec.AT_MOST == widthMode)
        {
            maxWidth = width = widthSize;
        }

        int minHeight = _userMinHeight, maxHeight = _maxHeight;
        int height = heightSize;
        if (MeasureSpec.EXACTLY == heightMode)
        {
            height = minHeight = maxHeight = heightSize;
        }
        else if (MeasureSpec.AT_MOST == heightMode)
        {
            maxHeight = height = heightSize;
        }

        // With neither side known there is nothing to derive a square from, so the default View
        // measurement is used.
        if ((0 >= width) && (0 >= height))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //  content area without the horizontal & vertical paddings
        final int horzPaddings = (_paddingLeft + _paddingRight);
        final int vertPaddings = (_paddingTop + _paddingBottom);
        final int contentWidth = Math.max(0, width - horzPaddings);
        final int contentHeight = Math.max(0, height - vertPaddings);

        //  if one dimension is missing or larger, derive it from the other so that the content stays square
        if ((0 < width) && ((0 >= height) || (contentWidth <= contentHeight)))
        {
            if ((0 >= height) || (contentHeight > contentWidth))
            {
                height = contentWidth + vertPaddings;
            }
        }
        else
        {
            // Reached when only the height is known or the content is wider than tall; the width
            // shrinks to match the content height.
            width = contentHeight + horzPaddings;
        }

        // Applies minimums first, so when a minimum exceeds the max, the max wins.
        width = Math.min(Math.max(width, minWidth), maxWidth);
        height = Math.min(Math.max(height, minHeight), maxHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * Caches what drawing and touch handling need. Example with 280x280 content: text size 20 and
     * margin 8; if the widest of '1', check and cross is 12, the tickable area is 240 by 224, so
     * _radius is 224, outer radius 112, inner 67.2, thumb circle 89.6, digit radius 120 and letter
     * radius 130.
     */
    private void updateLayoutMetrics()
    {
        _paddingLeft = getPaddingLeft();
        _paddingTop = getPaddingTop();
        _paddingRight = getPaddingRight();
        _paddingBottom = getPaddingBottom();

        _width = Math.max(0, getWidth() - (_paddingLeft + _paddingRight));
        _height = Math.max(0, getHeight() - (_paddingTop + _paddingBottom));

        _dim = Math.min(_width, _height);
        _centerX = (_width / 2.0f) + _paddingLeft;
        _centerY = (_height / 2.0f) + _paddingTop;

        _textSize = _dim / 14.0f;

        // A new Paint per layout; onDraw later changes its size, colour, alignment and typeface in
        // place.
        _paint = new Paint();
        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setTextSize(_textSize);
        _paint.setAntiAlias(true);
        _paint.setSubpixelText(true);
        _paint.setTypeface(getTypeface(Typeface.BOLD));
        _paint.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFFFFFFFF);

        final float radiusDecrement = (_textSize / 2.5f);    // larger than the normal margin

        if (_includeFontPadding)
        {
            // The widest glyph a label can show, measured in the bold face just set, reserves the
            // horizontal margin; one text height reserves the vertical one.
            final float w1 = _paint.measureText("1");
            final float w2 = _paint.measureText(String.valueOf(CHECK_MARK));
            final float w3 = _paint.measureText(String.valueOf(CROSS_MARK));

            _digitWidth = Math.max(Math.max(w1, w2), w3);
            _digitHeight = _textSize;

            final float tickableWidth = _width - (2.0f * (_digitWidth + radiusDecrement));
            final float tickableHeight = _height - (2.0f * (_digitHeight + radiusDecrement));
            // This value is a diameter: the smaller of the two tickable sides.
            _radius = Math.min(tickableWidth, tickableHeight);
        }
        else
        {
            // Without labels the ring fills the whole smaller content side.
            _digitWidth = 0;
            _digitHeight = 0;
            _radius = Math.min(_width, _height);
        }

        _outerRadius = (_radius / 2.0f);
        // The inner edge sits at 60% of the outer edge; handleTouchAt rejects touches inside it,
        // except in modify stage.
        _innerRadius = _outerRadius * 0.6f;

        final float baseR = (_outerRadius + _innerRadius) / 2.0f;
        _digitRadius = _outerRadius + radiusDecrement;
        _letterRadius = _outerRadius + radiusDecrement + (_digitHeight / 2.0f);
        // Half-side of the thumb's square: 1.35 times half the ring width.
        _pinHandleLength = (_outerRadius - _innerRadius) / 2.0f * 1.35f;

        _t_r1 = baseR;

        _boundsLeft = _centerX - _outerRadius;
        _boundsRight = _centerX + _outerRadius;
        _boundsTop = _centerY - _outerRadius;
        _boundsBottom = _centerY + _outerRadius;
    }

    /**
     * Draws in order the background, the fill clipped to the swept sector, the centre icon, the
     * duration text, the thumb and, when font padding is on, the tick labels, so later layers
     * cover earlier ones.
     */
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas)
    {
        float cx = _centerX;
        float cy = _centerY;
        Path p = new Path();

        // Up to 7 minutes the fill clip is a fixed quadrilateral from the centre out past the
        // ring's right edge rather than a sector; since the fill is drawn only from 5 minutes up,
        // this shape is used just for 5 to 7 minutes.
        if (_duration <= 7 * MINUTE_MILLIS)
        {
            final float k = 1.1f;
            final float ht = (_outerRadius - _innerRadius) / 2.0f;

            p.moveTo(_centerX, _centerY);
            p.lineTo(_centerX + k * _outerRadius, _centerY - (_radius / 3.5f));
            p.lineTo(_centerX + k * _outerRadius, _centerY + ht);
            p.lineTo(_centerX, _centerY + ht);
        }
        else
        {
            final float k = 1.1f;
            p.moveTo(_centerX, _centerY);
            p.lineTo(_centerX + k * _outerRadius, _centerY - (_radius / 3.5f));
            // arcTo joins the last point to the arc with a line and sweeps from 0 to the thumb
            // angle in degrees, e.g. 30 minutes is PI/2, a 90-degree sweep.
            p.arcTo(new RectF(_boundsLeft - 1, _boundsTop - 1, _boundsRight + 1, _boundsBottom + 1), 0, (float) (_angle * 180.0f / Math.PI));
        }

        _bg.setBounds((int) (_boundsLeft), (int) (_boundsTop), (int) (_boundsRight + 0.5f), (int) (_boundsBottom + 0.5f));
        _bg.draw(canvas);

        // The fill stays hidden below 5 minutes, the first tick after zero.
        if (_duration >= 5 * MINUTE_MILLIS)
        {
            // Saving before the try and restoring after it keeps the clip from reaching later
            // drawing even when clipPath or drawing throws.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            try
            {
                canvas.clipPath(p);
                _fill.setBounds((int) (_boundsLeft), (int) (_boundsTop), (int) (_boundsRight + 0.5f), (int) (_boundsBottom + 0.5f));
                _fill.draw(canvas);
            }
            catch (Exception e)
            {
            }
            canvas.restore();
        }

        final int s = (int) (_outerRadius * 0.43);
        final int size = 2 * s;
        canvas.save();
        canvas.translate(_centerX - s, _centerY - s);
        _i_ts.setBounds(0, 0, size, size);
        _i_ts.draw(canvas);

        canvas.restore();

        final int durationMinutes = (int) ((_duration + MINUTE_MILLIS - 1) / MINUTE_MILLIS);    // round to next minute (so that a few seconds still show "1 minute")
        // Example: 61,000 ms rounds up to 2 minutes; 90 minutes gives 1 and 30, shown as 1:30; 120
        // minutes shows 2 with the plural hours label; the initial -1 rounds to 0 minutes.
        final int hour = durationMinutes / 60;
        final int minute = durationMinutes % 60;

        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setColor(Color.rgb(0x37, 0x37, 0x37));

        // These stay unset only in the hour:minute case, which draws its own single line; every
        // other case draws a large value with a label beneath it.
        String status = null;
        int resId = 0;

        if (hour > 0)
        {
            //  hour(s)
            if (minute > 0)
            {
                //  hour:minute
                float f = _radius / 6.0f;
                _paint.setTextSize(f);
                final String time = String.format("%d:%02d", hour, minute);
                drawShadowedText(canvas, _centerX, _centerY + (f / 2.8f), _paint, time);
            }
            else
            {
                //  hour
                status = String.valueOf(hour);
                resId = (1 == hour) ? R.string.briroto_timer_hour : R.string.briroto_timer_hours;
            }
        }
        else if (minute > 0)
        {
            status = String.valueOf(minute);
            resId = (1 == minute) ? R.string.briroto_timer_minute : R.string.briroto_timer_minutes;
        }
        else if (_modifyExpire)
        {
            // Zero remaining: the cross with the expire-now text in modify mode, the check mark
            // with the check-in text otherwise.
            status = String.valueOf(CROSS_MARK);
            resId = R.string.briroto_timer_expire_now;
        }
        else
        {
            status = String.valueOf(CHECK_MARK);
            resId = R.string.briroto_timer_check_in;
        }

        if (resId > 0)
        {
            // The value line uses text size f and the label line g, both scaled from _radius; h,
            // their mean, sets how far above and below the centre the two lines sit.
            float f = _radius / 4.5f;
            float g = _radius / 14.0f;
            float h = (f + g) / 2.0f;
            _paint.setColor(Color.rgb(0x33, 0x33, 0x33));

            _paint.setTextSize(f);
            drawShadowedText(canvas, _centerX, _centerY - h + f - (0.15f * f), _paint, String.valueOf(status));
            // The label switches the shared paint to the regular face; the tick loop sets bold
            // again before drawing labels.
            _paint.setTypeface(getTypeface(Typeface.NORMAL));
            _paint.setTextSize(g);
            drawShadowedText(canvas, _centerX, _centerY + h - 0.1f * f, _paint, getResources().getString(resId));
        }

        // At angle 0 the thumb sits directly right of the centre on the mid-ring circle.
        float xs = _centerX + _t_r1 * (float) (Math.cos(_angle));
        float ys = _centerY + _t_r1 * (float) (Math.sin(_angle));

        _thumb_pin.setBounds((int) (xs - _pinHandleLength), (int) (ys - _pinHandleLength), (int) (xs + _pinHandleLength + 0.5f), (int) (ys + _pinHandleLength + 0.5f));
        _thumb_pin.draw(canvas);

        // Labels are drawn only when updateLayoutMetrics reserved room for them.
        if (_includeFontPadding)
        {
            _paint.setTypeface(getTypeface(Typeface.BOLD));
            _paint.setTextSize(_textSize);
            for (TimerSnapshot entry : _ticks)
            {
                // Only the eight major ticks get labels, shown as the check or cross, 15, 30, 45,
                // and then 1, 2, 3 and 4 for the hours.
                if (entry.isActive)
                {
                    final float entryX = _centerX + (_digitRadius * (float) Math.cos(entry.angle));
                    final float entryY = _centerY + (_letterRadius * (float) Math.sin(entry.angle)) + (_textSize / 2.65f);
                    String text = null;

                    if (entry.duration > 0)
                    {
                        final int hours = (int) (entry.duration / HOUR_MILLIS);
                        final int minutes = (int) (entry.duration / MINUTE_MILLIS) % 60;
                        text = hours > 0 ? String.valueOf(hours) : String.valueOf(minutes);
                    }
                    else
                    {
                        final char icon = _modifyExpire ? CROSS_MARK : CHECK_MARK;
                        text = String.valueOf(icon);
                    }

                    // Example: at 45 minutes the 0, 15, 30 and 45 labels use the primary colour
                    // and the hour labels the secondary one.
                    _paint.setColor((entry.duration <= _duration) ? _dim1 : _dim2);
                    // Labels left of the centre are right-aligned and labels to its right
                    // left-aligned, so text extends away from the ring; those within a pixel of
                    // the vertical centre line, such as 30 minutes and 3 hours, are centred.
                    if (_centerX - entryX > 1)
                    {
                        _paint.setTextAlign(Paint.Align.RIGHT);
                    }
                    else if (entryX - _centerX > 1)
                    {
                        _paint.setTextAlign(Paint.Align.LEFT);
                    }
                    else
                    {
                        _paint.setTextAlign(Paint.Align.CENTER);
                    }

                    drawShadowedText(canvas, entryX, entryY, _paint, text);
                }
            }
        }
    }

    /**
     * Draws the text twice: first with a dark shadow offset upward, then with a light one offset
     * downward. The shadow radius is text size / 32, capped at 1 (0.625 for size 20), and the
     * light shadow is left set on the paint.
     */
    void drawShadowedText(Canvas canvas, float x, float y, Paint paint, String text)
    {
        final float shadowRadius = Math.min(paint.getTextSize() / 32.0f, 1.0f);
        paint.setShadowLayer(shadowRadius, 0.0f, -shadowRadius, Color.rgb(0x6d, 0x6d, 0x6d));
        canvas.drawText(text, x, y, paint);
        paint.setShadowLayer(shadowRadius, 0.0f, shadowRadius, Color.rgb(0xfc, 0xfc, 0xfc));
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Consumes every event while clickable. Events the gesture detector handles block interception
     * up the whole parent chain; an unhandled release or cancel snaps the thumb to the nearest
     * tick and ends the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (isClickable())
        {
            final int action = MotionEventCompat.getActionMasked(ev);

            if (_gestureDetector.onTouchEvent(ev))
            {
                //  ensure that nothing else manipulates (takes over) this pointer's events, until they reach an end (motion-event-up, motion-event-cancel)
                ViewParent parent = getParent();
                while (null != parent)
                {
                    parent.requestDisallowInterceptTouchEvent(true);
                    parent = parent.getParent();
                }
            }
            else if ((MotionEvent.ACTION_CANCEL == action) || (MotionEvent.ACTION_UP == action))
            {
                //  snap to the nearest tick mark (discrete value)
                final TimerSnapshot snapshot = nearestTickMark(_angle);

                if (null != snapshot)
                {
                    // Snapping drops any modify-mode expiry, so the view then counts from now plus
                    // the snapped duration, and applyDuration moves the angle exactly onto the
                    // tick.
                    clearModifyTime();

                    final boolean refresh = applyDuration(snapshot.duration, true);
                    if (refresh)
                    {
                        invalidate();
                    }

                    if (_isModifying)
                    {
                        //  notify the completed drag once
                        if (null != _userActionListener)
                        {
                            // Clearing before the call makes the listener fire once and keeps any
                            // listener registered from inside the callback.
                            final OnUserActionCompleteListener listener = _userActionListener;
                            _userActionListener = null;
                            listener.onUserActionComplete(this);
                        }
                        _isModifying = false;
                    }
                }
                else if (0 != _delta)
                {
                    _delta = 0;
                    invalidate();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * <p>Moves the thumb to the angle of the given point, if the point lies within the dial's ring.</p>
     * @param x View X-coordinate
     * @param y View Y-coordinate
     * @param modifyStage true, to also accept points closer to the center
     * @param exactValue false, to prevent wrapping between the first and the last tick
     * @return true, if the progress value got adopted as inferred from the coordinate probe. Otherwise false.
     */
    final boolean handleTouchAt(float x, float y, boolean modifyStage, boolean exactValue)
    {
        final double dist = Math.sqrt((_centerX - x) * (_centerX - x) + (_centerY - y) * (_centerY - y));

        // Accepts only points on or near the ring. Example: with _dim 280 and inner radius 67.2,
        // distances from 67.2 (22.4 in modify stage) up to about 155.6 pass.
        if ((dist < (modifyStage ? (_innerRadius / 3.0f) : _innerRadius)) || (dist > _dim / 1.8f))
        {
            return false;
        }

        // In view coordinates atan2 gives 0 to the right of the centre and PI/2 straight below it.
        double angle = Math.atan2(y - _centerY, x - _centerX);

        while (angle > 2 * Math.PI)
        {
            angle -= 2 * Math.PI;
        }
        while (angle < 0)
        {
            angle += 2 * Math.PI;
        }
        // In the gap between the last tick (7 PI/4) and a full turn, points past the midpoint 15/8
        // PI go to the first tick and the rest to the last.
        if (angle >= 5.890486225480862)    // 15/8 PI
        {
            angle = _ticks.firstElement().angle;
        }
        else if (angle > _ticks.lastElement().angle)
        {
            angle = _ticks.lastElement().angle;
        }

        // Prevents jumps across the gap: with the thumb in the first PI/4 and the new point past 3
        // PI/2, it stays at the first tick, and the reverse pins it at the last. Example: from 0.3
        // rad, a point at 5.0 rad gives 0, not nearly four hours.
        if (!exactValue)
        {
            final float lowerBound = (float)(Math.PI / 4);
            final float upperBound = (float)((3 * Math.PI) / 2.0f);

            if ((_angle < lowerBound) && (angle > upperBound))
            {
                angle = _ticks.firstElement().angle;
            }
            else if ((_angle > upperBound) && (angle < lowerBound))
            {
                angle = _ticks.lastElement().angle;
            }
        }

        boolean refresh = false;
        if (_angle != angle)
        {
            _angle = angle;
            refresh = true;
        }

        clearModifyTime();
        _isModifying = true;

        // The thumb keeps the exact finger angle while the duration takes the nearest tick's
        // value, so updateAngle is false; the thumb reaches that tick only on release.
        final TimerSnapshot snapshot = nearestTickMark(angle);
        refresh |= applyDuration(snapshot.duration, false);

        if (refresh)
        {
            invalidate();
        }

        return true;
    }

    /**
     * With an expiry, the duration becomes the time left, or 0 once it has passed, and the thumb
     * angle follows; e.g. an expiry 90 s ahead gives 90,000 ms, between the 0 and 5-minute ticks.
     * Without one, only the expire-time listener is updated, since now plus the duration moves
     * with the clock.
     */
    final void refreshModifyState()
    {
        if (hasModifyTime())
        {
            final long now = getTime();
            final int duration = (_modifiedExpireTime > now)?
                    (int)(_modifiedExpireTime - now): 0;    // the remaining time until expiry
            final boolean refresh = applyDuration(duration, true);

            if (refresh)     // if the state got updated.
            {
                invalidate();
            }
        }
        else
        {
            notifyExpireTimeChanged();
        }
    }

    /**
     * Brackets the angle between the last tick below it and the first tick at or above it, and
     * returns the closer one, the lower one on a tie. Example: 0.3 rad lies 0.038 from PI/12 and
     * 0.224 from PI/6, so the 5-minute tick wins. Angles at or below 0 give the first tick, and
     * angles past the end give the last.
     */
    private TimerSnapshot nearestTickMark(double angle)
    {
        TimerSnapshot previous = _ticks.firstElement();
        TimerSnapshot next = _ticks.lastElement();

        for (TimerSnapshot entry : _ticks)
        {
            if (angle > entry.angle)
            {
                previous = entry;
            }
            else if (angle <= entry.angle)
            {
                next = entry;
                break;
            }
        }

        return ((angle - previous.angle) > (next.angle - angle)? next: previous);
    }

    /**
     * Finds the ticks bracketing the duration and interpolates linearly between their angles.
     * Example: 450,000 ms lies between 5 and 10 minutes and gives the midpoint of PI/12 and PI/6,
     * which is PI/8. A duration equal to a tick returns that tick's angle; a negative one returns
     * the first tick's.
     */
    private double angleForDuration(int duration)
    {
        TimerSnapshot previous = _ticks.firstElement();
        TimerSnapshot next = _ticks.lastElement();

        for (TimerSnapshot entry : _ticks)
        {
            if (duration >= entry.duration)
            {
                previous = entry;
            }

            if (duration <= entry.duration)
            {
                next = entry;
                break;
            }
        }

        return (next.duration > previous.duration) ?
                (((next.duration - duration) * previous.angle + (duration - previous.duration) * next.angle) /
                        (next.duration - previous.duration)) : next.angle;
    }

    /**
     * Clamps to the last tick (240 minutes); negative values pass through. On a real change it
     * stores the duration and notifies the duration listener, then the expire-time listener. It
     * always schedules the tick and returns whether anything visible changed, leaving invalidate
     * to the caller.
     */
    private boolean applyDuration(int duration, boolean updateAngle)
    {
        if (duration > _ticks.lastElement().duration)
        {
            duration = _ticks.lastElement().duration;
        }

        boolean updated = false;
        if (updateAngle)
        {
            final double angle = angleForDuration(duration);
            if (_angle != angle)
            {
                _angle = angle;
                updated = true;
            }
        }
        if (_duration != duration)
        {
            _duration = duration;
            if (null != _durationListener)
            {
                _durationListener.onDurationChanged(this, _duration);
            }
            updated = true;

            notifyExpireTimeChanged();
        }

        scheduleTick();

        return updated;
    }

    /**
     * Sends getExpireTime only when it differs from the last value sent, so refreshes at an
     * unchanged expiry stay silent; since _lastEta starts at 0, a first value of 0 is not sent.
     */
    private void notifyExpireTimeChanged()
    {
        if (null != _etaListener)
        {
            final long eta = getExpireTime();
            if (_lastEta != eta)
            {
                _lastEta = eta;

                _etaListener.onExpireTimeChanged(this, eta);
            }
        }
    }

    /**
     * No invalidate here; the new fill appears on the next draw.
     */
    public void setFillDrawable(int fillRes)
    {
        _fill = getResources().getDrawable(fillRes);
    }

    /**
     * Colour for reached tick labels; like the fill, it appears on the next draw.
     */
    public void setTickColorPrimary(int tickColor)
    {
        _dim1 = tickColor;
    }
}
