package com.norvelia.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.norvelia.activity.view.SwitchButton;
import com.norvelia.cjdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources in the forms the code takes them in. */
@RunWith(RobolectricTestRunner.class)
public class ResourceFormsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// SwitchButton decodes track, track_green and thumb as bitmaps and draws them.
	@Test
	public void switchButtonDrawsItsBitmaps() {
		SwitchButton button = new SwitchButton(app);
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
	}

	// MessageAdapter casts the voice play drawables to AnimationDrawable.
	@Test
	public void voicePlayDrawablesAreAnimations() {
		for (int id : new int[] { R.drawable.voice_play_left_selector, R.drawable.voice_play_right_selector }) {
			AnimationDrawable anim = (AnimationDrawable) app.getResources().getDrawable(id);
			assertTrue(anim.getNumberOfFrames() > 1);
		}
	}

	// The desktop icons show one look when pressed and another when not.
	@Test
	public void homeIconsChangeWhenPressed() {
		StateListDrawable icon = (StateListDrawable) app.getResources().getDrawable(R.drawable.ic_shouwen_selector);
		Drawable normal = icon.getCurrent();
		icon.setState(new int[] { android.R.attr.state_pressed });
		assertNotEquals(normal, icon.getCurrent());
		assertTrue(icon.getIntrinsicWidth() > 0);
	}

	// Search maps the server's leibie text to a type, and the cards mark the status "未阅" unread.
	@Test
	public void stringsTheCodeComparesWithServerText() {
		assertEquals("发文", app.getString(R.string.outgoing2));
		assertEquals("活动", app.getString(R.string.activity2));
		assertEquals("未阅", app.getString(R.string.readed));
		// CardAdapter colours characters 3 to 5 of card_state + status red.
		assertEquals(3, app.getString(R.string.card_state).length());
	}
}
