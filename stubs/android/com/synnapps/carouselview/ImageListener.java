// Stand-in for the carouselview library (not served by any registry): fills the image of a page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
	void setImageForPosition(int position, ImageView imageView);
}
