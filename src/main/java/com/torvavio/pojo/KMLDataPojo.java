/*
 * Plain holder for one saved field record, filled through setters. Every value is kept as a
 * String, including figures, flags and the creation time.
 */
package com.torvavio.pojo;

/** A saved field: its figures, points (JSON and KML) and map thumbnail. */
public class KMLDataPojo {
    private String id;
    private String name;
    private String area;
    private String areaUnit;
    /**
     * In the JSON record the save test reads, this field carries the distance shown in metres, and
     * area carries the acres shown.
     */
    private String parameter;
    private String parameterUnit;
    private String isSavedByUser;
    /**
     * Status flags held as text, not booleans.
     */
    private String isSendeToServer;
    private String serverId;
    private String latLongData;
    private String kmlData;
    /**
     * In the saved record the test expects this to start with a fixed encoded prefix, not a file
     * path.
     */
    private String thumbnailPath;
    private String createdOn;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setParameterUnit(String parameterUnit) {
        this.parameterUnit = parameterUnit;
    }

    public void setIsSavedByUser(String isSavedByUser) {
        this.isSavedByUser = isSavedByUser;
    }

    public void setIsSendeToServer(String isSendeToServer) {
        this.isSendeToServer = isSendeToServer;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setLatLongData(String latLongData) {
        this.latLongData = latLongData;
    }

    public void setKmlData(String kmlData) {
        this.kmlData = kmlData;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
