package com.torvavio.custom;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo history of the shape: a copy of the points for each step, and the 0-based index of the
 * current one (-1 while there is none).
 */
public class MarkerDrawnSteps {
    private static MarkerDrawnSteps instance;
    private final List<List<LatLng>> steps = new ArrayList<>();
    private int currentState = -1;

    public static synchronized MarkerDrawnSteps getInstance() {
        if (instance == null) {
            instance = new MarkerDrawnSteps();
        }
        return instance;
    }

    /** Stores the points as the step after the current one; the steps past it can't be redone any more. */
    public void addSteps(List<LatLng> points) {
        steps.subList(currentState + 1, steps.size()).clear();
        steps.add(new ArrayList<>(points));
        currentState = steps.size() - 1;
    }

    public int getCount() {
        return steps.size();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public List<LatLng> getPointsByStep(int step) {
        return new ArrayList<>(steps.get(step));
    }

    public boolean isTraversableBackWard(int step) {
        return step >= 0;
    }

    public boolean isTraversableForward(int step) {
        return step < steps.size();
    }

    public void clearAllSteps() {
        steps.clear();
        currentState = -1;
    }
}
