/*
 * Model for one section of the media list: a title, a subtitle, a list of MediaItem rows and a
 * flag saying whether rows can be selected. MediaAdapter reads it to draw headers and rows, and
 * writes each item's selection and note back into it. Leaving selection mode clears every item's
 * selection, and getSelectedCount counts what is still selected.
 */
package com.melbelio.FindCam.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaGroup {

    /**
     * One photo or video entry; title, note and path start as empty strings rather than null.
     */
    public static class MediaItem {
        private String title = "";
        private String note = "";
        private String path = "";
        private boolean video = false;
        private boolean selected = false;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNote() { return note; }

        public void setNote(String note) { this.note = note; }

        public String getPath() {
            return path;
        }

        public void setVideo(boolean isVideo) {
            this.video = isVideo;
        }

        public boolean isVideo() {
            return video;
        }

        public void setSelected(boolean select) {
            this.selected = select;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    private String title = "";
    private String subtitle = "";
    private List<MediaItem> items = new ArrayList<MediaItem>();
    private boolean selectable = false;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Turning selection off clears every item, so switching it back on starts with nothing
        // checked.
        if (!selectable) {
            for(MediaItem item : items) {
                item.setSelected(false);
            }
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getSelectedCount() {
        int count = 0;
        for(MediaItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the live list, not a copy; changes made through it change the group and what the
     * adapter shows.
     */
    public List<MediaItem> getItems() {
        return items;
    }

    public void sortItems() {
        // Sorts in place by title in reverse lexical order: "a", "c", "b" becomes "c", "b", "a".
        // Equal titles keep their relative order because Collections.sort is stable.
        Collections.sort(this.items, new Comparator(){
            public int compare(Object o1,Object o2){
                return compareItems((MediaItem)o1, (MediaItem)o2);
            }
            public int compareItems(MediaItem p1,MediaItem p2){
                return p2.title.compareTo(p1.title);   //由大到小
            }
        });
    }

}
