// Stand-in for Google Play services' maps model (no registry serves it here): the stand-in map shows no places.
package com.google.android.gms.maps.model;

public final class PointOfInterest {
}
