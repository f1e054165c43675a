/*
 * Picks a qg0 target for an ImageView by the requested resource class: exactly Bitmap gets k5,
 * Drawable or any subclass gets hh, and any other class throws.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class ViewTargetFactory {


	@NonNull
	public <Z> qg0<ImageView, Z> buildTarget(@NonNull ImageView view,
											 @NonNull Class<Z> clazz) {
		// equals, not isAssignableFrom, so only Bitmap itself matches, while e.g.
		// BitmapDrawable.class reaches the Drawable branch.
		if (Bitmap.class.equals(clazz)) {
			return (qg0<ImageView, Z>) new k5(view);
		} else if (Drawable.class.isAssignableFrom(clazz)) {
			return (qg0<ImageView, Z>) new hh(view);
		} else {
			throw new IllegalArgumentException(
					"Unhandled class: " + clazz + ", try .as*(Class).transcode(ResourceTranscoder)");
		}
	}
}
