/*
 * Wraps the list of gallery items in one object; the list is stored as given, not copied.
 */
package com.ixridex.a4client.ui.gallery;

import java.util.List;

public final class GalleryCollection {
    private List<GalleryItem> itemList;

    public List<GalleryItem> getItemList() {
        return itemList;
    }

    public GalleryCollection(List<GalleryItem> itemList) {
        this.itemList = itemList;
    }
}
