/*
 * Both makeText overloads end in the one that takes text. A resource id is first turned into its
 * string, and the toast from ShadowToast then gets a TextView holding that text.
 */
package org.DalsaZa;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts have no view; on a device a toast made at target 23 has one, and UImvc
 * colours it. This shadow gives each toast made with makeText a text view, as the device does.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context,CharSequence text,int duration) {
		Toast toast=ShadowToast.makeText(context,text,duration);
		TextView view=new TextView(context);
		view.setText(text);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context,int resId,int duration) {
		return makeText(context,context.getString(resId),duration);
	}
}
