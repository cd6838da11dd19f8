/*
 * Draws a slot-machine lever as three ShapeDrawables wrapped in ShapeSprites: a base block, a
 * vertical bar standing on it and a ball on top. startAnimation inflates an ObjectAnimator aimed
 * at the ball sprite. Each update copies the animated float into the Y offsets of both ball and
 * bar and invalidates the view. onDraw then stretches the bar and moves the ball by that offset.
 * All geometry lives in static fields derived from one ball size.
 */
package com.zenlelix.ad.tigermachine;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.zenlelix.launcher.R;

/**
 * 这里是对bar和ball的定义；并且是实现了自定义动画的过程~~~
 */
public class BallView extends View implements ValueAnimator.AnimatorUpdateListener{
	/**
	 * Static, so shared by every BallView; initSizes overwrites them from the dimension resource
	 * on each construction. With ballSize 60: panelHeight 120, barBottom 60+120-20=160, baseTop
	 * 160-30=130, baseBottom 190.
	 */
	private static int ballSize = 60;
	private static int panelHeight = ballSize * 2;
	private static int barWidth = ballSize / 4;
	private static int barLeft = ballSize / 3;
	private static int barOffsetY = ballSize / 2;
	private static int barRight = ballSize - ballSize / 3;
	private static int barBottom = ballSize + panelHeight - 20;
	private static int originX = 0;
	private static int baseTop = barBottom - ballSize / 2;
	private static int baseRight = ballSize;
	private static int baseBottom = baseTop + ballSize;

	Animator animator = null;
	private ShapeSprite ballSprite;
	private ShapeSprite barSprite;
	private ShapeSprite baseSprite;
	private Context context;

	public BallView(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
		this.context = context;
		// initSizes must run before the create methods, since they size their shapes from the
		// static fields it sets.
		initSizes();
		createBall();
		createBar();
		createBase();
	}

	public BallView(Context context, AttributeSet as) {
		super(context, as);
		this.context = context;
		initSizes();
		createBall();
		createBar();
		createBase();
	}

	public BallView(Context context) {
		super(context);
		this.context = context;
		initSizes();
		createBall();
		createBar();
		createBase();
	}

	private void initSizes() {
		ballSize = (int) getResources().getDimension(R.dimen.tigerMachine_ball_size);
		panelHeight = ballSize * 2;
		barWidth = ballSize / 4;
		barLeft = ballSize / 3;
		barOffsetY = ballSize / 2;
		barRight = ballSize - ballSize / 3;
		barBottom = ballSize + panelHeight - 20;
		originX = 0;
		baseTop = barBottom - ballSize / 2;
		baseRight = ballSize;
		baseBottom = baseTop + ballSize;
	}

	/**
	 * The animator is inflated and bound to the ball sprite only once, then reused on later calls.
	 * onAnimationUpdate casts the animated value to Float, so the inflated animator must produce
	 * float values.
	 */
	public final void startAnimation() {
        if (animator == null) {
        	ObjectAnimator tempAnim = (ObjectAnimator)AnimatorInflater.loadAnimator(context, R.anim.tiger_object_animator);
        	tempAnim.addUpdateListener(this);
        	
        	tempAnim.setTarget(ballSprite);
        	animator = tempAnim;
        }
        
        if (animator!= null) {
        	animator.start();
        }
    }
	
	private void createBall() {
		OvalShape oval = new OvalShape();
		oval.resize(ballSize, ballSize);

		ShapeDrawable ball = new ShapeDrawable(oval);
		ShapeSprite sprite = new ShapeSprite(ball);
		sprite.resetOffsetX(); // 0
		sprite.setOffsetY(0); // 0
		
		// Each channel is random in [100, 255). The dark color uses a quarter of each channel,
		// e.g. 200 gives 50. The gradient's centre and radius are fixed pixel values, not scaled
		// by ballSize.
		int offsetR = (int) (Math.random() * 155 + 100);
		int offsetG = (int) (Math.random() * 155 + 100);
		int offsetB = (int) (Math.random() * 155 + 100);
		
		Paint paint = sprite.getDrawable().getPaint();
		int darkColor = Color.argb(255, offsetR/4, offsetG/4, offsetB/4);
		int color = Color.argb(255, offsetR, offsetG, offsetB);
		RadialGradient gradient = new RadialGradient(37.5f, 12.5f, 50.0f, color, darkColor,  Shader.TileMode.CLAMP);
		paint.setShader(gradient);

		ballSprite = sprite;
	}

	private void createBar() {
		RectShape rectangle = new RectShape();
		rectangle.resize(barWidth, panelHeight);

		ShapeDrawable bar = new ShapeDrawable(rectangle);
		ShapeSprite sprite = new ShapeSprite(bar);

		Paint paint = sprite.getDrawable().getPaint();
		int colors[] = { 0xFF494F52, 0xFFFFFFFF, 0xFF494F52 };
		// Horizontal gradient across the bar's width: dark at both edges, white in the middle.
		Shader shader = new LinearGradient(0, 0 + panelHeight / 2, 0 + barWidth, 0 + panelHeight / 2, colors, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		barSprite = sprite;
	}

	private void createBase() {
		RectShape rectangle = new RectShape();
		rectangle.resize(ballSize, ballSize);

		ShapeDrawable base = new ShapeDrawable(rectangle);
		ShapeSprite sprite = new ShapeSprite(base);

		Paint paint = sprite.getDrawable().getPaint();
		int colors[] = { 0xFF494F52, 0xFFFFFFFF, 0xFF494F52 };
		// Vertical gradient from the base's top edge to its bottom edge.
		Shader shader = new LinearGradient(ballSize/2, 0, ballSize/2, ballSize, colors, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		baseSprite = sprite;
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		int wMode = MeasureSpec.getMode(wSpec);
		int hMode = MeasureSpec.getMode(hSpec);

		int wSize = MeasureSpec.getSize(wSpec);
		int hSize = MeasureSpec.getSize(hSpec);

		int w = ballSize;
		// Wanted height, e.g. 2*190-60=320 with ballSize 60. AT_MOST caps it at the offered size;
		// EXACTLY replaces both width and height with the offered sizes.
		int h = (baseBottom * 2 - ballSize);

		if (hMode != MeasureSpec.EXACTLY) {
			if (hMode == MeasureSpec.AT_MOST) {
				h = Math.min(h, hSize);
			}
		} else {
			// 高度固定时使用给定的宽高
			w = wSize;
			h = hSize;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn base first, then bar, then ball, so each later shape paints over the earlier ones;
		// bounds are set every frame because the offsets change.
		baseSprite.getDrawable().setBounds(originX, baseTop, baseRight, baseBottom);
		baseSprite.getDrawable().draw(canvas);

		// Only the bar's top moves with the animated offset; its bottom stays at barBottom. With
		// ballSize 60 and offset 0 the top sits at 30, and a positive offset shortens the bar.
		int y = (int) (barOffsetY + barSprite.getOffsetY());
		barSprite.getDrawable().setBounds(barLeft, y, barRight, barBottom);
		barSprite.getDrawable().draw(canvas);

		// the ball's offsets are relative to
		// its initial position, that is, {0,0}
		canvas.translate(ballSprite.getOffsetX(), ballSprite.getOffsetY());
		ballSprite.getDrawable().draw(canvas);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// invalidate only schedules a redraw, so the new offsets set on the next lines are already
		// in place when onDraw runs.
		invalidate();
		ballSprite.setOffsetY((Float)animation.getAnimatedValue());
    	barSprite.setOffsetY((Float)animation.getAnimatedValue());
	}
}
