package com.ralnora.vidwall.model;

public class Folder {
    public int id;
    public String name;
    public String thumbnailUrl;
    /**
     * Marked new in the catalogue and not yet opened.
     */
    public boolean isNew;
}
