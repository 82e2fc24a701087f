package com.norvelia.widget.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose pages move with one of a set of transition effects while swiped (setTransitionEffect).
 * Each effect is a page transformer: it places, turns and scales every page from its position
 * (0 = shown, -1 = one page to the left, 1 = one page to the right).
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		// Stack 要让右边的页压在左边之上, 即正序绘制
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	private void transform(View page, float position) {
		float w = page.getWidth(), h = page.getHeight();
		// 先复位, 换效果时不留上一个效果的痕迹
		page.setTranslationX(0);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setAlpha(1);
		page.setPivotX(w / 2);
		page.setPivotY(h / 2);
		if (position <= -1 || position >= 1) {
			return;
		}
		float abs = Math.abs(position);
		switch (effect) {
		case Tablet:
			page.setRotationY(-30 * position);
			break;
		case CubeIn:
			page.setPivotX(position < 0 ? w : 0);
			page.setRotationY(-90 * position);
			break;
		case CubeOut:
			page.setPivotX(position < 0 ? w : 0);
			page.setRotationY(90 * position);
			break;
		case FlipVertical:
			// 原地翻转: 抵消滑动, 翻过一半的页不画
			page.setTranslationX(-w * position);
			page.setRotationX(180 * position);
			page.setAlpha(abs < 0.5f ? 1 : 0);
			break;
		case FlipHorizontal:
			page.setTranslationX(-w * position);
			page.setRotationY(-180 * position);
			page.setAlpha(abs < 0.5f ? 1 : 0);
			break;
		case Stack:
			// 左边的页不动, 右边的页滑上来盖住它
			if (position < 0) {
				page.setTranslationX(-w * position);
			}
			break;
		case ZoomIn:
			page.setScaleX(1 - abs);
			page.setScaleY(1 - abs);
			break;
		case ZoomOut:
			page.setScaleX(1 + abs);
			page.setScaleY(1 + abs);
			page.setAlpha(1 - abs);
			break;
		case RotateUp:
			page.setPivotY(0);
			page.setRotation(-15 * position);
			break;
		case RotateDown:
			page.setPivotY(h);
			page.setRotation(15 * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? w : 0);
			page.setScaleX(1 - abs);
			break;
		default:
			break;
		}
	}
}
