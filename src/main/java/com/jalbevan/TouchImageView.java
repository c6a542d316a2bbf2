package com.jalbevan;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The image viewer's ImageView: the picture fits the view, a pinch zooms it up to maxZoom and a
 * drag moves it while zoomed. Not zoomed, a horizontal swipe asks the listener for the next
 * (finger moving left) or previous image and a vertical one for a bounce. Zoomed, dragging past
 * the left or right edge asks for a bounce on that side. A tap while no image is loaded asks for
 * a reload. While disabled, touch is ignored.
 */
public class TouchImageView extends ImageView {

	public interface IAsyncFetchListener {
		void deslizado(int lado);

		void rebotarDerecha();

		void rebotarIzquierda();

		void rebotarArriba();

		void rebotarAbajo();

		void recargarImagen();

		void imagenCargada(Boolean cargada);
	}

	private static final int NADA = 0;
	private static final int ARRASTRE = 1;
	private static final int ZOOM = 2;
	private static final float DISTANCIA_DESLIZAR_DP = 60f;

	private IAsyncFetchListener listener;
	private final Matrix matriz = new Matrix();
	private float maxZoom = 3f;
	private float zoom = 1f;
	private float desplazamientoX = 0f;
	private float desplazamientoY = 0f;
	private boolean tactil = true;
	private boolean cargada = false;

	private int modo = NADA;
	private boolean huboZoom = false;
	// -1 when a zoomed drag went past the left edge, 1 past the right edge
	private int rebote = 0;
	private final PointF inicio = new PointF();
	private final PointF ultimo = new PointF();
	private float distanciaInicial;
	private float zoomInicial;
	private final float distanciaDeslizar;
	private final int toque;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		distanciaDeslizar = DISTANCIA_DESLIZAR_DP * context.getResources().getDisplayMetrics().density;
		toque = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(IAsyncFetchListener listener) {
		this.listener = listener;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void reiniciarZoom() {
		zoom = 1f;
		desplazamientoX = 0f;
		desplazamientoY = 0f;
		aplicarMatriz();
	}

	public void enableTouch() {
		tactil = true;
	}

	public void disableTouch() {
		tactil = false;
	}

	public void imagenCargada(boolean cargada) {
		this.cargada = cargada;
		if (listener != null) {
			listener.imagenCargada(cargada);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		aplicarMatriz();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!tactil) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inicio.set(event.getX(), event.getY());
			ultimo.set(event.getX(), event.getY());
			modo = ARRASTRE;
			huboZoom = false;
			rebote = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				distanciaInicial = distancia(event);
				zoomInicial = zoom;
				modo = ZOOM;
				huboZoom = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (modo == ZOOM && distanciaInicial > 0) {
				zoom = Math.max(1f, Math.min(maxZoom, zoomInicial * distancia(event) / distanciaInicial));
				aplicarMatriz();
			} else if (modo == ARRASTRE && zoom > 1f) {
				arrastrar(event.getX() - ultimo.x, event.getY() - ultimo.y);
			}
			ultimo.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			modo = NADA;
			break;
		case MotionEvent.ACTION_UP:
			terminarGesto(event.getX() - inicio.x, event.getY() - inicio.y);
			modo = NADA;
			break;
		}
		return true;
	}

	private void arrastrar(float dx, float dy) {
		float pedidoX = desplazamientoX + dx;
		desplazamientoX = pedidoX;
		desplazamientoY += dy;
		aplicarMatriz();
		if (pedidoX > desplazamientoX) {
			rebote = -1;
		} else if (pedidoX < desplazamientoX) {
			rebote = 1;
		}
	}

	private void terminarGesto(float dx, float dy) {
		if (listener == null || huboZoom) {
			return;
		}
		if (Math.abs(dx) < toque && Math.abs(dy) < toque) {
			if (!cargada) {
				listener.recargarImagen();
			}
		} else if (zoom > 1f) {
			if (rebote == -1) {
				listener.rebotarIzquierda();
			} else if (rebote == 1) {
				listener.rebotarDerecha();
			}
		} else if (Math.abs(dx) >= distanciaDeslizar && Math.abs(dx) > Math.abs(dy)) {
			listener.deslizado(dx < 0 ? 1 : -1);
		} else if (Math.abs(dy) >= distanciaDeslizar) {
			if (dy < 0) {
				listener.rebotarArriba();
			} else {
				listener.rebotarAbajo();
			}
		}
	}

	/**
	 * Fits the picture in the view, zooms it about the view's centre and moves it by the drag,
	 * kept so that a picture larger than the view still covers it.
	 */
	private void aplicarMatriz() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF imagen = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matriz.setRectToRect(imagen, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matriz.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		matriz.mapRect(imagen);
		desplazamientoX = limitar(desplazamientoX, imagen.left, imagen.right, getWidth());
		desplazamientoY = limitar(desplazamientoY, imagen.top, imagen.bottom, getHeight());
		matriz.postTranslate(desplazamientoX, desplazamientoY);
		setImageMatrix(matriz);
	}

	private static float limitar(float valor, float desde, float hasta, int lado) {
		if (hasta - desde <= lado) {
			return 0f;
		}
		return Math.max(lado - hasta, Math.min(-desde, valor));
	}

	private static float distancia(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
