/*
 * Pinch zoom is kept in one Matrix that is set as the image matrix. Each gesture step multiplies
 * the running zoom, clamps it, and post-scales the matrix around the focus point. setZoom instead
 * replaces the matrix with a plain scale from the top-left corner.
 */
package br.com.lannevio.util.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView com zoom por pinça, entre 1x e 4x, em torno do ponto entre os dedos.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float ZOOM_MAXIMO = 4f;

    private final Matrix matriz = new Matrix();
    private final ScaleGestureDetector detector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Example: zoom 3 and a factor of 1.5 give 4.5, which is clamped to 4.
                float novo = Math.max(1f, Math.min(ZOOM_MAXIMO, zoom * d.getScaleFactor()));
                // The matrix is scaled by the ratio, here 4/3, rather than by the new value, so
                // its total scale stays equal to zoom.
                matriz.postScale(novo / zoom, novo / zoom, d.getFocusX(), d.getFocusY());
                zoom = novo;
                if (novo == 1f) {
                    // At 1x the translation built up around earlier focus points is dropped, so
                    // the image goes back to its unshifted place.
                    matriz.reset();
                }
                setImageMatrix(matriz);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming.
        return true;
    }

    /**
     * Volta a imagem para o zoom dado (1 = tamanho original).
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        matriz.setScale(zoom, zoom);
        setImageMatrix(matriz);
    }
}
