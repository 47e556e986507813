package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** A grid (a regional EMM server) of the grid list: the address requests go to. */
public class GridVO {
    public String url;
}
