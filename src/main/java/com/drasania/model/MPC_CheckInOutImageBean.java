/*
 * Records one photo taken at a store check-in or check-out. It carries the same store, check kind,
 * GPS and state fields as MPC_CheckInOutBean, plus the image, and stores every value as given with
 * no validation.
 */
package com.drasania.model;

/**
 * 门店签到签退照片
 */
public class MPC_CheckInOutImageBean {
    private int id;
    private String destinationId;
    private String destinationCode;
    private String destinationName;
    // 1:签到 2:签退
    private int checkType;
    /**
     * Longitude and latitude are kept as text, so the captured digits stay unchanged. Convert them
     * with Double.parseDouble before any calculation.
     */
    private String lon;
    private String lat;
    /**
     * Names the coordinate system that lon and lat are expressed in, so points with different
     * values here are not directly comparable.
     */
    private String gpsType;
    /**
     * The photo is carried as a string and returned exactly as it was set.
     */
    private String image;
    private String rowversion;
    /**
     * Submission state, stored as text with no check on its allowed values.
     */
    private String pos_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getGpsType() {
        return gpsType;
    }

    public void setGpsType(String gpsType) {
        this.gpsType = gpsType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRowversion() {
        return rowversion;
    }

    public void setRowversion(String rowversion) {
        this.rowversion = rowversion;
    }

    public void setPos_status(String pos_status) {
        this.pos_status = pos_status;
    }
}
