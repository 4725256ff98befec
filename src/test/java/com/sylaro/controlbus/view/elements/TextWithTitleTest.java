/*
 * Checks a TextWithTitle built with only a context: its title and content setters reach the inner
 * TextViews, and the content colour can be changed and then put back.
 */
package com.sylaro.controlbus.view.elements;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.sylaro.controlbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TextWithTitle made in code, with no layout attributes. */
@RunWith(RobolectricTestRunner.class)
public class TextWithTitleTest {

	@Test
	public void settersWorkOnAViewMadeInCode() {
		TextWithTitle t = new TextWithTitle(Robolectric.buildActivity(Activity.class).setup().get());
		TextView content = (TextView) t.findViewById(R.id.textWithTitle_content);
		// The colour before any setter runs is the one setContentColorOriginal must bring back at
		// the end.
		int original = content.getCurrentTextColor();
		t.setTitleText("Titular");
		t.setContentText("Ana");
		t.setContentColor(0xFFFF0000);
		assertEquals("Titular|Ana|" + 0xFFFF0000, ((TextView) t.findViewById(R.id.textWithTitle_title)).getText() + "|" + content.getText() + "|" + content.getCurrentTextColor());
		t.setContentColorOriginal();
		assertEquals(original, content.getCurrentTextColor());
	}
}
