/*
 * Runs a map screen where an area is outlined either by tapping points (manual mode) or by
 * collecting location fixes while a switch is on (GPS mode), then measured, spoken aloud and
 * saved. Every path edits one shared point list held by the GoogleMapManager, redraws from it, and
 * in manual mode snapshots it into the MarkerDrawnSteps history that drives undo and redo.
 * Selecting a marker turns off map scrolling so later touch moves in onTouch drag that marker, and
 * the touch-up commits its new position into the list. Saving writes a KML file, reloads it onto
 * the map, takes a snapshot, asks for confirmation and writes a JSON record to app storage. The
 * fields mode, prevAction and isToggled carry the current mode between the mode buttons, the GPS
 * switch callback and the save dialog.
 */
package com.torvavio.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavio.R;
import com.torvavio.custom.ChangeMeasuringSwitch;
import com.torvavio.custom.CustomDialogListener;
import com.torvavio.custom.CustomFab;
import com.torvavio.custom.GoogleMapManager;
import com.torvavio.custom.MarkerDrawnSteps;
import com.torvavio.custom.MyMapFragment;
import com.torvavio.interfaces.FabClick;
import com.torvavio.interfaces.GPSStatusSwitch;
import com.torvavio.interfaces.KmlIdReceived;
import com.torvavio.interfaces.LocationUpdate;
import com.torvavio.interfaces.MyTouchListener;
import com.torvavio.pojo.FabPojo;
import com.torvavio.pojo.KMLDataPojo;
import com.torvavio.utils.FileManager;
import com.torvavio.utils.GPSTracker;
import com.torvavio.utils.Utility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener, LocationUpdate, GoogleMap.OnPolylineClickListener, GoogleMap.OnPoiClickListener,
        GoogleMap.OnPolygonClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLongClickListener, MyTouchListener, KmlIdReceived {
    private TextToSpeech tts;
    private Toolbar toolbar;
    private ChangeMeasuringSwitch gpsSwitch;
    private CustomFab fabOptionsLayout;
    private DrawerLayout drawer;
    /**
     * True while the mode button panel is open; addOption flips it, and picking a mode or turning
     * GPS on resets it to false.
     */
    private boolean fabToggleEnabled = false;
    private FloatingActionButton addOption;
    private GPSTracker gpsTracker;
    private TextView area;
    private MyMapFragment mapFragment;
    private GoogleMapManager mapManagerObject;
    private AlertDialog.Builder alert;
    private LinearLayout mapDetailLayout;
    private CardView saveArea;
    private RelativeLayout editOptionLayout;
    private ImageView deleteAction;
    private ImageView undoAction;
    private ImageView redoAction;
    /**
     * Map snapshot taken in the save flow; saveDataToDevice turns it into the thumbnail, so the
     * snapshot callback must set it before that method runs.
     */
    private Bitmap mapBitmap = null;
    /**
     * Last mode picked from the panel, "gps" or "manual", or null before any pick; fabTwoAction
     * and fabThreeAction compare against it to clear data only when the mode actually changes.
     */
    private String prevAction = null;
    private MarkerDrawnSteps markerDrawnSteps;
    /**
     * Set true at the end of every GPS switch callback and reset to false by fabThreeAction, so
     * the first switch-off after choosing manual mode skips the GPS-off message and the save
     * setup.
     */
    private boolean isToggled = false;
    /**
     * Either "manual" or "gps"; it picks how the save dialog's cancel path redraws and whether
     * fabOneAction turns the GPS switch off.
     */
    private String mode = "manual";
    Marker markerClicked;
    /**
     * The marker currently showing the drag icon; onMarkerClick restores its normal icon before
     * highlighting another, and any redraw sets it back to null.
     */
    private Marker lastClicked = null;
    /**
     * Text of the last GPS toast, used by showGpsTrackerMessage to skip repeating it.
     */
    private String messagePrev = null;
    /**
     * Mirrors whether map scroll gestures are on; false only between a marker click and the next
     * map click or drag release, and onTouch moves the marker only while it is false.
     */
    private boolean scrollValue = true;
    /**
     * Server id supplied through onIdReceived and written into the saved record; 0 means none, and
     * it is reset to 0 after each confirmed save.
     */
    private int kmlServerFileId = 0;
    /**
     * Base name of the saved JSON record, set to the current time in milliseconds when a save is
     * confirmed.
     */
    private String kmlFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Runs after setContentView because setUpComponents looks up views from that layout.
        initView();
    }

    private void initView() {
        // A shared instance, so the undo and redo history lives outside this activity object.
        markerDrawnSteps = MarkerDrawnSteps.getInstance();
        // Passing this as the init listener makes the engine call onInit once it is ready.
        tts = new TextToSpeech(this, this);

        setUpComponents();
        mapFragment = (MyMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // No touch listener at start; onMarkerClick attaches this activity and map clicks or
        // touch-ups detach it.
        mapFragment.listener = null;
        mapManagerObject = new GoogleMapManager();
        gpsTracker = new GPSTracker(this);
    }

    private void setUpComponents() {
        editOptionLayout = findViewById(R.id.editOptionLayout);
        // The undo, redo and delete bar stays hidden until the first manual point is placed.
        editOptionLayout.setVisibility(View.GONE);
        //Edit option where when user press on undo and redo this action will be performed.
        redoAction = findViewById(R.id.redo);//redo
        undoAction = findViewById(R.id.undo);//undo
        deleteAction = findViewById(R.id.delete);//delete

        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With points present the clear needs confirmation; with none it clears straight
                // away through fabOneAction.
                if (mapManagerObject.getLocationArray().size() > 0) {
                    Utility.showConFirmationDialog("Do you want to clear Data ?", new CustomDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            fabOneAction();
                        }

                        @Override
                        public void onNegetiveClick() {
                            //Nothing To Do...
                        }
                    }, MainActivity.this, true).show();
                } else {
                    fabOneAction();
                }

            }
        });

        undoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one entry in the history. Example: with 4 stored steps and current
                // state 3, state becomes 2, the point list and map are emptied and refilled with
                // step 2's points, then area and markers are redrawn.
                if (markerDrawnSteps.getCount() > 0) {
                    int currentState = markerDrawnSteps.getCurrentState();
                    if (currentState > 0) {
                        currentState = currentState - 1;
                        if (markerDrawnSteps.isTraversableBackWard(currentState)) {
                            markerDrawnSteps.setCurrentState(currentState);
                            mapManagerObject.getLocationArray().clear();
                            mapManagerObject.getGoogleMap().clear();
                            // The map was just cleared, so the highlighted marker reference no
                            // longer points at a shown marker.
                            lastClicked = null;
                            mapManagerObject.getLocationArray().addAll(markerDrawnSteps.getPointsByStep(currentState));
                            mapManagerObject.drawArea();
                            mapManagerObject.drawMarkers();
                        }
                    }

                }
                // Refreshes the button dimming even when no step was taken.
                manageRedoUndoState();
            }
        });

        redoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward one entry when the history allows it, restoring that step's points
                // and redrawing the same way undo does.
                int length = markerDrawnSteps.getCount();
                if (length > 0) {
                    int currentState = markerDrawnSteps.getCurrentState();
                    if (currentState < length) {
                        currentState = currentState + 1;
                        if (markerDrawnSteps.isTraversableForward(currentState)) {
                            markerDrawnSteps.setCurrentState(currentState);
                            mapManagerObject.getLocationArray().clear();
                            mapManagerObject.getGoogleMap().clear();
                            lastClicked = null;
                            mapManagerObject.getLocationArray().addAll(markerDrawnSteps.getPointsByStep(currentState));
                            mapManagerObject.drawArea();
                            mapManagerObject.drawMarkers();
                        }
                    }

                }
                manageRedoUndoState();
            }
        });

        saveArea = findViewById(R.id.saveArea);
        mapDetailLayout = findViewById(R.id.mapDetailLayout);

        saveArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Disabled so a second tap cannot start another save; each dialog path below
                    // enables it again.
                    saveArea.setEnabled(false);
                    // A zero area means no enclosed shape, so the info dialog is shown instead of
                    // saving.
                    if (mapManagerObject.calculateArea().floatValue() != 0.0F) {
                        mapManagerObject.getGoogleMap().clear();
                        // Writes the current points to the KML file and loads it back onto the
                        // cleared map, so the snapshot below shows the saved shape.
                        FileManager.createFileIfNotExist(
                                MainActivity.this,
                                "mv_projects.kml", mapManagerObject.getLocationArray());
                        try {
                            mapManagerObject.loadKmlToMap(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mode.length() > 0) {
                            try {
                                FileManager fileManager = new FileManager();
                                fileManager.listener = MainActivity.this;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The snapshot arrives asynchronously; the spoken summary and the confirm
                        // dialog are built only once the bitmap exists.
                        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                mapBitmap = bitmap;
                                tts.setLanguage(Locale.US);
                                speakOut();
                                String msg = "Area Covered " + mapManagerObject.calculateArea() + " Acre " + "\n\n" + "Distance " + mapManagerObject.calculateDistance() + " Meter. \n\nSave";

                                alert = Utility.showConFirmationDialog(msg, new CustomDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // A timestamp in milliseconds gives each saved record a
                                        // distinct file name.
                                        kmlFileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
                                        saveArea.setEnabled(true);
                                        deleteAction.setVisibility(View.GONE);
                                        editOptionLayout.setVisibility(View.GONE);
                                        // Clearing the history before saving means undo cannot
                                        // restore the saved shape afterwards.
                                        markerDrawnSteps.clearAllSteps();

                                        saveDataToDevice(kmlFileName, mapManagerObject.calculateArea()+"", mapManagerObject.calculateDistance()+"");

                                        // Reset after the save so the next shape is not stored
                                        // with this server id.
                                        kmlServerFileId = 0;
                                    }

                                    @Override
                                    public void onNegetiveClick() {
                                        saveArea.setEnabled(true);
                                        // On cancel the shape is redrawn in the form the current
                                        // mode uses: a line for GPS tracks, an area with markers
                                        // for manual points.
                                        if (mode.equalsIgnoreCase("gps")) {

                                            mapManagerObject.drawLine();

                                        } else {

                                            mapManagerObject.getGoogleMap().clear();
                                            mapManagerObject.drawArea();
                                            mapManagerObject.drawMarkers();

                                        }
                                    }
                                }, MainActivity.this, true);
                                alert.show();
                            }
                        };
                        mapManagerObject.getGoogleMap().snapshot(snapshotReadyCallback);
                    } else {
                        // Zero area: the info dialog only re-enables the save button; the points
                        // stay as they are.
                        Utility.showConFirmationDialog(getString(R.string.info_msg), new CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                saveArea.setEnabled(true);
                            }

                            @Override
                            public void onNegetiveClick() {
                            }
                        }, MainActivity.this, false).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        area = findViewById(R.id.area);
        addOption = findViewById(R.id.addOption);
        fabOptionsLayout = findViewById(R.id.fabOptionsLayout);
        gpsSwitch = findViewById(R.id.GPSSwitch);
        // Runs before the listener below is assigned.
        gpsSwitch.setGpsActive(false);

        gpsSwitch.listener = new GPSStatusSwitch() {
            @Override
            public void onStatusChanged(boolean isGpsActive) {
                // Turning GPS on hands this activity to the tracker so onLocationChanged starts
                // receiving fixes; turning it off detaches it.
                if (isGpsActive) {
                    //GPS Switch On Here
                    fabToggleEnabled = false;
                    saveArea.setVisibility(View.GONE);
                    mapDetailLayout.setVisibility(View.GONE);
                    gpsTracker.listener = MainActivity.this;
                    showGpsTrackerMessage(getString(R.string.gps_on_msg));
                } else {
                    gpsTracker.listener = null;
                    //GPS Switch Off Here
                    if (isToggled) {

                        showGpsTrackerMessage(getString(R.string.gps_off_msg));
                        // Only a track with at least one point is written to KML, reloaded onto
                        // the map and offered for saving.
                        if (mapManagerObject.getLocationArray().size() > 0) {
                            mode = "gps";

                            saveArea.setVisibility(View.VISIBLE);
                            mapManagerObject.getGoogleMap().clear();
                            try {
                                FileManager.createFileIfNotExist(
                                        MainActivity.this,
                                        "mv_projects.kml", mapManagerObject.getLocationArray());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                mapManagerObject.loadKmlToMap(MainActivity.this);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            mapDetailLayout.setVisibility(View.GONE);
                        }
                    }
                    // The area label is refreshed on every switch-off, even when nothing was
                    // recorded.
                    area.setText(String.format(Locale.getDefault(), "%s %s %s", getString(R.string.area), mapManagerObject.calculateArea(), getString(R.string.acre_short)));
                }
                isToggled = true;
            }
        };


        // The first slot is null, so only the GPS and Manual buttons are filled.
        fabOptionsLayout.setFabs(null, new FabPojo("GPS",
                        R.drawable.ic_gps_fixed_black_24dp),
                new FabPojo("Manual",
                        R.drawable.ic_touch_app_black_24dp));

        fabOptionsLayout.listener = new FabClick() {
            @Override
            public void onFabClick(FabPojo fabOne, FabPojo fabTwo, FabPojo fabThree) {

                // Exactly one argument is expected to be non-null and it selects the action; each
                // asks for confirmation first when points would be lost.
                if (fabOne != null) {
                    if (mapManagerObject.getLocationArray().size() > 0) {
                        Utility.showConFirmationDialog(getString(R.string.data_msg), new CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                fabOneAction();
                            }

                            @Override
                            public void onNegetiveClick() {
                            }
                        }, MainActivity.this, true).show();
                    } else {
                        fabOneAction();
                    }
                } else if (fabTwo != null) {
                    if (mapManagerObject.getLocationArray().size() > 0) {
                        Utility.showConFirmationDialog(getString(R.string.data_msg), new CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                fabTwoAction();
                            }

                            @Override
                            public void onNegetiveClick() {
                            }
                        }, MainActivity.this, true).show();
                    } else {
                        fabTwoAction();
                    }
                } else if (fabThree != null) {
                    if (mapManagerObject.getLocationArray().size() > 0) {
                        Utility.showConFirmationDialog(getString(R.string.data_msg), new CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                fabThreeAction();
                            }

                            @Override
                            public void onNegetiveClick() {
                            }
                        }, MainActivity.this, true).show();
                    } else {
                        fabThreeAction();
                    }
                }
                fabToggleEnabled = false;
            }
        };

        addOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing slides the panel down by its own height over 200 ms and hides it only
                // when the animation ends, so it stays visible while sliding.
                if (fabToggleEnabled) {
                    fabToggleEnabled = false;
                    fabOptionsLayout.animate()
                            .translationY(fabOptionsLayout.getHeight())
                            .setDuration(200)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    fabOptionsLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });


                } else {
                    // Opening makes the panel visible first, then slides it back to its resting
                    // position.
                    fabToggleEnabled = true;
                    fabOptionsLayout.setVisibility(View.VISIBLE);
                    fabOptionsLayout.animate()
                            .translationY(0)
                            .setDuration(200)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain map tap ends any marker selection: the touch listener is removed and scrolling
        // turned back on.
        mapFragment.listener = null;

        mapManagerObject.getGoogleMap().getUiSettings().setScrollGesturesEnabled(true);
        scrollValue = true;
        editOptionLayout.setVisibility(View.VISIBLE);
        deleteAction.setVisibility(View.VISIBLE);
        // Checked before the new point is added, so the save button appears once the list reaches
        // three points; the third tap sees size 2 and shows it.
        if (mapManagerObject.getLocationArray().size() >= 2) {
            saveArea.setVisibility(View.VISIBLE);
        } else {
            saveArea.setVisibility(View.GONE);
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        mapManagerObject.addMarker(markerOptions);
        //Add Location Here and Draw Area Here;
        mapManagerObject.getLocationArray().add(latLng);

        // Each added point stores a snapshot of the whole list as a new history step, which undo
        // and redo replay.
        markerDrawnSteps.addSteps(mapManagerObject.getLocationArray());
        manageRedoUndoState();
        mapManagerObject.drawArea();
        mapManagerObject.drawMarkers();
        area.setText(String.format(Locale.getDefault(), "%s %s %s", getString(R.string.area), mapManagerObject.calculateArea(), getString(R.string.acre_short)));
        // The redraw replaces markers, so no marker stays highlighted.
        lastClicked = null;
    }

    @Override
    public void onLocationChanged(LatLng latLng) {
        // The point recorded comes from Utility.getBestLocation, not from the latLng argument.
        Location location = Utility.getBestLocation(MainActivity.this);
        LatLng bestLatLng = Utility.locationToLatLongConverter(location);
        //Draw Continue Polyline
        mapManagerObject.getLocationArray().add(bestLatLng);
        // GPS points are drawn as a running line and the camera follows the newest one at zoom 18.
        mapManagerObject.drawLine();
        mapManagerObject.centerMapOnMyLocation(18, bestLatLng);

        area.setText(String.format(Locale.getDefault(), "%s %s %s", getString(R.string.area), mapManagerObject.calculateArea(), getString(R.string.acre_short)));

    }

    @Override
    public void onInit(int status) {
        // Speaks only when the engine started and US English is usable; speakOut itself stays
        // silent while the point list is empty.
        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);

            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                speakOut();
            }

        }

    }

    private void speakOut() {
        // Nothing is spoken while the point list is empty.
        if (mapManagerObject.getLocationArray().size() > 0) {
            String text = getString(R.string.area_covered) + " " + mapManagerObject.calculateArea() + " " + getString(R.string.acre) + " " + "\n\n" +
                    getString(R.string.distance_covered) + " " + mapManagerObject.calculateDistance() + " " + getString(R.string.meter) + ". \n\n" + getString(R.string.save_question);
            // QUEUE_FLUSH drops any speech still queued, so only the latest summary is heard.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            mapDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a record from the current points, stores it as Gson JSON in the app's file name.json,
     * then clears the map and the points. Everything read from the location array must come before
     * the clears at the end.
     */
    private void saveDataToDevice(String name,String area, String distance) {
        KMLDataPojo kmlDataPojo = new KMLDataPojo();
        // The millisecond time is cast to int, which keeps only its low 32 bits, so this id can be
        // negative.
        kmlDataPojo.setId(String.valueOf((int) Calendar.getInstance().getTimeInMillis()));
        kmlDataPojo.setParameterUnit("M");
        kmlDataPojo.setParameter(distance);
        kmlDataPojo.setAreaUnit("Acre");
        kmlDataPojo.setArea(area);
        kmlDataPojo.setName(name);
        kmlDataPojo.setIsSavedByUser("Y");
        kmlDataPojo.setIsSendeToServer("N");

        // kmlServerFileId is filled by onIdReceived; with none the field is stored as an empty
        // string.
        if (kmlServerFileId != 0) {
            kmlDataPojo.setServerId(String.valueOf(kmlServerFileId));
        } else {
            kmlDataPojo.setServerId("");
        }

        // The raw point list is stored as JSON alongside the KML text built from the same points.
        String json = new Gson().toJson(mapManagerObject.getLocationArray());

        kmlDataPojo.setLatLongData(json);
        try {
            kmlDataPojo.setKmlData(FileManager.createKMLFile(name, mapManagerObject.getLocationArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads the snapshot kept by the save flow's snapshot callback.
        kmlDataPojo.setThumbnailPath(Utility.getBase64FromBitmap(Utility.getResizedBitmap(mapBitmap)));
        kmlDataPojo.setCreatedOn(String.format(Locale.getDefault(), "%d", System.currentTimeMillis()));
        // MODE_PRIVATE overwrites any file of the same name in app storage; try-with-resources
        // closes the stream even when the write fails.
        try (OutputStream out = openFileOutput(name + ".json", MODE_PRIVATE)) {
            out.write(new Gson().toJson(kmlDataPojo).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mapManagerObject.getGoogleMap().clear();
        mapManagerObject.getLocationArray().clear();
        mapDetailLayout.setVisibility(View.GONE);
        saveArea.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech and releases the engine created in initView.
        tts.stop();
        tts.shutdown();
        if (alert != null) {
            alert = null;
        }
    }

    @Override
    public void onPolygonClick(Polygon polygon) {

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

        // The map redraw below replaces markers, so the highlighted reference is dropped first.
        lastClicked = null;
        try {
            String title = marker.getTitle();
            // Titles containing "m" carry an index after their first character and insert a new
            // point there; other titles are the index of an existing point to replace. Example:
            // "m3" inserts at index 3 and shifts later points up, while "2" overwrites point 2.
            if (title.contains("m")) {
                int index = Integer.parseInt(title.substring(1));
                LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                mapManagerObject.getLocationArray().add(index, latLng);
            } else {

                int index = Integer.parseInt(marker.getTitle());
                LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                mapManagerObject.getLocationArray().set(index, latLng);
            }

            //Rectify Old Drawn Points Here
            mapManagerObject.drawArea();
            mapManagerObject.drawMarkers();

            // The edited list becomes a new history step, so the drag can be undone.
            markerDrawnSteps.addSteps(mapManagerObject.getLocationArray());
            manageRedoUndoState();
            area.setText(String.format(Locale.getDefault(), "%s %s %s", getString(R.string.area), mapManagerObject.calculateArea(), getString(R.string.acre_short)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Marker m = null;

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // latestMarker is the one onTouch moves; scrolling is switched off so finger moves
            // drag it instead of panning the map.
            latestMarker = marker;
            mapFragment.listener = MainActivity.this;
            mapManagerObject.getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
            scrollValue = false;
            markerClicked = marker;
            // The previous selection gets back its normal icon, small for titles containing "m"
            // and large for the others.
            if (lastClicked != null) {
                if (lastClicked.getTitle().contains("m")) {
                    lastClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_circle));
                } else {
                    lastClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.large_circle));
                }
            }
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dragger));
            lastClicked = marker;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true consumes the click, so the map's default marker click behavior does not
        // run.
        return true;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    private void fabOneAction() {
        // Clears map, points and history; in GPS mode it also turns the switch off, while in
        // manual mode the delete button is hidden.
        mapManagerObject.getGoogleMap().clear();
        mapManagerObject.getLocationArray().clear();
        markerDrawnSteps.clearAllSteps();
        saveArea.setVisibility(View.GONE);
        if (!mode.equalsIgnoreCase("gps")) {
            deleteAction.setVisibility(View.GONE);
        }
        editOptionLayout.setVisibility(View.GONE);
        if (mode.equalsIgnoreCase("gps")) {
            gpsSwitch.setGpsActive(false);
        }

    }

    private void fabTwoAction() {
        deleteAction.setVisibility(View.VISIBLE);
        editOptionLayout.setVisibility(View.GONE);

        gpsSwitch.setVisibility(View.VISIBLE);
        // Switches to GPS mode with the switch off; data is wiped only the first time or when
        // coming from manual mode.
        mode = "gps";
        mapFragment.listener = null;
        gpsSwitch.setGpsActive(false);

        if (prevAction == null) {
            mapManagerObject.getLocationArray().clear();
            mapManagerObject.getGoogleMap().clear();
            markerDrawnSteps.clearAllSteps();
            saveArea.setVisibility(View.GONE);
            prevAction = "gps";
        } else {
            if (!prevAction.equalsIgnoreCase("gps")) {
                mapManagerObject.getLocationArray().clear();
                mapManagerObject.getGoogleMap().clear();
                markerDrawnSteps.clearAllSteps();
                saveArea.setVisibility(View.GONE);
            }
            prevAction = "gps";
        }
        // Removing the click listener stops taps from adding points while in GPS mode.
        mapManagerObject.getGoogleMap().setOnMapClickListener(null);
        saveArea.setVisibility(View.GONE);
    }

    private void fabThreeAction() {
        // Resetting isToggled makes the switch-off below skip the GPS-off message and save setup.
        isToggled = false;

        gpsSwitch.setGpsActive(false);
        gpsSwitch.setVisibility(View.GONE);

        // On the very first pick only the history is cleared and existing points stay; coming from
        // GPS mode clears points and map too.
        if (prevAction == null) {
            markerDrawnSteps.clearAllSteps();
            editOptionLayout.setVisibility(View.GONE);
            prevAction = "manual";
        } else {
            if (!prevAction.equalsIgnoreCase("manual")) {
                mapManagerObject.getLocationArray().clear();
                mapManagerObject.getGoogleMap().clear();
                markerDrawnSteps.clearAllSteps();
                editOptionLayout.setVisibility(View.GONE);
                gpsSwitch.setGpsActive(false);
            }
            prevAction = "manual";
        }
        mode = "manual";

        gpsTracker.listener = null;
        saveArea.setVisibility(View.GONE);
        // Restores tap-to-add, which fabTwoAction removed.
        mapManagerObject.getGoogleMap().setOnMapClickListener(MainActivity.this);
    }

    /**
     * Dims (alpha 0.6) whichever of undo and redo cannot step, checked in order. Example with 5
     * steps: current 5 dims redo, current 2 enables both, current 0 dims undo, current 4 dims
     * redo; with exactly 1 step both are dimmed.
     */
    private void manageRedoUndoState() {
        int current = markerDrawnSteps.getCurrentState();
        if (markerDrawnSteps.getCount() == 1) {
            redoAction.setAlpha(0.6F);//Disabled
            undoAction.setAlpha(0.6F);//Disabled
        } else if (current == markerDrawnSteps.getCount()) {
            redoAction.setAlpha(0.6F);//Disabled
            undoAction.setAlpha(1.0F);
        } else if (current > 0 && current < markerDrawnSteps.getCount() - 1) {
            redoAction.setAlpha(1.0F);
            undoAction.setAlpha(1.0F);
        } else if (current <= 0) {
            redoAction.setAlpha(1.0F);
            undoAction.setAlpha(0.6F);//Disabled
        } else if (current >= markerDrawnSteps.getCount() - 1) {
            redoAction.setAlpha(0.6F);//Disabled
            undoAction.setAlpha(1.0F);
        }
    }

    private Marker latestMarker;

    private void showGpsTrackerMessage(String m) {
        // Shows a toast only when the text differs, ignoring case, from the previous one;
        // switching on twice in a row shows a single toast.
        if (messagePrev == null) {
            Toast.makeText(MainActivity.this, m, Toast.LENGTH_SHORT).show();
        } else {
            if (!m.equalsIgnoreCase(messagePrev)) {
                Toast.makeText(MainActivity.this, m, Toast.LENGTH_SHORT).show();
            }

        }
        messagePrev = m;
    }

    /**
     * The MotionEvent action of the last touch: down, up or move. Only ACTION_UP reads it, to tell a
     * drag from a tap.
     */
    int previousAction;

    @Override
    public void onTouch(MotionEvent event) {
        // DOWN and MOVE only record the action; a MOVE also moves the selected marker while
        // scrolling is off, and UP commits the drag only when the last action was a MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previousAction = MotionEvent.ACTION_DOWN;
                Log.d("Event Fire", "Down");
                break;
            case MotionEvent.ACTION_UP:
                if (previousAction == MotionEvent.ACTION_MOVE) {
                    if (latestMarker != null) {
                        try {
                            String title = latestMarker.getTitle();
                            // Same title rule as onMarkerDragEnd, with the point taken from the
                            // release position instead of the marker.
                            if (title.contains("m")) {

                                int index = Integer.parseInt(title.substring(1));
                                Projection projection = mapManagerObject.getGoogleMap().getProjection();
                                // Uses the same offset of 100 pixels above the touch as the MOVE
                                // handling, so the committed point matches where the marker was
                                // last shown.
                                Point point = new Point((int) event.getX(), (int) event.getY() - 100);
                                LatLng latLng = projection.fromScreenLocation(point);
                                mapManagerObject.getLocationArray().add(index, latLng);
                            } else {

                                int index = Integer.parseInt(latestMarker.getTitle());
                                Projection projection = mapManagerObject.getGoogleMap().getProjection();
                                Point point = new Point((int) event.getX(), (int) event.getY() - 100);
                                LatLng latLng = projection.fromScreenLocation(point);
                                mapManagerObject.getLocationArray().set(index, latLng);
                            }

                            //Rectify Old Drawn Points Here
                            mapManagerObject.drawArea();
                            mapManagerObject.drawMarkers();
                            lastClicked = null;
                            markerDrawnSteps.addSteps(mapManagerObject.getLocationArray());
                            manageRedoUndoState();
                            // The save button appears only once the list holds at least three
                            // points.
                            if (mapManagerObject.getLocationArray().size() >= 3) {
                                saveArea.setVisibility(View.VISIBLE);
                            }
                            area.setText(String.format(Locale.getDefault(), "%s %s %s", getString(R.string.area), mapManagerObject.calculateArea(), getString(R.string.acre_short)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Scrolling returns after a drag, but a tap with no move leaves it off until
                    // the next map click.
                    mapManagerObject.getGoogleMap().getUiSettings().setScrollGesturesEnabled(true);
                    scrollValue = true;
                }

                previousAction = MotionEvent.ACTION_UP;
                Log.d("Event Fire", "Up");
                // Every release detaches the listener, so another marker click is needed before
                // dragging again.
                mapFragment.listener = null;
                break;
            case MotionEvent.ACTION_MOVE:
                previousAction = MotionEvent.ACTION_MOVE;
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    // Moves the marker only while a marker is selected, placing it 100 pixels
                    // above the finger in screen coordinates, and redraws its connecting lines.
                    if (!scrollValue) {
                        Projection projection = mapManagerObject.getGoogleMap().getProjection();
                        Point point = new Point((int) event.getX(), (int) event.getY() - 100);
                        if (m != null) {
                            m.remove();
                        }

                        LatLng latLng = projection.fromScreenLocation(point);
                        latestMarker.setPosition(latLng);

                        try {
                            mapManagerObject.drawLineBetweenPoints(latestMarker);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("Event Fire", "Move");
        }
    }

    @Override
    public void onIdReceived(String id) {
        // Throws NumberFormatException if the id is not a whole number; the value is used by the
        // next confirmed save.
        kmlServerFileId = Integer.parseInt(id);
    }

    @Override
    public void onBackPressed() {
        // With unsaved points, leaving needs confirmation and finish() closes the activity;
        // otherwise the default back behavior runs.
        if (mapManagerObject.getLocationArray().size() > 0) {
            Utility.showConFirmationDialog(getString(R.string.data_msg), new CustomDialogListener() {
                @Override
                public void onPositiveClick() {
                    finish();
                }

                @Override
                public void onNegetiveClick() {
                }
            }, MainActivity.this, false).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("NOTIFICATION", NotificationManagerCompat.from(this).areNotificationsEnabled() + "");
        // Checked on every resume, so the prompt appears again each time the screen returns while
        // notifications are off.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            //Show Dialog here why we need this permission
            Utility.showConFirmationDialog(getString(R.string.enable_notification), new CustomDialogListener() {
                @Override
                public void onPositiveClick() {
                    // Opens this app's system details page, where notifications can be turned on;
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and
                    // recent apps.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }

                @Override
                public void onNegetiveClick() {

                }
            }, MainActivity.this, false).show();
        }

    }

    @Override
    public void onPermissionGrant() {
        // Runs the same location setup that getMapInessentialPermissions runs when the permission
        // is already held.
        setMapSecondaryAttribute();
    }

    private void setMapSecondaryAttribute() {
        // Turns on the my-location layer and centers the camera at zoom 18 on the best known
        // location.
        mapManagerObject.setEnableMyLocation(true, this);
        mapManagerObject.centerMapOnMyLocation(18, Utility.locationToLatLongConverter(Utility.getBestLocation(this)));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        // initMap must run before any getGoogleMap call, including the drag listener registration
        // on the next line.
        mapManagerObject.initMap(googleMap);
        mapManagerObject.getGoogleMap().setOnMarkerDragListener(this);
        // Basic map settings come before the permission request, so the map is usable even if
        // location permission is refused.
        setMapPrimaryAttribute();
        getMapInessentialPermissions();
    }

    private void setMapPrimaryAttribute() {
        mapManagerObject.setSatelliteMapView();
        mapManagerObject.enableZoomControl(true);
        try {
            // A missing location makes this fail; the error is printed and the map keeps its
            // default view.
            mapManagerObject.showMap(Utility.locationToLatLongConverter(Utility.getBestLocation(MainActivity.this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMapInessentialPermissions() {
        // Below Android M permissions are granted at install time, so the location setup runs
        // without asking; from M on it waits for the runtime request with code 1.
        if (checkRequestPermissionForMap()) {
            setMapSecondaryAttribute();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(mapRequestPermissions, 1);
        } else {
            setMapSecondaryAttribute();
        }
    }

}
