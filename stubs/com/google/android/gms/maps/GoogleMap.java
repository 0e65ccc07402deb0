// Stand-in for Google Play services' GoogleMap (no registry serves it here; a map renderer is not
// rebuilt). It keeps the shapes, listeners, camera and settings that the app sets, and shows them
// in a plain view without tiles: taps, marker clicks and long-press marker drags reach the listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest pointOfInterest);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** The stand-in's own view of what is drawn: the markers, polygons and polylines on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag and draws no location dot; the real GoogleMap throws a
     * SecurityException when location permission is missing, which this stub never checks.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Draws the view and calls back at once on the calling thread, where the real snapshot calls
     * back later and may hand over a null bitmap.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Runnable startDrag = new Runnable() {
            @Override
            public void run() {
                dragged = pressed;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(dragged);
                }
            }
        };
        private Marker pressed;
        private Marker dragged;
        private float downX;
        private float downY;
        private boolean moved;

        MapView(Context context) {
            super(context);
        }

        private RectF zoomControl(int step) {
            float top = getHeight() / 2f + (step > 0 ? -52 : 4);
            return new RectF(getWidth() - 56, top, getWidth() - 8, top + 48);
        }

        private Marker markerAt(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Point point = projection.toScreenLocation(markers.get(i).getPosition());
                if (Math.hypot(point.x - x, point.y - y) <= 24) {
                    return markers.get(i);
                }
            }
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    moved = false;
                    pressed = markerAt(x, y);
                    if (pressed != null && pressed.isDraggable()) {
                        postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                        removeCallbacks(startDrag);
                    }
                    if (dragged != null) {
                        dragged.setPosition(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(dragged);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    removeCallbacks(startDrag);
                    if (dragged != null) {
                        Marker marker = dragged;
                        dragged = null;
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(marker);
                        }
                    } else if (!moved) {
                        tap(x, y);
                    }
                    break;
            }
            invalidate();
            return true;
        }

        private void tap(float x, float y) {
            for (int step = -1; step <= 1; step += 2) {
                if (uiSettings.isZoomControlsEnabled() && zoomControl(step).contains(x, y)) {
                    zoom = Math.max(2, Math.min(21, zoom + step));
                    return;
                }
            }
            if (pressed != null) {
                if (markerClickListener != null) {
                    // The boolean returned here is ignored: on false the real map centres the
                    // camera on the marker and opens its info window, which this stub never does.
                    markerClickListener.onMarkerClick(pressed);
                }
            } else if (mapClickListener != null) {
                mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
            }
        }

        private void drawPath(Canvas canvas, Projection projection, List<LatLng> points, boolean closed) {
            Path path = new Path();
            for (LatLng latLng : points) {
                Point point = projection.toScreenLocation(latLng);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            if (closed) {
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x5533AAFF);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(closed ? 0xFF33AAFF : 0xFFFFD600);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF35513A : 0xFFE8E4D8);
            Projection projection = getProjection();
            for (Polygon polygon : polygons) {
                drawPath(canvas, projection, polygon.getPoints(), true);
            }
            for (Polyline polyline : polylines) {
                drawPath(canvas, projection, polyline.getPoints(), false);
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : markers) {
                Point point = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon() == null ? null : BitmapFactory.decodeResource(getResources(), marker.getIcon().resourceId);
                if (icon != null) {
                    canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight() / 2f, null);
                } else {
                    paint.setColor(0xFFE53935);
                    canvas.drawCircle(point.x, point.y, 12, paint);
                }
            }
            if (uiSettings.isZoomControlsEnabled()) {
                paint.setTextSize(36);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int step = -1; step <= 1; step += 2) {
                    RectF box = zoomControl(step);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawRect(box, paint);
                    paint.setColor(0xFF333333);
                    canvas.drawText(step > 0 ? "+" : "-", box.centerX(), box.centerY() + 12, paint);
                }
            }
        }
    }
}
