/*
 * An EditText that reports a released Back key to an optional listener before the input method
 * consumes it. It returns false afterwards, so normal Back handling still runs; key-down and other
 * keys go to the superclass.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithBackPressed extends AppCompatEditText
{

	public interface OnBackPressedKeyListener
	{
		public void onBackPressed();
	}

	public OnBackPressedKeyListener listener;

	public EditTextWithBackPressed(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (listener != null)
					listener.onBackPressed();

				// Returning false leaves the Back release unconsumed, so the default handling
				// still runs after the listener.
				return false;
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnBackPressedKeyListener(OnBackPressedKeyListener listener)
	{
		this.listener = listener;
	}
}
